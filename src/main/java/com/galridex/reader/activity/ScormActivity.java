/*
 * Shows one course item's web content in a WebView. Before loading, cookies for the user id,
 * organisation id and session token are set on the URL's host. While the screen is in the
 * foreground and the item is not a sample, a Timer posts 60 seconds of viewing time every minute,
 * and onPause posts the seconds since the last reset. The Next button either just moves on (for
 * completed or sample items) or runs CompletionSyncTask with the elapsed seconds; its
 * ResultCallback methods drive the progress bar, and a matching onMessage marks the item done.
 * Navigation is sent as a local "OPEN_COURSE_ITEM" broadcast before the screen finishes.
 */
package com.galridex.reader.activity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.ui2.ResultCallback;
import app.network.ApiClient;
import app.util.Utility;
import app.util.CompletionSyncTask;
import app.util.SessionManager;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ScormActivity extends AppCompatActivity implements ResultCallback {

    private SessionManager userSession;
    private ProgressBar progressBar;
    private String itemId = "";
    private String courseId = "";
    /**
     * Created in startTimer on resume, then cancelled and cleared in stopTimer.
     */
    Timer timer;
    TimerTask timerTask;
    /**
     * Start of the time span not yet reported. It is reset on start, on each tick and on each Next
     * submission, and read from background threads.
     */
    long lastUpdateTime = System.currentTimeMillis();
    private boolean isSample = false;
    private boolean isCompleted = false;
    private boolean isSubmitted = false;
    private ApplicationLevel applicationLevel;
    /**
     * Holds the latest completion request; a new Next click cancels the previous one first.
     */
    private CompletionSyncTask saveProgressTask;

    private void onNextClicked(View v) {
        // Completed and sample items need no completion sync, so the screen only moves forward.
        if (isCompleted || isSample) {
            broadcastItemAction(itemId, "next", false);
            stopTimer();
            finish();
            return;
        }

        if (saveProgressTask != null) {
            saveProgressTask.cancel(true);
        }

        long endTime = System.currentTimeMillis();
        // For example, 95,400 ms since the last reset gives 95 seconds, since integer division
        // drops the remainder. The start is reset next so that span is not counted again.
        long timeTaken = (endTime - lastUpdateTime) / 1000;
        lastUpdateTime = System.currentTimeMillis();
        saveProgressTask = new CompletionSyncTask(this, this, courseId, itemId, timeTaken);
        saveProgressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onPrevClicked(View v) {
        broadcastItemAction(itemId, "prev", false);
        stopTimer();
        finish();
    }

    /**
     * Sends the broadcast only within this app through LocalBroadcastManager, carrying the item
     * id, the direction and whether the next item should be unlocked.
     */
    private void broadcastItemAction(String currItemId, String action, boolean enableNext) {
        final Intent courseIntent = new Intent("OPEN_COURSE_ITEM");
        courseIntent.putExtra("CURRENT_ITEM_ID", currItemId);
        courseIntent.putExtra("ACTION", action);
        courseIntent.putExtra("ENABLE_NEXT_ITEM", enableNext);
        LocalBroadcastManager.getInstance(this).sendBroadcast(courseIntent);
    }

    /**
     * This is a blocking network call, so callers run it on the timer thread or an AsyncTask. When
     * offline the time is dropped, not queued.
     */
    private void sendTimeUpdate(int time) {
        if (Utility.isNetworkAvailable(this)) {
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put("itemId", itemId);
            requestParams.put("time", String.valueOf(time));
            requestParams.put("apiVersion", "2");
            try {
                ApiClient.post("/courses/" + courseId + "/time/update", requestParams);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendTimeOnPause() {
        // Nothing is reported for samples, or once completion has succeeded and finish triggers
        // this pause.
        if (!isSample && !isSubmitted) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    long endTime = System.currentTimeMillis();
                    // Elapsed seconds since the last reset, truncated and cast to int.
                    int timeTaken = (int) ((endTime - lastUpdateTime) / 1000);
                    sendTimeUpdate(timeTaken);
                    return null;
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
        }
    }


    public void createTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The reset is posted to the UI thread while the fixed 60 seconds are sent from
                // the timer thread, so each tick counts as one full minute.
                runOnUiThread(() -> resetStartTime());
                sendTimeUpdate(60);
            }

            private void resetStartTime() {
                lastUpdateTime = System.currentTimeMillis();
            }
        };
    }

    public void startTimer() {
        if (isSample) return;

        timer = new Timer();
        lastUpdateTime = System.currentTimeMillis();
        createTimerTask();
        // First tick after 60 s, then every 60 s after the previous run.
        timer.schedule(timerTask, 60000, 60000);
    }

    public void stopTimer() {
        if (isSample) return;

        if (timer != null) {
            // A cancelled Timer cannot be reused, so it is cleared and startTimer builds a new
            // one.
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onComplete() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancel() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, applicationLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMessage(String response, String itemId) {
        // Ignores results for other items, such as a late reply to an earlier request.
        if (!itemId.equalsIgnoreCase(this.itemId)) {
            return;
        }

        progressBar.setVisibility(View.GONE);
        // Setting this before finish stops onPause from posting time again for a completed item.
        isSubmitted = true;
        userSession.markItemCompleted(this.courseId, this.itemId);
        broadcastItemAction(this.itemId, "next", true);
        finish();
    }

    @Override
    public void onError(String error) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        stopTimer();
        if (Utility.isOnlyActivityInStack(this)) {
            Intent intent = new Intent(ScormActivity.this, HomeActivity.class);
            String lastTabPressed = Utility.getLastTab(this);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("GO_TO_TAB", lastTabPressed);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = SessionManager.getInstance(ScormActivity.this);
        applicationLevel = ApplicationLevel.getInstance();

        // FLAG_SECURE keeps the content out of screenshots and non-secure displays.
        if (applicationLevel.isReady()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_scorm);

        WebView webView = findViewById(R.id.webview);
        View separatorView = findViewById(R.id.view_seperator);
        TextView nextItemLabel = findViewById(R.id.next_item_label);
        TextView prevItemLabel = findViewById(R.id.prev_item_label);
        progressBar = findViewById(R.id.scorm_progress_bar);

        final Intent intent = getIntent();
        isSample = intent.getBooleanExtra("IS_SAMPLE", false);
        itemId = intent.getStringExtra("ITEM_ID");
        courseId = intent.getStringExtra("COURSE_ID");
        String index = intent.getStringExtra("INDEX");
        isCompleted = intent.getBooleanExtra("IS_COMPLETED", false);

        nextItemLabel.setText((isCompleted || isSample) ? applicationLevel.getLocalizedString(R.string.next_item, "next_item")
                : applicationLevel.getLocalizedString(R.string.complete_and_continue, "complete_and_continue") );

        prevItemLabel.setText(applicationLevel.getLocalizedString(R.string.prev_item, "prev_item"));

        if (isSample) {
            prevItemLabel.setVisibility(View.INVISIBLE);
            separatorView.setVisibility(View.INVISIBLE);
            nextItemLabel.setVisibility(View.INVISIBLE);
        } else {
            // Non-sample launches must include INDEX; "first" hides Prev and its separator.
            if (index.equals("first")) {
                prevItemLabel.setVisibility(View.GONE);
                separatorView.setVisibility(View.GONE);
            }
        }

        nextItemLabel.setOnClickListener(this::onNextClicked);
        prevItemLabel.setOnClickListener(this::onPrevClicked);

        final WebSettings webSettings = webView.getSettings();

        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDisplayZoomControls(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        String host = null;
        try {
            // The host taken from the item URL scopes the cookies set below; a malformed URL
            // leaves it null.
            URL url = new URL(intent.getStringExtra("URL"));
            host = url.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // The cookies are set before loadUrl so the first request already carries them. The
        // authToken cookie holds the session id.
        cookieManager.setCookie(host, "userId=" + applicationLevel.getUserId() + "; Path=/;");
        cookieManager.setCookie(host, "orgId=" + applicationLevel.getOrganisationId() + "; Path=/;");
        cookieManager.setCookie(host, "authToken=" + applicationLevel.getSessionId() + "; Path=/;");
        webView.loadUrl(intent.getStringExtra("URL"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Time is posted before the timer stops; onResume starts a fresh timer and resets the
        // start time.
        sendTimeOnPause();
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimer();
    }
}
