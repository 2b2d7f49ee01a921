/*
 * Supplies a single-tab pager for an assessment. The constructor stores the web URL and builds one
 * localized title, and getCount reports that one page. getItem turns index 0 into a description
 * fragment whose arguments mark the item type and carry the URL.
 */
package app.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import app.fragments.BookDescriptionFragment;

import java.util.ArrayList;

/**
 * Adapter for the assessment description tab
 */
public class AssessmentPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<String> titles;
    private String webUrl;

    public AssessmentPagerAdapter(FragmentManager fm, String url) {
        super(fm);
        this.webUrl = url;
        this.titles = new ArrayList<String>();
        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        titles.add(appLevel.getLocalizedString(R.string.coursedescription, "coursedescription"));
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int tabIndex) {
        Fragment fragment = null;
        // Only index 0 is built, matching the single title added in the constructor, so adding a
        // title means adding a branch here too.
        if (tabIndex == 0) {
            fragment = new BookDescriptionFragment();
            Bundle bundle = new Bundle();
            bundle.putString("ITEM_TYPE", "assessments");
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
