package app.update;

import android.content.Context;

/** The client for install state updates; the update check only holds it. */
final class InstallClient {
    private final Context context;

    InstallClient(Context context) {
        this.context = context;
    }
}
