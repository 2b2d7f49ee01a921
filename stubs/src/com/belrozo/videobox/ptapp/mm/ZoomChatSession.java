// Stand-in for the meeting engine's chat session (native, not available): one chat's messages, which
// of them are starred and how many came in unread, kept in memory; messages come from the engine
// (addMessage, ZoomMessenger.postMessage).
package com.belrozo.videobox.ptapp.mm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One chat's messages kept in memory by id in arrival order, with starred ids and an unread count;
 * re-adding an id replaces the message in its old place, and deleting one also drops its star.
 */
public class ZoomChatSession {
    private final String sessionId;
    private final boolean group;
    private final Map<String, ZoomMessage> messages = new LinkedHashMap<>();
    private final Set<String> starred = new HashSet<>();
    private int unread;

    public ZoomChatSession(String sessionId, boolean group) {
        this.sessionId = sessionId;
        this.group = group;
    }

    public String getSessionId() { return sessionId; }

    public synchronized void addMessage(ZoomMessage message) { messages.put(message.getMessageID(), message); }

    synchronized void addMessage(ZoomMessage message, boolean unread) {
        addMessage(message);
        if (unread) this.unread++;
    }

    /** The messages in the order they came. */
    public synchronized List<ZoomMessage> getMessages() { return new ArrayList<>(messages.values()); }
    public synchronized int getUnreadMessageCount() { return unread; }
    public synchronized void markAllMessagesAsRead() { unread = 0; }

    public synchronized ZoomMessage getMessageById(String messageId) { return messages.get(messageId); }
    public synchronized ZoomMessage getMessageByServerTime(long serverTime) {
        for (ZoomMessage message : messages.values()) if (message.getServerSideTime() == serverTime) return message;
        return null;
    }
    public synchronized void deleteLocalMessage(String messageId) {
        messages.remove(messageId);
        starred.remove(messageId);
    }
    public boolean isGroup() { return group; }
    public void checkAutoDownloadForMessage(Object a0) { }
    public synchronized void starMessage(String messageId) { if (messages.containsKey(messageId)) starred.add(messageId); }
    public synchronized void discardStarMessageForStarred(String messageId) { starred.remove(messageId); }
    public synchronized boolean isStarred(String messageId) { return starred.contains(messageId); }
    public boolean downloadFileForMessage(String a0, long a1, String a2, boolean a3) { return false; }
}
