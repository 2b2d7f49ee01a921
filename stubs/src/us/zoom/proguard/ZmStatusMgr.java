// Stand-in for the meeting engine (native, not available): ZmStatusMgr, with only the members the meeting UI calls.
// Whether the host has started the immersive scene (allowed) and whether this screen shows it (active).
package us.zoom.proguard;

public class ZmStatusMgr {
    private static final ZmStatusMgr INSTANCE = new ZmStatusMgr();
    private boolean immersiveAllowed;
    private boolean immersiveActive;

    public static ZmStatusMgr getInstance() { return INSTANCE; }
    public synchronized boolean isImmersiveAllowed() { return immersiveAllowed; }
    public synchronized void setImmersiveAllowed(boolean allowed) { immersiveAllowed = allowed; }
    public synchronized boolean isImmersiveActive() { return immersiveActive; }
    public synchronized void setImmersiveActive(boolean active) { immersiveActive = active; }
}
