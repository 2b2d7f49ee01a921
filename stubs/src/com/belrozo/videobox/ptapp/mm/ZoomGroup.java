// Stand-in for the meeting engine (native, not available): ZoomGroup, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

import android.content.Context;
import com.belrozo.videobox.ptapp.IMProtos;

public class ZoomGroup {
    public boolean isRoom() { return false; }
    public boolean isPersistentMeetingGroup() { return false; }
    public boolean isPMCRecurringMeeting() { return false; }
    public String getGroupName() { return null; }
    public String getGroupDesc() { return null; }
    public boolean isPublicRoom() { return false; }
    public boolean hasChatTopic() { return false; }
    public String getGroupDisplayName(Context a0) { return null; }
    public String getChatTopicDisplayNameListHelper(boolean a0, int a1) { return null; }
    public IMProtos.GroupProperty getGroupProperty() { return null; }
    public String getGroupId() { return null; }
    public String getGroupClassificationID() { return null; }
    public boolean isE2E() { return false; }
}
