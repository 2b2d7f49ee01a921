// Stand-in for the meeting engine's chat message row (native, not available): one message as the
// chat lists show it, its state held in plain fields.
package com.belrozo.videobox.view.mm;

import com.belrozo.videobox.ptapp.IMProtos;

import java.util.ArrayList;
import java.util.List;

public class MMMessageItem {
    public String sessionId;
    public String messageId;
    public String messageGuid;
    public String fromJid;
    public CharSequence message;
    public int messageType;
    public int messageState;
    public long messageTime;
    public long serverSideTime;
    public String threadId;
    public long threadTime;
    public boolean isComment;
    public boolean isGroupMessage;
    public boolean isE2EMessage;
    public boolean isStarred;
    public boolean isRead;
    public boolean isPlayed;
    public boolean isPlaying;
    public boolean needAutoDownload;
    public boolean isExternalIntegration;
    public boolean isMine;
    public int fileIntegrationType;
    public int audioLength;
    public String fileName;
    public String webFileId;
    public String giphyId;
    public String localFilePath;
    public String picturePreviewPath;
    public List<MMZoomFile> fileInfoList = new ArrayList<>();
    public IMProtos.ScheduleMeetingInfo scheduleMeetingInfo;

    public IMProtos.ScheduleMeetingInfo getScheduleMeetingInfo() { return scheduleMeetingInfo; }
    public long getMessageTime() { return messageTime; }
    public boolean isMyMessage() { return isMine; }
    public boolean isEmojiSupported() { return !isE2EMessage; }
    public boolean isIntegrationFile() { return fileIntegrationType != 0; }
    public boolean isPublicIntegrationFile() { return false; }
    public boolean isLinkUnsupported() { return isE2EMessage; }
}
