package app.fragments;

import static app.membership.StoreFragment2Test.shownWhen;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.HomeScreenActivity;
import com.galridex.reader.activity.StoreBookDetailActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.Orders;
import testing.AtHome;
import testing.Screens;

/** The library of books (job 6): a free e-book added from its store page and a bought one both stand under "All eBooks". */
@Config(qualifiers = "w400dp-h2000dp")
public class LibraryFragmentTest extends AtHome {

    @Test
    public void myEbooksListsTheBooksSheHolds() throws Exception {
        StoreBookDetailActivity free = (StoreBookDetailActivity) Screens.open(
                new Intent(home, StoreBookDetailActivity.class).putExtra("BOOK_WEB_URL", "algebra-basics"));
        shownWhen(free.getWindow().getDecorView(), "Algebra Basics");
        free.findViewById(R.id.bs_book_buy).performClick();
        Orders orders = Backend.get().module(Orders.class);
        Screens.waitFor("the free book was not added", () -> orders.isEnrolled("u1", "book1"));
        orders.enrol("u1", "book2", "book", "ORDER-BOOK2"); // bought through checkout

        HomeScreenActivity library = (HomeScreenActivity) Screens.open(
                new Intent(home, HomeScreenActivity.class).putExtra("GO_TO_TAB", "My eBooks"));
        ViewPager tabs = library.findViewById(R.id.organizationLibraryViewPager);
        tabs.setCurrentItem(2);
        String shown = shownWhen(tabs, "Physics Formula Sheets");
        assertTrue(shown, shown.contains("Algebra Basics"));
    }
}
