/*
 * A Robolectric test opens the view-all live sessions screen while signed in. It reads the card
 * titles in order, first for the upcoming filter and then for the past filter. It then checks that
 * tapping a card starts that session's landing page with its id. The backend is reset first, so
 * the same sessions are listed on every run.
 */
package com.galridex.reader.home.livesessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import testing.AppTestRunner;
import testing.Screens;

/** The live sessions list, upcoming first, then the past ones, newest first (the view-all screen). */
@RunWith(AppTestRunner.class)
public class ViewAllLiveSessionsActivityTest {
    @Before
    public void cleanBackend() {
        Backend.get().reset();
    }

    /** The titles the list shows, top to bottom. */
    private static String titles(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The 20000-tall layout lets the RecyclerView bind every row at once, so the titles cover
        // the whole list and not just the first screenful.
        Screens.laidOut(list, 1080, 20000);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each title is followed by '|', so an empty list gives an empty string and two rows
            // give "A|B|".
            titles.append(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.heading)).getText()).append('|');
        }
        return titles.toString();
    }

    @Test
    public void upcomingAndPastSessionsAreListedInTheirOrderAndACardOpensItsPage() throws Exception {
        Screens.signIn("ravi@example.com", "ravi-pass2");
        // as the store home's live-sessions row opens it ("view all")
        Activity all = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ViewAllLiveSessionsActivity.class));
        Screens.waitFor("no sessions listed", () -> !titles(all).isEmpty());
        assertEquals("Algebra live: solving equations|Quick revision: fractions|Essay writing clinic|Physics masterclass: motion|", titles(all));

        all.findViewById(R.id.past_chip).performClick();
        // The past filter loads asynchronously, so waiting for the first past title avoids reading
        // the upcoming rows that are still shown.
        Screens.waitFor("the past sessions never came", () -> titles(all).startsWith("Chemistry"));
        assertEquals("Chemistry: the periodic table|History quiz night|", titles(all));

        RecyclerView list = all.findViewById(R.id.recycler_view);
        // Row 1 of the past list is History quiz night, whose page is session ls6.
        list.getChildAt(1).performClick();
        Intent page = Screens.nextScreen(all);
        assertEquals(LiveSessionsLandingPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("ls6", page.getStringExtra("ITEM_ID"));
        assertTrue(all.findViewById(R.id.empty_state).getVisibility() != View.VISIBLE);
        assertFalse(all.isFinishing());
    }
}
