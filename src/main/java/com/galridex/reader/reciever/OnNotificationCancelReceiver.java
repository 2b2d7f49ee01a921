/*
 * Records a "notification_deleted" analytics event when a notification is dismissed, unless
 * analytics is turned off for the app.
 */
package com.galridex.reader.reciever;

import app.util.SessionManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.galridex.applicationlevel.ApplicationLevel;

public class OnNotificationCancelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ApplicationLevel.getInstance().isAnalyticsEnabled()) {
            return;
        }
        final Analytics analytics = Analytics.with(context);
        if (analytics != null) {
            // User id, title and notification id are read from the broadcast's extras. Device
            // category comes from stored preferences, and device type is always "Android".
            Bundle bundle = intent.getExtras();
            analytics.track("notification_deleted",
                    new Properties().putValue("userId", bundle.getString("userId"))
                            .putValue("deviceCategory", SessionManager.getInstance(context).getPrefString("device_category"))
                            .putValue("deviceType", "Android")
                            .putValue("notification_title", bundle.getString("notification_title"))
                            .putValue("notification_id", bundle.getString("notification_id"))
            );
        }
    }
}
