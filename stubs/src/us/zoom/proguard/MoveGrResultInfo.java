// Stand-in for the meeting engine (native, not available): MoveGrResultInfo, with only the members the meeting UI calls.
// The result of moving into or out of the breakout room, and whether the screens were told of it.
package us.zoom.proguard;

public class MoveGrResultInfo {
    private boolean join;
    private boolean success;
    private boolean handled;

    public MoveGrResultInfo() { }

    public MoveGrResultInfo(boolean join, boolean success) {
        this.join = join;
        this.success = success;
    }

    public boolean isJoin() { return join; }
    public boolean isSuccess() { return success; }
    public boolean isHandled() { return handled; }
    public void setHandled(boolean handled) { this.handled = handled; }
    public void reset() { join = false; success = false; handled = false; }

    public void copyFrom(MoveGrResultInfo other) {
        join = other.join;
        success = other.success;
        handled = other.handled;
    }

    @Override
    public String toString() { return "MoveGrResultInfo{join=" + join + ", success=" + success + ", handled=" + handled + "}"; }
}
