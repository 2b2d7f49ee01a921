/*
 * Builds a Custom Tabs intent with a bottom bar of previous and next controls, and receives taps
 * on that bar to open the matching screen. buildCustomTabsIntent sets the toolbar colour and the
 * bar layout. It attaches a broadcast PendingIntent back to this receiver carrying the course id,
 * current item id and the completion and sample flags, then pins the intent to a browser package.
 * When a bar view is tapped, the browser fires that PendingIntent with the clicked view id added,
 * and onReceive turns it into an activity launch.
 */
package com.galridex.reader.reciever;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.EmptyActivity;

import java.util.Iterator;

import androidx.browser.customtabs.CustomTabsIntent;

import us.zoom.videomeetings.R;

public class CustomTabsBottomBarManager extends BroadcastReceiver {

    /**
     * Returns null when no activity resolves a plain http view intent; otherwise the returned
     * intent is pinned either to Chrome or to the first resolved package.
     */
    public static CustomTabsIntent buildCustomTabsIntent(final Context context,
                                                        final String courseId,
                                                        final String currentItemId,
                                                        final boolean isCompleted, final String itemLabel,
                                                        final boolean isSample) {

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(context.getResources().getColor(R.color.colorPrimary));

        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                com.galridex.kautilya.reader.R.layout.next_prev_item);
        // Only the next label gets its text here; the previous label keeps what the layout
        // defines.
        remoteViews.setTextViewText(com.galridex.kautilya.reader.R.id.next_item_label, itemLabel);

        builder.setSecondaryToolbarViews(remoteViews, getBottomBarViewIds(),
                createBottomBarPendingIntent(context, courseId, currentItemId, isCompleted, isSample));
        CustomTabsIntent customTabsIntent = builder.build();
        final PackageManager pm = context.getPackageManager();
        // An http URI with an empty host is enough to ask which activities handle browsable web
        // links.
        Intent activityIntent = new Intent().setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.fromParts("http", "", null));

        // Only the first browser that can open a URL is considered
        Iterator<ResolveInfo> browserIterator = pm.queryIntentActivities(activityIntent, 0).iterator();
        boolean isChromeFound = false;
        String customTabsPackage = null;
        if (browserIterator.hasNext()) {
            customTabsPackage = browserIterator.next().activityInfo.packageName;
            // When Chrome is found, customTabsPackage is cleared, so the later branch is skipped
            // and the Chrome-pinned intent is returned.
            if (TextUtils.equals(customTabsPackage, "com.android.chrome")) {
                isChromeFound = true;
                customTabsIntent.intent.setPackage("com.android.chrome");
                customTabsPackage = null;
            }
        }
        if (isChromeFound)
            return customTabsIntent;

        if (customTabsPackage != null) {
            customTabsIntent.intent.setPackage(customTabsPackage);
            return customTabsIntent;
        }

        return null;
    }

    /**
     * onReceive compares the clicked id against these same two ids, so they must exist in the
     * next_prev_item layout.
     */
    public static int[] getBottomBarViewIds() {
        return new int[]{com.galridex.kautilya.reader.R.id.prev_item_label,
                com.galridex.kautilya.reader.R.id.next_item_label};
    }

    public static PendingIntent createBottomBarPendingIntent(final Context context,
                                                             final String courseId,
                                                             final String currentItemId,
                                                             final boolean isCompleted,
                                                             final boolean isSample) {
        Intent intent = new Intent(context, CustomTabsBottomBarManager.class);
        intent.putExtra("CURRENT_ITEM_ID", currentItemId);
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("IS_COMPLETED", isCompleted);
        intent.putExtra("IS_SAMPLE", isSample);
        // From Android 12 a PendingIntent must declare its mutability. It is made mutable so the
        // browser can add the clicked view id extra when it fires.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Request code 0 with FLAG_UPDATE_CURRENT means each call replaces the extras of one
            // shared PendingIntent, so only the latest course and item ids are delivered.
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 covers a broadcast with no clicked id; it reaches the else branch and is ignored.
        int id = intent.getIntExtra(CustomTabsIntent.EXTRA_REMOTEVIEWS_CLICKED_ID, -1);
        final Intent newIntent;
        if (id == com.galridex.kautilya.reader.R.id.prev_item_label) {
            // Previous returns to the course table of contents with ACTION "prev" and next-item
            // navigation turned off. Next hands the ids and flags to EmptyActivity.
            newIntent = new Intent(context, CourseTocActivity2.class);
            newIntent.putExtra("CURRENT_ITEM_ID", intent.getStringExtra("CURRENT_ITEM_ID"));
            newIntent.putExtra("ACTION", "prev");
            newIntent.putExtra("ENABLE_NEXT_ITEM", false);
            newIntent.putExtra("IS_TAB", true);
        } else if (id == com.galridex.kautilya.reader.R.id.next_item_label) {
            newIntent = new Intent(context, EmptyActivity.class);
            newIntent.putExtra("CURRENT_ITEM_ID", intent.getStringExtra("CURRENT_ITEM_ID"));
            newIntent.putExtra("IS_SAMPLE", intent.getBooleanExtra("IS_SAMPLE", false));
            newIntent.putExtra("IS_COMPLETED", intent.getBooleanExtra("IS_COMPLETED", false));
            newIntent.putExtra("COURSE_ID", intent.getStringExtra("COURSE_ID"));
        } else {
            return;
        }
        // NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP drops
        // activities above an existing instance of the target.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(newIntent);
    }

}
