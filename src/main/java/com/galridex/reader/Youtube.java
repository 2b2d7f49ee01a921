/*
 * Plays one embedded video in a WebView and strips player chrome from the loaded page. onCreate
 * posts PlayerSetupTask, which configures the WebView, installs PlayerWebViewClient, loads the
 * embed URL and sizes the view to full width and a third of the screen height. When the page
 * finishes, the client fills hiddenClassNames and calls hideOverlayElements. That method injects
 * scripts that hide and remove elements with those classes, then schedules ControlsRevealTask to
 * show the settings and fullscreen buttons again. scheduleOverlayHiding starts OverlayHidingTask,
 * which repeats the pass every 3 seconds, and the teardown methods destroy the WebView and remove
 * the pending tasks from the three handlers.
 */
package com.galridex.reader;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.kautilya.reader.R;

import java.util.ArrayList;
import java.util.Iterator;

public class Youtube extends AppCompatActivity {
    /**
     * Holds class strings that are pasted into the injected scripts. An entry with spaces, such as
     * "ytp-button ytp-endscreen-next", matches only elements that carry all of those classes.
     * onPageFinished appends the whole set on every finished page and nothing removes entries, so
     * each further page finish adds duplicates, and each pass runs the same scripts again.
     */
    public ArrayList<String> hiddenClassNames = new ArrayList<>();
    /**
     * overlayHandler carries the first delayed pass and the reveal tasks, and repeatHandler
     * carries the repeats.
     */
    public Handler overlayHandler = new Handler();
    /**
     * Holds the current OverlayHidingTask, so scheduleOverlayHiding and teardown can remove it
     * from both handlers whether it is waiting for its first run or for a repeat.
     */
    public Runnable overlayTask;
    /**
     * All three handlers are created with the no-argument constructor during field initialization,
     * so they bind to the looper of the thread that constructs the activity. Their tasks therefore
     * run on that thread, where the WebView calls are made.
     */
    public Handler repeatHandler = new Handler();
    public Handler setupHandler = new Handler();
    public Runnable setupTask;
    public WebView webView;

    @Override // android.app.Activity
    public void onBackPressed() {
        // pauseTimers pauses timers for all WebViews in the process, and onResume undoes it with
        // resumeTimers. Nulling the field makes the page callbacks' null checks skip work. The
        // pending setup and overlay tasks are removed so they do not run against the cleared field.
        this.webView.onPause();
        this.webView.pauseTimers();
        this.webView.destroy();
        this.webView = null;
        this.setupHandler.removeCallbacks(this.setupTask);
        this.overlayHandler.removeCallbacksAndMessages(null);
        this.repeatHandler.removeCallbacks(this.overlayTask);
        finish();
    }

