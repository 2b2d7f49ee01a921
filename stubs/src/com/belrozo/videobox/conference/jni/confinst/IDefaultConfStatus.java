// Stand-in for the meeting engine's conference status (native, not available): the default
// conference instance's state.
package com.belrozo.videobox.conference.jni.confinst;

public interface IDefaultConfStatus {
    boolean hasHostinMeeting();
    boolean isCMRInConnecting();
}
