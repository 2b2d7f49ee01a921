// Stand-in for the meeting engine (native, not available): CloudAnnoState, with only the members the meeting UI calls.
package us.zoom.proguard;

public class CloudAnnoState {
    private static final CloudAnnoState INSTANCE = new CloudAnnoState();
    public static CloudAnnoState getInstance() { return INSTANCE; }
    public int getPrivilege() { return 0; }
    public boolean isHostControl() { return false; }
    public Object getShareId() { return null; }
    public Object setViewAttached(boolean a0) { return null; }
    public boolean isVideoPaused() { return false; }
    public Object setVideoPaused(boolean a0) { return null; }
}
