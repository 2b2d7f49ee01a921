/*
 * Shows the user's subscriptions as a ViewPager with a single SubscriptionFragment page, and hides
 * its tab strip. When appLevel.needsRefresh() is true, the window gets FLAG_SECURE before the
 * content is set, which blocks screenshots and screen capture. Back and the up button return to
 * the home activity's landing screen when this is the only activity running.
 */
package com.galridex.reader.activity;

import app.util.Utility;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;

import app.fragments.SubscriptionFragment;

public class MySubscriptionsActivity extends AppCompatActivity {

    private ApplicationLevel appLevel;

    private class SubscriptionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * The title is resolved when the adapter is built, so appLevel must already be assigned;
         * onCreate does this first.
         */
        private final String tabTitles[] = new String[]{appLevel.getLocalizedString(R.string.all, "all")};

        public SubscriptionsPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            // There is exactly one page, so getItem is only asked for position 0 and the null
            // branch is not reached through the pager.
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                Fragment fragment = new SubscriptionFragment();
                Bundle bundle = new Bundle();
                // The fragment gets the plain resource string for "all", while the tab title uses
                // the localized lookup.
                bundle.putString("ITEM_TYPE", getString(R.string.all));
                fragment.setArguments(bundle);
                return fragment;
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    @Override
    public void onBackPressed() {

        // The home activity opens on whichever tab Utility.getLandingScreen names.
        if (Utility.isSingleActivityRunning(this)) {
            Intent intent = new Intent(MySubscriptionsActivity.this, HomeActivity.class);
            intent.putExtra("GO_TO_TAB", Utility.getLandingScreen(this));
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appLevel = ApplicationLevel.getInstance();
        if(appLevel.needsRefresh()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_store_category);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.store_category_viewpager);
        mViewPager.setOffscreenPageLimit(3);

        // Behavior 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the
        // visible page reaches the resumed state.
        MySubscriptionsActivity.SubscriptionsPagerAdapter mSectionsPagerAdapter = new MySubscriptionsActivity.SubscriptionsPagerAdapter(getSupportFragmentManager(), 1);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(ApplicationLevel.getInstance().getLocalizedString(R.string.subscriptions,"subscriptions"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        mViewPager.setAdapter(mSectionsPagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);
        // The tabs are attached first so their titles stay linked to the pager, then hidden
        // because only one page exists.
        tabLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
