/*
 * Puts the course list fragment into home's frame, opens the filters screen from its button, ticks
 * one author and applies the filter. The filters screen's result is then fed back to home through
 * receiveResult, paired with the intent home asked with, and the test checks that the list has
 * narrowed. row finds a value's row by the start of its label.
 */
package com.galridex.reader.activity;

import static app.membership.StoreFragment2Test.shownWhen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.fragments.CourseFilterFragment;

import com.galridex.kautilya.reader.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import testing.AtHome;
import testing.Screens;

/** Filters: the store's filtered course list opens the filters, and the values ticked there narrow it. */
@Config(qualifiers = "w400dp-h4000dp")
public class StoreFiltersActivityTest extends AtHome {

    @Test
    public void tickedAuthorNarrowsTheCourseList() throws Exception {
        // the old store shows the filtered list in its frame for a "filterview" theme, for courses
        CourseFilterFragment courses = new CourseFilterFragment();
        Bundle args = new Bundle();
        args.putString("ITEM_TYPE", "courses");
        courses.setArguments(args);
        // commitNow attaches the fragment at once, so its view exists for the check on the next
        // line.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, courses).commitNow();
        shownWhen(courses.getView(), "Intro to Chemistry");

        courses.getView().findViewById(R.id.filter_button).performClick();
        // Peeking leaves the started intent in the queue so nextScreen can still open it, and
        // keeps the request that the result must be routed back with.
        Intent asked = shadowOf(home).peekNextStartedActivityForResult().intent;
        StoreFiltersActivity filters = (StoreFiltersActivity) Screens.open(Screens.nextScreen(home));
        ViewGroup types = filters.findViewById(R.id.filter_types_list);
        // The filters screen lists four filter types, and the second one, at index 1, is author.
        Screens.waitFor("no filter types", () -> types.getChildCount() == 4);
        types.getChildAt(1).performClick(); // author
        RecyclerView values = filters.findViewById(R.id.filters_list);
        // Each value's label ends with a count of matching courses in parentheses, so the row is
        // looked up by its prefix.
        shownWhen(values, "Anita Rao (2)");
        row(values, "Anita Rao").findViewById(R.id.filter_checkbox).performClick();
        assertEquals("Anita Rao", ((TextView) filters.findViewById(R.id.selected_filters_text)).getText().toString());
        filters.findViewById(R.id.apply_filters_button).performClick();

        // The result is delivered against the original request, after which the list should show
        // the biology course and no longer the chemistry one.
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        String shown = shownWhen(courses.getView(), "Cell Biology");
        assertFalse(shown, shown.contains("Intro to Chemistry"));
    }

    private static View row(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.filter_textview);
            // Prefix matching allows for the count suffix. Throwing here, instead of returning
            // null, makes the failure name the missing label.
            if (text.getText().toString().startsWith(label)) return list.getChildAt(i);
        }
        throw new AssertionError("no " + label);
    }
}
