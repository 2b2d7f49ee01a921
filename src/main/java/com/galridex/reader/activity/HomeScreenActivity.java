/*
 * Runs the app's home screen: a navigation drawer whose items resolve to section titles, which
 * navigateToSection turns into a fragment swapped into content_frame or into another activity.
 * onCreate sizes the collapsing app bar and offers pager, prunes drawer items from SessionManager
 * session and organisation settings, then opens the tab named by the GO_TO_TAB extra. currentTab
 * is the shared state: navigation writes it, onPrepareOptionsMenu and onResume read it to pick
 * toolbar actions and app bar layout, and onSaveInstanceState keeps it. Static flags set
 * elsewhere, such as logoutRequested, libraryRedirectPending and logoutPending, are acted on in
 * onRestart and onResume.
 */
package com.galridex.reader.activity;

import app.adapters.OffersPagerAdapter;

import app.util.LocaleHelper;
import app.util.DownloadHelper;
import app.util.SessionManager;
import app.util.Utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import app.update.AppUpdateInfo;
import app.update.AppUpdateManager;
import app.update.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.fragments.ReferNEarnActivity;
import com.galridex.reader.home.activities.AboutUsActivity;
import com.galridex.reader.home.activities.BlogActivity;
import com.galridex.reader.home.activities.FaqActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;

import app.fragments.AffiliateFragment;
import app.fragments.BookmarkListFragment;
import app.fragments.DiscussionsFeedFragment;
import app.fragments.LibraryFragment;
import app.fragments.MyCoursesFragment;
import app.fragments.NoConnectionFragment;
import app.fragments.ShoppingCartFragment;
import app.fragments.StoreHomeFragment;
import app.fragments.TermsUpdatedDialog;
import app.fragments.TransactionsFragment;

import app.network.ApiClient;
import app.network.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the drawer's item listener, so each tap on a NavigationView entry arrives in
 * onNavigationItemSelected, which converts the item id to a section title and hands it to
 * navigateToSection and selectNavigationItem.
 */
