// Stand-in for the meeting engine's conference status (native, not available): whether the meeting
// is connected and what the user has agreed to.
package com.belrozo.videobox.confapp;

import com.belrozo.videobox.conference.jni.confinst.IConfStatus;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfStatus;

public class CmmConfStatus implements IConfStatus, IDefaultConfStatus {
    private boolean connected;
    private Boolean gdprConfirmed;
    private final SignInterpretationMgr signInterpretation = new SignInterpretationMgr();
    private final CmmUserList users;

    public CmmConfStatus(CmmUserList users) { this.users = users; }

    public boolean isConfConnected() { return connected; }
    public void setConfConnected(boolean connected) { this.connected = connected; }

    /** Records the user's answer to the data-protection notice; an answer of no leaves the meeting. */
    public void confirmGDPR(boolean agree) {
        gdprConfirmed = agree;
        if (!agree) connected = false;
    }

    public Boolean getGdprConfirmed() { return gdprConfirmed; }
    public SignInterpretationMgr getSignInterpretationObj() { return signInterpretation; }

    @Override public boolean isAvatarAllowed() { return true; }
    @Override public boolean isViewOnlyMeeting() { return false; }

    @Override
    public boolean hasHostinMeeting() {
        for (CmmUser user : users.getUsers()) {
            if (user.isHost()) return true;
        }
        return false;
    }

    @Override public boolean isCMRInConnecting() { return false; }
}
