/*
 * Checks bookmarks and notes made in the book reader. Bookmarks come from a reader menu item and
 * notes from a dialog, each confirmed by a toast. The notes screen is opened from the intent the
 * reader's menu started, and its tab's list is polled until laid out with the expected row count.
 * Rows are then opened or deleted, and the screen is reopened to confirm what remains. Helpers
 * from ReflowReaderActivityTest open the book and turn pages, and the home screen comes from
 * AtHome.
 */
package com.galridex.reader.activity;

import static com.galridex.reader.activity.ReflowReaderActivityTest.closeBooks;
import static com.galridex.reader.activity.ReflowReaderActivityTest.openBook;
import static com.galridex.reader.activity.ReflowReaderActivityTest.tap;
import static com.galridex.reader.activity.ReflowReaderActivityTest.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import app.fragments.AnnotationsFragment;
import app.fragments.BookmarksFragment;
import testing.Screens;
import testing.AtHome;

/** Bookmarks and notes made in the book reader, listed on the notes screen, opened and deleted. */
public class AnnotationsActivity2Test extends AtHome {
    @After
    public void leave() {
        // Closes any books the test opened, so the reader does not carry over into the next test.
        closeBooks();
    }

    /**
     * Waits for the toast and then clears toasts, so two "Note added" toasts in a row are each
     * waited for instead of the second matching the first.
     */
    private static void say(String text) throws InterruptedException {
        Screens.waitFor("no toast said " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ShadowToast.reset();
    }

    /** The notes screen last opened. */
    private static ActivityController<AnnotationsActivity2> shown;

    /** The notes screen as the reader's menu opens it, once the list of the given tab has loaded. */
    private static RecyclerView notesScreen(ReflowReaderActivity reader, Class<? extends Fragment> tab, int count) throws Exception {
        // The menu click only records the intent it started. The notes screen is then built from
        // that intent, so it gets the reader's extras.
        shadowOf(reader).clickMenuItem(R.id.reader_notes);
        Intent intent = shadowOf(reader).getNextStartedActivityForResult().intent;
        AnnotationsActivity2 notes = (shown = Robolectric.buildActivity(AnnotationsActivity2.class, intent)).setup().get();
        // Bookmarks are on the pager's first page and notes on index 1, so only the notes tab
        // needs a page change.
        if (tab == AnnotationsFragment.class) ((androidx.viewpager.widget.ViewPager) notes.findViewById(R.id.annotation_view_pager)).setCurrentItem(1);
        RecyclerView[] list = new RecyclerView[1];
        Screens.waitFor("the " + tab.getSimpleName() + " list never showed " + count, () -> {
            // Fragments are scanned again on each poll, because the tab's fragment and its view
            // may not exist yet.
            for (Fragment f : notes.getSupportFragmentManager().getFragments()) {
                if (tab.isInstance(f) && f.getView() != null) list[0] = f.requireView().findViewById(R.id.annotations_recycler_view);
            }
            // the list is filled on the load's own thread, so the rows are counted once laid out
            if (list[0] == null || list[0].getAdapter() == null || list[0].getAdapter().getItemCount() != count) return false;
            // Measuring and laying out in a 1000 by 3000 box makes the rows real child views. A
            // matching child count shows every row was bound, not just counted by the adapter.
            list[0].measure(0, 0);
            list[0].layout(0, 0, 1000, 3000);
            return list[0].getChildCount() == count;
        });
        return list[0];
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.annotation_text)).getText().toString();
    }

    @Test
    public void bookmarksAreAddedListedOpenedAndDeleted() throws Exception {
        ReflowReaderActivity reader = openBook(home, ReflowReaderActivity.class, "book1", "Algebra Basics");
        waitForPage(reader, "Letters stand for numbers");
        shadowOf(reader).clickMenuItem(R.id.reader_add_bookmark);
        say("Bookmark added");
        tap(reader, 1);
        tap(reader, 2);
        waitForPage(reader, "Solve 2x + 3 = 7");
        shadowOf(reader).clickMenuItem(R.id.reader_add_bookmark);
        say("Bookmark added");

        RecyclerView bookmarks = notesScreen(reader, BookmarksFragment.class, 2);
        // The list order is not fixed. If row 0 holds the first chapter, first is 0; otherwise it
        // is 1, and the other bookmark is at 1 − first.
        int first = text(bookmarks.getChildAt(0)).equals("Numbers and Symbols") ? 0 : 1;
        assertEquals("Numbers and Symbols", text(bookmarks.getChildAt(first)));
        assertEquals("Linear Equations", text(bookmarks.getChildAt(1 - first)));
        // a bookmark opens its chapter in the reader
        AnnotationsActivity2 notes = (AnnotationsActivity2) bookmarks.getContext();
        bookmarks.getChildAt(first).performClick();
        assertTrue(notes.isFinishing());
        // The notes screen's result code and intent are passed to the reader's onActivityResult by
        // hand, and the reader must then show the bookmarked chapter.
        reader.onActivityResult(1, shadowOf(notes).getResultCode(), shadowOf(notes).getResultIntent());
        waitForPage(reader, "Letters stand for numbers");

        bookmarks.getChildAt(1 - first).findViewById(R.id.annotation_delete_btn).performClick();
        Screens.waitFor("the bookmark was never deleted", () -> bookmarks.getAdapter().getItemCount() == 1);
        // Reopening the notes screen checks that a fresh load finds one bookmark, not just that
        // the old adapter dropped a row.
        RecyclerView left = notesScreen(reader, BookmarksFragment.class, 1);
        assertEquals("Numbers and Symbols", text(left.getChildAt(0)));
    }

    @Test
    public void notesAreAddedListedAndDeleted() throws Exception {
        ReflowReaderActivity reader = openBook(home, ReflowReaderActivity.class, "book1", "Algebra Basics");
        waitForPage(reader, "Letters stand for numbers");
        // A note of only spaces is expected to be refused with "Write a note" and not saved.
        addNote(reader, "  ");
        say("Write a note");
        addNote(reader, "Letters are unknowns");
        say("Note added");
        addNote(reader, "x and y are common");
        say("Note added");

        RecyclerView notes = notesScreen(reader, AnnotationsFragment.class, 2);
        // The two notes are joined and searched, so the test does not depend on their order.
        String shown = text(notes.getChildAt(0)) + "|" + text(notes.getChildAt(1));
        assertTrue(shown, shown.contains("Letters are unknowns") && shown.contains("x and y are common"));

        notes.getChildAt(0).findViewById(R.id.annotation_delete_btn).performClick();
        Screens.waitFor("the note was never deleted", () -> notes.getAdapter().getItemCount() == 1);
        notesScreen(reader, AnnotationsFragment.class, 1);
    }

    @Test
    public void aSecondDeleteBeforeTheFirstHasReturnedKeepsTheListTrue() throws Exception {
        ReflowReaderActivity reader = openBook(home, ReflowReaderActivity.class, "book1", "Algebra Basics");
        waitForPage(reader, "Letters stand for numbers");
        addNote(reader, "Letters are unknowns");
        say("Note added");
        addNote(reader, "x and y are common");
        say("Note added");
        RecyclerView notes = notesScreen(reader, AnnotationsFragment.class, 2);
        String second = text(notes.getChildAt(1));
        // Both deletes are clicked before either has returned. Once the adapter is down to one
        // row, the remaining row must be the one that was second.
        notes.getChildAt(0).findViewById(R.id.annotation_delete_btn).performClick();
        notes.getChildAt(1).findViewById(R.id.annotation_delete_btn).performClick();
        Screens.waitFor("no delete ended", () -> notes.getAdapter().getItemCount() == 1);
        notes.measure(0, 0);
        notes.layout(0, 0, 1000, 3000);
        assertEquals(second, text(notes.getChildAt(0)));
        notesScreen(reader, AnnotationsFragment.class, 1);
    }

    @Test
    public void leavingWhileADeleteIsUnderwayDoesNotCrash() throws Exception {
        ReflowReaderActivity reader = openBook(home, ReflowReaderActivity.class, "book1", "Algebra Basics");
        waitForPage(reader, "Letters stand for numbers");
        shadowOf(reader).clickMenuItem(R.id.reader_add_bookmark);
        say("Bookmark added");
        addNote(reader, "Letters are unknowns");
        say("Note added");
        for (Class<? extends Fragment> tab : List.of(BookmarksFragment.class, AnnotationsFragment.class)) {
            // This runs for the bookmark tab and then the notes tab, each holding one item.
            notesScreen(reader, tab, 1).getChildAt(0).findViewById(R.id.annotation_delete_btn).performClick();
            // The notes screen is destroyed right after the delete is clicked. Waiting until the
            // AsyncTask pool has no active task and then running the main looper lets any late
            // callback run inside the test.
            shown.pause().stop().destroy(); // she goes back before the server has answered
            Screens.waitFor("the delete never ended", () -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Opens the add-note dialog from the reader's menu, types into its first EditText and presses
     * the positive button.
     */
    private static void addNote(ReflowReaderActivity reader, String note) {
        shadowOf(reader).clickMenuItem(R.id.reader_add_note);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView())).setText(note);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * A depth-first search that returns the first EditText under the view, or null if there is
     * none.
     */
    private static View find(View v) {
        if (v instanceof EditText) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
