// Stand-in for the meeting engine (native, not available): RecordingActions, with only the members the meeting UI calls.
package us.zoom.proguard;

import us.zoom.uicommon.activity.ZMActivity;

public class RecordingActions {
    public static void stopRecord(ZMActivity a0) { }
}
