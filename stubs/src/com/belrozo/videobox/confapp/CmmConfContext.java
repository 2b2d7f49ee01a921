// Stand-in for the meeting engine's conference context (native, not available): the settings of the
// meeting being joined (its number, passcode, invite link, group chat and disclaimer); a meeting
// joined through the stand-in has a waiting room, reactions and the new persistent meeting chat.
package com.belrozo.videobox.confapp;

import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfContext;

import java.util.Locale;

import us.zoom.sdk.DisclaimerInfo;
import us.zoom.videomeetings.R;

public class CmmConfContext implements IDefaultConfContext {
    private final CmmCloudDocumentMgr cloudDocumentMgr = new CmmCloudDocumentMgr();
    private long meetingId;
    private String password = "";
    private boolean activityFinishing;
    private boolean wbFeatureOff;

    public void setMeetingId(long meetingId) { this.meetingId = meetingId; }
    @Override public long getMeetingId() { return meetingId; }
    public int getConfinstType() { return 1; }
    public void setPassword(String password) { this.password = password == null ? "" : password; }
    public String getPassword() { return password; }
    /** The meeting's group chat (its persistent meeting chat). */
    public String getMeetingChatSessionId() { return "pmc-" + meetingId; }
    public String getInviteLink() { return "https://meet.example/j/" + meetingId; }

    /** What the meeting tells each participant about its chat and recording. */
    public DisclaimerInfo getDisclaimerInfo() {
        VideoBoxApplication app = VideoBoxApplication.getNonNullInstance();
        return new DisclaimerInfo(Locale.getDefault().getLanguage(), app.getString(R.string.zm_meeting_disclaimer_title),
                app.getString(R.string.zm_meeting_disclaimer_description), null, null);
    }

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
