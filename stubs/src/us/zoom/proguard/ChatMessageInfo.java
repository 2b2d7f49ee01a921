// Stand-in for the meeting engine's chat (native, not available): a chat message that arrived, by
// its session and id.
package us.zoom.proguard;

public class ChatMessageInfo {
    private final String sessionId;
    private final String messageId;

    public ChatMessageInfo(String sessionId, String messageId) {
        this.sessionId = sessionId;
        this.messageId = messageId;
    }

    public String getSessionId() { return sessionId; }
    public String getMessageId() { return messageId; }
}
