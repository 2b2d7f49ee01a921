// Stand-in for the meeting engine (native, not available): ZmSkinToneHelper, with only the members the meeting UI calls.
package com.belrozo.videobox.util;

public class ZmSkinToneHelper {
    public static int getSkinTone() { return 0; }
}
