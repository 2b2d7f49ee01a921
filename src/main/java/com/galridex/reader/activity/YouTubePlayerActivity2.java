/*
 * Plays one YouTube embed inside a WebView, either as a standalone video or as one item of a
 * course, and reports watch time to the server while it plays. onCreate reads the intent, builds
 * the layout and loads the embed page. PlayerWebViewClient then strips player chrome through
 * injected scripts and wires the video's play and pause events to JsBridge, which starts and stops
 * the tracking timers. startTracking and stopTracking own the shared Timer fields and
 * lastTickMillis, and onResume, onPause and the bridge all go through them. Course items also keep
 * a local time-remaining figure refreshed from server replies, and the next/previous bottom sheet
 * ends the screen by broadcasting which item to open.
 */
package com.galridex.reader.activity;

import app.util.CompletionSyncTask;
import app.util.SessionManager;
import app.util.Utility;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;

import app.fragments.CourseDescriptionFragment;
import app.fragments.DiscussionFragment;
import app.fragments.MyCoursesFragment;
import app.fragments.NextPrevBottomSheet;

import app.network.ApiClient;
import app.network.HttpResponse;
import app.ui2.ResultCallback;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.hardware.display.DisplayManagerCompat;
import app.home.HomeTab;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Serves as the ResultCallback for the completion task started in onNext and as the
 * NavigationListener for the bottom sheet opened by showNavigationDialog.
 */
public class YouTubePlayerActivity2 extends AppCompatActivity implements ResultCallback, NextPrevBottomSheet.NavigationListener {

    private WebView webView;
    private FrameLayout playerContainer;
    private TextView watermarkView;
    private ImageView brandLogo;
    private ViewPager itemViewPager;
    private TabLayout tabLayout;
    private ApplicationLevel appLevel;
    private SessionManager sessionStore;
    /**
     * At most one completion task is kept; onNext cancels the previous one before starting
     * another.
     */
    private CompletionSyncTask progressTask;

    /**
     * Course validity left, in the same seconds that updateCourseTime subtracts; it is reloaded on
     * every resume and stays null when nothing is stored, in which case no expiry check runs.
     */
    private Integer timeRemaining;
    /**
     * Set on resume only when timeRemaining is known, and cleared after the first expiry check so
     * later ticks stop acting on the server's figure until the next resume.
     */
    private boolean checkTimeRemaining = false;
    private TextView titleView;

    private boolean isCompleted = false;
    private boolean isSample = false;
    private boolean allowDiscussion = true;

    /**
     * Portrait player height in pixels; onCreate replaces it with a 16:9 height derived from the
     * screen width.
     */
    private int playerHeight = 200;
    /**
     * Sticky: once an external display has been seen, every later resume shows the alert again
     * instead of resuming playback.
     */
    private boolean screenCastDetected = false;

    /**
     * An entry containing spaces matches only elements that carry all of those classes, because
     * the names are passed to getElementsByClassName as given.
     */
    public ArrayList<String> hiddenClassNames = new ArrayList<String>();
    private boolean isCourse = false;
    /**
     * Id sent with every time report and compared with completion results; for a standalone video
     * it equals videoId, while for a course item it is ITEM_ID and may differ from VIDEO_ID.
     */
    private String itemId = "";
    private String videoType = "";
    private String videoTitle = "";
    private String courseId = "";
    private String itemDescription = "";
    private String videoId = "";

    private Timer watermarkTimer;
    private TimerTask watermarkTask;
    /**
     * Milliseconds a watermark stays visible, and milliseconds between the starts of two showings;
     * both stay zero unless a course item allows watermarks, and a zero period means startTracking
     * schedules no watermark timer.
     */
    private int watermarkDuration;
    private int watermarkPeriod;
    private boolean allowWatermark = true;

    /**
     * Reports one minute of watch time per tick while tracking; created in startTracking and
     * cancelled in stopTracking.
     */
    Timer timeUpdateTimer;
    TimerTask timeUpdateTask;
    /**
     * Guards startTracking so repeated play events, or a resume during playback, do not schedule a
     * second set of timers.
     */
    private boolean isTracking = false;

