// Stand-in for the meeting engine (native, not available): IMCallbackUI, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp;

public class IMCallbackUI {
    private static final IMCallbackUI INSTANCE = new IMCallbackUI();
    public static IMCallbackUI getInstance() { return INSTANCE; }
    public Object registerCallback() { return null; }
}
