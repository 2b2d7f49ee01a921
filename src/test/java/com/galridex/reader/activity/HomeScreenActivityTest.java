/*
 * Exercises the drawer home at a fixed phone size (411 by 731 dp) after reaching it through
 * sign-in and the library path, opening drawer, toolbar, overflow and profile entries and checking
 * which screen starts or which text the content shows. The @Before method resets the backend and
 * turns on the library, bookmark and discussion features for org1; some tests add organisation or
 * account settings before calling drawerHome(), which must run before tap, shown, overflow, search
 * and page, since those helpers work on the built home. The helpers poll with Start.waitFor until
 * a row or button is shown with a size, scrolling the drawer list when needed, and idle the main
 * looper after clicks so started screens can be read. The demo home test instead builds
 * HomeScreenActivityDemo directly after signing in.
 */
package com.galridex.reader.activity;

import static app.fragments.AssessmentListFragmentTest.attempt;
import static app.membership.StoreFragment2Test.shownWhen;
import static com.galridex.reader.fragments.BookmarksActivityTest.bookmark;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.fragments.BookmarkListFragment;
import app.util.SessionManager;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.fragments.ReferNEarnActivity;
import com.galridex.reader.home.activities.AboutUsActivity;
import com.galridex.reader.home.activities.BlogActivity;
import com.galridex.reader.home.activities.FaqActivity;
import com.galridex.reader.home.torvobex.TorvoBexCourseViewAllActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.Accounts;
import backend.Backend;
import backend.Organisation;
import testing.AppTestRunner;
import testing.Buyer;
import testing.Screens;
import testing.Start;

