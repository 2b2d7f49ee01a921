/*
 * Shows one course's table of contents, adds a discussion tab when discussion is allowed, and
 * passes item events to the listener that the contents fragment registers. onCreate works out the
 * course id, type and storage path from intent extras or from a VIEW link, then calls
 * startTocLoad. That runs CourseTocLoader, which reads a sample list, a decrypted downloaded
 * package, the course JSON from the API, or a cached copy of that JSON. The parse steps fill
 * activity fields (flags, schedule dates, item counts) that the pager adapter and later events
 * read, so the adapter is built only in onPostExecute after a successful parse. Item events from
 * the local broadcast or from onNewIntent go through handleCourseItemEvent to the
 * TocActionListener.
 */
package com.galridex.reader.activity;

import app.util.DownloadHelper;
import app.util.CourseTocRepository;
import app.util.SessionManager;
import app.util.Utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.community.activities.MessageActivity;
import com.google.android.material.tabs.TabLayout;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.CourseTocItem;
import com.galridex.reader.entities.CourseTocParent;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.utility.CourseDecryptManager;

import app.fragments.DiscussionFragment;
import app.fragments.CourseTocFragment;
import app.fragments.MyCoursesFragment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiClient;
import app.network.HttpResponse;

import app.storage.FileStore;
import app.home.HomeTab;

public class CourseTocActivity2 extends AppCompatActivity {

    /**
     * Static, so it outlives this instance and can be raised from elsewhere. onResume clears it
     * and reloads the contents only when the device is online. onDestroy also clears it, so a
     * later instance does not start with a stale request.
     */
    public static boolean resumeReload = false;
    /**
     * Holds the one current loader. startTocLoad cancels it before replacing it and onDestroy
     * cancels it. A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a superseded
     * load never builds the pager.
     */
    private CourseTocLoader tocLoader;
    /**
     * Static flag checked only when page 0 becomes selected. It is consumed there and triggers
     * exactly one reload; onDestroy resets it.
     */
    public static boolean reloadOnContentsTab = false;
    private String courseId = "";
    private String courseTitle = "";
    private boolean isDownloaded;
    /**
     * Starts from the intent extra, which defaults to true. Either course parse overwrites it only
     * when the course resource carries the offline-usage key, and the contents fragment receives
     * the final value.
     */
    private boolean isItemDownloadable;
    /**
     * Read only for sample courses and handed unchanged to the contents fragment.
     */
    private String sampleSections;
    private Toolbar toolbar;
    private ViewPager viewPager;

    /**
     * bookmarkAllowed is the organisation switch read in onCreate. bookmarkSupport is what the
     * fragment receives, and it is true only when both that switch and the course's own bookmark
     * flag (default true) are on.
     */
    private boolean bookmarkSupport = false;
    private boolean bookmarkAllowed = false;
    /**
     * Filled by the parse methods. Every non-label entry, top level or nested, adds one to
     * totalItemCount, and each item whose progress record says completed adds one to
     * completedCount. handleCourseItemEvent turns them into a whole percentage: for example, 9 of
     * 12 gives 75.
     */
    private int totalItemCount = 0;
    private int completedCount = 0;
    private ProgressBar progressBar;
    private TabLayout tabLayout;
    private TocPagerAdapter pagerAdapter;
    private SessionManager prefs;
    private String courseType;
    /**
     * Course package folder, or for content-URI storage the tree URI string itself. It is given to
     * the contents fragment and, for non-SD-card downloads, to the decrypt manager.
     */
    private String coursePath = "";
    /**
     * When true, each parsed item that is not completed is sequence-locked. It is first set in
     * onCreate from the course type and an org feature. parseCourseJson can only turn it on, while
     * the sample parse and SD card courses in parseDecryptedToc force it off.
     */
    private boolean isControlledFlow;
    /**
     * First id in a discussionCircles array, from the course JSON or from the saved report; it
     * stays empty when there is none. It is sent to search and to the discussion tab only when the
     * app is not a course platform.
     */
    private String circleId = "";
    /**
     * Replaced by handleCourseItemEvent. A discussion action stores its action text and item id
     * here, and any other action clears the item id back to empty.
     */
    private String discussionType = "startdiscussion";
    private String discussionItemId = "";
    /**
     * True only while page 1 is selected and discussion is allowed. onPrepareOptionsMenu shows the
     * search item from this flag.
     */
    private boolean discussionTabVisible = false;
    /**
     * Recomputed by every parse from the course's discussion flag, the org discussions feature and
     * the org community switch. It decides whether the pager gets a second tab.
     */
    private boolean discussionAllowed = true;
    private boolean discussionsEnabled = false;
    private boolean isSample = false;
    /**
     * When set, the item parsers lock items by date. schedulingType picks fixed calendar dates
     * ("fixedDates") or day offsets from enrolment ("enrollmentWise"), compared
     * case-insensitively. It is read only when scheduling is on, and it is read before any item is
     * parsed.
     */
    private boolean contentScheduled = false;
    private String schedulingType;

    /**
     * Millisecond timestamps from the course JSON. nowDate is the reference time for every lock
     * decision, so the device clock plays no part. startDate is the enrolment start that day
     * offsets are added to.
     */
    private long startDate;
    private long nowDate;
    /**
     * Copied onto every parsed item. Only the network or cached course JSON can turn it on; the
     * decrypted-package parse resets it to false.
     */
    private boolean forceVideoCompletion = false;
    /**
     * Raw ITEMS_ADDED extra. An item is marked new when its id occurs anywhere in this string,
     * because String.contains is used and the string is never split.
     */
    private String newItemIds;
    /**
     * Course folder inside a content-URI tree, found in onCreate. For SD card courses it is used
     * instead of coursePath to build the decrypt manager.
     */
    private DocumentFile documentFile;
    private boolean certificateEnabled = false;
    /**
     * Computed only by parseCourseJson. When it is false, onPostExecute shows a not-available
     * toast and finishes instead of showing the contents.
     */
    private boolean availableOnAndroid = true;
    /**
     * Deep-link extras. The item and page go to the contents fragment; the post is opened only
     * after the discussion tab is selected on launch.
     */
    private boolean openDiscussionOnLaunch = false;
    private String openItemId;
    private String openPostId;
    private int goToPage = 0;
    private ApplicationLevel appLevel;
    /**
     * Ensures startCourseAnalytics runs at most once per instance, whether the title is known in
     * onStart or learned later from the course JSON.
     */
    private boolean titleSaved;
    /**
     * True only when the course flag and the org community switch are both on. It collapses the
     * pager to one tab, disables discussion in the contents fragment and reveals the community
     * button.
     */
    private boolean communityEnabled = false;
    /**
     * Shared across all items of one parse, in document order (a parent, then its children, then
     * the next parent). Once an incomplete prerequisite is seen, later items are locked unless
     * completed. onPostExecute and onResume reset it so each load starts unblocked.
     */
    private boolean prerequisiteBlocked = false;
    /**
     * Status text keyed by live test or live class id, built by parseCourseJson. A live class
     * entry overwrites a live test entry with the same id. Only the two progress-aware item
     * parsers copy it onto items.
     */
    private Map<String, String> testStatuses;
    private AppCompatImageButton communityButton;
    /**
     * When non-empty after a successful load, onPostExecute replays a forced "next" action for
     * this item id and then clears it.
     */
    private String pendingPostItemId = "";

