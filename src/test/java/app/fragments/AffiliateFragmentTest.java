/*
 * Runs on the home screen that AtHome provides. The test opens the affiliate dashboard and finds
 * its two AffiliateFragment tabs by their IS_LINK argument. It waits until each tab has one row,
 * then checks the share link, which carries Asha's affCode, and her code naming its course.
 * Copying the link puts the URL on the clipboard.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.AffiliateActivity;

import org.junit.Test;

import testing.AtHome;
import testing.Buyer;
import testing.Start;

/** The affiliate dashboard: a link to share for each course (with her refer code), and her own codes; a link is copied. */
public class AffiliateFragmentTest extends AtHome {

    @Test
    public void linksCarryHerReferCodeAndCodesNameTheirCourse() throws Exception {
        FragmentActivity dashboard = Buyer.open(new Intent(home, AffiliateActivity.class));
        RecyclerView links = list(dashboard, true);
        RecyclerView codes = list(dashboard, false);
        // Both lists load asynchronously, so the poll waits until each has exactly one row.
        Start.waitFor("the links and codes never loaded", () -> rows(links) == 1 && rows(codes) == 1);

        View link = row(links);
        assertEquals("Paid course one", ((TextView) link.findViewById(R.id.thumbnail_title)).getText().toString());
        // The course's store URL with her refer code added as the affCode query parameter.
        String url = "https://demo.example/s/store/courses/description/course-paid-1--paid-course-one?affCode=ASHA01";
        assertEquals(url, ((TextView) link.findViewById(R.id.link_text)).getText().toString());
        View code = row(codes);
        assertEquals("AFF-U1", ((TextView) code.findViewById(R.id.link_text)).getText().toString());
        assertEquals("Paid course one", ((TextView) code.findViewById(R.id.thumbnail_title)).getText().toString());

        link.findViewById(R.id.link_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the URL on the clipboard as its first item.
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The list of the links tab or the codes tab. */
    private static RecyclerView list(FragmentActivity dashboard, boolean links) throws InterruptedException {
        Fragment[] tab = new Fragment[1];
        Start.waitFor("no such tab", () -> {
            for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
                // Only AffiliateFragment instances are checked, and a tab matches when its IS_LINK
                // argument equals the requested kind.
                if (f instanceof AffiliateFragment && f.getArguments().getBoolean("IS_LINK") == links) tab[0] = f;
            }
            // A tab is usable only once its view exists, because the list is found inside it.
            return tab[0] != null && tab[0].getView() != null;
        });
        return tab[0].getView().findViewById(R.id.course_items_list);
    }

    private static int rows(RecyclerView list) {
        // A list with no adapter yet counts as zero rows, so the poll can run before loading
        // finishes.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list) {
        // Measuring and laying out at a fixed 1080x2000 makes the RecyclerView create its child
        // views, and child 0 is then the first row.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        return list.getChildAt(0);
    }
}
