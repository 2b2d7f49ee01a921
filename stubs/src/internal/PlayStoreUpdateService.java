// Stand-in for the Play Store's in-app update service (a host app that can't be had): it reports no update unless a test's own call sets one.
package internal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class PlayStoreUpdateService implements UpdateService {
    private static final PlayStoreUpdateService INSTANCE = new PlayStoreUpdateService();

    private Context context;
    private long availableVersionCode;
    private int updatePriority;

    private PlayStoreUpdateService() {
    }

    static synchronized UpdateService bind(Context context) {
        INSTANCE.context = context;
        return INSTANCE;
    }

    /** A test's call: the store now offers this version, with the given priority (0-5). */
    public static synchronized void offerUpdate(long versionCode, int priority) {
        INSTANCE.availableVersionCode = versionCode;
        INSTANCE.updatePriority = priority;
    }

    /** A test's call: the store offers nothing newer again. */
    public static synchronized void clearUpdate() {
        offerUpdate(0, 0);
    }

    @Override
    public synchronized void requestUpdateInfo(String packageName, Bundle extras, UpdateCallbackStub callback) {
        long installed = extras.getLong(INSTALLED_VERSION_CODE);
        Bundle answer = new Bundle();
        if (availableVersionCode > installed) {
            PendingIntent flow = PendingIntent.getActivity(context, 0,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)),
                    PendingIntent.FLAG_IMMUTABLE);
            answer.putInt(AVAILABLE_VERSION_CODE, (int) availableVersionCode);
            answer.putInt(UPDATE_AVAILABILITY, 2);
            answer.putInt(UPDATE_PRIORITY, updatePriority);
            answer.putParcelable(IMMEDIATE_INTENT, flow);
            answer.putParcelable(FLEXIBLE_INTENT, flow);
        } else {
            answer.putInt(AVAILABLE_VERSION_CODE, (int) installed);
            answer.putInt(UPDATE_AVAILABILITY, 1);
        }
        callback.onRequestInfo(answer);
    }
}
