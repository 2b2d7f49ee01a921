// Stand-in for the meeting engine's messenger (native, not available): the signed-in user's chat
// sessions and groups, kept in memory; a session or group comes from the engine (addSession,
// addGroup, the meeting's group chat at each join). Group changes are told through
// ZoomMessengerUIListenerMgr, and each message posted to a chat to the meeting's screens
// (CHAT_MESSAGES_RECEIVED), on the main thread, as the engine's answer comes. Only the members the
// meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;
import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.ThreadDataProvider;
import com.belrozo.videobox.ptapp.ZoomMessengerUIListenerMgr;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import us.zoom.proguard.ChatMessageInfo;
import us.zoom.proguard.ConfUICmd;
import us.zoom.proguard.ConfUICmdKey;
import us.zoom.proguard.ConfUIDispatcher;
import us.zoom.proguard.SessionManager;

public class ZoomMessenger {
    /** The group event that a change of a group's properties gives. */
    public static final int GROUP_ACTION_MODIFY = 5;

    private final Map<String, ZoomChatSession> sessions = new LinkedHashMap<>();
    private final Map<String, ZoomGroup> groups = new LinkedHashMap<>();
    private final ZoomBuddy myself = new ZoomBuddy("myself");
    private final ThreadDataProvider threadDataProvider = new ThreadDataProvider(this);
    private final DeepLinkV2Manager deepLinkManager = new DeepLinkV2Manager(this);
    private Object msgUI;
    private long lastServerTime;

    public ZoomMessenger(long a0) {}

    /** The session with this id, made when the first message of a new chat comes in. */
    public synchronized ZoomChatSession addSession(String sessionId, boolean group) {
        ZoomChatSession session = sessions.get(sessionId);
        if (session == null) sessions.put(sessionId, session = new ZoomChatSession(sessionId, group));
        return session;
    }

    public synchronized ZoomChatSession getSessionById(String sessionId) { return sessions.get(sessionId); }

    /** The meeting's group chat, started afresh with the user as its one member. */
    public synchronized void startMeetingChat(String groupId, String myName) {
        sessions.remove(groupId);
        addGroup(new ZoomGroup(groupId, IMProtos.GroupProperty.newBuilder().setIsMuc(true).build(), false, myName));
    }

    /**
     * A message from senderName to the session: the user's own when mine, else another
     * participant's, unread until the chat is read; meeting, when given, is the meeting it
     * schedules. Null for an empty text or an unknown session.
     */
    public ZoomMessage postMessage(String sessionId, String senderName, boolean mine, CharSequence text, IMProtos.ScheduleMeetingInfo meeting) {
        ZoomChatSession session = getSessionById(sessionId);
        if (session == null || text == null || text.toString().trim().isEmpty()) return null;
        ZoomMessage message;
        synchronized (this) {
            lastServerTime = Math.max(System.currentTimeMillis(), lastServerTime + 1);
            message = new ZoomMessage("msg-" + lastServerTime, text.toString(), null, senderName, lastServerTime);
        }
        message.setScheduleMeetingInfo(meeting);
        session.addMessage(message, !mine);
        List<ChatMessageInfo> received = Collections.singletonList(new ChatMessageInfo(sessionId, message.getMessageID()));
        new Handler(Looper.getMainLooper()).post(() -> ConfUIDispatcher.getInstance().dispatch(new ConfUICmd<>(
                new ConfUICmdKey(SessionManager.getCurrentSessionType(), ZmConfUICmdType.CHAT_MESSAGES_RECEIVED), received)));
        return message;
    }

    /** A group the user is in, with its chat session. */
    public synchronized void addGroup(ZoomGroup group) {
        groups.put(group.getGroupId(), group);
        addSession(group.getGroupId(), true);
    }
    public ZoomPublicRoomSearchData getPublicRoomSearchData() { return null; }
    public ThreadDataProvider getThreadDataProvider() { return threadDataProvider; }
    public ZoomBuddy getMyself() { return myself; }
    public DeepLinkV2Manager getDeepLinkManager() { return deepLinkManager; }
    public synchronized ZoomGroup getGroupById(String groupId) { return groups.get(groupId); }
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
    public synchronized boolean checkChannelNameExists(String name) {
        for (ZoomGroup group : groups.values()) if (group.isRoom() && group.getGroupName().equalsIgnoreCase(name)) return true;
        return false;
    }
    /** Sends the change; false when there is no such group or no name. */
    public boolean modifyGroupProperty(String groupId, IMProtos.GroupProperty property) {
        ZoomGroup group = getGroupById(groupId);
        if (group == null || TextUtils.isEmpty(property.getName())) return false;
        group.setGroupProperty(property);
        GroupAction action = new GroupAction(GROUP_ACTION_MODIFY, groupId, myself.getJid());
        new Handler(Looper.getMainLooper()).post(() ->
                ZoomMessengerUIListenerMgr.getInstance().onGroupAction(0, action, myself.getJid()));
        return true;
    }
    public int e2eGetMyOption() { return 0; }
    public int msgCopyGetOption() { return 0; }
    public ZoomBuddy getBuddyWithJID(String a0) { return null; }
    public boolean blockUserIsBlocked(String a0) { return false; }
    public boolean e2eGetCanEditMessage() { return false; }
    public boolean isConnectionGood() { return false; }
    public boolean isSuspiciousWhenOpenLink(String a0, String a1) { return false; }
    public boolean isWhiteboardURL(String a0) { return false; }
}
