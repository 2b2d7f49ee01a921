// Stand-in for the meeting engine (native, not available): GroupMemberSynchronizer, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

public class GroupMemberSynchronizer {
    public GroupMemberSynchronizer(long a0) {}
}
