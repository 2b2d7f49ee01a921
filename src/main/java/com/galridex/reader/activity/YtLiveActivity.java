/*
 * Plays a YouTube embed inside a WebView with a live-chat fragment beside it, and reports watch
 * time to the course server. onCreate reads the launch extras, adds the chat fragment, configures
 * the WebView and loads the embed. When the page finishes loading, injected JavaScript hides parts
 * of the player and routes the video's play and pause events and its fullscreen button back into
 * PlayerJsInterface. Play and resume start a one-minute timer that posts watch time and, when
 * watermarking is allowed, a 15-second timer that shows the user's phone and email at a random
 * spot. Pause, back and destroy report the partial interval and stop both timers. startTime,
 * timersRunning and completedSent are shared by the UI thread, timer threads and background tasks.
 */
package com.galridex.reader.activity;

import app.util.SessionManager;
import app.util.Utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import com.bumptech.glide.request.RequestOptions;

import app.fragments.ChatFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import app.network.ApiClient;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * Implements ChatFragment.ChatListener so the chat fragment can switch chat visibility and the
 * user's blocked state, and acts as the click handler for the send button and the collapsed chat
 * bar.
 */
public class YtLiveActivity extends AppCompatActivity implements ChatFragment.ChatListener, View.OnClickListener {

    private ApplicationLevel appLevel;

    private SessionManager session;

    /**
     * Hosts the embed player; set to null in onDestroy, which the null checks in onPause and
     * onResume rely on.
     */
    private WebView secondaryWebView;

    /**
     * Visible from onPageStarted until onPageFinished has queued its scripts.
     */
    private LinearLayout progressContainer;

    /**
     * Resized by applyLayoutForOrientation: playerHeight tall in portrait, the full screen in
     * landscape.
     */
    private FrameLayout playerContainer;

    /**
     * Holds the user's phone and email; the watermark timer moves it to a random position and
     * hides it again 5 s later.
     */
    private TextView debugText;

    /**
     * Set true in onCreate; gates the per-minute report and the completion bookkeeping in
     * onBackPressed.
     */
    private boolean active = false;
    /**
     * When true, onBackPressed marks the item completed in the session for a non-sample item.
     */
    private boolean isDownloaded = false;
    private String itemId = "";
    private String itemTitle = "";

    private String courseId = "";
    Timer pageTimer;
    TimerTask pageTimerTask;

    /**
     * Set before the completed post, so that post goes out at most once per instance;
     * onBackPressed also reads it.
     */
    private boolean completedSent = false;
    /**
     * When false, only the page timer is scheduled and the identity text is never repositioned.
     */
    private boolean allowWatermark = true;
    private boolean isSample = false;
    /**
     * True when the item was already completed at launch; suppresses the completed post.
     */
    private boolean isCompleted = false;
    /**
     * True between startTimers and stopTimers; stops startTimers from scheduling a second pair and
     * makes reportWatchTimeAsync return early while stopped.
     */
    private boolean timersRunning = false;

    /**
     * Read from IS_LIVE and carried across recreation through the saved state.
     */
    private boolean isLive = true;

    private LinearLayout chatContainer;

    /**
     * Collapsed bar shown in landscape in place of the input row; tapping it expands into the real
     * input.
     */
    private LinearLayout dummyChatContainer;

    /**
     * Chat is shown only when both this and isChatEnabled are true; setChatEnabled sets both,
     * applyLandscapeChatVisibility sets only isChatEnabled.
     */
    private boolean isLiveChat = true;

    private boolean isChatEnabled = true;

    // Class names of YouTube player elements hidden once the page has loaded
    public ArrayList<String> hiddenSelectors = new ArrayList<>();

    private String chatToken;

    private EditText inputMessage;

    private LinearLayout titleContainer;

    private RelativeLayout addMessageContainer;

    private ImageView sendChatButton;

