/*
 * Shows an affiliate dashboard as three swipeable tabs (sales, links and codes), each backed by a
 * fragment. onCreate builds the localized tab titles before setupViewPager runs, because the
 * adapter and the tab loop both index into that array. The adapter creates one transactions
 * fragment and two affiliate fragments told apart by an IS_LINK argument.
 */
package com.galridex.reader.home.activities;

import app.util.Utility;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import app.fragments.AffiliateFragment;
import app.fragments.TransactionsFragment;

public class AffiliateActivity extends BaseActivity {

    private ViewPager viewPager;
    private String[] tabTitles;
    private ApplicationLevel applicationLevel;
    private TabLayout tabLayout;

    private void setupViewPager() {
        if (isFinishing()) {
            return;
        }
        AffiliatePagerAdapter pagerAdapter = new AffiliatePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With three pages and a limit of three, every page stays alive after it is first created,
        // so swiping between tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates one tab per adapter page. That makes three tabs, matching the
        // three entries of tabTitles, so tabTitles[i] stays in range. Each tab then gets a custom
        // text view in place of its default label.
        for (byte i = 0; i < tabLayout.getTabCount(); i++) {
            TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            tv.setText(tabTitles[i]);
            tabLayout.getTabAt(i).setCustomView(tv);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog_container_fragment);
        viewPager = findViewById(R.id.blogs_view_pager);
        applicationLevel = ApplicationLevel.getInstance();
        tabLayout = findViewById(R.id.tabs);

        tabTitles = new String[]{applicationLevel.getLocalizedString(R.string.sales,"sales"),
                applicationLevel.getLocalizedString(R.string.links,"links"),
                applicationLevel.getLocalizedString(R.string.codes,"codes")};

        Utility.setupToolbar(this,ApplicationLevel.getInstance().getLocalizedString(R.string.affiliate_dashboard,"affiliate_dashboard"),R.drawable.ic_affiliate_big_new);
        setupViewPager();
    }

    class AffiliatePagerAdapter extends FragmentPagerAdapter {

        public AffiliatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 is the transactions list with a "7days" DAYS argument. Page 1 is the
            // affiliate list with IS_LINK true. Any other position, in practice 2, is the
            // affiliate list with IS_LINK false.
            switch (position) {
                case 0:
                    TransactionsFragment transactionsFragment = new TransactionsFragment();
                    Bundle args = new Bundle();
                    args.putString("DAYS", "7days");
                    transactionsFragment.setArguments(args);
                    return transactionsFragment;
                case 1:
                    AffiliateFragment affiliateFragment = new AffiliateFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("IS_LINK", true);
                    affiliateFragment.setArguments(bundle);
                    return affiliateFragment;
                default:
                    AffiliateFragment affiliateFragment1 = new AffiliateFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putBoolean("IS_LINK", false);
                    affiliateFragment1.setArguments(bundle1);
                    return affiliateFragment1;
            }

        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Valid for positions 0 to 2 only, the indices tabTitles holds.
            return tabTitles[position];
        }
    }

}
