/*
 * Builds the app's home screen. It blocks screenshots when organisation options ask for it, sets
 * up the toolbar and a pager of store offers with dot indicators and timed auto-scroll, fills a
 * navigation drawer header with the logged-in user, checks for app updates and can open a message
 * page after login. onCreate wires all of this together. A single Handler runs autoScrollRunnable,
 * which onResume restarts and onPause stops. nextOfferPage and loginMessageShown are static, so
 * their values carry over to later instances of this activity in the same process.
 */
package com.galridex.reader.activity;

import app.adapters.OffersPagerAdapter;

import app.util.Utility;
import app.util.SessionManager;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import app.update.AppUpdateInfo;
import app.update.AppUpdateManager;
import app.update.AppUpdateManagerFactory;

public class HomeScreenActivityDemo extends AppCompatActivity {

    private Toolbar toolbar;

    private TabLayout tabLayout;
    private FrameLayout offerContainer;
    private AppBarLayout appBarLayout;
    private ImageView profilePicView;
    private TextView emailView;
    private TextView nameView;

    private LinearLayout dotsContainer;
    /**
     * Set in onCreate from the orientation. For example, in portrait with width 1080 and action
     * bar 168 px it is 1080*2/3 + 168*2 = 1056.
     */
    private int contentHeight = 0;
    /**
     * One dot per offer page, in page order, so the array index matches the pager position.
     */
    private ImageView[] dotViews;

    ApplicationLevel appLevel;

    CollapsingToolbarLayout collapsingToolbarLayout;

    private  int offerCount;

    private int actionBarHeight = 0;

    private OffersPagerAdapter offersAdapter;

    private ViewPager offersPager;

    private SessionManager sessionManager = null;

    boolean isInitialized = false;
    /**
     * Page the next auto-scroll tick moves to; it rises by one on every tick and is never reset,
     * since it is static.
     */
    private static int nextOfferPage;

    private int pendingOfferIndex = -1;

    private ProgressBar progressBar;
    private Handler handler = new Handler();
    /**
     * Scrolls only when there is more than one page, then schedules itself again every 4 seconds.
     * With 3 pages and nextOfferPage at 0 it requests items 0, 1, 2 and 3, and on the tick where
     * the value is 4 it removes its callbacks. Scrolling never wraps back to the first page.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (offersAdapter.getCount() > 1) {
                if (nextOfferPage > offersAdapter.getCount()) {
                    handler.removeCallbacks(autoScrollRunnable);
                } else {
                    offersPager.setCurrentItem(nextOfferPage, true);
                    handler.postDelayed(autoScrollRunnable, 4000);
                    nextOfferPage++;
                }
            }
        }
    };

    private Button becomeAffiliateButton;
    private Button switchOrgButton;

    /**
     * Static, so the after-login message opens at most once per process even when the home screen
     * is recreated.
     */
    private static boolean loginMessageShown;
    boolean isPaused = false;

    /**
     * The dialog cannot be cancelled and its only button opens the store, so the user cannot close
     * it without leaving. The message text is read as HTML, and nothing is shown once the activity
     * is finishing.
     */
    private void showUpdateDialog(String msg) {
        if(!this.isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle(appLevel.getLocalizedString(R.string.update_app, "update_app"))
                    .setMessage(Html.fromHtml(msg))
                    .setCancelable(false)
                    .setPositiveButton(appLevel.getLocalizedString(R.string.update, "update"), (dialog, which) -> openPlayStore(dialog, which))
                    .show();
        }
    }

    private boolean isStorePackagesEnabled() {
        return sessionManager.isOrgFeatureEnabled("storePackages");
    }

