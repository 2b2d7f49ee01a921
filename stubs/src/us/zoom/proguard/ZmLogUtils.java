// Stand-in for the meeting engine (native, not available): ZmLogUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ZmLogUtils {
    public static void reportError(String a0) { }
    public static Object reportException(ClassCastException a0) { return null; }
    public static void logUnexpected(String a0) { }
    public static void reportException(Exception a0) { }
    public static Object reportException(IllegalStateException a0) { return null; }
    public static void reportMissingService(String a0) { }
    public static void a(Exception a0) { }
    public static Object logException(IllegalStateException a0) { return null; }
    public static void logError(String a0) { }
}
