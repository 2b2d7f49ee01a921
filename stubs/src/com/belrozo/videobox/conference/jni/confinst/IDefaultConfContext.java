// Stand-in for the meeting engine's conference context (native, not available): the meeting's
// settings, as the default conference instance reports them.
package com.belrozo.videobox.conference.jni.confinst;

public interface IDefaultConfContext {
    long getMeetingId();
    boolean isPMCNewExperienceEnabled();
    boolean isEmojiAudibleReactionEnabled();
    boolean isUseAllEmojis();
    boolean isAutoCMRForbidManualStop();
    boolean isVideoVirtualBkgndEnabled();
    boolean isVideoFilterEnabled();
    boolean isVideoStudioEffectEnabled();
    boolean isVideo3DAvatarEnabled();
    boolean isWBFeatureOFF();
    void setActivityFinishing(boolean finishing);
}
