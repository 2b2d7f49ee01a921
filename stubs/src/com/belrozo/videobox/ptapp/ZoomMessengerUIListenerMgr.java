// Stand-in for the meeting engine (native, not available): ZoomMessengerUIListenerMgr, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp;

public class ZoomMessengerUIListenerMgr {
    private static final ZoomMessengerUIListenerMgr INSTANCE = new ZoomMessengerUIListenerMgr();
    public static ZoomMessengerUIListenerMgr getInstance() { return INSTANCE; }
    public void addListener(IZoomMessengerUIListener a0) { }
    public void removeListener(IZoomMessengerUIListener a0) { }
}
