/*
 * Collects the two option properties and records which were set in initBits: bit 1 for the type
 * and bit 2 for the deletion flag.
 */
package app.update;

/** Builder for {@link AppUpdateOptions}. */
final class AppUpdateOptionsBuilder extends AppUpdateOptions.Builder {
    private int appUpdateType;
    private boolean allowAssetPackDeletion;
    private byte initBits;

    @Override
    public final AppUpdateOptions build() {
        // Both bits set gives 3; any other value names each missing property. For example,
        // initBits 1 yields "Missing required properties: allowAssetPackDeletion".
        if (this.initBits != 3) {
            StringBuilder sb = new StringBuilder();
            if ((this.initBits & 1) == 0) {
                sb.append(" appUpdateType");
            }
            if ((this.initBits & 2) == 0) {
                sb.append(" allowAssetPackDeletion");
            }
            throw new IllegalStateException("Missing required properties:".concat(sb.toString()));
        } else {
            return new AppUpdateOptionsImpl(appUpdateType, allowAssetPackDeletion, null);
        }
    }

    @Override
    public final AppUpdateOptions.Builder setAllowAssetPackDeletion(boolean allowAssetPackDeletion) {
        this.allowAssetPackDeletion = allowAssetPackDeletion;
        this.initBits |= 2;
        return this;
    }

    public final AppUpdateOptions.Builder setAppUpdateType(int appUpdateType) {
        this.appUpdateType = appUpdateType;
        this.initBits |= 1;
        return this;
    }
}
