// Stand-in for the meeting engine (native, not available): ZmAppContextHolder, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ZmAppContextHolder {
    private static final ZmAppContextHolder INSTANCE = new ZmAppContextHolder();
    private final ZmMainBoardInterface mainboard = new ZmMainBoardInterface();
    public static ZmAppContextHolder getInstance() { return INSTANCE; }
    public static ZmAppContextHolder getContext() { return INSTANCE; }
    public boolean isLiteMode() { return false; }
    public boolean isPlaybackBlocked() { return false; }
    public ZmMainBoardInterface getMainboard() { return mainboard; }
    /** True while the user is in a meeting. */
    public boolean isMeetingMode() { return ConfController.getInstance().getConfStatusObj().isConfConnected(); }
}
