// Stand-in for the meeting engine (native, not available): ActivityStackManager, with only the members the meeting UI calls.
// Finds a live meeting screen by its class name.
package us.zoom.proguard;

import android.app.Activity;

import us.zoom.uicommon.activity.ZMActivity;

public class ActivityStackManager {
    private static final ActivityStackManager INSTANCE = new ActivityStackManager();
    public static ActivityStackManager getInstance() { return INSTANCE; }

    /** The newest meeting screen of that class that is not finishing; null when there is none. */
    public Activity findActivity(String className) {
        Activity found = null;
        for (Activity activity : ZMActivity.getLiveActivities()) {
            if (activity.getClass().getName().equals(className) && !activity.isFinishing()) found = activity;
        }
        return found;
    }
}
