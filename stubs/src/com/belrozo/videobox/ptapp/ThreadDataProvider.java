// Stand-in for the meeting engine's thread data (native, not available): reads a message of a chat
// session from the messenger; every message is held locally, so nothing is fetched.
package com.belrozo.videobox.ptapp;

import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

public class ThreadDataProvider {
    private final ZoomMessenger messenger;

    public ThreadDataProvider(ZoomMessenger messenger) { this.messenger = messenger; }

    public ZoomMessage getMessagePtr(String sessionId, String messageId) {
        ZoomChatSession session = messenger.getSessionById(sessionId);
        return session == null ? null : session.getMessageById(messageId);
    }
    public IMProtos.ThreadDataResult getThreadData(String a0, int a1, String a2, long a3, int a4) { return null; }
    public void setMsgUI(Object a0) { }
}
