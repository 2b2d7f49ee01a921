// Stand-in for the meeting engine's conference context (native, not available): the settings of the
// meeting being joined; a meeting joined through the stand-in has a waiting room, reactions and
// the new persistent meeting chat.
package com.belrozo.videobox.confapp;

import com.belrozo.videobox.conference.jni.confinst.IDefaultConfContext;

public class CmmConfContext implements IDefaultConfContext {
    private final CmmCloudDocumentMgr cloudDocumentMgr = new CmmCloudDocumentMgr();
    private long meetingId;
    private boolean activityFinishing;
    private boolean wbFeatureOff;

    public void setMeetingId(long meetingId) { this.meetingId = meetingId; }
    @Override public long getMeetingId() { return meetingId; }
    public int getConfinstType() { return 1; }

    public boolean isMeetingSupportSilentMode() { return true; }
    public boolean supportPutUserinWaitingListUponEntryFeature() { return true; }
    public boolean isMasterConfSupportSilentMode() { return true; }
    public boolean isMasterConfSupportPutUserinWaitingListUponEntry() { return true; }
    public boolean isE2EEncMeeting() { return false; }

    public CmmCloudDocumentMgr getCloudDocumentMgr() { return cloudDocumentMgr; }

    /** 0 when a file may be opened without the security warning. */
    public int needPromotePotentialSecuritylssueDialog(String fileId) { return 0; }

    @Override public boolean isPMCNewExperienceEnabled() { return true; }
    @Override public boolean isEmojiAudibleReactionEnabled() { return false; }
    @Override public boolean isUseAllEmojis() { return true; }
    @Override public boolean isAutoCMRForbidManualStop() { return false; }
    @Override public boolean isVideoVirtualBkgndEnabled() { return true; }
    @Override public boolean isVideoFilterEnabled() { return true; }
    @Override public boolean isVideoStudioEffectEnabled() { return false; }
    @Override public boolean isVideo3DAvatarEnabled() { return false; }
    /** The host turned whiteboards off for the meeting. */
    @Override public boolean isWBFeatureOFF() { return wbFeatureOff; }
    public void setWBFeatureOFF(boolean off) { wbFeatureOff = off; }
    @Override public void setActivityFinishing(boolean finishing) { activityFinishing = finishing; }
    public boolean isActivityFinishing() { return activityFinishing; }
}
