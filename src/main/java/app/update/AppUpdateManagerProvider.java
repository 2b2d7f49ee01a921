/*
 * Exposes the manager implementation as the public AppUpdateManager. It reads the implementation
 * from its provider and passes it through Checks.checkNotNull before returning it.
 */
package app.update;

import internal.Checks;
import internal.InstanceProvider;

/** Provider for a {@link AppUpdateManager}. */
public final class AppUpdateManagerProvider implements InstanceProvider {
    private final InstanceProvider managerImplProvider;

    public AppUpdateManagerProvider(InstanceProvider managerImplProvider) {
        this.managerImplProvider = managerImplProvider;
    }

    @Override
    public final Object get() {
        final AppUpdateManagerImpl manager = (AppUpdateManagerImpl) managerImplProvider.get();
        Checks.checkNotNull(manager);
        return manager;
    }
}
