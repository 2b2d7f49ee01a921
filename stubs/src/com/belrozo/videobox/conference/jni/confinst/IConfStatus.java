// Stand-in for the meeting engine's conference status (native, not available): the state of a
// conference instance.
package com.belrozo.videobox.conference.jni.confinst;

public interface IConfStatus {
    boolean isAvatarAllowed();
    boolean isViewOnlyMeeting();
}