    /**
     * Portrait player height in pixels, computed in onCreate as 16:9 of the screen width with a
     * floor of 200.
     */
    private int playerHeight = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole time this activity is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        session = SessionManager.getInstance(this);
        appLevel = ApplicationLevel.getInstance();
        if (appLevel.isReady()) {
            // FLAG_SECURE blocks screenshots and display on non-secure screens, applied only when
            // the application-level object reports ready.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_yt_live);
        getWindow().setStatusBarColor(getResources().getColor(com.paytm.pgsdk.R.color.black));

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // A 1080-pixel-wide screen gives 1080 * 9 / 16 = 607; a 320-wide screen gives 180, which
        // the floor raises to 200.
        playerHeight = (metrics.widthPixels * 9) / 16;
        if(playerHeight < 200) playerHeight = 200;

        Intent intent = getIntent();
        active = true;
        isDownloaded = intent.getBooleanExtra("IS_DOWNLOADED", false);
        itemId = intent.getStringExtra("ITEM_ID");
        courseId = intent.getStringExtra("COURSE_ID");
        allowWatermark = intent.getBooleanExtra("ALLOW_WATER_MARK", true);
        isCompleted = intent.getBooleanExtra("IS_COMPLETED", false);
        isSample = intent.getBooleanExtra("IS_SAMPLE", false);
        String videoId = intent.getStringExtra("VIDEO_ID");
        isLive = intent.getBooleanExtra("IS_LIVE", false);
        chatToken = intent.getStringExtra("CHAT_TOKEN");
        isLiveChat = intent.getBooleanExtra("IS_LIVE_CHAT", true);
        itemTitle = intent.getStringExtra("ITEM_TITLE");

        playerContainer = findViewById(R.id.player_container);

        debugText = findViewById(R.id.debug_text_view);
        secondaryWebView = findViewById(R.id.secondary_webview);
        progressContainer = findViewById(R.id.progress_container);
        chatContainer = findViewById(R.id.chat_container);
        ImageView chatProPic = findViewById(R.id.chat_profile_pic);
        inputMessage = findViewById(R.id.input_message);
        dummyChatContainer = findViewById(R.id.dummy_chat_container);
        titleContainer = findViewById(R.id.title_container);
        TextView title = findViewById(R.id.live_class_title);

        addMessageContainer = findViewById(R.id.add_message_container);
        sendChatButton = findViewById(R.id.send_chat);
        title.setText(itemTitle);

        sendChatButton.setOnClickListener(this);
        dummyChatContainer.setOnClickListener(this);

        // On recreation the chat flags come from the saved state and the fragment manager restores
        // the existing ChatFragment, so a new one is added only on first creation.
        if (savedInstanceState != null) {
            this.isLive = savedInstanceState.getBoolean("is_live");
            this.isChatEnabled = savedInstanceState.getBoolean("is_chat_enabled");
            this.isLiveChat = savedInstanceState.getBoolean("is_live_chat");
        } else {
            addChatFragment();
        }

        // Loads the user's profile thumbnail cropped to a circle, falling back to the avatar
        // drawable on error.
        Glide.with(this).load("https://profiles.example/readerapi/profile/" + appLevel.getUserId() + "/thumb").apply(RequestOptions.circleCropTransform()).error(R.drawable.avatar).transition(DrawableTransitionOptions.withCrossFade()).into(chatProPic);

        // Sample items get no identity text; otherwise the text is the email local part, preceded
        // by the phone on its own line when a phone is stored.
        if (!isSample) {
            String phone = session.getUserField("phone");
            if (phone.isEmpty()) {
                String emailTxt = session.getUserEmailLocalPart();
                debugText.setText(emailTxt);
            } else {
                String debugTextStr = "<p>" + phone + "<br>" + session.getUserEmailLocalPart() + "</p>";
                debugText.setText(Html.fromHtml(debugTextStr));
            }
        }

        // Each class name is hidden and then removed from the player DOM in onPageFinished; an
        // entry with several space-separated names matches only elements carrying all of them.
        hiddenSelectors.add("ytp-chrome-top-buttons");
        hiddenSelectors.add("ytp-title");
        hiddenSelectors.add("ytp-youtube-button ytp-button yt-uix-sessionlink");
        hiddenSelectors.add("ytp-button ytp-endscreen-next");
        hiddenSelectors.add("ytp-button ytp-endscreen-previous");
        hiddenSelectors.add("ytp-show-cards-title");
        hiddenSelectors.add("ytp-endscreen-content");
        hiddenSelectors.add("ytp-chrome-top");
        hiddenSelectors.add("ytp-ce-covering-overlay");
        hiddenSelectors.add("ytp-share-button");
        hiddenSelectors.add("ytp-watch-later-button");
        hiddenSelectors.add("ytp-pause-overlay");
        hiddenSelectors.add("ytp-ce-element");
        hiddenSelectors.add("ytp-ce-channel");
        hiddenSelectors.add("ytp-ce-channel-this");
        hiddenSelectors.add("ytp-ce-bottom-right-quad");
        hiddenSelectors.add("ytp-ce-size-1280");

        WebSettings secondaryWebViewSettings = secondaryWebView.getSettings();
        secondaryWebViewSettings.setDefaultTextEncodingName("UTF-8");
        secondaryWebViewSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        secondaryWebViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // JavaScript is required both for the injected scripts and for the JsInterface bridge.
        secondaryWebViewSettings.setJavaScriptEnabled(true);
        secondaryWebViewSettings.setAllowFileAccess(true);
        secondaryWebViewSettings.setAllowFileAccessFromFileURLs(true);
        secondaryWebViewSettings.setLoadsImagesAutomatically(true);
        secondaryWebViewSettings.setDomStorageEnabled(true);
        secondaryWebViewSettings.setUseWideViewPort(true);
        secondaryWebViewSettings.setLoadWithOverviewMode(true);
        secondaryWebViewSettings.setBuiltInZoomControls(true);
        secondaryWebViewSettings.setDisplayZoomControls(false);
        // Together with autoplay=1 in the embed URL, this lets playback start without a tap.
        secondaryWebViewSettings.setMediaPlaybackRequiresUserGesture(false);
        secondaryWebViewSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        secondaryWebViewSettings.setAppCacheEnabled(false);
        // Sends a desktop Firefox user agent in place of the WebView default.
        secondaryWebViewSettings.setUserAgentString("Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:50.0) Gecko/20100101 Firefox/50.0");
        secondaryWebViewSettings.setAllowContentAccess(false);


        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are accepted for this WebView only.
        cookieManager.setAcceptThirdPartyCookies(secondaryWebView, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later the renderer keeps bound priority, waived while the view is not
            // visible.
            secondaryWebView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);
        }

