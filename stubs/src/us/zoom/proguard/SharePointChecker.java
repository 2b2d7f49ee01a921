// Stand-in for the meeting engine (native, not available): SharePointChecker, with only the members the meeting UI calls.
package us.zoom.proguard;

public class SharePointChecker {
    public SharePointChecker() {}
    public boolean isSharePoint(String a0) { return false; }
}
