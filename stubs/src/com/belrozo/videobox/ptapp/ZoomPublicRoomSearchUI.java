// Stand-in for the meeting engine (native, not available): ZoomPublicRoomSearchUI, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp;

public class ZoomPublicRoomSearchUI {
    private static final ZoomPublicRoomSearchUI INSTANCE = new ZoomPublicRoomSearchUI();
    public static ZoomPublicRoomSearchUI getInstance() { return INSTANCE; }
}
