/*
 * Returns the manager from the process-wide component, which is built on the first call.
 */
package app.update;

import android.content.Context;

/** Use to create AppUpdateManager instance. */
public final class AppUpdateManagerFactory {
    public static AppUpdateManager create(Context context) {
        return AppUpdateManagerSingleton.getInstance(context).appUpdateManager();
    }
}
