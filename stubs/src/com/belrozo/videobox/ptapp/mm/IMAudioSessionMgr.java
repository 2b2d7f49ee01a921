// Stand-in for the meeting engine (native, not available): IMAudioSessionMgr, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

public class IMAudioSessionMgr {
    private static final IMAudioSessionMgr INSTANCE = new IMAudioSessionMgr();
    public static IMAudioSessionMgr getInstance() { return INSTANCE; }
    public Object setLoudspeakerStatus(boolean a0) { return null; }
    public Object playVoice(String a0) { return null; }
    public boolean isInPlayingVoice() { return false; }
    public Object stopPlaySoundFile() { return null; }
}
