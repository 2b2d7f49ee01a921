/*
 * Shows and updates one notification per download id, in states such as indeterminate progress,
 * determinate progress, processing, paused, failed and complete. A single process-wide instance
 * keeps one NotificationCompat.Builder per id, so later calls for the same id change and post the
 * same builder again. On Android O and later, each id also gets its own low-importance channel.
 * Every show method fills a fresh copy of the same custom layout, sets the icon, progress and
 * ongoing flags, and posts under the id, replacing that id's previous state. release drops the
 * instance and its builders, so the next getInstance call creates a new one.
 */
package app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.galridex.kautilya.reader.R;

import java.util.HashMap;

public class DownloadNotifier {

    /**
     * Created on the first getInstance call and cleared by release.
     */
    private static DownloadNotifier instance;

    /**
     * Only the context from the call that created the instance is kept; contexts passed to later
     * getInstance calls are ignored.
     */
    private Context context;
    private NotificationManagerCompat notificationManager;
    /**
     * Keyed by the notification id as a string; entries stay until release.
     */
    private HashMap<String,NotificationCompat.Builder> notificationBuilders = new HashMap<>();

    private DownloadNotifier(Context context) {
        this.context = context;
        this.notificationManager = NotificationManagerCompat.from(context);
    }

    /**
     * The channel id is a fixed prefix followed by the notification id, so id 7 gives a channel id
     * ending in 7. Creating a channel that already exists does not add a second one, and this only
     * runs when an id gets its first builder.
     */
    private String ensureChannel(int notificationId) {
        String channelId = "galridex_notification" + notificationId;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager notificationManager =
                    context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
        return channelId;
    }

    public static DownloadNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadNotifier(context);
        }
        return instance;
    }

    /**
     * A reused builder keeps any setting an earlier call made, unless a later call overwrites it.
     * The first request for an id also creates that id's channel.
     */
    private NotificationCompat.Builder getBuilder(int notificationID) {
        String key = String.valueOf(notificationID);

        // Check if we already have a builder for this notification
        if (notificationBuilders.containsKey(key)) {
            return notificationBuilders.get(key);
        } else {
            // Each notification id gets its own channel
            String channelId = ensureChannel(notificationID);

            // Create new builder
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

            // Store it in the map for later reuse
            notificationBuilders.put(key, builder);

            return builder;
        }
    }

    public void showDownloadNotification(Intent notificationIntent, String text, String title, int notificationId) {
        NotificationCompat.Builder builder = getBuilder(notificationId);
        if (builder != null) {

            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_view);
            contentView.setTextViewText(R.id.title, title);
            contentView.setTextViewText(R.id.text, text);

            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(contentView);
            builder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                    .setAutoCancel(false)
                    .setProgress(0, 0, true)
                    .setOngoing(true);

            // NEW_TASK is needed to start an activity from outside one, and CLEAR_TASK makes the
            // target the root of a fresh task.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = null;
            // Android 12 and later require a mutability flag on a PendingIntent, so IMMUTABLE is
            // added there. Every id uses request code 0, so CANCEL_CURRENT cancels and replaces a
            // pending intent left from an earlier call with an equal intent.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            }
            builder.setContentIntent(pendingIntent);

            // Posting under an id that is already showing replaces that notification.
            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Cancels every notification of the app through NotificationManagerCompat, not only the ones
     * tracked in the builder map.
     */
    public void stopForegroundService() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * For an id it has not seen before, this first creates a builder and channel, then cancels
     * whatever is posted under the id.
     */
    public void cancelNotification(int notificationId){
        NotificationCompat.Builder builder = getBuilder(notificationId);
        if (builder != null){
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * After this call this object's manager and map are null, so callers must get a new object
     * from getInstance before posting again.
     */
    public void release() {
        instance = null;
        notificationManager = null;
        if (notificationBuilders != null) {
            notificationBuilders.clear();
            notificationBuilders = null;
        }
    }

    public void showFailedNotification(String title, int notificationId){
        NotificationCompat.Builder builder = getBuilder(notificationId);
        if (builder != null){
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_view);
            contentView.setTextViewText(R.id.title, title);
            contentView.setTextViewText(R.id.text, context.getString(R.string.download_failed));

            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(contentView);
            // Auto-cancel without ongoing lets the user tap or swipe the notification away, and
            // setProgress(0, 0, false) removes the progress bar.
            builder.setSmallIcon(android.R.drawable.stat_notify_error)
                    .setCategory("err")
                    .setAutoCancel(true)
                    .setProgress(0, 0, false)
                    .setOngoing(false);
            notificationManager.notify(notificationId, builder.build());
        }
    }

    public void showPausedNotification(int notificationId){
        NotificationCompat.Builder builder = getBuilder(notificationId);
        if (builder != null){

            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_view);
            // Only the text line is set. The title shows whatever the layout file defines, because
            // each call builds a new RemoteViews.
            contentView.setTextViewText(R.id.text, context.getString(R.string.download_paused));

            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(contentView);
            builder.setSmallIcon(R.drawable.stat_sys_download_anim0)
                    .setCategory("err")
                    .setAutoCancel(true)
                    .setProgress(0, 0, false)
                    .setOngoing(false);
            notificationManager.notify(notificationId, builder.build());
        }
    }

    public void showProcessingNotification(String title, int notificationId){
        NotificationCompat.Builder builder = getBuilder(notificationId);
        if (builder != null){
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_view);
            contentView.setTextViewText(R.id.title, title);
            contentView.setTextViewText(R.id.text, context.getString(R.string.processing_download));

            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(contentView);
            builder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                    .setAutoCancel(false)
                    .setProgress(0, 0, true)
                    .setOngoing(true);

            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Marks a download as finished, with no tap action added by this method.
     */
    public void showCompleteNotification(String title, int notificationId) {
        NotificationCompat.Builder builder = getBuilder(notificationId);
        if (builder != null){
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_view);
            contentView.setTextViewText(R.id.title, title);
            contentView.setTextViewText(R.id.text, context.getString(R.string.download_complete));

            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(contentView);
            builder.setSmallIcon(R.drawable.ic_stat_download_complete)
                    .setAutoCancel(true)
                    .setProgress(0, 0, false)
                    .setOngoing(false);

            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Same as showCompleteNotification, but a tap also opens notificationIntent in a fresh task.
     */
    public void showCompleteWithIntent(String title, int notificationId, Intent notificationIntent){
        NotificationCompat.Builder builder = getBuilder(notificationId);
        if (builder != null){
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_view);
            contentView.setTextViewText(R.id.title, title);
            contentView.setTextViewText(R.id.text, context.getString(R.string.download_complete));

            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(contentView);
            builder.setSmallIcon(R.drawable.ic_stat_download_complete)
                    .setAutoCancel(true)
                    .setProgress(0, 0, false)
                    .setOngoing(false);

            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            }
            builder.setContentIntent(pendingIntent);

            notificationManager.notify(notificationId, builder.build());
        }
    }


    public void showProgressNotification(String title, String content, int total, int progress, int notificationId) {
        // Does nothing when the instance was created without a context.
        if (context == null) return;
        NotificationCompat.Builder builder = getBuilder(notificationId);
        if (builder != null){
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_view);

            contentView.setTextViewText(R.id.title, title);
            contentView.setTextViewText(R.id.text, content);

            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(contentView);
            // Shows a determinate bar: total 200 with progress 50 fills a quarter. The
            // notification is not ongoing, so the user can dismiss it mid-download.
            builder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                    .setAutoCancel(false)
                    .setProgress(total, progress, false)
                    .setOngoing(false);

           notificationManager.notify(notificationId, builder.build());
        }
    }
}
