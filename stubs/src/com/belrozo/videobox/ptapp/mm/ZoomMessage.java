// Stand-in for the meeting engine (native, not available): ZoomMessage, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

import com.belrozo.videobox.view.mm.MMZoomFile;
import java.util.List;

public class ZoomMessage {
    public CharSequence getBody() { return null; }
    public Object getFontStyte() { return null; }
    public boolean IsDeletedThread() { return false; }
    public long getServerSideTime() { return 0; }
    public Object getSenderName() { return null; }
    public int getMessageType() { return 0; }
    public Object getGiphyID() { return null; }
    public List<MMZoomFile> getAllMMZoomFiles() { return null; }
    public String getMessageID() { return null; }
    public String getGroupID() { return null; }
    public String getPicturePreviewPath(int a0) { return null; }
    public String getMeetChatMeetMsgId() { return null; }
    public void setAsPlayed(boolean a0) { }
    public String getLocalFilePath(long a0) { return null; }
}
