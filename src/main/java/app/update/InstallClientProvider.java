/*
 * Creates a new InstallClient on each get from its provider's context. That provider must be a
 * ContextProvider, since it is cast to call getContext.
 */
package app.update;

import android.content.Context;

import internal.InstanceProvider;

/** Provider for a {@link InstallClient}. */
public final class InstallClientProvider implements InstanceProvider {
    private final InstanceProvider contextProvider;

    public InstallClientProvider(InstanceProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        Context appContext = ((ContextProvider) contextProvider).getContext();
        return new InstallClient(appContext);
    }
}
