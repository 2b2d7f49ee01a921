// Stand-in for the meeting engine's chat links (native, not available): makes a link to a chat
// session, or to one of its messages by server time, from the session's invite link, and reads
// such a link back; answers come through DeepLinkV2ManagerUI on the main thread, as the engine's do.
package com.belrozo.videobox.ptapp.mm;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrozo.videobox.ptapp.DeepLinkV2ManagerUI;

import java.util.concurrent.atomic.AtomicInteger;

public class DeepLinkV2Manager {
    private static final String SESSION = "sid";
    private static final String TIME = "t";

    private final ZoomMessenger messenger;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AtomicInteger requests = new AtomicInteger();

    public DeepLinkV2Manager(ZoomMessenger messenger) { this.messenger = messenger; }

    public void followLink(String a0) { }

    /** Reads the link; its session, message and time come to the decode listeners. Null when it is no chat link. */
    public String decodeLink(String link) {
        if (!isZoomLink(link)) return null;
        Uri uri = Uri.parse(link);
        String sessionId = uri.getQueryParameter(SESSION);
        long time = parseTime(uri.getQueryParameter(TIME));
        ZoomChatSession session = messenger.getSessionById(sessionId);
        ZoomMessage message = session == null || time == 0 ? null : session.getMessageByServerTime(time);
        String messageId = message == null ? "" : message.getMessageID();
        main.post(() -> DeepLinkV2ManagerUI.getInstance().onDecodeCallback(link, "", sessionId, messageId, time, 0));
        return link;
    }

    /** Whether the session, or the message of the session at that time, may be linked to. */
    public boolean isLinkingEnable(String sessionId, String messageId, long time) {
        ZoomChatSession session = messenger.getSessionById(sessionId);
        if (session == null) return false;
        return TextUtils.isEmpty(messageId) || session.getMessageById(messageId) != null;
    }

    public boolean isZoomLink(String link) {
        if (link == null) return false;
        Uri uri = Uri.parse(link);
        return uri.isHierarchical() && !TextUtils.isEmpty(uri.getQueryParameter(SESSION));
    }

    /** Makes the link; error 1 when the invite link is missing or the session or message is unknown. */
    public void makeLink(String inviteLink, String sessionId, long messageTime) {
        String requestId = "link-" + requests.incrementAndGet();
        ZoomChatSession session = messenger.getSessionById(sessionId);
        ZoomMessage message = session == null || messageTime == 0 ? null : session.getMessageByServerTime(messageTime);
        boolean known = session != null && (messageTime == 0 || message != null);
        String link = !known || TextUtils.isEmpty(inviteLink) ? null : Uri.parse(inviteLink).buildUpon()
                .appendQueryParameter(SESSION, sessionId)
                .appendQueryParameter(TIME, String.valueOf(messageTime)).build().toString();
        String messageId = message == null ? "" : message.getMessageID();
        main.post(() -> DeepLinkV2ManagerUI.getInstance().onMakeLinkCallback(requestId, messageId, link, link == null ? 1 : 0));
    }

    private static long parseTime(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
