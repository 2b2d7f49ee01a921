/*
 * Immutable holder of the two option values, with value-based equals, hashCode and toString, so
 * options can be compared and used as keys.
 */
package app.update;

final class AppUpdateOptionsImpl extends AppUpdateOptions {
    private final int appUpdateType;
    private final boolean allowAssetPackDeletion;

    AppUpdateOptionsImpl(int appUpdateType, boolean allowAssetPackDeletion, OptionsAccess access) {
        this.appUpdateType = appUpdateType;
        this.allowAssetPackDeletion = allowAssetPackDeletion;
    }

    @Override
    public final boolean allowAssetPackDeletion() {
        return allowAssetPackDeletion;
    }

    @Override
    public final int appUpdateType() {
        return appUpdateType;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Compares through the accessors, so it equals any AppUpdateOptions with the same type and
        // flag, not only instances of this class.
        if (obj instanceof AppUpdateOptions) {
            AppUpdateOptions other = (AppUpdateOptions) obj;
            return this.appUpdateType == other.appUpdateType()
                    && this.allowAssetPackDeletion == other.allowAssetPackDeletion();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The flag contributes 1231 for true and 1237 for false, the same values Boolean.hashCode
        // uses. It is mixed with the type so that options which are equal also hash equally.
        return (true != this.allowAssetPackDeletion ? 1237 : 1231)
                ^ ((this.appUpdateType ^ 1000003) * 1000003);
    }

    @Override
    public final String toString() {
        return "AppUpdateOptions{appUpdateType=" + this.appUpdateType +
                ", allowAssetPackDeletion=" + this.allowAssetPackDeletion + "}";
    }
}
