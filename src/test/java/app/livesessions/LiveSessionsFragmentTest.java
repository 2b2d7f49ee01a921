/*
 * Registers user u2 for two sessions, switches the organisation's home screen to the tabbed
 * library and signs in. It then opens the library and finds the live sessions fragment one level
 * below the activity's fragments. The titles in the happening-now list and in the main list are
 * read and compared. The test then taps Join now on the main list's first row, expecting the
 * meeting screen with its ids. Last, it selects the past chip and checks that the live session has
 * left the list.
 */
package app.livesessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.ZoomLiveClassActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import backend.Accounts;
import backend.Backend;
import backend.LiveSessions;
import testing.AppTestRunner;
import testing.Screens;

/** The learner's live sessions in the library: happening now, upcoming and past, and joining the live one. */
@RunWith(AppTestRunner.class)
public class LiveSessionsFragmentTest {
    @Before
    public void cleanBackend() {
        // Each test starts from the seeded backend, so the registrations made below do not leak.
        Backend.get().reset();
    }

    /** The first fragment of this type shown anywhere under the activity, once it has a view. */
    private static LiveSessionsFragment sessionsTab(Activity home) throws InterruptedException {
        // A holder array lets the polling lambda return the fragment it finds.
        Object[] found = new Object[1];
        Screens.waitFor("no live sessions tab", () -> {
            for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
                // Searches only the children of the activity's fragments, one level deep.
                // Fragments that are not added contribute an empty list, since asking an
                // unattached fragment for its child manager throws.
                for (Fragment child : f.isAdded() ? f.getChildFragmentManager().getFragments() : java.util.List.<Fragment>of()) {
                    // Each match overwrites the previous one, so if there are several the last one
                    // scanned is kept.
                    if (child instanceof LiveSessionsFragment && child.getView() != null) found[0] = child;
                }
            }
            return found[0] != null;
        });
        return (LiveSessionsFragment) found[0];
    }

    private static String titles(View root, int listId) {
        RecyclerView list = root.findViewById(listId);
        // A tall 20000 px layout gives every row a view before its texts are collected.
        Screens.laidOut(list, 1080, 20000);
        return Screens.texts(list);
    }

    @Test
    public void theLearnersSessionsAreSplitIntoHappeningNowUpcomingAndPast() throws Exception {
        LiveSessions sessions = Backend.get().module(LiveSessions.class);
        sessions.register("u2", "ls1");
        sessions.register("u2", "ls4");
        // the organisation shows the library as tabs: courses, then live sessions
        Backend.get().module(Accounts.class).setOrgSetting("org1", "UIConfig", "{\"mobileHomeScreenV2\": true, \"leftSidebar\": true}");
        Activity home = Screens.open(Screens.signIn("ravi@example.com", "ravi-pass2"));
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.library);
        View tab = sessionsTab(home).requireView();

        // Polls until both lists are visible and filled. titles lays each list out again on every
        // poll, so rows bound late are still picked up.
        Screens.waitFor("no upcoming sessions", () -> tab.findViewById(R.id.list).getVisibility() == View.VISIBLE
                && tab.findViewById(R.id.happening_now_list).getVisibility() == View.VISIBLE && titles(tab, R.id.list).contains("Quick revision")
                && !titles(tab, R.id.happening_now_list).isEmpty());
        String now = titles(tab, R.id.happening_now_list);
        // The message argument prints the collected titles if the check fails.
        assertTrue(now, now.contains("Algebra live: solving equations") && !now.contains("Quick revision"));
        String upcoming = titles(tab, R.id.list);
        // The live session is also in the main list, placed ahead of the "Quick revision" session.
        assertTrue(upcoming, upcoming.indexOf("Algebra live") >= 0 && upcoming.indexOf("Algebra live") < upcoming.indexOf("Quick revision: fractions"));

        // the live one's "Join now" opens the meeting screen
        RecyclerView list = tab.findViewById(R.id.list);
        // Row 0 is the live session, by the ordering checked above. Its button with this id is the
        // one that serves as Join now.
        list.getChildAt(0).findViewById(R.id.view_recording_button).performClick();
        Intent live = Screens.nextScreen(home, ZoomLiveClassActivity.class);
        // The meeting screen receives both the meeting number and the session's id ls1.
        assertEquals("81200000001", live.getStringExtra("ZOOM_MEETING_ID"));
        assertEquals("ls1", live.getStringExtra("ITEM_ID"));

        // The past chip swaps the main list's contents for past sessions.
        tab.findViewById(R.id.past_chip_layout).performClick();
        Screens.waitFor("the past sessions never came", () -> titles(tab, R.id.list).contains("History quiz night"));
        // indexOf gives -1 when the live session's title is absent.
        assertEquals(-1, titles(tab, R.id.list).indexOf("Algebra live"));
    }
}
