// Stand-in for the meeting engine (native, not available): MeetingActions, with only the members the meeting UI calls.
package us.zoom.proguard;

import us.zoom.uicommon.activity.ZMActivity;

public class MeetingActions {
    public static void afterStopRecord(ZMActivity a0) { }
}
