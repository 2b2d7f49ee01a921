// Stand-in for the meeting engine (native, not available): VoiceTalkRecordProgressBar, with only the members the meeting UI calls.
package com.belrozo.videobox.view.mm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VoiceTalkRecordProgressBar extends View {
    public VoiceTalkRecordProgressBar(Context a0) { super(a0); }
    public VoiceTalkRecordProgressBar(Context a0, AttributeSet a1) { super(a0, a1); }
    public void updateWave(int a0) { }
    public void reset() { }
    public void stopWave() { }
    public Object setWaveLineHeight(int a0) { return null; }
}
