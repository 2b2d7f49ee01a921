/*
 * Checks DownloadNotifier's notifications through the shadow NotificationManager, looking each one
 * up by the id passed to the notifier. A download shows progress, then a completion under the same
 * id whose content intent carries the item to open. Separate ids keep separate intents, and
 * cancelling removes the notification. Every test takes the notifier from getInstance and releases
 * it afterwards.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import testing.AppTestRunner;

@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class DownloadNotifierTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager shadow = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    @After
    public void release() {
        // Released after each test because every test takes the notifier from getInstance with the
        // same context.
        DownloadNotifier.getInstance(context).release();
    }

    @Test
    public void aDownloadShowsProgressThenOpensTheItemWhenComplete() {
        DownloadNotifier notifier = DownloadNotifier.getInstance(context);
        // Arguments 4 and 1 come back as the progress maximum and current value, and 7 is the id
        // the notification is found under.
        notifier.showProgressNotification("Motion in a line", "1 MB/4 MB", 4, 1, 7);
        Notification progress = shadow.getNotification(7);
        assertNotNull(progress);
        assertEquals(4, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(1, progress.extras.getInt(Notification.EXTRA_PROGRESS));

        Intent open = new Intent("com.galridex.OPEN_COURSE").putExtra("COURSE_ID", "course-owned-1");
        // Posting under the same id 7 replaces the progress notification.
        notifier.showCompleteWithIntent("Motion in a line", 7, open);
        Notification done = shadow.getNotification(7);
        // The shadow PendingIntent exposes the intent it wraps, so the extra can be read back.
        assertEquals("course-owned-1", Shadows.shadowOf(done.contentIntent).getSavedIntent().getStringExtra("COURSE_ID"));
        // The ongoing flag is cleared, so the finished notification can be dismissed.
        assertEquals(0, done.flags & Notification.FLAG_ONGOING_EVENT);
    }

    @Test
    public void eachCompletedDownloadOpensItsOwnItem() {
        DownloadNotifier notifier = DownloadNotifier.getInstance(context);
        notifier.showCompleteWithIntent("Motion in a line", 7, new Intent("com.galridex.OPEN_COURSE").putExtra("COURSE_ID", "course-owned-1"));
        notifier.showCompleteWithIntent("Units and measures", 8, new Intent("com.galridex.OPEN_COURSE").putExtra("COURSE_ID", "course-owned-2"));
        // Id 8 must carry its own course id, not the one posted for id 7 just before.
        assertEquals("course-owned-2", Shadows.shadowOf(shadow.getNotification(8).contentIntent).getSavedIntent().getStringExtra("COURSE_ID"));
    }

    @Test
    public void aCancelledDownloadLeavesNoNotification() {
        DownloadNotifier notifier = DownloadNotifier.getInstance(context);
        notifier.showProcessingNotification("Units and measures", 9);
        // Cancelling with the same id 9 leaves nothing to find.
        notifier.cancelNotification(9);
        assertNull(shadow.getNotification(9));
    }
}
