// Stand-in for the meeting engine's activity tracker (native, not available): the meeting screens
// registered with it, each with the session type it belongs to and the last step of its lifecycle.
package us.zoom.proguard;

import android.content.Intent;
import android.os.Bundle;
import com.belrozo.videobox.conference.context.ZmContextGroupSessionType;

import java.util.Map;
import java.util.WeakHashMap;

import us.zoom.uicommon.activity.ZMActivity;

public class ZmActivityLifecycleManager {
    private static final ZmActivityLifecycleManager INSTANCE = new ZmActivityLifecycleManager();
    private final Map<ZMActivity, String> steps = new WeakHashMap<>();
    private final Map<ZMActivity, ZmContextGroupSessionType> sessionTypes = new WeakHashMap<>();

    public static ZmActivityLifecycleManager getInstance() { return INSTANCE; }

    /** The last lifecycle step of a registered screen ("created" ... "stopped"), or null. */
    public synchronized String getStep(ZMActivity activity) { return steps.get(activity); }
    public synchronized ZmContextGroupSessionType getSessionType(ZMActivity activity) { return sessionTypes.get(activity); }

    private synchronized void step(ZMActivity activity, String step) { if (steps.containsKey(activity)) steps.put(activity, step); }

    public void onActivityResult(ZMActivity a0, int a1, int a2, Intent a3) { }
    public synchronized void onActivityDestroy(ZMActivity activity) {
        steps.remove(activity);
        sessionTypes.remove(activity);
    }
    public void onActivityPause(ZMActivity activity) { step(activity, "paused"); }
    public void onActivityRestoreInstanceState(ZMActivity a0, Bundle a1) { }
    public void onActivityResume(ZMActivity activity) { step(activity, "resumed"); }
    public void onActivitySaveInstanceState(ZMActivity a0, Bundle a1) { }
    public void onActivityStart(ZMActivity activity) { step(activity, "started"); }
    public void onActivityStop(ZMActivity activity) { step(activity, "stopped"); }
    public synchronized void onActivityCreate(ZMActivity activity, ZmContextGroupSessionType type, Object session) {
        steps.put(activity, "created");
        sessionTypes.put(activity, type);
    }
}
