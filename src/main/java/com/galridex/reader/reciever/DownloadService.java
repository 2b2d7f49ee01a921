/*
 * Runs an Android service that enqueues file downloads, mirrors each download's lifecycle into
 * stored SessionManager entries, local broadcasts and notifications, and post-processes finished
 * files. A start intent either enqueues one request or, with RESUME_DOWNLOAD, replays each
 * download the manager returns through handleDownloadStatus on a HandlerThread. Each download
 * carries a courseId-itemId tag plus extras that the listener callbacks split back apart. On
 * completion, DownloadTask unzips non-PDF files and reports the download to the server, then marks
 * it DOWNLOADED or tears it down through finishDownload. Once nothing is active, the service
 * detaches its listener, closes the manager and stops itself.
 */
package com.galridex.reader.reciever;

import app.util.Utility;
import app.util.DownloadHelper;
import app.util.DownloadNotifier;
import app.util.SessionManager;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.CoursePdfPlayerActivity;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.ExoPlayerActivity;
import com.galridex.reader.activity.LiveClassActivity;
import com.galridex.reader.utility.CourseDecryptManager;

import download.DownloadBlock;
import download.DownloadError;
import download.DownloadItem;
import download.DownloadListener;
import download.DownloadManager2;
import download.DownloadRequest;
import download.DownloadStatus;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiClient;
import app.network.HttpResponse;

/**
 * Started-only service: onBind returns null, so clients drive it through start intents and follow
 * progress through the PUBLISH_DOWNLOAD_PROGRESS or PUBLISH_LIVE_CLASS_DOWNLOAD_PROGRESS local
 * broadcasts.
 */
public class DownloadService extends Service {
	
    /**
     * Set in onCreate, and set again by broadcastProgress if it is still null when a broadcast is
     * sent.
     */
    private LocalBroadcastManager localBroadcastManager;
    private ApplicationLevel application;
    /**
     * Can be replaced: stopServiceIfIdle closes it when idle, and enqueueDownload then swaps in a
     * fresh default instance and attaches the listener to it again.
     */
    private DownloadManager2 downloadManager;
    
    /**
     * Single listener shared by every download. Each callback recovers courseId and itemId by
     * splitting the tag on '-' and taking parts 0 and 1, so tag 12-345 gives course 12 and item
     * 345. The status written to the stored entry and the broadcast status match in each callback.
     */
    DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onProgress(DownloadItem downloadItem, long totalBytes, long downloadedBytes) {
            String title = downloadItem.getExtras().get("TITLE");
            String tag = downloadItem.getTag();
            String courseId = tag.split("-")[0];
            String itemId = tag.split("-")[1];
            String itemType = downloadItem.getExtras().get("ITEM_TYPE");
            broadcastProgress(courseId, itemId, itemType, "DOWNLOADING", downloadItem.getProgress(), downloadItem.getId());
            // Produces body text such as "downloaded/total", with both sides formatted by
            // DownloadHelper.formatBytes.
            String downloadedSize = DownloadHelper.formatBytes(downloadItem.getDownloaded()) + "/" + DownloadHelper.formatBytes(downloadItem.getTotal());
            // The notification bar gets the percentage, while the text above uses the formatted
            // sizes.
            DownloadNotifier.getInstance(DownloadService.this).showProgressNotification(title, downloadedSize, 100, downloadItem.getProgress(), downloadItem.getId());
        }

        @Override
        public void onStarted(DownloadItem downloadItem, List<? extends DownloadBlock> downloadPieces, int count) {
            // Writes DOWNLOADING together with the manager's download id into the stored entry
            // before broadcasting.
            String tag = downloadItem.getTag();
            String courseId = tag.split("-")[0];
            String itemId = tag.split("-")[1];
            String itemType = downloadItem.getExtras().get("ITEM_TYPE");
            DownloadHelper.updateDownloadEntry(SessionManager.getInstance(DownloadService.this), courseId, itemId, "DOWNLOADING", downloadItem.getId());
            broadcastProgress(courseId, itemId, itemType, "DOWNLOADING", downloadItem.getProgress(), downloadItem.getId());
        }

        @Override
        public void onBlockUpdated(DownloadItem downloadItem, DownloadBlock downloadPiece, int count) {

        }

        @Override
        public void onError(DownloadItem downloadItem, DownloadError downloadException, Throwable throwable) {
            // Errors, cancellations and deletions all go through cleanupDownload, which removes
            // the stored entry and the files. Only the status string differs, and DELETED is the
            // only one of the three that cancels the notification instead of showing a failure.
            cleanupDownload(downloadItem, "ERROR");
        }

