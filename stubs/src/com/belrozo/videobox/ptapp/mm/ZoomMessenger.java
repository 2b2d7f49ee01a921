// Stand-in for the meeting engine's messenger (native, not available): the signed-in user's chat
// sessions, kept in memory; a session comes from the engine (addSession). Only the members the
// meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

import android.content.Context;
import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.ThreadDataProvider;

import java.util.LinkedHashMap;
import java.util.Map;

public class ZoomMessenger {
    private final Map<String, ZoomChatSession> sessions = new LinkedHashMap<>();
    private final ZoomBuddy myself = new ZoomBuddy("myself");
    private Object msgUI;

    public ZoomMessenger(long a0) {}

    /** The session with this id, made when the first message of a new chat comes in. */
    public synchronized ZoomChatSession addSession(String sessionId, boolean group) {
        ZoomChatSession session = sessions.get(sessionId);
        if (session == null) sessions.put(sessionId, session = new ZoomChatSession(sessionId, group));
        return session;
    }

    public synchronized ZoomChatSession getSessionById(String sessionId) { return sessions.get(sessionId); }
    public ZoomPublicRoomSearchData getPublicRoomSearchData() { return null; }
    public ThreadDataProvider getThreadDataProvider() { return null; }
    public ZoomBuddy getMyself() { return myself; }
    public DeepLinkV2Manager getDeepLinkManager() { return null; }
    public ZoomGroup getGroupById(String a0) { return null; }
    public boolean isMyFriend(String a0) { return false; }
    public boolean isRealSameOrg(String a0) { return false; }
    public ZoomFile getFileWithMsgIDAndFileIndex(String a0, String a1, long a2) { return null; }
    public int getFileTransferInReceiverOption() { return 0; }
    /** The callback hub that hears the messenger's events. */
    public void setMsgUI(Object msgUI) { this.msgUI = msgUI; }
    public Object getMsgUI() { return msgUI; }
    public IMProtos.GiphyMsgInfo getGiphyInfo(Object a0) { return null; }
    public void checkGiphyAutoDownload(Context a0, String a1, Object a2, boolean a3) { }
    public void refreshGroupInfo(Object a0) { }
    public ZoomChatSession findSessionById(String sessionId) { return getSessionById(sessionId); }
    public boolean isStarMessage(String sessionId, String messageId) {
        ZoomChatSession session = getSessionById(sessionId);
        return session != null && session.isStarred(messageId);
    }
    public boolean checkChannelNameExists(String a0) { return false; }
    public boolean modifyGroupProperty(String a0, IMProtos.GroupProperty a1) { return false; }
    public int e2eGetMyOption() { return 0; }
    public int msgCopyGetOption() { return 0; }
    public ZoomBuddy getBuddyWithJID(String a0) { return null; }
    public boolean blockUserIsBlocked(String a0) { return false; }
    public boolean e2eGetCanEditMessage() { return false; }
    public boolean isConnectionGood() { return false; }
    public boolean isSuspiciousWhenOpenLink(String a0, String a1) { return false; }
    public boolean isWhiteboardURL(String a0) { return false; }
}
