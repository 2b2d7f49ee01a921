// Stand-in for the meeting engine (native, not available): ZoomGroup, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

public class ZoomGroup {
    public boolean isRoom() { return false; }
    public boolean isPersistentMeetingGroup() { return false; }
    public boolean isPMCRecurringMeeting() { return false; }
    public String getGroupName() { return null; }
    public String getGroupDesc() { return null; }
    public boolean isPublicRoom() { return false; }
}
