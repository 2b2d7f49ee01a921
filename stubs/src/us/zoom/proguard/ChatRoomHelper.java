// Stand-in for the meeting engine (native, not available): ChatRoomHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ChatRoomHelper {
    public static boolean isNotesSession(String a0) { return false; }
}
