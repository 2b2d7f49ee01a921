// Stand-in for the meeting engine's attention tracking (native, not available): off.
package com.belrozo.videobox.confapp;

public class CmmAttentionTrackMgr {
    public boolean isConfAttentionTrackEnabled() { return false; }
}