    /**
     * Cancels any running load with interruption before starting a new one, so at most one loader
     * writes the shared parse fields. THREAD_POOL_EXECUTOR keeps it from queueing behind other
     * AsyncTasks, and doInBackground ignores the empty argument.
     */
    private void startTocLoad() {
        if (tocLoader != null) {
            tocLoader.cancel(true);
            tocLoader = null;
        }
        tocLoader = new CourseTocLoader();
        tocLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    private TocActionListener actionListener;

    /**
     * Writes the raw course JSON to basePath/userId/courseId/course_toc.json, the same layout the
     * offline branch of doInBackground reads back. mkdir creates only the last folder, so when the
     * user folder does not exist yet the method returns without writing. An existing file is
     * overwritten.
     */
    private void saveTocCache(String tocJson, String courseBasePath) throws IOException {
        String tocFilePath;
        if (courseBasePath.length() > 0)
            courseBasePath += File.separator + ApplicationLevel.getInstance().getUserId() + File.separator + courseId;
        File coursePath = new File(courseBasePath);
        File tocFile;
        if (!coursePath.exists()) {
            if (coursePath.mkdir()) {
                tocFilePath = coursePath.getPath() + File.separator + "course_toc.json";
                tocFile = new File(tocFilePath);
            } else {
                return;
            }
        } else {
            tocFilePath = coursePath.getPath() + File.separator + "course_toc.json";
            tocFile = new File(tocFilePath);
        }
        FileUtils.writeStringToFile(tocFile, tocJson);
    }

    public boolean isContentScheduled() {
        return contentScheduled;
    }

    /**
     * Entry point for item events from the broadcast receiver and onNewIntent. Actions containing
     * "discussion" only record context and move the pager. "refresh" re-renders one item. "next"
     * with ENABLE_NEXT_ITEM counts a completion, stores progress and advances. Every other action
     * is forwarded with its own enableNext. Without a registered listener, only the discussion
     * branch has any effect.
     */
    public void handleCourseItemEvent(Intent intent) {
        String currentItem = intent.getStringExtra("CURRENT_ITEM_ID");
        String action = intent.getStringExtra("ACTION");
        boolean enableNext = intent.getBooleanExtra("ENABLE_NEXT_ITEM", false);

        // A discussion action stores its action text as the discussion type and its item id, which
        // the search intent and the discussion fragment read later, then requests page index 2.
        if (action.contains("discussion")) {
            discussionType = action;
            discussionItemId = currentItem;
            viewPager.setCurrentItem(2);
        } else {
            discussionItemId = "";
            if (actionListener != null) {
                if (action.equals("refresh")) {
                    actionListener.onItemRefresh(currentItem);
                } else if (action.equals("next") && enableNext) {
                    // Counts the item as completed in memory and raises the sync flag read by the
                    // courses list, before the percentage is computed.
                    completedCount++;
                    MyCoursesFragment.progressSyncPending = true;
                    // The progress file is written off the main thread. onCourseCompleted is
                    // therefore called on this worker thread, not the UI thread, while the three
                    // listener calls below run on the caller's thread without waiting for it.
                    new Thread() {
                        @Override
                        public void run() {
                            // A zero total, as before any load finished or when every entry is a
                            // label, returns early to avoid dividing by zero.
                            int total = totalItemCount;
                            if (total == 0)
                                return;
                            // Integer percentage that is truncated. For example, 7 of 20 gives 35,
                            // and 19 of 20 gives 95. Only a completed count at or above the total
                            // reaches 100, which is the only value above 99 that fires
                            // onCourseCompleted.
                            int progress = (completedCount * 100) / total;
                            try {
                                FileStore.updateCourseProgress(CourseTocActivity2.this, appLevel.getUserId(), courseId, progress);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (progress > 99) {
                                actionListener.onCourseCompleted();
                            }
                        }
                    }.start();

                    // Order matters to the listener: the finished item is refreshed first, then
                    // advanced, then the action is forwarded with forceNext true whatever the
                    // intent carried.
                    actionListener.onItemRefresh(currentItem);

                    actionListener.onItemAdvanced(currentItem);
                    actionListener.onItemAction(currentItem, action, true);
                } else {
                    actionListener.onItemAction(currentItem, action, enableNext);
                }
            }
        }
    }

    public void setActionListener(TocActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Builds the "available from" message for a date-locked item. With fixed dates it uses the
     * item's own timestamps. Otherwise it adds whole days to startDate: for example, dripDays 3
     * and dripTotalDays 2 give a window from start plus 3 days to start plus 5 days. When an end
     * is known, the two-date template is used.
     */
    public void showSchedulingToast(CourseTocItem item) {
        String message;
        // schedulingType is set only when the course has scheduling enabled; the contents fragment
        // is expected to call this only for items that were scheduled.
        if (schedulingType.equalsIgnoreCase("fixedDates")) {
            if (item.getDripEndDate() > 0) {
                message = appLevel.getLocalizedFormat(R.string.content_scheuling_toast2, "content_scheuling_toast2", Utility.formatTimestamp(item.getDripdate(), "dd MMMM yyyy HH:mm"), Utility.formatTimestamp(item.getDripEndDate(), "dd MMMM yyyy HH:mm"));
            } else {
                message = appLevel.getLocalizedFormat(R.string.content_scheuling_toast, "content_scheuling_toast", Utility.formatTimestamp(item.getDripdate(), "dd MMMM yyyy HH:mm"));
            }
        } else {
            long dripDateMillis = startDate + (DateUtils.DAY_IN_MILLIS * item.getDripDays());
            int dripTotalDays = item.getDripTotalDays();
            if (dripTotalDays > 0) {
                long dripEndMillis = startDate + (DateUtils.DAY_IN_MILLIS * (item.getDripDays() + dripTotalDays));
                message = appLevel.getLocalizedFormat(R.string.content_scheuling_toast2, "content_scheuling_toast2", Utility.formatTimestamp(dripDateMillis, "dd MMMM yyyy HH:mm"), Utility.formatTimestamp(dripEndMillis, "dd MMMM yyyy HH:mm"));
            } else {
                message = appLevel.getLocalizedFormat(R.string.content_scheuling_toast, "content_scheuling_toast", Utility.formatTimestamp(dripDateMillis, "dd MMMM yyyy HH:mm"));
            }
        }

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Samples and locked items report "NONE", and so do course types that Utility.isSpecialType
     * rejects. Only otherwise is the stored status looked up per course and item id.
     * Scheduled-locked items therefore show no download state.
     */
    public String resolveDownloadStatus(boolean locked, String itemId) {
        if (isSample || locked)
            return "NONE";
        if (!Utility.isSpecialType(courseType)) {
            return "NONE";
        }
        return DownloadHelper.getDownloadStatus(prefs, courseId, itemId);
    }

    /**
     * When this is the only activity in the task, the library tab of HomeActivity is started
     * first, so going back lands in the app instead of leaving it.
     */
    @Override
    public void onBackPressed() {
        if (Utility.isSingleActivityRunning(this)) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("GO_TO_TAB", HomeTab.LIBRARY.name());
            startActivity(intent);
        }
        super.onBackPressed();
    }

    /**
     * Order of setup: preferences and app state, secure window, views, download-folder migration,
     * then the intent. The intent fixes courseId, type and coursePath. Those must be known before
     * the receiver is registered and the first load starts, because the loader reads them on its
     * background thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = SessionManager.getInstance(this);
        appLevel = ApplicationLevel.getInstance();
        // FLAG_SECURE keeps screenshots and screen recording from capturing course content once
        // the app reports it is ready.
        if (appLevel.isReady()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_store_category);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = findViewById(R.id.store_category_viewpager);
        communityButton = findViewById(R.id.ib_open_community);
        tabLayout = findViewById(R.id.tabs);
        progressBar = findViewById(R.id.store_progress_bar);
        bookmarkAllowed = prefs.isOrgFeatureEnabled("bookmarkSupport");
        discussionsEnabled = prefs.isOrgFeatureEnabled("courseDiscussions");
        // Moves an older download folder to the dot-prefixed name. String.replace changes every
        // "Download" in the path. Preferences are updated only when the rename succeeds, so a
        // failed rename is retried on the next launch. An empty base path is only given the new
        // default.
        String oldDownloadBasePath = prefs.getDownloadBasePath("");
        if (!oldDownloadBasePath.isEmpty() && !oldDownloadBasePath.contains(".Download")) {
            File oldDownloadsPath = new File(oldDownloadBasePath);
            if (oldDownloadsPath.renameTo(new File(oldDownloadBasePath.replace("Download", ".Download")))) {
                prefs.setNewDownloadPath();
                prefs.setDownloadBasePath(oldDownloadBasePath.replace("Download", ".Download"), "");
            }
        } else if (oldDownloadBasePath.isEmpty()) {
            prefs.setNewDownloadPath();
        }
        Intent intent = getIntent();
        boolean openedFromLink = false;
        // Two launch routes. A COURSE_ID extra carries the full course context. Otherwise only a
        // VIEW intent with data is handled, and any other intent leaves courseId empty.
        if (intent.hasExtra("COURSE_ID")) {
            courseId = intent.getStringExtra("COURSE_ID");
            courseTitle = intent.getStringExtra("TITLE");
            isDownloaded = intent.getBooleanExtra("IS_DOWNLOADED", false);
            isItemDownloadable = intent.getBooleanExtra("IS_ITEM_DOWNLOADABLE", true);
            isSample = intent.getBooleanExtra("IS_SAMPLE", false);
            courseType = intent.getStringExtra("COURSE_TYPE");
            openDiscussionOnLaunch = intent.getBooleanExtra("OPEN_DISCUSSION", false);
            if (isSample) {
                sampleSections = intent.getStringExtra("SAMPLE_SECTIONS");
            }
            if (intent.hasExtra("ITEMS_ADDED"))
                newItemIds = intent.getStringExtra("ITEMS_ADDED");
            if (intent.hasExtra("OPEN_ITEM")) {
                openItemId = intent.getStringExtra("OPEN_ITEM");
                // GO_TO_PAGE is honoured only together with OPEN_ITEM. hasExtra is checked first,
                // so the default of 1 is never used.
                if (intent.hasExtra("GO_TO_PAGE"))
                    goToPage = intent.getIntExtra("GO_TO_PAGE", 1);
            }
            if (intent.hasExtra("POST_ID"))
                openPostId = intent.getStringExtra("POST_ID");
        } else {
            String action = intent.getAction();
            String dataString = intent.getDataString();
            // A link or file opened from outside is treated as a downloaded gamified course. A
            // name without ".spk" is first resolved through Utility.getDownloadedUri using its
            // last segment, and the course id is that last segment with ".spk" removed: for
            // example, ".../abc12.spk" gives "abc12".
            if (Intent.ACTION_VIEW.equals(action) && dataString != null && dataString.length() > 0) {
                isDownloaded = true;
                courseType = "gamified";
                if (!dataString.endsWith(".spk"))
                    dataString = Utility.getDownloadedUri(this, dataString.substring(dataString.lastIndexOf("/") + 1));
                courseId = dataString.substring(dataString.lastIndexOf("/") + 1).replace(".spk", "");
                openedFromLink = true;
            }
        }

        // Syncs stored download states for this course before any item status is resolved during
        // parsing.
        DownloadHelper.markDownloadedItems(this, courseId);
        if (isDownloaded) {
            String basePath = prefs.getDownloadBasePath(courseType);
            // A base path starting with "content" is a document-tree URI. The course folder is the
            // child named exactly courseId, or failing that the first listed child whose name
            // contains courseId. coursePath then keeps the tree URI, not a file path.
            if (basePath.startsWith("content")) {
                // SD card storage is reached through a document tree URI
                DocumentFile rootDocument = DocumentFile.fromTreeUri(this, Uri.parse(basePath));
                documentFile = rootDocument.findFile(courseId);
                if (documentFile == null) {
                    DocumentFile[] documentFiles = rootDocument.listFiles();
                    if (documentFiles != null) {
                        for (DocumentFile childDocument : documentFiles) {
                            if (childDocument.getName().contains(courseId)) {
                                documentFile = rootDocument.findFile(childDocument.getName());
                                break;
                            }
                        }
                    }
                }
                coursePath = basePath;
            } else {
                // For file storage the expected folder is base/userId/courseId. If that folder is
                // missing, the first entry in the user folder whose name contains courseId is
                // taken instead, in whatever order listFiles returns.
                coursePath = basePath + File.separator + appLevel.getUserId() + File.separator + courseId;
                if (!new File(coursePath).exists()) {
                    File[] files = new File(basePath + File.separator + appLevel.getUserId()).listFiles();
                    if (files != null) {
                        for (File file : files) {
                            if (file.getName().contains(courseId)) {
                                coursePath = basePath + File.separator + appLevel.getUserId() + File.separator + file.getName();
                                break;
                            }
                        }
                    }
                }
            }
            // A course opened from a link whose folder cannot be found sends the user to the
            // library in a fresh task instead of trying to decrypt a missing package.
            if (openedFromLink && !new File(coursePath).exists()) {
                Intent homeIntent = new Intent(this, HomeActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                homeIntent.putExtra("GO_TO_TAB", HomeTab.LIBRARY.name());
                finish();
                startActivity(homeIntent);
                return;
            }
        } else {
            // Courses that are not downloaded still get a path under the app's download directory,
            // which the contents fragment receives as COURSE_PATH.
            coursePath = DownloadHelper.getDownloadDirectory(this) + File.separator + appLevel.getUserId() + File.separator + courseId;
        }

        // Gamified courses and the org's controlled-flow feature start sequence locking before any
        // course flag is read.
        isControlledFlow = Utility.isGamified(courseType) || prefs.isOrgFeatureEnabled("course-controlled-flow");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(courseTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Registered before the first load so no item event is missed. It is unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(courseItemReceiver, new IntentFilter("OPEN_COURSE_ITEM"));
        // The guide is started after the load begins, so the load runs while the guide is on
        // screen.
        startTocLoad();
        // the course guide shows once, over the first course the learner opens (a store sample is no course of theirs yet)
        if (!isSample && !prefs.isUserGuideShownOnCourse()) {
            prefs.setUserGuideShownOnCourse(true);
            startActivity(new Intent(this, CourseGuideActivity.class));
        }

        // Page changes drive two things: a pending contents reload when page 0 is shown, and
        // search visibility through invalidateOptionsMenu, which leads to onPrepareOptionsMenu.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                discussionTabVisible = false;
                if (position == 0) {
                    if (reloadOnContentsTab) {
                        reloadOnContentsTab = false;
                        startTocLoad();
                    }
                } else if (discussionAllowed && position == 1) {
                    discussionTabVisible = true;
                }
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Records one visit per onCreate with the course id and whatever title the intent
        // supplied, which can still be empty for link launches.
        if (appLevel.isAnalyticsEnabled()) {
            Analytics.with(this).track("course_page_visit",
                    new Properties().putValue("courseId", courseId).putValue("courseName", courseTitle));
        }

        // Opens the community chat for this course id. The button is made visible only by
        // onPostExecute when community is enabled for the course.
        communityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CourseTocActivity2.this, MessageActivity.class).putExtra("entityExternalId", courseId));
                app.utils.Analytics.INSTANCE.trackCommunityOpened("course_page_navbar", courseTitle);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.course_toc_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Resets both static flags, stops item events and cancels the loader before releasing the
     * decrypt manager that the loader may be using.
     */
    @Override
    protected void onDestroy() {
        reloadOnContentsTab = false;
        resumeReload = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(courseItemReceiver);
        if (tocLoader != null)
            tocLoader.cancel(true);
        CourseDecryptManager.release(this);
        super.onDestroy();
    }

    /**
     * Handles only IS_TAB intents for the course already shown, compared case-insensitively.
     * Intents for another course are ignored rather than switching this screen. The local courseId
     * shadows the field.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("IS_TAB")) {
            String courseId = intent.getStringExtra("COURSE_ID");

            if (!this.courseId.equalsIgnoreCase(courseId))
                return;
            handleCourseItemEvent(intent);
        }
    }

    /**
     * Receives OPEN_COURSE_ITEM broadcasts on the main thread and handles them exactly like tab
     * intents.
     */
    private final BroadcastReceiver courseItemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleCourseItemEvent(intent);
        }
    };

    /**
     * Up navigation reuses onBackPressed, so the single-activity check applies. Search carries the
     * same discussion context as the discussion tab, with blank circle, type and item when the app
     * is a course platform.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.store_search) {

            Intent searchIntent = new Intent(this, SearchActivity.class);

            searchIntent.putExtra("IS_DISCUSSION", true);
            searchIntent.putExtra("FEED_TYPE", "All");
            searchIntent.putExtra("FROM_COURSE_TAB", true);
            searchIntent.putExtra("COURSE_ID", courseId);
            searchIntent.putExtra("IS_DOWNLOADED", isDownloaded);
            searchIntent.putExtra("IS_SAMPLE", isSample);

            if (!prefs.isCoursePlatform()) {
                searchIntent.putExtra("CIRCLE_ID", circleId);
                searchIntent.putExtra("DISCUSSION_TYPE", discussionType);
                searchIntent.putExtra("ITEM_ID", discussionItemId);
            } else {
                searchIntent.putExtra("CIRCLE_ID", "");
                searchIntent.putExtra("DISCUSSION_TYPE", "");
                searchIntent.putExtra("ITEM_ID", "");
            }
            startActivity(searchIntent);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Search is visible only while the discussion page is selected, as tracked by the page
     * listener.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.store_search).setVisible(discussionTabVisible);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A reload requested through resumeReload runs only when online. The flag is cleared even
     * offline, so the reload is then skipped instead of retried.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (resumeReload) {
            resumeReload = false;
            prerequisiteBlocked = false;
            if (Utility.isNetworkConnected(this))
                startTocLoad();
        }
    }

    /**
     * Offline launches of non-sample courses record the start once, when the title came with the
     * intent. parseCourseJson repeats the same guarded call for titles learned only from the
     * course JSON.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!Utility.isNetworkConnected(this) && !isSample && courseTitle != null) {
            if (!titleSaved && !courseTitle.isEmpty()) {
                titleSaved = true;
                prefs.startCourseAnalytics(courseId, courseTitle, true);
            }
        }
    }

    /**
     * Created only after a successful load, so the tab rule reads parsed flags. SD card, sample,
     * downloaded and community courses get contents only. Others add a discussion tab when
     * discussionAllowed is true. tabTitles fixes getCount, so the pager asks only for positions
     * that getItem builds.
     */
    private class TocPagerAdapter extends FragmentStatePagerAdapter {
        private final String tabTitles[];

        public TocPagerAdapter(FragmentManager fm) {
            super(fm);
            if (Utility.isSdCard(courseType) || isSample || isDownloaded || communityEnabled)
                tabTitles = new String[]{appLevel.getLocalizedString(R.string.coursecontents, "coursecontents")};
            else {
                if (discussionAllowed)
                    tabTitles = new String[]{appLevel.getLocalizedString(R.string.coursecontents, "coursecontents"), appLevel.getLocalizedString(R.string.coursediscussion, "coursediscussion")};
                else
                    tabTitles = new String[]{appLevel.getLocalizedString(R.string.coursecontents, "coursecontents")};
            }
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            Bundle bundle;
            switch (position) {

                case 0:
                    fragment = new CourseTocFragment();
                    bundle = new Bundle();
                    bundle.putString("COURSE_PATH", coursePath);
                    bundle.putString("COURSE_ID", courseId);
                    bundle.putString("TITLE", courseTitle);
                    bundle.putString("COURSE_TYPE", courseType);
                    bundle.putBoolean("IS_CONTROLLED_FLOW", isControlledFlow);
                    bundle.putBoolean("IS_DOWNLOADED", isDownloaded);
                    bundle.putBoolean("IS_ITEM_DOWNLOADABLE", isItemDownloadable);
                    bundle.putBoolean("IS_SAMPLE", isSample);
                    // With community enabled, the contents fragment never offers discussion,
                    // whatever the course flag says.
                    bundle.putBoolean("ALLOW_DISCUSSION", communityEnabled ? false : discussionAllowed);
                    bundle.putBoolean("BOOKMARK_SUPPORT", bookmarkSupport);
                    bundle.putString("SAMPLE_SECTIONS", sampleSections);
                    // An item to open is passed only when non-empty, and the page only when
                    // positive, so the fragment can treat the key's absence as "do nothing".
                    if (openItemId != null && openItemId.length() > 0) {
                        bundle.putString("OPEN_ITEM", openItemId);
                        if (goToPage > 0)
                            bundle.putInt("GO_TO_PAGE", goToPage);
                    }
                    fragment.setArguments(bundle);
                    break;

                case 1:
                    // The discussion feed is scoped to this course. Its circle, type and item come
                    // from the last discussion event, or are blank on a course platform.
                    fragment = new DiscussionFragment();
                    bundle = new Bundle();
                    bundle.putString("FEED_TYPE", "All");
                    bundle.putBoolean("FROM_COURSE_TAB", true);
                    bundle.putString("COURSE_ID", courseId);
                    bundle.putBoolean("IS_DOWNLOADED", isDownloaded);
                    bundle.putBoolean("IS_SAMPLE", isSample);

                    if (!prefs.isCoursePlatform()) {
                        bundle.putString("CIRCLE_ID", circleId);
                        bundle.putString("DISCUSSION_TYPE", discussionType);
                        bundle.putString("ITEM_ID", discussionItemId);
                    } else {
                        bundle.putString("CIRCLE_ID", "");
                        bundle.putString("DISCUSSION_TYPE", "");
                        bundle.putString("ITEM_ID", "");
                    }

                    fragment.setArguments(bundle);
                    break;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

    }

    /**
     * Runs one full load. Each parse method writes status: "true" on success, or "no_internet",
     * "expired", "false" or the auth-mismatch text. A JSON or decrypt failure leaves status empty,
     * which onPostExecute reports with the generic error toast.
     */
    public class CourseTocLoader extends AsyncTask<String, String, String> {
        String status = "";
        // Each load fills its own list, so no other load touches a list already handed out.
        private final ArrayList<CourseTocParent> tocParents = new ArrayList<>();

        /**
         * Shows the spinner on the main thread before the background work begins; onPostExecute
         * hides it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Builds the synthetic last row shown when a certificate is available. It has no id, no
         * download icon and no lock. The second setCompleted call leaves it marked not completed.
         */
        private CourseTocItem createCertificateItem() {
            CourseTocItem certificateItem = new CourseTocItem();
            certificateItem.setTitle(appLevel.getLocalizedString(R.string.download_certificate, "download_certificate"));
            certificateItem.setType("certificate");
            certificateItem.setResourceId(R.drawable.ic_certificate);
            certificateItem.setShowDownloadIcon(false);
            certificateItem.setNewItem(false);
            certificateItem.setCompleted(true);
            certificateItem.setDownloadStatus("NONE");
            certificateItem.setPostInstruction("");
            certificateItem.setLocked(false);
            certificateItem.setPrerequisite(false);
            certificateItem.setTotalTimeSpent(0);
            certificateItem.setCompleted(false);
            certificateItem.setVideoSeekPosition(0);
            certificateItem.setVideoType("");
            certificateItem.setPostId("");
            certificateItem.setCommentId("");
            certificateItem.setId("");
            certificateItem.setSubTitle("");
            return certificateItem;
        }

        /**
         * Parses a sample's plain item array. It forces controlled flow off and derives
         * discussionAllowed from the org switch, the ALLOW_DISCUSSION extra (default true) and the
         * org community switch. Items come from parseItem, so they carry no progress, and the item
         * counts and certificate are not touched.
         */
        private void parseOfflineToc(JSONArray tocArray) throws JSONException {
            isControlledFlow = false;
            discussionAllowed = (discussionsEnabled && getIntent().getBooleanExtra("ALLOW_DISCUSSION", true) && !prefs.isOrgCommunityEnabled());
            tocParents.clear();
            for (int a = 0; a < tocArray.length(); a++) {
                JSONObject jsonObject = tocArray.getJSONObject(a);
                CourseTocItem courseTocItem = parseItem(jsonObject);
                CourseTocParent courseTocParent;
                // Children are read only when "items" is a JSON array; any other value, or no key,
                // gives a parent with a null child list.
                if (jsonObject.has("items") && jsonObject.get("items") instanceof JSONArray) {
                    JSONArray childArray = jsonObject.getJSONArray("items");
                    ArrayList<CourseTocItem> courseTocItemList = new ArrayList<>();
                    int noOfVideos = 0;
                    int noOfPdf = 0;
                    int noOfTests = 0;
                    int noOfLives = 0;
                    int noOfOther = 0;
                    for (int b = 0; b < childArray.length(); b++) {
                        CourseTocItem childItem = parseItem(childArray.getJSONObject(b));
                        String childType = childItem.getType();
                        // Type buckets are checked in this order: exact "video"; then "assessment"
                        // or any type containing livetest or assignment, as a test; then pdf; then
                        // liveclass; anything else is other. For example, children video, video,
                        // pdf and quiz give videos 2, pdf 1, other 1.
                        if (childType.equals("video")) {
                            noOfVideos++;
                        } else if (childType.equals("assessment") || childType.contains("livetest") || childType.contains("assignment")) {
                            noOfTests++;
                        } else if (childType.contains("pdf")) {
                            noOfPdf++;
                        } else if (childType.contains("liveclass")) {
                            noOfLives++;
                        } else
                            noOfOther++;

                        courseTocItemList.add(childItem);
                    }
                    // Only label parents get the summary. Note the argument order (videos, pdf,
                    // other, tests, lives) when changing buildContentSummary.
                    if (courseTocItem.getType().equals("label")) {
                        courseTocItem.setSubTitle(Utility.buildContentSummary(noOfVideos, noOfPdf, noOfOther, noOfTests, noOfLives));
                    }
                    courseTocParent = new CourseTocParent(courseTocItem, courseTocItemList);
                } else
                    courseTocParent = new CourseTocParent(courseTocItem, null);
                tocParents.add(courseTocParent);
            }
            status = "true";
        }

        /**
         * Parses the TOC decrypted from a downloaded package. Flags are read first, because
         * parseItem consults contentScheduled, schedulingType, nowDate and startDate for every
         * item. Items carry no progress, so completedCount stays 0 while totalItemCount counts
         * every non-label entry.
         */
        private void parseDecryptedToc(String decryptedToc) {
            try {
                JSONObject courseJsonObject = new JSONObject(decryptedToc);
                JSONObject courseJsonObjectResource = courseJsonObject.getJSONObject("galridex:resource");
                if (courseJsonObjectResource.has("galridex:offlineUsageMobile")) {
                    isItemDownloadable = courseJsonObjectResource.optBoolean("galridex:offlineUsageMobile");
                }
                bookmarkSupport = bookmarkAllowed && courseJsonObjectResource.optBoolean("galridex:bookmarkSupport", true);
                certificateEnabled = courseJsonObjectResource.optBoolean("galridex:certificate", false);
                discussionAllowed = (courseJsonObjectResource.optBoolean("galridex:allowDiscussions", true) && discussionsEnabled && !prefs.isOrgCommunityEnabled());
                // SD card courses never use controlled flow; for other courses the package's
                // sequential-access flag can only add to the current value.
                isControlledFlow = courseType.equalsIgnoreCase("sdcard") ? false : (isControlledFlow || courseJsonObjectResource.optBoolean("galridex:sequentialAccess", false));
                JSONArray rootArray = courseJsonObjectResource.getJSONArray("galridex:items");
                if (courseJsonObject.has("discussionCircles") && courseJsonObject.getJSONArray("discussionCircles").length() > 0)
                    circleId = courseJsonObject.getJSONArray("discussionCircles").getString(0);
                forceVideoCompletion = false;
                contentScheduled = courseJsonObjectResource.optBoolean("galridex:contentScheduling", false);
                // With scheduling on, a missing reports object throws. The catch below then leaves
                // status empty and the load ends with the generic error.
                if (contentScheduled) {
                    schedulingType = courseJsonObjectResource.optString("galridex:contentSchedulingType", null);
                    nowDate = courseJsonObject.optLong("nowDate", 0);
                    JSONObject tocObj = courseJsonObject.getJSONObject("reports");
                    startDate = tocObj.optLong("startDate", 0);
                }
                tocParents.clear();
                totalItemCount = 0;
                completedCount = 0;
                for (int y = 0; y < rootArray.length(); y++) {
                    JSONObject jsonObject = rootArray.getJSONObject(y);
                    CourseTocItem courseTocItem = parseItem(jsonObject);

                    if (!courseTocItem.getType().equalsIgnoreCase("label"))
                        totalItemCount++;

                    CourseTocParent courseTocParent;
                    if (jsonObject.has("items") && jsonObject.get("items") instanceof JSONArray) {
                        JSONArray childObject = jsonObject.getJSONArray("items");
                        ArrayList<CourseTocItem> courseTocItemList = new ArrayList<>();
                        int noOfVideos = 0;
                        int noOfPdf = 0;
                        int noOfTests = 0;
                        int noOfLives = 0;
                        int noOfOther = 0;
                        for (int childIndex = 0; childIndex < childObject.length(); childIndex++) {
                            CourseTocItem childItem = parseItem(childObject.getJSONObject(childIndex));
                            String type = childItem.getType();
                            if (!type.equalsIgnoreCase("label"))
                                totalItemCount++;
                            if (type.equals("video")) {
                                noOfVideos++;
                            } else if (type.equals("assessment") || type.contains("livetest") || type.contains("assignment")) {
                                noOfTests++;
                            } else if (type.contains("pdf")) {
                                noOfPdf++;
                            } else if (type.contains("liveclass")) {
                                noOfLives++;
                            } else
                                noOfOther++;

                            courseTocItemList.add(childItem);
                        }
                        if (courseTocItem.getType().equals("label")) {
                            courseTocItem.setSubTitle(Utility.buildContentSummary(noOfVideos, noOfPdf, noOfOther, noOfTests, noOfLives));
                        }
                        courseTocParent = new CourseTocParent(courseTocItem, courseTocItemList);
                    } else
                        courseTocParent = new CourseTocParent(courseTocItem, null);
                    tocParents.add(courseTocParent);
                }
                // The certificate row is appended after all course entries, so it is always last.
                if (certificateEnabled)
                    tocParents.add(new CourseTocParent(createCertificateItem(), null));
                status = "true";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Parses the course JSON fetched online, or the cached copy when fetchFromCache is true.
         * Course flags and availability come first. Then the progress report is taken, either live
         * (and saved) or from preferences. Scheduling fields are set before any item is parsed,
         * and the items are built with their progress so completedCount matches the report.
         */
        private void parseCourseJson(String courseJson, boolean fetchFromCache) {
            try {
                JSONObject courseJsonObject = new JSONObject(courseJson);
                JSONObject courseJsonObjectResource = courseJsonObject.getJSONObject("galridex:resource");
                if (courseJsonObjectResource.has("galridex:offlineUsageMobile")) {
                    isItemDownloadable = courseJsonObjectResource.optBoolean("galridex:offlineUsageMobile");
                }
                bookmarkSupport = bookmarkAllowed && courseJsonObjectResource.optBoolean("galridex:bookmarkSupport", true);
                // Community needs both the course flag and the org switch. When it is on,
                // discussionAllowed below is false too, since it requires the org switch to be
                // off.
                communityEnabled = courseJsonObjectResource.optBoolean("communityEnabled", false) && prefs.isOrgCommunityEnabled();
                String availabilities = courseJsonObjectResource.optString("galridex:courseAvailability", "");
                // The Android flag also passes when the course is marked private. For example,
                // availableForAndroid false with availableForPrivate true, and availability "all",
                // keeps the course open.
                availableOnAndroid = courseJsonObjectResource.optBoolean("galridex:availableForAndroid", true) || courseJsonObjectResource.optBoolean("galridex:availableForPrivate", false);
                // An empty availability string, or one containing "all", "android" or "mobile",
                // keeps the course open if the Android flag above allows it. Otherwise
                // onPostExecute shows the not-available alert and finishes.
                availableOnAndroid = availableOnAndroid && (availabilities.isEmpty() || availabilities.contains("all") || availabilities.contains("android") || availabilities.contains("mobile"));
                certificateEnabled = courseJsonObjectResource.optBoolean("galridex:certificate", false);
                // Certificate generation type defaults to "Automatic". It matters only below,
                // where a manual type also needs certificate details in the report.
                String certificateType = courseJsonObjectResource.optString("galridex:certificateGenType", "Automatic");
                isControlledFlow = isControlledFlow || courseJsonObjectResource.optBoolean("galridex:sequentialAccess", false);
                discussionAllowed = (courseJsonObjectResource.optBoolean("galridex:allowDiscussions", true) && discussionsEnabled && !prefs.isOrgCommunityEnabled());
                // Live tests and live classes share one id-to-status map. The map is created only
                // when one of the two blocks exists; otherwise items get no test status.
                if (courseJsonObject.has("livetests")) {
                    testStatuses = new HashMap<>();
                    JSONObject liveTests = courseJsonObject.getJSONObject("livetests");
                    Iterator<String> testIds = liveTests.keys();
                    while (testIds.hasNext()) {
                        String testId = testIds.next();
                        testStatuses.put(testId, liveTests.getJSONObject(testId).getString("status"));
                    }
                }
                if (courseJsonObject.has("liveclasses")) {
                    if (testStatuses == null)
                        testStatuses = new HashMap<>();
                    JSONObject liveClasses = courseJsonObject.getJSONObject("liveclasses");
                    Iterator<String> testIds = liveClasses.keys();
                    while (testIds.hasNext()) {
                        String testId = testIds.next();
                        testStatuses.put(testId, liveClasses.getJSONObject(testId).getString("status"));
                    }
                }
                // The title is read from the JSON only when the intent gave none. A missing title
                // key then throws and fails the whole parse.
                if (courseTitle.isEmpty()) {
                    courseTitle = courseJsonObjectResource.getString("galridex:title");
                    if (!Utility.isNetworkConnected(CourseTocActivity2.this) && !isSample && !titleSaved && !courseTitle.isEmpty()) {
                        titleSaved = true;
                        prefs.startCourseAnalytics(courseId, courseTitle, true);
                    }
                }

                if (courseJsonObject.has("discussionCircles") && courseJsonObject.getJSONArray("discussionCircles").length() > 0)
                    circleId = courseJsonObject.getJSONArray("discussionCircles").getString(0);

                JSONObject tocObj;
                // Downloaded courses and cached reads take the report saved in preferences. If
                // none was saved, status becomes "no_internet" and the parse stops before any item
                // is built. Online reads save the live report wrapped with its course id, so a
                // later offline read finds it.
                if (isDownloaded || fetchFromCache) {
                    tocObj = prefs.getCourseReport(courseId);
                    if (tocObj != null && tocObj.has("discussionCircles") && tocObj.getJSONArray("discussionCircles").length() > 0)
                        circleId = tocObj.getJSONArray("discussionCircles").getString(0);
                    if (tocObj == null) {
                        status = "no_internet";
                        return;
                    }
                } else {
                    tocObj = courseJsonObject.getJSONObject("reports");
                    JSONObject finalTocObj = new JSONObject();
                    finalTocObj.put("course_id", courseId);
                    finalTocObj.put("report", tocObj);
                    prefs.saveCourseReport(courseId, finalTocObj);
                }
                // Certificate rule: a blacklist entry disables it. Otherwise it needs the course
                // flag, and a manual type also needs certificateDetails in the report. For
                // example, flag on, type "Manual" and no details gives no certificate row; flag on
                // with "Automatic" gives one.
                if (tocObj.has("blacklistCertificate"))
                    certificateEnabled = false;
                else
                    certificateEnabled = certificateEnabled ? (certificateType.equalsIgnoreCase("manual") ? tocObj.has("certificateDetails") : true) : false;
                JSONObject tocCourseItems;
                // Scheduling and forced video completion must be set before the item loops,
                // because all three item parsers read these fields for each item.
                contentScheduled = courseJsonObjectResource.optBoolean("galridex:contentScheduling", false);
                forceVideoCompletion = courseJsonObjectResource.optBoolean("galridex:forceVideoCompletion", false);
                if (contentScheduled) {
                    schedulingType = courseJsonObjectResource.optString("galridex:contentSchedulingType", null);
                    nowDate = courseJsonObject.optLong("nowDate", 0);
                    JSONObject reportsJson = courseJsonObject.getJSONObject("reports");
                    startDate = reportsJson.optLong("startDate", 0);
                }
                JSONArray rootArray = courseJsonObjectResource.getJSONArray("galridex:items");
                tocParents.clear();
                totalItemCount = 0;
                completedCount = 0;
                // progress may come as an array of items or as an object keyed by item id
                if (tocObj.get("courseItems") instanceof JSONArray) {
                    JSONArray courseItems = tocObj.getJSONArray("courseItems");
                    for (int x = 0; x < rootArray.length(); x++) {
                        JSONObject jsonObject = rootArray.getJSONObject(x);
                        // Non-label entries are counted from the raw JSON type before the item is
                        // parsed, at both top level and child level.
                        if (!jsonObject.getString("type").equalsIgnoreCase("label"))
                            totalItemCount++;

                        CourseTocItem courseTocItem = parseItemWithProgress(jsonObject, courseItems);
                        CourseTocParent courseTocParent;
                        int noOfVideos, noOfPdf, noOfTests, noOfLives, noOfOther;
                        noOfVideos = noOfPdf = noOfTests = noOfLives = noOfOther = 0;
                        String childType;
                        if (jsonObject.has("items") && jsonObject.get("items") instanceof JSONArray) {
                            JSONArray childObject = jsonObject.getJSONArray("items");
                            ArrayList<CourseTocItem> courseTocItemList = new ArrayList<>();
                            CourseTocItem sectionParentItem;

                            for (int childIndex = 0; childIndex < childObject.length(); childIndex++) {
                                JSONObject childJsonObject = childObject.getJSONObject(childIndex);

                                if (!childJsonObject.getString("type").equalsIgnoreCase("label"))
                                    totalItemCount++;

                                sectionParentItem = parseItemWithProgress(childJsonObject, courseItems);
                                childType = sectionParentItem.getType();
                                if (childType.equals("video")) {
                                    noOfVideos++;
                                } else if (childType.equals("assessment") || childType.contains("livetest") || childType.contains("assignment")) {
                                    noOfTests++;
                                } else if (childType.contains("pdf")) {
                                    noOfPdf++;
                                } else if (childType.contains("liveclass")) {
                                    noOfLives++;
                                } else
                                    noOfOther++;
                                courseTocItemList.add(sectionParentItem);
                            }

                            if (courseTocItem.getType().equals("label")) {
                                courseTocItem.setSubTitle(Utility.buildContentSummary(noOfVideos, noOfPdf, noOfOther, noOfTests, noOfLives));
                            }
                            courseTocParent = new CourseTocParent(courseTocItem, courseTocItemList);
                        } else
                            courseTocParent = new CourseTocParent(courseTocItem, null);
                        tocParents.add(courseTocParent);
                    }
                } else {
                    tocCourseItems = tocObj.getJSONObject("courseItems");
                    for (int x = 0; x < rootArray.length(); x++) {
                        JSONObject jsonObject = rootArray.getJSONObject(x);
                        if (!jsonObject.getString("type").equalsIgnoreCase("label"))
                            totalItemCount++;

                        // optJSONObject returns null for an item with no progress record.
                        // parseItemWithOptionalProgress then gives it default, not-completed
                        // progress.
                        CourseTocItem courseTocItem = parseItemWithOptionalProgress(jsonObject, tocCourseItems.optJSONObject(jsonObject.getString("id")));
                        CourseTocParent courseTocParent;
                        int noOfVideos, noOfPdf, noOfTests, noOfLives, noOfOther;
                        noOfVideos = noOfPdf = noOfTests = noOfLives = noOfOther = 0;
                        String childType;
                        if (jsonObject.has("items") && jsonObject.get("items") instanceof JSONArray) {
                            JSONArray childObject = jsonObject.getJSONArray("items");
                            ArrayList<CourseTocItem> courseTocItemList = new ArrayList<>();
                            CourseTocItem sectionParentItem;

                            for (int childIndex = 0; childIndex < childObject.length(); childIndex++) {
                                JSONObject childJsonObject = childObject.getJSONObject(childIndex);
                                if (!childJsonObject.getString("type").equalsIgnoreCase("label"))
                                    totalItemCount++;

                                sectionParentItem = parseItemWithOptionalProgress(childJsonObject, tocCourseItems.optJSONObject(childJsonObject.getString("id")));
                                childType = sectionParentItem.getType();
                                if (childType.equals("video")) {
                                    noOfVideos++;
                                } else if (childType.equals("assessment") || childType.contains("livetest") || childType.contains("assignment")) {
                                    noOfTests++;
                                } else if (childType.contains("pdf")) {
                                    noOfPdf++;
                                } else if (childType.contains("liveclass")) {
                                    noOfLives++;
                                } else
                                    noOfOther++;
                                courseTocItemList.add(sectionParentItem);
                            }

                            if (courseTocItem.getType().equals("label")) {
                                courseTocItem.setSubTitle(Utility.buildContentSummary(noOfVideos, noOfPdf, noOfOther, noOfTests, noOfLives));
                            }
                            courseTocParent = new CourseTocParent(courseTocItem, courseTocItemList);
                        } else
                            courseTocParent = new CourseTocParent(courseTocItem, null);
                        tocParents.add(courseTocParent);
                    }
                }
                if (certificateEnabled)
                    tocParents.add(new CourseTocParent(createCertificateItem(), null));
                status = "true";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds an item with no progress source, so every item is marked completed with 100 time
         * spent. That means controlled flow never locks these items, and the download status
         * lookup is made as unlocked. Date locks, subtitle, icon and prerequisite blocking follow
         * the same rules as the two progress-aware parsers.
         */
        private CourseTocItem parseItem(JSONObject jsonObject) throws JSONException {
            CourseTocItem item = new CourseTocItem();
            item.setNewItem(newItemIds != null && newItemIds.contains(jsonObject.getString("id")));
            if (contentScheduled) {
                boolean isLocked = true;
                // Fixed dates: without an end date the item is locked only when its drip date is
                // after nowDate, and otherwise its lock state is left untouched. With an end date
                // it is open only inside the inclusive window. For example, drip 1000, end 2000
                // and now 1500 is open, while now 2500 is locked.
                if (schedulingType.equalsIgnoreCase("fixedDates") && jsonObject.has("dripDate")) {
                    long endDate = jsonObject.optLong("dripEndDate", 0);
                    item.setDripEndDate(endDate);
                    long contentDate = jsonObject.getLong("dripDate");
                    item.setDripdate(contentDate);

                    if (endDate <= 0) {
                        if (contentDate > nowDate)
                            item.setLocked(true);
                    } else {
                        isLocked = !(nowDate >= contentDate && nowDate <= endDate);
                        item.setLocked(isLocked);
                    }

                } else if (schedulingType.equalsIgnoreCase("enrollmentWise") && jsonObject.has("dripDays")) {
                    int dripDays = jsonObject.getInt("dripDays");
                    int totalDays = jsonObject.optInt("dripTotalDays", 0);
                    item.setDripDays(dripDays);
                    item.setDripTotalDays(totalDays);
                    long dripDate = startDate + (DateUtils.DAY_IN_MILLIS * dripDays);
                    if (totalDays > 0) {
                        long dripEndDate = startDate + (DateUtils.DAY_IN_MILLIS * (dripDays + totalDays));
                        isLocked = !(nowDate >= dripDate && nowDate <= dripEndDate);
                    } else if (nowDate >= dripDate) {
                        isLocked = false;
                    }
                    item.setLocked(isLocked);
                }
            }

            item.setForceVideoCompletion(forceVideoCompletion);
            item.setType(jsonObject.getString("type"));
            item.setId(jsonObject.getString("id"));
            item.setTitle(jsonObject.getString("title"));
            item.setDownloadStatus(resolveDownloadStatus(false, jsonObject.getString("id")));
            item.setCompleted(true);
            item.setTotalTimeSpent(100);
            item.setPostId("");
            item.setCommentId("");
            item.setPostInstruction(jsonObject.optString("instructions", ""));
            item.setActivityDataJson("");
            int resType;
            String subtitle = "";
            boolean downloadIconVisible;
            switch (item.getType()) {
                case "video":
                    resType = R.drawable.ic_graphy_video;
                    item.setVideoSeekPosition(0);
                    item.setVideoType(jsonObject.optString("videoType", "upload"));
                    // Only uploaded videos show a download icon. Here a missing videoType counts
                    // as "upload", so such videos are downloadable.
                    downloadIconVisible = item.getVideoType().equalsIgnoreCase("upload");
                    // Duration is in minutes and converted to whole seconds: for example, 1.5
                    // becomes 90 seconds before formatting. A missing or zero duration leaves the
                    // subtitle empty.
                    if (jsonObject.optDouble("duration", 0) > 0)
                        subtitle = Utility.formatSeconds((int) (jsonObject.optDouble("duration", 0) * 60));
                    break;
                case "assessment":
                    // assessments show their question count, then share the test icon
                    if (jsonObject.optInt("questions", 0) > 0)
                        subtitle = jsonObject.optInt("questions", 0) + " questions";
                case "livetest":
                    downloadIconVisible = false;
                    resType = R.drawable.ic_test;
                    break;
                case "liveclass":
                    downloadIconVisible = false;
                    resType = R.drawable.ic_live_class;
                    break;
                case "pdf":
                    downloadIconVisible = true;
                    resType = R.drawable.ic_pdf;
                    if (jsonObject.optInt("pages", 0) > 0)
                        subtitle = jsonObject.optInt("pages", 0) + " pages";
                    break;
                case "link":
                    downloadIconVisible = false;
                    resType = R.drawable.ic_link_small;
                    break;
                case "discussion":
                    downloadIconVisible = false;
                    resType = R.drawable.ic_discussion;
                    break;
                case "assignment":
                    downloadIconVisible = false;
                    resType = R.drawable.ic_assignment;
                    break;
                case "audio":
                    downloadIconVisible = true;
                    resType = us.zoom.videomeetings.R.drawable.ic_audio;
                    if (jsonObject.optDouble("duration", 0) > 0)
                        subtitle = Utility.formatSeconds((int) (jsonObject.optDouble("duration", 0) * 60));
                    break;
                case "label":
                    downloadIconVisible = false;
                    resType = R.drawable.ic_heading;
                    break;
                case "article":
                    downloadIconVisible = false;
                    resType = R.drawable.ic_article;
                    if (jsonObject.optInt("duration", 0) > 0)
                        subtitle = jsonObject.optInt("duration", 0) + " min read time";
                    break;
                case "scorm":
                    downloadIconVisible = false;
                    resType = R.drawable.ic_scorm;
                    break;
                default:
                    downloadIconVisible = false;
                    resType = R.drawable.ic_article;
                    break;
            }
            // Sequence locking: samples and SD card courses never lock. Controlled flow, or an
            // earlier incomplete prerequisite, locks anything not completed. Otherwise the item
            // stays open, but if it is an incomplete prerequisite it blocks every later item of
            // this parse while staying open itself.
            if (isSample || courseType.equalsIgnoreCase("sdcard"))
                item.setSequenceLocked(false);
            else if (isControlledFlow || prerequisiteBlocked) {
                item.setSequenceLocked(!item.isCompleted());
            } else {
                if (item.isPrerequisite() && !item.isCompleted()) {
                    prerequisiteBlocked = true;
                }
                item.setSequenceLocked(false);
            }
            item.setResourceId(resType);
            item.setSubTitle(subtitle);
            item.setShowDownloadIcon(downloadIconVisible);

            return item;
        }

        /**
         * Builds an item from its course entry plus its record in the report array. The first
         * record with a matching id wins. Without a match, the progress fields keep
         * CourseTocItem's defaults. Each completed match adds to completedCount. Unlike parseItem,
         * a missing videoType here gives no download icon, and the video duration in seconds is
         * stored.
         */
        private CourseTocItem parseItemWithProgress(JSONObject jsonObject, JSONArray courseItems) throws JSONException {
            int resType;
            boolean downloadIconVisible;
            String subtitle = "";
            CourseTocItem item = new CourseTocItem();
            if (testStatuses != null && testStatuses.containsKey(jsonObject.getString("id")))
                item.setTestStatus(testStatuses.get(jsonObject.getString("id")));
            item.setNewItem(newItemIds != null && newItemIds.contains(jsonObject.getString("id")));
            if (contentScheduled) {
                boolean isLocked = true;
                long dripDate;
                if (schedulingType.equalsIgnoreCase("fixedDates") && jsonObject.has("dripDate")) {
                    long endDate = jsonObject.optLong("dripEndDate", 0);
                    item.setDripEndDate(endDate);
                    dripDate = jsonObject.getLong("dripDate");
                    item.setDripdate(dripDate);

                    if (endDate <= 0) {
                        if (dripDate > nowDate)
                            item.setLocked(true);
                    } else {
                        isLocked = !(nowDate >= dripDate && nowDate <= endDate);
                        item.setLocked(isLocked);
                    }

                } else if (schedulingType.equalsIgnoreCase("enrollmentWise") && jsonObject.has("dripDays")) {
                    int dripDays = jsonObject.getInt("dripDays");
                    int totalDays = jsonObject.optInt("dripTotalDays", 0);
                    item.setDripDays(dripDays);
                    item.setDripTotalDays(totalDays);
                    dripDate = startDate + (DateUtils.DAY_IN_MILLIS * dripDays);
                    if (totalDays > 0) {
                        long dripEndDate = startDate + (DateUtils.DAY_IN_MILLIS * (dripDays + totalDays));
                        isLocked = !(nowDate >= dripDate && nowDate <= dripEndDate);
                    } else if (nowDate >= dripDate) {
                        isLocked = false;
                    }
                    item.setLocked(isLocked);
                }
            }
            item.setForceVideoCompletion(forceVideoCompletion);
            item.setType(jsonObject.getString("type"));
            item.setId(jsonObject.getString("id"));
            item.setPrerequisite(jsonObject.optBoolean("prerequisite", false));
            // Lock state is final by this point, so an item locked by its schedule reports no
            // download status.
            item.setDownloadStatus(resolveDownloadStatus(item.isLocked(), jsonObject.getString("id")));
            item.setTitle(jsonObject.getString("title"));
            item.setPostInstruction(jsonObject.optString("instructions", ""));
            // Records are compared by exact id and the scan stops at the first match. Duplicate
            // records after it are ignored and cannot count a completion twice.
            for (int k = 0; k < courseItems.length(); k++) {
                JSONObject itemProgress = courseItems.getJSONObject(k);
                if (jsonObject.getString("id").equals(itemProgress.getString("id"))) {
                    if (itemProgress.optBoolean("completed", false)) {
                        item.setCompleted(true);
                        completedCount++;
                    } else item.setCompleted(false);
                    item.setTotalTimeSpent(itemProgress.optInt("totalTime", 0));
                    item.setVideoSeekPosition(itemProgress.optLong("seekTime", 0));
                    item.setPostId(itemProgress.optString("postId", ""));
                    item.setCommentId(itemProgress.optString("commentId", ""));
                    if (itemProgress.has("activityData"))
                        item.setActivityDataJson(itemProgress.getJSONObject("activityData").toString());
                    break;
                }
            }

            switch (item.getType()) {
                case "video":
                    resType = R.drawable.ic_graphy_video;
                    item.setVideoType(jsonObject.optString("videoType", ""));
                    downloadIconVisible = item.getVideoType().equalsIgnoreCase("upload");
                    item.setVideoDuration((int) (jsonObject.optDouble("duration", 0) * 60));
                    if (jsonObject.optDouble("duration", 0) > 0)
                        subtitle = Utility.formatSeconds((int) (jsonObject.optDouble("duration", 0) * 60));
                    break;
                case "assessment":
                    // assessments show their question count, then share the test icon
                    if (jsonObject.optInt("questions", 0) > 0)
                        subtitle = jsonObject.optInt("questions", 0) + " questions";
                case "livetest":
                    downloadIconVisible = false;
                    resType = R.drawable.ic_test;
                    break;
                case "liveclass":
                    downloadIconVisible = false;
                    resType = R.drawable.ic_live_class;
                    break;
                case "pdf":
                    downloadIconVisible = true;
                    resType = R.drawable.ic_pdf;
                    if (jsonObject.optInt("pages", 0) > 0)
                        subtitle = jsonObject.optInt("pages", 0) + " pages";
                    break;
                case "link":
                    downloadIconVisible = false;
                    resType = R.drawable.ic_link_small;
                    break;
                case "discussion":
                    downloadIconVisible = false;
                    resType = R.drawable.ic_discussion;
                    break;
                case "assignment":
                    downloadIconVisible = false;
                    resType = R.drawable.ic_assignment;
                    break;
                case "audio":
                    downloadIconVisible = true;
                    resType = us.zoom.videomeetings.R.drawable.ic_audio;
                    if (jsonObject.optDouble("duration", 0) > 0)
                        subtitle = Utility.formatSeconds((int) (jsonObject.optDouble("duration", 0) * 60));
                    break;
                case "label":
                    downloadIconVisible = false;
                    resType = R.drawable.ic_heading;
                    break;
                case "article":
                    downloadIconVisible = false;
                    resType = R.drawable.ic_article;
                    if (jsonObject.optInt("duration", 0) > 0)
                        subtitle = jsonObject.optInt("duration", 0) + " min read time";
                    break;
                case "scorm":
                    downloadIconVisible = false;
                    resType = R.drawable.ic_scorm;
                    break;
                default:
                    downloadIconVisible = false;
                    resType = R.drawable.ic_article;
                    break;
            }
            // No sample or SD card exemption here; with controlled flow or an active prerequisite
            // block, every uncompleted item is locked.
            if (isControlledFlow || prerequisiteBlocked)
                item.setSequenceLocked(!item.isCompleted());
            else {
                if (item.isPrerequisite() && !item.isCompleted()) {
                    prerequisiteBlocked = true;
                }
                item.setSequenceLocked(false);
            }
            item.setResourceId(resType);
            item.setSubTitle(subtitle);
            item.setShowDownloadIcon(downloadIconVisible);
            return item;
        }

        /**
         * Same as parseItemWithProgress, but the caller has already looked up this item's progress
         * record by id. A null record means no progress: the item is not completed, has 100 time
         * spent and a zero seek position, and does not add to completedCount.
         */
        private CourseTocItem parseItemWithOptionalProgress(JSONObject jsonObject, JSONObject itemProgress) throws JSONException {
            int resType;
            boolean downloadIconVisible;
            String subtitle = "";
            CourseTocItem item = new CourseTocItem();
            if (testStatuses != null && testStatuses.containsKey(jsonObject.getString("id")))
                item.setTestStatus(testStatuses.get(jsonObject.getString("id")));
            item.setNewItem(newItemIds != null && newItemIds.contains(jsonObject.getString("id")));
            if (contentScheduled) {
                boolean isLocked = true;
                long dripDate;
                if (schedulingType.equalsIgnoreCase("fixedDates") && jsonObject.has("dripDate")) {
                    long endDate = jsonObject.optLong("dripEndDate", 0);
                    item.setDripEndDate(endDate);
                    dripDate = jsonObject.getLong("dripDate");
                    item.setDripdate(dripDate);

                    if (endDate <= 0) {
                        if (dripDate > nowDate)
                            item.setLocked(true);
                    } else {
                        isLocked = !(nowDate >= dripDate && nowDate <= endDate);
                        item.setLocked(isLocked);
                    }

                } else if (schedulingType.equalsIgnoreCase("enrollmentWise") && jsonObject.has("dripDays")) {
                    int dripDays = jsonObject.getInt("dripDays");
                    int totalDays = jsonObject.optInt("dripTotalDays", 0);
                    item.setDripDays(dripDays);
                    item.setDripTotalDays(totalDays);
                    dripDate = startDate + (DateUtils.DAY_IN_MILLIS * dripDays);
                    if (totalDays > 0) {
                        long dripEndDate = startDate + (DateUtils.DAY_IN_MILLIS * (dripDays + totalDays));
                        isLocked = !(nowDate >= dripDate && nowDate <= dripEndDate);
                    } else if (nowDate >= dripDate) {
                        isLocked = false;
                    }
                    item.setLocked(isLocked);
                }
            }
            item.setForceVideoCompletion(forceVideoCompletion);
            item.setId(jsonObject.getString("id"));
            item.setType(jsonObject.getString("type"));
            item.setTitle(jsonObject.getString("title"));
            item.setPrerequisite(jsonObject.optBoolean("prerequisite", false));
            item.setDownloadStatus(resolveDownloadStatus(item.isLocked(), jsonObject.getString("id")));
            item.setPostInstruction(jsonObject.optString("instructions", ""));

            if (itemProgress != null) {
                if (itemProgress.optBoolean("completed", false)) {
                    item.setCompleted(true);
                    completedCount++;
                } else item.setCompleted(false);
                item.setTotalTimeSpent(itemProgress.optInt("totalTime", 0));
                item.setVideoSeekPosition(itemProgress.optLong("seekTime", 0));
                item.setPostId(itemProgress.optString("postId", ""));
                item.setCommentId(itemProgress.optString("commentId", ""));
                if (itemProgress.has("activityData"))
                    item.setActivityDataJson(itemProgress.getJSONObject("activityData").toString());
            } else {
                item.setCompleted(false);
                item.setTotalTimeSpent(100);
                item.setVideoSeekPosition(0);
                item.setPostId("");
                item.setCommentId("");
                item.setPostInstruction(jsonObject.optString("instructions", ""));
                item.setActivityDataJson("");
            }

            switch (item.getType()) {
                case "video":
                    resType = R.drawable.ic_graphy_video;
                    // A missing videoType counts as "upload" here, as in parseItem, so the video
                    // shows a download icon.
                    item.setVideoType(jsonObject.optString("videoType", "upload"));

                    downloadIconVisible = item.getVideoType().equalsIgnoreCase("upload");
                    item.setVideoDuration((int) (jsonObject.optDouble("duration", 0) * 60));
                    if (jsonObject.optDouble("duration", 0) > 0)
                        subtitle = Utility.formatSeconds((int) (jsonObject.optDouble("duration", 0) * 60));
                    break;
                case "assessment":
                    // assessments show their question count, then share the test icon
                    if (jsonObject.optInt("questions", 0) > 0)
                        subtitle = jsonObject.optInt("questions", 0) + " questions";
                case "livetest":
                    downloadIconVisible = false;
                    resType = R.drawable.ic_test;
                    break;
                case "liveclass":
                    downloadIconVisible = false;
                    resType = R.drawable.ic_live_class;
                    break;
                case "pdf":
                    downloadIconVisible = true;
                    resType = R.drawable.ic_pdf;
                    if (jsonObject.optInt("pages", 0) > 0)
                        subtitle = jsonObject.optInt("pages", 0) + " pages";
                    break;
                case "link":
                    downloadIconVisible = false;
                    resType = R.drawable.ic_link_small;
                    break;
                case "discussion":
                    downloadIconVisible = false;
                    resType = R.drawable.ic_discussion;
                    break;
                case "assignment":
                    downloadIconVisible = false;
                    resType = R.drawable.ic_assignment;
                    break;
                case "audio":
                    downloadIconVisible = true;
                    resType = us.zoom.videomeetings.R.drawable.ic_audio;
                    if (jsonObject.optDouble("duration", 0) > 0)
                        subtitle = Utility.formatSeconds((int) (jsonObject.optDouble("duration", 0) * 60));
                    break;
                case "label":
                    downloadIconVisible = false;
                    resType = R.drawable.ic_heading;
                    break;
                case "article":
                    downloadIconVisible = false;
                    resType = R.drawable.ic_article;
                    if (jsonObject.optInt("duration", 0) > 0)
                        subtitle = jsonObject.optInt("duration", 0) + " min read time";
                    break;
                case "scorm":
                    downloadIconVisible = false;
                    resType = R.drawable.ic_scorm;
                    break;
                default:
                    downloadIconVisible = false;
                    resType = R.drawable.ic_article;
                    break;
            }
            if (isControlledFlow || prerequisiteBlocked)
                item.setSequenceLocked(!item.isCompleted());
            else {
                if (item.isPrerequisite() && !item.isCompleted()) {
                    prerequisiteBlocked = true;
                }
                item.setSequenceLocked(false);
            }
            item.setResourceId(resType);
            item.setSubTitle(subtitle);
            item.setShowDownloadIcon(downloadIconVisible);
            return item;
        }

        /**
         * Chooses one source. A sample uses the COURSE_TOC_ITEMS extra or the toc endpoint. A
         * downloaded course uses the decrypted package. Otherwise it uses the course endpoint when
         * online, the cached file when offline with a special type and base path, or else reports
         * "no_internet". The returned value is the status field, which onPostExecute receives.
         */
        @Override
        protected String doInBackground(String... strings) {
            if (isSample) {
                try {
                    String tocArrayString = getIntent().getStringExtra("COURSE_TOC_ITEMS");
                    JSONArray tocArray;
                    // Samples without an inline item list fetch the toc endpoint. A response other
                    // than 200, or one without a toc key, leaves status empty or false, which ends
                    // in the generic error toast.
                    if (tocArrayString == null || TextUtils.isEmpty(tocArrayString)) {
                        HttpResponse response = new HttpResponse("", Utility.retryCount);
                        HashMap<String, String> parameters = new HashMap<>();
                        try {
                            response = ApiClient.getAuthenticated("courses/" + courseId + "/toc", parameters, false);
                        } catch (IllegalStateException | IOException e) {
                            e.printStackTrace();
                            status = "false";
                        }

                        if (response.getStatusCode() == 200) {
                            JSONObject jsonObject = new JSONObject(response.getBody());
                            if (jsonObject.has("toc")) {
                                tocArray = jsonObject.optJSONArray("toc");
                                parseOfflineToc(tocArray);
                            }
                        }
                    } else {
                        tocArray = new JSONArray(tocArrayString);
                        parseOfflineToc(tocArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                String basePath = "";
                if (isDownloaded) {

                    CourseDecryptManager manager;
                    // SD card packages are read through the DocumentFile found in onCreate; other
                    // downloads are read from coursePath. Any decrypt or I/O failure leaves status
                    // empty.
                    if (courseType.equalsIgnoreCase("sdcard")) {
                        manager = CourseDecryptManager.forDocumentFile(CourseTocActivity2.this, courseId, documentFile);
                    } else {
                        manager = CourseDecryptManager.forPath(courseId, coursePath);
                    }
                    try {
                        parseDecryptedToc(manager.decryptCourseToc(courseId));
                    } catch (IOException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException e) {
                        e.printStackTrace();
                    }

                } else {
                    basePath = prefs.getDownloadBasePath(courseType);
                    if (Utility.isNetworkConnected(CourseTocActivity2.this)) {
                        HttpResponse response = new HttpResponse("", Utility.retryCount);
                        HashMap<String, String> parameters = new HashMap<>();
                        try {
                            response = ApiClient.getAuthenticated("courses/" + courseId + "/get", parameters, true);
                        } catch (IllegalStateException | IOException e) {
                            e.printStackTrace();
                            status = "false";
                        }

                        // The server's token-mismatch body and status 424 stop the load at once
                        // with their own status, which onPostExecute turns into a re-login message
                        // or a course-expired toast.
                        if (response.getBody().equals("Auth token do not match")) {
                            status = "Auth token do not match";
                            return "Auth token do not match";
                        }
                        if (response.getStatusCode() == 424) {
                            status = "expired";
                            return "expired";
                        }

                        if (response.getStatusCode() == 200) {
                            // The JSON is cached to disk only for special course types with a
                            // configured base path, which are the same conditions the offline
                            // branch needs to read it back.
                            if (basePath.length() <= 0 || !Utility.isSpecialType(courseType)) {
                                parseCourseJson(response.getBody(), false);
                            } else {
                                try {
                                    saveTocCache(response.getBody(), basePath);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                parseCourseJson(response.getBody(), false);
                            }
                        } else {
                            status = "false";
                        }
                    } else if (basePath.length() > 0 && Utility.isSpecialType(courseType)) {
                        File tocFile;
                        // Same basePath/userId/courseId/course_toc.json layout that saveTocCache
                        // writes. A missing file leaves status empty, so the user sees the generic
                        // error rather than the no-internet message.
                        String filePath = basePath + File.separator + appLevel.getUserId() + File.separator + courseId + File.separator + "course_toc.json";
                        tocFile = new File(filePath);
                        if (tocFile.exists()) {
                            try {
                                byte[] bytes = FileUtils.readFileToByteArray(tocFile);
                                String tocJson = new String(bytes, StandardCharsets.UTF_8);
                                parseCourseJson(tocJson, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else
                        status = "no_internet";
                }

            }
            return status;
        }

        /**
         * Runs on the main thread with the load's status. Auth mismatch and expiry finish the
         * activity. On success the parsed list is published, and a new adapter replaces the old
         * pager content with fragments built from the fresh flags. Any other status only shows a
         * toast, so the screen keeps whatever it showed before.
         */
        @Override
        protected void onPostExecute(String s) {
            progressBar.setVisibility(View.GONE);
            // Cleared here so the next load, whatever triggers it, starts without a prerequisite
            // block left over from this one.
            prerequisiteBlocked = false;
            if (status.equals("Auth token do not match")) {
                cancel(true);
                Utility.showSecondLoginMessage(CourseTocActivity2.this);
                finish();
                return;
            }
            if (status.equals("expired")) {
                cancel(true);
                Toast.makeText(CourseTocActivity2.this, appLevel.getLocalizedString(R.string.course_expired_msg, "course_expired_msg"), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            if (s.equals("true")) {
                if (availableOnAndroid) {
                    if (getSupportActionBar() != null)
                        getSupportActionBar().setTitle(courseTitle);
                    // The repository receives this load's own tocParents list, which no later
                    // parse clears or refills.
                    CourseTocRepository.getInstance(courseId).setTocParents(tocParents);
                    if (pagerAdapter != null)
                        pagerAdapter = null;
                    // The adapter is rebuilt on every successful load because its tab count is
                    // fixed at construction from discussionAllowed and communityEnabled. A single
                    // tab hides the tab strip.
                    pagerAdapter = new TocPagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                    if (pagerAdapter.getCount() == 1)
                        tabLayout.setVisibility(View.GONE);
                    // The discussion tab is opened only when discussion is allowed; a post id is
                    // then opened on top of it in the comment detail screen.
                    if (openDiscussionOnLaunch && discussionAllowed) {
                        viewPager.setCurrentItem(1);
                        if (openPostId != null && !openPostId.isEmpty()) {
                            Intent postIntent = new Intent(CourseTocActivity2.this, CommentDetailActivity.class);
                            postIntent.putExtra("post_id", openPostId);
                            postIntent.putExtra("item_type", "");
                            postIntent.putExtra("comment_id", "");
                            startActivity(postIntent);
                        }
                    }
                    if (!pendingPostItemId.isEmpty()) {
                        actionListener.onItemAction(pendingPostItemId, "next", true);
                        pendingPostItemId = "";
                    }
                    if (communityEnabled) {
                        communityButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(CourseTocActivity2.this, appLevel.getLocalizedString(R.string.course_not_available_on_device_alert, "course_not_available_on_device_alert"), Toast.LENGTH_SHORT).show();
                    finish();
                }

            } else {
                if (s.equals("no_internet")) {
                    Toast.makeText(CourseTocActivity2.this, appLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CourseTocActivity2.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Implemented by whoever calls setActionListener, and called from handleCourseItemEvent and
     * after a load. onCourseCompleted arrives on a worker thread; the other calls come on the
     * thread that delivered the event.
     */
    public interface TocActionListener {
        /**
         * Receives every non-discussion action. forceNext is true after a "next" that counted a
         * completion, and otherwise carries the event's ENABLE_NEXT_ITEM value.
         */
        void onItemAction(String itemId, String action, boolean forceNext);

        /**
         * Asks for one item's row to be redrawn, on a "refresh" action and before advancing on
         * "next".
         */
        void onItemRefresh(String itemId);

        /**
         * Fired when the stored progress reaches 100 percent, on the background thread that wrote
         * it.
         */
        void onCourseCompleted();

        /**
         * Called after a counted "next", once the finished item has been refreshed and before the
         * action is forwarded.
         */
        void onItemAdvanced(String itemId);
    }
}
