/*
 * Checks two routes to the same screens. One is the rows of the notification centre. The other is
 * notifications posted by the push service, whose content intents open a receiver screen that
 * forwards them on. Pushed messages are built with RemoteMessage.Builder and handed straight to
 * onMessageReceived. The test then takes the posted notification from the shadowed
 * NotificationManager, opens its saved intent and reads which screen the receiver started. The
 * category and link data pick the target, for example WALLET to wallet transactions, or a course
 * link to its contents.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.reciever.PushMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.AtHome;
import testing.Screens;

/** The notification centre opens what each notification names; a pushed notification opens the same through the receiver. */
public class NotificationActivityTest extends AtHome {

    @Test
    public void eachNotificationOpensTheScreenItNames() throws Exception {
        Activity centre = Screens.open(new Intent(home, NotificationActivity.class));
        RecyclerView list = centre.findViewById(R.id.notification_list);
        // Three rows are expected for this user. row finds them by text, so their order does not
        // matter.
        Screens.waitFor("her three notifications never showed", () -> list.getChildCount() == 3);

        row(list, "Credits added").performClick();
        assertEquals(WalletTransactionsActivity.class.getName(), Screens.nextScreen(centre).getComponent().getClassName());
        row(list, "New blog post").performClick();
        Intent blog = Screens.nextScreen(centre);
        assertEquals(NewsDetailActivity.class.getName(), blog.getComponent().getClassName());
        // Only the prefix is checked, so the blog ID may carry more after blog1.
        assertTrue(blog.getStringExtra("blog_id").startsWith("blog1"));
    }

    @Test
    public void aPushedNotificationOpensThroughTheReceiver() throws Exception {
        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("demo@fcm")
                .addData("title", "Credits added").addData("body", "50 credits").addData("category", "WALLET").build());
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Credits added", shadowOf(posted).getContentTitle().toString());

        Activity receiver = Screens.open(shadowOf(posted.contentIntent).getSavedIntent());
        assertEquals(WalletTransactionsActivity.class.getName(), Screens.nextScreen(receiver).getComponent().getClassName());
        // After forwarding, the receiver must finish itself, leaving only the target screen.
        assertTrue(receiver.isFinishing());

        // a discussion that names no post opens the app at its start
        manager.cancelAll();
        // The earlier notification was cleared just above, so get(0) below picks this new one.
        service.onMessageReceived(new RemoteMessage.Builder("demo@fcm").addData("title", "New reply").addData("category", "DISCUSSION").build());
        Activity linkless = Screens.open(shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent());
        assertEquals(SplashScreenActivity.class.getName(), Screens.nextScreen(linkless).getComponent().getClassName());
    }

    @Test
    public void aPushedDiscussionLinkEndingAtItsHashOpensTheDiscussion() throws Exception {
        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("demo@fcm").addData("title", "New reply").addData("category", "DISCUSSION")
                .addData("link", "https://demo.example/s/discussions#").build());
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        Activity receiver = Screens.open(shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent());
        assertEquals(CommentDetailActivity.class.getName(), Screens.nextScreen(receiver).getComponent().getClassName());
    }

    @Test
    public void aPushedCourseItemOpensItsOwnCourse() throws Exception {
        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("demo@fcm").addData("title", "New lesson").addData("category", "COURSE_PLAYER")
                .addData("courseType", "normal").addData("link", "https://demo.example/courses/mechanics101/take#1").build());
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        Activity receiver = Screens.open(shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent());
        Intent course = Screens.nextScreen(receiver);
        assertEquals(CourseTocActivity2.class.getName(), course.getComponent().getClassName());
        assertEquals("mechanics101", course.getStringExtra("COURSE_ID"));
        assertEquals("1", course.getStringExtra("OPEN_ITEM"));
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matching is by containment, so the first row whose text includes the title is
            // returned.
            if (((TextView) list.getChildAt(i).findViewById(R.id.notification_text_view)).getText().toString().contains(title)) return list.getChildAt(i);
        }
        // A missing title fails the test and names the notification it looked for.
        throw new AssertionError("no notification " + title);
    }
}
