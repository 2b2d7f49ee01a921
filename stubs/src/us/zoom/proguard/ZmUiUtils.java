// Stand-in for the meeting engine (native, not available): ZmUiUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ZmUiUtils {
    public static boolean isCompactLayout() { return false; }
}
