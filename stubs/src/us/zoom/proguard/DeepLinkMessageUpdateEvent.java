// Stand-in for the meeting engine (native, not available): DeepLinkMessageUpdateEvent, with only the members the meeting UI calls.
package us.zoom.proguard;

public class DeepLinkMessageUpdateEvent {
    public DeepLinkMessageUpdateEvent(String a0, String a1) {}
}
