// Stand-in for the meeting engine's group event (native, not available): what was done to a group
// and by whom.
package com.belrozo.videobox.ptapp.mm;

public class GroupAction {
    private final int actionType;
    private final String groupId;
    private final String actionOwnerId;

    public GroupAction(int actionType, String groupId, String actionOwnerId) {
        this.actionType = actionType;
        this.groupId = groupId;
        this.actionOwnerId = actionOwnerId;
    }

    public int getActionType() { return actionType; }
    public String getGroupId() { return groupId; }
    public String getActionOwnerId() { return actionOwnerId; }
}
