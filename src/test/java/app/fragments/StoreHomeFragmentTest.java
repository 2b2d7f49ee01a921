/*
 * Opens the older home screen on its Store tab and checks that the content frame, once it shows
 * one catalogue course, also shows another. shownWhen, shared from the membership store test,
 * waits for the first title and returns a string. That string is then searched for the second
 * title and also serves as the failure message.
 */
package app.fragments;

import static app.membership.StoreFragment2Test.shownWhen;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.HomeScreenActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import testing.AtHome;
import testing.Screens;

/** The older home's store: its Store section shows the store's tabs with the catalogue's courses. */
@Config(qualifiers = "w400dp-h4000dp")
public class StoreHomeFragmentTest extends AtHome {

    @Test
    public void storeSectionListsTheCourses() throws Exception {
        HomeScreenActivity older = (HomeScreenActivity) Screens.open(new Intent(home, HomeScreenActivity.class).putExtra("GO_TO_TAB", "Store"));
        String shown = shownWhen(older.findViewById(R.id.content_frame), "Cell Biology");
        assertTrue(shown, shown.contains("Intro to Chemistry"));
    }
}
