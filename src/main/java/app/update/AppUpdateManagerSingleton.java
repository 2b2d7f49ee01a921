/*
 * Holds the single AppUpdateComponent for the process, built lazily under the class lock. Only the
 * first call's context is used; later calls return the same component whatever context they pass.
 */
package app.update;

import android.content.Context;

import internal.ContextHelper;

/** Singleton that lazy-loads a {@link AppUpdateManager}. */
public final class AppUpdateManagerSingleton {
    private static AppUpdateComponent instance;

    static synchronized AppUpdateComponent getInstance(Context context) {
        if (instance == null) {
            final UpdateComponentBuilder builder = new UpdateComponentBuilder(null);
            builder.setModule(new ContextModule(ContextHelper.getApplicationContext(context)));
            instance = builder.build();
        }
        return instance;
    }
}
