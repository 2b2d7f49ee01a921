/*
 * Adds a second assessment to a package in the backend catalogue, opens the package page as a
 * search result does, switches its pager to the "Tests" tab and checks that the tab's grid lists
 * both assessments. The grid is found through the fragment manager and read only after it has been
 * laid out, so its first two rows exist.
 */
package app.fragments;

import static app.fragments.AssessmentListFragmentTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.StorePackageDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Catalogue;
import testing.AppTestRunner;
import testing.Screens;
import testing.Start;

/** A package page's tests tab: the package's assessments. */
@RunWith(AppTestRunner.class)
public class AssessmentsFragmentTest {
    @Before
    public void signIn() throws Exception {
        Backend.get().reset();
        Start.signIn("asha@example.com", "asha-pass1");
    }

    @Test
    public void aPackagesTestsTabListsItsAssessments() throws Exception {
        // Appending "assess-2" to the package's assessments array is what makes the grid count two
        // below.
        Backend.get().module(Catalogue.class).product("pack-1").getAsJsonArray("galridex:assessments").add("assess-2");
        // as a search result opens a package
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StorePackageDetailActivity.class)
                .putExtra("PACKAGE_URL", "readers-starter-pack");
        StorePackageDetailActivity page = Robolectric.buildActivity(StorePackageDetailActivity.class, intent).setup().get();
        ViewPager pager = page.findViewById(R.id.bookStoreBookDetailViewPager);
        // The pager gets its adapter after the package loads, so the tabs are looked up only once
        // it is set.
        Start.waitFor("no tabs", () -> pager.getAdapter() != null);
        // The tab is found by its title instead of a fixed index; setCurrentItem with false
        // switches at once without a scroll animation. With no "Tests" tab, the current page stays
        // as it was.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (pager.getAdapter().getPageTitle(i).equals("Tests")) pager.setCurrentItem(i, false);
        }
        Screens.laidOut(pager, 1080, 1920);
        // A one-element array lets the lambda passed to waitFor read a value assigned inside the
        // loop, since a lambda may only capture effectively final locals.
        RecyclerView[] grid = new RecyclerView[1];
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof AssessmentsFragment) grid[0] = f.requireView().findViewById(R.id.bs_books_gridview);
        }
        Start.waitFor("no assessments", () -> grid[0].getAdapter().getItemCount() == 2);
        // Rows exist only after layout, so getChildAt(0) and getChildAt(1) are read after this
        // call.
        Screens.laidOut(grid[0], 1080, 1920);
        assertEquals("Algebra quiz", text(grid[0].getChildAt(0), R.id.bs_package_item_title));
        assertEquals("Galridex Academy", text(grid[0].getChildAt(0), R.id.bs_package_item_publisher));
        assertEquals("Motion drill", text(grid[0].getChildAt(1), R.id.bs_package_item_title));
    }
}
