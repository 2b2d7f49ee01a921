// Stand-in for the meeting module's whiteboard sharing list (not available): a contact found when
// searching whom to share a whiteboard with.
package com.belrozo.annotate.share.selectcontact;

public class ZmWhiteboardContactUser {
    private final String id;
    private final String displayName;
    private final String email;
    private final int memberCount;
    private final int type;

    public ZmWhiteboardContactUser(String id, String displayName, String email, int memberCount, int type) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.memberCount = memberCount;
        this.type = type;
    }
}
