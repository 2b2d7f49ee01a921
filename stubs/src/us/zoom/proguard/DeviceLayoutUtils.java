// Stand-in for the meeting engine (native, not available): DeviceLayoutUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.content.Context;

public class DeviceLayoutUtils {
    public static boolean isTabletLayout() { return false; }
    public static boolean isTablet(Context a0) { return false; }
}
