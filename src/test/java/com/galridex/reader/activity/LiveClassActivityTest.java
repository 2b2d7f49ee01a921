/*
 * Checks the live class screen's countdown using intent extras alone. liveClass fills in the
 * extras a course contents screen would pass, with TIME_TO_LIVE in seconds and IS_LIVE false, so
 * the screen starts out waiting. A short wait is run down by advancing the main looper's fake
 * clock. After that the stream URL must be loaded into the web view and the timer view must be
 * hidden. A wait of days shows the start date instead of a ticking timer.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galridex.kautilya.reader.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.Screens;
import testing.AtHome;

/** A course live class, waited for on its countdown and joined when it goes live. */
public class LiveClassActivityTest extends AtHome {
    /** The course contents screen's openLiveClassActivity intent for a class that starts in a few seconds. */
    private Intent liveClass(String id, long secondsTillLive) {
        Intent intent = new Intent(home, LiveClassActivity.class);
        intent.putExtra("URL", "https://live.example/readerapi/courses/course-owned-1/liveclasses/" + id + "/index.html");
        intent.putExtra("COURSE_ID", "course-owned-1");
        intent.putExtra("COURSE_TYPE", "normal");
        intent.putExtra("ITEM_TITLE", "Newton's laws, live");
        intent.putExtra("TITLE", "Foundations of Physics");
        intent.putExtra("TIME_TO_LIVE", secondsTillLive);
        intent.putExtra("IS_LIVE", false);
        intent.putExtra("IS_ITEM_DOWNLOADABLE", false);
        intent.putExtra("SHOW_RECORDING", false);
        intent.putExtra("SHOW_RECORDING2", false);
        intent.putExtra("IS_STREAM_ENDED", false);
        intent.putExtra("PRE_LIVE_MESSAGE", "Keep a notebook ready.");
        intent.putExtra("POST_LIVE_MESSAGE", "Thanks for joining.");
        intent.putExtra("START_DATE", "20 May 2026 10:00");
        intent.putExtra("IS_COMPLETED", false);
        intent.putExtra("ITEM_ID", id);
        return intent;
    }

    @Test
    public void theCountdownEndsAndTheClassIsJoined() throws Exception {
        LiveClassActivity activity = Robolectric.buildActivity(LiveClassActivity.class, liveClass("lc1", 3)).setup().get();
        TextView label = activity.findViewById(R.id.timer_label);
        assertEquals(activity.getString(R.string.time_to_go_live), label.getText().toString());
        assertEquals("Keep a notebook ready.", ((TextView) activity.findViewById(R.id.message_text)).getText().toString());
        WebView stream = activity.findViewById(R.id.webview);

        // Runs posted tasks through four seconds of fake time, one second past the three-second
        // countdown, so the tick that ends it has fired.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Polled rather than read once, so a load posted after the countdown's last tick is still
        // caught.
        Screens.waitFor("the class was never joined", () -> shadowOf(stream).getLastLoadedUrl() != null);
        assertEquals("https://live.example/readerapi/courses/course-owned-1/liveclasses/lc1/index.html", shadowOf(stream).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.timer_view).getVisibility());
    }

    @Test
    public void aClassDaysAwayShowsItsDate() {
        // 172800 seconds is two days. That is far enough ahead that the label shows START_DATE and
        // the ticking timer text is hidden.
        LiveClassActivity activity = Robolectric.buildActivity(LiveClassActivity.class, liveClass("lc2", 172800)).setup().get();
        String label = ((TextView) activity.findViewById(R.id.timer_label)).getText().toString();
        assertEquals(true, label.contains("20 May 2026 10:00"));
        assertEquals(View.GONE, activity.findViewById(R.id.timer_text).getVisibility());
    }
}
