// Stand-in for the meeting engine (native, not available): ZmPListSceneHelper, with only the members the meeting UI calls.
package com.belrozo.videobox.plist.scene;

public class ZmPListSceneHelper {
    public static int getLeftTimes(String a0) { return 0; }
}
