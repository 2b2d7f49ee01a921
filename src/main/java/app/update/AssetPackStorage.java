/*
 * Measures the bytes under the "assetpacks" folder in the app's files directory by summing file
 * lengths recursively.
 */
package app.update;

import android.content.Context;

import java.io.File;

/** Internal helper for asset pack storage queries. */
final class AssetPackStorage {
    private final Context context;

    AssetPackStorage(Context context) {
        this.context = context;
    }

    private static long directorySize(File file) {
        // A plain file returns its own length, and a missing path also lands here, where
        // File.length gives 0.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0L;
        File[] children = file.listFiles();
        // listFiles returns null for a directory it cannot read, and that directory then counts as
        // 0. For example, files of 10 and 20 bytes plus a subfolder holding 5 bytes give 35.
        if (children != null) {
            for (File child : children) {
                size += directorySize(child);
            }
        }
        return size;
    }

    final long getStorageSize() {
        File assetpacksDir = new File(context.getFilesDir(), "assetpacks");
        return directorySize(assetpacksDir);
    }
}