        @Override
        public void onPaused(DownloadItem downloadItem) {
            String tag = downloadItem.getTag();
            String courseId = tag.split("-")[0];
            String itemId = tag.split("-")[1];
            String itemType = downloadItem.getExtras().get("ITEM_TYPE");
            // A pause keeps the files and stores PAUSED, which handleDownloadStatus later resumes
            // on a RESUME_DOWNLOAD start.
            DownloadHelper.updateDownloadEntry(SessionManager.getInstance(DownloadService.this), courseId, itemId, "PAUSED", downloadItem.getId());
            broadcastProgress(courseId, itemId, itemType, "PAUSED", downloadItem.getProgress(), downloadItem.getId());
            // clearNotification swaps the progress notification for the paused one rather than
            // removing it.
            clearNotification(downloadItem.getId());
        }

        @Override
        public void onCompleted(DownloadItem downloadItem) {
            // Completion does not mark the item DOWNLOADED yet; the file still has to go through
            // DownloadTask.
            startProcessing(downloadItem);
        }

        @Override
        public void onQueued(DownloadItem downloadItem, boolean b) {
            String tag = downloadItem.getTag();
            String courseId = tag.split("-")[0];
            String itemId = tag.split("-")[1];
            String itemType = downloadItem.getExtras().get("ITEM_TYPE");
            // Queued state is stored and broadcast with the item's current progress, which may be
            // nonzero for a requeued download.
            DownloadHelper.updateDownloadEntry(SessionManager.getInstance(DownloadService.this), courseId, itemId, "QUEUED", downloadItem.getId());
            broadcastProgress(courseId, itemId, itemType, "QUEUED", downloadItem.getProgress(), downloadItem.getId());
        }

        @Override
        public void onCancelled(DownloadItem downloadItem) {
            cleanupDownload(downloadItem, "CANCELLED");
        }

        @Override
        public void onResumed(DownloadItem downloadItem) {
            String tag = downloadItem.getTag();
            String courseId = tag.split("-")[0];
            String itemId = tag.split("-")[1];
            String itemType = downloadItem.getExtras().get("ITEM_TYPE");
            // Resume stores DOWNLOADING again, matching onStarted, so an interrupted download does
            // not stay PAUSED.
            DownloadHelper.updateDownloadEntry(SessionManager.getInstance(DownloadService.this), courseId, itemId, "DOWNLOADING", downloadItem.getId());
            broadcastProgress(courseId, itemId, itemType, "DOWNLOADING", downloadItem.getProgress(), downloadItem.getId());
        }

        @Override
        public void onAdded(DownloadItem downloadItem) {

        }

        @Override
        public void onRemoved(DownloadItem downloadItem) {

        }

        @Override
        public void onWaitingNetwork(DownloadItem downloadItem) {

        }

