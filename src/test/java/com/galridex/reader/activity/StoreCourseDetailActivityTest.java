/*
 * Waits for a course card to appear in the home feed, taps it, and checks that the course page
 * shows the course's title, selling price and MRP. The tall screen qualifier gives the feed room
 * to lay out many cards at once. card searches the view tree for the row whose heading matches the
 * title.
 */
package com.galridex.reader.activity;

import static app.membership.StoreFragment2Test.shownWhen;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ids.ViewIds;

import com.galridex.kautilya.reader.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import testing.AtHome;
import testing.Screens;

/** Course details: a store card opens the course page with its prices and its learners' reviews. */
@Config(qualifiers = "w400dp-h4000dp")
public class StoreCourseDetailActivityTest extends AtHome {

    @Test
    public void storeCardOpensTheCoursePageWithItsPrices() throws Exception {
        View feed = home.findViewById(ViewIds.list);
        // Cards only arrive after the feed loads, so each poll requests a layout to let the list
        // bind new rows before the tree is searched again.
        Screens.waitFor("no card", () -> {
            feed.requestLayout();
            return card(feed, "Foundations of Physics") != null;
        });
        card(feed, "Foundations of Physics").performClick();
        StoreCourseDetailActivity course = (StoreCourseDetailActivity) Screens.open(Screens.nextScreen(home));

        shownWhen(course.binding.getRoot(), "Foundations of Physics");
        assertEquals("₹1499", course.binding.txtPrice.getText().toString());
        assertEquals("₹2999", course.binding.txtMrp.getText().toString());
    }

    /** The store card that shows this title. */
    static View card(View v, String title) {
        TextView heading = v.findViewById(R.id.heading);
        View card = v.findViewById(R.id.root_card);
        // A view matches when it holds both a heading and a root_card, its parent is a
        // RecyclerView, and its heading text is exactly the title. The parent check keeps the
        // match on a list row rather than on an enclosing container.
        if (card != null && heading != null && v.getParent() instanceof androidx.recyclerview.widget.RecyclerView && title.equals(heading.getText().toString())) return card;
        // When there is no match here, the search goes depth-first through the children. The first
        // match found wins, and the result is null when none matches.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = card(((ViewGroup) v).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }
}
