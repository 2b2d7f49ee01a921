// Stand-in for the meeting engine (native, not available): DocLauncher, with only the members the meeting UI calls.
// Opens a new whiteboard on the conference screen.
package us.zoom.proguard;

import us.zoom.uicommon.activity.ZMActivity;

public class DocLauncher {
    public static void openWhiteboard(ZMActivity activity) { CloudAnnoController.openNew(activity); }
}
