// Stand-in for the meeting engine (native, not available): MMPrivateStickerMgr, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

public class MMPrivateStickerMgr {
    public MMPrivateStickerMgr(long a0) {}
    public void registerUICallBack(Object a0) { }
    public int makePrivateSticker(String a0) { return 0; }
}
