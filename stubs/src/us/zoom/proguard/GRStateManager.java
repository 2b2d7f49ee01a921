// Stand-in for the meeting engine (native, not available): GRStateManager, with only the members the meeting UI calls.
package us.zoom.proguard;

public class GRStateManager {
    private static final GRStateManager INSTANCE = new GRStateManager();
    public static GRStateManager getInstance() { return INSTANCE; }
    public boolean isWaitingLeaveGR() { return false; }
}
