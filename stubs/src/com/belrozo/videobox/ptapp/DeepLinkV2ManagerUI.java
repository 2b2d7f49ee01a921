// Stand-in for the meeting engine (native, not available): DeepLinkV2ManagerUI, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp;

public class DeepLinkV2ManagerUI {
    private static final DeepLinkV2ManagerUI INSTANCE = new DeepLinkV2ManagerUI();
    public static DeepLinkV2ManagerUI getInstance() { return INSTANCE; }
    public Object removeDecodeListener(DeepLinkV2ManagerUI.IDeepLinkV2ManagerUIDecodeListener a0) { return null; }
    public Object addDecodeListener(DeepLinkV2ManagerUI.IDeepLinkV2ManagerUIDecodeListener a0) { return null; }
    public void addListener(DeepLinkV2ManagerUI.DeepLinkV2ManagerUIListener a0) { }
    public void removeListener(DeepLinkV2ManagerUI.DeepLinkV2ManagerUIListener a0) { }
    public static class DeepLinkV2ManagerUIListener {
        public DeepLinkV2ManagerUIListener() {}
        public void onMakeLinkCallback(String a0, String a1, String a2, int a3) { }
    }
    public static interface IDeepLinkV2ManagerUIDecodeListener {
        void onDecodeCallback(String a0, String a1, String a2, String a3, long a4, int a5);
    }
}
