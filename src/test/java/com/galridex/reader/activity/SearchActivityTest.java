/*
 * Opens search from the store fragment's search button and submits queries through the keyboard's
 * search action, then reads the text of the results pager. A matching query lists the physics
 * course but not Cell Biology. Tapping a result starts the course page with its slug. A query with
 * no match shows the empty-results message.
 */
package com.galridex.reader.activity;

import static app.membership.StoreFragment2Test.shownWhen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.ids.ViewIds;
import app.membership.StoreFragment2;

import com.galridex.kautilya.reader.R;

import org.junit.Test;

import testing.AtHome;
import testing.Screens;

/** Search: the store's search button opens the search screen, whose results open the item's page. */
public class SearchActivityTest extends AtHome {

    @Test
    public void searchFindsMatchingCoursesAndSaysWhenNothingMatches() throws Exception {
        // The store is found among home's fragments by type; get() throws and fails the test if
        // none is attached.
        StoreFragment2 store = (StoreFragment2) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StoreFragment2).findFirst().get();
        store.getBinding().searchButton.performClick();
        SearchActivity search = (SearchActivity) Screens.open(Screens.nextScreen(home));

        EditText input = search.findViewById(R.id.search_input);
        input.setText("physics");
        // Calling onEditorAction with IME_ACTION_SEARCH is what runs the search; setting the text
        // alone does not.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String shown = shownWhen(search.findViewById(R.id.search_view_pager), "Foundations of Physics");
        assertFalse(shown, shown.contains("Cell Biology"));

        RecyclerView results = search.findViewById(ViewIds.course_items_list);
        // The first laid-out child is taken as the physics course, which the check above showed is
        // listed without the biology one.
        results.getChildAt(0).performClick();
        assertEquals("foundations-of-physics", Screens.nextScreen(search).getStringExtra("COURSE_WEB_URL"));

        input.setText("astrology");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shownWhen(search.findViewById(R.id.search_view_pager), "No results found.");
    }
}