    /**
     * Reused by every standalone-video tick; the same two keys are overwritten each time.
     */
    Map<String, String> sessionParams = new HashMap<>();
    /**
     * Set once this item is reported completed, so the leftover-time report in onPause is skipped.
     */
    private boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake during playback; onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        sessionStore = SessionManager.getInstance(this);
        appLevel = ApplicationLevel.getInstance();
        // When the app level reports ready, the window is marked secure, which blocks screenshots
        // and display on non-secure screens. An external display ends setup here before any view
        // exists, and onResume then re-shows the alert instead of starting playback.
        if (appLevel.isReady()){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            if (checkScreenCast()){
                return;
            }
        }

        setContentView(R.layout.activity_ytplayer);
        getWindow().setStatusBarColor(getResources().getColor(com.paytm.pgsdk.R.color.black));

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Produces a 16:9 player for the screen width: 1080 px wide gives 1080*9/16 = 607 px,
        // while a 320 px width gives 180 and is raised to the 200 px floor.
        playerHeight = (int) (((metrics.widthPixels) * 9) / 16);
        if (playerHeight < 200) {
            playerHeight = 200;
        }
        Intent intent = getIntent();
        // A standalone video uses the same id for tracking and for the embed URL.
        if (intent.hasExtra("video_id")) {
            itemId = intent.getStringExtra("video_id");
            videoId = itemId;
            videoType = intent.getStringExtra("video_type");
            videoTitle = intent.getStringExtra("video_title");
        }
        // Course extras are read after the standalone ones, so when both are present the course
        // values replace the id, title and type.
        if (intent.hasExtra("COURSE_ID")) {
            isCourse = true;
            itemId = intent.getStringExtra("ITEM_ID");
            courseId = intent.getStringExtra("COURSE_ID");
            itemDescription = intent.getStringExtra("ITEM_DESCRIPTION");
            allowWatermark = intent.getBooleanExtra("ALLOW_WATER_MARK", true);
            isCompleted = intent.getBooleanExtra("IS_COMPLETED", false);
            isSample = intent.getBooleanExtra("IS_SAMPLE", false);
            videoTitle = intent.getStringExtra("ITEM_TITLE");
            videoId = intent.getStringExtra("VIDEO_ID");
            videoType = intent.getStringExtra("ITEM_TYPE");
            // allowDiscussion keeps its default of true unless the extra is present.
            if (intent.hasExtra("ALLOW_DISCUSSION")) {
                allowDiscussion = intent.getBooleanExtra("ALLOW_DISCUSSION", true);
            }

            // The organisation settings are in seconds; with the defaults of 10 each, the
            // watermark shows for 10000 ms in every 20000 ms period.
            if (allowWatermark) {
                watermarkDuration = sessionStore.getOrganisationInt("videoWatermarkDuration", 10) * 1000;
                watermarkPeriod = watermarkDuration + sessionStore.getOrganisationInt("videoWatermarkTimeInterval", 10) * 1000;
            }
        }

        playerContainer = findViewById(R.id.player_container);
        watermarkView = findViewById(R.id.debug_text_view);
        brandLogo = findViewById(R.id.brand_logo_text);
        itemViewPager = findViewById(R.id.video_item_viewpager);
        tabLayout = findViewById(R.id.tabs);
        webView = findViewById(R.id.secondary_webview);
        ImageView backButton = findViewById(R.id.back_arrow);
        ImageView optionButton = findViewById(R.id.more_options);

        findViewById(R.id.top_gradient).setVisibility(View.GONE);
        titleView = findViewById(com.razorpay.R.id.title);
        titleView.setText(videoTitle);

        backButton.setOnClickListener(this::onBackClicked);
        optionButton.setOnClickListener(this::onMoreOptionsClicked);

