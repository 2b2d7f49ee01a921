// Stand-in for the meeting engine (native, not available): ZoomMessenger, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

import android.content.Context;
import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.ThreadDataProvider;

public class ZoomMessenger {
    public ZoomMessenger(long a0) {}
    public ZoomChatSession getSessionById(String a0) { return null; }
    public ZoomPublicRoomSearchData getPublicRoomSearchData() { return null; }
    public ThreadDataProvider getThreadDataProvider() { return null; }
    public ZoomBuddy getMyself() { return null; }
    public DeepLinkV2Manager getDeepLinkManager() { return null; }
    public ZoomGroup getGroupById(String a0) { return null; }
    public boolean isMyFriend(String a0) { return false; }
    public boolean isRealSameOrg(String a0) { return false; }
    public ZoomFile getFileWithMsgIDAndFileIndex(String a0, String a1, long a2) { return null; }
    public int getFileTransferInReceiverOption() { return 0; }
    public void setMsgUI(Object a0) { }
    public IMProtos.GiphyMsgInfo getGiphyInfo(Object a0) { return null; }
    public void checkGiphyAutoDownload(Context a0, String a1, Object a2, boolean a3) { }
    public void refreshGroupInfo(Object a0) { }
    public ZoomChatSession findSessionById(String a0) { return null; }
    public boolean isStarMessage(String a0, String a1) { return false; }
    public boolean checkChannelNameExists(String a0) { return false; }
    public boolean modifyGroupProperty(String a0, IMProtos.GroupProperty a1) { return false; }
    public int e2eGetMyOption() { return 0; }
    public int msgCopyGetOption() { return 0; }
    public ZoomBuddy getBuddyWithJID(String a0) { return null; }
    public boolean blockUserIsBlocked(String a0) { return false; }
    public boolean e2eGetCanEditMessage() { return false; }
    public boolean isConnectionGood() { return false; }
    public boolean isSuspiciousWhenOpenLink(String a0, String a1) { return false; }
    public boolean isWhiteboardURL(String a0) { return false; }
}
