// Stand-in for the meeting engine (native, not available): ZMCameraMgr, with only the members the meeting UI calls.
package com.belrozo.nydus.camera;

public class ZMCameraMgr {
    public static int getNumberOfCameras() { return 0; }
}
