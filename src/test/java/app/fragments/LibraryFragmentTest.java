/*
 * Tests of the library screen reached from home through Buyer.goToLibrary: each opens the library
 * pager and works in All eBooks (page 2) or Downloaded (page 1), waiting on rows with shownWhen
 * and MeetingScreens. downloadManagerFetches plays the device's DownloadManager by copying the
 * latest request's address to its destination and broadcasting completion, and each test calls it
 * only after a download click. The active network info is set to null to go offline and put back
 * afterwards. The tests cover bought books, offline reading, removal, a list whose view is made
 * again, a failed offline save, and subject filters tapped while loads run.
 */
package app.fragments;

import static app.membership.StoreFragment2Test.shownWhen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galridex.kautilya.reader.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.galridex.reader.activity.HomeScreenActivity;
import com.galridex.reader.activity.ReflowReaderActivity;
import com.galridex.reader.activity.ReflowReaderActivityTest;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Catalogue;
import backend.Orders;
import testing.AtHome;
import testing.Buyer;
import testing.MeetingScreens;
import testing.Screens;

/**
 * The library of books: a free e-book added from its store page and a bought one both stand under "All eBooks",
 * where the added book's "Go to library" lands, and a book tapped there opens whole in the reader. A book downloaded
 * there (the device's DownloadManager played by the test) is listed under "Downloaded" and reads offline.
 */
@Config(qualifiers = "w411dp-h731dp-420dpi")
public class LibraryFragmentTest extends AtHome {

    @After
    public void leave() {
        ReflowReaderActivityTest.closeBooks();
    }

    @Test
    public void goToLibraryListsTheBooksSheHoldsAndOpensOneWhole() throws Exception {
        // The enrolment comes before the library opens, so the bought book is already in the list
        // it loads.
        Backend.get().module(Orders.class).enrol("u1", "book2", "book", "ORDER-BOOK2"); // bought through checkout
        HomeScreenActivity library = (HomeScreenActivity) Screens.open(Buyer.goToLibrary(home));
        ViewPager tabs = library.findViewById(R.id.organizationLibraryViewPager);
        // The library must land on All eBooks.
        assertEquals("All eBooks", tabs.getAdapter().getPageTitle(tabs.getCurrentItem()));
        // instantiateItem returns the fragment the pager already holds for that page, which gives
        // access to its view.
        Fragment allEbooks = (Fragment) tabs.getAdapter().instantiateItem(tabs, tabs.getCurrentItem());
        // shownWhen waits for the title and returns what the page shows; that text is the
        // assertion message if the check fails.
        String shown = shownWhen(allEbooks.getView(), "Physics Formula Sheets");
        assertTrue(shown, shown.contains("Algebra Basics"));

        MeetingScreens.row(allEbooks.getView().findViewById(R.id.org_book_gridview), "Algebra Basics").performClick();
        ReflowReaderActivity reader = ReflowReaderActivityTest.openBook(ReflowReaderActivity.class,
                Screens.nextScreen(library, ReflowReaderActivity.class));
        ReflowReaderActivityTest.waitForPage(reader, "Letters stand for numbers");
        ReflowReaderActivityTest.tap(reader, 1); // "Equations" opens to show its sections, which the sample leaves out
        // Tapping entry 3 reaches a page beyond the sample, so the book must have opened whole.
        ReflowReaderActivityTest.tap(reader, 3);
        ReflowReaderActivityTest.waitForPage(reader, "x = 2 or x = 3");
    }

