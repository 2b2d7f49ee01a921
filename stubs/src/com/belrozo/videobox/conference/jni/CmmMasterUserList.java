// Stand-in for the meeting engine's master participant list (native, not available): the users of
// the main conference, looked up by their GUID.
package com.belrozo.videobox.conference.jni;

import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.CmmUserList;

public class CmmMasterUserList {
    private final CmmUserList users;

    public CmmMasterUserList(CmmUserList users) { this.users = users; }

    public CmmUser getUserByGuid(String guid) { return users.getUserByUniqueUserId(guid); }
}
