/*
 * Builds the provider graph behind AppUpdateManager. A context provider feeds the asset-pack
 * storage, the service and the install client, and these feed the manager implementation and then
 * the public manager provider. Each provider is created after the ones it depends on, and every
 * one except the context provider goes through CachingProvider.wrap.
 */
package app.update;

import internal.CachingProvider;
import internal.InstanceProvider;

/** Wires up the update dependencies. */
public final class AppUpdateComponent {
    private final InstanceProvider appUpdateManagerProvider;

    AppUpdateComponent(ContextModule contextModule, ComponentAccess access) {
        // Left unwrapped because the providers below cast it to ContextProvider to call
        // getContext; wrapping it would break those casts.
        InstanceProvider context = new ContextProvider(contextModule);
        InstanceProvider storage = CachingProvider.wrap(new AssetPackStorageProvider(context));
        InstanceProvider playCoreService = CachingProvider.wrap(new ServiceProvider(context, storage));
        InstanceProvider installClient = CachingProvider.wrap(new InstallClientProvider(context));
        InstanceProvider managerImpl = CachingProvider.wrap(new AppUpdateManagerImplProvider(playCoreService, installClient, context));
        appUpdateManagerProvider = CachingProvider.wrap(new AppUpdateManagerProvider(managerImpl));
    }

    public final AppUpdateManager appUpdateManager() {
        // The cast holds because AppUpdateManagerProvider returns an AppUpdateManagerImpl.
        return (AppUpdateManager) appUpdateManagerProvider.get();
    }
}
