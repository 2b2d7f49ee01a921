/*
 * Drives the video screens through Robolectric and checks what their web views were given.
 * courseVideo builds the same extras for both course players so the two can be compared. The first
 * player is checked for its title and for the embed address inside the HTML it loads. The second
 * player and the plain Youtube screen are checked for the address they load directly. The
 * live-class test reaches its screen through the course contents, expanding a section before
 * tapping the row, then sends a chat message and walks the rendered rows to find its text.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.Youtube;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.Screens;
import testing.AtHome;

/** YouTube videos of a course (both players), the plain YouTube screen, and a YouTube live class with its chat. */
public class YouTubePlayerActivityTest extends AtHome {
    /** The course contents screen's openYouTubePlayer / openYouTubePlayer2 intent. */
    private Intent courseVideo(Class<?> player) {
        // Every extra is set, including the boolean flags, so the player sees a complete course
        // item; the player argument lets one intent shape serve both player classes.
        Intent intent = new Intent(home, player);
        intent.putExtra("COURSE_ID", "course-owned-1");
        intent.putExtra("COURSE_TYPE", "normal");
        intent.putExtra("ITEM_ID", "i1");
        intent.putExtra("VIDEO_ID", "dQw4w9WgXcQ");
        intent.putExtra("ITEM_TYPE", "youtube");
        intent.putExtra("ITEM_TITLE", "Welcome to the course");
        intent.putExtra("IS_DOWNLOADED", false);
        intent.putExtra("IS_COMPLETED", false);
        intent.putExtra("IS_SAMPLE", false);
        intent.putExtra("ITEM_DESCRIPTION", "A short tour of the course.");
        intent.putExtra("ALLOW_WATER_MARK", true);
        intent.putExtra("ALLOW_DISCUSSION", true);
        return intent;
    }

    @Test
    public void courseVideosPlayTheirYouTubeVideo() {
        // The first player puts the embed inside HTML passed to loadDataWithBaseURL, so its page
        // is read from the shadow's last loaded data rather than from a URL.
        YouTubePlayerActivity first = Robolectric.buildActivity(YouTubePlayerActivity.class, courseVideo(YouTubePlayerActivity.class)).setup().get();
        assertEquals("Welcome to the course", ((TextView) first.findViewById(com.razorpay.R.id.title)).getText().toString());
        String page = shadowOf((WebView) first.findViewById(R.id.secondary_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("https://www.youtube.com/embed/dQw4w9WgXcQ"));

        YouTubePlayerActivity2 second = Robolectric.buildActivity(YouTubePlayerActivity2.class, courseVideo(YouTubePlayerActivity2.class)).setup().get();
        // The second player loads the embed address itself, with autoplay=1 after the video id.
        assertEquals("https://www.youtube.com/embed/dQw4w9WgXcQ?autoplay=1",
                shadowOf((WebView) second.findViewById(R.id.secondary_webview)).getLastLoadedUrl());

        Youtube plain = Robolectric.buildActivity(Youtube.class).setup().get();
        // The plain screen is started with no extras, so only the embed prefix is checked and no
        // particular video.
        assertTrue(shadowOf(plain.webView).getLastLoadedUrl().startsWith("https://www.youtube.com/embed/"));
    }

    @Test
    public void liveClassPlaysTheStreamAndSendsChat() throws Exception {
        // the course's contents open its YouTube live class, in the section the learner expands
        CourseTocActivity2 toc = CourseTocActivity2Test.open("course-owned-1", "Foundations of Physics");
        RecyclerView contents = CourseTocActivity2Test.rows(toc);
        // The section row is expanded first, because the live class row is listed only once that
        // section is open.
        CourseTocActivity2Test.row(contents, "Motion").findViewById(R.id.title_container).performClick();
        CourseTocActivity2Test.row(contents, "Pendulums, live on YouTube").findViewById(R.id.title_container).performClick();
        YtLiveActivity live = (YtLiveActivity) Screens.open(Screens.nextScreen(toc, YtLiveActivity.class));
        assertEquals("https://www.youtube.com/embed/pendulumLv1?autoplay=1",
                shadowOf((WebView) live.findViewById(R.id.secondary_webview)).getLastLoadedUrl());
        assertEquals("Pendulums, live on YouTube", ((TextView) live.findViewById(R.id.live_class_title)).getText().toString());

        RecyclerView messages = live.findViewById(R.id.chat_message_recycler_view);
        // The text is set and sent again on each check, since the chat may not take a message
        // until it is ready; the loop ends once the adapter holds at least one message.
        Screens.waitFor("the chat never opened", () -> {
            ((EditText) live.findViewById(R.id.input_message)).setText("What is inertia?");
            live.findViewById(R.id.send_chat).performClick();
            return messages.getAdapter() != null && messages.getAdapter().getItemCount() > 0;
        });
        // A measure and a layout with fixed bounds make the RecyclerView create its child views,
        // so their text can be read.
        messages.measure(0, 0);
        messages.layout(0, 0, 1000, 2000);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < messages.getChildCount(); i++) {
            collect(messages.getChildAt(i), shown);
        }
        assertTrue(shown.toString(), shown.toString().contains("What is inertia?"));
    }

    /**
     * Depth first, appends each TextView's text on its own line and descends into every ViewGroup,
     * so nested row layouts are searched as well.
     */
    private static void collect(android.view.View v, StringBuilder texts) {
        if (v instanceof TextView) texts.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), texts);
        }
    }
}
