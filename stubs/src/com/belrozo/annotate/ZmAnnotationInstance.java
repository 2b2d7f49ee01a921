// Stand-in for the meeting engine (native, not available): ZmAnnotationInstance, with only the members the meeting UI calls.
// One annotation session on a whiteboard: its controller, window, screen area and page snapshots,
// and whether the phone tip was shown.
package com.belrozo.annotate;

import com.belrozo.annotate.data.AnnoSnapDataInfo;
import com.belrozo.annotate.viewmodel.ZmAnnoViewModel;

public class ZmAnnotationInstance {
    private final AnnoUIControllerMgr controller;
    private final AnnoWindow annoWindow;
    private final AnnoDataMgr dataMgr = new AnnoDataMgr();
    private final AnnoSnapDataInfo snapshots = new AnnoSnapDataInfo();
    private final boolean canEdit;
    private boolean hadShowMobileTip;

    public ZmAnnotationInstance(ZmAnnoViewModel module, ZmAnnoListener listener, String userId, boolean canEdit) {
        this.canEdit = canEdit;
        controller = new AnnoUIControllerMgr(module, listener, userId, snapshots);
        annoWindow = new AnnoWindow(controller);
    }

    public AnnoWindow getAnnoWindow() { return annoWindow; }
    public AnnoUIControllerMgr getAnnoUIControllerMgr() { return controller; }
    public AnnoDataMgr getAnnoDataMgr() { return dataMgr; }
    public AnnoSnapDataInfo getSnapDataInfo() { return snapshots; }
    /** Whether the user may change the whiteboard (an editor), not only look at it. */
    public boolean canEdit() { return canEdit; }
    public boolean isHadShowMobileTip() { return hadShowMobileTip; }
    public void setHadShowMobileTip(boolean shown) { hadShowMobileTip = shown; }

    void release() {
        snapshots.release();
        controller.release();
    }

    public static interface IAnnoModule {
        void release();
    }
}