        // Sample items carry no watermark text. Without a phone number only the email local part
        // is shown; otherwise both appear on two lines through a small HTML fragment.
        if (!isSample) {
            String phone = sessionStore.getUserField("phone");
            if (phone.isEmpty()) {
                watermarkView.setText(sessionStore.getUserEmailLocalPart());
            } else {
                String watermarkText = "<p>" + phone + "<br>" + sessionStore.getUserEmailLocalPart() + "</p>";
                watermarkView.setText(Html.fromHtml(watermarkText));
            }
        }

        CoursePagerAdapter pagerAdapter;

        // Player elements removed from the embed page once it has loaded
        hiddenClassNames.add("ytp-chrome-top-buttons");
        hiddenClassNames.add("ytp-title");
        hiddenClassNames.add("ytp-youtube-button ytp-button yt-uix-sessionlink");
        hiddenClassNames.add("ytp-button ytp-endscreen-next");
        hiddenClassNames.add("ytp-button ytp-endscreen-previous");
        hiddenClassNames.add("ytp-show-cards-title");
        hiddenClassNames.add("ytp-endscreen-content");
        hiddenClassNames.add("ytp-chrome-top");
        hiddenClassNames.add("ytp-ce-covering-overlay");
        hiddenClassNames.add("ytp-share-button");
        hiddenClassNames.add("ytp-watch-later-button");
        hiddenClassNames.add("ytp-pause-overlay");
        hiddenClassNames.add("ytp-ce-element");
        hiddenClassNames.add("ytp-ce-channel");
        hiddenClassNames.add("ytp-ce-channel-this");
        hiddenClassNames.add("ytp-ce-bottom-right-quad");
        hiddenClassNames.add("ytp-ce-size-1280");

