// Stand-in for the meeting engine (native, not available): ZmExceptionReporter, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ZmExceptionReporter {
    public static void report(String a0) { }
}
