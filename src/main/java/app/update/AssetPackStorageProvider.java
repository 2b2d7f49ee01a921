/*
 * Creates a new AssetPackStorage on each get, using the context from its provider. That provider
 * must be a ContextProvider, because it is cast to call getContext.
 */
package app.update;

import android.content.Context;

import internal.InstanceProvider;

/** Provider for a {@link AssetPackStorage}. */
public final class AssetPackStorageProvider implements InstanceProvider {
    private final InstanceProvider contextProvider;

    public AssetPackStorageProvider(InstanceProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        final Context context = ((ContextProvider) contextProvider).getContext();
        return new AssetPackStorage(context);
    }
}
