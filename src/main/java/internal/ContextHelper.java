package internal;

import android.content.Context;

public final class ContextHelper {
    private ContextHelper() {
    }

    /** The application context, or the given one where it has none (a bare test context). */
    public static Context getApplicationContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
