/*
 * Signs in a buyer with the organisation's community setting off, opens the community tab and
 * finds the forum feed nested in the community fragment's own child manager. It then switches the
 * forum's pager to its third page, waits for the trends list there, and reads the first trend's
 * label. Tapping that row must start a feed screen that lists exactly two posts. Backend state is
 * reset before each test.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.ids.ViewIds;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.TrendingFeedsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import backend.Backend;
import backend.Organisation;
import testing.AppTestRunner;
import testing.Buyer;
import testing.Screens;

/** The forum's trends page lists the hashtags, most used first; one opens the posts that carry it. */
@RunWith(AppTestRunner.class)
public class TrendsFragmentTest {
    @Before
    public void fresh() {
        // Gives each test the same seeded backend, so settings changed by one test do not carry
        // into the next.
        Backend.get().reset();
    }

    @Test
    public void aTrendingHashtagOpensItsFeed() throws Exception {
        // The test expects the community tab to host the forum feed once this setting is "false".
        Backend.get().module(Organisation.class).set("org1", "orgCommunityEnabled", "false");
        FragmentActivity home = (FragmentActivity) Buyer.home();
        home.findViewById(R.id.community).performClick();
        // A one-element array lets the polling lambda hand back the fragment it finds, since a
        // lambda may only capture effectively final locals.
        DiscussionsFeedFragment[] forum = new DiscussionsFeedFragment[1];
        Screens.waitFor("no forum", () -> {
            Fragment community = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            // The forum feed is looked up in the community fragment's child manager under the same
            // container id. The isAdded check keeps the lookup from asking an unattached fragment
            // for its child manager, which throws.
            Fragment feed = community == null || !community.isAdded() ? null : community.getChildFragmentManager().findFragmentById(R.id.frame_container);
            if (feed instanceof DiscussionsFeedFragment && feed.getView() != null) forum[0] = (DiscussionsFeedFragment) feed;
            return forum[0] != null;
        });
        ViewPager pages = forum[0].requireView().findViewById(ViewIds.store_home_viewpager);
        // Switching to page index 2 is what the next wait relies on to find a TrendsFragment with
        // a view among the forum's children.
        pages.setCurrentItem(2);
        RecyclerView[] trends = new RecyclerView[1];
        Screens.waitFor("no trends", () -> {
            for (Fragment f : forum[0].getChildFragmentManager().getFragments()) {
                if (f instanceof TrendsFragment && f.getView() != null) trends[0] = f.requireView().findViewById(R.id.discussion_vertical_list);
            }
            // Exactly three rows means the list is attached and bound, so reading row 0 is not
            // racing the adapter.
            return trends[0] != null && trends[0].getChildCount() == 3;
        });
        assertEquals("#exam", ((TextView) trends[0].getChildAt(0).findViewById(R.id.txt_trend_label)).getText().toString());

        // Row 0 is the "#exam" trend checked above.
        trends[0].getChildAt(0).performClick();
        FragmentActivity feed = (FragmentActivity) Screens.open(Screens.nextScreen(home, TrendingFeedsActivity.class));
        RecyclerView posts = feed.findViewById(R.id.discussion_vertical_list);
        Screens.waitFor("the feed shows other than the two #exam posts", () -> posts.getAdapter().getItemCount() == 2);
    }
}
