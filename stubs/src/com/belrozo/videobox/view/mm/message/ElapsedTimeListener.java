// Stand-in for the meeting engine (native, not available): ElapsedTimeListener, with only the members the meeting UI calls.
package com.belrozo.videobox.view.mm.message;

public interface ElapsedTimeListener {
    void onTimeChanged(String a0);
}
