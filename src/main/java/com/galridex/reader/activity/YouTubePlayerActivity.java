/*
 * Plays one video inside a WebView, either a standalone video or an item of a course, and reports
 * how long it is watched. onCreate reads the intent extras, sizes the views for the current
 * orientation and builds an HTML page whose player markup and injected script depend on videoType.
 * That script calls back into VideoJsInterface or PlayerJsInterface, which toggle the overlays and
 * start or stop tracking. Tracking runs two Timers, one posting watch time every INTERVAL and one
 * showing the watermark at random spots; onResume starts them, and pause, back, destroy and the
 * navigation callbacks cancel them. Course items also get discussion and description tabs and a
 * time-limited validity that the server's replies to the time updates keep refreshing, and a
 * detected external display blocks playback.
 */
package com.galridex.reader.activity;

import app.network.ApiClient;
import app.network.HttpResponse;
import app.ui2.ResultCallback;
import app.util.CompletionSyncTask;
import app.util.SessionManager;
import app.util.Utility;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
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
import app.fragments.NextPrevBottomSheet;
import app.fragments.MyCoursesFragment;

import app.home.HomeTab;

import androidx.core.hardware.display.DisplayManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * ResultCallback is handed to CompletionSyncTask in onNext, and NavigationListener receives the
 * next and previous choices from the bottom sheet opened by showNextItemDialog.
 */
