// Stand-in for the meeting engine's camera manager (native, not available): the device's cameras.
package com.belrozo.nydus.camera;

import android.hardware.Camera;

public class ZMCameraMgr {
    @SuppressWarnings("deprecation")
    public static int getNumberOfCameras() { return Camera.getNumberOfCameras(); }
}
