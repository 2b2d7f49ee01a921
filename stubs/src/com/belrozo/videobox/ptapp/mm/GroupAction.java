// Stand-in for the meeting engine (native, not available): GroupAction, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

public class GroupAction {
    public int getActionType() { return 0; }
    public String getGroupId() { return null; }
    public String getActionOwnerId() { return null; }
}
