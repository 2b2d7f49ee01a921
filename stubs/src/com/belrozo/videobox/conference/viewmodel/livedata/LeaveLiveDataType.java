// Stand-in for the meeting engine's constants (native, not available): the LeaveLiveDataType values the meeting UI names.
package com.belrozo.videobox.conference.viewmodel.livedata;

public enum LeaveLiveDataType {
    FOREVER_LEAVE_WITH_NORMAL;
}
