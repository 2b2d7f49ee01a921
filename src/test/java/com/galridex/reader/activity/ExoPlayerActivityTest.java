/*
 * Builds ExoPlayerActivity under Robolectric from an intent carrying the extras of the seeded
 * course's first video, then checks its behaviour through the views and fragments the activity
 * attaches. The tests share video() and play() to build the screen, and idle() to run queued
 * main-looper work after each click so a sheet or dialog exists before it is looked up by its tag.
 * They cover the speed and caption choices made through the options sheet, a screen rebuilt from
 * saved state, a recording opened without discussion, and the end of the video broadcasting
 * OPEN_COURSE_ITEM while the server report gains a completed item.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galridex.kautilya.reader.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.fragments.CaptionsBottomSheet;
import app.fragments.ExoPlayerFragment;
import app.fragments.NextPrevBottomSheet;
import app.fragments.PlayerOptionsSheet;
import app.fragments.SpeedDialogFragment;
import backend.Accounts;
import backend.Backend;
import backend.Courses;
import testing.Screens;
import testing.AtHome;

/** A course video in the player, its options (speed, captions), and the end of the video leading to the next item. */
public class ExoPlayerActivityTest extends AtHome {
    /** The course contents screen's playVideo intent for the seeded course's first video. */
    private Intent video() {
        Intent intent = new Intent(home, ExoPlayerActivity.class);
        intent.setData(Uri.parse("https://content.example/readerapi/courses/course-owned-1/videos/i1/video.mp4"));
        intent.putExtra("FORCE_VIDEO_COMPLETION", false);
        intent.putExtra("INDEX", "first");
        intent.putExtra("IS_COMPLETED", false);
        intent.putExtra("COURSE_ID", "course-owned-1");
        intent.putExtra("COURSE_TYPE", "normal");
        intent.putExtra("SEEK_TO", 0L);
        intent.putExtra("ITEM_TITLE", "Welcome to the course");
        intent.putExtra("IS_SAMPLE", false);
        intent.putExtra("ITEM_ID", "i1");
        // Two caption tracks are passed as a JSON array; the captions sheet later counts three
        // rows, one more than these tracks, and the row at index 2 is the one that selects Hindi.
        intent.putExtra("CAPTIONS", "[{\"label\":\"English\",\"language\":\"en\",\"url\":\"https://content.example/captions/en.vtt\"},"
                + "{\"label\":\"Hindi\",\"language\":\"hi\",\"url\":\"https://content.example/captions/hi.vtt\"}]");
        intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
        return intent;
    }

    private ExoPlayerActivity play() {
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // player view and its fragments exist before a test touches them.
        return Robolectric.buildActivity(ExoPlayerActivity.class, video()).setup().get();
    }

