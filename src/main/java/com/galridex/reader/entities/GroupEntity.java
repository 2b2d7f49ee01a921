/*
 * Holds a group's id, its name and an active flag that defaults to false, and the flag's setter is
 * named setIsActive. Unlike several entities here, it does not implement Serializable.
 */
package com.galridex.reader.entities;

public class GroupEntity {
    private String groupId;
    private String groupName;
    private boolean active;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isActive() {
        return active;
    }

    public void setIsActive(boolean active) {
        this.active = active;
    }
}
