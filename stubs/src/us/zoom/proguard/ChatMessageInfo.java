// Stand-in for the meeting engine's chat (native, not available): a chat message that arrived.
package us.zoom.proguard;

public class ChatMessageInfo {
}
