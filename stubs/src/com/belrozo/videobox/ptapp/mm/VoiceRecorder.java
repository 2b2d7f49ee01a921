// Stand-in for the meeting engine (native, not available): VoiceRecorder, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

public class VoiceRecorder {
    public static boolean isAudioV2InMsg() { return false; }
}
