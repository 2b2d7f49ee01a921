// Stand-in for the meeting engine (native, not available): ZmAbsVideoScene, with only the members the meeting UI calls.
package us.zoom.proguard;

public abstract class ZmAbsVideoScene {
    public Object getVisibleWidth() { return null; }
    public Object getVisibleHeight() { return null; }
    public int getWidth() { return 0; }
    public int getHeight() { return 0; }
}
