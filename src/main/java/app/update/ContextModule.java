package app.update;

import android.content.Context;

/** Holds the context supplied to the component. */
final class ContextModule {
    /**
     * Holds the given context; ContextProvider checks it for null on every read.
     */
    private final Context context;

    ContextModule(Context context) {
        this.context = context;
    }

    final Context getContext() {
        return context;
    }
}
