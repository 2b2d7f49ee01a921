/*
 * Builds the pager tabs for the library section named by libraryType, with one fragment per tab
 * title. initTabs chooses the titles once, from the constructor. getItem creates a new fragment of
 * the section's kind and passes its tab title as an argument, plus the search query for eBooks.
 * getCount and getPageTitle read the same title list, so the number of tabs and their labels stay
 * in step.
 */
package app.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.fragments.AssessmentListFragment;
import app.fragments.LibraryFragment2;
import app.fragments.VideoListFragment;


import java.util.ArrayList;

public class LibraryTabsAdapter extends FragmentStatePagerAdapter {
    private String searchQuery;
    private String libraryType;
    private ArrayList<String> tabTitles;
    /**
     * Static, so every instance shares it; initTabs resets it to 0 only when it recognizes the
     * library type.
     */
    public static int currentTab;

    public LibraryTabsAdapter(FragmentManager fm, String libraryType, String searchQuery) {
        super(fm);
        this.libraryType = libraryType;
        this.searchQuery = searchQuery;
        initTabs();
    }

    private void initTabs() {
        tabTitles = new ArrayList<>();

        if (libraryType.equals("My eBooks")) {
            tabTitles.add("Recent");
            tabTitles.add("Downloaded");
            tabTitles.add("All eBooks");
        }
        else if(libraryType.equals("My Assessments")) {
            tabTitles.add("Recent");
            tabTitles.add("All Assessments");
            tabTitles.add("Upcoming");
        }
        else if(libraryType.equals("My Videos")) {
            tabTitles.add("All Videos");
        }
        else {
            // For an unrecognized type the title list stays empty, so getCount returns 0 and
            // currentTab keeps its old value.
            return;
        }
        currentTab = 0;
    }

    @Override
    public int getCount() {
        return tabTitles.size();
    }

    @Override
    public Fragment getItem(int position) {
        Bundle data = new Bundle();
        Fragment fragment = null;

        if (libraryType.equals("My eBooks")) {
            fragment = new LibraryFragment2();
            data.putString("TAB_TITLE", tabTitles.get(position));
            data.putString("SEARCH_QUERY", searchQuery);
        }
        else if(libraryType.equals("My Assessments")) {
            fragment = new AssessmentListFragment();
            data.putString("TAB_TITLE", tabTitles.get(position));
        }
        else if(libraryType.equals("My Videos")) {
            fragment = new VideoListFragment();
            data.putString("TAB_TITLE", tabTitles.get(position));
        }
        else {
            // Only reached for unrecognized types, where getCount is already 0.
            return null;
        }

        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles.get(position);
    }
}
