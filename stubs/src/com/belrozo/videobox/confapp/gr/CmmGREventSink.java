// Stand-in for the meeting engine (native, not available): CmmGREventSink, with only the members the meeting UI calls.
package com.belrozo.videobox.confapp.gr;

public class CmmGREventSink {
    private static final CmmGREventSink INSTANCE = new CmmGREventSink();
    public static CmmGREventSink getInstance() { return INSTANCE; }
    public ZmJoinOrLeaveGrState getJoinOrLeaveGrStateInfo() { return null; }
}
