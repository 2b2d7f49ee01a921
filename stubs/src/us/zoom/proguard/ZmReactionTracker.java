// Stand-in for the meeting engine (native, not available): ZmReactionTracker, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ZmReactionTracker {
    public static void trackReactionClick(int a0) { }
}