    @Override // android.app.Activity, android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // In landscape the WebView fills the display. In portrait it gets full width and a third
        // of the height, matching PlayerSetupTask. For example, 1080x2340 gives 1080x780.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WebView webView = this.webView;
            if (webView != null) {
                webView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                return;
            }
            return;
        }
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            WebView webView = this.webView;
            if (webView != null) {
                webView.setLayoutParams(new RelativeLayout.LayoutParams(width, height / 3));
            }
        }
    }

    @Override // androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_youtube);
        this.webView = (WebView) findViewById(R.id.youtube_player_view);
        PlayerSetupTask playerSetupTask = new PlayerSetupTask();
        this.setupTask = playerSetupTask;
        this.setupHandler.post(playerSetupTask);
    }

    @Override // android.app.Activity
    public void onDestroy() {
        // onBackPressed may already have destroyed and nulled the WebView, so the check stops
        // destroy from being called on null.
        if (this.webView != null) {
            this.webView.destroy();
        }
        this.webView = null;
        this.setupHandler.removeCallbacks(this.setupTask);
        this.overlayHandler.removeCallbacksAndMessages(null);
        // The overlay task re-posts itself through repeatHandler, so stop it there too
        this.repeatHandler.removeCallbacks(this.overlayTask);
        System.out.println("ON Destrou Called");
        super.onDestroy();
    }

    @Override // android.app.Activity
    public void onResume() {
        // resumeTimers reverses the process-wide pauseTimers from onBackPressed. Both calls go
        // through the field, so the field must have been set by onCreate before this runs.
        super.onResume();
        this.webView.resumeTimers();
        this.webView.onResume();
    }

    /**
     * Sets the first element with the settings-button classes, and the first with the
     * fullscreen-button classes, back to display inline. Neither class string is in
     * hiddenClassNames, so the removal scripts do not delete these buttons by those names. The
     * first constructor argument is not stored.
     */
    public class ControlsRevealTask implements Runnable {
        public final WebView view;

        public ControlsRevealTask(Youtube youtube, WebView webView) {
            this.view = webView;
        }

        @Override // java.lang.Runnable
        public void run() {
            // If no element has the class, indexing [0] gives undefined and the script throws
            // inside the page. loadUrl does not report this, and the Java side continues.
            this.view.loadUrl("javascript:(function() { document.getElementsByClassName('ytp-button ytp-settings-button')[0].style.display='inline'; })()");
            this.view.loadUrl("javascript:(function() { document.getElementsByClassName('ytp-fullscreen-button ytp-button')[0].style.display='inline'; })()");
        }
    }

    public class PlayerSetupTask implements Runnable {
        public PlayerSetupTask() {
        }

        @Override // java.lang.Runnable
        public void run() {
            // Every setting and the WebViewClient are applied before loadUrl, so the first load
            // already uses JavaScript, the no-cache mode and the custom user agent, and
            // onPageFinished fires for that first page.
            Youtube.this.webView.getSettings().setAppCacheEnabled(false);
            // With the app cache also off, every load goes to the network.
            Youtube.this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            Youtube.this.webView.getSettings().setJavaScriptEnabled(true);
            Youtube.this.webView.getSettings().setUseWideViewPort(true);
            Youtube.this.webView.getSettings().setLoadWithOverviewMode(true);
            Youtube.this.webView.setWebChromeClient(new WebChromeClient());
            Youtube.this.webView.getSettings().setUserAgentString("Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:50.0) Gecko/20100101 Firefox/50.0");
            Youtube.this.webView.getSettings().setDisplayZoomControls(true);
            Youtube.this.webView.getSettings().setAllowContentAccess(false);
            Youtube.this.webView.setWebViewClient(new PlayerWebViewClient());
            // On lower API levels the call is skipped, and the renderer keeps the default
            // priority.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // setRendererPriorityPolicy needs API 26. true waives the bound priority while the
                // WebView is not visible.
                Youtube.this.webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);
            }
            // Builds the embed URL from a fixed video id and appends autoplay=1 as a query
            // parameter.
            Youtube.this.webView.loadUrl("https://www.youtube.com/embed/" + "VjBWJZL_eso" + "?autoplay=1");
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Youtube.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The size is set without checking the current orientation. An activity that starts in
            // landscape still gets a third of the height until the next configuration change
            // resizes it.
            Youtube.this.webView.setLayoutParams(new RelativeLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels / 3));
        }

        /**
         * The overrides of onPageCommitVisible, onPageStarted and onRenderProcessGone only pass
         * the call to the base class. The other three overrides carry all the page handling.
         */
        public class PlayerWebViewClient extends WebViewClient {
            public PlayerWebViewClient() {
            }

            @Override // android.webkit.WebViewClient
            public void onPageCommitVisible(WebView webView, String url) {
                super.onPageCommitVisible(webView, url);
            }

            @Override // android.webkit.WebViewClient
            public void onPageFinished(WebView webView, String url) {
                // A page can finish after teardown has nulled the field, and this check skips the
                // hiding setup in that case.
                if (Youtube.this.webView != null) {
                    Youtube.this.hiddenClassNames.add("ytp-chrome-top-buttons");
                    Youtube.this.hiddenClassNames.add("ytp-title");
                    Youtube.this.hiddenClassNames.add("ytp-youtube-button ytp-button yt-uix-sessionlink");
                    Youtube.this.hiddenClassNames.add("ytp-button ytp-endscreen-next");
                    Youtube.this.hiddenClassNames.add("ytp-button ytp-endscreen-previous");
                    Youtube.this.hiddenClassNames.add("ytp-show-cards-title");
                    Youtube.this.hiddenClassNames.add("ytp-endscreen-content");
                    Youtube.this.hiddenClassNames.add("ytp-chrome-top");
                    Youtube.this.hiddenClassNames.add("ytp-ce-covering-overlay");
                    Youtube.this.hiddenClassNames.add("ytp-share-button");
                    Youtube.this.hiddenClassNames.add("ytp-watch-later-button");
                    Youtube.this.hiddenClassNames.add("ytp-pause-overlay");
                    Youtube.this.hiddenClassNames.add("ytp-ce-element");
                    Youtube.this.hiddenClassNames.add("ytp-ce-channel");
                    Youtube.this.hiddenClassNames.add("ytp-ce-channel-this");
                    Youtube.this.hiddenClassNames.add("ytp-ce-bottom-right-quad");
                    Youtube.this.hiddenClassNames.add("ytp-ce-size-1280");
                    // Runs one pass at once. scheduleOverlayHiding then cancels any earlier repeat
                    // task and starts a new one 3 s later, so each finished page leaves a single
                    // repeating chain.
                    Youtube.this.hideOverlayElements(Youtube.this.webView);
                    Youtube.this.scheduleOverlayHiding(Youtube.this.webView);
                }
            }

            @Override // android.webkit.WebViewClient
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            @Override // android.webkit.WebViewClient
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // After teardown the field is null and nothing happens. Otherwise the failed page
                // is replaced with a plain text message loaded as HTML.
                if (Youtube.this.webView != null) {
                    webView.loadData("Please try after some time.", "text/html", "UTF-8");
                }
            }

            @Override // android.webkit.WebViewClient
            public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
                return super.onRenderProcessGone(webView, renderProcessGoneDetail);
            }

            @Override // android.webkit.WebViewClient
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true cancels every navigation that the page starts, so links inside
                // the player do not open in this WebView. The loadUrl calls made by this activity
                // do not pass through this method, so the embed and the injected scripts still
                // load.
                return true;
            }
        }
    }

    /**
     * Each run makes one hiding pass and then re-posts itself on repeatHandler 3000 ms later,
     * until it is removed. The first run comes from overlayHandler and later runs come from
     * repeatHandler, which is why teardown removes it from both.
     */
    public class OverlayHidingTask implements Runnable {
        public final WebView view;

        public OverlayHidingTask(WebView webView) {
            this.view = webView;
        }

        @Override // java.lang.Runnable
        public void run() {
            Youtube.this.hideOverlayElements(this.view);
            Youtube.this.repeatHandler.postDelayed(this, 3000L);
        }
    }

    /**
     * Loads two scripts for each class string. The first hides the first match. The second removes
     * all matches from the page, always taking elements[0], because getElementsByClassName returns
     * a live collection that shrinks as nodes are removed, so the loop ends when the collection is
     * empty. Any exception thrown on the Java side is logged and not rethrown.
     */
    public void hideOverlayElements(WebView webView) {
        try {
            Iterator<String> it = this.hiddenClassNames.iterator();
            while (it.hasNext()) {
                String next = it.next();
                webView.loadUrl("javascript:(function() { document.getElementsByClassName('" + next + "')[0].style.display='none'; })()");
                webView.loadUrl("javascript:(function() {  var elements = document.getElementsByClassName('" + next + "');    while(elements.length > 0){        elements[0].parentNode.removeChild(elements[0]);    } })()");
            }
            // Two seconds after each pass, including every 3 s repeat, the settings and fullscreen
            // buttons are set visible again. The task goes on overlayHandler, so it is cleared
            // together with the overlay tasks.
            this.overlayHandler.postDelayed(new ControlsRevealTask(this, webView), 2000L);
        } catch (Exception e) {
            Log.e("error player", e.toString());
        }
    }

    /**
     * Removing the previous task from both handlers covers both a pending first run and a pending
     * repeat. Calling this again therefore restarts the 3 s cycle rather than adding a second one.
     */
    public void scheduleOverlayHiding(WebView webView) {
        this.overlayHandler.removeCallbacks(this.overlayTask);
        this.repeatHandler.removeCallbacks(this.overlayTask);
        OverlayHidingTask overlayHidingTask = new OverlayHidingTask(webView);
        this.overlayTask = overlayHidingTask;
        this.overlayHandler.postDelayed(overlayHidingTask, 3000L);
    }
}
