// Stand-in for the meeting engine (native, not available): ConfUserCmdEvent, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ConfUserCmdEvent {
    public int getConfInstType() { return 0; }
    public long getUserId() { return 0; }
}
