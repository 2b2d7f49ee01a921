// Stand-in for the meeting engine (native, not available): HeadsetUtil, with only the members the meeting UI calls.
package us.zoom.libtools.receiver;

public class HeadsetUtil {
    private static final HeadsetUtil INSTANCE = new HeadsetUtil();
    public static HeadsetUtil getInstance() { return INSTANCE; }
    public boolean isBluetoothHeadsetOn() { return false; }
    public boolean isWiredHeadsetOn() { return false; }
}
