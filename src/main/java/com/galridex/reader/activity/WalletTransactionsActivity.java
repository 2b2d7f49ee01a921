/*
 * Shows the wallet as two swipeable tabs, each a WalletFragment told apart by the IS_EXPIRING
 * argument: position 0 lists transactions and position 1 lists expiring credits. It reuses the
 * blog container layout, hides that layout's progress bar, and links the tab strip to the pager so
 * tab titles come from getPageTitle. The organisation's credit alias is read once here and passed
 * to both fragments.
 */
package com.galridex.reader.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.google.android.material.tabs.TabLayout;

import app.fragments.WalletFragment;
import app.util.SessionManager;
import app.util.Utility;

/**
 * The user's wallet: every credit received, and the credits that are still unused and expire.
 */
public class WalletTransactionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog_container_fragment);
        findViewById(R.id.rss_progress_bar).setVisibility(android.view.View.GONE);
        ApplicationLevel app = ApplicationLevel.getInstance();
        Utility.setupToolbar(this, app.getLocalizedString(R.string.wallet, "wallet"), 0);
        String creditLabel = SessionManager.getInstance(this).getCreditsAlias();
        String[] titles = {app.getLocalizedString(R.string.transactions, "transactions"),
                app.getLocalizedString(R.string.expiring_credits, "expiring_credits")};
        ViewPager pager = findViewById(R.id.blogs_view_pager);
        // With this behaviour only the visible tab's fragment is resumed. getItem runs only when
        // the pager needs a fragment it does not yet hold, and builds a fresh one from the
        // arguments.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                WalletFragment fragment = new WalletFragment();
                Bundle args = new Bundle();
                // Tab index 1 is the expiring-credits tab, matching the order of titles.
                args.putBoolean("IS_EXPIRING", position == 1);
                args.putString("ORG_CREDIT_LABEL", creditLabel);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                // The page count follows titles, so adding a tab means adding a title and handling
                // its position in getItem.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow just closes the screen.
        finish();
        return true;
    }
}
