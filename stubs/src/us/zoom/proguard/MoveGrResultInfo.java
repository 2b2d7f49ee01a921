// Stand-in for the meeting engine (native, not available): MoveGrResultInfo, with only the members the meeting UI calls.
package us.zoom.proguard;

public class MoveGrResultInfo {
    public boolean isSuccess() { return false; }
    public boolean isHandled() { return false; }
    public void setHandled(boolean a0) { }
    public void reset() { }
    public void copyFrom(MoveGrResultInfo a0) { }
}
