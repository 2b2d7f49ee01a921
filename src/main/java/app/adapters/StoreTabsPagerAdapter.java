/*
 * Builds the store's tab pager. The constructor fixes an ordered list of localized tab titles from
 * the session's organisation features. getItem maps each title back to a fragment by comparing it
 * with the same localized strings. Most tabs are store course fragments told which item type to
 * list through an ITEM_TYPE argument, while the videos tab gets its own fragment. Tab count and
 * titles come from that list, which is not rebuilt after construction.
 */
package app.adapters;

import app.util.SessionManager;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import app.fragments.CourseFilterFragment;
import app.fragments.StoreCoursesFragment;
import app.fragments.VideosFragment;

import java.util.ArrayList;

public class StoreTabsPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<String> tabTitles;
    private boolean examMode;
    private boolean showBlogTab;
    private String viewType;
    private SessionManager storeFeatures;
    private ApplicationLevel appLevel;

    public StoreTabsPagerAdapter(FragmentManager fm, Activity activity, boolean isExamMode, boolean blogTab, String viewType) {
        super(fm);
        this.examMode = isExamMode;
        this.showBlogTab = blogTab;
        this.viewType = viewType;
        storeFeatures = SessionManager.getInstance(activity);
        appLevel = ApplicationLevel.getInstance();
        loadTabs();
    }

    /**
     * The order of the checks sets the tab order. With courses, blog and videos enabled the titles
     * are courses, blogs, videos, and position 2 yields the videos fragment.
     */
    private void loadTabs() {
        tabTitles = new ArrayList<>();

        if (storeFeatures.isStoreCoursesEnabled()) {
            tabTitles.add(appLevel.getLocalizedString(R.string.courses, "courses"));
            // The blog tab can appear only when store courses are enabled.
            if (showBlogTab) {
                tabTitles.add(appLevel.getLocalizedString(R.string.BLOGS_TAB, "BLOGS_TAB"));
            }
        }
        if (storeFeatures.isOrgFeatureEnabled("storeEbooks")) {
            tabTitles.add(appLevel.getLocalizedString(R.string.ebooks, "ebooks"));
        }
        if (storeFeatures.isOrgFeatureEnabled("storeAssessments")) {
            tabTitles.add(appLevel.getLocalizedString(R.string.STORE_ASSESSMENTS_TAB, "STORE_ASSESSMENTS_TAB"));
        }
        if (storeFeatures.isOrgFeatureEnabled("storeVideos")) {
            tabTitles.add(appLevel.getLocalizedString(R.string.videos, "videos"));
        }
        // In exam mode the packages tab appears when the organisation JSON text contains either
        // category key, found by a plain substring test. Otherwise it depends on the storePackages
        // feature flag.
        if (examMode) {
            if (storeFeatures.getOrganisationJson().contains("gatePackagesCategories") || storeFeatures.getOrganisationJson().contains("upscPackagesCategories")) {
                tabTitles.add(appLevel.getLocalizedString(R.string.packages, "packages"));
            }
        } else {
            if (storeFeatures.isOrgFeatureEnabled("storePackages")) {
                tabTitles.add(appLevel.getLocalizedString(R.string.packages, "packages"));
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Titles are matched by their localized text, so two tabs with the same localized string
        // would both map to the first matching branch.
        if (tabTitles.get(position).equals(appLevel.getLocalizedString(R.string.courses, "courses"))) {
            Fragment fragment;
            // A view type of "filterview", matched case-insensitively, swaps in the filter version
            // of the courses screen, and a null view type keeps the plain one. Both get ITEM_TYPE
            // "courses".
            if (this.viewType != null && this.viewType.equalsIgnoreCase("filterview")) {
                fragment = new CourseFilterFragment();
            } else {
                fragment = new StoreCoursesFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("ITEM_TYPE", "courses");
            fragment.setArguments(bundle);
            return fragment;
        } else if (tabTitles.get(position).equals(appLevel.getLocalizedString(R.string.ebooks, "ebooks"))) {
            Fragment fragment = new StoreCoursesFragment();
            Bundle bundle = new Bundle();
            bundle.putString("ITEM_TYPE", "eBooks");
            fragment.setArguments(bundle);
            return fragment;
        } else if (tabTitles.get(position).equals(appLevel.getLocalizedString(R.string.STORE_ASSESSMENTS_TAB, "STORE_ASSESSMENTS_TAB"))) {
            Fragment fragment = new StoreCoursesFragment();
            Bundle bundle = new Bundle();
            bundle.putString("ITEM_TYPE", "assessments");
            fragment.setArguments(bundle);
            return fragment;
        } else if (tabTitles.get(position).equals(appLevel.getLocalizedString(R.string.videos, "videos"))) {
            return new VideosFragment();
        } else if (tabTitles.get(position).equals(appLevel.getLocalizedString(R.string.packages, "packages"))) {
            Fragment fragment = new StoreCoursesFragment();
            Bundle bundle = new Bundle();
            bundle.putString("ITEM_TYPE", "packages");
            fragment.setArguments(bundle);
            return fragment;
        }
        // Any title that matches none of the branches yields null.
        return null;
    }

    @Override
    public int getCount() {
        return tabTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles.get(position);
    }
}
