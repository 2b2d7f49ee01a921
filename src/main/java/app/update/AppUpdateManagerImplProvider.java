/*
 * Creates a new AppUpdateManagerImpl on each get, from the service, install client and context
 * providers. The context provider must itself be a ContextProvider, because it is cast to call
 * getContext. The service and client are read through get and then cast to their types.
 */
package app.update;

import android.content.Context;

import internal.InstanceProvider;

/** Provider for a {@link AppUpdateManagerImpl}. */
public final class AppUpdateManagerImplProvider implements InstanceProvider {
    private final InstanceProvider serviceProvider;
    private final InstanceProvider clientProvider;
    private final InstanceProvider contextProvider;

    public AppUpdateManagerImplProvider(InstanceProvider serviceProvider, InstanceProvider clientProvider,
            InstanceProvider contextProvider) {
        this.serviceProvider = serviceProvider;
        this.clientProvider = clientProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        final PlayCoreService service = (PlayCoreService) serviceProvider.get();
        final InstallClient client = (InstallClient) clientProvider.get();
        final Context appContext = ((ContextProvider) contextProvider).getContext();
        return new AppUpdateManagerImpl(service, client, appContext);
    }
}
