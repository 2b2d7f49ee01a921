// Stand-in for the meeting engine (native, not available): DeepLinkPreviewEvent, with only the members the meeting UI calls.
package us.zoom.proguard;

public class DeepLinkPreviewEvent {
    public DeepLinkPreviewEvent(String a0) {}
}
