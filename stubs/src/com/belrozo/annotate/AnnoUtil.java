// Stand-in for the meeting engine (native, not available): AnnoUtil, with only the members the meeting UI calls.
package com.belrozo.annotate;

import android.content.Context;
import android.graphics.Bitmap;

public class AnnoUtil {
    public static boolean isCDCRichText;
    public static boolean isTablet(Context a0) { return false; }
    public static AnnoDataMgr getAnnoDataMgr() { return null; }
    public static boolean canModifyContent() { return false; }
    public static boolean canViewCollaborators() { return false; }
    public static boolean saveImageToAlbum(long a0, Bitmap a1) { return false; }
}
