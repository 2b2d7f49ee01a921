// Stand-in for the meeting engine (native, not available): DeviceUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.content.Context;

public class DeviceUtils {
    public static boolean isLargeScreen() { return false; }
    public static boolean isTablet(Context a0) { return false; }
    public static boolean isTabletUi(Context a0) { return false; }
}
