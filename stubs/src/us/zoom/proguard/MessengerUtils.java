// Stand-in for the meeting engine (native, not available): MessengerUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

public class MessengerUtils {
    public static String formatDuration(long a0) { return null; }
    public static String formatDuration(int a0) { return null; }
    public static boolean isMyself(Object a0) { return false; }
}
