// Stand-in for the meeting engine (native, not available): ZoomMessengerUI, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp;

public class ZoomMessengerUI {
    private static final ZoomMessengerUI INSTANCE = new ZoomMessengerUI();
    public static ZoomMessengerUI getInstance() { return INSTANCE; }
}
