// Stand-in for the meeting engine (native, not available): ZmThreadUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

import us.zoom.uicommon.activity.ZMActivity;

public class ZmThreadUtils {
    public static void closeOnLeave(ZMActivity a0, boolean a1) { }
    public static void checkThread(String a0) { }
    public static void ensureMainThread(String a0) { }
    public static boolean isMainThread() { return false; }
}