/**
 * The drawer home, reached as a user reaches it (a free e-book's "Go to library"): each entry of its drawer,
 * toolbar and profile header opens its screen at phone size; the demo home shows and routes its offers.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-420dpi")
public class HomeScreenActivityTest {
    /**
     * Kept in a field so a test can drive the home's lifecycle after drawerHome() returns, as the
     * missing-course-field test does when coming back from the details screen.
     */
    private ActivityController<HomeScreenActivity> drawerHome;

    @Before
    public void cleanBackend() {
        // The reset comes first so settings left by an earlier test don't carry over; each feature
        // flag is stored as the text "true".
        Backend.get().reset();
        Organisation org = Backend.get().module(Organisation.class);
        for (String feature : new String[] {"library-books", "library-videos", "library-assessments", "library-courses", "bookmarkSupport", "discussion"}) {
            org.set("org1", feature, "true");
        }
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        HomeScreenActivity home = drawerHome();

        // The video library lists its category with a count, "Science (1)"; tapping that first row
        // opens the category's own screen, which lists the video.
        Activity videos = Screens.open(tap(home, R.id.nav_my_videos));
        assertEquals(LibraryVideoCategoryActivity.class, videos.getClass());
        shownWhen(videos.getWindow().getDecorView(), "Science (1)");
        RecyclerView categories = Screens.find(videos.findViewById(R.id.frame_container), RecyclerView.class);
        // The list is laid out at 1080 by 1800 so that its first row exists to be clicked.
        Screens.laidOut(categories, 1080, 1800).getChildAt(0).performClick();
        Activity science = Screens.open(Screens.nextScreen(videos));
        shownWhen(science.getWindow().getDecorView(), "Newton's laws explained");

        Activity referral = Screens.open(tap(home, R.id.nav_reffer_n_earn));
        assertEquals(ReferNEarnActivity.class, referral.getClass());
        // The referral screen shows the signed-in user's code, ASHA01.
        assertEquals("ASHA01", ((TextView) referral.findViewById(R.id.refral_code)).getText().toString());
        // Help and About are checked only by the class of the screen they start; neither is
        // opened.
        assertEquals(FaqActivity.class.getName(), tap(home, R.id.nav_help).getComponent().getClassName());
        assertEquals(AboutUsActivity.class.getName(), tap(home, R.id.nav_about).getComponent().getClassName());

        // Discussion replaces the home's content rather than starting a screen, so the returned
        // intent is ignored and the thread title is looked for inside content_frame.
        tap(home, R.id.nav_discussion);
        shownWhen(home.findViewById(R.id.content_frame), "Why does a heavier pendulum swing at the same rate?");

        // The bookmark is added on the server after the home has loaded; a null from tap shows
        // that My Bookmarks starts no screen, and the wait passes once the bookmark fragment in
        // content_frame lists exactly one row.
        bookmark("assess-1", "q1");
        assertEquals(null, tap(home, R.id.nav_my_bookmarks));
        Start.waitFor("My Bookmarks shows no bookmark", () -> content(home) instanceof BookmarkListFragment && content(home).getView() != null
                && ((RecyclerView) content(home).requireView().findViewById(R.id.course_items_list)).getAdapter().getItemCount() == 1);

        // The login/logout entry signs the user out as well as starting LoginActivity, so the
        // session no longer counts as logged in.
        assertEquals(LoginActivity.class.getName(), tap(home, R.id.nav_login_logout).getComponent().getClassName());
        assertFalse(SessionManager.getInstance(home).isLoggedIn());
    }

    @Test
    public void theSidebarBlogEntryOpensTheBlogs() throws Exception {
        // androidOptions is JSON text; with blog on and its location set to the sidebar, the
        // drawer offers the nav_news entry. It is set before the home is built.
        Backend.get().module(Organisation.class).set("org1", "androidOptions", "{\"blog\": true, \"blogLocation\": \"sidebar\"}");
        Intent blogs = tap(drawerHome(), R.id.nav_news);
        // Checking for null first turns a missing screen into an assertion failure instead of a
        // NullPointerException.
        assertEquals(BlogActivity.class.getName(), blogs == null ? null : blogs.getComponent().getClassName());
    }

    @Test
    public void toolbarSearchNotificationsArchiveAndProfileOpenTheirScreens() throws Exception {
        HomeScreenActivity home = drawerHome();

        tap(home, R.id.nav_my_books);
        TextView title = Screens.find(home.findViewById(R.id.toolbar), TextView.class);
        // The toolbar's first TextView is the title; the wait needs "My eBooks" shown with a width
        // before the search button is used.
        Start.waitFor("the bar shows no title", () -> title.getText().toString().equals("My eBooks") && title.isShown() && title.getWidth() > 0);
        search(home, "Algebra");
        shownWhen(home.findViewById(R.id.content_frame), "Algebra Basics");
        search(home, "Chemistry"); // a search that matches none of her books
        shownWhen(home.findViewById(R.id.content_frame), "No results found.");

        // The notifications button opens the notification centre, which lists the seeded "Credits
        // added" notice.
        View notifications = shown(home, R.id.app_notification);
        notifications.performClick();
        Activity centre = Screens.open(Screens.nextScreen(home));
        assertEquals(NotificationActivity.class, centre.getClass());
        shownWhen(centre.getWindow().getDecorView(), "Credits added");

        tap(home, R.id.nav_my_courses);
        shownWhen(home.findViewById(R.id.content_frame), "Foundations of Physics");
        // In My Courses the overflow menu offers the archive and coupon screens, each checked by
        // the class of the screen started.
        overflow(home, R.id.go_to_archive_courses);
        assertEquals(ArchiveCoursesActivity.class.getName(), Screens.nextScreen(home).getComponent().getClassName());
        overflow(home, R.id.library_coupon_item);
        assertEquals(RedeemCouponActivity.class.getName(), Screens.nextScreen(home).getComponent().getClassName());

        tap(home, R.id.nav_store);
        shownWhen(home.findViewById(R.id.content_frame), "World History");
        overflow(home, R.id.store_search);
        assertEquals(SearchActivity.class.getName(), Screens.nextScreen(home).getComponent().getClassName());
        // With nothing in the cart, the cart button only shows the cartnoitems message.
        shown(home, R.id.store_cart_item).performClick();
        Screens.waitForMessage(home.getString(R.string.cartnoitems));
        // Go to library switches the home's currentTab to "My Courses" in place rather than
        // starting a screen.
        overflow(home, R.id.go_to_library);
        Start.waitFor("Library did not open My Courses", () -> "My Courses".equals(home.currentTab));

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Opening without animation means the profile header is laid out without waiting for a
        // slide; the name is tapped only once it shows with a height.
        drawer.openDrawer(GravityCompat.START, false);
        TextView name = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.profile_name);
        Start.waitFor("the profile header never showed", () -> name.isShown() && name.getHeight() > 0);
        assertEquals("Asha Rao", name.getText().toString());
        name.performClick();
        assertEquals(ProfileActivity.class.getName(), Screens.nextScreen(home).getComponent().getClassName());
    }

    @Test
    public void assessmentsByCategoryChapterAndRecentOpenTheirReport() throws Exception {
        HomeScreenActivity home = drawerHome();
        // The attempt is submitted before the assessment tabs load; the library then shows three
        // tabs, 0 for recent attempts and 1 for all subjects.
        attempt("assess-1", "{\"q1\":[\"b\"],\"q2\":[\"a\"]}");
        tap(home, R.id.nav_my_assessments);
        ViewPager tabs = home.findViewById(R.id.organizationLibraryViewPager);
        Start.waitFor("no assessment tabs", () -> tabs.getAdapter() != null && tabs.getAdapter().getCount() == 3);

        // The recent tab's first row carries a report button that opens the attempt's analytics.
        RecyclerView recent = Screens.find(page(home, tabs, 0), RecyclerView.class);
        shownWhen(recent, "Algebra quiz");
        recent.getChildAt(0).findViewById(R.id.asmt_show_report_button).performClick();
        Activity report = Screens.open(Screens.nextScreen(home));
        assertEquals(AssessmentAnalyticsActivity.class, report.getClass());
        shownWhen(report.findViewById(R.id.report_pager), "2.0/3.00"); // two right of three

        TabLayout.Tab all = ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1);
        // The tab is clicked only once its view is shown with a width, as it would be for a user
        // tapping it.
        assertTrue(all.view.isShown() && all.view.getWidth() > 0);
        all.view.performClick();
        RecyclerView subjects = Screens.find(page(home, tabs, 1), RecyclerView.class);
        shownWhen(subjects, "Mathematics");
        subjects.getChildAt(0).performClick();
        Activity chapters = Screens.open(Screens.nextScreen(home));
        assertEquals(AssessmentChaptersActivity.class, chapters.getClass());
        shownWhen(chapters.getWindow().getDecorView(), "Algebra");
    }

    @Test
    public void myCoursesAsksForAMissingCourseFieldFirst() throws Exception {
        // A required text field, school, that is part of My Courses but not of signup: the user
        // has no value for it, so My Courses first opens the details screen.
        Backend.get().module(Accounts.class).setOrgSetting("org1", "userProfileFields", "[{\"key\": \"school\", \"displayName\": \"School\","
                + " \"type\": \"text\", \"isRequired\": true, \"isPartOfSignup\": false, \"isPartOfMyCourses\": true}]");
        HomeScreenActivity home = drawerHome();
        Activity details = Screens.open(tap(home, R.id.nav_my_courses));
        assertEquals(CompleteMyCourseUserDetailsActivity.class, details.getClass());
        ((EditText) details.findViewById(R.id.inner_container).findViewWithTag("school")).setText("Sunrise High");
        details.findViewById(R.id.submit_button).performClick();
        Start.waitFor("the details screen stayed open", details::isFinishing);

        // Taking the home through pause, stop, restart, start and resume lets it reload My
        // Courses, which now lists the course.
        drawerHome.pause().stop().restart().start().resume(); // back from the details screen
        shownWhen(home.findViewById(R.id.content_frame), "Foundations of Physics");
    }

    @Test
    public void demoHomeShowsTheOffersAndOpensOne() throws Exception {
        // storePackages plus a store landing screen with two offers: the pager has two pages and
        // two count dots, and the offer container is visible.
        Backend.get().module(Organisation.class).set("org1", "storePackages", "true");
        Backend.get().module(Organisation.class).set("org1", "androidOptions", "{\"landingScreen\": \"store\", \"offerFields\": ["
                + "{\"imageUrl\": \"/offers/algebra.png\", \"url\": \"https://demo.example/s/store/courses/Maths\"},"
                + "{\"imageUrl\": \"/offers/english.png\", \"url\": \"https://demo.example/contact-us\"}]}");
        Start.signIn("asha@example.com", "asha-pass1");
        // The demo home is built without an intent; idling runs its queued loads before the pager
        // is read.
        HomeScreenActivityDemo demo = Robolectric.buildActivity(HomeScreenActivityDemo.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager offers = demo.findViewById(R.id.store_offers_pager);
        assertEquals(2, offers.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) demo.findViewById(R.id.viewPagerCountDots)).getChildCount());
        assertEquals(View.VISIBLE, demo.findViewById(R.id.offer_container).getVisibility());

        ((ViewGroup) offers.getChildAt(0)).getChildAt(0).performClick();
        Intent opened = Start.nextScreen(demo);
        assertEquals(TorvoBexCourseViewAllActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** Asha signs in from the launcher, adds the free e-book from its store page and goes to the library. */
    private HomeScreenActivity drawerHome() throws Exception {
        // The buyer flow yields only the intent for the library; its target is checked, then the
        // real home is built from it and stored so tests can later drive its lifecycle.
        Intent library = Buyer.goToLibrary(Buyer.home());
        assertEquals(HomeScreenActivity.class.getName(), library.getComponent().getClassName());
        drawerHome = Robolectric.buildActivity(HomeScreenActivity.class, library).setup();
        return drawerHome.get();
    }

    /** Opens the drawer and taps its row for the entry (seen on the screen); returns the screen it opened, or null. */
    private static Intent tap(HomeScreenActivity home, int entry) throws InterruptedException {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The NavigationView shows its menu as a RecyclerView whose entry rows are
        // NavigationMenuItemView children.
        RecyclerView rows = Screens.find(home.findViewById(R.id.nav_view), RecyclerView.class);
        View[] row = new View[1];
        Start.waitFor("the drawer shows no row for " + home.getResources().getResourceEntryName(entry), () -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                View child = rows.getChildAt(i);
                // A row counts only if it is shown, has a height and ends within the list, so the
                // click lands on a fully visible row.
                if (child instanceof NavigationMenuItemView && ((NavigationMenuItemView) child).getItemData().getItemId() == entry
                        && child.isShown() && child.getBottom() <= rows.getHeight() && child.getHeight() > 0) row[0] = child;
            }
            // When no row matches, the list scrolls down by half its height per poll, for example
            // 500 pixels for a 1000-pixel list, keeping an overlap so that no row is skipped.
            if (row[0] == null) rows.scrollBy(0, rows.getHeight() / 2);
            return row[0] != null;
        });
        row[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling above lets the click's queued work start any screen; startedScreen reports it, or
        // null when the entry only changed the home's content.
        return Screens.startedScreen(home);
    }

    /** The toolbar's button for the action, once it shows with a size. */
    private static View shown(HomeScreenActivity home, int action) throws InterruptedException {
        // Invalidating the options menu makes the toolbar rebuild it for the current section
        // before the button is searched for.
        home.invalidateOptionsMenu();
        Toolbar bar = home.findViewById(R.id.toolbar);
        View[] button = new View[1];
        Start.waitFor("the toolbar shows no " + home.getResources().getResourceEntryName(action), () -> {
            // Some actions use an action view and others are plain menu buttons, found in the
            // toolbar by the action's id.
            View v = bar.getMenu().findItem(action).getActionView();
            button[0] = v != null ? v : bar.findViewById(action);
            return button[0] != null && button[0].isShown() && button[0].getWidth() > 0;
        });
        return button[0];
    }

    /** Picks an action from the toolbar's overflow menu. */
    private static void overflow(HomeScreenActivity home, int action) throws Exception {
        home.invalidateOptionsMenu();
        ActionMenuView actions = Screens.find(home.findViewById(R.id.toolbar), ActionMenuView.class);
        // The overflow button is the last child of the toolbar's ActionMenuView; after it is
        // clicked, the looper is idled so the popup exists before an entry is picked from it.
        Start.waitFor("no overflow button", () -> actions.getChildCount() > 0 && actions.getChildAt(actions.getChildCount() - 1).isShown());
        actions.getChildAt(actions.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.pickFromPopup(action);
    }

    /** Searches her e-books with the toolbar's search and its dialog. */
    private static void search(HomeScreenActivity home, String words) throws InterruptedException {
        shown(home, R.id.store_search).performClick();
        // The latest dialog is the search dialog that the button just opened; its positive button
        // runs the search.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(words);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the library's tab at the position, once it shows. */
    private static View page(HomeScreenActivity home, ViewPager tabs, int position) throws InterruptedException {
        View[] page = new View[1];
        Start.waitFor("tab " + position + " never showed", () -> {
            // Pages live in the content fragment's child manager and are matched by their
            // TAB_TITLE argument against the adapter's title for the position, since the pager's
            // child order need not follow the positions; requireArguments throws if any child
            // fragment has no arguments.
            for (androidx.fragment.app.Fragment f : content(home).getChildFragmentManager().getFragments()) {
                if (f.getView() != null && tabs.getAdapter().getPageTitle(position).equals(f.requireArguments().getString("TAB_TITLE"))) page[0] = f.getView();
            }
            return page[0] != null;
        });
        return page[0];
    }

    private static androidx.fragment.app.Fragment content(HomeScreenActivity home) {
        // Read afresh on every call, because each drawer entry can replace the fragment in
        // content_frame.
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
