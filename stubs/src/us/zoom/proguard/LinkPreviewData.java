// Stand-in for the meeting engine (native, not available): LinkPreviewData, with only the members the meeting UI calls.
package us.zoom.proguard;

public class LinkPreviewData {
    public String getPath() { return null; }
}
