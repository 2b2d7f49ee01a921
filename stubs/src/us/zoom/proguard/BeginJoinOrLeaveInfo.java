// Stand-in for the meeting engine (native, not available): BeginJoinOrLeaveInfo, with only the members the meeting UI calls.
// A move into (join) or out of the breakout room that has begun.
package us.zoom.proguard;

public class BeginJoinOrLeaveInfo {
    private final boolean join;

    public BeginJoinOrLeaveInfo(boolean join) { this.join = join; }

    public boolean isJoin() { return join; }

    @Override
    public String toString() { return "BeginJoinOrLeaveInfo{join=" + join + "}"; }
}
