// Stand-in for the meeting engine's cloud recording (native, not available): not recording.
package com.belrozo.videobox.confapp;

public class RecordMgr {
    public boolean isRecordingInProgress() { return false; }
    public boolean isCMRPaused() { return false; }
}
