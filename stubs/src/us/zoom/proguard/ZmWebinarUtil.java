// Stand-in for the meeting engine (native, not available): ZmWebinarUtil, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ZmWebinarUtil {
    public static boolean isInWebinar() { return false; }
    public static boolean isWebinarAttendee() { return false; }
    public static boolean needLockGallery() { return false; }
}
