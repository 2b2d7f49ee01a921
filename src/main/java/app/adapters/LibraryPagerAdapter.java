/*
 * Supplies the library pager's fragments. Position 0 is a MyCoursesFragment and every other
 * position is a LiveSessionsFragment. The page count and titles both come from the titles list, so
 * that list decides how many tabs exist.
 */
package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import app.fragments.MyCoursesFragment;
import app.livesessions.LiveSessionsFragment;

/**
 * The library's tabs: the user's courses, then the live sessions, titled by the given list.
 */
public class LibraryPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<String> titles;

    public LibraryPagerAdapter(FragmentManager fragmentManager, ArrayList<String> titles) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on each call. FragmentStatePagerAdapter saves and restores their
        // state, and only the current fragment is resumed.
        return position == 0 ? new MyCoursesFragment() : new LiveSessionsFragment();
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
