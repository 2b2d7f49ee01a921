// Stand-in for the meeting engine (native, not available): ZmVideoSessionInfo, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ZmVideoSessionInfo {
    public int getConfInstType() { return 0; }
    public int getRenderInfo() { return 0; }
}
