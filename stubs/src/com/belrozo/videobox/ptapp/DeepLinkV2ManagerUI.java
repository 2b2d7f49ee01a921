// Stand-in for the meeting engine's chat-link event hub (native, not available): passes the
// answers of the chat-link manager to the listeners.
package com.belrozo.videobox.ptapp;

import java.util.concurrent.CopyOnWriteArrayList;

public class DeepLinkV2ManagerUI {
    private static final DeepLinkV2ManagerUI INSTANCE = new DeepLinkV2ManagerUI();
    private final CopyOnWriteArrayList<IDeepLinkV2ManagerUIDecodeListener> decodeListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<DeepLinkV2ManagerUIListener> listeners = new CopyOnWriteArrayList<>();

    public static DeepLinkV2ManagerUI getInstance() { return INSTANCE; }
    public void removeDecodeListener(IDeepLinkV2ManagerUIDecodeListener listener) { decodeListeners.remove(listener); }
    public void addDecodeListener(IDeepLinkV2ManagerUIDecodeListener listener) { decodeListeners.addIfAbsent(listener); }
    public void addListener(DeepLinkV2ManagerUIListener listener) { listeners.addIfAbsent(listener); }
    public void removeListener(DeepLinkV2ManagerUIListener listener) { listeners.remove(listener); }

    public void onMakeLinkCallback(String requestId, String messageId, String deepLink, int errorCode) {
        for (DeepLinkV2ManagerUIListener listener : listeners) listener.onMakeLinkCallback(requestId, messageId, deepLink, errorCode);
    }

    public void onDecodeCallback(String link, String subPath, String sessionId, String messageId, long timeStamp, int chatOptionType) {
        for (IDeepLinkV2ManagerUIDecodeListener listener : decodeListeners) {
            listener.onDecodeCallback(link, subPath, sessionId, messageId, timeStamp, chatOptionType);
        }
    }

    public static class DeepLinkV2ManagerUIListener {
        public DeepLinkV2ManagerUIListener() {}
        public void onMakeLinkCallback(String a0, String a1, String a2, int a3) { }
    }
    public static interface IDeepLinkV2ManagerUIDecodeListener {
        void onDecodeCallback(String a0, String a1, String a2, String a3, long a4, int a5);
    }
}
