// Stand-in for the meeting engine (native, not available): ConfActivityHelper, with only the members the meeting UI calls.
// Attaching a conference screen gives it its components (the share component) and its immersive view.
package us.zoom.proguard;

import com.belrozo.videobox.ConfActivity;
import com.belrozo.videobox.confapp.component.ZMConfComponentMgr;
import com.belrozo.videobox.confapp.meeting.immersive.ZmImmersiveMgr;

import us.zoom.uicommon.activity.ZMActivity;

public class ConfActivityHelper {
    private ZMActivity activity;

    public void attach(ZMActivity activity) {
        this.activity = activity;
        if (activity instanceof ConfActivity) ZMConfComponentMgr.getInstance().onConfActivityCreate((ConfActivity) activity);
        ZmImmersiveMgr.getInstance().getImmersiveUIProxy().notifyUIAttached(activity);
    }

    public void detach() {
        if (activity instanceof ConfActivity) ZMConfComponentMgr.getInstance().onConfActivityDestroy((ConfActivity) activity);
        if (activity != null) ZmImmersiveMgr.getInstance().getImmersiveUIProxy().notifyUIDetached();
        activity = null;
    }
}
