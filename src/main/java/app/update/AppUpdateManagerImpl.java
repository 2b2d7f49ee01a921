/*
 * Implements the manager on top of PlayCoreService. Info requests go to the service with the app's
 * own package name. Launches check the supplied AppUpdateInfo before sending its chosen
 * PendingIntent through an IntentSenderStarter. startUpdateFlowForResult wraps the activity and
 * defers to launchUpdate, which holds all the checks.
 */
package app.update;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import intents.IntentSenderStarter;
import tasks.AppUpdateTask;

/** Internal implementation of {@link AppUpdateManager}. */
final class AppUpdateManagerImpl implements AppUpdateManager {
    private final PlayCoreService service;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final InstallClient installClient;

    AppUpdateManagerImpl(PlayCoreService service, InstallClient client, Context context) {
        this.service = service;
        this.installClient = client;
        this.context = context;
    }

    @Override
    public final AppUpdateTask<AppUpdateInfo> getAppUpdateInfo() {
        return this.service.requestUpdateInfo(this.context.getPackageName());
    }

    @Override
    public final boolean startUpdateFlowForResult(AppUpdateInfo info,
            int updateType, Activity activity, int requestCode) {
        // Built with asset pack deletion disallowed, so this entry point can only launch primary
        // intents.
        AppUpdateOptions options = AppUpdateOptions.forUpdateType(updateType);
        if (activity == null) {
            return false;
        } else {
            return launchUpdate(info, new ActivityIntentSender(this, activity), options, requestCode);
        }
    }

    public final boolean launchUpdate(AppUpdateInfo info, IntentSenderStarter intentSender,
            AppUpdateOptions options, int requestCode) {
        // Returns false with no side effects if any argument is null, if the option has no usable
        // intent, or if this info already started a flow. A fresh AppUpdateInfo is needed to try
        // again.
        if (info != null && intentSender != null && options != null
                && info.isOptionAllowed(options) && !info.isUpdateStarted()) {
            // Marked before sending, so the info counts as used even if the send throws.
            info.markUpdateStarted();
            intentSender.startIntentSenderForResult(info.getIntentOf(options).getIntentSender(),
                    requestCode, null, 0, 0, 0,  null);
            return true;
        }
        return false;
    }
}
