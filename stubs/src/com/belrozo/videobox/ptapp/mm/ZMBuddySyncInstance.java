// Stand-in for the meeting engine (native, not available): ZMBuddySyncInstance, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

import com.belrozo.videobox.model.ZmBuddyMetaInfo;

public class ZMBuddySyncInstance {
    private static final ZMBuddySyncInstance INSTANCE = new ZMBuddySyncInstance();
    public static ZMBuddySyncInstance getInsatance() { return INSTANCE; }
    public Object refreshAllBuddy() { return null; }
    public ZmBuddyMetaInfo getBuddyByJid(String a0) { return null; }
}
