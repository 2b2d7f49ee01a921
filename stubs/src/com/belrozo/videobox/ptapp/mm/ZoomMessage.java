// Stand-in for the meeting engine's chat message (native, not available): its id, text, font style
// (set for rich text), sender and server time, and the meeting it schedules, if any; with only the
// members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.view.mm.MMZoomFile;
import java.util.List;

public class ZoomMessage {
    private final String messageId;
    private final CharSequence body;
    private final Object fontStyle;
    private final String senderName;
    private final long serverSideTime;
    private IMProtos.ScheduleMeetingInfo scheduleMeetingInfo;

    public ZoomMessage(String messageId, CharSequence body, Object fontStyle) {
        this(messageId, body, fontStyle, null, 0);
    }

    public ZoomMessage(String messageId, CharSequence body, Object fontStyle, String senderName, long serverSideTime) {
        this.messageId = messageId;
        this.body = body;
        this.fontStyle = fontStyle;
        this.senderName = senderName;
        this.serverSideTime = serverSideTime;
    }

    public CharSequence getBody() { return body; }
    public IMProtos.ScheduleMeetingInfo getScheduleMeetingInfo() { return scheduleMeetingInfo; }
    void setScheduleMeetingInfo(IMProtos.ScheduleMeetingInfo meeting) { scheduleMeetingInfo = meeting; }
    public Object getFontStyte() { return fontStyle; }
    public boolean IsDeletedThread() { return false; }
    public long getServerSideTime() { return serverSideTime; }
    public Object getSenderName() { return senderName; }
    public int getMessageType() { return 0; }
    public Object getGiphyID() { return null; }
    public List<MMZoomFile> getAllMMZoomFiles() { return null; }
    public String getMessageID() { return messageId; }
    public String getGroupID() { return null; }
    public String getPicturePreviewPath(int a0) { return null; }
    public String getMeetChatMeetMsgId() { return null; }
    public void setAsPlayed(boolean a0) { }
    public String getLocalFilePath(long a0) { return null; }
}
