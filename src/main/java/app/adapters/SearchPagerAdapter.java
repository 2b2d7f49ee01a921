/*
 * Builds the search pages for one home tab type. The constructor fixes the tab titles through
 * buildTabs, using tabType and the session's org settings. getItem then creates a fragment for
 * each page and stamps every bundle with the search flag and query. updateSearch swaps the query
 * and assessment id and calls notifyDataSetChanged. Because getItemPosition reports every page as
 * gone, the pager then rebuilds all fragments with the new values. setExtras and setAssessmentId
 * must be called before the pages they feed are created.
 */
package app.adapters;

import app.util.SessionManager;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import app.fragments.AffiliateFragment;
import app.fragments.BookmarkListFragment;
import app.fragments.DiscussionFragment;
import app.fragments.SearchResultsFragment;
import app.home.HomeTab;

import java.util.ArrayList;

/**
 * Adapter for the search result pages
 */
public class SearchPagerAdapter extends FragmentStatePagerAdapter {
    private final String tabType;
    private String searchQuery;
    private Bundle extras;
    private final Activity activity;
    private final ApplicationLevel appLevel;
    private String assessmentId;

    private ArrayList<String> titles;

    /**
     * tabType is compared case-insensitively against HomeTab constant names, so for example
     * "bookmarks" selects the bookmarks tab.
     */
    public SearchPagerAdapter(FragmentManager fm, Activity activity, String searchQuery, String tabType) {
        super(fm);
        this.activity = activity;
        this.searchQuery = searchQuery;
        this.tabType = tabType;
        appLevel = ApplicationLevel.getInstance();

        buildTabs();
    }

    private void buildTabs()
    {
        SessionManager sessionManager = SessionManager.getInstance(activity);
        titles = new ArrayList<String>();
        // Community, affiliate and bookmarks each get exactly one tab. Any other type falls
        // through to store tabs, where course access wins outright. Otherwise each enabled org
        // feature adds one tab in a fixed order, so the list can end up empty.
        if( tabType.equalsIgnoreCase(HomeTab.COMMUNITY.name()))
        {
            titles.add(appLevel.getLocalizedString(R.string.publicforum, "publicforum"));
        }
        else if( tabType.equalsIgnoreCase(HomeTab.AFFILIATE.name()))
        {
            titles.add(appLevel.getLocalizedString(R.string.affiliatelinks, "affiliatelinks"));
        }
        else if( tabType.equalsIgnoreCase(HomeTab.BOOKMARKS.name()))
        {
            titles.add(appLevel.getLocalizedString(R.string.bookmarks, "bookmarks"));
           
        }
        else if( sessionManager.isCourseAccessEnabled() ) {
            titles.add(appLevel.getLocalizedString(R.string.courses, "courses"));
        } else {

            if (sessionManager.isOrgFeatureEnabled("storeEbooks")) {
                titles.add(appLevel.getLocalizedString(R.string.ebooks, "ebooks"));
            }

            if (sessionManager.isOrgFeatureEnabled("storeAssessments")) {
                titles.add(appLevel.getLocalizedString(R.string.STORE_ASSESSMENTS_TAB, "STORE_ASSESSMENTS_TAB"));
            }

            if (sessionManager.isOrgFeatureEnabled("storeVideos")) {
                titles.add(appLevel.getLocalizedString(R.string.videos, "videos"));
            }

            if (sessionManager.isOrgFeatureEnabled("storePackages")) {
                titles.add(appLevel.getLocalizedString(R.string.packages, "packages"));
            }
        }
    }

    public void setAssessmentId(String assessmentId){
        this.assessmentId = assessmentId;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int tabIndex) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        // The community page uses the extras bundle itself. The search keys below are written into
        // the caller's bundle, so extras must be set before this page is built.
        if (tabType.equalsIgnoreCase(HomeTab.COMMUNITY.name())) {
            fragment = new DiscussionFragment();
            bundle = extras;
        } else if (tabType.equalsIgnoreCase(HomeTab.AFFILIATE.name())) {
            fragment = new AffiliateFragment();
            bundle.putBoolean("IS_LINK", true);
            fragment.setArguments(bundle);
        } else if (tabType.equalsIgnoreCase(HomeTab.BOOKMARKS.name())) {
            fragment = new BookmarkListFragment();
            bundle.putString("ASSESSMENT_id", assessmentId);
            fragment.setArguments(bundle);
        } else {
            // Store tabs are matched by their localized title, so these strings must equal the
            // ones buildTabs added; a title matching none leaves ITEM_TYPE unset.
            fragment = new SearchResultsFragment();
            if (titles.get(tabIndex).equals(appLevel.getLocalizedString(R.string.courses, "courses"))) {
                bundle.putString("ITEM_TYPE", "courses");
            } else if (titles.get(tabIndex).equals(appLevel.getLocalizedString(R.string.ebooks, "ebooks"))) {
                bundle.putString("ITEM_TYPE", "eBooks");
            } else if (titles.get(tabIndex).equals(appLevel.getLocalizedString(R.string.STORE_ASSESSMENTS_TAB, "STORE_ASSESSMENTS_TAB"))) {
                bundle.putString("ITEM_TYPE", "assessments");
            } else if (titles.get(tabIndex).equals(appLevel.getLocalizedString(R.string.videos, "videos"))) {
                bundle.putString("ITEM_TYPE", "videos");
            } else if (titles.get(tabIndex).equals(appLevel.getLocalizedString(R.string.packages, "packages"))) {
                bundle.putString("ITEM_TYPE", "packages");
            }
        }
        // Added in every branch, after the per-type keys, so every page knows it is showing search
        // results for the current query.
        bundle.putBoolean("IS_SEARCH", true);
        bundle.putString("SEARCH_QUERY", searchQuery);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE drops every existing page on notifyDataSetChanged. This lets updateSearch
        // show fresh fragments instead of ones holding the old query.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public void updateSearch(String query, String assessmentId) {
        searchQuery = query;
        this.assessmentId = assessmentId;
        notifyDataSetChanged();
    }
}
