// Stand-in for the meeting engine's participant (native, not available): one user of the meeting,
// with the roles and states the meeting UI reads. The engine stand-in (ConfController) keeps them.
package com.belrozo.videobox.confapp;

public class CmmUser {
    private final long nodeId;
    private final String userGUID;
    private String screenName;
    private boolean host;
    private boolean coHost;
    private boolean inSilentMode;
    private boolean leavingSilentMode;
    private boolean viewOnlyUserCanTalk;
    private boolean raisedHand;
    private int feedback;

    public CmmUser(long nodeId, String userGUID, String screenName) {
        this.nodeId = nodeId;
        this.userGUID = userGUID;
        this.screenName = screenName;
    }

    public long getNodeId() { return nodeId; }
    public String getUserGUID() { return userGUID; }
    public String getScreenName() { return screenName; }
    public void setScreenName(String screenName) { this.screenName = screenName; }
    public String getSmallPicPath() { return null; }

    public boolean isHost() { return host; }
    public void setHost(boolean host) { this.host = host; }
    public boolean isCoHost() { return coHost; }
    public void setCoHost(boolean coHost) { this.coHost = coHost; }
    public boolean isHostCoHost() { return host || coHost; }
    public boolean isBOModerator() { return false; }

    /** In the waiting room (silent mode) until admitted. */
    public boolean inSilentMode() { return inSilentMode; }
    public void setInSilentMode(boolean inSilentMode) { this.inSilentMode = inSilentMode; }
    public boolean isLeavingSilentMode() { return leavingSilentMode; }
    public void setLeavingSilentMode(boolean leaving) { this.leavingSilentMode = leaving; }

    public boolean isViewOnlyUserCanTalk() { return viewOnlyUserCanTalk; }
    public void setViewOnlyUserCanTalk(boolean canTalk) { this.viewOnlyUserCanTalk = canTalk; }
    public boolean getRaiseHandState() { return raisedHand; }
    public void setRaiseHandState(boolean raised) { this.raisedHand = raised; }
    /** The non-verbal feedback (reaction) the user shows; 0 for none. */
    public int getFeedback() { return feedback; }
    public void setFeedback(int feedback) { this.feedback = feedback; }

    public boolean isPureCallInUser() { return false; }
    public boolean isH323User() { return false; }
    public boolean isSignLanguageInterpreter() { return false; }
    public boolean isSignLanguageInterpreterAllowedToTalk() { return false; }
}