    @Test
    public void aDownloadedBookIsListedUnderDownloadedAndReadsOffline() throws Exception {
        Backend.get().module(Orders.class).enrol("u1", "book2", "book", "ORDER-BOOK2");
        HomeScreenActivity library = (HomeScreenActivity) Screens.open(Buyer.goToLibrary(home));
        ViewPager tabs = library.findViewById(R.id.organizationLibraryViewPager);
        // Page 2 is All eBooks, the page the first test finds the library landing on.
        View allEbooks = ((Fragment) tabs.getAdapter().instantiateItem(tabs, 2)).getView();
        shownWhen(allEbooks, "Physics Formula Sheets");
        RecyclerView books = allEbooks.findViewById(R.id.org_book_gridview);
        ConnectivityManager network = library.getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be put back after the offline check.
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the download click must only show a toast and start nothing.
        shadowOf(network).setActiveNetworkInfo(null);
        MeetingScreens.row(books, "Physics Formula Sheets").findViewById(R.id.library_button_download).performClick();
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        shadowOf(network).setActiveNetworkInfo(online);

        // Books are downloaded one at a time, and the row must read Read Remove before the next
        // click, because downloadManagerFetches always serves the latest request.
        for (String title : new String[] {"Physics Formula Sheets", "Algebra Basics"}) {
            MeetingScreens.row(books, title).findViewById(R.id.library_button_download).performClick();
            downloadManagerFetches();
            Screens.waitFor(title + " never read Read / Remove", () -> MeetingScreens.rows(books).stream()
                    .anyMatch(row -> row.startsWith(title) && row.endsWith("Read Remove")));
        }
        ((TabLayout) library.findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        // Page 1 is the Downloaded list; both downloaded books must show there.
        View downloadedTab = ((Fragment) tabs.getAdapter().instantiateItem(tabs, 1)).getView();
        assertTrue(shownWhen(downloadedTab, "Physics Formula Sheets").contains("Algebra Basics"));
        RecyclerView downloaded = downloadedTab.findViewById(R.id.org_book_gridview);

        // Going offline before reading means the pages must come from the downloaded files.
        shadowOf(network).setActiveNetworkInfo(null);
        MeetingScreens.row(downloaded, "Algebra Basics").findViewById(R.id.library_button_read).performClick();
        ReflowReaderActivity reader = ReflowReaderActivityTest.openBook(ReflowReaderActivity.class,
                Screens.nextScreen(library, ReflowReaderActivity.class));
        ReflowReaderActivityTest.waitForPage(reader, "Letters stand for numbers");
        ReflowReaderActivityTest.tap(reader, 1);
        ReflowReaderActivityTest.tap(reader, 3); // outside the sample
        ReflowReaderActivityTest.waitForPage(reader, "x = 2 or x = 3");
        // The reader's WebView must have loaded its last page with a file URI base holding
        // toc.json, so the page came from the unpacked book on the device.
        URI pageBase = URI.create(shadowOf((WebView) reader.findViewById(R.id.reader_webview)).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(pageBase + " is not the book's folder", "file".equals(pageBase.getScheme()) && new File(pageBase.resolve("toc.json")).isFile());

        shadowOf(network).setActiveNetworkInfo(online);
        // Tapping the download button of a downloaded book opens a dialog whose neutral button
        // removes the book.
        MeetingScreens.row(downloaded, "Physics Formula Sheets").findViewById(R.id.library_button_download).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Only Algebra Basics may remain under Downloaded after the removal.
        Screens.waitFor("Remove left the book under Downloaded", () -> MeetingScreens.rows(downloaded).size() == 1);
        assertTrue(MeetingScreens.rows(downloaded).get(0).startsWith("Algebra Basics"));
    }

    @Test
    public void aBookListWhoseViewIsMadeAgainShowsTheBooksItHolds() throws Exception {
        HomeScreenActivity library = (HomeScreenActivity) Screens.open(Buyer.goToLibrary(home));
        ViewPager tabs = library.findViewById(R.id.organizationLibraryViewPager);
        Fragment allEbooks = (Fragment) tabs.getAdapter().instantiateItem(tabs, 2);
        shownWhen(allEbooks.getView(), "Algebra Basics");
        // the page's view goes and is made again while the fragment, with the books it holds, stays
        allEbooks.getParentFragmentManager().beginTransaction().detach(allEbooks).commitNow();
        // commitNow runs each step at once, so getView below already returns the newly made view.
        allEbooks.getParentFragmentManager().beginTransaction().attach(allEbooks).commitNow();
        shownWhen(allEbooks.getView(), "Algebra Basics");
    }

    @Test
    public void aRemovedBookLeavesNoFilesOnTheDevice() throws Exception {
        HomeScreenActivity library = (HomeScreenActivity) Screens.open(Buyer.goToLibrary(home));
        ViewPager tabs = library.findViewById(R.id.organizationLibraryViewPager);
        View allEbooks = ((Fragment) tabs.getAdapter().instantiateItem(tabs, 2)).getView();
        shownWhen(allEbooks, "Algebra Basics");
        RecyclerView books = allEbooks.findViewById(R.id.org_book_gridview);
        MeetingScreens.row(books, "Algebra Basics").findViewById(R.id.library_button_download).performClick();
        // The unpacked folder is the download's path without ".spk": a destination ending in x.spk
        // gives the folder x.
        File unpacked = new File(downloadManagerFetches().getPath().replace(".spk", ""));
        Screens.waitFor("Algebra Basics never read Remove", () -> shows(books, "Algebra Basics", "Read Remove"));
        assertTrue(unpacked.isDirectory());

        // A second tap on the downloaded book's button opens the remove dialog.
        MeetingScreens.row(books, "Algebra Basics").findViewById(R.id.library_button_download).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The row reads Read Download again once removal has ended.
        Screens.waitFor("Remove never ended", () -> shows(books, "Algebra Basics", "Read Download"));
        assertFalse(unpacked.exists());
    }

    @Test
    public void aDownloadEndingAfterTheListIsMadeAgainIsUnpacked() throws Exception {
        HomeScreenActivity library = (HomeScreenActivity) Screens.open(Buyer.goToLibrary(home));
        ViewPager tabs = library.findViewById(R.id.organizationLibraryViewPager);
        Fragment allEbooks = (Fragment) tabs.getAdapter().instantiateItem(tabs, 2);
        shownWhen(allEbooks.getView(), "Algebra Basics");
        MeetingScreens.row(allEbooks.getView().findViewById(R.id.org_book_gridview), "Algebra Basics")
                .findViewById(R.id.library_button_download).performClick();
        // the list is made again (a new adapter) while the download runs
        allEbooks.getParentFragmentManager().beginTransaction().detach(allEbooks).commitNow();
        allEbooks.getParentFragmentManager().beginTransaction().attach(allEbooks).commitNow();
        // The download is completed only after the view is made again, so the completion must
        // reach the new list.
        File unpacked = new File(downloadManagerFetches().getPath().replace(".spk", ""));
        Screens.waitFor("Algebra Basics never read Remove",
                () -> shows(allEbooks.getView().findViewById(R.id.org_book_gridview), "Algebra Basics", "Read Remove"));
        assertTrue(unpacked.isDirectory());
    }

    @Test
    public void aBookWhoseOfflineEntryCannotBeSavedIsRemovedAgain() throws Exception {
        HomeScreenActivity library = (HomeScreenActivity) Screens.open(Buyer.goToLibrary(home));
        ViewPager tabs = library.findViewById(R.id.organizationLibraryViewPager);
        View allEbooks = ((Fragment) tabs.getAdapter().instantiateItem(tabs, 2)).getView();
        shownWhen(allEbooks, "Algebra Basics");
        RecyclerView books = allEbooks.findViewById(R.id.org_book_gridview);
        // mkdirs puts a directory at the path of the offline list, so writing that list as a file
        // fails.
        new File(library.getFilesDir(), "store/u1_offline_books").mkdirs(); // the offline list can't be written
        MeetingScreens.row(books, "Algebra Basics").findViewById(R.id.library_button_download).performClick();
        downloadManagerFetches();
        // The save failure makes the download undo itself, reported by this toast, and the row
        // goes back to Download.
        Screens.waitFor("the book was not removed again", () -> "Book removed from the device.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shows(books, "Algebra Basics", "Read Download"));
    }

    /**
     * Each row is read as one string starting with its title and ending with its button labels.
     */
    private static boolean shows(RecyclerView books, String title, String buttons) {
        return MeetingScreens.rows(books).stream().anyMatch(row -> row.startsWith(title) && row.endsWith(buttons));
    }

    @Test
    public void aBookWithAnEmptyAuthorListIsListed() throws Exception {
        // The author list is set to an empty array; the book must still be listed.
        Backend.get().module(Catalogue.class).product("book1").getAsJsonObject("galridex:resource")
                .getAsJsonObject("galridex:authors").add("galridex:author", new JsonArray());
        HomeScreenActivity library = (HomeScreenActivity) Screens.open(Buyer.goToLibrary(home));
        ViewPager tabs = library.findViewById(R.id.organizationLibraryViewPager);
        shownWhen(((Fragment) tabs.getAdapter().instantiateItem(tabs, 2)).getView(), "Algebra Basics");
    }

    @Test
    public void aSubjectWhoseNameHasASpaceListsItsBooks() throws Exception {
        // A subject name with a space must still show as a chip and filter the list to its books
        // when tapped.
        Backend.get().module(Catalogue.class).product("book1").getAsJsonObject("galridex:resource")
                .addProperty("galridex:subject-category", "Pure Mathematics");
        HomeScreenActivity library = (HomeScreenActivity) Screens.open(Buyer.goToLibrary(home));
        ViewPager tabs = library.findViewById(R.id.organizationLibraryViewPager);
        View allEbooks = ((Fragment) tabs.getAdapter().instantiateItem(tabs, 2)).getView();
        shownWhen(allEbooks, "Pure Mathematics");
        MeetingScreens.row(allEbooks.findViewById(R.id.book_subject_category_list), "Pure Mathematics").performClick();
        shownWhen(allEbooks, "Algebra Basics");
    }

    @Test
    public void aSubjectTappedWhileAllEbooksLoadsListsOnlyItsBooks() throws Exception {
        Backend.get().module(Orders.class).enrol("u1", "book2", "book", "ORDER-BOOK2");
        HomeScreenActivity library = (HomeScreenActivity) Screens.open(Buyer.goToLibrary(home));
        ViewPager tabs = library.findViewById(R.id.organizationLibraryViewPager);
        View allEbooks = ((Fragment) tabs.getAdapter().instantiateItem(tabs, 2)).getView();
        // Waiting for the Science chip means the subject chips have loaded before any is tapped.
        shownWhen(allEbooks, "Science");
        RecyclerView chips = allEbooks.findViewById(R.id.book_subject_category_list);
        MeetingScreens.row(chips, "Mathematics").performClick();
        shownWhen(allEbooks, "Algebra Basics");
        MeetingScreens.row(chips, "All eBooks").performClick(); // its load is still running at the next tap
        MeetingScreens.row(chips, "Science").performClick();
        shownWhen(allEbooks, "Physics Formula Sheets");
        // Waiting until the AsyncTask pool has no active task lets the late All eBooks load
        // finish, and idling the main looper delivers its result.
        Screens.waitFor("the loads never ended", () -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = MeetingScreens.rows(allEbooks.findViewById(R.id.org_book_gridview));
        // The late load must not replace the Science filter: one row, Physics Formula Sheets.
        assertTrue(rows.toString(), rows.size() == 1 && rows.get(0).startsWith("Physics Formula Sheets"));
    }

    /** The device's DownloadManager: fetches the request's address to its destination, then says it completed. */
    private static File downloadManagerFetches() throws Exception {
        ShadowDownloadManager manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class));
        // The newest request has the id count minus 1, so the method always serves the latest
        // download.
        long id = manager.getRequestCount() - 1; // Robolectric numbers requests from 0
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(id));
        File file = new File(request.getDestination().getPath());
        file.getParentFile().mkdirs();
        // The content is read from the request's own address and copied to its destination,
        // replacing any earlier file there.
        try (InputStream served = new URL(request.getUri().toString()).openStream()) {
            Files.copy(served, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The status is set to successful before the broadcast, so a receiver querying the request
        // sees it completed.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The destination file is returned so callers can derive the unpacked folder from its
        // path.
        return file;
    }
}
