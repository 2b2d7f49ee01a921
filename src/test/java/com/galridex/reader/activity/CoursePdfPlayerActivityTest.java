/*
 * Checks the course PDF and SCORM players, starting from the home screen that the AtHome base
 * provides. Before each test, a local broadcast receiver records every OPEN_COURSE_ITEM intent,
 * which is how a player asks for the next or previous item; tests read the first one recorded.
 * openPdf writes a minimal PDF into the app's files and starts the player with the extras the
 * contents would pass. The bookmark test then adds a page bookmark, removes its note and deletes
 * it through the menu and dialogs, checking each step through the bookmark API, toasts and the
 * bookmark icon.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.CookieManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galridex.kautilya.reader.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.network.ApiClient;

import backend.Accounts;
import backend.Backend;
import backend.Courses;
import testing.Screens;
import testing.AtHome;
import testing.Buyer;

/** A course PDF read and completed on the way to the next item, and a SCORM package opened in its player. */
public class CoursePdfPlayerActivityTest extends AtHome {
    /**
     * This list is filled by the receiver registered in listen; tests treat element 0 as the first
     * navigation request.
     */
    private final List<Intent> opened = new ArrayList<>();

    @Before
    public void listen() {
        LocalBroadcastManager.getInstance(home).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                opened.add(intent);
            }
        }, new IntentFilter("OPEN_COURSE_ITEM"));
    }

    /** The course contents screen's openPdfPlayer intent, after the file was fetched. */
    private CoursePdfPlayerActivity openPdf() throws Exception {
        File pdf = new File(home.getFilesDir(), "i4.pdf");
        // A minimal PDF holding only a catalogue object is written in US-ASCII, so every byte is
        // exactly as typed.
        Files.write(pdf.toPath(), "%PDF-1.4\n1 0 obj<</Type/Catalog>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        Intent intent = new Intent(home, CoursePdfPlayerActivity.class);
        intent.putExtra("TITLE", "Motion in a line");
        intent.putExtra("ITEM_ID", "i4");
        intent.putExtra("IS_DOWNLOADED", false);
        intent.putExtra("ALLOW_DOWNLOAD", true);
        intent.putExtra("ALLOW_WATER_MARK", false);
        intent.putExtra("IS_ITEM_DOWNLOADABLE", false);
        intent.putExtra("PASS", "");
        intent.putExtra("PATH", pdf.getPath());
        intent.putExtra("COURSE_ID", "course-owned-1");
        intent.putExtra("COURSE_TYPE", "normal");
        intent.putExtra("INDEX", "middle");
        intent.putExtra("IS_SAMPLE", false);
        intent.putExtra("ALLOW_DISCUSSION", true);
        intent.putExtra("IS_COMPLETED", false);
        intent.putExtra("BOOKMARK_SUPPORT", true);
        // setup runs the player through create, start and resume, so its views are ready when this
        // returns.
        return Robolectric.buildActivity(CoursePdfPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void aReadPdfIsCompletedOnTheWayToTheNextItem() throws Exception {
        CoursePdfPlayerActivity reader = openPdf();
        assertEquals("Motion in a line", reader.getSupportActionBar().getTitle().toString());
        TextView next = reader.findViewById(R.id.next_item_label);
        // With IS_COMPLETED false, the next label must offer to complete the item and continue.
        assertEquals(reader.getString(R.string.complete_and_continue), next.getText().toString());

        next.performClick();
        Courses courses = Backend.get().module(Courses.class);
        // Both the broadcast and the backend's completion must arrive. The report is only checked
        // to contain true somewhere in its text.
        Screens.waitFor("the PDF was never completed", () -> !opened.isEmpty()
                && courses.report(Backend.get().module(Accounts.class).user("u1"), "course-owned-1").toString().contains("true"));
        // The request carries the action next together with the id of the item being left.
        assertEquals("next", opened.get(0).getStringExtra("ACTION"));
        assertEquals("i4", opened.get(0).getStringExtra("CURRENT_ITEM_ID"));
        assertTrue(reader.isFinishing());
    }

    private static String pageBookmarks() throws Exception {
        Map<String, String> query = new HashMap<>();
        query.put("courseId", "course-owned-1");
        query.put("pdfId", "i4");
        // The page bookmarks are read straight from the API, so these checks do not depend on what
        // the screen shows.
        return ApiClient.get("bookmark/pdf/page/getAllByPdfId", query).getBody();
    }

    private static void say(String text) throws InterruptedException {
        Screens.waitFor("no toast said " + text, () -> ShadowToast.showedToast(text));
        // Toasts are reset after each match, so the next say cannot match an earlier toast with
        // the same text.
        ShadowToast.reset();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void aPageBookmarkWithANoteIsAddedItsNoteRemovedThenDeleted() throws Exception {
        CoursePdfPlayerActivity reader = openPdf();
        // the page's bookmarks are known once their load has answered (the screen keeps none before)
        Screens.waitFor("the bookmarks never loaded", () -> ReflectionHelpers.getField(reader, "bookmarks") != null);
        // On a page with no bookmark, the bookmark menu item opens the note form.
        shadowOf(reader).clickMenuItem(R.id.bookmark);
        ((EditText) reader.findViewById(R.id.notes_edittext)).setText("Check the units");
        reader.findViewById(R.id.submit_button).performClick();
        say(reader.getString(R.string.bookmark_added));
        assertTrue(pageBookmarks(), pageBookmarks().contains("\"notes\":\"Check the units\""));
        assertEquals(View.VISIBLE, reader.findViewById(R.id.bookmark_image).getVisibility());

        // On a page that already has a bookmark, the same menu item opens a dialog showing its
        // note instead of the form.
        shadowOf(reader).clickMenuItem(R.id.bookmark);
        assertTrue(Buyer.dialogText().contains("Check the units"));
        answer(DialogInterface.BUTTON_NEGATIVE); // remove the note, keep the bookmark
        say(reader.getString(R.string.note_removed));
        // The bookmark is still there, now with an empty notes field.
        assertTrue(pageBookmarks(), pageBookmarks().contains("\"notes\":\"\""));

        // With the note gone, the third tap's dialog asks whether to delete the bookmark, and the
        // positive button confirms.
        shadowOf(reader).clickMenuItem(R.id.bookmark);
        assertTrue(Buyer.dialogText().contains(reader.getString(R.string.delete_bookmark_confirmation_msg)));
        answer(DialogInterface.BUTTON_POSITIVE);
        say(reader.getString(R.string.bookmark_removed_msg));
        // An empty JSON array means no bookmark is left for this PDF.
        assertEquals("[]", pageBookmarks());
        assertEquals(View.GONE, reader.findViewById(R.id.bookmark_image).getVisibility());
    }

    @Test
    public void scormContentOpensSignedInAndGoesBack() throws Exception {
        String url = "https://content.example/readerapi/courses/course-owned-1/scorms/sc1/render/index.html?apiVersion=2";
        // the course contents screen's intent for a SCORM item
        Intent intent = new Intent(home, ScormActivity.class);
        intent.putExtra("TITLE", "Forces, interactive");
        intent.putExtra("IS_DOWNLOADED", false);
        intent.putExtra("URL", url);
        intent.putExtra("ITEM_ID", "sc1");
        intent.putExtra("COURSE_ID", "course-owned-1");
        intent.putExtra("COURSE_TYPE", "normal");
        intent.putExtra("INDEX", "middle");
        intent.putExtra("IS_SAMPLE", false);
        intent.putExtra("ALLOW_DISCUSSION", true);
        intent.putExtra("IS_COMPLETED", false);
        ScormActivity scorm = Robolectric.buildActivity(ScormActivity.class, intent).setup().get();
        // The web view must load the given URL unchanged.
        assertEquals(url, shadowOf((WebView) scorm.findViewById(R.id.webview)).getLastLoadedUrl());
        // The cookie on the content host carries the learner's user id, so the SCORM page is
        // requested as the signed-in learner.
        assertTrue(CookieManager.getInstance().getCookie("content.example").contains("userId=u1"));

        // The previous-item label must send the prev request and finish the player.
        scorm.findViewById(R.id.prev_item_label).performClick();
        Screens.waitFor("the SCORM player never went back", () -> !opened.isEmpty());
        assertEquals("prev", opened.get(0).getStringExtra("ACTION"));
        assertTrue(scorm.isFinishing());
    }
}