public class YouTubePlayerActivity extends AppCompatActivity implements ResultCallback,
        NextPrevBottomSheet.NavigationListener {
    private View topGradient;
    private LinearLayout progressContainer;
    private FrameLayout playerContainer;
    private ImageView backArrow;
    private ImageView moreOptions;
    private ImageView brandLogo;
    private TextView watermarkView;
    private TextView titleView;
    private WebView webView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Handler mainHandler;
    /**
     * Player height in pixels for portrait layout; onCreate replaces this default with 9/16 of the
     * screen width, never less than 200.
     */
    private int videoHeight = 200;
    /**
     * Set on the first play click in PlayerJsInterface so that later clicks skip the overlay
     * sequence.
     */
    private boolean playbackStarted = false;
    private ApplicationLevel appLevel;
    /**
     * Latched true by checkScreenCasting and never reset here, so every later onResume shows the
     * alert again and skips tracking.
     */
    private boolean screenCasting = false;

    /**
     * True when the intent carries COURSE_ID; it turns on the tabs, the validity checks and the
     * per-course time reporting.
     */
    private boolean isCourseItem = false;
    private String itemId = "";
    private String videoType = "";
    private String videoTitle = "";
    private String courseId = "";
    private String itemDescription = "";
    /**
     * The id, URL or embed markup the player page is built from; for a standalone video it equals
     * itemId, for a course item it comes from VIDEO_ID.
     */
    private String vendorVideoId = "";
    /**
     * Milliseconds the watermark stays visible; 0 unless this is a course item with watermark
     * allowed.
     */
    private int watermarkDuration;
    /**
     * Timer period in ms: visible time plus the gap between showings, e.g. both settings at their
     * default 10 give 10000 + 10000 = 20000. Left at 0 it keeps startTracking from scheduling the
     * watermark timer.
     */
    private int watermarkInterval;

    private SessionManager prefs;
    private Timer watermarkTimer;
    private TimerTask watermarkTask;
    Timer watchTimer;
    TimerTask watchTask;
    /**
     * Reused on every tick of a standalone video's watch task; both keys are overwritten each
     * time.
     */
    Map<String, String> requestParams = new HashMap<>();
    private CompletionSyncTask saveTask;
    /**
     * Set once completion has been accepted in onMessage, so onPause no longer reports elapsed
     * time.
     */
    private boolean advanced = false;
    private boolean allowWatermark = true;
    private boolean isSample = false;
    private boolean allowDiscussion = true;
    /**
     * True while a cached course validity exists; set in onResume and cleared in onPause or by
     * handleCourseExpired.
     */
    private boolean timeLimited = false;
    private boolean isCompleted = false;
    private boolean trackingStarted = false;
    /**
     * Seconds left on a time-limited course, or null when the course has no limit.
     */
    private Integer timeRemaining;
    private static final int PROGRESS_HIDE_DELAY_MS = 2000;
    private static final int BRAND_LOGO_HIDE_DELAY_MS = 3500;
    private static final int PLAYBACK_STARTED_DELAY_MS = 6000;
    /**
     * Watch timer period in ms; each tick reports INTERVAL / 1000 = 60 seconds.
     */
    private static final int INTERVAL = 60000;

    /**
     * Registers a viewing session for a standalone video on a background AsyncTask; network errors
     * are only printed. startTracking calls it only for non-course items with a non-empty itemId.
     */
    private void createVideoSession() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                Map<String, String> params = new HashMap<>();
                params.put("videoId", itemId);
                params.put("videoTitle", videoTitle);
                params.put("videoType", videoType);
                params.put("pubId", "");
                try {
                    ApiClient.post("users/videoSession/create", params);

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.execute(null, null, null);

    }

    /**
     * mainHandler is created in onCreate, so this and the other post helpers must not run before
     * it exists; posting also moves view changes from the JavaScript bridge thread onto the main
     * thread.
     */
    private void scheduleHideProgressBar() {

        mainHandler.postDelayed(this::hideProgressBar, PROGRESS_HIDE_DELAY_MS);

    }

    private void postHideToolbarIcons() {

        mainHandler.post(this::hideToolbarIcons);

    }

    private void scheduleHideBrandLogo() {

        mainHandler.postDelayed(this::hideBrandLogo, BRAND_LOGO_HIDE_DELAY_MS);

    }

    private void postHideProgressBar() {

        mainHandler.post(this::hideProgressBarNow);

    }

    /**
     * A new TimerTask is built for every start because a TimerTask can be scheduled only once and
     * its Timer is discarded in stopTracking.
     */
    private void createWatermarkTask() {

        watermarkTask = new TimerTask() {
            @Override
            public void run() {

                // Timer tasks run on the Timer's own thread, so moving the watermark has to hop to
                // the UI thread.
                runOnUiThread(this::resetTickTime);

            }

            private void resetTickTime() {

                showWatermarkAtRandomPosition();

            }

        };

    }

    // any active display other than the built-in ones counts as screen casting
    private boolean checkScreenCasting() {
        // Only looked at when more than one display exists; each display that is on and whose name
        // matches none of the three excluded names is collected.
        if (DisplayManagerCompat.getInstance(this).getDisplays().length > 1) {
            Display[] displays = DisplayManagerCompat.getInstance(this).getDisplays();
            String name = "";
            for (Display display : displays) {
                if (display.getState() == Display.STATE_ON) {
                    if (!display.getName().contains("Built-in") && !display.getName().equalsIgnoreCase("Digital Pen off-screen display")
                            && !display.getName().equalsIgnoreCase("screencap")) {
                        screenCasting = true;
                        // Names are joined with a leading comma, e.g. ",HDMI,Wireless", which the
                        // substring below trims to "HDMI,Wireless".
                        name += "," + display.getName();
                    }
                }
            }
            if (screenCasting) {
                name = name.substring(1);
                // Returning true after showing the alert lets callers stop; the alert's OK button
                // finishes the activity.
                showScreenCastAlert(getString(com.galridex.kautilya.reader.R.string.screen_cast_alert, name));
                return true;
            }
        }
        return false;
    }

    private void hideProgressBar() {

        progressContainer.setVisibility(View.GONE);

    }

    private void hideToolbarIcons() {

        backArrow.setVisibility(View.GONE);
        moreOptions.setVisibility(View.GONE);
        topGradient.setVisibility(View.GONE);

    }

    private void hideBrandLogo() {

        brandLogo.setVisibility(View.GONE);

    }

    private void hideProgressBarNow() {

        progressContainer.setVisibility(View.GONE);

    }

    private void onBackClicked(View view) {

        onBackPressed();

    }

    private void onMoreOptionsClicked(View view) {

        showNextItemDialog();

    }

    long lastTickTime = System.currentTimeMillis();

    private void showToolbarIcons() {

        backArrow.setVisibility(View.VISIBLE);
        moreOptions.setVisibility(View.VISIBLE);
        topGradient.setVisibility(View.VISIBLE);

    }

    private void showBrandLogo() {

        brandLogo.setVisibility(View.VISIBLE);

    }

    private void showProgressBar() {

        progressContainer.setVisibility(View.VISIBLE);

    }

    private void onScreenCastDialogOk(DialogInterface dialog, int which) {

        dialog.dismiss();
        finish();

    }

    private void hideWatermark() {

        watermarkView.setVisibility(View.INVISIBLE);

    }

    /**
     * Runs on the UI thread after the server returned a new timeRemaining. When
     * Utility.updateValidity returns true it shows the expiry toast and restarts the home screen
     * on the library tab; otherwise it clears timeLimited so later ticks stop counting down
     * locally.
     */
    private void handleCourseExpired() {

        if (Utility.updateValidity(this, courseId, timeRemaining)) {
            Toast.makeText(this, appLevel.getLocalizedString(com.galridex.kautilya.reader.R.string.course_expired_msg, "course_expired_msg"), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, HomeActivity.class);
            // FLAG_ACTIVITY_CLEAR_TASK only has effect together with FLAG_ACTIVITY_NEW_TASK, so
            // both flags are needed to wipe the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("GO_TO_TAB", HomeTab.LIBRARY.name());
            startActivity(intent);
            finish();
        } else {
            timeLimited = false;
        }

    }

    /**
     * Sends a local, in-process broadcast naming the current item, the action ("next" or "prev")
     * and whether the next item should be enabled, and leaves it to the receiver to open that
     * item.
     */
    private void broadcastCourseItemAction(String itemId, String action, boolean enableNextItem) {

        Intent intent = new Intent("OPEN_COURSE_ITEM");
        intent.putExtra("CURRENT_ITEM_ID", itemId);
        intent.putExtra("ACTION", action);
        intent.putExtra("ENABLE_NEXT_ITEM", enableNextItem);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * Portrait keeps the player at videoHeight with the title and, for course items, the tabs
     * below; landscape fills the screen with the player in immersive mode. Both branches then size
     * the brand logo square, 85dp in portrait and 130dp in landscape.
     */
    private void updateLayoutForOrientation() {

        int dpAdjust;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, videoHeight);
            playerContainer.setLayoutParams(params);
            titleView.setVisibility(View.VISIBLE);
            if (isCourseItem) {
                tabLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                findViewById(R.id.viewpager_divider).setVisibility(View.VISIBLE);
            } else {
                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
            }
            dpAdjust = 85;
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            playerContainer.setLayoutParams(params);
            titleView.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            findViewById(R.id.viewpager_divider).setVisibility(View.GONE);
            dpAdjust = 130;
        }
        int sizePx = Utility.dpToPx(this, dpAdjust);
        brandLogo.getLayoutParams().width = sizePx;
        brandLogo.getLayoutParams().height = sizePx;
        brandLogo.requestLayout();

    }

    private void postShowToolbarIcons() {
        mainHandler.post(this::showToolbarIcons);
    }

    private void postShowProgressBar() {
        mainHandler.post(this::showProgressBar);
    }

    /**
     * The three embedded player types manage their own start, so only the default player shows the
     * brand logo here.
     */
    private void showBrandLogoIfSupported() {
        switch (videoType) {
            case "vimeo":
            case "sproutvideo":
            case "embedCode":
                break;
            default:
                mainHandler.post(this::showBrandLogo);
                break;
        }
    }

    /**
     * Replaces the five HTML-special characters so the value can sit inside a quoted attribute,
     * e.g. a"b<c becomes a&quot;b&lt;c; String.valueOf turns null into the text "null".
     */
    private static String escapeAttribute(String value) {
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c); break;
            }
        }
        return out.toString();
    }

    /**
     * Not cancelable, so back and outside taps do nothing; the only way out is OK, which closes
     * the activity.
     */
    private void showScreenCastAlert(String name) {
        new AlertDialog.Builder(this)
                .setMessage(name).setCancelable(false)
                .setPositiveButton(getString(us.zoom.core.R.string.ok), ((dialog, which) -> {
                    onScreenCastDialogOk(dialog, which);
                }))
                .show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as the activity window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        prefs = SessionManager.getInstance(this);
        appLevel = ApplicationLevel.getInstance();
        if (appLevel.isReady()) {
            // FLAG_SECURE blocks screenshots and showing the window on non-secure displays; it and
            // the cast check are applied only once appLevel reports ready.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
            if (checkScreenCasting()) {
                // Returning before setContentView leaves every view field null; this is why
                // onResume checks screenCasting before touching tracking or views.
                return;
            }
        }
        setContentView(R.layout.activity_ytplayer);
        getWindow().setStatusBarColor(getResources().getColor(com.paytm.pgsdk.R.color.black));

        // compute video height as 16:9 of current screen width
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Example: a 1080px-wide screen gives 1080 * 9 / 16 = 607 after integer division.
        videoHeight = (dm.widthPixels * 9) / 16;
        if (videoHeight < 200) videoHeight = 200;
        // Created on the main thread, so this Handler runs its posts on the main looper.
        mainHandler = new Handler();

        Intent intent = getIntent();

        if (intent.hasExtra("video_id")) {
            itemId = intent.getStringExtra("video_id");
            vendorVideoId = itemId;
            videoType = intent.getStringExtra("video_type");
            videoTitle = intent.getStringExtra("video_title");
        }

        // Course extras are read after the standalone ones and overwrite itemId, videoType and
        // videoTitle, and vendorVideoId comes from VIDEO_ID instead of equalling the item id.
        if (intent.hasExtra("COURSE_ID")) {
            isCourseItem = true;
            itemId = intent.getStringExtra("ITEM_ID");
            courseId = intent.getStringExtra("COURSE_ID");
            itemDescription = intent.getStringExtra("ITEM_DESCRIPTION");
            allowWatermark = intent.getBooleanExtra("ALLOW_WATER_MARK", true);
            isCompleted = intent.getBooleanExtra("IS_COMPLETED", false);
            isSample = intent.getBooleanExtra("IS_SAMPLE", false);
            videoTitle = intent.getStringExtra("ITEM_TITLE");
            vendorVideoId = intent.getStringExtra("VIDEO_ID");
            videoType = intent.getStringExtra("ITEM_TYPE");
            // ALLOW_DISCUSSION only overrides the default true when the extra is present.
            if (intent.hasExtra("ALLOW_DISCUSSION")) {
                allowDiscussion = intent.getBooleanExtra("ALLOW_DISCUSSION", true);
            }
            if (allowWatermark) {
                // Both settings are stored in seconds and converted to milliseconds here;
                // standalone videos skip this and keep both at 0.
                watermarkDuration = prefs.getOrganisationInt("videoWatermarkDuration", 10) * 1000;
                watermarkInterval = watermarkDuration + (prefs.getOrganisationInt("videoWatermarkTimeInterval", 10) * 1000);
            }

        }

        // views
        playerContainer = findViewById(R.id.player_container);
        watermarkView = findViewById(R.id.debug_text_view);
        brandLogo = findViewById(R.id.brand_logo_text);
        viewPager = findViewById(R.id.video_item_viewpager);
        tabLayout = findViewById(R.id.tabs);

        webView = findViewById(R.id.secondary_webview);
        progressContainer = findViewById(R.id.progress_container);
        backArrow = findViewById(R.id.back_arrow);
        moreOptions = findViewById(R.id.more_options);
        topGradient = findViewById(R.id.top_gradient);

        titleView = findViewById(com.razorpay.R.id.title);
        titleView.setText(videoTitle);


        backArrow.setOnClickListener(this::onBackClicked);
        moreOptions.setOnClickListener(this::onMoreOptionsClicked);
        // Samples get no watermark text. Otherwise the text is the phone and the email's local
        // part on two HTML lines, or only the local part when no phone is stored.
        if (!isSample) {

            String userPhone = prefs.getUserField("phone");
            if (userPhone.isEmpty())
                watermarkView.setText(prefs.getUserEmailLocalPart());
            else {
                String watermarkText = "<p>" + userPhone + "<br>" + prefs.getUserEmailLocalPart() + "</p>";
                watermarkView.setText(Html.fromHtml(watermarkText));
            }
        }

        // if course item: show tabs
        if (isCourseItem) {
            // The adapter reads allowDiscussion, itemId, courseId and itemDescription, so it must
            // be built after the intent extras are read.
            CoursePagerAdapter adapter = new CoursePagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            updateLayoutForOrientation();
        } else {
            // force landscape for non-course videos
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else updateLayoutForOrientation();
        }

        // Configure WebView settings
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // JavaScript must be on for the injected scripts and the two bridge interfaces; autoplay
        // is allowed without a gesture and nothing is cached.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        CookieManager instance = CookieManager.getInstance();
        instance.setAcceptCookie(true);
        // Third-party cookies are accepted because the players live in iframes from other hosts
        // than the page's base URL.
        instance.setAcceptThirdPartyCookies(webView, true);

        webView.setWebChromeClient(new VideoChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL keeps the WebView from navigating away from the
                // player page when a link is followed.
                return true;
            }
        });

        switch (videoType) {
            case "vimeo":
                // These three embedded types hide the progress bar at once and the logo after
                // BRAND_LOGO_HIDE_DELAY_MS, and report playback through VideoJsInterface.
                postHideProgressBar();
                scheduleHideBrandLogo();
                String js = null;
                webView.addJavascriptInterface(new VideoJsInterface(), "VideoPlayerJSInterFace");

                try {
                    InputStream is;
                    is = getResources().openRawResource(R.raw.vimeo);
                    // The whole raw script is read in one call into a buffer sized by available(),
                    // then wrapped in a script tag placed after the player API script it uses.
                    byte[] buffer = new byte[is.available()];
                    is.read(buffer);
                    js = "\n\n" + "<script type=\"text/javascript\">\n\n" + new String(buffer) + "\n</script>\n\n";
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The video id is escaped into the iframe URL, whose query hides title, byline,
                // portrait and badge; the base URL gives the page the https origin of the
                // configured domain.
                String data = "<html><head><meta name='viewport' content='initial-scale=1.0'/></head><body style='margin:0;  background:black;'><iframe style='margin: 0 auto;width:100%;height:100%;display:block;' src='https://player.vimeo.com/video/" + escapeAttribute(vendorVideoId) + "?title=0&byline=0&portrait=0&badge=0' allow='autoplay;fullscreen;' frameborder='0' webkitallowfullscreen allowfullscreen></iframe><script src='https://player.vimeo.com/api/player.js'></script>" + js + "</body></html>";
                webView.loadDataWithBaseURL("https://" + prefs.getDomainName(), data, "text/html", "UTF-8", null);
                break;
            case "sproutvideo":
                postHideProgressBar();
                scheduleHideBrandLogo();

                js = null;
                webView.addJavascriptInterface(new VideoJsInterface(), "VideoPlayerJSInterFace");

                try {
                    InputStream is;
                    is = getResources().openRawResource(R.raw.sprout);
                    byte[] buffer = new byte[is.available()];
                    is.read(buffer);
                    // spVideoId is the path segment after "/embed/", e.g. ".../embed/abc123/xyz"
                    // gives "abc123", JSON-quoted so it is a valid script string.
                    js = "\n\n" + "<script type=\"text/javascript\" >var spVideoId = " + JSONObject.quote(vendorVideoId.split("/embed/")[1].split("/")[0]) + ";\n\n" + new String(buffer) + "\n</script>\n\n";
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // playsinline=true is appended with "&" when the URL already has a query and with
                // "?" otherwise, e.g. ".../embed/a/b" becomes ".../embed/a/b?playsinline=true".
                data = "<!DOCTYPE html><html style='height:100%;'><head><meta name='viewport' content='initial-scale=1.0, maximum-scale=1.0, user-scalable=no'/></head><body style='margin:0;  background:black; height:100%;'><iframe class='sproutvideo-player' style='margin: 0 auto;width:100%;height:100%;display:block;border:none;' src='" + escapeAttribute(vendorVideoId.contains("?") ? (vendorVideoId + "&playsinline=true") : (vendorVideoId + "?playsinline=true")) + "' allow='autoplay;fullscreen;' frameborder='0' webkitallowfullscreen allowfullscreen></iframe><script src='https://c.sproutvideo.com/player_api.js'></script>" + js + "</body></html>";

                webView.loadDataWithBaseURL("https://" + prefs.getDomainName(), data, "text/html", "UTF-8", null);
                break;
            case "embedCode":
                postHideProgressBar();
                scheduleHideBrandLogo();

                js = null;
                String style = null;
                webView.addJavascriptInterface(new VideoJsInterface(), "VideoPlayerJSInterFace");

                try {
                    InputStream is = getResources().openRawResource(R.raw.embedcode);
                    byte[] buffer = new byte[is.available()];
                    is.read(buffer);
                    js = "\n\n" + "<script type=\"text/javascript\">\n\n" + new String(buffer) + "\n</script>\n\n";
                    is.close();

                    is = getResources().openRawResource(R.raw.embed);
                    buffer = new byte[is.available()];
                    is.read(buffer);
                    style = "<style type=\"text/css\">\n\n" + new String(buffer) + "\n\n</style>";
                    is.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // For this type vendorVideoId holds the embed markup itself, so it goes into the
                // body as given, followed by the script.
                data = "<!DOCTYPE html><html style='height:100%;'><head><meta name='viewport' content='initial-scale=1.0, maximum-scale=1.0, user-scalable=no'/>" + style + "</head><body style='margin:0;  background:black; height:100%;'>" + vendorVideoId + js + "</body></html>";
                webView.loadDataWithBaseURL("https://" + prefs.getDomainName(), data, "text/html", "UTF-8", null);
                break;
            default:
                js = null;
                style = null;
                // The default player registers PlayerJsInterface under the same name as the other
                // types, so every script calls one bridge name.
                webView.addJavascriptInterface(new PlayerJsInterface(), "VideoPlayerJSInterFace");
                try {
                    InputStream is;
                    is = getResources().openRawResource(R.raw.ayp_js);
                    byte[] buffer = new byte[is.available()];
                    is.read(buffer);
                    js = "\n\n" + "<script type=\"text/javascript\">\n\n" + new String(buffer) + "\n</script>\n\n";
                    is.close();

                    is = getResources().openRawResource(R.raw.ayp);
                    buffer = new byte[is.available()];
                    is.read(buffer);
                    style = "<style type=\"text/css\">\n\n" + new String(buffer) + "\n\n</style>";
                    is.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // load page
                String html5Video = "<html><head><meta name=\"viewport\" content=\"viewport-fit=cover, width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\"/>" + style + "<link rel=\"stylesheet\" href=\"https://cdn.plyr.io/3.6.1/plyr.css\"></head><body style='margin:0' class=\"yt_galridex\"><div class=\"plyr__video-embed\" id=\"player\">\n" +
                        "<iframe src=\n" +
                        "\"https://www.youtube.com/embed/" + escapeAttribute(vendorVideoId) + "?iv_load_policy=3&amp;modestbranding=1&amp;playsinline=1&amp;showinfo=0&amp;rel=0&amp;enablejsapi=1\"" +
                        "allowtransparency allow=\"autoplay\">\n" +
                        "</iframe>\n" +
                        "</div><script src=\"https://cdn.plyr.io/3.6.1/plyr.polyfilled.js\"></script>" + js + "</body></html>";

                webView.loadDataWithBaseURL("https://youtube.com", html5Video, "text/html", "UTF-8", null);


        }


    }

    @Override
    public void onDestroy() {
        // Wakes any thread waiting on this activity's monitor before the timers stop and the
        // WebView is torn down.
        synchronized (this) {
            this.notifyAll();
        }
        stopTracking();
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            // Nulling the field lets the null check above skip teardown if it runs again.
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Course items report the seconds since the last tick before timers stop; samples and
        // already completed items are skipped inside sendElapsedTime.
        if (isCourseItem) {
            sendElapsedTime();
            if (timeLimited && timeRemaining != null) {
                // The limit is cleared until onResume reloads it from prefs; when updateValidity
                // returns true the remaining seconds are saved and MyCoursesFragment is told to
                // reload.
                timeLimited = false;
                if (Utility.updateValidity(this, courseId, timeRemaining)) {
                    prefs.saveCourseValidity(courseId, timeRemaining, false);
                    MyCoursesFragment.reloadOnResume = true;
                }
            }
        }
        stopTracking();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once casting has been seen, the alert is shown again without a display name and tracking
        // is never started.
        if (screenCasting) {
            showScreenCastAlert(getString(com.galridex.kautilya.reader.R.string.screen_cast_alert, ""));
            return;
        }
        if (appLevel.isReady()) {
            if (checkScreenCasting()) {
                return;
            }
        }
        if (isCourseItem) {
            // A stored validity makes this visit time-limited, with the countdown starting from
            // the cached seconds.
            timeRemaining = prefs.getCourseValidity(courseId);
            if (timeRemaining != null)
                timeLimited = true;
        }
        startTracking();
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onCancel() {
        Toast.makeText(this, appLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDismissed() {
        // Reapplies the orientation layout and system UI flags when the bottom sheet closes.
        updateLayoutForOrientation();
    }

    @Override
    public void onBackPressed() {
        // Timers are cancelled before the activity closes so no tick runs against a finishing
        // activity.
        stopTracking();
        finish();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // handle orientation layout
        updateLayoutForOrientation();
    }

    public void showNextItemDialog() {

        NextPrevBottomSheet fragment = new NextPrevBottomSheet();
        Bundle bundle = new Bundle();
        // The next button reads "complete and continue" only when the item is neither completed
        // nor a sample, and "next item" otherwise.
        bundle.putString("NEXT_LABEL", (!isCompleted && !isSample) ? appLevel.getLocalizedString(R.string.complete_and_continue, "complete_and_continue") : appLevel.getLocalizedString(R.string.next_item, "next_item"));
        bundle.putString("PREV_LABEL", appLevel.getLocalizedString(R.string.prev_item, "prev_item"));
        fragment.setArguments(bundle);
        fragment.setNavigationListener(this);
        fragment.show(getSupportFragmentManager(), fragment.getTag());

    }

    public void showWatermarkAtRandomPosition() {
        Random random = new Random();
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // x lies in [0, width/2). In portrait y lies in [0, 160); in landscape it lies in
        // [height/2 - 200, height/2 + 150), e.g. a 1080px-high screen gives 340 to 689.
        int x = random.nextInt(dm.widthPixels / 2);
        int y = 0;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            y = random.nextInt(160);
        } else {
            y = dm.heightPixels / 2 - 200;
            y = y + random.nextInt(350);
        }
        // A negative y can only come from the landscape branch on a screen shorter than 400px, and
        // is replaced by 10.
        if (y < 0) {
            y = 10;
        }

        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        p.setMargins(x, y, 0, 0);
        watermarkView.setLayoutParams(p);
        watermarkView.setVisibility(View.VISIBLE);


        // Called on the UI thread, so this Handler hides the watermark on the main looper after
        // watermarkDuration.
        new Handler().postDelayed(this::hideWatermark, watermarkDuration);
    }

    @Override
    public void onMessage(String message, String feedId) {
        // Results for other items are ignored. The accepted one marks the item completed, sets
        // advanced so onPause sends no more time, broadcasts "next" with the next item enabled and
        // closes.
        if (!feedId.equalsIgnoreCase(itemId)) return;
        advanced = true;
        prefs.markItemCompleted(courseId, itemId);
        broadcastCourseItemAction(itemId, "next", true);
        finish();
    }

    /**
     * Synchronized because it is called from both the main thread and the JavaScript bridge
     * thread; the trackingStarted guard keeps repeated play events from stacking timers, and
     * samples are never tracked.
     */
    public synchronized void startTracking() {
        if (trackingStarted || isSample) return;
        if (!isCourseItem && !itemId.isEmpty()) {
            createVideoSession();
        }
        trackingStarted = true;
        watchTimer = new Timer();
        // Elapsed time for onPause and onNext is measured from here, so it restarts with each
        // start.
        lastTickTime = System.currentTimeMillis();
        createWatchTask();
        // The first tick comes after a full INTERVAL, so a view shorter than 60 seconds is only
        // reported by onPause or onNext.
        watchTimer.schedule(watchTask, INTERVAL, INTERVAL);
        if (allowWatermark && watermarkInterval > 0) {
            watermarkTimer = new Timer();
            createWatermarkTask();
            // The first watermark appears after 15 seconds, then once per watermarkInterval, e.g.
            // every 20 seconds with the defaults.
            watermarkTimer.schedule(watermarkTask, 15000, watermarkInterval);
        }
    }

    public synchronized void stopTracking() {
        // The flag is cleared before the sample check so a later startTracking is not blocked;
        // timers are dropped, and fresh tasks are built on the next start.
        trackingStarted = false;
        if (isSample) return;
        if (watchTimer != null) {
            watchTimer.cancel();
            watchTimer = null;
        }
        if (watermarkTimer != null) {
            watermarkTimer.cancel();
            watermarkTimer = null;
        }
    }

    /**
     * Reports the seconds since the last tick on the thread pool, so it does not queue behind
     * AsyncTasks run with plain execute.
     */
    private void sendElapsedTime() {
        if (isSample || advanced) return;

        (new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                long currentTime = System.currentTimeMillis();
                // Integer division drops the milliseconds, e.g. 42700 ms since the last tick
                // reports 42.
                sendWatchTime((int) ((currentTime - lastTickTime) / (1000)));
                return null;
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }

    /**
     * Runs on a background thread, either a Timer thread or an AsyncTask. Without a connection the
     * seconds are dropped, and any failure is only printed.
     */
    private void sendWatchTime(int time) {
        if (Utility.isNetworkConnected(this)) {
            try {

                Map<String, String> timeParams = new HashMap<>();
                timeParams.put("itemId", itemId);
                timeParams.put("time", String.valueOf(time));
                timeParams.put("apiVersion", "2");
                HttpResponse response = ApiClient.post("/courses/" + courseId + "/time/update", timeParams);
                if (timeLimited) {
                    // A 200 reply naming timeRemaining replaces the local count and triggers the
                    // expiry check on the UI thread; any other reply subtracts the sent seconds,
                    // e.g. 600 left minus 60 gives 540.
                    if (response.getStatusCode() == 200 && response.getBody().contains("timeRemaining")) {
                        timeRemaining = (new JSONObject(response.getBody())).getInt("timeRemaining");
                        prefs.saveCourseValidity(courseId, timeRemaining, false);
                        runOnUiThread(this::handleCourseExpired);
                    } else {
                        timeRemaining -= time;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNext() {
        // Completed items and samples move on without saving; the broadcast asks the receiver to
        // open the next item, with that item not enabled.
        if (isCompleted || isSample) {
            broadcastCourseItemAction(itemId, "next", false);
            stopTracking();
            finish();
        } else {
            // Only one save runs at a time: a pending one is cancelled before a new one starts.
            if (saveTask != null) saveTask.cancel(true);
            long currentTime = System.currentTimeMillis();
            long elapsedTime = (currentTime - lastTickTime) / (1000);
            // Resetting the tick start hands these seconds to CompletionSyncTask, so the next tick
            // or onPause does not count them again.
            lastTickTime = System.currentTimeMillis();
            saveTask = new CompletionSyncTask(this, this, courseId, itemId, elapsedTime);
            saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onPrev() {
        // Moving back saves nothing; it only broadcasts "prev", stops the timers and closes.
        broadcastCourseItemAction(itemId, "prev", false);
        stopTracking();
        finish();
    }

    /**
     * Each tick reports a fixed INTERVAL / 1000 = 60 seconds. Course items send it through
     * sendWatchTime; standalone videos with an id post it to the video session update; samples
     * send nothing.
     */
    public void createWatchTask() {
        watchTask = new TimerTask() {
            @Override
            public void run() {
                if (isSample) return;
                if (isCourseItem) {
                    // Resetting the tick start on the UI thread marks where the next unreported
                    // span begins, which onPause and onNext measure from.
                    runOnUiThread(this::resetTickTime);
                    sendWatchTime(INTERVAL / 1000);

                } else if (!itemId.isEmpty()) {
                    requestParams.put("videoId", itemId);
                    requestParams.put("time", String.valueOf(INTERVAL / 1000));
                    try {
                        ApiClient.post("users/videoSession/time/update", requestParams);

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            private void resetTickTime() {
                lastTickTime = System.currentTimeMillis();
            }

        };

    }

    /**
     * Bridge for the embedded player types. The injected scripts call these methods on the
     * WebView's background thread, so view changes go through mainHandler. Play and ready start
     * tracking, pause and end stop it, and the fullscreen calls switch orientation.
     */
    public class VideoJsInterface {

        @JavascriptInterface
        public void onStartPlayback() {

            postHideToolbarIcons();
            startTracking();

        }

        @JavascriptInterface
        public void onPlayerReady() {

            postShowToolbarIcons();
            startTracking();

        }

        @JavascriptInterface
        public void onError() {

            postHideProgressBar();

        }

        @JavascriptInterface
        public void enterFullscreen() {

            // Sensor landscape lets either landscape side be used while the player is fullscreen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        }

        @JavascriptInterface
        public void exitFullScreen() {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

        @JavascriptInterface
        public void onPlayButtonClicked() {

            postHideToolbarIcons();
            startTracking();

        }

        @JavascriptInterface
        public void onPlaybackEnded() {

            postShowToolbarIcons();
            stopTracking();

        }

        @JavascriptInterface
        public void onPlaybackPaused() {

            postShowToolbarIcons();
            stopTracking();

        }
    }

    /**
     * Bridge for the default YouTube page. Unlike the other bridge, player ready only shows the
     * toolbar and hides the progress bar after PROGRESS_HIDE_DELAY_MS; tracking starts on playback
     * or the first play click.
     */
    public class PlayerJsInterface {

        @JavascriptInterface
        public void onStartPlayback() {

            postHideProgressBar();
            scheduleHideBrandLogo();
            postHideToolbarIcons();
            startTracking();

        }

        @JavascriptInterface
        public void onPlayerReady() {

            scheduleHideProgressBar();
            postShowToolbarIcons();

        }

        @JavascriptInterface
        public void onError() {

            postHideProgressBar();

        }

        @JavascriptInterface
        public void onPlayButtonClicked() {
            // Only the first play click runs the sequence: it shows the progress bar and the logo,
            // starts tracking and hides all overlays after PLAYBACK_STARTED_DELAY_MS.
            if (playbackStarted) return;

            playbackStarted = true;

            postShowProgressBar();
            showBrandLogoIfSupported();
            startTracking();
            mainHandler.postDelayed(this::hideAllOverlays, PLAYBACK_STARTED_DELAY_MS);

        }

        @JavascriptInterface
        public void onPlaybackEnded() {

            stopTracking();
            postShowToolbarIcons();

        }

        @JavascriptInterface
        public void onPlaybackPaused() {

            stopTracking();
            postShowToolbarIcons();

        }

        @JavascriptInterface
        public void enterFullscreen() {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        }

        @JavascriptInterface
        public void exitFullScreen() {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

        /**
         * Runs on the main thread through mainHandler; it hides the progress bar and toolbar at
         * once and the logo after its own delay.
         */
        private void hideAllOverlays() {

            postHideProgressBar();
            scheduleHideBrandLogo();
            postHideToolbarIcons();

        }
    }

    /**
     * Handles HTML5 fullscreen by laying the page's custom view over the whole decor view and
     * restoring the saved system UI flags and requested orientation when it is hidden.
     */
    public class VideoChromeClient extends WebChromeClient {

        private View customView;
        private CustomViewCallback customViewCallback;
        private int originalOrientation;
        private int originalSystemUiVisibility;

        private VideoChromeClient() {
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Shown instead of the WebView's default placeholder before a video has a frame to
            // display.
            return BitmapFactory.decodeResource(getResources(), R.drawable.big_play_video);
        }

        @Override
        public void onHideCustomView() {

            ((FrameLayout) getWindow().getDecorView()).removeView(this.customView);
            this.customView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.originalSystemUiVisibility);
            setRequestedOrientation(this.originalOrientation);
            // The callback is notified last, after the view is removed and the window state is
            // restored, so the page leaves fullscreen against the original layout.
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;

        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second show request while one is visible hides the current view instead of
            // stacking another.
            if (this.customView != null) {
                onHideCustomView();
                return;
            }
            this.customView = view;
            // The state saved here is what onHideCustomView restores; it is taken before the
            // immersive flags are applied.
            this.originalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.originalOrientation = getRequestedOrientation();
            this.customViewCallback = callback;
            ((FrameLayout) getWindow().getDecorView())
                    .addView(this.customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);

        }

    }

    /**
     * Serves the discussion tab at position 0 and the description tab at 1, or only the
     * description tab when discussion is disallowed. The titles are built once, when the adapter
     * is constructed.
     */
    private class CoursePagerAdapter extends FragmentStatePagerAdapter {

        private final String[] titles = new String[]{appLevel.getLocalizedString(R.string.coursediscussion, "coursediscussion"), appLevel.getLocalizedString(R.string.coursedescription, "coursedescription")};

        private CoursePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (!allowDiscussion) {
                // With a single page the only position is 0, which is remapped so that page is the
                // description.
                position = 1;
            }
            switch (position) {
                case 1:
                    fragment = new CourseDescriptionFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("ITEM_DESCRIPTION", itemDescription);
                    bundle1.putString("ITEM_ID", itemId);
                    bundle1.putString("COURSE_ID", courseId);
                    bundle1.putBoolean("IS_SAMPLE", isSample);
                    bundle1.putBoolean("IS_ITEM_DOWNLOADED", false);
                    fragment.setArguments(bundle1);
                    break;
                case 0:
                    fragment = new DiscussionFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("FEED_TYPE", "All");
                    bundle.putBoolean("FROM_COURSE_TAB", true);
                    bundle.putBoolean("IS_SAMPLE", isSample);
                    bundle.putString("CIRCLE_ID", "");
                    bundle.putString("ITEM_ID", itemId);
                    bundle.putString("COURSE_ID", courseId);
                    bundle.putString("DISCUSSION_TYPE", "");
                    bundle.putBoolean("IS_DOWNLOADED", false);
                    bundle.putBoolean("IS_VIDEO", true);
                    fragment.setArguments(bundle);
                    break;

            }
            return fragment;
        }

        @Override
        public int getCount() {
            return allowDiscussion ? 2 : 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // The single-page case always shows the description title, matching the remapping in
            // getItem.
            return allowDiscussion ? titles[position] : titles[1];

        }

    }

}
