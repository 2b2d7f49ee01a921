// Stand-in for the meeting engine (native, not available): ZmStatusMgr, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ZmStatusMgr {
    private static final ZmStatusMgr INSTANCE = new ZmStatusMgr();
    public static ZmStatusMgr getInstance() { return INSTANCE; }
    public boolean isImmersiveAllowed() { return false; }
    public boolean isImmersiveActive() { return false; }
    public Object setImmersiveActive(boolean a0) { return null; }
}
