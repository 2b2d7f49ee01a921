// Stand-in for the meeting engine (native, not available): ZmShareUIHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ZmShareUIHelper {
    public static boolean isShareThumbnailDisabled() { return false; }
}
