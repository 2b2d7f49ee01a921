// Stand-in for the meeting engine (native, not available): ZmCameraUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ZmCameraUtils {
    public static String getCurrentCameraId(boolean a0) { return null; }
}
