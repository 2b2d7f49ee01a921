// Stand-in for the meeting engine's audio session (native, not available): audio stays off, and the
// loudspeaker choice is kept.
package com.belrozo.videobox.confapp;

public class AudioSessionMgr {
    private boolean loudSpeaker;

    public void stopAudio() { }
    public void stopPlayout() { }
    public void setLoudSpeakerStatus(boolean on) { loudSpeaker = on; }
    public boolean getLoudSpeakerStatus() { return loudSpeaker; }
}
