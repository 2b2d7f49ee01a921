// Stand-in for the meeting engine (native, not available): StatusBarUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

public class StatusBarUtils {
    public static boolean isTranslucentStatusSupported() { return false; }
}
