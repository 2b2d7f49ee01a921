// Stand-in for the meeting engine's conference instance (native, not available): the meeting the
// user is in, its users and status. User commands act on the users: 48 and 49 admit a user from the
// waiting room, 32 removes a user; the screens hear of each change (USER_STATUS_CHANGED).
package com.belrozo.videobox.conference.jni.confinst;

import com.belrozo.videobox.confapp.CmmAttentionTrackMgr;
import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.CmmConfStatus;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.CmmUserList;
import com.belrozo.videobox.confapp.RecordMgr;
import com.belrozo.videobox.confapp.SignInterpretationMgr;
import com.belrozo.videobox.conference.jni.CmmMasterUserList;

import java.util.ArrayList;
import java.util.List;

import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;

import us.zoom.proguard.ConfUICmd;
import us.zoom.proguard.ConfUICmdKey;
import us.zoom.proguard.ConfUIDispatcher;
import us.zoom.proguard.SessionManager;
import us.zoom.proguard.ShareSourceInfo;

public class IConfInst {
    public static final int USER_CMD_EXPEL = 32;
    public static final int USER_CMD_ADMIT = 48;
    public static final int USER_CMD_ADMIT_MASTER = 49;

    private final CmmUserList users = new CmmUserList();
    private final CmmConfContext confContext = new CmmConfContext();
    private final CmmConfStatus confStatus = new CmmConfStatus(users);
    private final CmmMasterUserList masterUsers = new CmmMasterUserList(users);
    private final RecordMgr recordMgr = new RecordMgr();
    private final CmmAttentionTrackMgr attentionTrackMgr = new CmmAttentionTrackMgr();
    private final List<ShareSourceInfo> shareSources = new ArrayList<>();
    private ShareSourceInfo viewedShareSource;
    private long myselfId = -1;
    private int waitingRoomVideoRequests;

    public CmmConfContext getConfContext() { return confContext; }
    public CmmConfStatus getConfStatusObj() { return confStatus; }
    public CmmUserList getUserList() { return users; }
    public CmmMasterUserList getMasterUserList() { return masterUsers; }
    public RecordMgr getRecordMgr() { return recordMgr; }
    public CmmAttentionTrackMgr getAttentionTrackAPI() { return attentionTrackMgr; }
    public SignInterpretationMgr getSignInterpretationObj() { return confStatus.getSignInterpretationObj(); }

    public void setMyself(CmmUser user) {
        users.addUser(user);
        myselfId = user.getNodeId();
    }

    public CmmUser getMyself() { return users.getUserById(myselfId); }
    public CmmUser getUserById(long nodeId) { return users.getUserById(nodeId); }
    public CmmUser getMasterUserById(long nodeId) { return users.getUserById(nodeId); }

    /** A user waiting to be admitted is on hold. */
    public boolean isUserOnHold(CmmUser user) { return user != null && user.inSilentMode(); }

    /** Attendees in the meeting (not those still in the waiting room). */
    public int getViewOnlyUserCount() {
        int count = 0;
        for (CmmUser user : users.getUsers()) {
            if (user.isViewOnlyUserCanTalk() && !user.inSilentMode()) count++;
        }
        return count;
    }

    /** Carries out a host command on a user; false when there is no such user or command. */
    public boolean handleUserCmd(int cmd, long userId) {
        CmmUser user = users.getUserById(userId);
        if (user == null) return false;
        switch (cmd) {
            case USER_CMD_ADMIT:
            case USER_CMD_ADMIT_MASTER:
                if (!user.inSilentMode()) return false;
                user.setInSilentMode(false);
                break;
            case USER_CMD_EXPEL:
                if (!users.removeUser(userId)) return false;
                break;
            default:
                return false;
        }
        ConfUIDispatcher.getInstance().dispatch(new ConfUICmd<>(new ConfUICmdKey(SessionManager.getCurrentSessionType(),
                ZmConfUICmdType.USER_STATUS_CHANGED), user));
        return true;
    }

    public synchronized List<ShareSourceInfo> getShareSources() { return new ArrayList<>(shareSources); }

    /** A user starts sharing; the screens hear of it (SHARE_SOURCE_CHANGE). */
    public void addShareSource(ShareSourceInfo source) {
        synchronized (this) { shareSources.add(source); }
        ConfUIDispatcher.getInstance().dispatch(new ConfUICmd<>(new ConfUICmdKey(SessionManager.getCurrentSessionType(),
                ZmConfUICmdType.SHARE_SOURCE_CHANGE), source));
    }

    /** Shows source's share; false for a source not shared now. */
    public synchronized boolean viewShareSource(ShareSourceInfo source) {
        if (!shareSources.contains(source)) return false;
        viewedShareSource = source;
        return true;
    }

    public synchronized ShareSourceInfo getViewedShareSource() { return viewedShareSource; }

    public void requestToDownloadWaitingRoomVideo() { waitingRoomVideoRequests++; }
    public int getWaitingRoomVideoRequests() { return waitingRoomVideoRequests; }
}
