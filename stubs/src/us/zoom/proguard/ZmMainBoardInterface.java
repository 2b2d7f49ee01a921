// Stand-in for the meeting engine's main board (native, not available): it is set up while the
// user is in a meeting.
package us.zoom.proguard;

public class ZmMainBoardInterface {
    public boolean isMainBoardInitialized() { return ConfController.getInstance().getConfStatusObj().isConfConnected(); }
}
