/*
 * Base for service reply callbacks. Each reply method removes the completer from the service
 * connection and logs which reply arrived. RequestInstallCallback calls onRequestInfo through
 * super before it settles the completer itself.
 */
package app.update;

import android.os.Bundle;

import internal.Logger;
import internal.UpdateCallbackStub;
import tasks.ResultCompleter;

class UpdateCallback extends UpdateCallbackStub {
    final PlayCoreService service;

    final ResultCompleter completer;

    final Logger logger;

    UpdateCallback(PlayCoreService service, Logger logger, ResultCompleter completer) {
        this.service = service;
        this.logger = logger;
        this.completer = completer;
    }

    @Override
    public void onRequestInfo(Bundle bundle) {
        this.service.connection.removeCompleter(this.completer);
        this.logger.info("onRequestInfo");
    }

    @Override
    public void onCompleteUpdate(Bundle bundle) {
        this.service.connection.removeCompleter(this.completer);
        this.logger.info("onCompleteUpdate");
    }
}
