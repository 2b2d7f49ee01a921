/*
 * Displays one course item as a PDF and adds page navigation, bookmarks with notes, watermarks,
 * reading-time tracking and completion reporting around it. onCreate reads the launching intent
 * into fields, then picks the source: a content URI read fully into memory, or a file path, with
 * or without a password. Page-change and tap callbacks from the viewer keep currentPage, the seek
 * bar, the page label, the watermark and the bookmark icon in step. Network calls run in
 * AsyncTasks, and their results return on the UI thread to update the bookmarks map, the menu or
 * toasts. A Timer runs between onResume and onPause and posts a minute of reading time per tick,
 * with lastTimeMillis marking where the unreported interval starts; leaving for another item is
 * done by a local broadcast followed by finish().
 */
package com.galridex.reader.activity;

import app.fragments.BookmarkState;
import app.network.ApiClient;
import app.network.HttpResponse;
import app.ui2.ResultCallback;
import app.util.CompletionSyncTask;
import app.util.DebugLogger;
import app.util.SessionManager;
import app.util.Utility;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.BookmarkEntity;
import com.galridex.reader.utility.CourseDecryptManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResultCallback because the activity passes itself to CompletionSyncTask; the
 * onComplete, onCancel, onError and onMessage overrides below drive the progress bar and finish
 * the item.
 */
public class CoursePdfPlayerActivity extends AppCompatActivity implements ResultCallback {

    private PDFView pdfView;
    /**
     * Read from COURSE_ID; it is part of every request path and session key used below.
     */
    private String courseId = "";
    /**
     * PDF password, taken from the PASS extra or, for notification launches with an empty PASS,
     * from CourseDecryptManager.
     */
    String password = "";
    String itemTitle = "";
    /**
     * From IS_COMPLETED. When true, like sample and SD-card course types, it makes "next" skip the
     * completion sync.
     */
    private boolean completed = false;
    /**
     * Set once completion has been recorded, online in onMessage or offline in onNextItem;
     * saveTimeOnPause then posts no more time.
     */
    private boolean itemFinished = false;
    private boolean discussionAllowed = true;
    public boolean barsVisible = true;
    public boolean sample = false;
    /**
     * Set whenever the FROM_NOTIFICATION extra is present, whatever its value. It changes how the
     * password and path are found and makes next/prev leave through onBackPressed.
     */
    public boolean fromNotification = false;
    private boolean itemDownloadable = false;
    private boolean watermarkAllowed = false;
    private boolean fixedWatermark = false;
    private String itemId = "";
    private String filePath = "";
    private int discussionCount = 0;
    private boolean downloaded;
    /**
     * The initial true is overwritten in onCreate by BOOKMARK_SUPPORT, which defaults to false,
     * and is forced to false when offline or when loading bookmarks fails.
     */
    private boolean bookmarkSupport = true;
    private boolean fromBookmarks = false;
    /**
     * Controls whether the print_pdf menu item is visible in onPrepareOptionsMenu.
     */
    private boolean allowDownload;
    /**
     * 1-based page number, matching the bookmark keys and the label. The viewer and seek bar are
     * 0-based, so values are converted with +1 on the way in and -1 on the way out.
     */
    private int currentPage = 1;
    private TextView waterMarkView;
    private TextView fixedWaterMarkView;
    private LinearLayout topBar;
    private LinearLayout bottomBar;
    private ProgressBar progressBar;
    private AppCompatSeekBar pageSeekBar;
    private TextView pageNumberView;
    /**
     * Assigned only in onCreateOptionsMenu, so it is null until the menu has been built.
     */
    private MenuItem bookmarkMenuItem;
    private ImageView bookmarkImage;
    /**
     * Inflated on first use by showNotesEditor; notesView stays null until then, and the null
     * checks around it depend on that.
     */
    private ViewStub notesStub;
    private View notesView;
    /**
     * Keyed by 1-based page number. Stays null until the first successful load or add.
     */
    private Map<Integer, BookmarkEntity> bookmarks;
    private String courseType;
    private SessionManager sessionManager;
    private ApplicationLevel appLevel;
    /**
     * Each of these three references is kept so that a new request of the same kind cancels the
     * previous one before it starts.
     */
    private RemoveBookmarkTask removeBookmarkTask;
    private AddBookmarkTask addBookmarkTask;
    private CompletionSyncTask completionTask;

    /**
     * Returns the server id of the bookmark on currentPage, or null when none is loaded.
     * RemoveBookmarkTask calls it from its background thread and treats null as failure.
     */
    private String currentBookmarkId() {
        if (bookmarks != null && bookmarks.containsKey(currentPage)) {
            return bookmarks.get(currentPage).getId();
        }

        return null;
    }

    /**
     * An empty string means no bookmark or a bookmark without a note, and in both cases
     * showBookmarkDialog shows the plain delete confirmation.
     */
    private String currentBookmarkNotes() {
        if (bookmarks != null && bookmarks.containsKey(currentPage)) {
            return bookmarks.get(currentPage).getNotes();
        }

        return "";
    }

    /**
     * Creates the map on first use. A second bookmark for the same page replaces the first entry.
     * Called on the UI thread through runOnUiThread from AddBookmarkTask.
     */
    private void storeBookmark(int page, BookmarkEntity entity) {
        if (bookmarks == null) bookmarks = new HashMap<>();
        bookmarks.put(page, entity);
    }

    /**
     * Requests one activity (limit 1, skip 0) only to read the "total" count for this course item.
     * The count is written on the background thread, and a "true" result triggers
     * invalidateOptionsMenu so that onPrepareOptionsMenu redraws the badge.
     */
    private void loadDiscussionCount() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // A placeholder response, so httpResponse is never null when its status is checked
                // after the request throws.
                HttpResponse httpResponse = new HttpResponse("",
                        Utility.retryCount);
                Map<String, String> params1 = new HashMap<String, String>();
                params1.put("limit", "1");
                params1.put("skip", "0");
                params1.put("courseId", courseId);
                params1.put("courseItemId", itemId);

