// Stand-in for the meeting engine (native, not available): ZoomChatSession, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

public class ZoomChatSession {
    public ZoomMessage getMessageById(String a0) { return null; }
    public void deleteLocalMessage(String a0) { }
    public boolean isGroup() { return false; }
    public void checkAutoDownloadForMessage(Object a0) { }
    public void starMessage(String a0) { }
    public void discardStarMessageForStarred(String a0) { }
    public boolean downloadFileForMessage(String a0, long a1, String a2, boolean a3) { return false; }
}
