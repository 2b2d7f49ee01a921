// Stand-in for the meeting engine (native, not available): AudioConnectHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import us.zoom.uicommon.activity.ZMActivity;

public class AudioConnectHelper {
    public static void showConnectAudioDialog(ZMActivity a0, long a1) { }
}
