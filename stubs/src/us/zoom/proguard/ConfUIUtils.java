// Stand-in for the meeting engine (native, not available): ConfUIUtils, with only the members the meeting UI calls.
// The conference screen is valid while it was opened to join a meeting or one is in progress;
// otherwise it closes. Work asked to run after the screen's set-up runs next on the main thread.
package us.zoom.proguard;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.FragmentManager;
import us.zoom.uicommon.activity.ZMActivity;

public class ConfUIUtils {
    public static void updateSessionBranding(FragmentManager a0, boolean a1) { }
    public static void onEnterSilentMode(Context a0) { }
    public static void runAfterInit(ZMActivity activity, Runnable task) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!activity.isFinishing() && !activity.isDestroyed()) task.run();
        });
    }
    public static boolean isNewJoinFlowEnabled() { return false; }
    public static boolean checkConfUIValid(ConfUIActivity activity) {
        boolean valid = activity.getIntent().hasExtra("confintent")
                || ConfController.getInstance().getConfInst().getMyself() != null;
        if (!valid) activity.finish();
        return valid;
    }
    public static void finishSubActivities(Activity a0, boolean a1) { }
}
