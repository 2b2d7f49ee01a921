// Stand-in for the meeting engine (native, not available): ReactionUiHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ReactionUiHelper {
    public static void e(int a0, int a1) { }
}
