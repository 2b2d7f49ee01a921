// Stand-in for the meeting engine (native, not available): DeepLinkEvent, with only the members the meeting UI calls.
package us.zoom.proguard;

public class DeepLinkEvent {
    public String getUrl() { return null; }
    public String getSessionId() { return null; }
}
