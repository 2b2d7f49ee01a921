// Stand-in for the meeting engine (native, not available): ShareUsageTracker, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ShareUsageTracker {
    public static void track(int a0) { }
}
