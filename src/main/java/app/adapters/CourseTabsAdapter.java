/*
 * Maps a caller-supplied list of tab titles to course-store fragments. getCount and getPageTitle
 * read that list directly. getItem picks a fragment by comparing the tab's title text against
 * localized strings, so the caller must pass exactly those localized values for a tab to get a
 * fragment.
 */
package app.adapters;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import app.fragments.AssessmentsFragment;
import app.fragments.BookDescriptionFragment;
import app.fragments.BookstoreBooksFragment;
import app.fragments.StoreVideosFragment;

import java.util.ArrayList;

/**
 * Adapter for the course tabs
 */
public class CourseTabsAdapter extends FragmentPagerAdapter {
    private String webUrl;
    private ArrayList<String> titles;

    private Activity activity;
    private ApplicationLevel appLevel;

    public CourseTabsAdapter(FragmentManager fm, ArrayList<String> titles, Activity activity, String url) {
        super(fm);
        this.activity = activity;
        appLevel = ApplicationLevel.getInstance();
        webUrl = url;
        // The list is kept by reference, not copied, so the caller's order and contents define the
        // tabs.
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int tabIndex) {
        Fragment fragment = null;
        Bundle bundle = null;
        // Matching is by text rather than index, so tab order can vary, and a title equal to none
        // of the five strings leaves fragment null. The courses and eBooks tabs share one fragment
        // class and differ only in ITEM_TYPE.
        if (titles.get(tabIndex).equals(appLevel.getLocalizedString(R.string.courses, "courses"))) {
            fragment = new BookstoreBooksFragment();
            bundle = new Bundle();
            bundle.putString("ITEM_TYPE", "courses");
            fragment.setArguments(bundle);
        } else if (titles.get(tabIndex).equals(appLevel.getLocalizedString(R.string.ebooks, "ebooks"))) {
            fragment = new BookstoreBooksFragment();
            bundle = new Bundle();
            bundle.putString("ITEM_TYPE", "eBooks");
            fragment.setArguments(bundle);
        } else if (titles.get(tabIndex).equals(appLevel.getLocalizedString(R.string.STORE_ASSESSMENTS_TAB, "STORE_ASSESSMENTS_TAB"))) {
            // The assessment and video tabs are created without an arguments bundle.
            fragment = new AssessmentsFragment();
        } else if (titles.get(tabIndex).equals(appLevel.getLocalizedString(R.string.videos, "videos"))) {
            fragment = new StoreVideosFragment();
        } else if (titles.get(tabIndex).equals(appLevel.getLocalizedString(R.string.coursedescription, "coursedescription"))) {
            fragment = new BookDescriptionFragment();
            bundle = new Bundle();
            bundle.putString("ITEM_TYPE", "packages");
            bundle.putString("ITEM_WEB_URL", webUrl);
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
