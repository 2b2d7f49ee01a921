// Stand-in for the meeting engine (native, not available): AudioModeHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

public class AudioModeHelper {
    public static void a(int a0) { }
}
