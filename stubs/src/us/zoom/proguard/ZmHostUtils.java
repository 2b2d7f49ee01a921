// Stand-in for the meeting engine (native, not available): ZmHostUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ZmHostUtils {
    public static boolean isHost() { return false; }
}
