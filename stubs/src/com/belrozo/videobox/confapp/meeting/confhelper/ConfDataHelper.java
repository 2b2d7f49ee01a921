// Stand-in for the meeting engine (native, not available): ConfDataHelper, with only the members the meeting UI calls.
package com.belrozo.videobox.confapp.meeting.confhelper;

public class ConfDataHelper {
    private static final ConfDataHelper INSTANCE = new ConfDataHelper();
    public static ConfDataHelper getInstance() { return INSTANCE; }
    public int getCurrentWindow() { return 0; }
    public long getPlaybackPosition() { return 0; }
    public boolean isPlayWhenReady() { return false; }
    public float getCurrentVolume() { return 0; }
    public boolean isWaingRoom() { return false; }
    public boolean isMuted() { return false; }
    public Object setIsMuted(boolean a0) { return null; }
    public Object setCurrentVolume(float a0) { return null; }
    public Object setIsPlayWhenReady(boolean a0) { return null; }
    public Object setCurrentWindow(int a0) { return null; }
    public Object setPlaybackPosition(long a0) { return null; }
    public Object setSignlanguageId(String a0) { return null; }
    public boolean isVideoStoppedByMoveToBackground() { return false; }
}
