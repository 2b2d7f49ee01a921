// Stand-in for the meeting engine (native, not available): MMContentMessageAnchorInfo, with only the members the meeting UI calls.
package com.belrozo.videobox.view.mm;

public class MMContentMessageAnchorInfo {
    public MMContentMessageAnchorInfo() {}
    public void setMsgGuid(String a0) { }
    public void setSendTime(long a0) { }
    public void setSessionId(String a0) { }
    public void setComment(boolean a0) { }
    public void setThrId(String a0) { }
    public void setThrSvr(long a0) { }
}
