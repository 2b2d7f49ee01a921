// Stand-in for the meeting engine (native, not available): CloudAnnoState, with only the members the meeting UI calls.
// The state of the whiteboard session: the user's privilege on it, host control, the share it is
// shown in, and whether its view is attached and shared video paused for it.
package us.zoom.proguard;

public class CloudAnnoState {
    private static final CloudAnnoState INSTANCE = new CloudAnnoState();
    private int privilege;
    private boolean hostControl;
    private Object shareId;
    private boolean viewAttached;
    private boolean videoPaused;

    public static CloudAnnoState getInstance() { return INSTANCE; }
    public synchronized int getPrivilege() { return privilege; }
    public synchronized void setPrivilege(int privilege) { this.privilege = privilege; }
    public synchronized boolean isHostControl() { return hostControl; }
    public synchronized Object getShareId() { return shareId; }
    public synchronized boolean isViewAttached() { return viewAttached; }
    public synchronized void setViewAttached(boolean attached) { viewAttached = attached; }
    public synchronized boolean isVideoPaused() { return videoPaused; }
    public synchronized void setVideoPaused(boolean paused) { videoPaused = paused; }
}
