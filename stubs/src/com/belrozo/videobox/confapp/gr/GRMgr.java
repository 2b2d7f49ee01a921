// Stand-in for the meeting engine's breakout rooms (native, not available): whether the user is in
// a breakout room. A move in or out (for a user who is in a meeting) goes through the join-or-leave
// state (begun, then done) and the conference screen is told its result, which recreates it.
package com.belrozo.videobox.confapp.gr;

import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;

import us.zoom.proguard.BeginJoinOrLeaveInfo;
import us.zoom.proguard.ConfActivityRegistry;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.MoveGrResultInfo;

public class GRMgr {
    private static final GRMgr INSTANCE = new GRMgr();
    private boolean inGR;

    public static GRMgr getInstance() { return INSTANCE; }

    public synchronized boolean isInGR() { return inGR; }

    /** Moves the user into (true) or out of (false) the breakout room; false when nothing changed. */
    public boolean moveToGR(boolean join) {
        synchronized (this) {
            if (ConfController.getInstance().getConfInst().getMyself() == null || inGR == join) return false;
            inGR = join;
        }
        ZmJoinOrLeaveGrState state = CmmGREventSink.getInstance().getJoinOrLeaveGrStateInfo();
        state.reset();
        state.setJoinBackStage(join);
        state.setBeginJoinOrLeaveInfo(new BeginJoinOrLeaveInfo(join));
        state.setState(ZmJoinOrLeaveGrState.State.BeginJoinOrleave);
        MoveGrResultInfo result = new MoveGrResultInfo(join, true);
        state.setMoveGrResultInfo(result);
        state.setState(ZmJoinOrLeaveGrState.State.JoinOrleavedSucess);
        ConfActivityRegistry.postUICmd(ZmConfUICmdType.ON_JOIN_LEAVE_BACKSTAGE_RESULT, result);
        return true;
    }

    /** Leaving the meeting leaves its breakout room too. */
    public synchronized void reset() { inGR = false; }
}
