/*
 * Value type for update options, made through the builder returned by builderFor and read back
 * through the two abstract accessors.
 */
package app.update;

/** Options to configure how an update is carried out. */
public abstract class AppUpdateOptions {
    public abstract int appUpdateType();

    public abstract boolean allowAssetPackDeletion();

    public static AppUpdateOptions forUpdateType(int type) {
        return builderFor(type).build();
    }

    public static Builder builderFor(int updateType) {
        AppUpdateOptionsBuilder builder = new AppUpdateOptionsBuilder();
        builder.setAppUpdateType(updateType);
        // Setting both properties here means build never finds one missing, so forUpdateType
        // cannot hit the builder's missing-property error. Callers of builderFor may still change
        // the deletion flag before build.
        builder.setAllowAssetPackDeletion(false);
        return builder;
    }

    public abstract static class Builder {
        public abstract Builder setAllowAssetPackDeletion(boolean allow);

        public abstract AppUpdateOptions build();
    }
}
