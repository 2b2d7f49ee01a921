/*
 * Shows a paged welcome carousel of banner images with dot indicators, then opens either the
 * organisation switcher or the login screen when get-started is tapped. onCreate connects the
 * ViewPager to WelcomePagerAdapter, whose page count comes from string resources, and builds the
 * dots only when welcome images are enabled. The adapter creates a BannerFragment for each
 * position and passes the position in its arguments; each fragment maps that position to a banner
 * drawable. The page listener and the adapter share dotsLayout and dotViews, so both change the
 * dots' visibility. onCreate also builds the analytics singleton when the organisation has a key.
 */
package com.galridex.reader.activity;

import app.util.Utility;
import app.util.SessionManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.segment.analytics.Analytics;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.onboarding.activities.LoginActivity;

public class CourseWelcomeScreenActivity extends AppCompatActivity {

    private ViewPager pager;
    private LinearLayout dotsLayout;
    /**
     * Set by setupDotIndicator from the adapter's count; the page listener uses it to find the
     * last page and to bound its loop over dotViews.
     */
    private int pageCount;
    private WelcomePagerAdapter adapter;
    /**
     * One dot per page, created only when welcome images are enabled, so it stays null otherwise.
     */
    private ImageView[] dotViews;
    /**
     * Read from a boolean resource in onCreate; it chooses the next screen and keeps the dots
     * visible on the last page.
     */
    boolean isMultiOrgApp = false;

    /**
     * The resource is compared case-insensitively, so "TRUE" and "true" both enable the multi-page
     * carousel; any other text gives a single page.
     */
    private boolean isWelcomeScreenEnabled() {
        String value = getResources().getString(R.string.has_welcome_screen_images);
        return value.equalsIgnoreCase("true");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationLevel app = ApplicationLevel.getInstance();
        // When needsRefresh() returns true the window gets FLAG_SECURE, which blocks screenshots
        // and keeps its content off non-secure displays.
        if (app.needsRefresh()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_course_welcome_screen);
        isMultiOrgApp = getResources().getBoolean(R.bool.is_galridex_app);

        pager = (ViewPager) findViewById(R.id.welcome_screen_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.view_pager_count_dots);

        // Behaviour 1 is FragmentStatePagerAdapter's resume-only-current-fragment mode, so only
        // the visible page's fragment reaches the resumed state.
        adapter = new WelcomePagerAdapter(getSupportFragmentManager(), 1);
        pager.setAdapter(adapter);
        // With a single page no dots are built, dotViews stays null and no page listener is added.
        if (isWelcomeScreenEnabled()) {
            setupDotIndicator();
        }
        final Button button = (Button) findViewById(R.id.get_started);
        button.setOnClickListener(view -> openNextScreen(view));
        button.setVisibility(View.VISIBLE);

        // The organisation setting is looked up under these two keys; an empty result means no
        // analytics client is built and the enabled flag is left unchanged.
        String segmentKey = SessionManager.getInstance(this).getOrganisationString("segmentSnippet", "androidId");
        if (!segmentKey.isEmpty()) {
            ApplicationLevel.getInstance().setAnalyticsEnabled(true);
            try {
                Analytics analytics = new Analytics.Builder(this, segmentKey)
                        // Enable this to record certain application events automatically!
                        .trackApplicationLifecycleEvents()
                        // Enable this to record screen views automatically!
                        .recordScreenViews()
                        .build();
                Analytics.setSingletonInstance(analytics);
            } catch (IllegalStateException e) {
                // The client and singleton already exist, built by ApplicationLevel at start or by
                // an earlier creation of this screen.
            }
        }
    }

    /**
     * Finishes after starting the next screen so Back does not return to the welcome pages.
     */
    private void openNextScreen(final View view) {
        Intent intent;
        if (isMultiOrgApp) {
            intent = new Intent(this, SwitchOrgActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
            intent.putExtra("IS_SIGN_UP", Utility.isDefaultScreenNotLogin(this));
        }
        startActivity(intent);
        finish();
    }

    private void setupDotIndicator() {

        // Example: with welcome_screen_count "4" this builds four unselected dots with 4 px side
        // margins and then marks dot 0, which matches the pager's first page.
        pageCount = adapter.getCount();
        dotViews = new ImageView[pageCount];

        for (int i = 0; i < pageCount; i++) {
            dotViews[i] = new ImageView(this);
            dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);
            dotsLayout.addView(dotViews[i], params);
        }

        dotViews[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The dots are hidden on the last page unless the app switches organisations
                if (!isMultiOrgApp && position == pageCount - 1) {
                    // Example: with 4 pages in a single-organisation app, selecting position 3
                    // hides the dots and moving back to position 2 shows them again.
                    dotsLayout.setVisibility(View.GONE);
                } else {
                    dotsLayout.setVisibility(View.VISIBLE);
                }

                // Every dot is reset before the selected one is marked, so only one dot shows the
                // selected drawable; selecting page 2 of 4 resets dots 0 to 3 and then marks dot
                // 2.
                for (byte i = 0; i < pageCount; i++) {
                    dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
                }
                dotViews[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Static, so the framework can recreate the page fragment from its arguments alone.
     */
    public static class BannerFragment extends Fragment {
        private ImageView bannerImage;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // onActivityCreated runs after onCreateView, so bannerImage is already set here;
            // positions 0 to 5 map to banner_1 to banner_6, and a higher position keeps the
            // layout's default image.
            int tag = getArguments().getInt("pos");

            switch (tag) {
                case 0:
                    bannerImage.setImageResource(R.drawable.banner_1);
                    break;
                case 1:
                    bannerImage.setImageResource(R.drawable.banner_2);
                    break;
                case 2:
                    bannerImage.setImageResource(R.drawable.banner_3);
                    break;
                case 3:
                    bannerImage.setImageResource(R.drawable.banner_4);
                    break;
                case 4:
                    bannerImage.setImageResource(R.drawable.banner_5);
                    break;
                case 5:
                    bannerImage.setImageResource(R.drawable.banner_6);
                    break;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.welcome_screen_image_view, container, false);

            bannerImage = (ImageView) view.findViewById(R.id.welcome_image);

            return view;
        }
    }

    private class WelcomePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Parsed once when the adapter is built; a non-numeric resource makes Integer.parseInt
         * throw NumberFormatException during onCreate.
         */
        private final int welcomeScreenCount = Integer.parseInt(getResources().getString(R.string.welcome_screen_count));

        private WelcomePagerAdapter(FragmentManager fm, int behaviour) {
            super(fm, behaviour);
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment creation shows the dots again, separately from the last-page hiding
            // done by the page listener.
            dotsLayout.setVisibility(View.VISIBLE);

            BannerFragment fragment = new BannerFragment();
            Bundle bundle = new Bundle();
            // The position goes into the arguments under "pos", which BannerFragment reads to
            // choose its drawable.
            bundle.putInt("pos", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // The resource is checked again on each call; when welcome images are disabled the
            // pager has one page, position 0, which shows banner_1.
            if (isWelcomeScreenEnabled()) {
                return welcomeScreenCount;
            }
            return 1;
        }
    }
}
