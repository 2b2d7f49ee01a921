/*
 * Opens the reflowable and PDF readers through Robolectric and works their contents tree. Rows are
 * tapped to expand sections or load chapters, and the web view's last loaded page is checked.
 * openBook builds the library's intent, starts the reader and waits for its contents, and each
 * controller goes into a static list that closeBooks tears down after every test. The organisation
 * turns on sample reading for all tests here.
 */
package com.galridex.reader.activity;

import static app.membership.StoreFragment2Test.shownWhen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;

import androidx.viewpager.widget.ViewPager;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.customviews.treeviews.TreeViewList;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import backend.Organisation;

import testing.Screens;
import testing.AtHome;

/** The book readers' contents (reflowable and PDF books) and the guide shown on the first book. */
public class ReflowReaderActivityTest extends AtHome {
    /** The library's openReflowBook / openPdfBook intent. */
    static <A extends ReflowReaderActivity> A openBook(Activity home, Class<A> reader, String bookId, String title) throws Exception {
        // The book id fills both BOOK_ID_EXIST and BOOK_WEB_URL, and the book is marked as neither
        // downloaded nor a sample.
        Intent intent = new Intent(home, reader);
        intent.putExtra("BOOK_ID_EXIST", bookId);
        intent.putExtra("BOOK_TITLE", title);
        intent.putExtra("BOOK_DOWNLOAD_FLAG", false);
        intent.putExtra("IS_SAMPLE", false);
        intent.putExtra("BOOK_WEB_URL", bookId);
        return openBook(reader, intent);
    }

    /** The reader an intent opens, once its contents have loaded. */
    public static <A extends ReflowReaderActivity> A openBook(Class<A> reader, Intent intent) throws Exception {
        ActivityController<A> controller = Robolectric.buildActivity(reader, intent).setup();
        OPEN.add(controller);
        A activity = controller.get();
        TreeViewList contents = activity.findViewById(R.id.mainTreeView);
        // Setup alone does not mean the contents tree is ready, so the reader is returned only
        // once its adapter has at least one row.
        Screens.waitFor("the contents never loaded", () -> contents.getAdapter() != null && contents.getAdapter().getCount() > 0);
        return activity;
    }

    /** The readers a test opened, closed after it as the user leaves them. */
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    @After
    public void leave() {
        closeBooks();
    }

    public static void closeBooks() {
        // Each reader goes through pause, stop and destroy in lifecycle order. The list is then
        // cleared so that a later call does not tear down the same controllers again.
        for (ActivityController<?> book : OPEN) book.pause().stop().destroy();
        OPEN.clear();
    }

    /** What the reader's page shows (the chapter loaded last), once it has loaded one containing the text. */
    public static void waitForPage(ReflowReaderActivity reader, String text) throws InterruptedException {
        WebView page = reader.findViewById(R.id.reader_webview);
        // Only the last loadDataWithBaseURL is checked, so text from an earlier page does not
        // satisfy the wait once another page has loaded.
        Screens.waitFor("the page never showed \"" + text + "\"", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null
                && shadowOf(page).getLastLoadDataWithBaseURL().data.contains(text));
    }

    public static void tap(ReflowReaderActivity reader, int row) {
        TreeViewList contents = reader.findViewById(R.id.mainTreeView);
        // A fresh row view is built from the adapter for that position and clicked, so the tree
        // needs no layout. Positions count the rows of expanded sections too.
        contents.getAdapter().getView(row, null, contents).performClick();
    }

    @Test
    public void theContentsOpenEachChapter() throws Exception {
        ReflowReaderActivity reader = openBook(home, ReflowReaderActivity.class, "book1", "Algebra Basics");
        // Opening the first book starts the guide screen before any other screen.
        assertEquals(ReaderScreenOverlayActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        waitForPage(reader, "Letters stand for numbers");
        ListAdapter contents = ((TreeViewList) reader.findViewById(R.id.mainTreeView)).getAdapter();
        assertEquals(2, contents.getCount());

        tap(reader, 1); // "Equations" opens to show its sections
        // Expanding row 1 adds its two sections, taking the count from 2 to 4, so row 3 is the
        // second section.
        assertEquals(4, contents.getCount());
        tap(reader, 3);
        waitForPage(reader, "x = 2 or x = 3");

        // the guide is shown on the first book only
        closeBooks();
        ReflowReaderActivity again = openBook(home, ReflowReaderActivity.class, "book1", "Algebra Basics");
        // The second open, after the first reader was destroyed, starts no guide: the fact that it
        // was shown is remembered past the reader's destroy.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aChapterAnsweredLateLeavesTheOneOpenedLast() throws Exception {
        ReflowReaderActivity reader = openBook(home, ReflowReaderActivity.class, "book1", "Algebra Basics");
        waitForPage(reader, "Letters stand for numbers");
        tap(reader, 1); // "Equations" opens to show its sections
        List<Runnable> loads = new ArrayList<>();
        // From here on, the chapter loads' background work is collected instead of run, so the
        // test decides the order in which they finish.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        tap(reader, 2);
        tap(reader, 3);
        loads.get(1).run(); // the second chapter's answer comes first, the first's after it
        loads.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // The chapter tapped last, ch2-2, stays current and shown, even though its load finished
        // before the earlier tap's load.
        assertEquals("ch2-2", reader.currentChapterId);
        assertTrue(shadowOf((WebView) reader.findViewById(R.id.reader_webview)).getLastLoadDataWithBaseURL().data.contains("x = 2 or x = 3"));
    }

    @Override
    protected void organisation(Organisation org) {
        org.set("org1", "readSampleBookSupport", "true");
    }

    @Test
    public void theStoresSampleOpensOnlyItsSampleChapters() throws Exception {
        Activity store = Screens.open(new Intent(home, StoreBookDetailActivity.class).putExtra("BOOK_WEB_URL", "algebra-basics"));
        // The detail screen is read only after the book's title shows in it.
        shownWhen(store.getWindow().getDecorView(), "Algebra Basics");
        View sample = store.findViewById(R.id.preview_sample_button);
        assertEquals(View.VISIBLE, sample.getVisibility());
        sample.performClick();
        ReflowReaderActivity reader = openBook(ReflowReaderActivity.class, Screens.nextScreen(store, ReflowReaderActivity.class));
        waitForPage(reader, "Letters stand for numbers");

        tap(reader, 1); // "Equations" opens to show its sections, which the sample leaves out
        tap(reader, 3);
        assertEquals("This chapter is not part of the sample.", ShadowToast.getTextOfLatestToast());
        // The refused chapter leaves the reader on ch1.
        assertEquals("ch1", reader.currentChapterId);
        // Toasts are reset so that the null check below proves row 0 raised none.
        ShadowToast.reset();
        tap(reader, 0); // the sample's chapter opens
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPdfBookTurnsToTheChapterChosen() throws Exception {
        PdfReaderActivity reader = openBook(home, PdfReaderActivity.class, "book2", "Physics Formula Sheets");
        ViewPager pages = reader.findViewById(R.id.reader_pager);
        Screens.waitFor("the pages never loaded", () -> pages.getAdapter() != null && pages.getAdapter().getCount() > 1);
        TreeViewList contents = reader.findViewById(R.id.mainTreeView);
        int last = contents.getAdapter().getCount() - 1;
        // The last row of the PDF's contents is tapped, and the pager leaving page 0 shows the
        // reader turned to that chapter.
        tap(reader, last);
        assertTrue(pages.getCurrentItem() > 0);
    }
}
