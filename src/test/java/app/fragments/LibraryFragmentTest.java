package app.fragments;

import static app.membership.StoreFragment2Test.shownWhen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.HomeScreenActivity;
import com.galridex.reader.activity.ReflowReaderActivity;
import com.galridex.reader.activity.ReflowReaderActivityTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.Orders;
import testing.AtHome;
import testing.Buyer;
import testing.MeetingScreens;
import testing.Screens;

/**
 * The library of books (job 6): a free e-book added from its store page and a bought one both stand under "All eBooks",
 * where the added book's "Go to library" lands, and a book tapped there opens whole in the reader.
 */
@Config(qualifiers = "w411dp-h731dp-420dpi")
public class LibraryFragmentTest extends AtHome {

    @After
    public void leave() {
        ReflowReaderActivityTest.closeBooks();
    }

    @Test
    public void goToLibraryListsTheBooksSheHoldsAndOpensOneWhole() throws Exception {
        Backend.get().module(Orders.class).enrol("u1", "book2", "book", "ORDER-BOOK2"); // bought through checkout
        HomeScreenActivity library = (HomeScreenActivity) Screens.open(Buyer.goToLibrary(home));
        ViewPager tabs = library.findViewById(R.id.organizationLibraryViewPager);
        assertEquals("All eBooks", tabs.getAdapter().getPageTitle(tabs.getCurrentItem()));
        Fragment allEbooks = (Fragment) tabs.getAdapter().instantiateItem(tabs, tabs.getCurrentItem());
        String shown = shownWhen(allEbooks.getView(), "Physics Formula Sheets");
        assertTrue(shown, shown.contains("Algebra Basics"));

        RecyclerView books = allEbooks.getView().findViewById(R.id.org_book_gridview);
        Button download = MeetingScreens.row(books, "Physics Formula Sheets").findViewById(R.id.library_button_download);
        download.performClick(); // a PDF book opens once on the device
        assertEquals("Downloading", download.getText().toString());
        MeetingScreens.row(books, "Algebra Basics").performClick();
        ReflowReaderActivity reader = ReflowReaderActivityTest.openBook(ReflowReaderActivity.class,
                Screens.nextScreen(library, ReflowReaderActivity.class));
        ReflowReaderActivityTest.waitForPage(reader, "Letters stand for numbers");
        ReflowReaderActivityTest.tap(reader, 1); // "Equations" opens to show its sections, which the sample leaves out
        ReflowReaderActivityTest.tap(reader, 3);
        ReflowReaderActivityTest.waitForPage(reader, "x = 2 or x = 3");
    }
}