        @Override
        public void onDeleted(DownloadItem downloadItem) {
            // Routed to cleanupDownload with DELETED, which makes finishDownload cancel the
            // notification rather than show a failure.
            cleanupDownload(downloadItem, "DELETED");
        }
    };

    /**
     * Used by onCompleted and by handleDownloadStatus for completed items. It stores PROCESSING,
     * broadcasts progress 0 and shows the processing notification, then runs DownloadTask on the
     * thread pool so unzipping and network calls happen off the calling thread. The file path
     * comes from the item's file URI.
     */
    private void startProcessing(DownloadItem downloadItem) {
        String tag = downloadItem.getTag();
        String courseId = tag.split("-")[0];
        String itemId = tag.split("-")[1];

        Map<String, String> data = downloadItem.getExtras();
        String recordingId = data.get("RECORDING_ID");
        String itemType = data.get("ITEM_TYPE");
        String quality = data.get("QUALITY");

        SessionManager database = SessionManager.getInstance(this);
        DownloadHelper.updateDownloadEntry(database, courseId, itemId, "PROCESSING", downloadItem.getId());
        broadcastProgress(courseId, itemId, itemType, "PROCESSING", 0, downloadItem.getId());
        showProcessingNotification(data.get("TITLE"), downloadItem.getId());
        // ALLOW_DISCUSSION is passed on as the "true" or "false" string written by
        // enqueueDownload; DownloadTask turns it back into a boolean.
        DownloadTask downloadTask = new DownloadTask(database, courseId, itemId, data.get("TITLE"), itemType, recordingId, downloadItem.getId(), downloadItem.getFileUri().getPath(), data.get("ALLOW_DISCUSSION"), quality);
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void cancelNotification(int downloadId) {
        DownloadNotifier.getInstance(this).cancelNotification(downloadId);
    }

    private void showFailedNotification(String title, int downloadId) {
        DownloadNotifier.getInstance(this).showFailedNotification(title, downloadId);
    }

    private void clearNotification(int downloadId) {
        DownloadNotifier.getInstance(this).showPausedNotification(downloadId);
    }

    private void showProcessingNotification(String title, int downloadId) {
        DownloadNotifier.getInstance(this).showProcessingNotification(title, downloadId);
    }

    /**
     * Picks the tap target for the completion notification from itemType. Any type containing
     * "pdf" opens CoursePdfPlayerActivity, "video" or "audio" opens ExoPlayerActivity, and any
     * other type, such as liveclass, gets a plain completion notification with no intent. An
     * availability window read from the item's metadata only adds an ERROR_MESSAGE extra; it never
     * stops the notification.
     */
    private void showCompletedNotification(String courseId, String itemId, String itemType, String title, int downloadId, boolean allowDiscussion) {
        boolean isDownloadAllowed = false;
        boolean showWaterMark = false;

        // Built as downloadDirectory/userId/courseId and passed as the second argument of
        // CourseDecryptManager.getInstance.
        String decryptionKey = DownloadHelper.getDownloadDirectory(this) + File.separator + ApplicationLevel.getInstance().getUserId() + File.separator + courseId;
        CourseDecryptManager manager = CourseDecryptManager.getInstance(courseId, decryptionKey);

        Intent intent;

        if (itemType.contains("pdf")) {
            String password = "";
            String errorMessage = null;
            try {
                // getPdfInfo supplies a JSON string. If parsing it fails, the catch below leaves
                // password empty and both flags false.
                JSONObject object = new JSONObject(manager.getPdfInfo(itemId));
                if (object.has("availability")) {
                    String availability = object.getString("availability");
                    if (availability.equalsIgnoreCase("timebased")) {
                        long currentTime = System.currentTimeMillis();
                        // The item is outside its window when now is at or before startTime, or at
                        // or after endTime. With start 1000 and end 2000, a current time of 2000
                        // counts as unavailable. Both bounds are formatted into the localized
                        // alert.
                        if (currentTime <= object.getLong("startTime") || currentTime >= object.getLong("endTime")) {
                            String startDate = Utility.formatMillis(object.getLong("startTime"), "dd/MM/yyyy hh:mm aaa");
                            String endDate = Utility.formatMillis(object.getLong("endTime"), "dd/MM/yyyy hh:mm aaa");
                            errorMessage = application.getLocalizedFormat(R.string.item_availability_alert, "item_availability_alert", startDate, endDate);
                        }
                    }
                }

                // The password comes from "p", or else from galridex:resource/galridex:password. If
                // neither exists, the JSONException skips the flag reads below, so password stays
                // "" and both flags stay false.
                if (object.has("p")) {
                    password = object.getString("p");
                } else {
                    JSONObject obj = object.getJSONObject("galridex:resource");
                    password = obj.getString("galridex:password");
                }

                if (object.has("allowDownload")) {
                    isDownloadAllowed = object.getBoolean("allowDownload");
                }

                if (object.has("allowWatermark")) {
                    showWaterMark = object.getBoolean("allowWatermark");
                }
            } catch (Exception e) {
                // Any failure forces the watermark off, while isDownloadAllowed keeps any value
                // read before the failure.
                showWaterMark = false;
                e.printStackTrace();
            }

            // Read outside the try, so the PDF path is set even when the metadata could not be
            // parsed.
            String path = manager.getPdfPath(itemId);

            intent = new Intent(this, CoursePdfPlayerActivity.class);
            intent.putExtra("TITLE", title);
            intent.putExtra("ITEM_ID", itemId);
            intent.putExtra("IS_DOWNLOADED", false);
            intent.putExtra("ALLOW_DOWNLOAD", isDownloadAllowed);
            intent.putExtra("ALLOW_WATER_MARK", showWaterMark);
            intent.putExtra("IS_ITEM_DOWNLOADABLE", true);
            intent.putExtra("PASS", password);
            intent.putExtra("PATH", path);
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", "normal");
            intent.putExtra("INDEX", "");
            intent.putExtra("IS_SAMPLE", false);
            intent.putExtra("ALLOW_DISCUSSION", allowDiscussion);
            intent.putExtra("FROM_NOTIFICATION", true);

            if (errorMessage != null)
                intent.putExtra("ERROR_MESSAGE", errorMessage);

            intent.putExtra("IS_COMPLETED", false);

        } else if (itemType.equals("video") || itemType.equals("audio")) {
            // Video and audio URIs come from the same manager; only isAudio separates the two for
            // the player.
            Uri playableUri;
            boolean isAudio = false;

            if (itemType.equals("video")) {
                playableUri = manager.getVideoUri(itemId);
            } else {
                playableUri = manager.getAudioUri(itemId);
                isAudio = true;
            }
            String errorMessage = null;
            try {
                // get program infor
                String programInfo = manager.getProgramInfo(itemId);
                JSONObject obj = new JSONObject(programInfo);
                // Only time-based items are checked. Unlike the PDF branch, the decision comes
                // from the stored isAvailable flag, not from comparing the current time against
                // the window.
                if (obj.has("galridex:availability") && obj.getString("galridex:availability").equalsIgnoreCase("timebased")) {
                    // A missing galridex:isAvailable counts as available, so no error message is
                    // set.
                    if (!obj.optBoolean("galridex:isAvailable", true)) {
                        String startDate = Utility.formatMillis(obj.getLong("galridex:startTime"), "dd/MM/yyyy hh:mm aaa");
                        String endDate = Utility.formatMillis(obj.getLong("galridex:endTime"), "dd/MM/yyyy hh:mm aaa");
                        errorMessage = application.getLocalizedFormat(R.string.item_availability_alert, "item_availability_alert", startDate, endDate);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            intent = new Intent(this, ExoPlayerActivity.class);
            intent.setData(playableUri);
            intent.putExtra("IS_ITEM_DOWNLOADED", true);
            intent.putExtra("IS_ITEM_DOWNLOADABLE", true);
            intent.putExtra("IS_DOWNLOADED", false);
            intent.putExtra("IS_COMPLETED", false);
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", "normal");
            intent.putExtra("SEEK_TO", 0);
            intent.putExtra("ITEM_TITLE", title);
            intent.putExtra("IS_SAMPLE", false);
            intent.putExtra("IS_AUDIO", isAudio);
            intent.putExtra("ALLOW_DISCUSSION", allowDiscussion);
            intent.putExtra("ITEM_DESCRIPTION", "");
            intent.putExtra("FROM_NOTIFICATION", true);
            // Players launched from this notification always get the watermark, whatever the
            // metadata says.
            intent.putExtra("ALLOW_WATER_MARK", true);
            intent.putExtra("INDEX", "");

            if (errorMessage != null)
                intent.putExtra("ERROR_MESSAGE", errorMessage);

            intent.putExtra("ITEM_ID", itemId).setAction("com.google.android.exoplayer.demo.action.VIEW");

        } else {
            // A null intent selects the plain completion notification below.
            intent = null;
        }

        if (intent != null) {
            DownloadNotifier.getInstance(this).showCompleteWithIntent(title, downloadId, intent);
        } else {
            DownloadNotifier.getInstance(this).showCompleteNotification(title, downloadId);
        }
    }

    /**
     * Shows the notification used when a download is queued or re-driven. PDF, audio and video
     * items link to the course table of contents, while any other type (for example liveclass)
     * opens LiveClassActivity in recording mode with the RECORDING_ID extra. message is null when
     * handleDownloadStatus matches none of its statuses.
     */
    private void showNotification(String message, String courseId, String itemId, String itemType, int downloadId, Map<String, String> data) {
        Intent intent;
        if (itemType.equals("audio") || itemType.equals("video") || itemType.contains("pdf")) {
            intent = new Intent(this, CourseTocActivity2.class);
            intent.putExtra("IS_DOWNLOADED", false);
            intent.putExtra("IS_ITEM_DOWNLOADABLE", true);
            intent.putExtra("TITLE", data.get("TITLE"));
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", "normal");
            intent.putExtra("IS_SAMPLE", false);
        } else {
            intent = new Intent(getApplicationContext(), LiveClassActivity.class);
            intent.putExtra("URL", "");
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", "normal");
            intent.putExtra("ITEM_TITLE", data.get("TITLE"));
            intent.putExtra("TITLE", data.get("TITLE"));
            intent.putExtra("TIME_TO_LIVE", 0);
            intent.putExtra("IS_LIVE", false);
            intent.putExtra("SHOW_RECORDING", true);
            intent.putExtra("SHOW_RECORDING2", true);
            intent.putExtra("RECORDING_ID", data.get("RECORDING_ID"));
            intent.putExtra("IS_STREAM_ENDED", true);
            intent.putExtra("PRE_LIVE_MESSAGE", "");
            intent.putExtra("POST_LIVE_MESSAGE", "");
            intent.putExtra("START_DATE", "");
            intent.putExtra("ITEM_ID", itemId);
        }

        DownloadNotifier.getInstance(this).showDownloadNotification(intent, message, data.get("TITLE"), downloadId);
    }

    /**
     * Removes the download from the manager, then asks whether any download is still active, and
     * the answer decides whether the service stops. Does nothing if the manager is null, and
     * swallows any exception from the manager.
     */
    private void removeDownload(int downloadId) {
        SessionManager database = SessionManager.getInstance(this);
        if (downloadManager != null) {
            try {
                downloadManager.remove(downloadId);
                downloadManager.hasActiveDownloads(false, isDownloading -> stopServiceIfIdle(database, isDownloading));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns a start intent into a DownloadRequest. COURSE_PATH becomes the destination, the tag is
     * courseId-itemId, and the extras hold the values the callbacks need later. A missing
     * RECORDING_ID or QUALITY is stored as "", and ALLOW_DISCUSSION is stored as "true" only when
     * the extra is present and true. A null intent is ignored.
     */
    private void enqueueDownload(Intent intent) {
        if (intent != null) {
            Map<String, String> data = new HashMap<>();
            String courseId = intent.getStringExtra("COURSE_ID");
            String itemId = intent.getStringExtra("ITEM_ID");
            String url = intent.getStringExtra("DOWNLOAD_URL");
            String destination = intent.getStringExtra("COURSE_PATH");
            String title = intent.getStringExtra("ITEM_TITLE");
            String itemType = intent.getStringExtra("ITEM_TYPE");

            if (intent.hasExtra("RECORDING_ID")) {
                data.put("RECORDING_ID", intent.getStringExtra("RECORDING_ID"));
            } else {
                data.put("RECORDING_ID", "");
            }

            if (intent.hasExtra("QUALITY")) {
                data.put("QUALITY", intent.getStringExtra("QUALITY"));
            } else {
                data.put("QUALITY", "");
            }

            data.put("ALLOW_DISCUSSION", intent.hasExtra("ALLOW_DISCUSSION") && intent.getBooleanExtra("ALLOW_DISCUSSION", false) ? "true" : "false");
            data.put("ITEM_TYPE", itemType);
            data.put("TITLE", title);

            DownloadRequest request = new DownloadRequest(url, destination);
            request.setPriority(DownloadRequest.Priority.HIGH);
            request.setNetworkType(DownloadRequest.NetworkType.ALL);
            request.setTag(courseId + "-" + itemId);
            request.setExtras(data);

            // stopServiceIfIdle may already have closed the manager, so a closed instance is
            // replaced, and the listener attached again, before enqueueing.
            if (downloadManager.isClosed()) {
                downloadManager = DownloadManager2.Companion.getDefaultInstance();
                downloadManager.addListener(downloadListener);
            }

            // On success the service broadcasts QUEUED and shows the starting notification. On
            // failure it deletes the item's files and stored entry.
            downloadManager.enqueue(request,
                    downloadRequest -> onDownloadQueued(courseId, itemId, itemType, downloadRequest),
                    downloadError -> onDownloadError(courseId, itemId, itemType, downloadError));

        }
    }

    /**
     * Stops only when the manager reports no active downloads and the stored entries show none in
     * progress; either one alone keeps the service running. Teardown detaches the listener, closes
     * the manager, releases the notifier and then calls stopSelf.
     */
    private void stopServiceIfIdle(SessionManager database, Boolean isDownloading) {
        if (!isDownloading) {
            if (DownloadHelper.hasDownloadsInProgress(database)) return;
            try {
                downloadManager.removeListener(downloadListener);
                downloadManager.close();
                DownloadNotifier.getInstance(DownloadService.this).release();
                stopSelf();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onDownloadQueued(String courseId, String itemId, String itemType, DownloadRequest downloadRequest) {
        broadcastProgress(courseId, itemId, itemType, "QUEUED", 0, downloadRequest.getId());
        showNotification(application.getLocalizedString(R.string.starting_download, "starting_download"), courseId, itemId, itemType, downloadRequest.getId(), downloadRequest.getExtras());
    }

    /**
     * The enqueue failed, so there is no manager id; the broadcast uses -1 as the download id and
     * 0 as the progress.
     */
    private void onDownloadError(String courseId, String itemId, String itemType, DownloadError error) {
        deleteCourseFiles(courseId, itemId);
        broadcastProgress(courseId, itemId, itemType, "ERROR", 0, -1);
    }

    /**
     * Re-drives one download after a RESUME_DOWNLOAD start. Completed items go to processing;
     * failed, removed, deleted or cancelled items are torn down as FAILED; paused or queued items
     * are resumed. Every status, including those matched by no branch, ends with a notification
     * refresh.
     */
    private void handleDownloadStatus(DownloadItem downloadItem) {
        String tag = downloadItem.getTag();
        String courseId = tag.split("-")[0];
        String itemId = tag.split("-")[1];

        Map<String, String> data = downloadItem.getExtras();
        String itemType = data.get("ITEM_TYPE");
        String title = data.get("TITLE");
        String message = null;

        if (downloadItem.getStatus() == DownloadStatus.COMPLETED) {
            message = application.getLocalizedString(R.string.processing_download, "processing_download");
            startProcessing(downloadItem);
        } else if (downloadItem.getStatus() == DownloadStatus.FAILED
                || downloadItem.getStatus() == DownloadStatus.REMOVED
                || downloadItem.getStatus() == DownloadStatus.DELETED
                || downloadItem.getStatus() == DownloadStatus.CANCELLED) {
            message = application.getLocalizedString(R.string.download_failed, "download_failed");
            // FAILED does not end with DELETED, so finishDownload shows the failed notification
            // before the refresh below.
            finishDownload(title, courseId, itemId, itemType, downloadItem.getId(), "FAILED");
        } else {
            if (downloadItem.getStatus() == DownloadStatus.PAUSED
                    || downloadItem.getStatus() == DownloadStatus.QUEUED) {
                message = application.getLocalizedString(R.string.resuming_download, "resuming_download");
                downloadManager.resume(downloadItem.getId());
            }
        }

        showNotification(message, courseId, itemId, itemType, downloadItem.getId(), downloadItem.getExtras());
    }

    /**
     * Each item is posted separately onto the handler, so items are handled one at a time in list
     * order on the HandlerThread.
     */
    private void resumeDownloads(Handler handler, List<DownloadItem> downloadList) {
        for (DownloadItem downloadItem : downloadList) {
            handler.post(() -> handleDownloadStatus(downloadItem));
        }
    }

    private void handleStartIntent(Intent intent) {
        enqueueDownload(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        application = ApplicationLevel.getInstance();
        downloadManager = DownloadManager2.Companion.getDefaultInstance();
        downloadManager.addListener(downloadListener);
    }

    @Override
    public void onLowMemory() {
        // Only warns the user; no download is paused or removed.
        Toast.makeText(this, application.getLocalizedString(R.string.low_memory_message, "low_memory_message"), Toast.LENGTH_LONG).show();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HandlerThread thread = new HandlerThread("ServiceStartArguments");
        thread.start();
        Looper serviceLooper = thread.getLooper();
        Handler handler = new Handler(serviceLooper);

        if (intent != null && intent.hasExtra("RESUME_DOWNLOAD")) {
            downloadManager.getDownloads(downloadList -> {
                resumeDownloads(handler, downloadList);
                handler.post(serviceLooper::quitSafely);
            });
        } else {
            handler.post(() -> handleStartIntent(intent));
            handler.post(serviceLooper::quitSafely);
        }
         
        return START_NOT_STICKY;
    }

    /**
     * Returns without sending when itemType is null, for example when an item's extras lack
     * ITEM_TYPE. liveclass items use their own action, and all others share the general one.
     * Progress is -1 from finishDownload, 0 for queued, processing and enqueue errors, and 100
     * once downloaded.
     */
    private void broadcastProgress(String courseId, String itemId, String itemType, String status, int progress, int downloadId) {
        if (itemType == null) return;
        Intent intent;
        if (itemType.equals("liveclass")) {
            intent = new Intent("PUBLISH_LIVE_CLASS_DOWNLOAD_PROGRESS");
        } else {
            intent = new Intent("PUBLISH_DOWNLOAD_PROGRESS");
        }
        intent.putExtra("ITEM_ID", itemId);
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("STATUS", status);
        intent.putExtra("PROGRESS", progress);
        intent.putExtra("DOWNLOAD_ID", downloadId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (localBroadcastManager == null)
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void deleteCourseFiles(String courseId, String itemId) {
        // Deletes the item's files through DownloadHelper, then its stored entry.
        SessionManager database = SessionManager.getInstance(this);
        DownloadHelper.deleteDownload(courseId, itemId, this);
        DownloadHelper.removeDownloadEntry(database, courseId, itemId);
    }

    /**
     * Removes the stored entry and then calls finishDownload, whose deleteCourseFiles call removes
     * the same entry again along with the files.
     */
    private void cleanupDownload(DownloadItem downloadItem, String status) {
        String tag = downloadItem.getTag();
        String courseId = tag.split("-")[0];
        String itemId = tag.split("-")[1];

        Map<String, String> data = downloadItem.getExtras();
        String itemType = data.get("ITEM_TYPE");
        String title = data.get("TITLE");
        SessionManager database = SessionManager.getInstance(this);

        DownloadHelper.removeDownloadEntry(database, courseId, itemId);
        finishDownload(title, courseId, itemId, itemType, downloadItem.getId(), status);
    }

    /**
     * Shared teardown: delete files and entry, broadcast the status with progress -1, cancel the
     * notification when the status ends with DELETED and otherwise show the failed one, then
     * remove the download from the manager, which may stop the service.
     */
    private void finishDownload(String title, String courseId, String itemId, String itemType, int downloadId, String status) {
        deleteCourseFiles(courseId, itemId);
        broadcastProgress(courseId, itemId, itemType, status, -1, downloadId);
        if (status.endsWith("DELETED")) {
            cancelNotification(downloadId);
        } else {
            showFailedNotification(title, downloadId);
        }
        removeDownload(downloadId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        SessionManager.getInstance(this).setPendingDownload(true);
        DownloadNotifier.getInstance(this).stopForegroundService();
    }

    /**
     * Processes a finished file. doInBackground returns "true", "PROCESSING_ERROR" or "ERROR412".
     * onPostExecute maps "true" to DOWNLOADED plus the completion notification, and either error
     * to finishDownload teardown.
     */
    private class DownloadTask extends AsyncTask<Void, Void, String> {

        SessionManager database;
        String courseId, itemId, itemType, recordingId, filePath, quality, title;
        int downloadId;
        boolean allowDiscussion = false;

        private DownloadTask(SessionManager database, String courseId, String itemId, String title, String itemType, String recordingId, int downloadId, String filePath, String allowDiscussion, String quality) {
            this.database = database;
            this.courseId = courseId;
            this.itemId = itemId;
            this.itemType = itemType;
            this.recordingId = recordingId;
            this.downloadId = downloadId;
            this.filePath = filePath;
            this.title = title;
            this.quality = quality;
            // Only the exact string "true" enables discussion; "false" or any other value leaves
            // it off.
            this.allowDiscussion = allowDiscussion.equals("true");
        }

        @Override
        protected String doInBackground(Void... params) {
            //unzip file
            File file;
            boolean isPdf = false;
            try {
                // The extension decides what happens: a .pdf is kept as it is, and any other file
                // is opened as a zip archive.
                isPdf = filePath.endsWith(".pdf");
                if (!isPdf) {
                    file = new File(filePath);
                    ZipFile zipFile = new ZipFile(file);
                    // Entries are extracted into the archive's own directory, and the stored base
                    // path sits two levels above it. For /a/b/c/d/item.zip the target is /a/b/c/d
                    // and the base is /a/b.
                    String targetDirName = filePath.substring(0, filePath.lastIndexOf('/'));
                    File targetDir = new File(targetDirName);
                    String temp = targetDirName.substring(0, targetDirName.lastIndexOf('/'));
                    String temp2 = temp.substring(0, temp.lastIndexOf('/'));
                    database.setDownloadBasePath(temp2, "");
                    // extract file
                    for (final Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); ) {
                        final ZipEntry entry = entries.nextElement();
                        // The first entry that fails closes the archive and returns
                        // PROCESSING_ERROR, which onPostExecute passes to finishDownload to delete
                        // the item's files.
                        try {
                            DownloadHelper.unzipEntry(zipFile, entry, targetDir, targetDirName);
                        } catch (Exception e) {
                            e.printStackTrace();
                            zipFile.close();
                            return "PROCESSING_ERROR";
                        }
                    }
                    zipFile.close();
                    // The archive is deleted only after every entry has been extracted.
                    file.delete();
                } else {
                    // Four segments are stripped for a PDF. For /a/b/c/d/e/f.pdf the base is /a/b,
                    // so PDFs sit one directory deeper below the base than zip archives.
                    String temp = filePath.substring(0, filePath.lastIndexOf('/'));
                    String temp2 = temp.substring(0, temp.lastIndexOf('/'));
                    String temp3 = temp2.substring(0, temp2.lastIndexOf('/'));
                    String temp4 = temp3.substring(0, temp3.lastIndexOf('/'));
                    database.setDownloadBasePath(temp4, "");
                }

                // For live class recordings only the recording id is stored; both server calls are
                // skipped.
                if (itemType.equals("liveclass")) {
                    database.addDownloadedVideoId(recordingId);
                } else {
                    // calling content service
                    int i = 0;
                    // Polls connectivity once a second, up to ten times, then carries on either
                    // way; an interrupted sleep just moves to the next poll.
                    if (!Utility.isNetworkConnected(DownloadService.this)) {
                        for (i = 0; i < 10; i++) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            }
                            if (Utility.isNetworkConnected(DownloadService.this)) {
                                break;
                            }
                        }
                    }

                    // Fallback kept when the GET throws. The status code it reports then decides
                    // the branch below.
                    HttpResponse response = new HttpResponse("", Utility.retryCount);
                    Map<String, String> postParams = new HashMap<String, String>();

                    try {
                        // The report body is wrapped as {course_id, report} and saved before the
                        // download is reported to the server.
                        String url = "courses/" + courseId + "/report/get";
                        response = ApiClient.get(url, postParams);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // A non-200 answer to the report GET returns PROCESSING_ERROR and skips the
                    // POST.
                    if (response.getStatusCode() == 200) {
                        try {
                            JSONObject courseReport = new JSONObject();
                            courseReport.put("course_id", courseId);
                            courseReport.put("report", new JSONObject(response.getBody()));
                            database.saveCourseReport(courseId, courseReport);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            return "PROCESSING_ERROR";
                        }
                        // The same map, still empty after the GET, carries the POST fields.
                        // quality is sent only when non-empty, so a download enqueued without
                        // QUALITY, which stored "", omits it.
                        postParams.put("deviceId", Utility.getInstallId(DownloadService.this));
                        postParams.put("model", ApplicationLevel.getInstance().getAppVersion());
                        postParams.put("courseItemId", itemId);
                        postParams.put("apiVersion", "2");
                        if (quality != null && !quality.isEmpty())
                            postParams.put("quality", quality);
                        String url = "/offline/courses/" + courseId + "/downloaded";
                        response = ApiClient.post(url, postParams);

                        // 412 maps to ERROR412. Any other non-200 result from this POST maps to
                        // PROCESSING_ERROR.
                        if (response.getStatusCode() == 200) {
                            try {
                                String subs = null;
                                JSONObject resp = new JSONObject(response.getBody());
                                // The downloadedCourses array is stored as its JSON string. The
                                // course id is always added, and the item id is recorded as a
                                // downloaded video only for non-PDF items.
                                JSONArray arr = resp.getJSONArray("downloadedCourses");
                                subs = arr.toString();
                                database.addDownloadedCourseId(courseId);
                                database.setDownloadedCoursesIdCount(subs);
                                if (!isPdf) database.addDownloadedVideoId(itemId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return "PROCESSING_ERROR";
                            }
                        } else if (response.getStatusCode() == 412) {
                            return "ERROR412";
                        } else {
                            return "PROCESSING_ERROR";
                        }
                    } else {
                        return "PROCESSING_ERROR";
                    }
                }
            } catch (IOException e) {
                // An IOException anywhere in the try, such as opening a corrupt archive, ends
                // processing with PROCESSING_ERROR.
                e.printStackTrace();
                return "PROCESSING_ERROR";
            }

            // Reached only when every step above succeeded.
            return "true";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            switch (result) {
                case "true":
                    // On success the entry becomes DOWNLOADED, liveclass items get their recording
                    // id linked, 100 is broadcast and the completion notification is shown. Last,
                    // the download is removed from the manager so the service can stop when idle.
                    DownloadHelper.updateDownloadEntry(database, courseId, itemId, "DOWNLOADED", downloadId);
                    if (itemType.equals("liveclass"))
                        DownloadHelper.updateRecordingId(database, courseId, itemId, recordingId);
                    broadcastProgress(courseId, itemId, itemType, "DOWNLOADED", 100, downloadId);
                    showCompletedNotification(courseId, itemId, itemType, title, downloadId, allowDiscussion);
                    removeDownload(downloadId);
                    break;
                case "PROCESSING_ERROR":
                    // The stored entry and the files are removed, and the failed notification is
                    // shown.
                    finishDownload(title, courseId, itemId, itemType, downloadId, "PROCESSING_ERROR");
                    break;
                case "ERROR412":
                    // Torn down like any processing failure; only the broadcast status differs, so
                    // receivers can tell a 412 rejection apart from other errors.
                    finishDownload(title, courseId, itemId, itemType, downloadId, "ERROR412");
                    break;
            }
        }
    }
}
