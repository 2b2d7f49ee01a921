// Stand-in for the meeting engine (native, not available): SystemBarUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.content.Context;

public class SystemBarUtils {
    public static int getStatusBarHeight(Context a0) { return 0; }
}
