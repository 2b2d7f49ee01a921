// Stand-in for the meeting engine (native, not available): ImageShareSupport, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.content.Context;
import us.zoom.uicommon.activity.ZMActivity;

public class ImageShareSupport {
    public static boolean isSupported(Context a0) { return false; }
    public static void callNumber(ZMActivity a0, String a1) { }
    public static void openLink(Context a0, String a1) { }
    public static void openUrl(Context a0, String a1) { }
}
