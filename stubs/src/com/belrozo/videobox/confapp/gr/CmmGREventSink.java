// Stand-in for the meeting engine (native, not available): CmmGREventSink, with only the members the meeting UI calls.
// It holds the state of the user's move into or out of the breakout room.
package com.belrozo.videobox.confapp.gr;

public class CmmGREventSink {
    private static final CmmGREventSink INSTANCE = new CmmGREventSink();
    private final ZmJoinOrLeaveGrState joinOrLeaveGrState = new ZmJoinOrLeaveGrState();

    public static CmmGREventSink getInstance() { return INSTANCE; }
    public ZmJoinOrLeaveGrState getJoinOrLeaveGrStateInfo() { return joinOrLeaveGrState; }
}
