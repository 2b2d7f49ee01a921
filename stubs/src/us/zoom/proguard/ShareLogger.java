// Stand-in for the meeting engine (native, not available): ShareLogger, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ShareLogger {
    public static void warn(String a0) { }
    public static void reportException(Throwable a0) { }
}
