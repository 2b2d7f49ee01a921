/*
 * Supplies the context held by a ContextModule, typed through getContext or as an Object through
 * get. Both methods read the module on every call and pass the value through Checks.checkNotNull.
 * Other providers cast to this class so they can use the typed method.
 */
package app.update;

import android.content.Context;

import internal.Checks;
import internal.InstanceProvider;

/** Provider that supplies the module's context. */
public final class ContextProvider implements InstanceProvider {
    private final ContextModule contextModule;

    public ContextProvider(ContextModule contextModule) {
        this.contextModule = contextModule;
    }

    public final Context getContext() {
        final Context context = contextModule.getContext();
        Checks.checkNotNull(context);
        return context;
    }

    @Override
    public final Object get() {
        final Context context = contextModule.getContext();
        Checks.checkNotNull(context);
        return context;
    }
}
