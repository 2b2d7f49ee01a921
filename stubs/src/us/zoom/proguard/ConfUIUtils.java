// Stand-in for the meeting engine (native, not available): ConfUIUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.app.Activity;
import android.content.Context;
import androidx.fragment.app.FragmentManager;
import us.zoom.uicommon.activity.ZMActivity;

public class ConfUIUtils {
    public static void updateSessionBranding(FragmentManager a0, boolean a1) { }
    public static void onEnterSilentMode(Context a0) { }
    public static Object runAfterInit(ZMActivity a0, Runnable a1) { return null; }
    public static boolean isNewJoinFlowEnabled() { return false; }
    public static boolean checkConfUIValid(ConfUIActivity a0) { return false; }
    public static void finishSubActivities(Activity a0, boolean a1) { }
}
