// Stand-in for the meeting engine (native, not available): ZoomLogEventTracking, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp;

public class ZoomLogEventTracking {
    public static void eventTrackWaitingRoomMute(Object a0) { }
    public static void eventTrackWaitingRoomUnmute(Object a0) { }
    public static void eventTrackWaitingRoomPlay(Object a0) { }
    public static void eventTrackWaitingRoomPause(Object a0) { }
    public static void eventTrackReminderDone(long a0) { }
    public static void eventTrackReminderTabs(int a0) { }
    public static void eventTrackWhiteboardPreview(String a0) { }
}
