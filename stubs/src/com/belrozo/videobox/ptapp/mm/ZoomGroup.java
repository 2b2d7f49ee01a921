// Stand-in for the meeting engine's group chat (native, not available): a group's properties and
// members, kept in memory. A group chat (isMuc) becomes a channel when it is converted; a channel
// is public or private. Only the members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

import android.content.Context;
import android.text.TextUtils;

import com.belrozo.videobox.ptapp.IMProtos;

import java.util.Arrays;
import java.util.List;

public class ZoomGroup {
    private final String groupId;
    private final boolean publicRoom;
    private final List<String> memberNames;
    private volatile IMProtos.GroupProperty property;

    public ZoomGroup(String groupId, IMProtos.GroupProperty property, boolean publicRoom, String... memberNames) {
        this.groupId = groupId;
        this.property = property;
        this.publicRoom = publicRoom;
        this.memberNames = Arrays.asList(memberNames);
    }

    void setGroupProperty(IMProtos.GroupProperty property) { this.property = property; }

    public boolean isRoom() { return !property.getIsMuc(); }
    public boolean isPersistentMeetingGroup() { return false; }
    public boolean isPMCRecurringMeeting() { return false; }
    public String getGroupName() { return property.getName(); }
    public String getGroupDesc() { return property.getDesc(); }
    public boolean isPublicRoom() { return isRoom() && publicRoom; }
    public boolean hasChatTopic() { return !TextUtils.isEmpty(property.getName()); }
    public String getGroupDisplayName(Context a0) { return property.getName(); }
    /** The names of the first max members, for a group chat with no topic. */
    public String getChatTopicDisplayNameListHelper(boolean a0, int max) {
        return TextUtils.join(", ", memberNames.subList(0, Math.min(max, memberNames.size())));
    }
    public IMProtos.GroupProperty getGroupProperty() { return property; }
    public String getGroupId() { return groupId; }
    public String getGroupClassificationID() { return property.getClassificationID(); }
    public boolean isE2E() { return false; }
}
