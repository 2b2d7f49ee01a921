package app.util;

import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.galridex.applicationlevel.ApplicationLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Serves the files of downloaded books (kept under files/books on the device) to the reader's web
 * views in place of the content server.
 */
public final class BookContentSession {

    private static final String CONTENT_BASE = "/readerapi/";
    private static BookContentSession instance;

    private BookContentSession() {
    }

    public static synchronized BookContentSession getInstance() {
        if (instance == null) instance = new BookContentSession();
        return instance;
    }

    /** The stored copy of a content-server file (e.g. .../readerapi/assets/style.css), or null. */
    public WebResourceResponse getResourceResponse(String url) {
        int start = url.indexOf(CONTENT_BASE);
        if (start < 0) return null;
        String path = url.substring(start + CONTENT_BASE.length()).split("[?#]")[0];
        File file = new File(new File(ApplicationLevel.getInstance().getFilesDir(), "books"), path);
        if (!file.isFile()) return null;
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
        try {
            return new WebResourceResponse(mime == null ? "application/octet-stream" : mime, "UTF-8", new FileInputStream(file));
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