        // Tabs exist only for a course item that allows discussion or has a description. In every
        // other case the player is forced to landscape: in portrait only the orientation is
        // requested here, and the layout is applied when the new configuration arrives, either
        // through onConfigurationChanged or through a recreation that reaches the landscape
        // branch.
        if (isCourse && (allowDiscussion || !itemDescription.isEmpty())) {
            pagerAdapter = new CoursePagerAdapter(getSupportFragmentManager());
            itemViewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(itemViewPager);
            updateLayout();
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                updateLayout();
            }
        }

        // The settings keep the page away from local files and content providers, enable DOM
        // storage and turn off zoom controls.
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(false);
        // Lets the autoplay=1 parameter of the embed URL start playback without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Cookies, including third-party ones, are accepted for this WebView.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // Caching is off, so every load fetches the embed page again. JavaScript must stay enabled
        // because onPageFinished and JsBridge depend on it.
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient());

        // Replaces the default user agent with a fixed desktop-browser string.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:50.0) Gecko/20100101 Firefox/50.0");
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setAllowContentAccess(false);

        webView.setWebViewClient(new PlayerWebViewClient());
        // Exposes JsBridge under the name JsInterface, which is the name the injected scripts
        // call.
        webView.addJavascriptInterface(new JsBridge(), "JsInterface");
        // setRendererPriorityPolicy exists only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);
        }
        webView.loadUrl("https://www.youtube.com/embed/" + videoId + "?autoplay=1");
    }


    /**
     * Reached only when the manifest lets this activity handle configuration changes itself; it
     * resizes the player and the surrounding views for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayout();
    }

    /**
     * Runs only when more than one display exists, and treats any powered-on display whose name is
     * not one of the built-in, pen or screen-capture names as a cast target. When such a display
     * is found, it shows a blocking alert whose OK finishes the activity, and it returns true so
     * callers stop their setup.
     */
    private boolean checkScreenCast() {
        if (DisplayManagerCompat.getInstance(this).getDisplays().length > 1) {
            Display[] displays = DisplayManagerCompat.getInstance(this).getDisplays();
            String screenName = "";
            for (Display display : displays) {
                if (display.getState() == Display.STATE_ON) {
                    if (!display.getName().contains("Built-in") && !display.getName().equalsIgnoreCase("Digital Pen off-screen display")
                            && !display.getName().equalsIgnoreCase("screencap")) {
                        screenCastDetected = true;
                        // The leading comma is removed by substring(1) when the alert message is
                        // built.
                        screenName = ("," + display.getName());
                    }
                }
            }
            if (screenCastDetected){
                showScreenCastAlert(getString(R.string.screen_cast_alert, screenName.substring(1)));
                return true;
            }
        }
        return false;
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onMoreOptionsClicked(View v) {
        showNavigationDialog();
    }

    /**
     * OK handler of the screen-cast alert. Because that dialog is not cancelable, finishing the
     * activity is the only way out of it.
     */
    private void onDialogOk(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    private void hideWatermark() {
        watermarkView.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs on the UI thread after a server time reply. When Utility.updateValidity returns true
     * for the new figure, the user sees the expiry toast and is sent to the home screen's library
     * tab in a fresh task, which clears this screen. Otherwise expiry checks stop until the next
     * resume.
     */
    private void checkCourseExpired() {
        if (Utility.updateValidity(this, courseId, timeRemaining)) {
            Toast.makeText(this, appLevel.getLocalizedString(R.string.course_expired_msg, "course_expired_msg"), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("GO_TO_TAB", HomeTab.LIBRARY.name());
            startActivity(intent);
            finish();
        } else {
            checkTimeRemaining = false;
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered inside this app get it. The
     * action names the direction to move from the current item, and ENABLE_NEXT_ITEM is true only
     * when onMessage reports a completion.
     */
    private void broadcastCourseItem(String itemId, String action, boolean enableNext) {
        Intent intent = new Intent("OPEN_COURSE_ITEM");
        intent.putExtra("CURRENT_ITEM_ID", itemId);
        intent.putExtra("ACTION", action);
        intent.putExtra("ENABLE_NEXT_ITEM", enableNext);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * In portrait the player keeps its fixed height and the title shows, along with the tabs for
     * course items. In landscape everything else is hidden, the player fills the screen and
     * immersive mode hides the navigation bar. The brand logo is 85 dp in portrait and 130 dp in
     * landscape. Nothing is done once the activity is finishing.
     */
    private void updateLayout() {
        if (isFinishing()) {
            return;
        }
        int dip;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, playerHeight);
            playerContainer.setLayoutParams(params);
            titleView.setVisibility(View.VISIBLE);
            if (isCourse) {
                tabLayout.setVisibility(View.VISIBLE);
                itemViewPager.setVisibility(View.VISIBLE);
                findViewById(R.id.viewpager_divider).setVisibility(View.VISIBLE);
            } else {
                tabLayout.setVisibility(View.GONE);
                itemViewPager.setVisibility(View.GONE);
            }
            dip = 85;
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            playerContainer.setLayoutParams(params);
            titleView.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            itemViewPager.setVisibility(View.GONE);
            findViewById(R.id.viewpager_divider).setVisibility(View.GONE);
            dip = 130;
        }
        int px = Utility.dpToPx(this, dip);
        brandLogo.getLayoutParams().width = px;
        brandLogo.getLayoutParams().height = px;
        brandLogo.requestLayout();
    }

    /**
     * The dialog is not cancelable, so the user can leave only through OK, which finishes the
     * activity.
     */
    private void showScreenCastAlert(String msg) {
        new AlertDialog.Builder(this).setMessage(msg).setCancelable(false)
                .setPositiveButton(getString(us.zoom.core.R.string.ok), this::onDialogOk).show();
    }

    /**
     * Makes a blocking network post, so it must run off the UI thread; the timer thread or the
     * AsyncTask in saveWatchTime calls it, and nothing is sent while offline. While expiry checks
     * are active, a 200 reply containing timeRemaining replaces and stores the local figure and
     * then runs the expiry check on the UI thread. Any other reply subtracts the reported seconds
     * locally, e.g. 3600 - 60 = 3540.
     */
    private void updateCourseTime(int timeInSeconds) {
        if (Utility.isNetworkConnected(this)) {
            try {
                Map<String, String> timeParams = new HashMap<>();
                timeParams.put("itemId", itemId);
                timeParams.put("time", String.valueOf(timeInSeconds));
                timeParams.put("apiVersion", "2");
                HttpResponse response = ApiClient.post("/courses/" + courseId + "/time/update", timeParams);
                if (checkTimeRemaining) {
                    if (response.getStatusCode() == HttpURLConnection.HTTP_OK && response.getBody().contains("timeRemaining")) {
                        JSONObject responseJson = new JSONObject(response.getBody());
                        timeRemaining = responseJson.getInt("timeRemaining");
                        sessionStore.saveCourseValidity(courseId, timeRemaining, false);
                        runOnUiThread(this::checkCourseExpired);
                    } else {
                        timeRemaining = timeRemaining - timeInSeconds;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Sends only the partial minute since the last tick, because each tick has already reported a
     * full 60 seconds and reset lastTickMillis; for example, 95000 ms elapsed gives 95 s. Skipped
     * for samples and after completion.
     */
    private void saveWatchTime() {
        if (isSample || finished){
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                long nowMillis = System.currentTimeMillis();
                int timeInSeconds = (int) ((nowMillis - lastTickMillis) / 1000);
                updateCourseTime(timeInSeconds);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, (Void) null, (Void) null);
    }

    /**
     * Start of the period not yet reported. It is set at construction, in startTracking, after
     * each course tick and in onNext.
     */
    long lastTickMillis = System.currentTimeMillis();
    /**
     * A fresh task is built for every startTracking call because a TimerTask can be scheduled only
     * once.
     */
    public void createTimeUpdateTask() {
        timeUpdateTask = new TimerTask() {
            private void resetLastTick() {
                lastTickMillis = System.currentTimeMillis();
            }
            @Override
            public void run() {
                if (isSample) {
                    return;
                }
                // The tick runs on the timer thread. The reset is posted to the UI thread while
                // the 60-second report is sent from here, so saveWatchTime later counts from that
                // reset.
                if (isCourse) {
                    runOnUiThread(this::resetLastTick);
                    updateCourseTime(60);
                } else if (!itemId.isEmpty()) {
                    sessionParams.put("videoId", itemId);
                    sessionParams.put("time", String.valueOf(60));
                    try {
                        ApiClient.post("users/videoSession/time/update", sessionParams);
                    } catch (IllegalStateException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * The next label reads as complete-and-continue unless the item is already completed or is a
     * sample. The sheet reports the choice back through onNext or onPrev.
     */
    public void showNavigationDialog() {
        NextPrevBottomSheet navDialog = new NextPrevBottomSheet();

        Bundle args = new Bundle();

        String nextItemText = (isCompleted || isSample) ?
                appLevel.getLocalizedString(R.string.next_item, "next_item") :
                appLevel.getLocalizedString(R.string.complete_and_continue, "complete_and_continue");
        args.putString("NEXT_LABEL", nextItemText);
        args.putString("PREV_LABEL", appLevel.getLocalizedString(R.string.prev_item, "prev_item"));
        navDialog.setArguments(args);
        navDialog.setNavigationListener(this);
        navDialog.show(getSupportFragmentManager(), navDialog.getTag());
    }

    /**
     * Places the watermark at a random spot and hides it again after watermarkDuration ms. The
     * left margin falls in the left half, e.g. 0–539 px on a 1080 px wide screen. In portrait the
     * top margin is 0–159 px; in landscape it starts 200 px above mid-height, so a 1080 px height
     * gives 340–689 px. A negative result, as when a 300 px height gives -50 plus 0–349, is moved
     * to 10. The Handler binds to the calling thread's looper, so this must run on the UI thread.
     */
    public void showWatermark() {
        Random rand = new Random();
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int leftMargin = rand.nextInt(metrics.widthPixels / 2);
        int topMargin;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            topMargin = rand.nextInt(160);
        } else {
            int screenSpan = (metrics.heightPixels / 2) - 200;
            topMargin = rand.nextInt(350) + screenSpan;
        }
        if (topMargin < 0) {
            topMargin = 10;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(leftMargin, topMargin, 0, 0);
        watermarkView.setLayoutParams(params);
        watermarkView.setVisibility(View.VISIBLE);
        new Handler().postDelayed(this::hideWatermark, watermarkDuration);
    }

    /**
     * Synchronized with stopTracking because play and pause events arrive from the WebView's
     * JavaScript thread while lifecycle calls arrive on the UI thread. Standalone videos open a
     * server session first. Time ticks start after 60 s and repeat every 60 s; watermarks, when a
     * period is set, first appear after 15 s.
     */
    public synchronized void startTracking() {
        if (isTracking || isSample) {
            return;
        }

        if (!isCourse && !itemId.isEmpty()) {
            createVideoSession();
        }

        isTracking = true;
        timeUpdateTimer = new Timer();
        lastTickMillis = System.currentTimeMillis();
        createTimeUpdateTask();
        timeUpdateTimer.schedule(timeUpdateTask, 60 * 1000, 60 * 1000);
        if (allowWatermark && watermarkPeriod > 0) {
            watermarkTimer = new Timer();
            createWatermarkTask();
            watermarkTimer.schedule(watermarkTask, 15 * 1000, watermarkPeriod);
        }
    }

    /**
     * Cancels both timers and drops the references so the next startTracking builds new ones.
     * isTracking is cleared before the sample check, but samples never create timers anyway.
     */
    public synchronized void stopTracking() {
        isTracking = false;

        if (isSample){
            return;
        }
        if (timeUpdateTimer != null) {
            timeUpdateTimer.cancel();
            timeUpdateTimer = null;
        }
        if (watermarkTimer != null) {
            watermarkTimer.cancel();
            watermarkTimer = null;
        }
    }

    /**
     * Reapplies the system UI flags and player size once the bottom sheet closes.
     */
    @Override
    public void onDismissed() {
        updateLayout();
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onCancel() {
        Toast.makeText(this, appLevel.getLocalizedString(R.string.no_internet_connection2,"no_internet_connection2"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Acts only on a result for the current item. It marks the item completed locally, blocks the
     * leftover-time report in onPause, asks the receiver to open the next item with
     * ENABLE_NEXT_ITEM set, and closes.
     */
    @Override
    public void onMessage(String msg, String videoId) {
        if (!videoId.equalsIgnoreCase(itemId)) {
            return;
        }
        finished = true;
        sessionStore.markItemCompleted(courseId, itemId);
        broadcastCourseItem(itemId, "next", true);
        finish();
    }

    @Override
    public void onError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    /**
     * Completed items and samples simply move on. Otherwise the seconds since the last tick go to
     * a CompletionSyncTask; for example, a tick 40 s ago sends 40. The tick start is then reset so
     * saveWatchTime does not count that time again, and results come back through this activity's
     * callbacks.
     */
    @Override
    public void onNext() {
        if (isCompleted || isSample) {
            broadcastCourseItem(itemId, "next", false);
            stopTracking();
            finish();
            return;
        }
        if (progressTask != null) {
            progressTask.cancel(true);
        }

        long nowMillis = System.currentTimeMillis();
        long timeInSeconds = (nowMillis - lastTickMillis) / 1000;
        lastTickMillis = System.currentTimeMillis();
        progressTask = new CompletionSyncTask(this, this, courseId, itemId, timeInSeconds);
        progressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPrev() {
        broadcastCourseItem(itemId, "prev", false);
        stopTracking();
        finish();
    }

    /**
     * Stops tracking and pauses the page before leaving, so no tick is sent while finishing.
     */
    @Override
    public void onBackPressed() {
        stopTracking();
        webView.onPause();
        webView.pauseTimers();
        finish();
        super.onBackPressed();
    }

    /**
     * Stops the timers and tears down the WebView. Clearing the field makes the null checks in
     * onPause and onResume skip it.
     */
    @Override
    public void onDestroy() {
        synchronized (this) {
            super.notifyAll();
        }
        stopTracking();
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }


    /**
     * Course items first save the partial minute. The locally tracked time remaining is then
     * checked once more, and when Utility.updateValidity returns true it is stored and the course
     * list is flagged for refresh. Finally the page, the timers and the keep-screen-on flag are
     * released.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isCourse) {
            saveWatchTime();
            if (checkTimeRemaining && timeRemaining != null) {
                checkTimeRemaining = false;
                if (Utility.updateValidity(this, courseId, timeRemaining)) {
                    sessionStore.saveCourseValidity(courseId, timeRemaining, false);
                    MyCoursesFragment.forceRefresh = true;
                }
            }
        }
        if (webView != null) {
            webView.onPause();
        }
        stopTracking();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * A screen cast found earlier shows the alert again and skips the rest of resume. Otherwise
     * the display check repeats when the app level is ready. Course validity is then reloaded so
     * expiry checks run only when a figure is stored, after which the page resumes and tracking
     * starts.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (screenCastDetected){
            showScreenCastAlert(getString(R.string.screen_cast_alert, ""));
            return;
        }
        if (appLevel.isReady() && checkScreenCast()){
            return;
        }
        if (isCourse) {
            timeRemaining = sessionStore.getCourseValidity(courseId);
            if (timeRemaining != null) {
                checkTimeRemaining = true;
            }
        }
        if (webView != null) {
            webView.resumeTimers();
            webView.onResume();
        }
        startTracking();
    }

    /**
     * Registers a watch session for a standalone video on a background thread. execute uses
     * AsyncTask's default serial executor, and failures are only logged.
     */
    private void createVideoSession() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Map<String, String> videoParams = new HashMap<>();
                videoParams.put("videoId", itemId);
                videoParams.put("videoTitle", videoTitle);
                videoParams.put("videoType", videoType);
                videoParams.put("pubId", "");
                try {
                    ApiClient.post("users/videoSession/create", videoParams);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute((Void) null, (Void) null, (Void) null);
    }

    /**
     * The timer thread cannot touch views, so each tick posts showWatermark to the UI thread.
     */
    private void createWatermarkTask() {
        watermarkTask = new TimerTask() {
            private void showWatermarkOnUi() {
                showWatermark();
            }

            @Override
            public void run() {
                runOnUiThread(this::showWatermarkOnUi);
            }
        };
    }

    /**
     * Keeps navigation inside this WebView, hides the page while it loads and reshapes the player
     * once it has loaded.
     */
    private class PlayerWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) {
                return false;
            }
            String lower = url.trim().toLowerCase(java.util.Locale.ROOT);
            return lower.startsWith("file:") || lower.startsWith("content:");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            if (view != null) {
                WebSettings settings = view.getSettings();
                String mime = "text/html";
                String encoding = "UTF-8";
                view.loadData("Please try after some time.", mime, encoding);
            }
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            return super.onRenderProcessGone(view, detail);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.setVisibility(View.INVISIBLE);
            brandLogo.setVisibility(View.VISIBLE);

            if (url.contains("google")) {
                WebView webViewRef = webView;

            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.loadUrl("javascript:(function() {" + "document.head.insertAdjacentHTML('beforeend', '" + "<style>"
                    + ".branding-img-container,"
                    + ".ytp-contextmenu,"
                    + ".ytp-generic-popup,"
                    + ".ytp-youtube-button, .ytp-endscreen-previous, .ytp-endscreen-next, .ytp-endscreen-content {display: none !important;} "
                    + ".ytp-settings-button {display: inline !important;} "
                    + ".ytp-swatch-background-color {\n"
                    + "background-color: white;\n"
                    + "}" + "</style>" + "')" + "})()");
            try {
                // For each class, the first matching element is hidden and then all matches are
                // removed. A missing element makes only the injected script fail inside the page;
                // the catch guards the Java loop itself.
                for (String className : hiddenClassNames) {
                    view.loadUrl("javascript:(function() { " + "document.getElementsByClassName('" + className + "')[0].style.display='none'; })()");
                    view.loadUrl("javascript:(function() { " + "var elements = document.getElementsByClassName('" + className + "');"
                            + "while(elements.length > 0){" + "elements[0].parentNode.removeChild(elements[0]);" + "} })()");
                }

            } catch (Exception e) {
                Log.e("error player", e.toString());
            }

            // The fullscreen button is shown again but rotates the activity through JsBridge. The
            // video element's pause and play events are routed to stopTracking and startTracking,
            // so watch time is counted only while the video plays.
            view.loadUrl("javascript:(function() { " + "document.getElementsByClassName('ytp-fullscreen-button ytp-button')[0].style.display='inline'; })()");
            view.loadUrl("javascript:(function() { " + "document.getElementsByClassName('ytp-fullscreen-button')[0].onclick = function(e){JsInterface.changeOrientation();}; })()");
            view.loadUrl("javascript:(function() { " + "document.getElementsByClassName('html5-main-video')[0].addEventListener('pause', function(e){JsInterface.onPause();}); })()");
            view.loadUrl("javascript:(function() { " + "document.getElementsByClassName('html5-main-video')[0].addEventListener('play', function(e){JsInterface.onPlay();}); })()");

            brandLogo.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a discussion tab and a description tab, or only the description when discussion is
     * off.
     */
    private class CoursePagerAdapter extends FragmentStatePagerAdapter {


        /**
         * The titles are ordered to match positions 0 and 1 in getItem.
         */
        private final String[] titles = {appLevel.getLocalizedString(R.string.coursediscussion, "coursediscussion"), appLevel.getLocalizedString(R.string.coursedescription, "coursedescription")};

        private CoursePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            if (allowDiscussion) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public Fragment getItem(int position) {
            // With a single page, position 0 maps to the description fragment, the same mapping
            // getPageTitle uses.
            if (!allowDiscussion) {
                position = 1;
            }
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new DiscussionFragment();
                    Bundle discussionArgs = new Bundle();
                    discussionArgs.putString("FEED_TYPE", "All");
                    discussionArgs.putBoolean("FROM_COURSE_TAB", true);
                    discussionArgs.putBoolean("IS_SAMPLE", isSample);
                    discussionArgs.putString("CIRCLE_ID", "");
                    discussionArgs.putString("ITEM_ID", itemId);
                    discussionArgs.putString("COURSE_ID", courseId);
                    discussionArgs.putString("DISCUSSION_TYPE", "");
                    discussionArgs.putBoolean("IS_DOWNLOADED", false);
                    discussionArgs.putBoolean("IS_VIDEO", true);
                    fragment.setArguments(discussionArgs);
                    break;
                case 1:
                    fragment = new CourseDescriptionFragment();
                    Bundle args = new Bundle();
                    // The description is passed as a Serializable String.
                    args.putSerializable("ITEM_DESCRIPTION", itemDescription);
                    args.putString("ITEM_ID", itemId);
                    args.putString("COURSE_ID", courseId);
                    args.putBoolean("IS_SAMPLE", isSample);
                    args.putBoolean("IS_ITEM_DOWNLOADED", false);
                    fragment.setArguments(args);
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (allowDiscussion) {
                return titles[position];
            } else {
                return titles[1];
            }
        }
    }

    /**
     * These methods are called by the injected page scripts on a WebView background thread, not on
     * the UI thread.
     */
    private class JsBridge {
        @JavascriptInterface
        public void onPause() {
            stopTracking();
        }

        @JavascriptInterface
        public void onPlay() {
            startTracking();
        }

        @JavascriptInterface
        public void changeOrientation() {
            // Toggles between sensor landscape and portrait, in place of the player's own
            // fullscreen action.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }
}
