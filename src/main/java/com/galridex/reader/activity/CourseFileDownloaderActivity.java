/*
 * Shows one course file item. The item's HTML description is fetched into a WebView, a button
 * opens the file's download URL in an external app, and the user can move to the next or previous
 * course item. Moving on sends an "OPEN_COURSE_ITEM" local broadcast and then closes the activity.
 * An item that is neither completed nor a sample must first be completed through a
 * CompletionSyncTask, which gets this activity as its ResultCallback; onMessage then finishes the
 * step. While resumed, non-sample items post study time every minute, and onPause posts the
 * seconds left over. A discussion count loads in the background and is shown as a badge on a
 * toolbar action.
 */
package com.galridex.reader.activity;

import app.util.CompletionSyncTask;
import app.util.Utility;
import app.util.SessionManager;
import app.network.ApiClient;
import app.network.HttpResponse;
import app.ui2.ResultCallback;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseFileDownloaderActivity extends AppCompatActivity implements ResultCallback {
    private ApplicationLevel appLevel;

    private WebView descriptionWebView;
    private ProgressBar progressBar;

    private String itemId = "";
    private String courseId = "";
    private String itemTitle = "";

    public boolean isSample = false;
    private boolean allowDiscussion = true;
    /**
     * Written on the background thread in loadDiscussionCount and read in onPrepareOptionsMenu
     * after invalidateOptionsMenu.
     */
    private int discussionCount = 0;

    private boolean isCompleted = false;
    /**
     * Set once onMessage confirms completion, so reportTimeSpent skips its final post after that.
     */
    private boolean isFinished = false;
    /**
     * The pending completion request. A new tap on next cancels it before starting another.
     */
    private CompletionSyncTask downloadTask;

    Timer timer;
    TimerTask timerTask;
    /**
     * Start, in milliseconds, of the time span not yet reported. startTimer and every timer tick
     * reset it, and reportTimeSpent reads it.
     */
    long lastActiveTime = System.currentTimeMillis();


    /**
     * Asks only for the total number of activities on this item: limit 1 and skip 0 keep the
     * payload small, while "total" still carries the full count. The result is "true" only for
     * HTTP 200 with JSON that parses. Any other outcome gives null and leaves the menu as it is.
     */
    private void loadDiscussionCount() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... aVoid) {
                // Default response, so the status check below still has an object when the request
                // throws.
                HttpResponse response = new HttpResponse("", Utility.defaultMessage);
                Map<String, String> params = new HashMap<>();
                params.put("limit", "1");
                params.put("skip", "0");
                params.put("courseId", courseId);
                params.put("courseItemId", itemId);
                try {
                    response = ApiClient.getAuthenticated("activities/organization/" + appLevel.getOrganisationId(), params, true);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (response.getStatusCode() == 200) {
                    try {
                        JSONObject feed = new JSONObject(response.getBody());
                        discussionCount = feed.optInt("total", 0);
                        return "true";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s != null && s.equalsIgnoreCase("true")) {
                    // Rebuilds the menu so onPrepareOptionsMenu shows the new count.
                    invalidateOptionsMenu();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Completed and sample items move on at once. Other items must first be completed on the
     * server, and navigation then happens in onMessage when the item id comes back.
     */
    private void onNextClick(View v) {
        if (isCompleted || isSample) {
            broadcastItemOpen(itemId, "next", false);
            stopTimer();
            finish();
        } else {
            if (downloadTask != null) {
                // Cancels the earlier request so repeated taps do not leave two syncs running.
                downloadTask.cancel(true);
            }
            downloadTask = new CompletionSyncTask(this, this, courseId, itemId, 0L);
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Going back never needs completion, so the broadcast carries enableNext false.
     */
    private void onPrevClick(View v) {
        broadcastItemOpen(itemId, "prev", false);
        stopTimer();
        finish();
    }

    /**
     * Builds the download URL. A sample uses the preview path with only an organisation id.
     * Otherwise the session token and user id are added as URL-encoded query values. Both branches
     * must leave the builder ending in "orgId=", because the shared tail appends the encoded
     * organisation id and the mobile flag.
     */
    private void openFileInBrowser(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW);

        StringBuilder builder = new StringBuilder();

        if (isSample) {
            builder.append("https://courseserver.example/readerapi/preview/courses/" + courseId + "/files/" + itemId + "/download?orgId=");
        } else {
            builder.append("https://courseserver.example/readerapi//courses/" + courseId + "/files/" + itemId + "/");
            builder.append("download?");
            builder.append("authToken=");
            builder.append(URLEncoder.encode(appLevel.getSessionId()));
            builder.append("&userId=");
            builder.append(URLEncoder.encode(appLevel.getUserId()));
            builder.append("&orgId=");
        }

        builder.append(URLEncoder.encode(appLevel.getOrganisationId()));
        builder.append("&mobile=mobile");


        i.setData(Uri.parse(builder.toString()));
        startActivity(i);
    }

    private void openDiscussion(View v) {
        Intent i = new Intent(this, CourseItemDiscussionActivity.class);
        i.putExtra("ITEM_ID", itemId);
        i.putExtra("ITEM_TITLE", itemTitle);
        i.putExtra("COURSE_ID", courseId);
        i.putExtra("IS_SAMPLE", isSample);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * LocalBroadcastManager delivers only to receivers inside this app process. The intent carries
     * the current item id, the action "next" or "prev", and whether the next item is unlocked;
     * only onMessage passes true.
     */
    private void broadcastItemOpen(String itemId, String action, boolean enableNext) {
        Intent broadCast = new Intent("OPEN_COURSE_ITEM");
        broadCast.putExtra("CURRENT_ITEM_ID", itemId);
        broadCast.putExtra("ACTION", action);
        broadCast.putExtra("ENABLE_NEXT_ITEM", enableNext);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadCast);
    }


    /**
     * Blocking network call, so it must run off the main thread. Here it runs on the timer thread
     * and in reportTimeSpent's task. When offline it returns without posting, and that time is not
     * sent. The time value is in seconds.
     */
    private void sendTimeUpdate(int time) {
        if (!Utility.isNetworkConnected(this))
            return;

        Map<String, String> timeParams = new HashMap<>();
        timeParams.put("itemId", itemId);
        timeParams.put("time", String.valueOf(time));
        timeParams.put("apiVersion", "2");
        try {
            ApiClient.post("/courses/" + courseId + "/time/update", timeParams);
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the seconds since the last tick or since startTimer. For example: resume at 0 s, a
     * tick at 60 s resets the start, pause at 95 s posts 35. Nothing is posted for samples or
     * after completion.
     */
    private void reportTimeSpent() {
        if (isSample)
            return;

        if (isFinished)
            return;

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                long currentTime = System.currentTimeMillis();
                // Integer division drops partial seconds, so 35.9 s is reported as 35.
                long sessionTime = (currentTime - lastActiveTime) / 1000;

                sendTimeUpdate((int) sessionTime);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }

    /**
     * Each tick resets the span start on the UI thread and then posts a fixed 60 seconds from the
     * timer thread.
     */
    public void createTimerTask() {
        // Provide the task to be run by the timer
        timerTask = new TimerTask() {
            private void resetSessionStart() {
                lastActiveTime = System.currentTimeMillis();
            }

            @Override
            public void run() {
                // Moves the span start forward, so the later report in onPause counts only time
                // after this tick.
                CourseFileDownloaderActivity.this.runOnUiThread(() -> resetSessionStart());
                sendTimeUpdate(60);
            }

        };
    }

    /**
     * A new Timer is created each time the timer is started
     */
    public void startTimer() {
        // Samples never track time, so no timer is created.
        if (isSample)
            return;

        // Initialization of Timer object
        timer = new Timer();

        // Reset the active time
        lastActiveTime = System.currentTimeMillis();

        // Initialize the TimerTask's job
        createTimerTask();

        // Run the task every 60 seconds, starting after 60 seconds
        timer.schedule(timerTask, 60 * 1000, 60 * 1000);
    }

    /**
     * Stop the timer
     */
    public void stopTimer() {
        if (isSample)
            return;

        // Stop the timer if it's instantiated
        if (timer != null) {
            // cancel session timer
            timer.cancel();
            // Clearing the field makes a second stop do nothing. startTimer always builds a new
            // Timer, because a cancelled Timer cannot be scheduled again.
            timer = null;
        }
    }


    /**
     * ResultCallback hook. It only shows the progress bar; navigation waits for onMessage.
     */
    @Override
    public void onComplete() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the progress bar and shows the localized no-connection message.
     */
    @Override
    public void onCancel() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, appLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String message) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Reacts only when the message text equals this item id, compared without regard to case; the
     * id parameter is not read. On a match the item is marked completed in SessionManager, the
     * next item is unlocked through the broadcast, and the activity closes.
     */
    @Override
    public void onMessage(String id, String message) {
        if (!message.equalsIgnoreCase(itemId)) {
            return;
        }

        progressBar.setVisibility(View.GONE);
        // Set before finish(), so the onPause that follows skips its time report.
        isFinished = true;
        SessionManager.getInstance(this).markItemCompleted(courseId, itemId);

        broadcastItemOpen(itemId, "next", true);
        finish();
    }

    /**
     * Loads item details from the relative API path in params[0]. doInBackground returns a status
     * string: "no_internet", "true", the not-available marker, or "false". onPostExecute switches
     * on it.
     */
    private class DownloadArticleTask extends AsyncTask<String, Void, String> {

        /**
         * Filled on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground returns.
         */
        String description;
        String availableFrom;
        String availableTo;


        private void onAlertOk(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
            // Closes the whole activity, because the item cannot be shown yet.
            finish();
        }

        @Override
        protected String doInBackground(String... params) {
            if (!Utility.isNetworkConnected(CourseFileDownloaderActivity.this)) {
                return "no_internet";
            }
            HttpResponse response = new HttpResponse("", Utility.defaultMessage);
            Map<String, String> param = new HashMap<>();
            // Only non-sample requests send apiVersion.
            if (!isSample) {
                param.put("apiVersion", "2");
            }
            try {
                response = ApiClient.get(params[0], param);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response.getStatusCode() == 200) {
                try {
                    JSONObject feed = new JSONObject(response.getBody());

                    // The time-based availability check applies only to non-sample items. A
                    // missing "galridex:isAvailable" counts as available. When the item is
                    // unavailable, the start and end milliseconds are formatted for the alert.
                    // getLong throws JSONException if either is missing, and that ends in "false".
                    if (!isSample && feed.has("galridex:availability")) {
                        if (feed.getString("galridex:availability").equalsIgnoreCase("timebased")) {
                            if (feed.optBoolean("galridex:isAvailable", true)) {
                                description = feed.optString("galridex:fileDescription", "");
                                return "true";
                            } else {

                                long itemAvailabilityStartTime = feed.getLong("galridex:startTime");
                                availableFrom = Utility.formatMillis(itemAvailabilityStartTime, "dd/MM/yyyy hh:mm aaa");

                                long itemAvailabilityEndTime = feed.getLong("galridex:endTime");
                                availableTo = Utility.formatMillis(itemAvailabilityEndTime, "dd/MM/yyyy hh:mm aaa");

                                return "not_availabe";
                            }
                        }
                    }

                    // Reached when there is no availability field or its mode is not time-based,
                    // and the description loads normally.
                    description = feed.optString("galridex:fileDescription", "");
                    return "true";
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "false";
                }
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressBar.setVisibility(View.GONE);

            switch (s) {
                case "not_availabe":
                    String message = appLevel.getLocalizedFormat(R.string.item_availability_alert,
                            "item_availability_alert", availableFrom, availableTo);
                    new AlertDialog.Builder(CourseFileDownloaderActivity.this).setMessage(message).setCancelable(true)
                            .setPositiveButton(appLevel.getLocalizedString(us.zoom.core.R.string.ok, "ok"), (dialog, which) -> {
                                onAlertOk(dialog, which);
                            }).show();
                    break;

                case "true":
                    // Relative links and images in the description HTML resolve against the reader
                    // API base.
                    descriptionWebView.loadDataWithBaseURL("https://courseserver.example/readerapi/", description, "text/html", "UTF-8", null);

                    break;
                case "no_internet":
                    Toast.makeText(CourseFileDownloaderActivity.this, appLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(CourseFileDownloaderActivity.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;
            }
            // Runs after every branch, so the container becomes visible even when loading failed.
            findViewById(R.id.parent_container).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the item extras, secures the window when the app is ready, and sets labels and
     * visibility. The next label reads "complete and continue" while the item still needs
     * completion. Samples hide all navigation, and an index of "first" hides only the previous
     * link. It then starts the detail load and, when allowed, the discussion count.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appLevel = ApplicationLevel.getInstance();
        SessionManager sessionPrefs = SessionManager.getInstance(this);

        if (appLevel.isReady()) {
            // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_course_file_downloader);

        descriptionWebView = findViewById(R.id.description_webview);
        Button downloadButton = findViewById(R.id.download_button);
        Toolbar toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progress_bar);
        View view = findViewById(R.id.view_seperator);
        TextView nextItemLabel = findViewById(R.id.next_item_label);
        TextView prevItemLabel = findViewById(R.id.prev_item_label);


        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        itemId = intent.getStringExtra("ITEM_ID");
        courseId = intent.getStringExtra("COURSE_ID");
        itemTitle = intent.getStringExtra("ITEM_TITLE");
        isSample = intent.getBooleanExtra("IS_SAMPLE", false);
        isCompleted = intent.getBooleanExtra("IS_COMPLETED", false);
        String index = intent.getStringExtra("INDEX");

        // The hasExtra check keeps the default of true when the launcher does not send this flag.
        if (intent.hasExtra("ALLOW_DISCUSSION")) {
            allowDiscussion = intent.getBooleanExtra("ALLOW_DISCUSSION", true);
        }

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(itemTitle);
        }

        downloadButton.setText(appLevel.getLocalizedString(R.string.download, "download"));
        if(isCompleted || isSample) {
            nextItemLabel.setText(appLevel.getLocalizedString(R.string.next_item, "next_item"));
        } else {
            nextItemLabel.setText(appLevel.getLocalizedString(R.string.complete_and_continue, "complete_and_continue"));
        }

        prevItemLabel.setText(appLevel.getLocalizedString(R.string.prev_item, "prev_item"));
        if(isSample) {
            prevItemLabel.setVisibility(View.INVISIBLE);
            view.setVisibility(View.INVISIBLE);
            nextItemLabel.setVisibility(View.INVISIBLE);
        } else if(index.equals("first")) {
            prevItemLabel.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }

        nextItemLabel.setOnClickListener(v -> {
            onNextClick(v);
        });
        prevItemLabel.setOnClickListener(v -> {
            onPrevClick(v);
        });


        // Sample items use the preview path; other items use the v1 path, which also gets
        // apiVersion.
        if (isSample) {
            new DownloadArticleTask().execute("preview/courses/" + courseId + "/articles/" + itemId + "/get");
        } else {
            new DownloadArticleTask().execute("v1/courses/" + courseId + "/articles/" + itemId + "/get");
        }
        // The count is loaded only when community discussion is enabled, the device is online and
        // this item allows discussion.
        if (sessionPrefs.isCommunityDiscussionEnabled() && Utility.isNetworkConnected(this) && allowDiscussion) {
            loadDiscussionCount();
        }

        downloadButton.setOnClickListener(v -> {
            openFileInBrowser(v);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.course_pdf_player_menu, menu);
        // The menu layout is shared with the PDF player, so its bookmark and print actions are
        // hidden here.
        menu.findItem(R.id.bookmark).setVisible(false);
        menu.findItem(R.id.print_pdf).setVisible(false);
        menu.findItem(R.id.discussion_action_button).setVisible(allowDiscussion);
        return true;
    }

    /**
     * Runs again after each invalidateOptionsMenu. The badge is hidden while the count is zero.
     * The click listener goes on the action view, because taps on a custom action view do not
     * reach onOptionsItemSelected.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if(allowDiscussion) {
            menu.findItem(R.id.discussion_action_button).setVisible(true);
            View discussionButtonActionView = menu.findItem(R.id.discussion_action_button).getActionView();
            TextView discussionCountTextView = discussionButtonActionView.findViewById(R.id.discussion_count);
            if (discussionCount > 0) {
                discussionCountTextView.setVisibility(View.VISIBLE);
                discussionCountTextView.setText(String.valueOf(discussionCount));
            } else {
                discussionCountTextView.setVisibility(View.GONE);
            }

            discussionButtonActionView.setOnClickListener(v -> {
                openDiscussion(v);
            });

        } else {
            menu.findItem(R.id.discussion_action_button).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a fresh timer and resets the span start.
        startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Reports the partial span before the timer is stopped.
        reportTimeSpent();

        stopTimer();
    }
}
