// Stand-in for the meeting engine (native, not available): WhiteboardPermissionHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import com.belrozo.videobox.ConfActivity;

public class WhiteboardPermissionHelper {
    public static void refresh(ConfActivity a0, boolean a1) { }
}
