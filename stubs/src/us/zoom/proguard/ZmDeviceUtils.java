// Stand-in for the meeting engine (native, not available): ZmDeviceUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.content.Context;

public class ZmDeviceUtils {
    public static boolean isTablet(Context a0) { return false; }
}
