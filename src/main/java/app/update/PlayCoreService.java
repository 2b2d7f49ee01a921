/*
 * Talks to the store's update service for the update component. It builds the request extras that
 * carry the installed version and reads the reply Bundle into an AppUpdateInfo. requestUpdateInfo
 * creates a ResultCompleter, binds the remote connection with a RequestUpdateInfoTask built on
 * this service, and returns the completer's task at once. The static helpers take the service as
 * an argument, so that task can reach the context, the storage and the shared logger.
 */
package app.update;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import internal.Logger;
import internal.RemoteConnection;
import internal.UpdateService;
import tasks.AppUpdateTask;
import tasks.ResultCompleter;

/** Sends the update component's requests to the store's update service and reads its answers. */
final class PlayCoreService {
    /**
     * The single logger shared by every instance and by the static helpers through logger().
     */
    private static final Logger LOGGER = new Logger("AppUpdateService");

    /**
     * Package-private, so other classes in this package can use the same remote connection. It is
     * created once per service, from the same context.
     */
    final RemoteConnection connection;
    private final Context context;
    private final AssetPackStorage storage;

    PlayCoreService(Context context, AssetPackStorage storage) {
        this.context = context;
        this.storage = storage;
        this.connection = new RemoteConnection(context);
    }

    static Logger logger() {
        return LOGGER;
    }

    static String packageNameOf(PlayCoreService service) {
        return service.context.getPackageName();
    }

    /**
     * getInt returns 0 when the key is absent, so a reply with no error code reads as 0.
     */
    static int errorCode(Bundle bundle) {
        return bundle.getInt(UpdateService.ERROR_CODE, 0);
    }

    /** The installed version goes with each request, so the service can tell a newer one. */
    static Bundle buildExtras(PlayCoreService service, String packageName) {
        // The extras start empty, so a failed version lookup still yields a usable Bundle, just
        // without the installed version.
        Bundle extras = new Bundle();
        try {
            extras.putLong(UpdateService.INSTALLED_VERSION_CODE,
                    service.context.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            // The request then goes out without the installed version instead of failing.
            LOGGER.error(e, "The current version of the app could not be retrieved");
        }
        return extras;
    }

    static AppUpdateInfo createUpdateInfo(PlayCoreService service, Bundle bundle, String packageName) {
        // Staleness is read only when present: getInt would return 0 for an absent key, and 0 days
        // would be indistinguishable from no value, so absence becomes null.
        Integer stalenessDays = bundle.containsKey(UpdateService.STALENESS_DAYS)
                ? bundle.getInt(UpdateService.STALENESS_DAYS) : null;
        // The other counts and codes come straight from getInt and getLong, which give 0 for
        // missing keys. The storage size is read from storage at the moment the info is built, not
        // from the reply. Both pending intents are null when the reply does not carry them.
        return AppUpdateInfo.create(packageName,
                bundle.getInt(UpdateService.AVAILABLE_VERSION_CODE),
                bundle.getInt(UpdateService.UPDATE_AVAILABILITY),
                bundle.getInt(UpdateService.INSTALL_STATUS),
                stalenessDays,
                bundle.getInt(UpdateService.UPDATE_PRIORITY),
                bundle.getLong(UpdateService.BYTES_DOWNLOADED),
                bundle.getLong(UpdateService.TOTAL_BYTES),
                bundle.getLong(UpdateService.REQUIRED_SPACE),
                service.storage.getStorageSize(),
                (PendingIntent) bundle.getParcelable(UpdateService.IMMEDIATE_INTENT),
                (PendingIntent) bundle.getParcelable(UpdateService.FLEXIBLE_INTENT),
                null, null);
    }

    AppUpdateTask<AppUpdateInfo> requestUpdateInfo(String packageName) {
        LOGGER.info("requestUpdateInfo(%s)", packageName);
        ResultCompleter<AppUpdateInfo> completer = new ResultCompleter<>();
        // The same completer is handed to the task and to the connection, and the method returns
        // without waiting. The returned task gets its result only when that completer is
        // completed.
        connection.bind(new RequestUpdateInfoTask(this, completer, packageName, completer), completer);
        return completer.getTask();
    }
}