                try {
                    httpResponse = ApiClient.getAuthenticated("activities/organization/" + appLevel.getOrganisationId(),
                            params1, true);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String response = null;
                if (httpResponse.getStatusCode() == 200) {
                    try {
                        JSONObject serverResponse = new JSONObject(httpResponse
                                .getBody());
                        // A missing "total" gives 0, which hides the badge in
                        // onPrepareOptionsMenu.
                        discussionCount = serverResponse.optInt("total", 0);
                        response = "true";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Stays null on any non-200 status or JSON error, so the menu is not refreshed.
                return response;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s != null) {
                    if (s.equalsIgnoreCase("true")) {
                        invalidateOptionsMenu();
                    }
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Takes a 0-based index from the seek bar. Indexes outside the document are ignored: with 10
     * pages only 0 to 9 move the view. The jump is animated.
     */
    private void seekToPage(int page) {
        if (pdfView == null) return;
        if (page < 0 || page >= pdfView.getPageCount()) return;
        pageSeekBar.setProgress(page);
        pdfView.jumpTo(page, true);
    }

    /**
     * Tries a Custom Tab first. Otherwise it uses any app that resolves ACTION_VIEW, and only logs
     * the URI when none resolves. Every exception is caught and printed, so a bad link never
     * crashes the reader.
     */
    private void openUri(String uri) {
        try {
            CustomTabsIntent customTabsHelper = Utility.getCustomTabsHelper(this);
            if (customTabsHelper != null) {
                customTabsHelper.launchUrl(this, Uri.parse(uri));
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    DebugLogger.logEvent("CoursePdfPlayerActivity", "No activity found for URI: " + uri);
                }
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
    }

    /**
     * Back first closes an open notes panel and reports true so the rest of onBackPressed is
     * skipped. Unlike hideNotesView, it does not dismiss the soft keyboard.
     */
    private boolean onBackPressedHandled() {
        boolean isPending = notesView != null && notesView.getVisibility() == View.VISIBLE;
        if (isPending) notesView.setVisibility(View.GONE);
        return isPending;
    }

    /**
     * Converts the viewer's 0-based index to currentPage before the null check, so the field is
     * updated even without a view. For example, index 4 of a 12-page file gives currentPage 5 and
     * the label "5 / 12".
     */
    private void updatePageIndicator(int page) {
        currentPage = page + 1;
        if (pdfView == null) return;
        String text = String.format("%d / %d", currentPage, pdfView.getPageCount());
        pageNumberView.setText(text);
        updateBookmarkIcon(currentPage);
    }

    /**
     * Hides the keyboard using the panel's window token before hiding the panel, because the token
     * is taken from the panel view.
     */
    private void hideNotesView() {
        if (notesView != null && notesView.getVisibility() == View.VISIBLE) {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(notesView.getWindowToken(), 0);
            notesView.setVisibility(View.GONE);
        }
    }

    /**
     * Completed, sample and SD-card items just broadcast "next" with ENABLE_NEXT_ITEM false and
     * close. Other items report the seconds read since lastTimeMillis: for example, 95,400 ms
     * gives 95 s after integer division.
     */
    private void onNextItem() {
        if (completed || sample || Utility.isSdCard(courseType)) {
            if (fromNotification) {
                onBackPressed();
                return;
            }
            broadcastCourseItem(itemId, "next", false);
            stopPageTimer();
            finish();
            return;
        }
        long now = System.currentTimeMillis();
        long seconds = (now - lastTimeMillis) / 1000;
        // Resetting here keeps the pause handler from posting the same seconds again when the
        // activity goes to the background.
        lastTimeMillis = System.currentTimeMillis();
        if (Utility.isNetworkConnected(this)) {
            // Cancels an earlier sync still running, so repeated taps leave only the newest one in
            // flight.
            if (completionTask != null) {
                completionTask.cancel(true);
            }
            completionTask = new CompletionSyncTask(this, this, courseId, itemId, seconds);
            completionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The activity stays open; onMessage finishes it when the sync reports this item.
            return;
        } else {
            // Offline, completion and time are stored in the session, and the broadcast enables
            // the next item straight away.
            itemFinished = true;
            stopPageTimer();
            sessionManager.saveOfflineCompletion(courseId, itemId, (int) seconds, true);
            broadcastCourseItem(itemId, "next", true);
        }
        finish();
    }

    /**
     * Steps back without recording completion; notification launches go through onBackPressed
     * instead of a broadcast.
     */
    private void onPrevItem() {
        if (fromNotification) {
            onBackPressed();
            return;
        }
        broadcastCourseItem(itemId, "prev", false);
        stopPageTimer();
        finish();
    }

    /**
     * OK handler of the launch error dialog; it dismisses the dialog and then runs normal back
     * handling, which can open the table of contents.
     */
    private void onBackConfirmed(DialogInterface dialog, int id) {
        dialog.dismiss();
        onBackPressed();
    }

    private void dismissNotesEditor() {
        hideNotesView();
    }

    /**
     * Shows the filled bookmark icon before the server replies; AddBookmarkTask only reports the
     * outcome in a toast. An empty note is sent as an empty string.
     */
    private void saveBookmarkNote(EditText notesView) {
        String notes = notesView.getText().toString();
        addBookmark(notes);
        bookmarkImage.setVisibility(View.VISIBLE);
        bookmarkMenuItem.setIcon(R.drawable.ic_bookmark);
        hideNotesView();
    }

    /**
     * Hides the icon before the request finishes; RemoveBookmarkTask shows it again if the delete
     * fails.
     */
    private void confirmDeleteBookmark(DialogInterface dialog, int id) {
        dialog.dismiss();
        deleteBookmark(false);
        bookmarkImage.setVisibility(View.GONE);
        bookmarkMenuItem.setIcon(R.drawable.ic_bookmark_outline);
    }

    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Same effect as confirmDeleteBookmark: the whole bookmark, note included, is removed through
     * the "bookmark/delete" call.
     */
    private void deleteNoteAndBookmark(DialogInterface dialog, int id) {
        dialog.dismiss();
        deleteBookmark(false);
        bookmarkImage.setVisibility(View.GONE);
        bookmarkMenuItem.setIcon(R.drawable.ic_bookmark_outline);
    }

    /**
     * Sends the delete-note request, so the bookmark stays and the filled icon stays shown; only
     * its notes are cleared on success.
     */
    private void deleteNote(DialogInterface dialog, int id) {
        dialog.dismiss();
        deleteBookmark(true);
        bookmarkImage.setVisibility(View.VISIBLE);
        bookmarkMenuItem.setIcon(R.drawable.ic_bookmark);
    }

    /**
     * The parameter shadows the field and is a 1-based page. With no map loaded, the page marker
     * is hidden but the menu icon is left as it is.
     */
    public void updateBookmarkIcon(int currentPage) {
        if (bookmarks == null) {
            bookmarkImage.setVisibility(View.GONE);
            return;
        }

        if (bookmarks.containsKey(currentPage)) {
            bookmarkImage.setVisibility(View.VISIBLE);
            bookmarkMenuItem.setIcon(R.drawable.ic_bookmark);
        } else {
            bookmarkImage.setVisibility(View.GONE);
            bookmarkMenuItem.setIcon(R.drawable.ic_bookmark_outline);
        }
    }

    /**
     * Sent as an app-local broadcast with action OPEN_COURSE_ITEM. moveNext becomes
     * ENABLE_NEXT_ITEM, which is true only after completion has been recorded.
     */
    private void broadcastCourseItem(String itemId, String action, boolean moveNext) {
        Intent intent = new Intent("OPEN_COURSE_ITEM");
        intent.putExtra("CURRENT_ITEM_ID", itemId);
        intent.putExtra("ACTION", action);
        intent.putExtra("ENABLE_NEXT_ITEM", moveNext);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Starts the table of contents for the course with an empty TITLE and IS_SAMPLE false, then
     * closes this reader.
     */
    private void openToc() {
        Intent in = new Intent(CoursePdfPlayerActivity.this, CourseTocActivity2.class);
        in.putExtra("IS_DOWNLOADED", downloaded);
        in.putExtra("IS_ITEM_DOWNLOADABLE", itemDownloadable);
        in.putExtra("TITLE", "");
        in.putExtra("COURSE_ID", courseId);
        in.putExtra("COURSE_TYPE", courseType);
        in.putExtra("IS_SAMPLE", false);
        startActivity(in);
        finish();
    }

    /**
     * Start of the reading interval not yet reported. It is reset by startPageTimer, each timer
     * tick, and onNextItem.
     */
    private long lastTimeMillis = System.currentTimeMillis();

    /**
     * Only called off the UI thread, from the minute timer and the pause task. Offline, time is
     * added in the session to the item and, except for samples, to the course.
     */
    private void saveReadingTime(int timeInSeconds) {
        if (!Utility.isNetworkConnected(CoursePdfPlayerActivity.this)) {
            sessionManager.addItemTime(courseId, itemId, timeInSeconds);
            if (!sample) {
                sessionManager.addCourseTime(courseId, timeInSeconds);
            }
        } else {
            // Online, the seconds are posted to the course's time update endpoint with apiVersion
            // 2; the response is not read.
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put("itemId", itemId);
            requestParams.put("time", String.valueOf(timeInSeconds));
            requestParams.put("apiVersion", "2");
            try {
                ApiClient.post("/courses/" + courseId + "/time/update",
                        requestParams);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Samples and finished items post nothing. Otherwise it posts the seconds since the last tick
     * or start: for example, pausing 40 s after a tick posts 40, and the network call runs off the
     * UI thread.
     */
    private void saveTimeOnPause() {
        if (sample || itemFinished) return;
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                long now = System.currentTimeMillis();
                int seconds = (int) ((now - lastTimeMillis) / 1000);
                saveReadingTime(seconds);
                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }

    /**
     * Cancels any add still running, then starts a new one with the note as its only argument.
     */
    private void addBookmark(String notes) {
        if (addBookmarkTask != null) {
            addBookmarkTask.cancel(true);
        }
        addBookmarkTask = new AddBookmarkTask();
        addBookmarkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notes);
    }

    /**
     * Builds the entity locally, with a created date made by formatting now as UTC ISO-8601 and
     * passing it to Utility.timeAgo. It then posts the course, item, current page and note, and
     * keeps the entity only when the server answers {"response": true} with an "id".
     */
    private class AddBookmarkTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            BookmarkEntity bookmarkEntity = new BookmarkEntity();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date now = new Date();
            HttpResponse httpResponse = new HttpResponse("",
                    Utility.retryCount);
            Map<String, String> params1 = new HashMap<String, String>();
            params1.put("courseId", courseId);
            params1.put("pdfId", itemId);
            // currentPage is read on the background thread, so it is the page showing when the
            // request is built.
            params1.put("pdfPage", "" + currentPage);
            params1.put("notes", params[0]);
            bookmarkEntity.setCreatedDate(Utility.timeAgo(sdf.format(now), sdf));
            bookmarkEntity.setNotes(params[0]);
            bookmarkEntity.setPageNumber(currentPage);
            try {
                httpResponse = ApiClient.post("bookmark/pdf/page/add", params1);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String response = null;
            if (httpResponse.getStatusCode() == 200) {
                try {
                    JSONObject serverResponse = new JSONObject(httpResponse
                            .getBody());
                    if (serverResponse.optBoolean("response", false)) {
                        bookmarkEntity.setId(serverResponse.getString("id"));
                        // Copied to a final local so the UI-thread lambda stores under this page
                        // even if the reader moves on afterwards.
                        final int page = currentPage;
                        runOnUiThread(() -> storeBookmark(page, bookmarkEntity));
                        response = "true";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return response;
        }

        /**
         * A null result covers network failure, a non-200 status, a false "response" and parse
         * errors alike, and all of them show the generic error toast.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            String msg;
            if (s != null) {
                msg = appLevel.getLocalizedString(R.string.bookmark_added,
                        "bookmark_added");

            } else {
                msg = appLevel.getLocalizedString(R.string.somethingwentwrong,
                        "somethingwentwrong");
            }
            Toast.makeText(CoursePdfPlayerActivity.this, msg, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Does nothing without an action bar or when the top bar is already hidden. Both bars slide
     * out by their own height over 200 ms and are set INVISIBLE at the end, so they keep their
     * layout space.
     */
    public void hideToolbars() {
        if (getSupportActionBar() == null) return;
        if (topBar.getVisibility() == View.INVISIBLE) return;
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -topBar.getHeight());
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        topBar.startAnimation(anim);
        TranslateAnimation anim1 = new TranslateAnimation(0, 0, 0, bottomBar.getHeight());
        anim1.setDuration(200);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The page label is hidden as soon as the slide starts rather than when it ends.
                pageNumberView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pageSeekBar.setVisibility(View.INVISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bottomBar.startAnimation(anim1);
    }

    /**
     * Reverses hideToolbars, making the bars visible when the slide starts, with no check for bars
     * already showing. It also resyncs the menu icon with the on-page bookmark marker.
     */
    public void showToolbars() {
        if (getSupportActionBar() == null) return;
        TranslateAnimation anim = new TranslateAnimation(0, 0, -topBar.getHeight(), 0);
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                topBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        topBar.startAnimation(anim);
        TranslateAnimation anim1 = new TranslateAnimation(0, 0, bottomBar.getHeight(), 0);
        anim1.setDuration(200);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bottomBar.setVisibility(View.VISIBLE);
                pageSeekBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pageNumberView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bottomBar.startAnimation(anim1);
        if (bookmarkSupport) {
            if (bookmarkImage.getVisibility() == View.VISIBLE) {
                bookmarkMenuItem.setIcon(R.drawable.ic_bookmark);
            } else {
                bookmarkMenuItem.setIcon(R.drawable.ic_bookmark_outline);
            }
        }
    }

    /**
     * Moves the watermark to a random spot. x is drawn from [0, 2/3 of the width) and y is never
     * above 22% of the height: on a 1080x2000 screen, x is 0..719, the floor is 440, randomY is
     * 0..1559, and y is max(randomY, 440).
     */
    public void updateWatermark() {
        if (watermarkAllowed) {
            Random rand = new Random(); //instance of random class
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int wmtv_xcoord = rand.nextInt((displayMetrics.widthPixels * 2) / 3);
            int wmtv_ycoord = (displayMetrics.heightPixels * 22) / 100;
            int randomY = rand.nextInt(displayMetrics.heightPixels - wmtv_ycoord);
            wmtv_ycoord = randomY >= wmtv_ycoord ? randomY : wmtv_ycoord;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(wmtv_xcoord, wmtv_ycoord, 0, 0);
            waterMarkView.setLayoutParams(params);
            waterMarkView.setVisibility(View.VISIBLE);
        }
        // The fixed watermark shows on 1-based pages 1, 6, 11 and so on, where currentPage % 5 ==
        // 1.
        if (fixedWatermark && currentPage % 5 == 1) {
            fixedWaterMarkView.setVisibility(View.VISIBLE);
        } else {
            fixedWaterMarkView.setVisibility(View.GONE);
        }
    }

    /**
     * Wired as the page-change callback for content-URI sources, so it runs on every page turn as
     * well as the first render. The seek bar range is 0..pageCount-1: for example, 0..11 for 12
     * pages.
     */
    private void onContentLoaded(int pageIndex, int pageCount) {
        updatePageIndicator(pageIndex);
        pageSeekBar.setMax(pageCount - 1);
        pageSeekBar.setProgress(pageIndex);
        updateWatermark();
    }

    /**
     * A URI link wins over an internal destination. An internal link jumps without animation,
     * unlike seekToPage, and the seek bar catches up through the page-change callback.
     */
    private void onContentLinkTapped(LinkTapEvent linkTap) {
        String uri = linkTap.getLink().getUri();
        Integer page = linkTap.getLink().getDestPageIdx();
        if (uri != null && !uri.isEmpty()) {
            openUri(uri);
        } else if (page != null) {
            pdfView.jumpTo(page);
        }
    }

    /**
     * Every tap toggles the bars. Returning false tells the viewer the tap was not consumed.
     */
    private boolean onContentTapped(MotionEvent e) {
        toggleBars();
        return false;
    }

    public void toggleBars() {
        if (barsVisible) {
            barsVisible = false;
            hideToolbars();
        } else {
            barsVisible = true;
            showToolbars();
        }
    }

    /**
     * Link handler for file-path sources; it behaves the same as onContentLinkTapped.
     */
    private void onFileLinkTapped(LinkTapEvent linkTap) {
        String uri = linkTap.getLink().getUri();
        Integer page = linkTap.getLink().getDestPageIdx();
        if (uri != null && !uri.isEmpty()) {
            openUri(uri);
        } else if (page != null) {
            pdfView.jumpTo(page);
        }
    }

    /**
     * Page-change callback for file-path sources; it behaves the same as onContentLoaded,
     * including moving the watermark on every page turn.
     */
    private void onFileLoaded(int pageIndex, int pageCount) {
        updatePageIndicator(pageIndex);
        pageSeekBar.setMax(pageCount - 1);
        pageSeekBar.setProgress(pageIndex);
        updateWatermark();
    }

    /**
     * Tap handler for file-path sources; it toggles the bars and does not consume the tap.
     */
    private boolean onFileTapped(MotionEvent e) {
        toggleBars();
        return false;
    }

    /**
     * Without a note, it offers delete or cancel. With a note, the note is the message, and the
     * choices are delete both or delete only the note. The buttons are looked up after show()
     * because AlertDialog creates them only then.
     */
    private void showBookmarkDialog() {
        String notes = currentBookmarkNotes();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        AlertDialog dialog;
        if (notes.isEmpty()) {
            builder.setMessage(appLevel.getLocalizedString(R.string.delete_bookmark_confirmation_msg,
                    "delete_bookmark_confirmation_msg"))
                    .setPositiveButton(appLevel.getLocalizedString(R.string.delete, "delete"), (dialog1, id) -> confirmDeleteBookmark(dialog1, id))
                    .setNegativeButton(appLevel.getLocalizedString(us.zoom.core.R.string.cancel, "cancel"), (dialog1, id) -> cancelDialog(dialog1, id));
        } else {
            builder.setMessage(notes)
                    .setPositiveButton(appLevel.getLocalizedString(R.string.delete_note_and_bookmark,
                            "delete_note_and_bookmark"), (dialog1, id) -> deleteNoteAndBookmark(dialog1, id))
                    .setNegativeButton(appLevel.getLocalizedString(R.string.delete_note, "delete_note"), (dialog1, id) -> deleteNote(dialog1, id));
        }
        dialog = builder.create();
        dialog.show();
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setAllCaps(false);
        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negative.setAllCaps(false);
    }

    /**
     * Runs on the thread pool so it does not queue behind other AsyncTasks.
     */
    private void loadBookmarks() {
        new LoadBookmarksTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fills its own map on the background thread, and onPostExecute swaps the whole map into
     * bookmarks, so the UI never sees a half-built map. Entries are keyed by "pdfPage", and a
     * later entry for the same page replaces an earlier one.
     */
    private class LoadBookmarksTask extends AsyncTask<Void, Void, String> {
        private final Map<Integer, BookmarkEntity> loaded = new HashMap<>();

        @Override
        protected String doInBackground(Void... voids) {
            Map<String, String> params = new HashMap<>();
            HttpResponse httpResponse = new HttpResponse("", Utility.retryCount);
            params.put("courseId", courseId);
            params.put("pdfId", itemId);
            try {
                httpResponse = ApiClient.get("bookmark/pdf/page/getAllByPdfId", params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (httpResponse.getStatusCode() == 200) {
                try {
                    JSONArray response = new JSONArray(httpResponse.getBody());
                    loaded.clear();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject json = response.getJSONObject(i);
                        BookmarkEntity bookmarkEntity = new BookmarkEntity();
                        bookmarkEntity.setId(json.getString("_id"));
                        bookmarkEntity.setNotes(json.getString("notes"));
                        bookmarkEntity.setPageNumber(json.getInt("pdfPage"));
                        bookmarkEntity.setCreatedDate(
                                Utility.timeAgo(json.getJSONObject("createdDate").getString("$date"), sdf));
                        loaded.put(json.getInt("pdfPage"), bookmarkEntity);
                    }
                    // Any non-200 status or JSON error returns "false" instead, which turns
                    // bookmark support off in onPostExecute.
                    return "true";
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "false";
                }
            }
            return "false";
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equalsIgnoreCase("false")) {
                bookmarkSupport = false;
            } else if (result.equalsIgnoreCase("true")) {
                bookmarks = loaded;
                // The icon is refreshed only when currentPage lies in 1..pageCount of a view that
                // exists; otherwise it waits for the next page change.
                if (pdfView == null) return;
                if (currentPage <= 0 || currentPage > pdfView.getPageCount()) return;
                updateBookmarkIcon(currentPage);
            }
        }
    }

    /**
     * page is captured when the task is created on the UI thread, but the bookmark id is looked up
     * from currentPage in doInBackground. deleteNote selects "bookmark/delNote" or
     * "bookmark/delete", and only a 200 status counts as success.
     */
    private class RemoveBookmarkTask extends AsyncTask<Boolean, Void, String> {
        boolean deleteNote = false;
        int page = currentPage;

        @Override
        protected String doInBackground(Boolean... params) {
            deleteNote = params[0];
            HttpResponse httpResponse = new HttpResponse("",
                    Utility.retryCount);
            Map<String, String> params1 = new HashMap<String, String>();
            String id = currentBookmarkId();
            // With no bookmark on the page, no request is made, and the failure branch below shows
            // the filled icon again along with the error toast.
            if (id == null) return "false";
            params1.put("id", id);
            try {
                httpResponse = ApiClient.post(deleteNote ? "bookmark/delNote" : "bookmark/delete", params1);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String response = "false";
            if (httpResponse.getStatusCode() == 200) {
                response = "true";
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            String msg;
            if (s.equalsIgnoreCase("true")) {
                if (deleteNote) {
                    // Clearing the notes on the stored entity keeps the bookmark, so the next
                    // dialog for this page falls into the plain delete branch.
                    BookmarkEntity updated = bookmarks.get(page);
                    updated.setNotes("");
                    msg = appLevel.getLocalizedString(R.string.note_removed, "note_removed");
                } else {
                    bookmarks.remove(page);
                    msg = appLevel.getLocalizedString(R.string.bookmark_removed_msg, "bookmark_removed_msg");
                }
            } else {
                bookmarkImage.setVisibility(View.VISIBLE);
                bookmarkMenuItem.setIcon(R.drawable.ic_bookmark);
                msg = appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong");
            }
            Toast.makeText(CoursePdfPlayerActivity.this, msg, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Cancels any removal still running before starting a new one for the current page.
     */
    private void deleteBookmark(boolean deleteNote) {
        if (removeBookmarkTask != null) {
            removeBookmarkTask.cancel(true);
        }
        removeBookmarkTask = new RemoveBookmarkTask();
        removeBookmarkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deleteNote);
    }

    /**
     * Inflates the stub the first time and only re-shows the panel after that. Each call clears
     * the text field, hides the existing-note view, focuses the field, asks for the keyboard, and
     * sets the button listeners again.
     */
    private void showNotesEditor() {
        if (notesView == null) {
            notesView = notesStub.inflate();
        } else {
            notesView.setVisibility(View.VISIBLE);
        }

        Button cancel = (Button) notesView.findViewById(us.zoom.videomeetings.R.id.cancel_button);
        Button save = notesView.findViewById(R.id.submit_button);
        TextView existingNote = notesView.findViewById(R.id.view_note_text_view);
        EditText notesEdit = notesView.findViewById(R.id.notes_edittext);
        notesEdit.setHint(appLevel.getLocalizedString(R.string.write_note_hint, "write_note_hint"));
        cancel.setText(appLevel.getLocalizedString(us.zoom.core.R.string.cancel, "cancel"));
        save.setText(appLevel.getLocalizedString(R.string.add_bookmark, "add_bookmark"));
        notesEdit.setVisibility(View.VISIBLE);
        existingNote.setVisibility(View.GONE);
        save.setVisibility(View.VISIBLE);
        notesEdit.setText("");
        notesEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(notesEdit, InputMethodManager.SHOW_IMPLICIT);

        cancel.setOnClickListener(view -> dismissNotesEditor());
        save.setOnClickListener(view -> saveBookmarkNote(notesEdit));
    }

    /**
     * Passes the item, title, course and sample flag to the discussion screen and uses the app's
     * slide animations.
     */
    private void openDiscussion() {
        Intent intent = new Intent(CoursePdfPlayerActivity.this, CourseItemDiscussionActivity.class);
        intent.putExtra("ITEM_ID", itemId);
        intent.putExtra("ITEM_TITLE", itemTitle);
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("IS_SAMPLE", sample);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Asks the server for a download URL for this item and opens it with ACTION_VIEW. The progress
     * bar is shown before the request and hidden afterwards whatever the outcome.
     */
    private class DownloadPdfTask extends AsyncTask<Void, Void, String> {

        String downloadUrl;

        @Override
        protected String doInBackground(Void... params) {
            HttpResponse httpResponse = new HttpResponse("", Utility.retryCount);
            HashMap<String, String> param = new HashMap<String, String>();
            String urlPath = "courses/" + courseId + "/pdfs/" + itemId + "/download";
            try {
                httpResponse = ApiClient.get(urlPath, param);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String response = "false";
            if (httpResponse.getStatusCode() == 200) {
                try {
                    JSONObject serverResponse = new JSONObject(httpResponse.getBody());
                    // A 200 reply without "url" throws JSONException, so the result stays "false"
                    // and the error toast is shown.
                    downloadUrl = serverResponse.getString("url");
                    response = "true";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            if (result.equals("true")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(downloadUrl));
                startActivity(intent);
            } else {
                Toast.makeText(CoursePdfPlayerActivity.this, appLevel.getLocalizedString(R.string.somethingwentwrong,
                        "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaced by a new Timer on each resume and cancelled and cleared on pause, back, item change
     * and destroy.
     */
    Timer pageTimer;
    TimerTask pageTimerTask;

    /**
     * Each run resets lastTimeMillis on the UI thread and posts a fixed 60 seconds from the timer
     * thread, which keeps the ticks in step with the schedule set in startPageTimer.
     */
    public void createTimeTask() {
        pageTimerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(this::resetLastTime);
                saveReadingTime(60);
            }

            private void resetLastTime() {
                lastTimeMillis = System.currentTimeMillis();
            }
        };
    }

    /**
     * First tick after 60 s, then every 60 s; sample items are never timed. lastTimeMillis is
     * reset so the pause handler measures only from now.
     */
    public void startPageTimer() {
        if (sample) return;
        pageTimer = new Timer();
        lastTimeMillis = System.currentTimeMillis();
        createTimeTask();
        pageTimer.schedule(pageTimerTask, 60000, 60000);
    }

    /**
     * Nulling the field makes repeated calls do nothing after the first. Cancelling the Timer
     * discards its pending task.
     */
    public void stopPageTimer() {
        if (sample) return;
        if (pageTimer != null) {
            pageTimer.cancel();
            pageTimer = null;
        }
    }

    /**
     * Open notes are closed first. When Utility.isSingleActivityRunning reports true, the table of
     * contents is started before the default back handling closes this screen.
     */
    @Override
    public void onBackPressed() {
        if (onBackPressedHandled()) return;
        stopPageTimer();
        if (Utility.isSingleActivityRunning(this)) {
            openToc();
        }
        super.onBackPressed();
    }

    /**
     * Window flags are set before setContentView. Fields are read from the intent before the views
     * are bound, because later steps depend on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appLevel = ApplicationLevel.getInstance();
        sessionManager = SessionManager.getInstance(this);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays, and it is
        // applied only when ApplicationLevel reports ready.
        if (appLevel.isReady()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_course_pdf_player);
        Intent intent = getIntent();
        bookmarkSupport = intent.getBooleanExtra("BOOKMARK_SUPPORT", false);
        itemId = intent.getStringExtra("ITEM_ID");
        courseId = intent.getStringExtra("COURSE_ID");
        downloaded = intent.getBooleanExtra("IS_DOWNLOADED", false);
        sample = intent.getBooleanExtra("IS_SAMPLE", false);
        watermarkAllowed = intent.getBooleanExtra("ALLOW_WATER_MARK", false);
        fromBookmarks = intent.getBooleanExtra("FROM_BOOKMARKS", false);
        fixedWatermark = sessionManager.getBooleanSetting("pdfFixedWatermark", false);
        // GO_TO_PAGE is 1-based, matching currentPage; a saved instance state read later overrides
        // it.
        if (intent.hasExtra("GO_TO_PAGE")) {
            currentPage = intent.getIntExtra("GO_TO_PAGE", 1);
        }
        // Offline launches turn bookmarks off before any load is tried, which also hides the menu
        // item.
        if (!Utility.isNetworkConnected(this)) {
            bookmarkSupport = false;
        }
        if (bookmarkSupport) {
            loadBookmarks();
        }
        pdfView = findViewById(R.id.pdfView);
        View divider = findViewById(R.id.view_seperator);
        TextView nextItem = findViewById(R.id.next_item_label);
        TextView prevItem = findViewById(R.id.prev_item_label);
        waterMarkView = findViewById(R.id.water_mark_text_view);
        fixedWaterMarkView = findViewById(R.id.fixed_water_mark_text_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        bottomBar = findViewById(R.id.bottom_container);
        topBar = findViewById(R.id.toolbar_container);
        bookmarkImage = findViewById(R.id.bookmark_image);
        pageSeekBar = findViewById(R.id.pdf_reader_seek_bar);
        progressBar = findViewById(R.id.progress_bar);
        pageNumberView = findViewById(R.id.pageNumber);
        pageNumberView.setVisibility(View.INVISIBLE);
        notesStub = findViewById(R.id.stub_notes);
        fixedWaterMarkView.setVisibility(View.GONE);
        fixedWaterMarkView.setText(sessionManager.getUserValue("referCode"));
        // The saved value is the viewer's 0-based page, so +1 turns it into currentPage: for
        // example, saved 3 reopens on page 4.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("current_page") + 1;
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        if (intent.hasExtra("ALLOW_DISCUSSION")) {
            discussionAllowed = intent.getBooleanExtra("ALLOW_DISCUSSION", true);
        }
        if (intent.hasExtra("FROM_NOTIFICATION")) {
            fromNotification = true;
        }

        courseType = intent.getStringExtra("COURSE_TYPE");
        // An INDEX of "first" removes the previous-item label and divider; samples hide both
        // navigation labels and the divider.
        String index = intent.getStringExtra("INDEX");
        completed = intent.getBooleanExtra("IS_COMPLETED", false);
        if (completed || sample || Utility.isSdCard(courseType)) {
            nextItem.setText(appLevel.getLocalizedString(R.string.next_item, "next_item"));
        } else {
            nextItem.setText(appLevel.getLocalizedString(R.string.complete_and_continue,
                    "complete_and_continue"));
        }

        prevItem.setText(appLevel.getLocalizedString(R.string.prev_item, "prev_item"));

        if (sample) {
            prevItem.setVisibility(View.INVISIBLE);
            divider.setVisibility(View.INVISIBLE);
            nextItem.setVisibility(View.INVISIBLE);
        } else if (index.equals("first")) {
            prevItem.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        nextItem.setOnClickListener(view -> onNextItem());
        prevItem.setOnClickListener(view -> onPrevItem());
        // An empty watermark color setting falls back to a fixed grey.
        String watermarkColor = sessionManager.getStringSetting("pdfWatermarkColor");
        if (watermarkColor.isEmpty()) {
            watermarkColor = "#5d5d5d";
        }
        // With an error message, nothing is loaded: the dialog is shown and onCreate returns
        // early, and its OK button runs back handling.
        if (intent.hasExtra("ERROR_MESSAGE")) {
            String message = intent.getStringExtra("ERROR_MESSAGE");
            new AlertDialog.Builder(this).setMessage(message).setCancelable(true)
                    .setPositiveButton(appLevel.getLocalizedString(us.zoom.core.R.string.ok, "ok"), this::onBackConfirmed).show();
            return;
        }
        // Logged-in users get a watermark with their name, with the phone number above it on a
        // separate line when one is stored.
        if (sessionManager.isLoggedIn()) {
            String phone = sessionManager.getUserValue("phone");
            if (phone.isEmpty()) {
                waterMarkView.setText(sessionManager.getUserName());
            } else {
                String text = "<p>" + phone + "<br>" + sessionManager.getUserName() + "</p>";
                waterMarkView.setText(Html.fromHtml(text));
            }
            waterMarkView.setTextColor(Color.parseColor(watermarkColor));
            updateWatermark();
        }
        itemTitle = intent.getStringExtra("TITLE");
        getSupportActionBar().setTitle(itemTitle);
        if (intent.hasExtra("IS_ITEM_DOWNLOADABLE")) {
            itemDownloadable = intent.getBooleanExtra("IS_ITEM_DOWNLOADABLE", false);
        }

        // Notification launches with an empty PASS get the password, download flag and path from
        // CourseDecryptManager. With a PASS, an empty PATH is rebuilt as
        // courseDirectory/folderName/itemId.pdf.
        if (fromNotification) {
            password = intent.getStringExtra("PASS");
            if (password.isEmpty()) {
                CourseDecryptManager dm = CourseDecryptManager.getInstance(courseId,
                        intent.getStringExtra("COURSE_PATH"));
                password = dm.getItemPassword(itemId);
                allowDownload = dm.isDownloadAllowed(itemId);
                String path = dm.getItemPath(itemId);
                filePath = path;
            } else {
                filePath = intent.getStringExtra("PATH");
                allowDownload = intent.getBooleanExtra("ALLOW_DOWNLOAD", false);
                if (filePath.isEmpty()) {
                    String path = sessionManager.getCourseDirectory(courseType) + "/" + appLevel.getFolderName()
                            + "/" + itemId + ".pdf";
                    filePath = path;
                }
            }
        } else {
            password = intent.getStringExtra("PASS");
            filePath = intent.getStringExtra("PATH");
            allowDownload = intent.getBooleanExtra("ALLOW_DOWNLOAD", false);
        }
        try {
            // Content URIs are opened as a descriptor and copied fully into memory, then loaded
            // from bytes. That is why closing the stream and descriptor in finally does not affect
            // the viewer.
            if (filePath.startsWith("content")) {
                ParcelFileDescriptor descriptor = null;
                FileInputStream input = null;
                try {
                    descriptor = getContentResolver().openFileDescriptor(Uri.parse(filePath), "rw");
                    input = new FileInputStream(descriptor.getFileDescriptor());
                    byte[] buffer = IOUtils.toByteArray(input);
                    // defaultPage turns the 1-based currentPage into the viewer's 0-based index:
                    // GO_TO_PAGE 5 opens index 4.
                    pdfView.fromBytes(buffer).password(password).enableDoubletap(true).swipeHorizontal(true).enableAntialiasing(true)
                            .swipeHorizontal(true).pageSnap(true).autoSpacing(true).pageFling(true).defaultPage(currentPage - 1)
                            .enableAntialiasing(true).enableAnnotationRendering(true).pageFitPolicy(FitPolicy.WIDTH)
                            .linkHandler(this::onContentLinkTapped)
                            .onPageChange((pageIndex, pagesCount) -> onContentLoaded(pageIndex, pagesCount))
                            .onTap(event -> onContentTapped(event)).load();
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(input);
                    IOUtils.closeQuietly(descriptor);
                }
            } else {
                PDFView.Configurator configuration = pdfView.fromFile(new File(filePath));
                // Files under "open_book" are not password protected
                if (!filePath.contains("open_book")) {
                    configuration.password(password);

                }
                // Same viewer setup as the content branch, with the file variants of the link,
                // page-change and tap handlers.
                configuration.enableDoubletap(true).swipeHorizontal(true)
                        .enableAntialiasing(true).swipeHorizontal(true).pageSnap(true).autoSpacing(true).pageFling(true)
                        .defaultPage(currentPage - 1).enableAntialiasing(true).enableAnnotationRendering(true)
                        .pageFitPolicy(FitPolicy.WIDTH)
                        .linkHandler(this::onFileLinkTapped)
                        .onPageChange((pageIndex, pagesCount) -> onFileLoaded(pageIndex, pagesCount))
                        .onTap(this::onFileTapped).load();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // While dragging, only the label and currentPage follow the thumb; the view jumps once the
        // touch is released.
        pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    updatePageIndicator(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekToPage(seekBar.getProgress());
            }
        });
        // The discussion count is fetched only when the user is logged in, online, and discussion
        // is allowed for the item.
        if (sessionManager.isLoggedIn() &&
                Utility.isNetworkConnected(this) && discussionAllowed) {
            loadDiscussionCount();
        }
    }

    /**
     * Visibility of the bookmark item is decided here only once, from bookmarkSupport as it stands
     * when the menu is first built.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.course_pdf_player_menu, menu);
        bookmarkMenuItem = menu.findItem(R.id.bookmark);
        if (bookmarkSupport) {
            bookmarkMenuItem = menu.findItem(R.id.bookmark).setVisible(true);
        } else {
            bookmarkMenuItem = menu.findItem(R.id.bookmark).setVisible(false);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        stopPageTimer();
        super.onDestroy();
    }

    /**
     * Hides the progress bar and shows the error text for the long toast duration.
     */
    @Override
    public void onError(String error) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    /**
     * The bookmark action needs a network connection. It shows the dialog when the page marker is
     * visible and the notes editor otherwise, and it flags the bookmarks screen for refresh when
     * opened from there.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.bookmark) {
            if (Utility.isNetworkConnected(this)) {
                if (fromBookmarks) {
                    BookmarkState.needsRefresh = true;
                }
                if (bookmarkImage.getVisibility() == View.VISIBLE) {
                    showBookmarkDialog();
                } else {
                    showNotesEditor();
                }
            } else {
                Toast.makeText(this,
                        appLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (id == R.id.print_pdf) {
            if (!filePath.contains("open_book")) {
                new DownloadPdfTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                File file = new File(filePath);
                Intent intent = new Intent(Intent.ACTION_SEND);
                if (file.exists()) {
                    intent.setType("application/pdf");
                    Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);

                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_SUBJECT, itemTitle);
                    intent.putExtra(Intent.EXTRA_TEXT, itemTitle);
                    startActivity(Intent.createChooser(intent, "Share File"));
                }
            }
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Time is saved before the timer stops. The background task reads lastTimeMillis, which
     * reflects the last tick or start.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveTimeOnPause();
        stopPageTimer();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Runs on each menu rebuild, including after loadDiscussionCount. The badge is shown only for
     * a count above 0, and the bookmark icon follows the on-page marker.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.print_pdf).setVisible(allowDownload);
        if (discussionAllowed) {
            menu.findItem(R.id.discussion_action_button).setVisible(true);
            View actionView = menu.findItem(R.id.discussion_action_button).getActionView();
            TextView count = actionView.findViewById(R.id.discussion_count);
            if (discussionCount > 0) {
                count.setVisibility(View.VISIBLE);
                count.setText(String.valueOf(discussionCount));
            } else {
                count.setVisibility(View.GONE);
            }
            actionView.setOnClickListener(v -> openDiscussion());
        } else {
            menu.findItem(R.id.discussion_action_button).setVisible(false);
        }
        if (bookmarkSupport) {
            if (bookmarkImage.getVisibility() == View.VISIBLE) {
                bookmarkMenuItem.setIcon(R.drawable.ic_bookmark);
            } else {
                bookmarkMenuItem.setIcon(R.drawable.ic_bookmark_outline);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Every resume starts a fresh minute timer and resets lastTimeMillis.
     */
    @Override
    public void onResume() {
        super.onResume();
        startPageTimer();
    }

    /**
     * Stores the viewer's 0-based page, which onCreate converts back with +1.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (pdfView != null) {
            savedInstanceState.putInt("current_page", pdfView.getCurrentPage());
        }
    }

    /**
     * Shows the progress bar while the completion sync is running.
     */
    @Override
    public void onComplete() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the progress bar and shows a no-connection toast; the activity stays open.
     */
    @Override
    public void onCancel() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, appLevel.getLocalizedString(R.string.no_internet_connection2,
                "no_internet_connection2"),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Ignores messages whose text is not this item's id. Notification launches only return to the
     * table of contents when this is the single activity; other launches mark the item completed
     * in the session and broadcast "next" with the next item enabled. Both paths then finish.
     */
    @Override
    public void onMessage(String tag, String msg) {
        if (!msg.equalsIgnoreCase(itemId)) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        itemFinished = true;
        stopPageTimer();
        if (fromNotification) {
            if (Utility.isSingleActivityRunning(this)) {
                openToc();
            }
        } else {
            sessionManager.markItemCompleted(courseId, itemId);
            broadcastCourseItem(itemId, "next", true);
        }
        finish();
    }
}
