/*
 * Handles push tokens and incoming push messages. onNewToken stores each new token and registers
 * it on a background thread only when a user is signed in. onMessageReceived hands chat messages
 * to NotificationHelper and stops. For every other message it raises the unread count, builds a
 * JSON payload from the data plus a receive time, and posts a notification whose tap and swipe
 * intents carry the same extras.
 */
package com.galridex.reader.reciever;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import androidx.core.app.NotificationCompat;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.NotificationReceiverActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

import java.util.Map;

import app.util.NotificationHelper;
import app.util.SessionManager;
import app.util.Utility;

/**
 * Receives the app's push messages. Community chat messages are posted by NotificationHelper; every
 * other message is counted for the notification centre and posted so that a tap opens the screen
 * its category names (NotificationReceiverActivity) and a swipe is reported
 * (OnNotificationCancelReceiver).
 */
public class PushMessagingService extends FirebaseMessagingService {

    /**
     * The channel used for the non-chat notifications; createChannel is called with it before each
     * post.
     */
    static final String CHANNEL_ID = "GraphyID";

    @Override
    public void onNewToken(String token) {
        // The token is stored before the sign-in check, so it is kept whether or not anyone is
        // signed in. Registration runs off the main thread.
        SessionManager.getInstance(this).setFcmPushToken(token);
        if (SessionManager.getInstance(this).isLoggedIn()) {
            new Thread(() -> Utility.registerFcmToken(token)).start();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        // String.valueOf turns a missing category into the text "null", so startsWith gets a
        // string instead of throwing.
        if (data.containsKey("channelId") || String.valueOf(data.get("category")).startsWith("channel")) {
            NotificationHelper.INSTANCE.showRemoteNotification(this, message);
            return;
        }
        SessionManager.getInstance(this).incrementNotificationCount();
        // Title and body come from the notification part when the message has one, and otherwise
        // from the data map, where either can be null.
        String title = message.getNotification() != null ? message.getNotification().getTitle() : data.get("title");
        String body = message.getNotification() != null ? message.getNotification().getBody() : data.get("body");
        // The same id serves as the notification id and as the request code of both
        // PendingIntents. Each message therefore gets its own intents and does not replace the
        // previous notification.
        int id = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        String payload;
        try {
            JSONObject json = new JSONObject(data);
            json.put("timeInMillis", System.currentTimeMillis());
            payload = json.toString();
        } catch (Exception e) {
            payload = new JSONObject(data).toString();
        }

        Intent open = new Intent(this, NotificationReceiverActivity.class);
        open.putExtra("data", payload);
        open.putExtra("userId", ApplicationLevel.getInstance().getUserId());
        open.putExtra("notification_title", title);
        open.putExtra("notification_id", String.valueOf(id));
        Intent cancel = new Intent(this, OnNotificationCancelReceiver.class);
        cancel.putExtras(open);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHelper.INSTANCE.createChannel(manager, CHANNEL_ID, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, id, open, PendingIntent.FLAG_IMMUTABLE))
                .setDeleteIntent(PendingIntent.getBroadcast(this, id, cancel, PendingIntent.FLAG_IMMUTABLE));
        manager.notify(id, builder.build());
    }
}
