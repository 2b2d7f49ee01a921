/*
 * Builds the forum pager's fragments on demand. Positions 0 and 1 get a DiscussionFragment whose
 * FEED_TYPE argument is "All" or "Mine", and any later position gets a TrendsFragment. The page
 * count follows the titles array, and only the current fragment is resumed.
 */
package app.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.fragments.DiscussionFragment;
import app.fragments.TrendsFragment;

/**
 * The public forum's pages: the organisation feed, the user's own posts and the trending
 * hashtags. Without titles (signed out) there is the organisation feed alone.
 */
public class DiscussionPagerAdapter extends FragmentStatePagerAdapter {
    private static final String[] FEED_TYPES = {"All", "Mine"};
    private final String[] titles;

    public DiscussionPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // With three titles the pages are All, Mine and Trends. With null titles only position 0,
        // the All feed, exists.
        return titles == null ? 1 : titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        if (position >= FEED_TYPES.length) {
            return new TrendsFragment();
        }
        Fragment fragment = new DiscussionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("FEED_TYPE", FEED_TYPES[position]);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An empty title is used when no titles were given.
        return titles == null ? "" : titles[position];
    }
}
