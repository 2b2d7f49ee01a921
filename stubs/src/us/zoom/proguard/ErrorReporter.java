// Stand-in for the meeting engine (native, not available): ErrorReporter, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ErrorReporter {
    public static void report(String a0) { }
}