    /**
     * Clears Utility.showSplash before leaving. It tries the store app's market: link first and,
     * if no app can handle it, opens the web listing for the same package.
     */
    private void openPlayStore(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        Utility.showSplash = false;
        String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private void onEmailClicked(View v) {
        openProfile();
    }

    private void onNameClicked(View v) {
        openProfile();
    }

    /**
     * Unlike the name and email views, the picture opens the profile only for a logged-in user.
     */
    private void onProfilePicClicked(View v) {
        if (sessionManager.isLoggedIn()) {
            openProfile();
        }
    }

    /**
     * Runs only when the update info passes both the availability check and the allowed-type
     * check. The organisation option "forceUpdate" sets Utility.showSplash and shows the blocking
     * dialog with the organisation's message; any other value starts the manager's update flow
     * with request code 200.
     */
    private void onUpdateAvailable(AppUpdateManager appUpdateManager, AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == 2
                && appUpdateInfo.isUpdateTypeAllowed(1)) {
            if(sessionManager.getOrganisationOptionString("androidAppUpdateType").equals("forceUpdate")) {
                Utility.showSplash = true;
                String message = sessionManager.getOrganisationOptionString("androidAppUpdateMsg");
                showUpdateDialog(message);
            } else {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, HomeScreenActivityDemo.this, 200);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The flag is set before the page opens, so a recreation during the 1.5-second delay cannot
     * show it twice.
     */
    private void showLoginMessage() {
        loginMessageShown = true;
        openLoginWebView(sessionManager.getOrganisationOptionString("msgAfterLogin"));
    }

    /**
     * Requires at least one offer, because dotViews[0] is marked as selected straight away;
     * onCreate calls it only when the adapter count is above zero.
     */
    private void setupOfferDots() {
        offerCount = offersAdapter.getCount();
        dotViews = new ImageView[offerCount];
        for (int i = 0; i < offerCount; i++) {
            dotViews[i] = new ImageView(this);
            dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);
            dotsContainer.addView(dotViews[i], params);
        }

        dotViews[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));

        offersPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Resets every dot to unselected and then highlights the dot at the new position,
                // so exactly one dot is marked.
                for (byte i = 0; i < offerCount; i++) {
                    dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
                }
                dotViews[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

    }

    /**
     * The message text goes in the "URL" extra together with is_login=true, and nothing opens
     * while the activity is finishing.
     */
    private void openLoginWebView(String message) {
        if (!this.isFinishing()) {
            Intent msgPage = new Intent(HomeScreenActivityDemo.this, LoginLogoutWebViewActivity.class);
            msgPage.putExtra("URL", message);
            msgPage.putExtra("is_login", true);
            startActivity(msgPage);
        }
    }

    private void openProfile() {
        Intent intentProfile = new Intent(HomeScreenActivityDemo.this, ProfileActivity.class);
        startActivity(intentProfile);
    }

    /**
     * Hides the tabs and the offer area and gives the app bar fresh wrap_content layout params, so
     * it shrinks to the height of what is left.
     */
    public void hideOfferSection() {
        tabLayout.setVisibility(View.GONE);
        offerContainer.setVisibility(View.GONE);
        CoordinatorLayout.LayoutParams appbarParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        appBarLayout.setLayoutParams(appbarParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        sessionManager = SessionManager.getInstance(this);

        appLevel = ApplicationLevel.getInstance();
        // needsRefresh follows blockScreenshotsCompApp (default false). setReady is true when that
        // option is set or when blockScreenshotsContentScreen is set, and the latter defaults to
        // true.
        appLevel.setNeedsRefresh(sessionManager.getAndroidOption("blockScreenshotsCompApp", false));
        appLevel.setReady(sessionManager.getAndroidOption("blockScreenshotsCompApp", false) || sessionManager.getAndroidOption("blockScreenshotsContentScreen", true));

        // FLAG_SECURE stops screenshots and screen recording of this window. It is set before
        // setContentView so it is already in force when the layout is shown.
        if(appLevel.needsRefresh()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_home_screen);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        offerContainer = findViewById(R.id.offer_container);
        appBarLayout = findViewById(R.id.app_bar);

        collapsingToolbarLayout = findViewById(R.id.toolbar_layout);

        offersPager = findViewById(R.id.store_offers_pager);
        dotsContainer = findViewById(R.id.viewPagerCountDots);

        int deviceWidth;
        int deviceHeight;

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        deviceWidth = displayMetrics.widthPixels;
        deviceHeight = displayMetrics.heightPixels;
        TypedValue tv = new TypedValue();

        // actionBarHeight stays 0 when the theme does not resolve actionBarSize.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        // Portrait sizes the content from the screen width and uses scale 1.0. Landscape uses the
        // height and passes height/width, for example 1080/1920 = 0.5625.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentHeight = (int) ((deviceWidth * 2 / 3) + actionBarHeight * 2);
            offersAdapter = new OffersPagerAdapter(getSupportFragmentManager(), this, 1.0f);
        } else {
            contentHeight = (int) ((deviceHeight * 2 / 3) + actionBarHeight * 2);
            offersAdapter = new OffersPagerAdapter(getSupportFragmentManager(), this, (float) deviceHeight / deviceWidth);
        }

        offersPager.setAdapter(offersAdapter);

        // With the offscreen limit set to the page count, every offer page stays alive. Dots are
        // built and the first auto-scroll fires after 4 seconds, but only when offers exist.
        if(offersAdapter.getCount() > 0) {
            offersPager.setOffscreenPageLimit(offersAdapter.getCount());
            setupOfferDots();
            handler.postDelayed(autoScrollRunnable, 4000);
        }

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        becomeAffiliateButton = (Button) findViewById(R.id.become_affiliate);
        switchOrgButton = (Button) findViewById(R.id.switch_org);
        View profileTitle = View.inflate(this, R.layout.profile, null);
        ((NavigationView) findViewById(R.id.nav_view)).addHeaderView(profileTitle);
        profilePicView = profileTitle.findViewById(R.id.profile_pic);
        emailView = profileTitle.findViewById(R.id.profile_email);
        nameView = profileTitle.findViewById(R.id.profile_name);

        emailView.setOnClickListener(v -> onEmailClicked(v));
        nameView.setOnClickListener(v -> onNameClicked(v));
        profilePicView.setOnClickListener(v -> onProfilePicClicked(v));

        if (sessionManager.isLoggedIn()) {
            nameView.setText(sessionManager.getUserField("fname"));
            emailView.setText(sessionManager.getUserEmailLocalPart());
            emailView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_drop_down, 0);
            // The profilePicVersion value goes into the query string, so a new picture version
            // gives a new URL instead of an image Glide has already cached. Glide crops the
            // picture to a circle and shows the default avatar if loading fails.
            String picUrl = "https://content.example/readerapi/profile/"+appLevel.getUserId()+"/thumb?&v="+sessionManager.getUserField("profilePicVersion");
            Glide.with(this)
                    .load(picUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .error(R.drawable.avatar)
                    .into(profilePicView);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        if(!isStorePackagesEnabled()) {
            hideOfferSection();
        }

        // When the session's last-opened-date check fails, the user gets a time-error alert; the
        // screen still loads.
        if(!sessionManager.checkLastOpenedDate()) {
            Utility.showAlert(HomeScreenActivityDemo.this, appLevel.getLocalizedString(R.string.time_error_label, "time_error_label"), appLevel.getLocalizedString(R.string.time_error_message, "time_error_message"));
        }

        // The update check runs asynchronously, and onUpdateAvailable runs only if it succeeds.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(HomeScreenActivityDemo.this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            onUpdateAvailable(appUpdateManager, appUpdateInfo);
        });

        // The message page opens 1.5 seconds later, and only for a logged-in user of an
        // organisation with showMsgAfterLogin, once per process.
        if(sessionManager.isLoggedIn() && sessionManager.isOrgFeatureEnabled("showMsgAfterLogin") && !loginMessageShown) {
            new Handler().postDelayed(() -> showLoginMessage(), 1500);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Callbacks are removed before posting again, so the runnable posted by onCreate and the
        // one posted here never run side by side.
        handler.removeCallbacks(autoScrollRunnable);
        if (offersAdapter != null && offersAdapter.getCount() > 0) handler.postDelayed(autoScrollRunnable, 4000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops auto-scroll while the screen is not visible; onResume schedules it again.
        if (handler != null) handler.removeCallbacks(autoScrollRunnable);
    }
}
