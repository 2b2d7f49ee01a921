// Stand-in for the meeting module's attachment rows (not available): a picture or video file
// attached to a message being written; ready once the file is there to upload.
package us.zoom.proguard;

import com.bumptech.glide.RequestManager;

import java.io.File;
import java.util.Locale;

public class ImageItem extends ListItem implements CustomFieldsIntent, MediaItem {
    public final String path;
    private final RequestManager glide;
    public final int placeholderRes;
    public final int errorRes;
    public final int days;
    public final boolean disableSharePermission;
    public final Integer addedTimestamp;
    public final UploadCallback callback;

    public ImageItem(String path, RequestManager glide, int placeholderRes, int errorRes, int days,
                     boolean disableSharePermission, Integer addedTimestamp, UploadCallback callback) {
        this.path = path;
        this.glide = glide;
        this.placeholderRes = placeholderRes;
        this.errorRes = errorRes;
        this.days = days;
        this.disableSharePermission = disableSharePermission;
        this.addedTimestamp = addedTimestamp;
        this.callback = callback;
    }

    public boolean isReady() { return path != null && new File(path).isFile(); }

    @Override
    public RequestManager imageLoader() { return glide; }

    /** 1 for a picture, 2 for a video. */
    @Override
    public int mediaType() {
        String p = path == null ? "" : path.toLowerCase(Locale.ROOT);
        return p.endsWith(".mp4") || p.endsWith(".mov") || p.endsWith(".3gp") || p.endsWith(".webm") ? 2 : 1;
    }
}
