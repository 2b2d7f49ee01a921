// Stand-in for the meeting engine (native, not available): ZmWhiteboardTipHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import us.zoom.uicommon.activity.ZMActivity;

public class ZmWhiteboardTipHelper {
    public static void showOpenWhiteboardTip(ZMActivity a0, int a1, boolean a2) { }
}
