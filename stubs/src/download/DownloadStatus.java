// Stand-in for the download library (not served): the states of a download.
package download;

public enum DownloadStatus {
    QUEUED, DOWNLOADING, PAUSED, COMPLETED, CANCELLED, FAILED, REMOVED, DELETED
}
