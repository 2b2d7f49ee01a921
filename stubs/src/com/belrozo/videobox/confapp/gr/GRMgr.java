// Stand-in for the meeting engine's breakout rooms (native, not available): whether the user is in
// a breakout room; moving in or out changes that for a user who is in a meeting.
package com.belrozo.videobox.confapp.gr;

import us.zoom.proguard.ConfController;

public class GRMgr {
    private static final GRMgr INSTANCE = new GRMgr();
    private boolean inGR;

    public static GRMgr getInstance() { return INSTANCE; }

    public synchronized boolean isInGR() { return inGR; }

    /** Moves the user into (true) or out of (false) the breakout room; false when nothing changed. */
    public synchronized boolean moveToGR(boolean join) {
        if (ConfController.getInstance().getConfInst().getMyself() == null || inGR == join) return false;
        inGR = join;
        return true;
    }
}
