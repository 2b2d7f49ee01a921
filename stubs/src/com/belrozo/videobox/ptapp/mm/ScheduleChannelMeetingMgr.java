// Stand-in for the meeting engine (native, not available): ScheduleChannelMeetingMgr, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

import java.util.List;

public class ScheduleChannelMeetingMgr {
    public ScheduleChannelMeetingMgr(long a0) {}
    public List<String> searchMeetingAttendees(String a0, Object a1) { return null; }
    public boolean joinMeeting(String a0, Object a1, Object a2) { return false; }
}
