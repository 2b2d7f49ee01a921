// Stand-in for the meeting engine (native, not available): AudioIconHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

public class AudioIconHelper {
    public static int getAudioIcon(int a0, boolean a1, boolean a2, Object a3, Object a4) { return 0; }
}
