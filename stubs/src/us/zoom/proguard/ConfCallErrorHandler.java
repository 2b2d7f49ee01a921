// Stand-in for the meeting engine (native, not available): ConfCallErrorHandler, with only the members the meeting UI calls.
package us.zoom.proguard;

import us.zoom.uicommon.activity.ZMActivity;

public class ConfCallErrorHandler {
    public static void handleError(ZMActivity a0, long a1) { }
}
