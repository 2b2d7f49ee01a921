// Stand-in for the download library (not served): one download and its progress.
package download;

import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadItem {
    final int id;
    final String url;
    final String file;
    final String tag;
    final Map<String, String> extras;
    volatile DownloadStatus status = DownloadStatus.QUEUED;
    volatile long downloaded;
    volatile long total = -1;
    int attempts;

    DownloadItem(int id, String url, String file, String tag, Map<String, String> extras) {
        this.id = id;
        this.url = url;
        this.file = file;
        this.tag = tag;
        this.extras = new HashMap<>(extras);
    }

    public int getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public long getDownloaded() {
        return downloaded;
    }

    /** -1 while the size is unknown. */
    public long getTotal() {
        return total;
    }

    /** Percent done, or -1 while the size is unknown. */
    public int getProgress() {
        if (status == DownloadStatus.COMPLETED) return 100;
        return total > 0 ? (int) (downloaded * 100 / total) : -1;
    }

    public Uri getFileUri() {
        return Uri.fromFile(new File(file));
    }
}
