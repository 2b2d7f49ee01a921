/*
 * Asks the bound update service for a package's update info. It passes the service's package name,
 * extras built for the requested package, and a RequestInstallCallback that settles
 * apiErrorTracker when the reply arrives.
 */
package app.update;

import android.os.RemoteException;

import internal.RemoteTask;
import internal.UpdateService;
import tasks.ResultCompleter;

final class RequestUpdateInfoTask extends RemoteTask {
    final ResultCompleter apiErrorTracker;
    final String packageName;
    final PlayCoreService service;

    RequestUpdateInfoTask(PlayCoreService service, ResultCompleter completer, String packageName,
            ResultCompleter apiErrorTracker) {
        super(completer);
        this.service = service;
        this.packageName = packageName;
        this.apiErrorTracker = apiErrorTracker;
    }

    @Override
    protected final void execute() {
        try {
            ((UpdateService) service.connection.getService()).requestUpdateInfo(PlayCoreService.packageNameOf(service),
                    PlayCoreService.buildExtras(service, packageName),
                    new RequestInstallCallback(service, apiErrorTracker, packageName));
        } catch (RemoteException e) {
            // After a RemoteException no callback will settle the task, so the error is logged and
            // apiErrorTracker is failed here with the exception wrapped in a RuntimeException.
            PlayCoreService.logger().error(e, "requestUpdateInfo(%s)", packageName);
            apiErrorTracker.setException(new RuntimeException(e));
        }
    }
}
