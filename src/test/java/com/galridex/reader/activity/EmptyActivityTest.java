package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.reciever.CustomTabsBottomBarManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import backend.Accounts;
import backend.Backend;
import backend.Courses;
import testing.AppTestRunner;
import testing.Screens;

/** Completion: "next" on an item's bar marks the item complete on the server and returns to the contents. */
@RunWith(AppTestRunner.class)
public class EmptyActivityTest {
    @Before
    public void signIn() throws Exception {
        Backend.get().reset();
        Screens.signIn("asha@example.com", "asha-pass1");
    }

    @Test
    public void nextMarksEachItemCompleteAndTheProgressGrows() throws Exception {
        Intent toc = Screens.nextScreen(Screens.open(next("i2")), CourseTocActivity2.class);
        assertTrue(toc.getBooleanExtra("ENABLE_NEXT_ITEM", false));
        assertEquals("i2", toc.getStringExtra("CURRENT_ITEM_ID"));
        assertEquals(14, progress());

        Screens.nextScreen(Screens.open(next("i3")), CourseTocActivity2.class);
        assertEquals(28, progress());
    }

    @Test
    public void anItemTheCourseLacksIsNotMarked() throws Exception {
        Activity empty = Screens.open(next("no-such-item"));
        Screens.waitForMessage("Something went wrong");
        assertEquals(null, Screens.startedScreen(empty));
        assertEquals(0, progress());
    }

    @Test
    public void theTabsBarHandsItsReceiverTheButtonTapped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens of the sign-in passed over
        }
        // the custom tab sends the bar's intent with the id of the view tapped filled in
        CustomTabsBottomBarManager.createBottomBarPendingIntent(app, "course-owned-1", "i2", false, false)
                .send(app, 0, new Intent().putExtra("android.support.customtabs.extra.EXTRA_REMOTEVIEWS_CLICKED_ID", R.id.next_item_label));
        shadowOf(Looper.getMainLooper()).idle();
        Intent empty = shadowOf(app).getNextStartedActivity();
        assertEquals(EmptyActivity.class.getName(), empty.getComponent().getClassName());
        assertEquals("i2", empty.getStringExtra("CURRENT_ITEM_ID"));
    }

    /** The screen that "next" on the bar of the item's custom tab opens (the bar's receiver builds it). */
    private static Intent next(String itemId) {
        Application app = RuntimeEnvironment.getApplication();
        PendingIntent bar = CustomTabsBottomBarManager.createBottomBarPendingIntent(app, "course-owned-1", itemId, false, false);
        Intent click = shadowOf(bar).getSavedIntent().putExtra("android.support.customtabs.extra.EXTRA_REMOTEVIEWS_CLICKED_ID", R.id.next_item_label);
        // the bar is asked for without FLAG_UPDATE_CURRENT, so the next item's bar would keep this item's
        // extras: the tab's bar is dropped here, so the next one is made afresh
        bar.cancel();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens of the sign-in passed over
        }
        new CustomTabsBottomBarManager().onReceive(app, click);
        Intent empty = shadowOf(app).getNextStartedActivity();
        assertEquals(EmptyActivity.class.getName(), empty.getComponent().getClassName());
        return empty;
    }

    private static int progress() {
        Backend backend = Backend.get();
        return backend.module(Courses.class).report(backend.module(Accounts.class).user("u1"), "course-owned-1").get("progress").getAsInt();
    }
}
