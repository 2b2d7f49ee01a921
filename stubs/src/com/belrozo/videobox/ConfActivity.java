// Stand-in for the meeting module's conference activity base (not available): the in-meeting screen
// with its toolbar (shown or hidden) and the meeting's parameters.
package com.belrozo.videobox;

import com.belrozo.videobox.confapp.CmmUser;

import us.zoom.proguard.ConfController;
import us.zoom.proguard.ConfParams;
import us.zoom.proguard.ConfUIActivity;
import us.zoom.proguard.ZmAbsVideoSceneMgr;
import us.zoom.proguard.ZmConfVideoSceneMgr;

public class ConfActivity extends ConfUIActivity {
    private final ConfParams confParams = new ConfParams();
    private final ZmConfVideoSceneMgr videoSceneMgr = new ZmConfVideoSceneMgr();
    private boolean toolbarShowing = true;
    private boolean toolbarAutoHide = true;

    public ConfParams getConfParams() { return confParams; }
    public ZmAbsVideoSceneMgr getVideoSceneMgr() { return videoSceneMgr; }

    public boolean isToolbarShowing() { return toolbarShowing; }
    public void showToolbar(boolean show, boolean animate) { toolbarShowing = show; }
    public void switchToolbar() { toolbarShowing = !toolbarShowing; }
    public void disableToolbarAutoHide() { toolbarAutoHide = false; }

    /** Hides the toolbar, unless auto-hide was turned off. */
    public void hideToolbarDefaultDelayed() {
        if (toolbarAutoHide) toolbarShowing = false;
    }

    public int getToolbarHeight() { return 0; }
    public int getTopBarHeight() { return 0; }
    /** Claims the host role of a meeting that has no host (the stand-in's meetings have no host key). */
    public void enterHostKeyToClaimHost() {
        CmmUser myself = ConfController.getInstance().getConfInst().getMyself();
        if (myself != null && !ConfController.getInstance().getConfStatusObj().hasHostinMeeting()) myself.setHost(true);
    }
}
