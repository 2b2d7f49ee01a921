// Stand-in for the meeting engine (native, not available): ConfActivityRegistry, with only the members the meeting UI calls.
package us.zoom.proguard;

import us.zoom.uicommon.activity.ZMActivity;

public class ConfActivityRegistry {
    public static void register(ZMActivity a0) { }
    public static void unregister(ZMActivity a0) { }
}
