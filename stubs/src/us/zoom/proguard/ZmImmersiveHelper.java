// Stand-in for the meeting engine (native, not available): ZmImmersiveHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ZmImmersiveHelper {
    private static final ZmImmersiveHelper INSTANCE = new ZmImmersiveHelper();
    public static ZmImmersiveHelper getInstance() { return INSTANCE; }
    public boolean isImmersiveModeEnabled() { return false; }
}
