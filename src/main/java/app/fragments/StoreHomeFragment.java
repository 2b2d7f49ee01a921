/*
 * Builds the store's tabbed home screen inside a HomeScreenActivity, using the activity's own
 * TabLayout and Toolbar. onAttach keeps the host, and onCreateView inflates the pager and looks up
 * the host's tab bar and toolbar. onActivityCreated then reads store options from the saved
 * organisation response, builds the StoreTabsPagerAdapter, sets the toolbar's collapse mode from
 * the tab count and links the tabs to the pager. It also asks for storage write permission if that
 * is not already granted.
 */
package app.fragments;

import app.adapters.StoreTabsPagerAdapter;

import app.util.Utility;
import app.util.SessionManager;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.customviews.UnScrollableViewPager;
import com.galridex.reader.activity.HomeScreenActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreHomeFragment extends Fragment {

    public TabLayout tabLayout;
    private Toolbar toolbar;
    private UnScrollableViewPager viewPager;
    private HomeScreenActivity homeActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (!Utility.hasPermissions(getActivity(), PERMISSIONS)) {
            // The result for request code 1 goes to the host activity's permission callback, not
            // to this fragment.
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, 1);
        }

        boolean isGATEApp = false;

        // The app counts as a GATE app when the packageName string resource contains "gate" or
        // "upsc".
        if (getResources().getString(R.string.packageName).contains("gate") ||
                getResources().getString(R.string.packageName).contains("upsc"))
        {
            isGATEApp = true;
        }

        String storeTheme = null;
        String landingScreen = null;
        boolean isBlog = false;
        SessionManager prefs = SessionManager.getInstance(homeActivity);

        try
        {
            // If "androidOptions" is missing, getJSONObject throws before isBlog is set, so isBlog
            // stays false and storeTheme and landingScreen stay null.
            JSONObject androidOptions = prefs.getOrganisationResponse().getJSONObject("androidOptions");
            // isBlog needs both the "blog" flag to be true and "blogLocation" to equal "store",
            // ignoring case.
            isBlog = (androidOptions.optBoolean("blog", false) && androidOptions.optString("blogLocation", "").equalsIgnoreCase("store"));
            landingScreen = androidOptions.optString("landingScreen", "");
            storeTheme = androidOptions.optString("storeTheme", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        StoreTabsPagerAdapter adapter = new StoreTabsPagerAdapter(getChildFragmentManager(), homeActivity, isGATEApp, isBlog, storeTheme);
        viewPager.setAdapter(adapter);
        if (adapter.getCount() > 2) {
            // With more than two pages the limit equals the page count, so every tab's fragment
            // stays alive; for example 4 tabs gives a limit of 4. The pager's default limit of one
            // already keeps both pages when there are only two.
            viewPager.setOffscreenPageLimit(adapter.getCount());
        }

        if (adapter.getCount() == 1) {
            // pin the toolbar when there is only one tab
            final ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
            CollapsingToolbarLayout.LayoutParams params;
            // The toolbar's current params may belong to another layout type, so they are wrapped
            // in new CollapsingToolbarLayout params before the collapse mode is set.
            if (lp instanceof CollapsingToolbarLayout.LayoutParams) {
                params = (CollapsingToolbarLayout.LayoutParams) lp;
            } else {
                params = new CollapsingToolbarLayout.LayoutParams(lp);
            }
            params.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
            toolbar.setLayoutParams(params);
        } else {
            // default behaviour of toolbar
            final ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
            CollapsingToolbarLayout.LayoutParams params;
            if (lp instanceof CollapsingToolbarLayout.LayoutParams) {
                params = (CollapsingToolbarLayout.LayoutParams) lp;
            } else {
                params = new CollapsingToolbarLayout.LayoutParams(lp);
            }
            params.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_OFF);
            toolbar.setLayoutParams(params);
        }
        // Forces a layout pass so the changed params take effect.
        toolbar.requestLayout();

        tabLayout.setupWithViewPager(viewPager);
        // Open the second tab when the store's landing screen is the blog
        if(prefs.isStoreCoursesEnabled() && adapter.getCount() > 1 && isBlog && landingScreen.equalsIgnoreCase("blog"))
        {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a HomeScreenActivity or this cast throws. onCreateView uses this reference to
        // find views before onActivityCreated runs.
        homeActivity = (HomeScreenActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.store_fragment_v2, container, false);

        viewPager = (UnScrollableViewPager) rootView.findViewById(R.id.store_home_viewpager);
        // Looked up on the host activity rather than rootView, because the tab bar and toolbar are
        // in the activity's layout; findViewById gives null when that layout lacks them.
        tabLayout = homeActivity.findViewById(R.id.tabs);
        toolbar = homeActivity.findViewById(R.id.toolbar);
        if (tabLayout != null) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }
        return rootView;
    }

}
