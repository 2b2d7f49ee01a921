// Stand-in for the meeting engine (native, not available): VideoSessionMgr, with only the members the meeting UI calls.
package com.belrozo.videobox.confapp;

public class VideoSessionMgr {
    public boolean isVideoStarted() { return false; }
}
