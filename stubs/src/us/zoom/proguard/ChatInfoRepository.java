// Stand-in for the meeting engine (native, not available): ChatInfoRepository, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ChatInfoRepository {
    public boolean addMessage(int a0, String a1, String a2, String a3, long a4, long a5, long a6, String a7) { return false; }
    public boolean updateMessage(int a0, String a1, String a2, String a3, long a4, long a5, long a6, String a7) { return false; }
}