        // Exposed to page JavaScript as JsInterface; the scripts injected in onPageFinished call
        // its changeOrientation, onPause and onPlay.
        YtLiveActivity.PlayerJsInterface playerJsCallback = new YtLiveActivity.PlayerJsInterface();
        secondaryWebView.addJavascriptInterface(playerJsCallback, "JsInterface");
        YtLiveActivity.PlayerWebViewClient playerWebViewClient = new YtLiveActivity.PlayerWebViewClient();
        secondaryWebView.setWebViewClient(playerWebViewClient);
        WebChromeClient webChromeClient = new WebChromeClient();
        secondaryWebView.setWebChromeClient(webChromeClient);

        // Applies the layout for the launch orientation before the page starts loading.
        applyLayoutForOrientation();

        String playerUrl = "https://www.youtube.com/embed/" + videoId + "?autoplay=1";
        secondaryWebView.loadUrl(playerUrl);
    }

    private void clearInput() {
        inputMessage.setText("");
    }

    /**
     * Acts only while the input has focus: clears and unfocuses it, hides the keyboard and
     * collapses back to the dummy bar.
     */
    private void hideChatInput() {
        if (inputMessage.hasFocus()) {
            clearInput();
            inputMessage.clearFocus();
            hideKeyboard(inputMessage);
            dummyChatContainer.setVisibility(View.VISIBLE);
            addMessageContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Passes the item id, title, first name and chat token as arguments and registers this
     * activity as listener before the commit; replace keeps at most one fragment in chat_frame.
     */
    private void addChatFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ChatFragment chatFragment = new ChatFragment();
        Bundle chatArgs = new Bundle();
        chatArgs.putString("ITEM_ID", itemId);
        chatArgs.putString("ITEM_TITLE", itemTitle);
        chatArgs.putString("FNAME", session.getUserField("fname"));
        chatArgs.putString("CHAT_TOKEN", chatToken);
        chatFragment.setArguments(chatArgs);
        chatFragment.setChatListener(this);
        ft.replace(R.id.chat_frame, chatFragment);
        ft.commit();
    }

    /**
     * Drives the 15-second repositioning of the identity text; created only when watermarking is
     * allowed.
     */
    Timer chatTimer;
    TimerTask chatTimerTask;

    private void createChatTimerTask() {
        chatTimerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the timer's own thread, so the view change is posted
                // to the UI thread.
                runOnUiThread(this::showDebugText);
            }

            private void showDebugText() {
                showRandomDebugText();
            }
        };
    }

    private void sendChatMessage() {
        // Line separators are stripped, so a message made only of newlines counts as empty and is
        // dropped; non-empty text is cleared from the box before it reaches the fragment in
        // chat_frame.
        String msg = inputMessage.getText().toString().replaceAll(System.getProperty("line.separator"), "");
        if (!msg.equals("")) {
            clearInput();
            ChatFragment chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.chat_frame);
            if (chatFragment != null) {
                chatFragment.sendMessage(msg);
            }
        }
    }

    private void hideDebugText() {
        debugText.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs on create and on every configuration change. Portrait gives the player its fixed 16:9
     * height and shows title and, when enabled, chat. Landscape fills the screen with the player in immersive
     * fullscreen.
     */
    private void applyLayoutForOrientation() {
        // The dummy bar is hidden first; in landscape applyLandscapeChatVisibility may show it
        // again, while portrait keeps it hidden.
        dummyChatContainer.setVisibility(View.GONE);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait hides only the status bar and leaves navigation visible.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    playerHeight
            );
            playerContainer.setLayoutParams(params);

            titleContainer.setVisibility(View.VISIBLE);
            updatePortraitChatVisibility();
        } else {
            // IMMERSIVE keeps navigation hidden while the user interacts, until a swipe from the
            // screen edge brings it back.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            playerContainer.setLayoutParams(params);

            titleContainer.setVisibility(View.GONE);
            // The divider is hidden in landscape; portrait sets it again in
            // updatePortraitChatVisibility.
            findViewById(R.id.divider).setVisibility(View.GONE);
            // Passes the current flag, so this reapplies the state rather than changing it.
            applyLandscapeChatVisibility(this.isChatEnabled);
        }
    }

    private void updatePortraitChatVisibility() {
        // Portrait shows the full input row instead of the dummy bar; the container, input row and
        // divider all follow the same condition.
        this.chatContainer.setVisibility((this.isChatEnabled && this.isLiveChat) ? View.VISIBLE : View.GONE);
        this.addMessageContainer.setVisibility((this.isChatEnabled && this.isLiveChat) ? View.VISIBLE : View.GONE);
        this.dummyChatContainer.setVisibility(View.GONE);
        findViewById(R.id.divider).setVisibility((this.isChatEnabled && this.isLiveChat) ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs off the UI thread, called from a Timer thread or an AsyncTask. When offline it returns
     * and that interval is not reported. The completed call is posted at most once per activity
     * instance, and only when the item was not already completed at launch.
     */
    private void reportWatchTime(int time) {
        if (!Utility.isNetworkConnected(this)) {
            return;
        }

        try {
            // The first report for an item not completed at launch also posts the completed call;
            // the flag is set before the post, so it is not sent again even if the post throws.
            if (!isCompleted && !completedSent) {
                completedSent = true;
                Map<String, String> params = new HashMap<>();
                ApiClient.post("/courses/" + courseId + "/videos/" + itemId + "/completed", params);
            }

            // time is the seconds covered by this report: 60 from the page timer, or the elapsed
            // part of a minute from reportWatchTimeAsync.
            Map<String, String> timeParams = new HashMap<>();
            timeParams.put("itemId", itemId);
            timeParams.put("time", String.valueOf(time));
            timeParams.put("apiVersion", "2");
            ApiClient.post("/courses/" + courseId + "/time/update", timeParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Samples never report time, and nothing is reported once the timers have stopped. The network
     * call runs on the thread pool.
     */
    private void reportWatchTimeAsync() {
        if (this.isSample || !this.timersRunning) {
            return;
        }

        long end = System.currentTimeMillis();
        // Seconds since startTime, truncated: startTime 100000 and now 140500 gives 40, and
        // anything under 1000 ms gives 0.
        final int elapsed = (int) ((end - startTime) / 1000);
        // The post runs on the shared thread pool, since this may be called from the UI thread.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                YtLiveActivity.this.reportWatchTime(elapsed);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, null, null);
    }

    /**
     * Start of the current unreported interval in ms; set by startTimers and reset after each
     * per-minute report.
     */
    long startTime = System.currentTimeMillis();

    /**
     * Each minute the timer thread reports a fixed 60 seconds and posts a reset of startTime to
     * the UI thread, so a later partial report counts only time since the last full minute. A new
     * task is built on each start because a TimerTask cannot be scheduled twice.
     */
    public void createPageTimerTask() {
        this.pageTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (YtLiveActivity.this.isSample) {
                    return;
                }

                if (YtLiveActivity.this.active) {
                    runOnUiThread(this::resetStartTime);
                    YtLiveActivity.this.reportWatchTime(60); /* 1 min */
                }
            }

            private void resetStartTime() {
                startTime = System.currentTimeMillis();
            }
        };
    }

    /**
     * WebView calls these methods on a background thread, not the UI thread, when page JavaScript
     * invokes them.
     */
    private class PlayerJsInterface {
        PlayerJsInterface() {
        }

        @JavascriptInterface
        public void changeOrientation() {
            // The fullscreen button is rerouted here: from portrait it requests sensor landscape,
            // otherwise portrait.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        @JavascriptInterface
        public void onPause() {
            // The report must run before stopTimers, because reportWatchTimeAsync returns early
            // once timersRunning is false; the lock keeps the pair together against the other
            // synchronized timer methods.
            synchronized (YtLiveActivity.this) {
                reportWatchTimeAsync();
                stopTimers();
            }
        }

        @JavascriptInterface
        public void onPlay() {
            // startTimers ignores repeats, so repeated play events keep a single pair of timers.
            startTimers();
        }
    }


    private class PlayerWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView webView, String url) {
            // This style appended to the head hides branding, the context menu, popups and
            // end-screen parts while forcing the settings button inline; as a stylesheet it also
            // applies to elements added later.
            String paramsToHide = "<style>.branding-img-container,.ytp-contextmenu,.ytp-generic-popup,.ytp-youtube-button, .ytp-endscreen-previous, .ytp-endscreen-next, .ytp-endscreen-content {display: none !important;} .ytp-settings-button {display: inline !important;}</style>";
            String insertJs = "javascript:(function() {document.head.insertAdjacentHTML('beforeend', '" + paramsToHide + "')})()";
            webView.loadUrl(insertJs);

            try {
                // For each class the first match is hidden and then every match is removed from
                // the DOM.
                for (String selector : YtLiveActivity.this.hiddenSelectors) {
                    String selectParam = "javascript:(function() { document.getElementsByClassName('" + selector + "')[0].style.display='none'; })()";
                    webView.loadUrl(selectParam);
                    String removeParam = "javascript:(function() { var elements = document.getElementsByClassName('" + selector + "');while(elements.length > 0){elements[0].parentNode.removeChild(elements[0]);} })()";
                    webView.loadUrl(removeParam);
                }
            } catch (Exception e) {
                Log.e("error player", e.toString());
            }

            // After the removal pass, the settings and fullscreen buttons are forced visible
            // again.
            webView.loadUrl("javascript:(function() { document.getElementsByClassName('ytp-button ytp-settings-button')[0].style.display='inline'; })()");
            webView.loadUrl("javascript:(function() { document.getElementsByClassName('ytp-fullscreen-button ytp-button')[0].style.display='inline'; })()");
            webView.loadUrl("javascript:(function() { document.getElementsByClassName('ytp-fullscreen-button')[0].onclick = function(e){JsInterface.changeOrientation();}; })()");
            // The main video element's pause and play events start and stop the watch-time timers
            // through JsInterface.
            webView.loadUrl("javascript:(function() { document.getElementsByClassName('html5-main-video')[0].addEventListener('pause', function(e){JsInterface.onPause();}); })()");
            webView.loadUrl("javascript:(function() { document.getElementsByClassName('html5-main-video')[0].addEventListener('play', function(e){JsInterface.onPlay();}); })()");
            // Reveals the WebView hidden in onPageStarted once the injection scripts are queued.
            webView.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // Shows the progress view and hides the WebView until onPageFinished has run.
            progressContainer.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Synchronized with stopTimers. The page timer first fires 60 s after start and then every 60
     * s; the watermark timer fires every 15 s from 15 s.
     */
    public synchronized void startTimers() {
        if (this.timersRunning) {
            return;
        }

        if (isSample) {
            return;
        }

        this.timersRunning = true;
        pageTimer = new Timer();
        startTime = System.currentTimeMillis();
        createPageTimerTask();
        pageTimer.schedule(pageTimerTask, (long) 60000, (long) 60000);

        if (this.allowWatermark) {
            chatTimer = new Timer();
            createChatTimerTask();
            chatTimer.schedule(chatTimerTask, (long) 15000, (long) 15000);
        }
    }

    public synchronized void stopTimers() {
        // Cleared before the sample check, so later partial reports are skipped for every item;
        // cancelling a Timer drops its scheduled task, and the nulls let startTimers build a new
        // pair.
        this.timersRunning = false;
        if (isSample) {
            return;
        }

        if (this.pageTimer != null) {
            this.pageTimer.cancel();
            this.pageTimer = null;
        }

        if (this.chatTimer != null) {
            this.chatTimer.cancel();
            this.chatTimer = null;
        }
    }

    /**
     * Stores the flag in isChatEnabled; in landscape only the collapsed bar shows over the chat
     * list, and the input row appears when the bar is tapped.
     */
    public void applyLandscapeChatVisibility(boolean isVisible) {
        this.isChatEnabled = isVisible;
        this.chatContainer.setVisibility((isVisible && this.isLiveChat) ? View.VISIBLE : View.GONE);
        if (isVisible && this.isLiveChat) {
            this.addMessageContainer.setVisibility(View.GONE);
            this.dummyChatContainer.setVisibility(View.VISIBLE);
        } else {
            this.addMessageContainer.setVisibility(View.GONE);
            this.dummyChatContainer.setVisibility(View.GONE);
        }
    }

    public void showRandomDebugText() {
        int x, y;
        Random random = new Random();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // x is drawn uniformly from zero up to half the screen width.
        x = random.nextInt(metrics.widthPixels / 2);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            y = random.nextInt(160);
        } else {
            // Landscape y spans height/2 - 200 to height/2 + 149: with a height of 1080 that is
            // 340 to 689.
            y = random.nextInt(350) + ((metrics.heightPixels / 2) - 200);
        }
        // A negative y, possible only when the screen height is under 400, is moved to 10.
        if (y < 0) {
            y = 10;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(x, y, 0, 0);
        debugText.setLayoutParams(params);
        debugText.setVisibility(View.VISIBLE);
        // The Handler is created on the UI thread here, so the hide runs there 5 seconds later.
        new Handler().postDelayed(this::hideDebugText, (long) 5000);
    }

    @Override
    public void onBackPressed() {
        // For non-sample items, a sent completion sets CourseTocActivity2.resumeReload, and a
        // downloaded item is marked completed in the session.
        if (this.active && !isSample) {
            if (this.completedSent) {
                CourseTocActivity2.resumeReload = true;
            }
            if (isDownloaded) {
                session.markItemCompleted(this.courseId, this.itemId);
            }
        }

        // The partial report must come before stopTimers clears timersRunning.
        reportWatchTimeAsync();
        stopTimers();
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            // Tapping the thumbnail or timer view dismisses the chat input only while chat is
            // enabled.
            case R.id.thumbnail:
                if (isChatEnabled) {
                    hideChatInput();
                }
                break;
            case R.id.timer_view:
                if (isChatEnabled) {
                    hideChatInput();
                }
                break;
            case R.id.send_chat:
                sendChatMessage();
                break;
            case R.id.dummy_chat_container:
                // Expands the collapsed bar into the real input and gives it focus.
                dummyChatContainer.setVisibility(View.GONE);
                addMessageContainer.setVisibility(View.VISIBLE);
                inputMessage.requestFocus();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the portrait or landscape layout for the new orientation without reloading the
        // page.
        applyLayoutForOrientation();
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void setChatEnabled(boolean enabled) {
        this.isChatEnabled = enabled;
        this.isLiveChat = enabled;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyLandscapeChatVisibility(this.isChatEnabled);
        } else {
            updatePortraitChatVisibility();
        }
    }

    @Override
    public void onDestroy() {
        synchronized (this) {
            // Wakes any thread waiting on the activity's monitor before teardown.
            notifyAll();
        }

        secondaryWebView.stopLoading();
        secondaryWebView.removeAllViews();
        secondaryWebView.destroy();
        secondaryWebView = null;
        // Cancels any timers still scheduled after the WebView is gone.
        stopTimers();
        super.onDestroy();
    }

    /**
     * The partial minute is reported before the timers stop. The report reads startTime when it
     * is called.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(this.secondaryWebView != null) {
            this.secondaryWebView.onPause();
        }
        reportWatchTimeAsync();
        stopTimers();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Timers restart on every resume, even before the video plays, with startTime reset.
        startTimers();

        if(this.secondaryWebView != null) {
            // resumeTimers resumes JavaScript timers for all WebViews in the process, not only
            // this one.
            this.secondaryWebView.resumeTimers();
            this.secondaryWebView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these three flags are saved; onCreate reads them back over the launch extras when
        // recreated.
        outState.putBoolean("is_live", this.isLive);
        outState.putBoolean("is_live_chat", this.isLiveChat);
        outState.putBoolean("is_chat_enabled", this.isChatEnabled);
    }

    @Override
    public void setBlocked(boolean isBlocked) {
        if (isBlocked) {
            sendChatButton.setVisibility(View.INVISIBLE);
            inputMessage.setHint(appLevel.getLocalizedString(R.string.chat_blocked_user_msg, "chat_blocked_user_msg"));
            inputMessage.setEnabled(false);
        } else {
            sendChatButton.setVisibility(View.VISIBLE);
            inputMessage.setHint(appLevel.getLocalizedString(R.string.enter_chat_hint, "enter_chat_hint"));
            inputMessage.setEnabled(true);
        }
    }
}
