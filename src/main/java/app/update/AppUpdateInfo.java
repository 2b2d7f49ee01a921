/*
 * Holds one snapshot of a package's update state and picks the PendingIntent that starts a given
 * kind of update. getIntentOf chooses between the primary and fallback intent for a flexible
 * update (type 0) or an immediate update (type 1). isUpdateTypeAllowed and isOptionAllowed only
 * test that choice for null. The started flag is the one mutable field;
 * AppUpdateManagerImpl.launchUpdate sets it, so each object launches at most one flow.
 */
package app.update;

import android.app.PendingIntent;

/** Describes an app's update availability. */
public class AppUpdateInfo {
    /**
     * Starts false and is only ever set to true, through markUpdateStarted; nothing resets it.
     */
    private boolean updateStarted = false;
    private final String packageName;
    private final int availableVersionCode;
    private final int updateAvailability;
    private final int statusCode;
    private final Integer stalenessDays;
    private final int updatePriority;
    private final long downloadedBytes;
    private final long totalBytes;
    private final long requiredSpace;
    private final long assetPackStorageSize;
    private final PendingIntent immediateIntent;
    private final PendingIntent flexibleIntent;
    private final PendingIntent immediateFallback;
    private final PendingIntent flexibleFallback;

    private AppUpdateInfo(String packageName, int availableVersionCode, int updateAvailability, int statusCode,
            Integer stalenessDays, int updatePriority, long downloadedBytes, long totalBytes,
            long requiredSpace, long assetPackStorageSize, PendingIntent immediateIntent,
            PendingIntent flexibleIntent, PendingIntent immediateFallback,
            PendingIntent flexibleFallback) {
        this.packageName = packageName;
        this.availableVersionCode = availableVersionCode;
        this.updateAvailability = updateAvailability;
        this.statusCode = statusCode;
        this.stalenessDays = stalenessDays;
        this.updatePriority = updatePriority;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
        this.requiredSpace = requiredSpace;
        this.assetPackStorageSize = assetPackStorageSize;
        this.immediateIntent = immediateIntent;
        this.flexibleIntent = flexibleIntent;
        this.immediateFallback = immediateFallback;
        this.flexibleFallback = flexibleFallback;
    }

    public static AppUpdateInfo create(String packageName, int availableVersionCode, int updateAvailability,
            int statusCode, Integer stalenessDays, int updatePriority, long downloadedBytes, long totalBytes,
            long requiredSpace, long assetPackStorageSize, PendingIntent immediateIntent,
            PendingIntent flexibleIntent, PendingIntent immediateFallback,
            PendingIntent flexibleFallback) {
        return new AppUpdateInfo(packageName, availableVersionCode, updateAvailability, statusCode, stalenessDays,
                updatePriority, downloadedBytes, totalBytes, requiredSpace, assetPackStorageSize,
                immediateIntent, flexibleIntent, immediateFallback, flexibleFallback);
    }

    /**
     * A fallback qualifies only when the options allow asset pack deletion and the stored packs
     * would free enough room. For example, requiredSpace 500 against assetPackStorageSize 800
     * passes, while 900 against 800 fails.
     */
    private final boolean canUseStaleness(AppUpdateOptions options) {
        return options.allowAssetPackDeletion()
                && requiredSpace <= assetPackStorageSize;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }

    public boolean isUpdateTypeAllowed(int updateType) {
        // forUpdateType sets allowAssetPackDeletion to false, so this check only ever sees the
        // primary flexible or immediate intent, never a fallback.
        return getIntentOf(AppUpdateOptions.forUpdateType(updateType)) != null;
    }

    public boolean isOptionAllowed(AppUpdateOptions options) {
        return getIntentOf(options) != null;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int updatePriority() {
        return updatePriority;
    }

    final PendingIntent getIntentOf(AppUpdateOptions options) {
        // 0: flexible update
        if (options.appUpdateType() == 0) {
            if (flexibleIntent != null) {
                return flexibleIntent;
            } else if (canUseStaleness(options)) {
                return flexibleFallback;
            }
        // 1: immediate update
        } else if (options.appUpdateType() == 1) {
            if (immediateIntent != null) {
                return immediateIntent;
            } else if (canUseStaleness(options)) {
                return immediateFallback;
            }
        }
        // Reached for any type other than 0 or 1, and when no intent qualifies; callers treat null
        // as not allowed.
        return null;
    }

    final void markUpdateStarted() {
        updateStarted = true;
    }

    final boolean isUpdateStarted() {
        return updateStarted;
    }
}
