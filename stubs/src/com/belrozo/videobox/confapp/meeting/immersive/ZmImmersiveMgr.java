// Stand-in for the meeting engine (native, not available): ZmImmersiveMgr, with only the members the meeting UI calls.
// The host starting or stopping the immersive scene shows or ends it on the conference screen; it
// holds the scene's templates and the page in front.
package com.belrozo.videobox.confapp.meeting.immersive;

import androidx.fragment.app.Fragment;
import us.zoom.proguard.ZmStatusMgr;
import com.belrozo.videobox.confapp.meeting.immersive.model.CustomDataModel;

public class ZmImmersiveMgr {
    private static final ZmImmersiveMgr INSTANCE = new ZmImmersiveMgr();
    private final ZmImmersiveUIProxy uiProxy = new ZmImmersiveUIProxy();

    public static ZmImmersiveMgr getInstance() { return INSTANCE; }
    public ZmImmersiveUIProxy getImmersiveUIProxy() { return uiProxy; }

    /** The host started (true) or stopped the immersive scene. */
    public void onImmersiveSceneChanged(boolean started) {
        ZmStatusMgr.getInstance().setImmersiveAllowed(started);
        if (started) uiProxy.applyImmersiveView(true);
        else uiProxy.destroyImmersiveView(true);
    }
    public boolean isInImmersiveShareFragment() { return false; }
    private final CustomDataModel dataMgr = new CustomDataModel();
    private Fragment currentResumedFragment;

    public CustomDataModel getDataMgr() { return dataMgr; }
    public void setCurrentResumedFragment(Fragment fragment) { currentResumedFragment = fragment; }
    public Fragment getCurrentResumedFragment() { return currentResumedFragment; }
}
