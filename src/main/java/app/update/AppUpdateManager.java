/*
 * Public contract for querying update info for the current app and for launching an update flow
 * from an activity using that info.
 */
package app.update;

import android.app.Activity;
import android.content.IntentSender;
import tasks.AppUpdateTask;

public interface AppUpdateManager {
    AppUpdateTask<AppUpdateInfo> getAppUpdateInfo();

    boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity callingActivity, int requestCode)
            throws IntentSender.SendIntentException;
}
