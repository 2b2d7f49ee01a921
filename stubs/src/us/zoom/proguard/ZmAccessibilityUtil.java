// Stand-in for the meeting engine (native, not available): ZmAccessibilityUtil, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.content.Context;
import android.widget.ImageView;

public class ZmAccessibilityUtil {
    public static boolean isAccessibilityEnabled(Context a0) { return false; }
    public static void requestAccessibilityFocus(ImageView a0) { }
}
