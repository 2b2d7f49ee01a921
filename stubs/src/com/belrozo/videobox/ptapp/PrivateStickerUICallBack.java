// Stand-in for the meeting engine (native, not available): PrivateStickerUICallBack, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp;

public class PrivateStickerUICallBack {
    private static final PrivateStickerUICallBack INSTANCE = new PrivateStickerUICallBack();
    public static PrivateStickerUICallBack getInstance() { return INSTANCE; }
}
