// Stand-in for the meeting engine (native, not available): SessionInfo, with only the members the meeting UI calls.
package us.zoom.proguard;

public class SessionInfo {
    public boolean group;
    public String sessionId;
    public String getSessionId() { return sessionId; }
    public boolean isGroup() { return group; }
    public void setSessionId(String a0) { sessionId = a0; }
    public void setGroup(boolean a0) { group = a0; }
}
