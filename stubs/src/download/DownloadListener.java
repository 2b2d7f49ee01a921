// Stand-in for the download library (not served): the callbacks of a download, on the main thread.
package download;

import java.util.List;

public interface DownloadListener {
    void onProgress(DownloadItem download, long etaMillis, long bytesPerSecond);

    void onStarted(DownloadItem download, List<? extends DownloadBlock> blocks, int totalBlocks);

    void onBlockUpdated(DownloadItem download, DownloadBlock block, int totalBlocks);

    void onError(DownloadItem download, DownloadError error, Throwable throwable);

    void onPaused(DownloadItem download);

    void onCompleted(DownloadItem download);

    void onQueued(DownloadItem download, boolean waitingOnNetwork);

    void onCancelled(DownloadItem download);

    void onResumed(DownloadItem download);

    void onAdded(DownloadItem download);

    void onRemoved(DownloadItem download);

    void onWaitingNetwork(DownloadItem download);

    void onDeleted(DownloadItem download);
}
