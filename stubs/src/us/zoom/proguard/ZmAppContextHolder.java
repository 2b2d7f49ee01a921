// Stand-in for the meeting engine (native, not available): ZmAppContextHolder, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ZmAppContextHolder {
    private static final ZmAppContextHolder INSTANCE = new ZmAppContextHolder();
    public static ZmAppContextHolder getInstance() { return INSTANCE; }
    public static ZmAppContextHolder getContext() { return null; }
    public boolean isLiteMode() { return false; }
    public boolean isPlaybackBlocked() { return false; }
    public ZmMainBoardInterface getMainboard() { return null; }
    public boolean isMeetingMode() { return false; }
}