    private static void idle() {
        // Runs the work queued on the main looper, such as the fragment transactions a click
        // commits, so the fragment can then be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void optionsSetTheSpeedAndTheCaptions() {
        ExoPlayerActivity activity = play();
        // The same Player is read again after each choice, so both assertions see the player's
        // live state.
        Player player = ((StyledPlayerView) activity.findViewById(R.id.player_view)).getPlayer();

        activity.findViewById(R.id.more_options).performClick();
        idle();
        PlayerOptionsSheet options = (PlayerOptionsSheet) activity.getSupportFragmentManager().findFragmentByTag("options");
        // In this sheet the third option opens the speed dialog (tag "speed") and the first opens
        // the captions sheet (tag "choices"); speed3 gives 1.5x, compared with a delta of 0, so it
        // must match exactly.
        options.binding.thirdOption.performClick();
        idle();
        SpeedDialogFragment speeds = (SpeedDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("speed");
        speeds.requireView().findViewById(R.id.speed3).performClick();
        idle();
        assertEquals(1.5f, player.getPlaybackParameters().speed, 0f);

        // The options sheet is opened again and fetched afresh by its tag instead of reusing the
        // earlier reference.
        activity.findViewById(R.id.more_options).performClick();
        idle();
        options = (PlayerOptionsSheet) activity.getSupportFragmentManager().findFragmentByTag("options");
        options.binding.firstOption.performClick();
        idle();
        CaptionsBottomSheet captions = (CaptionsBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("choices");
        RecyclerView list = captions.requireView().findViewById(R.id.captions_list);
        // The RecyclerView makes no child views until it is measured and laid out; measure(0, 0)
        // passes unspecified specs and a 1000 by 1000 layout leaves room for all three rows, so
        // getChildAt(2) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(3, list.getAdapter().getItemCount());
        list.getChildAt(2).performClick();
        idle();
        // The choice is read back from the current media item's first subtitle configuration, not
        // from the sheet.
        assertEquals("hi", player.getCurrentMediaItem().playbackProperties.subtitles.get(0).language);
    }

    @Test
    public void aScreenMadeAgainFromItsSavedStateShowsOnePlayerAndOneSetOfTabs() {
        // as after the system ended the app in the background and the user came back to it
        ActivityController<ExoPlayerActivity> screen = Robolectric.buildActivity(ExoPlayerActivity.class, video()).setup();
        // recreate() destroys the activity and builds a new one, passing it the saved instance
        // state.
        screen.recreate();
        idle();
        ExoPlayerActivity activity = screen.get();
        // One child in each section means fragments restored from the saved state were not added a
        // second time beside newly created ones.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.top_section)).getChildCount());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.bottom_section)).getChildCount());
    }

    @Test
    public void aRecordingWithoutDiscussionOrDescriptionOpensWithoutTabs() {
        // As LiveClassActivity opens a live class's recording, for a class with no description.
        Intent intent = new Intent(home, ExoPlayerActivity.class);
        intent.setData(Uri.parse("https://content.example/readerapi/courses/course-owned-1/videos/i1/video.mp4"));
        intent.putExtra("IS_COMPLETED", false);
        intent.putExtra("COURSE_ID", "course-owned-1");
        intent.putExtra("COURSE_TYPE", "normal");
        intent.putExtra("SEEK_TO", 0L);
        intent.putExtra("ITEM_TITLE", "Pendulums recording");
        // Discussion is turned off, INDEX is empty, and there are no CAPTIONS or IS_SAMPLE extras;
        // a pager left without an adapter is the "no tabs" outcome checked below.
        intent.putExtra("ALLOW_DISCUSSION", false);
        intent.putExtra("INDEX", "");
        intent.putExtra("ITEM_ID", "i1").setAction("com.google.android.exoplayer.demo.action.VIEW");
        ExoPlayerActivity activity = Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup().get();
        ViewPager tabs = activity.findViewById(R.id.video_item_viewpager);
        assertNull(tabs.getAdapter());
    }

    @Test
    public void theEndOfTheVideoCompletesTheItemAndOpensTheNext() throws Exception {
        List<Intent> opened = new ArrayList<>();
        // Registered before play() so no OPEN_COURSE_ITEM broadcast can go out before the receiver
        // exists; each one received is recorded for the assertions.
        LocalBroadcastManager.getInstance(home).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                opened.add(intent);
            }
        }, new IntentFilter("OPEN_COURSE_ITEM"));
        ExoPlayerActivity activity = play();
        ExoPlayerFragment fragment = (ExoPlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.top_section);
        // Calls the fragment's playback-state callback directly with STATE_ENDED, so the end is
        // reached without playing the file.
        fragment.onPlaybackStateChanged(Player.STATE_ENDED);
        idle();
        // The ended state shows the next/previous sheet under the tag "next_prev"; its next label
        // is what the user taps.
        NextPrevBottomSheet sheet = (NextPrevBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("next_prev");
        sheet.requireView().findViewById(R.id.next_item_label).performClick();
        Courses courses = Backend.get().module(Courses.class);
        // Polls until both the broadcast has arrived and the server report contains "true", as the
        // two can land at different times; the looser "true" check is narrowed below to i1 being
        // completed.
        Screens.waitFor("the player never moved on", () -> !opened.isEmpty()
                && courses.report(Backend.get().module(Accounts.class).user("u1"), "course-owned-1").toString().contains("true"));
        // The broadcast carries the action "next" together with the id of the item just finished,
        // i1, not the id of the item that follows, and the player screen is finishing.
        assertEquals("next", opened.get(0).getStringExtra("ACTION"));
        assertEquals("i1", opened.get(0).getStringExtra("CURRENT_ITEM_ID"));
        assertTrue(activity.isFinishing());
        String report = courses.report(Backend.get().module(Accounts.class).user("u1"), "course-owned-1").toString();
        assertTrue(report, report.contains("\"i1\"") && report.contains("\"completed\":true"));
    }
}
