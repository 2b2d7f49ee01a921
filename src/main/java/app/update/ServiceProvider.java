/*
 * Creates a new PlayCoreService on each get, from the context and the asset-pack storage. The
 * context provider is cast to ContextProvider, while the storage is read through get, so its
 * provider may be a wrapped one.
 */
package app.update;

import android.content.Context;

import internal.InstanceProvider;

/** Provider for a {@link PlayCoreService}. */
public final class ServiceProvider implements InstanceProvider {
    private final InstanceProvider contextProvider;
    private final InstanceProvider storageProvider;

    public ServiceProvider(InstanceProvider contextProvider, InstanceProvider storageProvider) {
        this.contextProvider = contextProvider;
        this.storageProvider = storageProvider;
    }

    @Override
    public final Object get() {
        final Context context = ((ContextProvider) contextProvider).getContext();
        final AssetPackStorage storage = (AssetPackStorage) storageProvider.get();
        return new PlayCoreService(context, storage);
    }
}
