// Stand-in for the meeting engine's constants (native, not available): the ZmShareLiveDataType values the meeting UI names.
package com.belrozo.videobox.conference.viewmodel.livedata;

public enum ZmShareLiveDataType {
    SHARE_PAUSE_STATUS_CHANGED;
}
