// Stand-in for the meeting engine (native, not available): DocLauncher, with only the members the meeting UI calls.
package us.zoom.proguard;

import us.zoom.uicommon.activity.ZMActivity;

public class DocLauncher {
    public static void openWhiteboard(ZMActivity a0) { }
}
