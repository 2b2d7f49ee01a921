/*
 * Robolectric tests start from the home field inherited from AtHome and follow the store feed's
 * links. The All courses "View all" button opens a screen that loads courses a page at a time as
 * it scrolls. A section's arrow opens a list of only that section. The tall screen qualifier gives
 * the feed room to bind the sections that section() looks up by title.
 */
package com.galridex.reader.home.torvobex;

import static app.membership.StoreFragment2Test.shownWhen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ids.ViewIds;

import com.galridex.kautilya.reader.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import testing.AtHome;
import testing.Screens;

/** View all: the store's "View all" lists every course a page at a time; a section's arrow lists that section. */
@Config(qualifiers = "w400dp-h9000dp")
public class AllCategoryViewAllActivityTest extends AtHome {

    @Test
    public void viewAllListsEveryCourseAPageAtATime() throws Exception {
        RecyclerView feed = home.findViewById(ViewIds.list);
        shownWhen(feed, "All courses");
        section(feed, "All courses").findViewById(R.id.view_more_btn).performClick();
        // The screen is made short before view-all opens, so its content overflows and can be
        // scrolled to load more.
        RuntimeEnvironment.setQualifiers("h600dp");
        AllCategoryViewAllActivity all = (AllCategoryViewAllActivity) Screens.open(Screens.nextScreen(home));

        Screens.waitFor("no first page", () -> all.getBookAdapter().getBookItems().size() == 5);
        // Scrolling by the content's full height moves the view to its end, which is where the
        // next page is fetched.
        all.getBinding().scrollView.scrollTo(0, all.getBinding().scrollView.getChildAt(0).getHeight());
        // a device's next frame tells the scroll to the listeners; Robolectric draws no frames
        ReflectionHelpers.callInstanceMethod(all.getBinding().scrollView.getViewTreeObserver(), "dispatchOnScrollChanged");
        Screens.waitFor("no second page", () -> all.getBookAdapter().getBookItems().size() == 6);
        // Five items on the first page plus one on the second match the total count of 6, so no
        // further page is due.
        assertEquals(6, all.getTotalCount());
    }

    @Test
    public void sectionArrowListsThatSection() throws Exception {
        RecyclerView feed = home.findViewById(ViewIds.list);
        shownWhen(feed, "Available for free");
        section(feed, "Popular courses").findViewById(R.id.view_more).performClick();
        TorvoBexCourseViewAllActivity list = (TorvoBexCourseViewAllActivity) Screens.open(Screens.nextScreen(home));

        String shown = shownWhen(list.getBinding().bookRecycler, "World History");
        assertEquals("Popular courses", list.getBinding().titleText.getText().toString());
        // most learners first
        assertTrue(shown, shown.indexOf("Intro to Chemistry") < shown.indexOf("Foundations of Physics"));
    }

    /** The feed's section under this title. */
    private static View section(RecyclerView feed, String title) {
        // Only rows the RecyclerView has bound are searched; rows without a title view are
        // skipped, and no match fails the test.
        for (int i = 0; i < feed.getChildCount(); i++) {
            TextView titleView = feed.getChildAt(i).findViewById(R.id.txt_title);
            if (titleView != null && titleView.getText().toString().equals(title)) return feed.getChildAt(i);
        }
        throw new AssertionError("no section " + title);
    }
}
