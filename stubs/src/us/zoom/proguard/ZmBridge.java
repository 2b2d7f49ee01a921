// Stand-in for the meeting engine (native, not available): ZmBridge, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ZmBridge {
    private static final ZmBridge INSTANCE = new ZmBridge();
    public static ZmBridge getInstance() { return INSTANCE; }
}
