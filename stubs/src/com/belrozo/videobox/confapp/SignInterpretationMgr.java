// Stand-in for the meeting engine's sign language interpretation (native, not available): interpreter status changes are taken and dropped.
package com.belrozo.videobox.confapp;

public class SignInterpretationMgr {
    public void onBatchSignLanguageInterpreterUserStatusChanged(long a0, long a1) { }
}
