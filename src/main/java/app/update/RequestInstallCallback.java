/*
 * Receives the service's reply to an update-info request and settles the waiting task. The task
 * gets either an UpdateException or the AppUpdateInfo built from the reply bundle.
 */
package app.update;

import android.os.Bundle;

import install.UpdateException;
import internal.Logger;
import tasks.ResultCompleter;

final class RequestInstallCallback extends UpdateCallback {
    final PlayCoreService service;
    private final String packageName;

    RequestInstallCallback(PlayCoreService service, ResultCompleter taskCompletionSource,
            String str) {
        super(service, new Logger("OnRequestInstallCallback"), taskCompletionSource);
        this.service = service;
        this.packageName = str;
    }

    @Override
    public final void onRequestInfo(Bundle bundle) {
        // Runs first, so the completer is removed from the connection and the reply logged before
        // the task is settled.
        super.onRequestInfo(bundle);

        // Any nonzero error code in the bundle fails the task with that code; only 0 leads to
        // building the info.
        if (PlayCoreService.errorCode(bundle) != 0) {
            this.completer.setException(new UpdateException(PlayCoreService.errorCode(bundle)));
            return;
        }
        this.completer.setResult(PlayCoreService.createUpdateInfo(this.service, bundle, this.packageName));

    }
}