public class HomeScreenActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so the value outlives a single activity instance. onLoginConfirmed sets it for
     * library titles; while it stays set, onResume navigates to "My Courses" and onRestart picks a
     * library tab for the restarted home screen. Several section branches clear it once they show
     * their content.
     */
    public static boolean libraryRedirectPending = false;
    /**
     * Read by onResume: when set, performLogout runs and the flag is cleared, so the logout
     * happens on the next resume of whichever instance is showing.
     */
    public static boolean logoutPending = false;
    /**
     * Lets the "My Courses" branch show MyCoursesFragment even when hasCompletedProfileFields
     * returns false; that branch clears it as soon as the fragment is shown, so it admits a single
     * pass.
     */
    public static boolean coursesProfileRedirect = false;
    /**
     * When set, onRestart finishes this activity and starts HomeActivity in a fresh task;
     * performLogout and onSwitchOrgClicked clear it.
     */
    public static boolean logoutRequested = false;
    /**
     * When set and the user is logged in, onRestart reloads the drawer avatar and clears the flag.
     */
    public static boolean profilePicRefresh = false;
    /**
     * Forces section branches to rebuild their fragment even when currentTab already equals the
     * requested title; navigateToSection clears it on each of its exit paths, so it affects one
     * navigation.
     */
    public static boolean forceReload = false;
    /**
     * Index of the next page the auto-advance runnable will show. It is static and nothing here
     * resets it, so its count continues across activity instances in the same process.
     */
    private static int offerPage = 0;
    /**
     * Set by showPostLoginMessage and checked in onCreate; being static, it keeps the post-login
     * message from being scheduled again by later instances in the same process.
     */
    private static boolean postLoginShown = false;

    private AppBarLayout appBar;
    CollapsingToolbarLayout collapsingToolbar;
    /**
     * App bar height in pixels used while the offers pager is visible; computed once in onCreate
     * from the screen size and actionBarHeight.
     */
    private int expandedHeight = 0;
    /**
     * Pixel height of the theme's action bar; stays 0 if the theme does not resolve the attribute,
     * which then shrinks every app bar height derived from it.
     */
    private int actionBarHeight = 0;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    /**
     * Title of the section on screen. It starts empty and is restored from saved state; navigation
     * branches compare it with the requested title to skip rebuilding, and the options menu and
     * app bar layout are chosen from it.
     */
    public String currentTab = "";
    /**
     * Section opened at start-up; the GO_TO_TAB extra replaces the default, and each mapped drawer
     * selection overwrites it so it can serve as the fallback for an unmapped item.
     */
    private String initialTab = "Store";
    /**
     * Taken from the GO_TO_SUB_TAB extra and forwarded as SUB_TAB_TITLE to each LibraryFragment
     * built here.
     */
    private String subTab = "";
    private TextView emailView;
    private TextView nameView;
    private ImageView profilePicView;
    private Button becomeAffiliateButton;
    private Button switchOrgButton;
    private NavigationView navigationView;
    private ProgressBar progressBar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Set when the user leaves the Store to log in; the next onPrepareOptionsMenu shows the Store
     * actions even if currentTab changed, then clears it.
     */
    private boolean storeRefreshPending = false;

    private SessionManager userSettings = null;
    ApplicationLevel appLevel;

    /**
     * Query forwarded to LibraryFragment as SEARCH_QUERY; onCreate and onResume reset it to empty,
     * so a search affects the fragment built right after the dialog is confirmed.
     */
    private String searchQuery = "";

    /**
     * True when the organisation's androidOptions enable the blog with blogLocation "sidebar"
     * (case ignored). When false, the Blog drawer item is removed and a requested "Blog" tab is
     * redirected to "Store".
     */
    boolean hasBlogSidebar = false;
    /**
     * Spinner position of the last chosen sales date range, -1 before any choice. It restores the
     * spinner when the menu is rebuilt and lets the listener ignore a repeat of the same position.
     */
    private int selectedDateFilter = -1;

    private ViewPager offerPager;
    private FrameLayout offerContainer;
    private LinearLayout dotsContainer;
    private OffersPagerAdapter offerAdapter;
    /**
     * Created while the activity is constructed, so the runnables it posts execute on that
     * thread's looper, the main thread for an activity.
     */
    private Handler handler = new Handler();
    /**
     * One indicator view per offer page; the array index equals the pager position, which
     * onPageSelected relies on.
     */
    private ImageView[] dotViews;
    private int offerCount;

    // Auto-advances the offers pager every 4 seconds until the last page is passed.
    private Runnable offerRunnable = new Runnable() {
        public void run() {
            // With one page or none nothing happens and nothing is reposted, so the loop ends on
            // its own.
            if (offerAdapter.getCount() > 1) {
                // The stop test is strictly greater than the page count. With 3 pages,
                // setCurrentItem receives 0, 1, 2 and 3 on successive runs, and the run that sees
                // 4 removes the callbacks without reposting.
                if (offerPage > (offerAdapter.getCount())) {
                    handler.removeCallbacks(offerRunnable);
                } else {
                    // The page is shown first, the next run is scheduled 4000 ms later, and only
                    // then is the counter advanced, so the following run uses the incremented
                    // value.
                    offerPager.setCurrentItem(offerPage, true);
                    handler.postDelayed(offerRunnable, 4000);
                    offerPage++;
                }
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarding the new configuration keeps the drawer toggle's indicator matching the new
        // screen configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Restores the title saved under "mCurrentIndex" by onSaveInstanceState; because
        // savedInstanceState is non-null here, the initial navigation further down is skipped and
        // the fragment comes back through the FragmentManager's own restore.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getString("mCurrentIndex");
        }

        userSettings = SessionManager.getInstance(this);

        appLevel = ApplicationLevel.getInstance();
        // Both settings come from the organisation's Android options. The first decides the value
        // read back by needsRefresh below; either one being true makes setReady receive true, and
        // the content-screen option defaults to true when absent.
        appLevel.setNeedsRefresh(userSettings.getAndroidOption("blockScreenshotsCompApp", false));
        appLevel.setReady(userSettings.getAndroidOption("blockScreenshotsCompApp", false) ||
                userSettings.getAndroidOption("blockScreenshotsContentScreen", true));
        // FLAG_SECURE makes the platform block screenshots and screen recording of this window; it
        // is applied before setContentView, so the secure window is in place before any content is
        // shown.
        if (appLevel.needsRefresh()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_home_screen);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        progressBar = findViewById(R.id.progress_bar);

        offerContainer = findViewById(R.id.offer_container);
        appBar = findViewById(R.id.app_bar);
        collapsingToolbar = findViewById(R.id.toolbar_layout);

        offerPager = findViewById(R.id.store_offers_pager);
        dotsContainer = findViewById(R.id.viewPagerCountDots);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        TypedValue tv = new TypedValue();
        // Resolves the theme's actionBarSize to pixels; it is the unit for all app bar heights
        // computed below.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        // Portrait sizes the expanded bar from the width, landscape from the height. Example: a
        // 1080-pixel width with a 168-pixel action bar gives 1080*2/3 + 2*168 = 720 + 336 = 1056
        // pixels.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            expandedHeight = (2 * screenWidth) / 3 + 2 * actionBarHeight;
            offerAdapter = new OffersPagerAdapter(getSupportFragmentManager(), this, 1.0f);
        } else {
            expandedHeight = (2 * screenHeight) / 3 + 2 * actionBarHeight;
            // In landscape the adapter receives the height-to-width ratio, cast to float so the
            // division is not integer; a 1080 by 2340 screen gives about 0.46, while portrait
            // passes 1.0.
            offerAdapter = new OffersPagerAdapter(getSupportFragmentManager(), this,
                    ((float) screenHeight) / screenWidth);
        }

        offerPager.setAdapter(offerAdapter);
        // Dots and auto-advance are set up only when there is at least one offer, which is also
        // the precondition of setupOfferPager; the offscreen limit equal to the page count keeps
        // every offer page alive instead of recreating them while swiping.
        if (offerAdapter.getCount() > 0) {
            offerPager.setOffscreenPageLimit(offerAdapter.getCount());
            setupOfferPager();

            handler.postDelayed(offerRunnable, 4000);
        }

        searchQuery = "";

        Intent intent = getIntent();
        // GO_TO_TAB replaces the "Store" default. getStringExtra can still yield null for a
        // present key with no string value, which is why initialTab is null-checked before use.
        if (intent.hasExtra("GO_TO_TAB")) {
            initialTab = intent.getStringExtra("GO_TO_TAB");
        }
        if (intent.hasExtra("GO_TO_SUB_TAB")) {
            subTab = intent.getStringExtra("GO_TO_SUB_TAB");
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        tabLayout = findViewById(R.id.tabs);

        becomeAffiliateButton = findViewById(R.id.become_affiliate);
        switchOrgButton = findViewById(R.id.switch_org);

        // The header is inflated without a parent and attached to the NavigationView later through
        // addHeaderView, so the views found here belong to that header.
        View headerView = View.inflate(HomeScreenActivity.this, R.layout.profile, null);

        profilePicView = headerView.findViewById(R.id.profile_pic);
        emailView = headerView.findViewById(R.id.profile_email);
        nameView = headerView.findViewById(R.id.profile_name);

        // Method references route each header click to a private handler; email, name and picture
        // clicks all end in openProfile, with the picture requiring a login.
        becomeAffiliateButton.setOnClickListener(this::onBecomeAffiliateClicked);

        switchOrgButton.setOnClickListener(this::onSwitchOrgClicked);

        emailView.setOnClickListener(this::onEmailClicked);

        nameView.setOnClickListener(this::onNameClicked);

        profilePicView.setOnClickListener(this::onProfilePicClicked);

        // Only a logged-in user gets the name, the local part of the email with a drop-down icon,
        // and the avatar; logged-out users see an empty header.
        if (userSettings.isLoggedIn()) {
            nameView.setText(userSettings.getUserField("fname"));
            emailView.setText(userSettings.getUserEmailLocalPart());
            emailView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_drop_down, 0);

            // The avatar URL combines the user id with profilePicVersion as a query value, so a
            // new version produces a different URL and Glide does not reuse the image cached for
            // the old one. The same URL is rebuilt in onRestart.
            String imgUrl = "https://static.reader.example/readerapi/profile/" + appLevel.getUserId() + "/thumb?&v=" + userSettings.getUserField("profilePicVersion");
            Glide.with(this)
                    .load(imgUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.drawable.avatar)
                    .into(profilePicView);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The toggle subclass invalidates the options menu whenever the drawer settles open or
        // closed so onPrepareOptionsMenu runs again, and fades the toolbar while sliding: alpha 1
        // - slideOffset/2 goes from 1 when closed to 0.5 when fully open.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                supportInvalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                toolbar.setAlpha(1 - slideOffset / 2);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);

        // syncState is posted so it runs after the drawer has been laid out and its open state is
        // known; onPostCreate syncs as well.
        drawerLayout.post(this::syncDrawerToggle);

        navigationView = this.findViewById(R.id.nav_view);
        navigationView.addHeaderView(headerView);
        navigationView.setNavigationItemSelectedListener(this);

        // The blog counts as a sidebar entry only when both the blog flag and the "sidebar"
        // location are present; if androidOptions is missing, the JSONException is logged and
        // hasBlogSidebar stays false.
        try {
            JSONObject androidOptions = userSettings.getOrganisationResponse().getJSONObject("androidOptions");
                if (androidOptions.optBoolean("blog", false)) {
                    if (androidOptions.optString("blogLocation", "").equalsIgnoreCase("sidebar")) {
                        hasBlogSidebar = true;
                    }
                }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // A requested Blog tab falls back to Store when the sidebar blog is off, matching the
        // fallback in selectNavigationItem.
        if (initialTab != null) {
            if (initialTab.equalsIgnoreCase("Blog")) {
                if (!hasBlogSidebar) {
                    initialTab = "Store";
                }
            }
        }

        // Runs after hasBlogSidebar is computed because it removes the Blog item when that flag is
        // false.
        updateNavigationTitles();

        // With the storePackages feature off the offers area and tabs start hidden; a later
        // navigation to Store can show them again through showStoreLayout.
        if (!canShowStorePackages()) {
            hideOffersLayout();
        }

        // When checkLastOpenedDate returns false, a localized time-error alert is shown; the
        // screen continues loading behind it.
        if (!userSettings.checkLastOpenedDate()) {
            Utility.showAlert(this, appLevel.getLocalizedString(R.string.time_error_label, "time_error_label"),
                    appLevel.getLocalizedString(R.string.time_error_message, "time_error_message"));
        }

        // Only a fresh start navigates and highlights the start tab; a recreated activity keeps
        // the fragment the FragmentManager restored.
        if (savedInstanceState == null) {
            if (initialTab != null) {
                navigateToSection(initialTab);
                selectNavigationItem(initialTab);
            }
        }

        // The update check is asynchronous; handleAppUpdateResult runs from the success listener
        // once the update information arrives, and a failed lookup triggers nothing here.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(HomeScreenActivity.this);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(
                appUpdateInfo -> handleAppUpdateResult(appUpdateManager, appUpdateInfo));

        // The organisation's post-login message opens 1.5 seconds after start-up, once per process
        // because showPostLoginMessage sets the static postLoginShown flag before opening it.
        if (userSettings.isLoggedIn() && userSettings.isOrgFeatureEnabled("showMsgAfterLogin") && !postLoginShown) {
            new Handler().postDelayed(this::showPostLoginMessage, 1500);
        }

        checkTermsOfUse();
    }

    /**
     * Shows TermsUpdatedDialog when the organisation's termsOfUseVersion is higher than the one
     * stored for the user. Example: organisation 3 and user 2 shows it; 2 and 2 does not; 0 and 0
     * means no terms are configured and returns early.
     */
    private void checkTermsOfUse() {
        if (!userSettings.isLoggedIn()) {
            return;
        }

        // Course administrators are exempt from the terms check, as are logged-out users above.
        if (userSettings.getUserField("role").equals("course-admin")) {
            return;
        }

        int orgVersion = userSettings.getOrganisationInt("termsOfUseVersion", 0);
        int userVersion = userSettings.getUserInt("termsOfUseVersion", 0);

        if (orgVersion == 0 && userVersion == 0) {
            return;
        }

        if (orgVersion > userVersion) {
            TermsUpdatedDialog dialog = new TermsUpdatedDialog();
            dialog.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Localizes the drawer titles first and prunes items afterwards; the order matters because
     * findItem returns null for an item that has already been removed, and setTitle on null would
     * throw.
     */
    private void updateNavigationTitles() {
        navigationView.getMenu().findItem(R.id.nav_store).setTitle(appLevel.getLocalizedString(R.string.store, "store"));
        navigationView.getMenu().findItem(R.id.nav_library).setTitle(appLevel.getLocalizedString(R.string.mylibrary, "mylibrary"));
        navigationView.getMenu().findItem(R.id.nav_affiliate).setTitle(appLevel.getLocalizedString(R.string.affiliate, "affiliate"));
        navigationView.getMenu().findItem(R.id.nav_news).setTitle(appLevel.getLocalizedString(R.string.BLOGS_TAB, "BLOGS_TAB"));
        navigationView.getMenu().findItem(R.id.nav_discussion).setTitle(appLevel.getLocalizedString(R.string.publicforum, "publicforum"));
        navigationView.getMenu().findItem(R.id.nav_reffer_n_earn).setTitle(appLevel.getLocalizedString(R.string.referearn, "referearn"));
        navigationView.getMenu().findItem(R.id.nav_help).setTitle(appLevel.getLocalizedString(R.string.HELP_TAB, "HELP_TAB"));
        navigationView.getMenu().findItem(R.id.nav_about).setTitle(appLevel.getLocalizedString(R.string.aboutus, "aboutus"));
        navigationView.getMenu().findItem(R.id.nav_fb).setTitle(appLevel.getLocalizedString(R.string.facebook, "facebook"));
        navigationView.getMenu().findItem(R.id.nav_insta).setTitle(appLevel.getLocalizedString(R.string.instagram, "instagram"));
        navigationView.getMenu().findItem(R.id.nav_twitter).setTitle(appLevel.getLocalizedString(R.string.twitter, "twitter"));

        // With course access enabled the Store stays only when store courses or the course
        // platform are enabled; without course access it stays only for a publisher store.
        if (userSettings.isCourseAccessEnabled()) {
            if (!canShowStore()) {
                navigationView.getMenu().removeItem(R.id.nav_store);
            }
        } else if (!userSettings.isPublisherStore()) {
            navigationView.getMenu().removeItem(R.id.nav_store);
        }

        // Each library sub-item is titled and then removed when its organisation feature flag is
        // off, so the sub-menu lists only enabled library sections.
        SubMenu subMenuLib = navigationView.getMenu().findItem(R.id.nav_library).getSubMenu();
        subMenuLib.findItem(R.id.nav_my_bookmarks).setTitle(appLevel.getLocalizedString(R.string.mybookmarks, "mybookmarks"));
        subMenuLib.findItem(R.id.nav_my_courses).setTitle(appLevel.getLocalizedString(R.string.mycourses, "mycourses"));
        subMenuLib.findItem(R.id.nav_my_books).setTitle(appLevel.getLocalizedString(R.string.MY_EBOOKS_TAB, "MY_EBOOKS_TAB"));
        subMenuLib.findItem(R.id.nav_my_assessments).setTitle(appLevel.getLocalizedString(R.string.MY_ASSESSMENTS_TAB, "MY_ASSESSMENTS_TAB"));
        subMenuLib.findItem(R.id.nav_my_videos).setTitle(appLevel.getLocalizedString(R.string.MY_VIDEOS_TAB, "MY_VIDEOS_TAB"));

        if (!userSettings.isOrgFeatureEnabled("library-books")) {
            subMenuLib.removeItem(R.id.nav_my_books);
        }

        if (!userSettings.isOrgFeatureEnabled("library-assessments")) {
            subMenuLib.removeItem(R.id.nav_my_assessments);
        }

        if (!userSettings.isOrgFeatureEnabled("library-videos")) {
            subMenuLib.removeItem(R.id.nav_my_videos);
        }

        if (!userSettings.isOrgFeatureEnabled("library-courses")) {
            subMenuLib.removeItem(R.id.nav_my_courses);
        }

        if (!userSettings.isOrgFeatureEnabled("bookmarkSupport")) {
            subMenuLib.removeItem(R.id.nav_my_bookmarks);
        }

        SubMenu affSubMenu = navigationView.getMenu().findItem(R.id.nav_affiliate).getSubMenu();
        affSubMenu.findItem(R.id.nav_affiliate_sales).setTitle(appLevel.getLocalizedString(R.string.sales, "sales"));
        affSubMenu.findItem(R.id.nav_affiliate_links).setTitle(appLevel.getLocalizedString(R.string.affiliatelinks, "affiliatelinks"));
        affSubMenu.findItem(R.id.nav_affiliate_codes).setTitle(appLevel.getLocalizedString(R.string.affiliatecodes, "affiliatecodes"));

        // Affiliate visibility: a logged-in student whose organisation allows affiliates keeps the
        // affiliate menu if already an affiliate, otherwise sees the become-affiliate button
        // instead; a user with role "affiliate" keeps the menu; every other case removes the menu
        // and hides the button.
        if (userSettings.isLoggedIn()) {
            if (userSettings.isAffiliateAllowed() && userSettings.getUserField("role").equals("student")) {
                if (userSettings.getUserBoolean("isAffiliate")) {
                    becomeAffiliateButton.setVisibility(View.GONE);
                } else {
                    navigationView.getMenu().removeItem(R.id.nav_affiliate);

                    becomeAffiliateButton.setVisibility(View.VISIBLE);
                    // The button text comes from the organisation's affiliate settings; an empty
                    // value falls back to the localized default label.
                    String affButtonText = userSettings.getOrganisationString("affiliateSettings", "allowLearnerAsAffiliateButtonText");
                    if (affButtonText.isEmpty()) {
                        affButtonText = appLevel.getLocalizedString(R.string.become_affiliate, "become_affiliate");
                    }
                    becomeAffiliateButton.setText(affButtonText);
                }
            } else if (!userSettings.getUserField("role").equals("affiliate")) {
                navigationView.getMenu().removeItem(R.id.nav_affiliate);
                becomeAffiliateButton.setVisibility(View.GONE);
            } else {
                becomeAffiliateButton.setVisibility(View.GONE);
            }
        } else {
            navigationView.getMenu().removeItem(R.id.nav_affiliate);
            becomeAffiliateButton.setVisibility(View.GONE);
        }

        // The switch-organisation button depends on a boolean resource, so its visibility is fixed
        // per build rather than per organisation.
        boolean isGalridexApp = getResources().getBoolean(R.bool.is_galridex_app);
        if (isGalridexApp) {
            switchOrgButton.setVisibility(View.VISIBLE);
        } else {
            switchOrgButton.setVisibility(View.GONE);
        }

        if (!hasBlogSidebar) {
            navigationView.getMenu().removeItem(R.id.nav_news);
        }

        // Refer & Earn needs both referral marketing enabled and a logged-in user.
        if (!userSettings.isReferralMarketing() || !userSettings.isLoggedIn()) {
            navigationView.getMenu().removeItem(R.id.nav_reffer_n_earn);
        }

        // The same drawer item reads Logout or Login by session state; onNavigationItemSelected
        // maps it to "Login" either way, and navigateToSection decides by login state.
        if (userSettings.isLoggedIn()) {
            navigationView.getMenu().findItem(R.id.nav_login_logout).setTitle(appLevel.getLocalizedString(R.string.logout, "logout"));
        } else {
            navigationView.getMenu().findItem(R.id.nav_login_logout).setTitle(appLevel.getLocalizedString(R.string.login, "login"));
        }

        // The custom drawer item is kept only for builds whose packageName resource contains a
        // specific marker and only while logged in.
        String packageName = getResources().getString(R.string.packageName);
        if (packageName.contains("analytics5paisa") && userSettings.isLoggedIn()) {
            navigationView.getMenu().findItem(R.id.nav_custom_one).setVisible(true);
        } else {
            navigationView.getMenu().removeItem(R.id.nav_custom_one);
        }

        // The discussion item is kept for logged-in users with the discussion feature, or for
        // builds whose package name contains a specific marker regardless of login.
        if ((userSettings.isLoggedIn() && userSettings.isOrgFeatureEnabled("discussion")) || packageName.contains("suraasa")) {
            navigationView.getMenu().findItem(R.id.nav_discussion).setVisible(true);
        } else {
            navigationView.getMenu().removeItem(R.id.nav_discussion);
        }

        // About is shown unless the aboutUs Android option is explicitly false, since it defaults
        // to true.
        if (!userSettings.getAndroidOption("aboutUs", true)) {
            navigationView.getMenu().removeItem(R.id.nav_about);
        }

        // Each social footer link is removed when the organisation marks that footer option
        // hidden.
        if (userSettings.isFooterOptionHidden("fbPage")) {
            navigationView.getMenu().removeItem(R.id.nav_fb);
        }
        if (userSettings.isFooterOptionHidden("instaPage")) {
            navigationView.getMenu().removeItem(R.id.nav_insta);
        }
        if (userSettings.isFooterOptionHidden("twitterPage")) {
            navigationView.getMenu().removeItem(R.id.nav_twitter);
        }

        // Making the login/logout item non-checkable keeps it from staying highlighted after it is
        // tapped.
        navigationView.getMenu().findItem(R.id.nav_login_logout).setCheckable(false);
    }

    /**
     * Rebuilds the eBooks library fragment with the current searchQuery and subTab, without the
     * currentTab comparison navigateToSection uses, so confirming a search replaces the fragment
     * even on the same tab.
     */
    private void showMyEbooksFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        currentTab = "My eBooks";
        LibraryFragment libraryFragment = new LibraryFragment();
        Bundle arguments = new Bundle();
        arguments.putString("TAB_TITLE", currentTab);
        arguments.putString("SUB_TAB_TITLE", subTab);
        arguments.putString("SEARCH_QUERY", searchQuery);
        libraryFragment.setArguments(arguments);

        ft.replace(R.id.content_frame, libraryFragment);
        ft.commit();
    }

    /**
     * Skipped when the activity is finishing. The dialog is not cancelable, so the Update button
     * is its only way out, and the message is rendered from HTML.
     */
    private void showUpdateAppDialog(String message) {
        if (!this.isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle(appLevel.getLocalizedString(R.string.update_app, "update_app"))
                    .setMessage(Html.fromHtml(message))
                    .setCancelable(false)
                    .setPositiveButton(appLevel.getLocalizedString(R.string.update, "update"), this::openPlayStoreForUpdate)
                    .show();
        }
    }

    /**
     * The Store counts as available to course-access users when store courses are enabled or the
     * organisation is a course platform.
     */
    private boolean canShowStore() {
        return userSettings.isOrgFeatureEnabled("storeCourses") || userSettings.isCoursePlatform();
    }

    private boolean canShowStorePackages() {
        return userSettings.isOrgFeatureEnabled("storePackages");
    }

    /**
     * Returns true unless a profile field marked isPartOfMyCourses is missing from the user JSON.
     * Example: a required field "phone" absent from the user object returns false. No
     * userProfileFields means true, and a JSON error keeps the value reached before it.
     */
    private boolean hasCompletedProfileFields() {
        JSONObject orgData = userSettings.getOrganisationResponse();
        boolean isProfileUpdated = true;
        if (orgData.has("userProfileFields")) {
            try {
                JSONObject userJSON = new JSONObject(userSettings.getUserJson());
                JSONArray field = orgData.getJSONArray("userProfileFields");
                for (byte i = 0; i < field.length(); i++) {
                    JSONObject fieldJSONObject = field.getJSONObject(i);
                    boolean fieldValidationRequired = fieldJSONObject.optBoolean("isPartOfMyCourses", false);
                    if (fieldValidationRequired) {
                        if (!userJSON.has(fieldJSONObject.getString("key"))) {
                            isProfileUpdated = false;
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isProfileUpdated;
    }

    /**
     * Tries the store app through a market URI first and falls back to the web page for the same
     * package when no activity handles that scheme.
     */
    private void openPlayStoreForUpdate(DialogInterface dialog, int which) {
        dialog.dismiss();
        // showSplash is set true in handleAppUpdateResult before this dialog is shown and cleared
        // here once the user leaves for the update.
        Utility.showSplash = false;

        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Posted 2000 ms after the first back press, closing the window in which a second press exits.
     */
    private void resetExitPending() {
        exitPending = false;
    }

    /**
     * Logged-in users see the organisation's affiliate terms; others get a login prompt with an
     * empty tab title, so onLoginConfirmed clears libraryRedirectPending.
     */
    private void onBecomeAffiliateClicked(View v) {
        drawerLayout.closeDrawer(GravityCompat.START);
        if (userSettings.isLoggedIn()) {
            String affiliateTerms = userSettings.getOrganisationString("affiliateSettings", "termsConditions");
            showAffiliateTermsDialog(affiliateTerms);
        } else {
            showLoginRequiredDialog(appLevel.getLocalizedString(R.string.become_affiliate_alert, "become_affiliate_alert"), "");
        }
    }

    /**
     * Runs on a background thread started by onSwitchOrgClicked. It logs in first when there is no
     * session id, then uploads each stored course report flagged IS_REPORT_UPDATED; a
     * JSONException stops the loop and the remaining reports are skipped.
     */
    private void syncReportUpdates() {
        if (appLevel.getSessionId().isEmpty()) {
            try {
                ApiClient.doLogin();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONArray reports = userSettings.getCourseReportJsonArray();
        if (reports != null) {
            if (reports.length() > 0) {
                try {
                    for (int i = 0; i < reports.length(); i++) {
                        JSONObject course = reports.getJSONObject(i);
                        if (course.optBoolean("IS_REPORT_UPDATED", false)) {
                            Utility.updateCourseReport(course.getJSONObject("report"),
                                    course.getString("course_id"), userSettings);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requires a network connection and no downloads in progress, each failing case giving a
     * message and returning before any state is touched.
     */
    private void onSwitchOrgClicked(View v) {
        drawerLayout.closeDrawer(GravityCompat.START);

        if (!Utility.isNetworkConnected(this)) {
            Toast.makeText(this, appLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
            return;
        }

        if (DownloadHelper.hasDownloadsInProgress(userSettings)) {
            Utility.showAlert(this, "", getString(R.string.active_dowload_alert_on_switch_org));
            return;
        }

        // The locale returns to the system language and the stored default language is emptied, so
        // the next organisation starts without the previous language choice.
        LocaleHelper.setLocale(this, Resources.getSystem().getConfiguration().locale.getLanguage());
        userSettings.setUserDefaultLang("");

        // Logged in: reports sync on a new thread while the session is torn down, mirroring
        // performLogout, and logoutAndSwitchOrg runs after finish() has been requested.
        if (userSettings.isLoggedIn()) {
            new Thread(this::syncReportUpdates).start();

            userSettings.clearCourseValidity();
            libraryRedirectPending = false;
            logoutRequested = false;
            emailView.setText("");
            nameView.setText("");
            emailView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            ShoppingCartFragment cart = ShoppingCartFragment.getInstance();
            cart.clearCart();
            HomeScreenActivity.this.finish();
            userSettings.logoutAndSwitchOrg();
        } else {
            // Logged out: the stored organisation JSON and push token are emptied and the cart
            // cleared before SwitchOrgActivity opens with clear-top and new-task flags, then this
            // screen finishes.
            userSettings.putString("organisation_json", "");
            userSettings.setFcmPushToken("");

            ShoppingCartFragment.getInstance().clearCart();

            Intent intent = new Intent(HomeScreenActivity.this, SwitchOrgActivity.class);
            intent.putExtra("IS_FROM_HOME", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            HomeScreenActivity.this.finish();
        }
    }

    private void onEmailClicked(View v) {
        this.openProfile();
    }

    private void onNameClicked(View v) {
        this.openProfile();
    }

    /**
     * Unlike the name and email handlers, the picture click opens the profile only for a logged-in
     * user.
     */
    private void onProfilePicClicked(View v) {
        if (userSettings.isLoggedIn()) {
            this.openProfile();
        }
    }

    private void syncDrawerToggle() {
        drawerToggle.syncState();
    }

    /**
     * The flag is set before opening so later instances do not schedule the message again; the
     * organisation's msgAfterLogin string is passed as the URL extra.
     */
    private void showPostLoginMessage() {
        postLoginShown = true;
        String msgAfterLogin = userSettings.getOrganisationOptionString("msgAfterLogin");
        openLoginWebView(msgAfterLogin);
    }

    /**
     * A non-empty cart opens the shared ShoppingCartFragment as a dialog; an empty one only shows
     * a toast.
     */
    private void onCartClicked(View v) {
        ShoppingCartFragment cart = ShoppingCartFragment.getInstance();
        if (!cart.isCartEmpty()) {
            cart.show(getSupportFragmentManager(), "Order Dialog Fragment");

        } else {
            Toast.makeText(HomeScreenActivity.this, appLevel.getLocalizedString(R.string.cartnoitems, "cartnoitems"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The badge is hidden right away before the notification screen opens; logged-out users get a
     * login prompt that targets the Store.
     */
    private void onNotificationClicked(TextView tvCount, View v) {
        if (userSettings.isLoggedIn()) {
            tvCount.setVisibility(View.GONE);

            Intent notificationIntent = new Intent(HomeScreenActivity.this, NotificationActivity.class);
            startActivity(notificationIntent);
        } else {
            showLoginRequiredDialog(appLevel.getLocalizedString(R.string.login_notification_alert, "login_notification_alert"), "Store");
        }
    }

    /**
     * Acts only when an update is available and the immediate type is allowed. An organisation
     * option of "forceUpdate" shows this app's own dialog leading to the store; any other value
     * starts the immediate in-app flow with request code 200.
     */
    private void handleAppUpdateResult(AppUpdateManager appUpdateManager, AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            String androidAppUpdateType = userSettings.getOrganisationOptionString("androidAppUpdateType");
            if (androidAppUpdateType.equals("forceUpdate")) {
                Utility.showSplash = true;

                showUpdateAppDialog(userSettings.getOrganisationOptionString("androidAppUpdateMsg"));
            } else {
                try {
                    appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            HomeScreenActivity.this,
                            200);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The task sends the request, marks the user as affiliate locally once the server accepts it,
     * and reports the server's answer.
     */
    private void onBecomeAffiliateConfirmed(DialogInterface dialog, int which) {
        // Runs on the thread-pool executor, so the request does not wait behind other AsyncTasks
        // on the default serial executor.
        dialog.dismiss();
        AffiliateRequestTask task = new AffiliateRequestTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Static so it can serve as a method reference for the Cancel button of the affiliate terms
     * dialog.
     */
    private static void dismissDialogStatic(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Prepares the state the login round trip relies on: leaving the Store marks
     * storeRefreshPending, and a library title sets libraryRedirectPending so the next resume
     * navigates to "My Courses"; any other title clears it. The title also travels to
     * LoginActivity as GO_TO_TAB.
     */
    private void onLoginConfirmed(String tabTitle, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (currentTab.equals("Store")) {
            storeRefreshPending = true;
        }
        if (tabTitle.equals("My eBooks") || tabTitle.equals("My Courses")) {
            Utility.isDebugMode = true;
            libraryRedirectPending = true;
        } else {
            Utility.isDebugMode = false;
            libraryRedirectPending = false;
        }
        Intent intent = new Intent(HomeScreenActivity.this, LoginActivity.class);
        intent.putExtra("IS_CART_READY", "false");
        intent.putExtra("GO_TO_TAB", tabTitle);
        startActivity(intent);
    }

    /**
     * The tapped drawer item was already checked by selectNavigationItem, so cancelling re-checks
     * the item for currentTab before closing the dialog.
     */
    private void onNavigateCancelled(DialogInterface dialog, int which) {
        selectNavigationItem(currentTab);
        dialog.dismiss();
    }

    /**
     * Stores the typed text and rebuilds the eBooks fragment with it; the query lasts until the
     * next onResume empties it.
     */
    private void onSearchConfirmed(EditText input, DialogInterface dialog, int id) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        searchQuery = input.getText().toString();
        showMyEbooksFragment();
        dialog.cancel();
    }

    private void onSearchCancelled(DialogInterface dialog, int id) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.cancel();
    }

    /**
     * Clears local course validity, redirect flags, header text and the cart, finishes this
     * screen, then asks the session manager, obtained with the application context, to redirect to
     * login.
     */
    private void performLogout() {
        userSettings.clearCourseValidity();
        libraryRedirectPending = false;
        logoutRequested = false;
        emailView.setText("");
        nameView.setText("");
        emailView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        ShoppingCartFragment cart = ShoppingCartFragment.getInstance();
        cart.clearCart();
        this.finish();
        SessionManager.getInstance(HomeScreenActivity.this.getApplicationContext()).redirectToLogin("");
    }

    /**
     * Called from the date spinner; replaces the content with a TransactionsFragment for the
     * chosen range key and sets currentTab to "Sales".
     */
    private void showSalesFragment(String dateRange) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        currentTab = "Sales";
        Fragment fragment = new TransactionsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("DAYS", dateRange);
        fragment.setArguments(arguments);

        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }

    /**
     * Precondition: the adapter has at least one page, since dotViews[0] is read unconditionally;
     * onCreate checks this before calling. Dots are added to dotsContainer with 4-pixel side
     * margins.
     */
    private void setupOfferPager() {
        offerCount = offerAdapter.getCount();
        dotViews = new ImageView[offerCount];

        for (int i = 0; i < offerCount; i++) {
            dotViews[i] = new ImageView(this);
            dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins(4, 0, 4, 0);
            dotsContainer.addView(dotViews[i], params);
        }

        dotViews[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));

        offerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot and then highlights the one at the selected position, which
                // works because dot indices match pager positions.
                for (byte i = 0; i < offerCount; i++) {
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
     * Configures the WebView for JavaScript and mixed content with caching off, then wraps the
     * given HTML body with a head holding the raw course CSS inside a style tag.
     */
    private void loadCourseWebView(WebView webview, String content) {
        WebSettings s = webview.getSettings();
        s.setPluginState(WebSettings.PluginState.ON_DEMAND);
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        s.setAllowFileAccess(true);
        s.setSupportZoom(false);

        s.setJavaScriptEnabled(true);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        s.setLoadsImagesAutomatically(true);

        webview.setLongClickable(false);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);

        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new WebViewClient());

        String userGivenCSS = null;
        try {
            InputStream inputStream = getResources().openRawResource(R.raw.course_activity_css);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String css = new String(buffer);
            userGivenCSS = "<style type=\"text/css\">\n\n" + css + "\n\n</style>";
            // Replaces each backslash-quote with &quot;, so a CSS line font-family: \"x\" becomes
            // font-family: &quot;x&quot;.
            userGivenCSS = userGivenCSS.replaceAll("\\\\\"", "&quot;");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String descData = "<html> <head>\n\n<meta name=\"viewport\" content=\"width=device-width, " +
                "user-scalable=no, initial-scale=1\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">\n"
                + userGivenCSS + "\n" +
                "</head><body>" + content + "</body></html>";
        // The base URL is https plus the organisation domain, so relative links and resources in
        // the content resolve against that domain.
        webview.loadDataWithBaseURL("https://" + appLevel.getDomainName(), descData, "text/html", "UTF-8", null);
        webview.setFocusable(true);
        webview.setFocusableInTouchMode(true);
    }

    /**
     * Skipped when finishing. The dialog is not cancelable, so only Accept, which starts the
     * affiliate request, or Cancel, which dismisses it, closes it.
     */
    private void showAffiliateTermsDialog(String terms) {
        if (!this.isFinishing()) {
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.webview_dialog_fragment, null);

            WebView webview = dialogLayout.findViewById(R.id.dialog_webview);
            loadCourseWebView(webview, terms);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setView(dialogLayout)
                    .setCancelable(false)
                    .setPositiveButton(appLevel.getLocalizedString(R.string.accept, "accept"), this::onBecomeAffiliateConfirmed)
                    .setNegativeButton(appLevel.getLocalizedString(R.string.cancel, "cancel"), HomeScreenActivity::dismissDialogStatic)
                    .show();
        }
    }

    /**
     * Opens LoginLogoutWebViewActivity with the given string as the URL extra and is_login set;
     * openLogoutWebView differs only in setting is_logout.
     */
    private void openLoginWebView(String url) {
        if (!this.isFinishing()) {
            Intent webViewActivityIntent = new Intent(HomeScreenActivity.this, LoginLogoutWebViewActivity.class);
            webViewActivityIntent.putExtra("URL", url);
            webViewActivityIntent.putExtra("is_login", true);
            startActivity(webViewActivityIntent);
        }
    }

    /**
     * The tab title is captured for onLoginConfirmed, which uses it to decide the post-login
     * redirect; Cancel restores the drawer highlight for currentTab.
     */
    private void showLoginRequiredDialog(String message, String tabTitle) {
        if (!this.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message).setCancelable(false)
                    .setPositiveButton(appLevel.getLocalizedString(R.string.login, "login"),
                            (dialog, which) -> onLoginConfirmed(tabTitle, dialog, which))
                    .setNegativeButton(appLevel.getLocalizedString(R.string.cancel, "cancel"),
                            (dialog, which) -> onNavigateCancelled(dialog, which))
                    .show();
        }
    }

    private void openLogoutWebView(String url) {
        if (!this.isFinishing()) {
            Intent webViewActivityIntent = new Intent(HomeScreenActivity.this, LoginLogoutWebViewActivity.class);
            webViewActivityIntent.putExtra("URL", url);
            webViewActivityIntent.putExtra("is_logout", true);
            startActivity(webViewActivityIntent);
        }
    }

    /**
     * The dialog is not cancelable, so the keyboard is hidden and the dialog closed by OK or
     * Cancel.
     */
    private void showSearchDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.edit_text, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(view);
        final EditText input = view.findViewById(R.id.edit_text);

        input.setHint(appLevel.getLocalizedString(R.string.search_in_library, "search_in_library"));
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(appLevel.getLocalizedString(R.string.ok, "ok"),
                        (dialog, id) -> onSearchConfirmed(input, dialog, id))
                .setNegativeButton(appLevel.getLocalizedString(R.string.cancel, "cancel"),
                        (dialog, id) -> onSearchCancelled(dialog, id));

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * With offer data the toolbar collapses on scroll and stays pinned once collapsed, and the app
     * bar takes expandedHeight; without it the bar scrolls away and returns on any upward scroll,
     * sized for toolbar plus tabs at twice the action bar height.
     */
    private void showStoreLayout() {
        tabLayout.setVisibility(View.VISIBLE);
        if (Utility.hasOfferFields(userSettings)) {
            offerContainer.setVisibility(View.VISIBLE);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
            collapsingToolbar.setLayoutParams(params);
            appBar.setLayoutParams(new CoordinatorLayout.LayoutParams(
                    CoordinatorLayout.LayoutParams.MATCH_PARENT,
                    expandedHeight));
        } else {
            offerContainer.setVisibility(View.GONE);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
            collapsingToolbar.setLayoutParams(params);
            appBar.setLayoutParams(new CoordinatorLayout.LayoutParams(
                    CoordinatorLayout.LayoutParams.MATCH_PARENT,
                    2 * actionBarHeight));
        }
    }

    /**
     * Same result as the no-offer branch of showStoreLayout: tabs visible, offers hidden,
     * enter-always scrolling, height of two action bars.
     */
    private void showDefaultLayout() {
        tabLayout.setVisibility(View.VISIBLE);
        offerContainer.setVisibility(View.GONE);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        collapsingToolbar.setLayoutParams(params);
        appBar.setLayoutParams(new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT,
                2 * actionBarHeight));
    }

    private void openProfile() {
        startActivity(new Intent(HomeScreenActivity.this, ProfileActivity.class));
    }

    /**
     * Opens the link in a custom tab when Utility provides one, otherwise hands it to the system
     * as a plain ACTION_VIEW intent.
     */
    private void openExternalUrl(String url) {
        CustomTabsIntent tabsHelper = Utility.getCustomTabsHelper(this);
        if (tabsHelper != null) {
            tabsHelper.launchUrl(this, Uri.parse(url));
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    // ========== Public: Navigation ==========

    public void selectNavigationItem(String tabTitle) {
        // Returns before the drawer exists, such as a call from a fragment before onCreate has
        // found the NavigationView.
        if (navigationView == null) {
            return;
        }
        String navigateToTab = tabTitle;
        // Same Blog-to-Store fallback onCreate applies to initialTab, so the highlight matches the
        // section actually opened.
        if (tabTitle.equalsIgnoreCase("Blog")) {
            if (!hasBlogSidebar) {
                navigateToTab = "Store";
            }
        }

        Menu menu = navigationView.getMenu();
        if (menu == null) {
            return;
        }

        // Each item is null-checked because updateNavigationTitles may have removed it for this
        // organisation or session.
        if (menu.findItem(R.id.nav_my_books) != null) {
            menu.findItem(R.id.nav_my_books).setChecked(false);
        }

        if (menu.findItem(R.id.nav_my_videos) != null) {
            menu.findItem(R.id.nav_my_videos).setChecked(false);
        }

        if (menu.findItem(R.id.nav_my_courses) != null) {
            menu.findItem(R.id.nav_my_courses).setChecked(false);
        }

        if (menu.findItem(R.id.nav_my_bookmarks) != null) {
            menu.findItem(R.id.nav_my_bookmarks).setChecked(false);
        }

        if (menu.findItem(R.id.nav_store) != null) {
            menu.findItem(R.id.nav_store).setChecked(false);
        }

        if (menu.findItem(R.id.nav_my_assessments) != null) {
            menu.findItem(R.id.nav_my_assessments).setChecked(false);
        }

        if (menu.findItem(R.id.nav_news) != null) {
            menu.findItem(R.id.nav_news).setChecked(false);
        }

        if (menu.findItem(R.id.nav_about) != null) {
            menu.findItem(R.id.nav_about).setChecked(false);
        }

        if (menu.findItem(R.id.nav_discussion) != null) {
            menu.findItem(R.id.nav_discussion).setChecked(false);
        }

        if (menu.findItem(R.id.nav_help) != null) {
            menu.findItem(R.id.nav_help).setChecked(false);
        }

        if (menu.findItem(R.id.nav_affiliate_sales) != null) {
            menu.findItem(R.id.nav_affiliate_sales).setChecked(false);
        }

        if (menu.findItem(R.id.nav_affiliate_links) != null) {
            menu.findItem(R.id.nav_affiliate_links).setChecked(false);
        }

        if (menu.findItem(R.id.nav_affiliate_codes) != null) {
            menu.findItem(R.id.nav_affiliate_codes).setChecked(false);
        }

        if (menu.findItem(R.id.nav_fb) != null) {
            menu.findItem(R.id.nav_fb).setChecked(false);
        }

        if (menu.findItem(R.id.nav_insta) != null) {
            menu.findItem(R.id.nav_insta).setChecked(false);
        }

        if (menu.findItem(R.id.nav_twitter) != null) {
            menu.findItem(R.id.nav_twitter).setChecked(false);
        }

        // Checks the item matching the title; titles without a case, such as "My Videos", "Login"
        // or "Open Demat Account", leave nothing checked.
        switch (navigateToTab) {
            case "Store":
                if (menu.findItem(R.id.nav_store) != null) {
                    menu.findItem(R.id.nav_store).setChecked(true);
                }
                break;
            case "My Courses":
                if (menu.findItem(R.id.nav_my_courses) != null) {
                    menu.findItem(R.id.nav_my_courses).setChecked(true);
                }
                break;
            case "My eBooks":
                if (menu.findItem(R.id.nav_my_books) != null) {
                    menu.findItem(R.id.nav_my_books).setChecked(true);
                }
                break;
            case "My Bookmarks":
                if (menu.findItem(R.id.nav_my_bookmarks) != null) {
                    menu.findItem(R.id.nav_my_bookmarks).setChecked(true);
                }
                break;
            case "My Assessments":
                if (menu.findItem(R.id.nav_my_assessments) != null) {
                    menu.findItem(R.id.nav_my_assessments).setChecked(true);
                }
                break;
            case "Blog":
                if (menu.findItem(R.id.nav_news) != null) {
                    menu.findItem(R.id.nav_news).setChecked(true);
                }
                break;
            case "Sales":
                if (menu.findItem(R.id.nav_affiliate_sales) != null) {
                    menu.findItem(R.id.nav_affiliate_sales).setChecked(true);
                }
                break;
            case "Affiliate Links":
                if (menu.findItem(R.id.nav_affiliate_links) != null) {
                    menu.findItem(R.id.nav_affiliate_links).setChecked(true);
                }
                break;
            case "Affiliate Codes":
                if (menu.findItem(R.id.nav_affiliate_codes) != null) {
                    menu.findItem(R.id.nav_affiliate_codes).setChecked(true);
                }
                break;
            case "Facebook":
                if (menu.findItem(R.id.nav_fb) != null) {
                    menu.findItem(R.id.nav_fb).setChecked(true);
                }
                break;
            case "Instagram":
                if (menu.findItem(R.id.nav_insta) != null) {
                    menu.findItem(R.id.nav_insta).setChecked(true);
                }
                break;
            case "twitter":
                if (menu.findItem(R.id.nav_twitter) != null) {
                    menu.findItem(R.id.nav_twitter).setChecked(true);
                }
                break;
            case "About":
                if (menu.findItem(R.id.nav_about) != null) {
                    menu.findItem(R.id.nav_about).setChecked(true);
                }
                break;
            case "Public Forum":
                if (menu.findItem(R.id.nav_discussion) != null) {
                    menu.findItem(R.id.nav_discussion).setChecked(true);
                }
                break;
            case "Help & Support":
                if (menu.findItem(R.id.nav_help) != null) {
                    menu.findItem(R.id.nav_help).setChecked(true);
                }
                break;
            case "Refer & Earn":
                if (menu.findItem(R.id.nav_reffer_n_earn) != null) {
                    menu.findItem(R.id.nav_reffer_n_earn).setChecked(true);
                }
                break;
        }
    }

    /**
     * Offers mode without tabs: the offer container gets a top margin of one action bar so it sits
     * below the toolbar, and the bar height drops by the same amount. Example: 1056 - 168 = 888
     * pixels. Without offer data it hides the offers instead.
     */
    public void showStoreOffersLayout() {
        if (Utility.hasOfferFields(userSettings)) {
            tabLayout.setVisibility(View.GONE);

            offerContainer.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) offerContainer.getLayoutParams();
            params.setMargins(0, actionBarHeight, 0, 0);
            offerContainer.setLayoutParams(params);

            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
            collapsingToolbar.setLayoutParams(layoutParams);
            appBar.setLayoutParams(new CoordinatorLayout.LayoutParams(
                    CoordinatorLayout.LayoutParams.MATCH_PARENT,
                    expandedHeight - actionBarHeight));
        } else {
            hideOffersLayout();
        }
    }

    /**
     * Hides tabs and offers and lets the app bar wrap its content; the collapsing toolbar's scroll
     * flags are left as they were.
     */
    public void hideOffersLayout() {
        tabLayout.setVisibility(View.GONE);
        offerContainer.setVisibility(View.GONE);
        appBar.setLayoutParams(new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT,
                CoordinatorLayout.LayoutParams.WRAP_CONTENT));
    }

    // ========== Public: Section Navigation ==========

    public void navigateToSection(String sectionTitle) {
        Intent intent;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Stays -1 for unknown titles; the index values only select branches below and carry no
        // order.
        int navIndex = -1;

        // Titles are mapped to an index first, and the index picks the branch. A title with no
        // case keeps -1 and matches no branch. It only reaches the tail after the
        // switch, which resets forceReload, closes the drawer and hides the keyboard. "Login" and "Logout" share one branch, and that branch decides by
        // login state rather than by the title.
        switch (sectionTitle) {
            case "Store":
                navIndex = 7;
                break;
            case "My Courses":
                navIndex = 9;
                break;
            case "My eBooks":
                navIndex = 4;
                break;
            case "My Videos":
                navIndex = 3;
                break;
            case "My Assessments":
                navIndex = 12;
                break;
            case "Sales":
                navIndex = 6;
                break;
            case "Public Forum":
                navIndex = 2;
                break;
            case "My Bookmarks":
                navIndex = 10;
                break;
            case "Affiliate Links":
                navIndex = 14;
                break;
            case "Affiliate Codes":
                navIndex = 13;
                break;
            case "Facebook":
                navIndex = 8;
                break;
            case "Instagram":
                navIndex = 16;
                break;
            case "Login":
                navIndex = 5;
                break;
            case "Logout":
                navIndex = 0;
                break;
            case "twitter":
                navIndex = 1;
                break;
            case "Refer & Earn":
                navIndex = 11;
                break;
            case "Open Demat Account":
                navIndex = 15;
                break;
            case "About":
                navIndex = 17;
                break;
            case "Help & Support":
                navIndex = 18;
                break;
            case "Blog":
                navIndex = 19;
                break;
        }

        switch (navIndex) {
            // Login and Logout share this branch. Logged-in users see the organisation's
            // pre-logout page when showMsgBeforeLogout is on, otherwise are logged out at once;
            // logged-out users go to LoginActivity in a cleared task. currentTab is left
            // unchanged.
            case 0:
            case 5:
                drawerLayout.closeDrawer(GravityCompat.START);
                if (userSettings.isLoggedIn()) {
                    if (userSettings.isOrgFeatureEnabled("showMsgBeforeLogout")) {
                        String message = userSettings.getOrganisationOptionString("msgBeforeLogout");
                        openLogoutWebView(message);
                    } else {
                        performLogout();
                    }
                } else {
                    if (currentTab.equals("Store")) {
                        storeRefreshPending = true;
                    }
                    Utility.isDebugMode = true;
                    intent = new Intent(HomeScreenActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("IS_CART_READY", "false");
                    startActivity(intent);
                }
                forceReload = false;
                drawerLayout.closeDrawer(GravityCompat.START);
                View viewFocus = HomeScreenActivity.this.getCurrentFocus();
                if (viewFocus != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
                }
                return;
            // Opens the organisation's "twitter" footer link externally; no fragment or currentTab
            // change.
            case 1:
                openExternalUrl(userSettings.getOrganisationString("footerOptions", "twitterPage"));
                forceReload = false;
                drawerLayout.closeDrawer(GravityCompat.START);
                viewFocus = HomeScreenActivity.this.getCurrentFocus();
                if (viewFocus != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
                }
                return;
            // Public Forum rebuilds only when switching in or forced. currentTab is set before the
            // login check, so a logged-out user keeps "Public Forum" as currentTab with the old
            // fragment, which onResume handles by hiding offers.
            case 2:
                if (!currentTab.equals(sectionTitle) || forceReload) {
                    currentTab = sectionTitle;

                    if (Utility.isNetworkConnected(this)) {
                        if (userSettings.isLoggedIn()) {
                            if (userSettings.isLoggedIn()) {
                                showDefaultLayout();
                            } else {
                                hideOffersLayout();
                            }

                            Fragment f = new DiscussionsFeedFragment();
                            ft.replace(R.id.content_frame, f);
                            ft.commit();
                        } else {
                            drawerLayout.closeDrawer(GravityCompat.START);
                            showLoginRequiredDialog(appLevel.getLocalizedString(R.string.login_discussion_alert, "login_discussion_alert"), "Public Forum");
                            forceReload = false;
                            drawerLayout.closeDrawer(GravityCompat.START);
                            viewFocus = HomeScreenActivity.this.getCurrentFocus();
                            if (viewFocus != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
                            }
                            return;
                        }
                    } else {
                        // Offline, the NoConnectionFragment receives the section title so it can
                        // name the section it replaces.
                        hideOffersLayout();

                        Fragment f = new NoConnectionFragment();
                        Bundle arguments = new Bundle();
                        arguments.putString("TAB_TITLE", sectionTitle);
                        f.setArguments(arguments);
                        ft.replace(R.id.content_frame, f);
                        ft.commit();
                    }
                }

                forceReload = false;
                drawerLayout.closeDrawer(GravityCompat.START);
                viewFocus = HomeScreenActivity.this.getCurrentFocus();
                if (viewFocus != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
                }
                return;
            // My Videos opens a separate category activity at level 0 with an empty query and
            // breadcrumb list, so currentTab is not changed and no equality check applies.
            case 3:
                if (userSettings.isLoggedIn()) {
                    showDefaultLayout();

                    libraryRedirectPending = false;

                    intent = new Intent(HomeScreenActivity.this,
                            LibraryVideoCategoryActivity.class);
                    intent.putExtra("ITEM_TITLE", sectionTitle);
                    intent.putExtra("QUERY_DATA", "");
                    intent.putExtra("ITEM_LEVEL", 0);
                    intent.putExtra("BREAD_CRUM",
                            new ArrayList<>());
                    startActivity(intent);
                } else {
                    if (Utility.isNetworkConnected(this)) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                        // The prompt passes "My eBooks", a library title, so a confirmed login
                        // sets libraryRedirectPending.
                        showLoginRequiredDialog(appLevel.getLocalizedString(R.string.login_my_library_alert, "login_my_library_alert"),
                                "My eBooks");
                    } else {
                        hideOffersLayout();

                        Fragment f = new NoConnectionFragment();
                        Bundle arguments = new Bundle();
                        arguments.putString("TAB_TITLE", sectionTitle);
                        f.setArguments(arguments);
                        ft.replace(R.id.content_frame, f);
                        ft.commit();
                    }
                }

                forceReload = false;
                drawerLayout.closeDrawer(GravityCompat.START);
                viewFocus = HomeScreenActivity.this.getCurrentFocus();
                if (viewFocus != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
                }

                return;
            // eBooks and Assessments share LibraryFragment, told apart by TAB_TITLE; the fragment
            // receives the current subTab and searchQuery.
            case 4:
            case 12:
                if (!currentTab.equals(sectionTitle) || forceReload) {
                    if (userSettings.isLoggedIn()) {
                        showDefaultLayout();

                        libraryRedirectPending = false;
                        currentTab = sectionTitle;

                        Fragment f = new LibraryFragment();
                        Bundle arguments = new Bundle();
                        arguments.putString("TAB_TITLE", sectionTitle);
                        arguments.putString("SUB_TAB_TITLE", subTab);
                        arguments.putString("SEARCH_QUERY", searchQuery);
                        f.setArguments(arguments);
                        ft.replace(R.id.content_frame, f);
                        ft.commit();
                    } else {
                        if (Utility.isNetworkConnected(this)) {
                            drawerLayout.closeDrawer(GravityCompat.START);
                            showLoginRequiredDialog(appLevel.getLocalizedString(R.string.login_my_library_alert, "login_my_library_alert"),
                                    "My eBooks");

                            forceReload = false;
                            drawerLayout.closeDrawer(GravityCompat.START);
                            viewFocus = HomeScreenActivity.this.getCurrentFocus();
                            if (viewFocus != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
                            }

                            return;
                        } else {
                            // Offline and logged out, currentTab is not updated, so the next
                            // request for this title rebuilds again; the break leads to the shared
                            // cleanup after the switch.
                            hideOffersLayout();
                            Fragment f = new NoConnectionFragment();
                            Bundle arguments = new Bundle();
                            arguments.putString("TAB_TITLE", sectionTitle);
                            f.setArguments(arguments);
                            ft.replace(R.id.content_frame, f);
                            ft.commit();

                            forceReload = false;
                            break;
                        }
                    }
                }

                forceReload = false;
                drawerLayout.closeDrawer(GravityCompat.START);
                viewFocus = HomeScreenActivity.this.getCurrentFocus();
                if (viewFocus != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
                }
                return;
            // Sales rebuilds on every request without the currentTab comparison and starts with
            // the "7days" range.
            case 6:
                if (userSettings.isLoggedIn()) {
                    hideOffersLayout();

                    libraryRedirectPending = false;
                    currentTab = sectionTitle;
                    Fragment f = new TransactionsFragment();
                    Bundle arguments = new Bundle();
                    arguments.putString("DAYS", "7days");
                    f.setArguments(arguments);
                    ft.replace(R.id.content_frame, f);
                    ft.commit();
                } else {
                    if (Utility.isNetworkConnected(this)) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                        showLoginRequiredDialog(appLevel.getLocalizedString(R.string.login_affiliate_alert, "login_affiliate_alert"),
                                "My Courses");
                        forceReload = false;
                        drawerLayout.closeDrawer(GravityCompat.START);
                        viewFocus = HomeScreenActivity.this.getCurrentFocus();
                        if (viewFocus != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
                        }
                        return;
                    } else {
                        hideOffersLayout();

                        Fragment f = new NoConnectionFragment();
                        Bundle arguments = new Bundle();
                        arguments.putString("TAB_TITLE", sectionTitle);
                        f.setArguments(arguments);
                        ft.replace(R.id.content_frame, f);
                        ft.commit();
                    }
                }

                forceReload = false;
                drawerLayout.closeDrawer(GravityCompat.START);
                viewFocus = HomeScreenActivity.this.getCurrentFocus();
                if (viewFocus != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
                }

                return;
            // Store content requires a network; the offline fragment receives the localized store
            // label rather than the raw title.
            case 7:
                if (!currentTab.equals(sectionTitle) || forceReload) {
                    currentTab = sectionTitle;
                    if (Utility.isNetworkConnected(this)) {
                        Fragment f = new StoreHomeFragment();
                        ft.replace(R.id.content_frame, f);
                        ft.commit();

                        showStoreLayout();
                    } else {
                        hideOffersLayout();

                        Fragment f = new NoConnectionFragment();
                        Bundle arguments = new Bundle();
                        arguments.putString("TAB_TITLE", appLevel.getLocalizedString(R.string.store, "store"));
                        f.setArguments(arguments);
                        ft.replace(R.id.content_frame, f);
                        ft.commit();
                    }
                }

                forceReload = false;
                drawerLayout.closeDrawer(GravityCompat.START);
                viewFocus = HomeScreenActivity.this.getCurrentFocus();
                if (viewFocus != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
                }

                return;
            case 8:
                openExternalUrl(userSettings.getOrganisationString("footerOptions", "fbPage"));
                forceReload = false;
                drawerLayout.closeDrawer(GravityCompat.START);
                viewFocus = HomeScreenActivity.this.getCurrentFocus();
                if (viewFocus != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
                }

                return;
            // My Courses rebuilds on every request. Incomplete required profile fields send the
            // user to CompleteMyCourseUserDetailsActivity instead, unless coursesProfileRedirect
            // is set; the fragment is shown only after a complete profile or that flag.
            case 9:
                if (userSettings.isLoggedIn()) {
                    if (hasCompletedProfileFields() || coursesProfileRedirect) {
                        hideOffersLayout();

                        coursesProfileRedirect = false;
                        libraryRedirectPending = false;
                        currentTab = sectionTitle;

                        Fragment f = new MyCoursesFragment();
                        ft.replace(R.id.content_frame, f);
                        ft.commit();
                    } else {
                        // This path leaves libraryRedirectPending unchanged, so a pending redirect
                        // is still set on the next resume.
                        intent = new Intent(HomeScreenActivity.this, CompleteMyCourseUserDetailsActivity.class);
                        startActivity(intent);
                    }
                } else {
                    if (Utility.isNetworkConnected(this)) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                        showLoginRequiredDialog(appLevel.getLocalizedString(R.string.login_my_course_alert, "login_my_course_alert"), "My Courses");
                        forceReload = false;
                        drawerLayout.closeDrawer(GravityCompat.START);
                        viewFocus = HomeScreenActivity.this.getCurrentFocus();
                        if (viewFocus != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
                        }
                        return;
                    } else {
                        hideOffersLayout();

                        Fragment f = new NoConnectionFragment();
                        Bundle arguments = new Bundle();
                        arguments.putString("TAB_TITLE", sectionTitle);
                        f.setArguments(arguments);
                        ft.replace(R.id.content_frame, f);
                        ft.commit();
                    }
                }

                forceReload = false;
                drawerLayout.closeDrawer(GravityCompat.START);
                viewFocus = HomeScreenActivity.this.getCurrentFocus();
                if (viewFocus != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
                }

                return;
            // Bookmarks applies the default layout before the equality check, so re-selecting the
            // same tab still resets the app bar; logged-out users get the prompt whatever the
            // network state.
            case 10:
                if (userSettings.isLoggedIn()) {
                    showDefaultLayout();

                    if (!currentTab.equals(sectionTitle) || forceReload) {
                        currentTab = sectionTitle;
                        if (Utility.isNetworkConnected(this)) {
                            ft.replace(R.id.content_frame, new BookmarkListFragment());
                            ft.commit();
                        } else {
                            hideOffersLayout();

                            Fragment f = new NoConnectionFragment();
                            Bundle arguments = new Bundle();
                            arguments.putString("TAB_TITLE", appLevel.getLocalizedString(R.string.mybookmarks, "mybookmarks"));
                            f.setArguments(arguments);
                            ft.replace(R.id.content_frame, f);
                            ft.commit();
                        }
                    }
                } else {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    showLoginRequiredDialog(appLevel.getLocalizedString(R.string.login_my_course_alert, "login_my_course_alert"), "My Bookmarks");
                }

                forceReload = false;
                drawerLayout.closeDrawer(GravityCompat.START);
                viewFocus = HomeScreenActivity.this.getCurrentFocus();
                if (viewFocus != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
                }

                return;
            // Online, Refer & Earn opens its own activity and breaks out without setting
            // currentTab; offline it records the title and shows the no-connection fragment.
            case 11:
                hideOffersLayout();
                if (!currentTab.equals(sectionTitle) || forceReload) {
                    if (Utility.isNetworkConnected(this)) {
                        startActivity(new Intent(this, ReferNEarnActivity.class));
                        break;
                    } else {
                        currentTab = sectionTitle;
                        hideOffersLayout();

                        Fragment f = new NoConnectionFragment();
                        Bundle arguments = new Bundle();
                        arguments.putString("TAB_TITLE", sectionTitle);
                        f.setArguments(arguments);
                        ft.replace(R.id.content_frame, f);
                        ft.commit();
                    }
                }

                forceReload = false;
                drawerLayout.closeDrawer(GravityCompat.START);
                viewFocus = HomeScreenActivity.this.getCurrentFocus();
                if (viewFocus != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
                }

                return;
            // Affiliate Codes and Affiliate Links share AffiliateFragment, distinguished by
            // IS_LINK false or true; the logged-out prompt targets "My Courses".
            case 13:
                if (userSettings.isLoggedIn()) {
                    hideOffersLayout();
                    libraryRedirectPending = false;
                    currentTab = sectionTitle;
                    Fragment f = new AffiliateFragment();
                    Bundle arguments = new Bundle();
                    arguments.putBoolean("IS_LINK", false);
                    f.setArguments(arguments);
                    ft.replace(R.id.content_frame, f);
                    ft.commit();
                } else {
                    if (Utility.isNetworkConnected(this)) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                        showLoginRequiredDialog(appLevel.getLocalizedString(R.string.login_affiliate_alert, "login_affiliate_alert"),
                                "My Courses");
                    } else {
                        hideOffersLayout();

                        Fragment f = new NoConnectionFragment();
                        Bundle arguments = new Bundle();
                        arguments.putString("TAB_TITLE", sectionTitle);
                        f.setArguments(arguments);
                        ft.replace(R.id.content_frame, f);
                        ft.commit();
                    }
                }

                forceReload = false;
                drawerLayout.closeDrawer(GravityCompat.START);
                viewFocus = HomeScreenActivity.this.getCurrentFocus();
                if (viewFocus != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
                }

                return;
            case 14:
                if (userSettings.isLoggedIn()) {
                    hideOffersLayout();
                    libraryRedirectPending = false;
                    currentTab = sectionTitle;
                    Fragment f = new AffiliateFragment();
                    Bundle arguments = new Bundle();
                    arguments.putBoolean("IS_LINK", true);
                    f.setArguments(arguments);
                    ft.replace(R.id.content_frame, f);
                    ft.commit();
                } else {
                    if (Utility.isNetworkConnected(this)) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                        showLoginRequiredDialog(appLevel.getLocalizedString(R.string.login_affiliate_alert, "login_affiliate_alert"),
                                "My Courses");
                    } else {
                        hideOffersLayout();

                        Fragment f = new NoConnectionFragment();
                        Bundle arguments = new Bundle();
                        arguments.putString("TAB_TITLE", sectionTitle);
                        f.setArguments(arguments);
                        ft.replace(R.id.content_frame, f);
                        ft.commit();
                    }
                }

                forceReload = false;
                drawerLayout.closeDrawer(GravityCompat.START);
                viewFocus = HomeScreenActivity.this.getCurrentFocus();
                if (viewFocus != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
                }

                return;
            // Opens a fixed registration page in WebviewActivity with an empty title.
            case 15:
                intent = new Intent(this, WebviewActivity.class);
                intent.putExtra("TITLE", "");
                intent.putExtra("URL", "https://accounts.broker.example/clientregistration");
                startActivity(intent);
                forceReload = false;
                drawerLayout.closeDrawer(GravityCompat.START);
                viewFocus = HomeScreenActivity.this.getCurrentFocus();
                if (viewFocus != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
                }

                return;
            // These four branches open an external link or another activity and fall through to
            // the shared cleanup after the switch.
            case 16:
                openExternalUrl(userSettings.getOrganisationString("footerOptions", "instaPage"));
                break;
            case 17:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case 18:
                startActivity(new Intent(this, FaqActivity.class));
                break;
            case 19:
                startActivity(new Intent(this, BlogActivity.class));
                break;
        }
        forceReload = false;

        drawerLayout.closeDrawer(GravityCompat.START);

        View viewFocus = HomeScreenActivity.this.getCurrentFocus();
        if (viewFocus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
        }
    }

    /**
     * Invalidating the menu between the two calls makes onPrepareOptionsMenu pick the toolbar
     * actions for the currentTab just set.
     */
    public void navigateAndRefresh(String tabTitle) {
        navigateToSection(tabTitle);
        invalidateOptionsMenu();
        selectNavigationItem(tabTitle);
    }

    // ========== Override: Lifecycle callbacks ==========

    private boolean exitPending = false;

    /**
     * Back closes an open drawer first, then pops the fragment back stack; on an empty stack the
     * first press only arms exitPending with a toast, and a second press within 2000 ms exits.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            final FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                if (exitPending) {
                    super.onBackPressed();
                    return;
                }
                exitPending = true;
                Toast.makeText(HomeScreenActivity.this,
                        appLevel.getLocalizedString(R.string.press_back_to_exit_msg, "press_back_to_exit_msg"),
                        Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(() -> resetExitPending(), 2000);
            }
        }
    }

    /**
     * Inflates the toolbar actions and wires the three custom action views: the sales date
     * spinner, the notification badge and the cart badge.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.store_actionbar_menu, menu);
        MenuItem spinnerDateItem = menu.findItem(R.id.transaction_date_spinner);
        Spinner spinnerDate = (Spinner) spinnerDateItem.getActionView();

        ArrayList<String> listDates = new ArrayList<>();
        listDates.add(appLevel.getLocalizedString(R.string.last_7_days, "last_7_days"));
        listDates.add(appLevel.getLocalizedString(R.string.last_30_days, "last_30_days"));
        listDates.add(appLevel.getLocalizedString(R.string.date_range, "date_range"));

        ArrayAdapter<String> adapterDates = new ArrayAdapter<String>(this, R.layout.spinner_item_white, listDates);
        spinnerDate.setAdapter(adapterDates);
        // A previous choice is restored so a menu rebuild keeps the range the user picked.
        if (selectedDateFilter != -1) {
            spinnerDate.setSelection(selectedDateFilter);
        }
        spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Re-selecting the stored position returns early, so restoring it above does not
                // reload the sales list.
                if (selectedDateFilter == position) {
                    return;
                }
                selectedDateFilter = position;
                String range = "7days";
                // Positions map to range keys: 0 to "7days", 1 to "30days", 2 to "date_range"; the
                // initial "7days" covers any other position.
                switch (position) {
                    case 0:
                        range = "7days";
                        break;
                    case 1:
                        range = "30days";
                        break;
                    case 2:
                        range = "date_range";
                        break;
                }
                showSalesFragment(range);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        MenuItem itemNotification = menu.findItem(R.id.app_notification);
        View notificationCountView = itemNotification.getActionView();

        TextView tvCount = notificationCountView.findViewById(R.id.txtCount);
        int notificationCount = userSettings.getNotificationCount();

        // The badge is hidden first and shown only for a positive count, so a zero or negative
        // count leaves it hidden.
        tvCount.setVisibility(View.GONE);
        if (notificationCount > 0) {
            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText(String.format("%d", notificationCount));
        } else {
            tvCount.setVisibility(View.GONE);
        }

        // Clicks on custom action views are wired directly here because such views consume the tap
        // themselves rather than passing it to onOptionsItemSelected.
        notificationCountView.setOnClickListener(v -> onNotificationClicked(tvCount, v));

        MenuItem item = menu.findItem(R.id.store_cart_item);
        View countView = item.getActionView();
        TextView txtCount = countView.findViewById(R.id.txtCount);
        // The cart badge shows the item count of the shared ShoppingCartFragment and is hidden
        // when the cart is empty.
        if (ShoppingCartFragment.getInstance().getCartItems().size() > 0) {
            txtCount.setVisibility(View.VISIBLE);
            txtCount.setText(String.format("%d", ShoppingCartFragment.getInstance().getCartItems().size()));
        } else {
            txtCount.setVisibility(View.GONE);
        }

        countView.setOnClickListener(v -> onCartClicked(v));

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Maps the tapped item id to a section title and navigates; returning true lets the drawer
     * keep the tapped item selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        String title = null;

        if (itemId == R.id.nav_store) {
            title = "Store";
        } else if (itemId == R.id.nav_my_courses) {
            title = "My Courses";
        } else if (itemId == R.id.nav_my_bookmarks) {
            title = "My Bookmarks";
        } else if (itemId == R.id.nav_my_books) {
            title = "My eBooks";
        } else if (itemId == R.id.nav_my_videos) {
            title = "My Videos";
        } else if (itemId == R.id.nav_my_assessments) {
            title = "My Assessments";
        } else if (itemId == R.id.nav_news) {
            title = "Blog";
        } else if (itemId == R.id.nav_reffer_n_earn) {
            title ="Refer & Earn";
        } else if (itemId == R.id.nav_help) {
            title = "Help & Support";
        } else if (itemId == R.id.nav_login_logout) {
            title = "Login";
        } else if (itemId == R.id.nav_about) {
            title = "About";
        } else if (itemId == R.id.nav_discussion) {
            title = "Public Forum";
        }  else if (itemId == R.id.nav_affiliate_links) {
            title = "Affiliate Links";
        } else if (itemId == R.id.nav_affiliate_sales) {
            title = "Sales";
        } else if (itemId == R.id.nav_affiliate_codes) {
            title = "Affiliate Codes";
        } else if (itemId == R.id.nav_custom_one) {
            title = "Open Demat Account";
        } else if (itemId == R.id.nav_fb) {
            title = "Facebook";
        } else if (itemId == R.id.nav_insta) {
            title = "Instagram";
        } else if (itemId == R.id.nav_twitter) {
            title = "twitter";
        }

        // A mapped title becomes the new initialTab; an unmapped id reuses the last mapped one,
        // which usually matches currentTab and so rebuilds nothing.
        if (title != null) {
            initialTab = title;
        } else {
            title = initialTab;
        }

        navigateToSection(title);
        selectNavigationItem(title);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.home) {
            onBackPressed();
            return true;
        }

        // Redeeming an access code needs a login; the prompt targets "My eBooks", so a confirmed
        // login also arms the library redirect.
        if (item.getItemId() == R.id.library_coupon_item) {
            if (userSettings.isLoggedIn()) {
                Intent intent = new Intent(HomeScreenActivity.this, RedeemCouponActivity.class);
                startActivity(intent);
            } else {
                showLoginRequiredDialog(appLevel.getLocalizedString(R.string.login_access_code_alert, "login_access_code_alert"),
                        "My eBooks");
            }
            return true;
        }

        // Library goes to My Courses when the library-courses feature is on, otherwise to the
        // default library tab from Utility.
        if (item.getItemId() == R.id.go_to_library) {
            String targetTab;
            if (userSettings.isOrgFeatureEnabled("library-courses")) {
                targetTab = "My Courses";
            } else {
                targetTab = Utility.getDefaultLibrary(this);
            }

            navigateAndRefresh(targetTab);
            return true;
        }

        if (item.getItemId() == R.id.go_to_archive_courses) {
            startActivity(new Intent(this, ArchiveCoursesActivity.class));
            return true;
        }

        // In My eBooks, search filters in place through the dialog and then reaches super;
        // elsewhere SearchActivity opens, told the source tab for the forum, affiliate links or
        // bookmarks.
        if (item.getItemId() == R.id.store_search) {
            if (currentTab.equals("My eBooks")) {
                showSearchDialog();
            } else {
                Intent intent = new Intent(this, SearchActivity.class);
                if (currentTab.equals("Public Forum")) {
                    intent.putExtra("FROM_TAB", "Public Forum");
                    intent.putExtra("FEED_TYPE", getString(R.string.all));
                } else if(currentTab.equals("Affiliate Links")) {
                    intent.putExtra("FROM_TAB", "Affiliate Links");
                } else if(currentTab.equals("My Bookmarks")) {
                    intent.putExtra("FROM_TAB", "My Bookmarks");
                }
                startActivity(intent);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops the offer auto-advance while the screen is not in the foreground; onResume posts it
     * again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(handler != null) {
            handler.removeCallbacks(offerRunnable);
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Syncing after the restore step makes the drawer indicator reflect a drawer reopened by
        // state restoration.
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returns early when the menu lacks the cart item, i.e. store_actionbar_menu was not
        // inflated into it, so the findItem calls below never see a missing item.
        if (menu.findItem(R.id.store_cart_item) == null) {
            return super.onPrepareOptionsMenu(menu);
        }
        menu.findItem(R.id.go_to_archive_courses).setTitle(appLevel.getLocalizedString(R.string.archived, "archived"));
        menu.findItem(R.id.go_to_library).setTitle(appLevel.getLocalizedString(R.string.library, "library"));
        menu.findItem(R.id.app_notification).setTitle(appLevel.getLocalizedString(R.string.notifications, "notifications"));
        menu.findItem(R.id.store_cart_item).setTitle(appLevel.getLocalizedString(R.string.view_cart, "view_cart"));
        menu.findItem(R.id.library_coupon_item).setTitle(appLevel.getLocalizedString(R.string.apply_access_code, "apply_access_code"));
        menu.findItem(R.id.transaction_date_spinner).setTitle(appLevel.getLocalizedString(R.string.select_date, "select_date"));
        // storeRefreshPending forces the Store set once after a login round trip and is cleared
        // here. Store shows cart, search, library and notifications; tabs without a case, such as
        // Blog, About or an empty title, hide every action handled here.
        if (currentTab.equals("Store") || storeRefreshPending) {
            storeRefreshPending = false;
            menu.findItem(R.id.store_cart_item).setVisible(true);
            menu.findItem(R.id.transaction_date_spinner).setVisible(false);
            menu.findItem(R.id.library_coupon_item).setVisible(false);
            menu.findItem(R.id.store_search).setVisible(true);
            menu.findItem(R.id.go_to_library).setVisible(true);
            menu.findItem(R.id.app_notification).setVisible(true);
            menu.findItem(R.id.go_to_archive_courses).setVisible(false);
        } else if (currentTab.equals("My eBooks")) {
            menu.findItem(R.id.transaction_date_spinner).setVisible(false);
            menu.findItem(R.id.store_cart_item).setVisible(false);
            menu.findItem(R.id.library_coupon_item).setVisible(true);
            menu.findItem(R.id.go_to_library).setVisible(false);
            menu.findItem(R.id.app_notification).setVisible(true);
            menu.findItem(R.id.store_search).setVisible(true);
            menu.findItem(R.id.go_to_archive_courses).setVisible(false);
        } else if (currentTab.equals("My Courses")) {
            menu.findItem(R.id.transaction_date_spinner).setVisible(false);
            menu.findItem(R.id.store_cart_item).setVisible(false);
            menu.findItem(R.id.library_coupon_item).setVisible(true);
            menu.findItem(R.id.go_to_library).setVisible(false);
            menu.findItem(R.id.app_notification).setVisible(true);
            menu.findItem(R.id.store_search).setVisible(false);
            menu.findItem(R.id.go_to_archive_courses).setVisible(true);
        } else if (currentTab.equals("Public Forum")) {
            menu.findItem(R.id.transaction_date_spinner).setVisible(false);
            menu.findItem(R.id.store_cart_item).setVisible(false);
            menu.findItem(R.id.library_coupon_item).setVisible(false);
            menu.findItem(R.id.go_to_library).setVisible(false);
            menu.findItem(R.id.app_notification).setVisible(true);
            menu.findItem(R.id.store_search).setVisible(true);
            menu.findItem(R.id.go_to_archive_courses).setVisible(false);
        } else if (currentTab.equals("My Assessments") || currentTab.equals("My Videos")) {
            menu.findItem(R.id.transaction_date_spinner).setVisible(false);
            menu.findItem(R.id.store_cart_item).setVisible(false);
            menu.findItem(R.id.library_coupon_item).setVisible(true);
            menu.findItem(R.id.go_to_library).setVisible(false);
            menu.findItem(R.id.app_notification).setVisible(true);
            menu.findItem(R.id.store_search).setVisible(false);
            menu.findItem(R.id.go_to_archive_courses).setVisible(false);
        } else if (currentTab.equals("Sales")) {
            menu.findItem(R.id.transaction_date_spinner).setVisible(true);
            menu.findItem(R.id.store_cart_item).setVisible(false);
            menu.findItem(R.id.library_coupon_item).setVisible(false);
            menu.findItem(R.id.go_to_library).setVisible(false);
            menu.findItem(R.id.app_notification).setVisible(false);
            menu.findItem(R.id.store_search).setVisible(false);
            menu.findItem(R.id.go_to_archive_courses).setVisible(false);
        } else if (currentTab.equals("Affiliate Links") || currentTab.equals("My Bookmarks")) {
            menu.findItem(R.id.transaction_date_spinner).setVisible(false);
            menu.findItem(R.id.go_to_archive_courses).setVisible(false);
            menu.findItem(R.id.store_cart_item).setVisible(false);
            menu.findItem(R.id.library_coupon_item).setVisible(false);
            menu.findItem(R.id.go_to_library).setVisible(false);
            menu.findItem(R.id.app_notification).setVisible(false);
            menu.findItem(R.id.store_search).setVisible(true);
        }else {
            menu.findItem(R.id.transaction_date_spinner).setVisible(false);
            menu.findItem(R.id.go_to_archive_courses).setVisible(false);
            menu.findItem(R.id.store_cart_item).setVisible(false);
            menu.findItem(R.id.library_coupon_item).setVisible(false);
            menu.findItem(R.id.go_to_library).setVisible(false);
            menu.findItem(R.id.app_notification).setVisible(false);
            menu.findItem(R.id.store_search).setVisible(false);
        }

        // Applied after the tab rules so the organisation's accessCodeSupport setting, true when
        // absent, can hide the coupon action on any tab.
        boolean showCoupon = userSettings.getOrganisationBoolean("accessCodeSupport", true);
        if (!showCoupon) {
            menu.findItem(R.id.library_coupon_item).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // After a logout elsewhere, this instance finishes and HomeActivity starts in a fresh
        // task. The tab is "Store" unless a library redirect is pending, then "My Courses" with
        // course access or the default library otherwise; the redirect flag is cleared here.
        if (logoutRequested) {
            Utility.isDebugMode = false;
            logoutRequested = false;
            HomeScreenActivity.this.finish();

            Intent intent = new Intent(this, HomeActivity.class);

            String tabTitle = "Store";
            if (libraryRedirectPending) {
                libraryRedirectPending = false;
                if (userSettings.isCourseAccessEnabled()) {
                    tabTitle = "My Courses";
                } else {
                    tabTitle = Utility.getDefaultLibrary(this);
                }
            }
            intent.putExtra("GO_TO_TAB", tabTitle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        } else if (profilePicRefresh && userSettings.isLoggedIn()) {
            profilePicRefresh = false;

            String imgUrl = "https://static.reader.example/readerapi/profile/" + appLevel.getUserId() + "/thumb?&v=" + userSettings.getUserField("profilePicVersion");
            Glide.with(HomeScreenActivity.this)
                    .load(imgUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.drawable.avatar)
                    .into(profilePicView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing the query here limits a library search to the fragment built right after the
        // search dialog.
        searchQuery = "";
        this.invalidateOptionsMenu();
        selectNavigationItem(currentTab);

        // Restarts the offer auto-scroll stopped in onPause.
        handler.removeCallbacks(offerRunnable);
        if (offerAdapter.getCount() > 0) {
            handler.postDelayed(offerRunnable, 4000);
        }

        // The header text is refreshed in case the profile was edited while this screen was in the
        // background.
        if (userSettings.isLoggedIn()) {
            nameView.setText(userSettings.getUserField("fname"));
            emailView.setText(userSettings.getUserEmailLocalPart());
        }

        // On the Store, more than one tab means the tabbed store layout; otherwise offers are
        // shown without tabs. The listed sections hide offers and tabs, as does a logged-out
        // Public Forum; remaining titles get the default layout.
        if (currentTab.equals("Store")) {
            if (tabLayout.getTabCount() > 1) {
                showStoreLayout();
            } else {
                showStoreOffersLayout();
            }
        } else if (currentTab.equals("Open Demat Account")
                || currentTab.equals("My Courses")
                || currentTab.equals("Sales")
                || currentTab.equals("Affiliate Codes")
                || currentTab.equals("Affiliate Links")
                || currentTab.equals("About")
                || currentTab.equals("Refer & Earn")
                || currentTab.equals("Facebook")
                || currentTab.equals("Instagram")
                || currentTab.equals("twitter")
                || (currentTab.equals("Public Forum") && !userSettings.isLoggedIn())) {
            hideOffersLayout();
        } else {
            showDefaultLayout();
        }

        // While the flag stays set, each resume repeats the redirect; the My Courses branch clears
        // it only when it actually shows MyCoursesFragment.
        if (libraryRedirectPending) {
            navigateToSection("My Courses");
        }

        // performLogout finishes this activity and redirects to login, then the flag is cleared.
        if (logoutPending) {
            performLogout();
            logoutPending = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Saved under the key onCreate reads back, so the restored screen keeps its tab for the
        // menu and layout choices.
        savedInstanceState.putString("mCurrentIndex", currentTab);
    }

    // ========== Inner Class ==========

    private class AffiliateRequestTask extends AsyncTask<Void, Void, String> {
        /**
         * Static so it can serve as a method reference for the success dialog's OK button.
         */
        private static void dismissDialog(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        /**
         * Posts an empty parameter map to the become-affiliate endpoint and reports "true" only
         * for status 200. If the post throws, the placeholder response built first is what gets
         * checked.
         */
        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> settings = new HashMap<>();
            HttpResponse response = new HttpResponse("", Utility.retryCount);
            try {
                response = ApiClient.post("/users/becomeAffiliate", settings);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            if (response != null && response.getStatusCode() == 200) {
                return "true";
            } else {
                return "false";
            }
        }

        /**
         * Runs on the main thread after the request: the progress bar is hidden, then success
         * marks the user as an affiliate locally and shows a confirmation unless the activity is
         * finishing; failure shows a long toast.
         */
        @Override
        protected void onPostExecute(String responseData) {
            super.onPostExecute(responseData);

            progressBar.setVisibility(View.GONE);

            if (responseData.equals("true")) {
                userSettings.markAffiliate();
                if (!HomeScreenActivity.this.isFinishing()) {
                    new AlertDialog.Builder(HomeScreenActivity.this)
                            .setMessage(appLevel.getLocalizedString(R.string.affiliate_success_message, "affiliate_success_message"))
                            .setCancelable(false)
                            .setPositiveButton(appLevel.getLocalizedString(R.string.ok, "ok"), AffiliateRequestTask::dismissDialog)
                            .show();
                }
            } else {
                Toast.makeText(HomeScreenActivity.this,
                        appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
