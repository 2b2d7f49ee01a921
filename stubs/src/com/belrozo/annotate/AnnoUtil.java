// Stand-in for the meeting engine (native, not available): AnnoUtil, with only the members the meeting UI calls.
// What the user may do on the open whiteboard, and saving a page picture into the app's pictures.
package com.belrozo.annotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import us.zoom.libtools.ZmBaseApplication;

public class AnnoUtil {
    /** Set while the whiteboard open is a cloud document with rich text. */
    public static boolean isCDCRichText;

    public static boolean isTablet(Context context) { return context.getResources().getConfiguration().smallestScreenWidthDp >= 600; }

    public static AnnoDataMgr getAnnoDataMgr() {
        ZmAnnotationInstance instance = ZmAnnotationMgr.getInstance();
        return instance == null ? null : instance.getAnnoDataMgr();
    }

    public static boolean canModifyContent() {
        ZmAnnotationInstance instance = ZmAnnotationMgr.getInstance();
        return instance != null && instance.canEdit();
    }

    public static boolean canViewCollaborators() { return ZmAnnotationMgr.getInstance() != null; }

    /** Writes the page as a PNG into the app's pictures folder; false when it could not be written. */
    public static boolean saveImageToAlbum(long pageId, Bitmap bitmap) {
        Context context = ZmBaseApplication.getAppContext();
        File album = context == null ? null : context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (album == null || (!album.isDirectory() && !album.mkdirs())) return false;
        try (FileOutputStream out = new FileOutputStream(new File(album, "whiteboard-" + pageId + ".png"))) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
