// Stand-in for the meeting module's UI sessions (not available): a part of a meeting screen that
// lives with its activity and takes the UI commands it registers for.
package us.zoom.proguard;

import com.belrozo.videobox.conference.context.ZmContextGroupSessionType;
import com.belrozo.videobox.conference.context.ZmUISessionType;

import us.zoom.uicommon.activity.ZMActivity;

public abstract class ZmBaseUISession {
    protected final ZmUISessionMgr sessionMgr;
    protected final ZmSessionInfo sessionInfo;
    protected ZMActivity attachedActivity;

    public ZmBaseUISession(ZmUISessionMgr sessionMgr, ZmSessionInfo sessionInfo) {
        this.sessionMgr = sessionMgr;
        this.sessionInfo = sessionInfo;
    }

    public void initViews(ZMActivity activity) { }

    public void onActivityCreate(ZMActivity activity, ZmContextGroupSessionType sessionType) {
        attachedActivity = activity;
        initViews(activity);
    }

    public void onActivityDestroy(ZMActivity activity) {
        if (attachedActivity == activity) attachedActivity = null;
    }

    /** True when the command was used. */
    protected abstract <T> boolean handleUICommand(ZmUICmdEvent<T> event);

    protected abstract String getTag();

    protected abstract ZmUISessionType getSessionType();
}
