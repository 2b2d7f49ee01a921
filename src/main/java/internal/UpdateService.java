package internal;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * The store's in-app update service as the update component calls it. Its answer is a Bundle
 * under the keys below.
 */
public interface UpdateService {
    String ERROR_CODE = "error_code";
    String INSTALLED_VERSION_CODE = "installed_version_code";
    String AVAILABLE_VERSION_CODE = "available_version_code";
    String UPDATE_AVAILABILITY = "update_availability";
    String INSTALL_STATUS = "install_status";
    String STALENESS_DAYS = "staleness_days";
    String UPDATE_PRIORITY = "update_priority";
    String BYTES_DOWNLOADED = "bytes_downloaded";
    String TOTAL_BYTES = "total_bytes";
    String REQUIRED_SPACE = "required_space";
    String IMMEDIATE_INTENT = "immediate_intent";
    String FLEXIBLE_INTENT = "flexible_intent";

    void requestUpdateInfo(String packageName, Bundle extras, UpdateCallbackStub callback) throws RemoteException;
}
