// Stand-in for the meeting engine (native, not available): ActivityStackManager, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.app.Activity;

public class ActivityStackManager {
    private static final ActivityStackManager INSTANCE = new ActivityStackManager();
    public static ActivityStackManager getInstance() { return INSTANCE; }
    public Activity findActivity(String a0) { return null; }
}
