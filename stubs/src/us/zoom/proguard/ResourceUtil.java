// Stand-in for the meeting engine (native, not available): ResourceUtil, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.content.Context;

public class ResourceUtil {
    public static String getString(Context a0, int a1) { return null; }
    public static boolean getBoolean(Context a0, int a1, boolean a2) { return false; }
}
