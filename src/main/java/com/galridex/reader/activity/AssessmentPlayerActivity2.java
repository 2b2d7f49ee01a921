/*
 * Runs one assessment attempt on screen. Every setting and question comes from the shared
 * AssessmentSession singleton, which is filled before launch, and QuestionPagerAdapter pages the
 * questions, calling back into this activity for content paths, language, bookmarks and file
 * uploads. onCreate picks a mode: single-question bookmark view, review, or a live attempt with
 * free or gated paging. After that, page changes drive the navigation buttons and the
 * skipped/unattempted counters shared with the side drawer fragment. While the screen is visible,
 * timers autosave answers every 30 seconds and, for course tests, report study time every 60
 * seconds, until a submit either posts answers to the server or, for SD-card courses, scores them
 * on the device.
 */
package com.galridex.reader.activity;

import app.adapters.PlayerState;
import app.adapters.QuestionPagerAdapter;
import app.fragments.AssessmentInstructionsDialogFragment;
import app.fragments.ReportAbuseSheet;
import app.network.ApiClient;
import app.network.HttpResponse;
import androidx.documentfile.provider.DocumentFile;
import app.util.AssessmentSession;
import app.util.AssessmentStartTask;
import app.util.SessionManager;
import app.util.Utility;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.provider.OpenableColumns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.customviews.UnScrollableViewPager;
import com.galridex.reader.entities.OptionsEntity;
import com.galridex.reader.entities.QuestionEntity;
import com.galridex.reader.fragments.AssessmentLeftFragment2;
import com.galridex.reader.utility.CourseDecryptManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the pager's callback host and the report sheet's listener; the nested AsyncTask
 * classes read and write this activity's fields directly, both from their background methods and
 * from their main-thread callbacks.
 */
public class AssessmentPlayerActivity2 extends AppCompatActivity implements
        QuestionPagerAdapter.PagerCallbacks,
        ReportAbuseSheet.ReportListener {

    // ── Core session ──────────────────────────────────────────────────────────
    private AssessmentSession       assessmentSession;
    /**
     * Preferences singleton: it tells whether this is the course platform (countdown starts at
     * once, no instructions dialog), stores offline study time for downloaded courses, and gives
     * download base paths.
     */
    private SessionManager            readerPrefs;
    /**
     * Application-wide singleton that supplies localized strings with fallback keys, plus the
     * user, organisation, session and device ids; its isReady flag decides whether the window gets
     * FLAG_SECURE.
     */
    private ApplicationLevel        appLevel;

    // ── UI views ──────────────────────────────────────────────────────────────
    private DrawerLayout            drawerLayout;
    /**
     * Opens or closes the question-list drawer; it is hidden in gated mode (hideNotVisited), where
     * the drawer is also locked closed.
     */
    private ImageView               reviseIcon;
    private ImageView               languageIcon;
    private Button                  submitButton;
    private Button                  nextButton;
    private Button                  prevButton;
    /**
     * Plays two roles, Check and Submit; onCheckClick compares its current text with checkLabel to
     * tell which role it has at the moment.
     */
    private TextView                checkButton;
    private TextView                timerText;
    /**
     * Swipe paging is switched off in gated mode, so there only the buttons move between
     * questions.
     */
    private UnScrollableViewPager   questionPager;
    private QuestionPagerAdapter    pagerAdapter;
    private LinearLayout            bottomContainer;
    private Spinner                 languageSpinner;
    /**
     * Covers the current question after the adapter reports it disabled; showDisabledQuestion
     * shows it and hideDisabledQuestion removes it.
     */
    private FrameLayout             overlayContainer;
    private TextView                disabledQuestionText;
    /**
     * Mirrors the drawer state; both toggleDrawer and the drawer listener set it, so icon taps and
     * edge swipes stay in step.
     */
    private boolean                 drawerOpen = false;

    // ── Timer ─────────────────────────────────────────────────────────────────
    public static CountDownTimer    activeCountdown;
    /**
     * Countdown length from the session; zero or less means untimed, which hides the timer and
     * lets Continue always close the submit dialog.
     */
    long                            timeLimitMillis = 0L;
    /**
     * Milliseconds spent in earlier sittings; added to now minus sessionStart to give the
     * totalTime sent with every save.
     */
    long                            previousElapsed = 0L;
    /**
     * Epoch milliseconds at which the session started, used only by SubmitAssessmentTask's
     * elapsed-time sum.
     */
    long                            sessionStart = 0L;
    /**
     * Study seconds recorded in this sitting; grows only when a time update is posted online or
     * stored offline, and feeds the minimum-time rule and the course analytics screen.
     */
    private int                     timeTakenSecs = 0;
    /**
     * Wall-clock milliseconds of the last 60-second tick or tracker start; reportElapsedTime sends
     * the gap since this moment when the screen pauses.
     */
    long                            lastTimeUpdate = System.currentTimeMillis();

    // ── Language ──────────────────────────────────────────────────────────────
    public HashMap<String, String>  languageMap;
    /**
     * Spinner entries from the session; entry 0 is selected at start, and selectSpinnerItem
     * matches against them case-insensitively.
     */
    private ArrayList<String>       languageNames;
    /**
     * Set by the language toggle so the next drawer opening refreshes the question list even in
     * review mode.
     */
    private boolean                 languageChanged = false;
    /**
     * Content key the pager reads through getLanguageKey; "def" is the default set, and the value
     * is saved in onSaveInstanceState and restored in onCreate.
     */
    private String                  languageKey = "def";
    /**
     * Entry the spinner currently shows; the item listener compares against it, so selections made
     * in code don't cause a jump.
     */
    private String                  selectedLanguageName;

    // ── Assessment state flags ─────────────────────────────────────────────────
    private String                  assessmentId   = "";
    public String                   assessmentTitle;
    private String                  assessmentType = "";
    private String                  courseId  = "";
    private String                  courseType;
    private String                  itemIndex  = "";
    /**
     * Passed to AssessmentStartTask when Next is pressed in bookmark mode; when it is empty,
     * checking an instant-solution answer hides the bottom bar instead of offering Next.
     */
    private String                  bookmarkTarget = "";

    /**
     * Copied from the session's isReadOnly flag; in this mode there is no timer start on the
     * course path, no autosave, no time tracking and no exit dialog.
     */
    private boolean                 bookmarkMode;
    /**
     * For live tests outside a course, opens analytics straight after submit instead of showing
     * the success dialog.
     */
    private boolean                 instantReportMode = false;
    private boolean                 isReviewMode;
    private boolean                 isCourseAssessment = false;
    private boolean                 isCourseDownloaded = false;
    private boolean                 isControlledFlow   = false;
    private boolean                 isMultiLanguage    = false;
    /**
     * When set, each page change asks the adapter to refresh the status markers for the new page.
     */
    private boolean                 showStatusMarkers  = false;
    /**
     * Gated flow: no swiping and no drawer, Check/Next visibility comes from
     * updateNavigationButtons, and the submit dialog hides its not-visited row.
     */
    private boolean                 hideNotVisited;
    /**
     * The autosave task reads this flag from its own thread and skips saving while it is false.
     */
    private boolean                 isActive = false;   // true while visible
    /**
     * Stops a second back press from stacking another exit dialog; either dialog button clears it.
     */
    private boolean                 exitDialogShown = false;

    // ── Navigation state ──────────────────────────────────────────────────────
    private int     questionCount = 0;
    /**
     * 1-based number of the page the pager shows, kept by hand in onPageSelected and goToQuestion;
     * off the course platform it is also sent as "qno" in error reports.
     */
    private int     currentQuestionNo  = 1;
    /**
     * First holds the 1-based number of the page being left, then is decremented into a 0-based
     * index into AssessmentLeftFragment2.questionStatusList.
     */
    private int     previousQuestionNo = 1;

    // ── Misc ──────────────────────────────────────────────────────────────────
    public String                   checkLabel;
    /**
     * Question targeted by the last pickFile or removeUploadedFile call; the upload and remove
     * tasks read it when they run, so a newer call changes the target of a task still in flight.
     */
    private String                  currentQuestionId;
    /**
     * One map reused for every time update; sendTimeUpdate is synchronized, so the tracker thread
     * and the pause task never fill it at the same time.
     */
    Map<String, String>             timeUpdateParams = new HashMap<>();
    /**
     * Count of failed saves in this activity, never reset here; a failed background save shows its
     * toast only while this equals 1.
     */
    private int                     retryCount = 0;

    // ── Async tasks & timers ──────────────────────────────────────────────────
    private ErrorReportTask         errorReportTask;
    /**
     * Only the newest upload is tracked; startUpload cancels the previous task before starting
     * another.
     */
    private UploadFileTask          uploadTask;
    /**
     * Spinner for a final submit, created once and reused; dismissProgressDialog closes it after
     * the submit and again in onDestroy.
     */
    private ProgressDialog          progressDialog;
    /**
     * Rebuilt on each resume and cancelled on pause, because a cancelled java.util.Timer cannot be
     * scheduled again.
     */
    Timer                           autoSaveTimer;
    TimerTask                       autoSaveTask;
    /**
     * Same lifecycle as autoSaveTimer, but only for course assessments, ticking every 60 seconds.
     */
    Timer                           timeTracker;
    TimerTask                       timeTrackerTask;
    /**
     * Latest report sheet; onCreate recovers it after recreation so ErrorReportTask can re-enable
     * and close it.
     */
    private ReportAbuseSheet        errorReportDialog;

    // ── Question status counters shown in the submit dialog ───────────────────
    public static int answeredCount;
    /**
     * Raised each time a page with status "not_visited" is left; unattemptedCount drops by one in
     * the same step, so their sum stays the same through page changes.
     */
    public static int skippedCount;
    /**
     * Starts at the session's question count in onCreate and is shown as the unattempted figure in
     * the submit dialog.
     */
    public static int unattemptedCount;

    /**
     * Reads the settings from the session, builds the pager, then lays out the chosen mode. The
     * pager must come first because the button helpers read questionCount, which is known only
     * after the adapter is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_player2);
        appLevel = ApplicationLevel.getInstance();
        readerPrefs = SessionManager.getInstance(AssessmentPlayerActivity2.this);
        // Keeps the screen on for the whole attempt; FLAG_SECURE, added only when appLevel is
        // ready, blocks screenshots and screen recording of the questions.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (appLevel.isReady()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        getWindow().setStatusBarColor(getResources().getColor(R.color.dark_grey));

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);

        reviseIcon = (ImageView)findViewById(R.id.assessment_revise_icon);
        languageIcon = (ImageView) findViewById(R.id.change_language_icon);
        ImageView reportIcon = (ImageView) findViewById(R.id.report_question_icon);

        timerText = (TextView) findViewById(R.id.assessment_timer);

        submitButton = (Button)findViewById(R.id.submit_button_main);
        nextButton = (Button)findViewById(R.id.next_button);
        prevButton = (Button)findViewById(R.id.prev_button);
        checkButton = (TextView) findViewById(R.id.check_button);

        questionPager = (UnScrollableViewPager)findViewById(R.id.questionViewPager);
        bottomContainer = (LinearLayout)findViewById(R.id.bottom_container);

        languageSpinner = (Spinner)findViewById(R.id.objective_spinner);

        overlayContainer = (FrameLayout)findViewById(R.id.overlay_container);
        disabledQuestionText = (TextView)findViewById(R.id.question_disabled_text);

        // checkLabel keeps the localized Check text so later code can tell whether the button is
        // in its Check or its Submit role.
        checkButton.setText((checkLabel = appLevel.getLocalizedString(R.string.check_answer, "check_answer")));
        submitButton.setText(appLevel.getLocalizedString(com.paytm.pgsdk.R.string.submit, "submit"));
        nextButton.setText(appLevel.getLocalizedString(R.string.next, "next"));
        prevButton.setText(appLevel.getLocalizedString(R.string.previous, "previous"));

        assessmentSession = AssessmentSession.getInstance();

        // After recreation only the language key and the report sheet are restored; position and
        // counters are rebuilt from scratch below, as for a fresh start.
        if (savedInstanceState != null) {
            languageKey = savedInstanceState.getString("LANGUAGE_KEY");
            // A report sheet restored after recreation shows again by itself; it reports to this
            // activity again, and the report task enables and closes it again.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ReportAbuseSheet) {
                    errorReportDialog = (ReportAbuseSheet) fragment;
                    errorReportDialog.setListener(this);
                }
            }
        } else {
            languageKey = "def";
        }

        // The counters are static, so every new player resets them; 20 questions, for instance,
        // start as 0 answered, 0 skipped, 20 unattempted.
        currentQuestionNo = previousQuestionNo = 1;
        answeredCount = skippedCount = 0;
        unattemptedCount = assessmentSession.getQuestionCount();
        // With no questions, onCreate returns before the pager, listeners, timer and instructions
        // are set up. Only the toast appears, and the player closes.
        if (unattemptedCount == 0) {
            Toast.makeText(AssessmentPlayerActivity2.this,
                    appLevel.getLocalizedString(R.string.no_question_in_assessment_msg, "no_question_in_assessment_msg"),
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        assessmentType = assessmentSession.getAssessmentType();
        instantReportMode = assessmentSession.isInstantReport();
        isReviewMode = assessmentSession.isReviewMode();
        isCourseAssessment = assessmentSession.isCourseAssessment();
        isCourseDownloaded = assessmentSession.isCourseDownloaded();
        isControlledFlow = assessmentSession.isControlledFlow();
        courseId = assessmentSession.getCourseId();
        itemIndex = assessmentSession.getItemIndex();
        assessmentTitle = assessmentSession.getAssessmentTitle();
        assessmentId = assessmentSession.getAssessmentId();
        timeLimitMillis = assessmentSession.getTimeLimitMillis();
        previousElapsed = assessmentSession.getPreviousElapsed();
        sessionStart = assessmentSession.getSessionStart();
        courseType = assessmentSession.getCourseType();
        languageMap = assessmentSession.getLanguageMap();
        hideNotVisited = assessmentSession.isHideNotVisited();
        bookmarkMode = assessmentSession.isReadOnly();
        bookmarkTarget = assessmentSession.getBookmarkTarget();
        showStatusMarkers = assessmentSession.isShowStatusMarkers();

        // More than one entry in languageMap enables the language icon and its toggle further
        // down.
        if (languageMap.size() > 1) isMultiLanguage = true;

        pagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager(),
                AssessmentPlayerActivity2.this,AssessmentPlayerActivity2.this);
        questionPager.setAdapter(pagerAdapter);
        // questionCount comes from the adapter, not the session, and every isLast check compares
        // against it.
        questionCount = pagerAdapter.getCount();

        // Bookmark view of one question: a subjective question gets Next and its remark and list
        // colour at once, while others must be checked first; the drawer stays locked.
        if (bookmarkMode) {
            if (isMultiLanguage) {
                languageIcon.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.INVISIBLE);
                reviseIcon.setVisibility(View.GONE);
                timerText.setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.top_container).setVisibility(View.GONE);
            }

            findViewById(R.id.divider).setVisibility(View.GONE);
            findViewById(R.id.spinner_container).setVisibility(View.GONE);
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setText(appLevel.getLocalizedString(R.string.next_bookmark, "next_bookmark"));

            // Only question 0 is examined, because this mode shows a single question.
            QuestionEntity q = assessmentSession.getQuestion(0);
            if (q.getQuestionType().equals("subjective")) {
                nextButton.setVisibility(View.VISIBLE);
                checkButton.setVisibility(View.GONE);
                q.setSolutionRemark(appLevel.getLocalizedString(R.string.subjective_question_remark, "subjective_question_remark"));
                q.setReviseListColor(getResources().getColor(R.color.galridex_blue));
            } else {
                nextButton.setVisibility(View.GONE);
                checkButton.setVisibility(View.VISIBLE);
            }
            bottomContainer.setVisibility(View.VISIBLE);

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else if (isReviewMode) {
            reviseIcon.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.INVISIBLE);
            questionPager.setPagingEnabled(true);
            updatePagingButtons(0);
        } else {
            bottomContainer.setVisibility(View.VISIBLE);
            if (questionCount == 1) {
                submitButton.setVisibility(View.VISIBLE);
            } else {
                submitButton.setVisibility(View.INVISIBLE);
            }

            // Gated flow: the user moves by Check and Next only, so the drawer, swiping and
            // section spinner are all switched off.
            if (hideNotVisited) {
                reviseIcon.setVisibility(View.INVISIBLE);
                questionPager.setPagingEnabled(false);
                findViewById(R.id.spinner_container).setVisibility(View.GONE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                updateNavigationButtons(0);
            } else {
                reviseIcon.setVisibility(View.VISIBLE);
                questionPager.setPagingEnabled(true);
                updatePagingButtons(0);
            }
        }

        // selectedLanguageName is set to entry 0 before the listener is attached, so the spinner's
        // initial callback at position 0 finds no change and doesn't jump.
        languageNames = assessmentSession.getLanguageNames();
        ArrayAdapter<String> obAdapter = new ArrayAdapter<String>(AssessmentPlayerActivity2.this,
                android.R.layout.simple_spinner_item, languageNames);
        obAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(obAdapter);
        languageSpinner.setSelection(0);
        selectedLanguageName = languageNames.get(0);
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Jumps only when the user picks a different entry; the session maps the entry to
                // the question index where it starts, and goToQuestion moves there.
                String objective = languageNames.get(position);
                if (!objective.equalsIgnoreCase(selectedLanguageName)) {
                    selectedLanguageName = objective;
                    int n = assessmentSession.getLanguageIndex(objective);
                    goToQuestion(n);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        // When the session hides the spinner it is made INVISIBLE, not GONE, so it keeps its place
        // in the layout.
        if (!assessmentSession.isObjectiveSpinnerVisible())
            languageSpinner.setVisibility(View.INVISIBLE);

        // Two lists built in the same order: the keys that languageKey takes, and the names to
        // display, where "def" appears as "Default"; the order follows languageMap's iteration
        // order.
        List<String> displayNameList = new ArrayList<String>();
        List<String> actualNameList = new ArrayList<String>();
        for (Map.Entry<String, String> langEntry: languageMap.entrySet()) {
            String targetKey = langEntry.getKey();
            actualNameList.add(targetKey);
            displayNameList.add((targetKey.equals("def")) ? "Default" : langEntry.getValue());
        }

        // The icon is shown whenever several languages exist, but it is enabled, at full opacity,
        // only when the first question has a translation; onPageSelected repeats this check per
        // page.
        if (isMultiLanguage) {
            languageIcon.setVisibility(View.VISIBLE);
            if (assessmentSession.getQuestion(0).isMultiLangual()) {
                languageIcon.setEnabled(true);
                languageIcon.setAlpha(1.0f);
            } else {
                languageIcon.setEnabled(false);
                languageIcon.setAlpha(0.5f);
            }
        } else {
            languageIcon.setVisibility(View.GONE);
        }

        // Method references keep each click handler in its own method below; the language lambda
        // captures the two lists built above.
        reportIcon.setOnClickListener(this::onReportClick);
        submitButton.setOnClickListener(this::onSubmitButtonClick);
        nextButton.setOnClickListener(this::onNextClick);
        checkButton.setOnClickListener(this::onCheckClick);
        prevButton.setOnClickListener(this::onPrevClick);
        languageIcon.setOnClickListener(v -> onLanguageToggleClick(displayNameList, actualNameList, v));
        timerText.setOnClickListener(this::onTimerClick);
        setupDrawerListener();
        questionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Moves the spinner to the entry of the new page; selectSpinnerItem updates
                // selectedLanguageName first, so this doesn't trigger another jump.
                selectSpinnerItem(assessmentSession.getLanguageKeyAt(position));
                if (!isReviewMode) {
                    if (hideNotVisited)
                        updateNavigationButtons(position);
                    else {
                        updatePagingButtons(position);
                        updateSubmitButton(position);
                    }
                    // Per-question translation availability decides whether the language toggle
                    // can be used on this page.
                    if (isMultiLanguage) {
                        if (assessmentSession.getQuestion(position).isMultiLangual()) {
                            languageIcon.setEnabled(true);
                            languageIcon.setAlpha(1.0f);
                        } else {
                            languageIcon.setEnabled(false);
                            languageIcon.setAlpha(0.5f);
                        }
                    }
                    // Status markers are refreshed only for the page just selected.
                    if (showStatusMarkers)
                        pagerAdapter.notifyStatusMarkersChanged(position);
                    // goToQuestion already set currentQuestionNo to the target and
                    // previousQuestionNo to the page left, so one decrement gives that page's
                    // 0-based index. Jumping from question 3 to 7, for instance, marks index 2
                    // skipped if it was never visited.
                    if (currentQuestionNo == (position + 1)) {
                        previousQuestionNo--;
                        if (AssessmentLeftFragment2.questionStatusList.get(previousQuestionNo).getQuestionStatus().equals("not_visited")) {
                            skippedCount++;
                            unattemptedCount--;
                            AssessmentLeftFragment2.questionStatusList.get(previousQuestionNo).setQuestionStatus("skipped");
                        }
                        return;
                    } else if (currentQuestionNo < (position + 1)) {
                        previousQuestionNo = currentQuestionNo;
                        previousQuestionNo--;
                        if (AssessmentLeftFragment2.questionStatusList.get(previousQuestionNo).getQuestionStatus().equals("not_visited")) {
                            skippedCount++;
                            unattemptedCount--;
                            AssessmentLeftFragment2.questionStatusList.get(previousQuestionNo).setQuestionStatus("skipped");
                        }
                        currentQuestionNo++;
                        return;
                    } else {
                        previousQuestionNo = currentQuestionNo;
                        previousQuestionNo--;
                        if (AssessmentLeftFragment2.questionStatusList.get(previousQuestionNo).getQuestionStatus().equals("not_visited")) {
                            skippedCount++;
                            unattemptedCount--;
                            AssessmentLeftFragment2.questionStatusList.get(previousQuestionNo).setQuestionStatus("skipped");
                        }
                    }
                } else {
                    // Review mode keeps the same position bookkeeping but never changes statuses
                    // or counters.
                    updatePagingButtons(position);
                    if (currentQuestionNo == (position + 1)) {
                        previousQuestionNo--;
                        return;
                    } else if (currentQuestionNo < (position + 1)) {
                        previousQuestionNo = currentQuestionNo;
                        previousQuestionNo--;
                        currentQuestionNo++;
                        return;
                    } else {
                        previousQuestionNo = currentQuestionNo;
                        previousQuestionNo--;
                    }
                }
                // Reached only by the two backward branches, which have no return.
                currentQuestionNo--;
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // The countdown ticks once a second. On the course platform it starts here; elsewhere it
        // is only created here, and the instructions dialog opens first with is_timer telling it
        // whether a limit exists.
        if (isReviewMode) {
            timerText.setVisibility(View.INVISIBLE);
            submitButton.setVisibility(View.GONE);
        } else {
            if (timeLimitMillis > 0) {
                timerText.setVisibility(View.VISIBLE);
                activeCountdown = new CountdownTimer(timeLimitMillis, 1000);
                if (readerPrefs.isCoursePlatform())
                    activeCountdown.start();
            } else {
                timerText.setVisibility(View.INVISIBLE);
            }

            if (!readerPrefs.isCoursePlatform()) {
                AssessmentInstructionsDialogFragment dialogFragment = new AssessmentInstructionsDialogFragment();
                Bundle args = new Bundle();
                args.putString("ASSESSMENT_INSTRUCTION", assessmentSession.getInstruction());
                if (isCourseAssessment)
                    args.putString("COURSE_TYPE", courseType);
                args.putBoolean("is_timer", timeLimitMillis > 0);
                dialogFragment.setArguments(args);
                dialogFragment.show(getSupportFragmentManager(), "");
            }
        }
    }

    private void onReportClick(View view) {
        showErrorReportDialog();
    }

    private void onSubmitButtonClick(View view) {
        showSubmitResultDialog();
    }

    /**
     * In bookmark mode Next starts the task for bookmarkTarget instead of paging; otherwise it
     * pages forward one question, which onPageSelected then treats as a forward step.
     */
    private void onNextClick(View view) {
        if (bookmarkMode) {
            new AssessmentStartTask(AssessmentPlayerActivity2.this, bookmarkTarget)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            questionPager.setCurrentItem(questionPager.getCurrentItem() + 1);
        }
    }

    /**
     * In bookmark mode, checking the answer reveals the solution; after that, the controls switch
     * to Next, or disappear when there is no next bookmark.
     */
    private void onCheckClick(View view) {
        if (bookmarkMode) {
            pagerAdapter.checkAnswer(questionPager.getCurrentItem());
            QuestionEntity q = assessmentSession.getQuestion(questionPager.getCurrentItem());
            if (q.isShowInstantSolution()) {
                checkButton.setVisibility(View.GONE);
                if (bookmarkTarget.isEmpty()) {
                    bottomContainer.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // In the other modes the same button either checks the current answer and refreshes
            // the gated buttons, or, once relabelled as Submit on the last question, opens the
            // submit dialog.
            if (checkButton.getText().toString().equalsIgnoreCase(checkLabel)) {
                pagerAdapter.checkAnswer(questionPager.getCurrentItem());
                updateNavigationButtons(questionPager.getCurrentItem());
            } else
                showSubmitResultDialog();
        }
    }

    /**
     * Pages back one question; onPageSelected handles the counter bookkeeping.
     */
    private void onPrevClick(View view) {
        questionPager.setCurrentItem(questionPager.getCurrentItem() - 1);
    }

    /**
     * Flips languageKey between "def" and the key at position 1 of actualNameList, swaps the icon,
     * and redraws the pages. languageChanged makes the next drawer opening rebuild its list. With
     * a single language only a toast is shown.
     */
    private void onLanguageToggleClick(List<String> displayNameList, List<String> actualNameList, View v) {
        if (displayNameList.size() > 1 && isMultiLanguage) {
            if (languageKey.equalsIgnoreCase("def")) {
                languageKey = actualNameList.get(1);
                languageIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_translate_hi));
            } else {
                languageKey = "def";
                languageIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_translate));
            }
            languageChanged = true;
            pagerAdapter.notifyDataChanged();
        } else
            Toast.makeText(AssessmentPlayerActivity2.this,
                    appLevel.getLocalizedString(R.string.test_single_language_message, "test_single_language_message"),
                    Toast.LENGTH_SHORT).show();
    }

    /**
     * Tapping the timer opens the same submit dialog as the Submit button.
     */
    private void onTimerClick(View view) {
        showSubmitResultDialog();
    }

    /**
     * The revise icon toggles the drawer; the listener keeps drawerOpen right when the drawer is
     * opened or closed by swipe.
     */
    private void setupDrawerListener() {
        reviseIcon.setOnClickListener(v -> toggleDrawer());

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                drawerOpen = true;
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                drawerOpen = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) { }
        });
    }

    /**
     * Continue closes the dialog unless the timer text reads "00:00:00" while a time limit is set;
     * in that state the only way out of the dialog is Submit.
     */
    private void onResultContinueClick(Dialog dialog, View view) {
        if (!timerText.getText().toString().equals("00:00:00")
                || timeLimitMillis <= 0) {
            dialog.dismiss();
        }
    }

    /**
     * SD-card course tests are scored on the device by showCourseResults; all others send a final
     * submit to the server.
     */
    private void onResultSubmitClick(Dialog dialog, View view) {
        dialog.dismiss();
        if (isCourseAssessment && Utility.isSdCard(courseType)) {
            showCourseResults();
        } else {
            new SubmitAssessmentTask(true).execute();
        }
    }

    /**
     * Restores the pause icon that showSubmitResultDialog replaced with a play icon.
     */
    private void onResultDismiss(DialogInterface dialogInterface) {
        timerText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.ic_pause), null, null, null);
    }

    /**
     * A new sheet is created on each tap; its tag is read before show, and the listener gets the
     * text back through onReport.
     */
    private void showErrorReportDialog() {
        errorReportDialog = new ReportAbuseSheet();
        errorReportDialog.setListener(this);
        errorReportDialog.show(getSupportFragmentManager(), errorReportDialog.getTag());
    }

    /**
     * Sets both counters before moving, so onPageSelected takes its first branch and marks the
     * page that was left.
     */
    public void goToQuestion(int position) {
        previousQuestionNo = currentQuestionNo;
        currentQuestionNo = position + 1;
        questionPager.setCurrentItem(position);
    }

    /**
     * Safe to call when no final submit has run, because it checks for null first.
     */
    private void dismissProgressDialog() {
        if ((progressDialog != null) && progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * Scores the attempt on the device from the assessment JSON, sets each question's remark and
     * option colours for later review, then opens the course analytics screen and ends the
     * session. Any JSON error shows a toast and keeps the player open.
     */
    private void showCourseResults() {
        try {
            JSONObject assessmentJson = assessmentSession.getAssessmentJson();
            // An assessment already marked attempted returns here without any message; the dialog
            // has already closed and the player stays open.
            if (assessmentJson.has("attempted") && assessmentJson.getBoolean("attempted")) return;
            JSONObject resource = assessmentJson.getJSONObject("galridex:resource");

            final int totalQuestions = resource.getInt("galridex:totalQuestions");
            // Maps each trimmed objective name to its chapter name; a chapter node and an
            // objective node may each be a single value or an array, so both shapes are handled.
            JSONObject chapterObjs = new JSONObject();
            JSONObject chapters = resource.getJSONObject("galridex:chapters");

            Object chapterObj = chapters.get("galridex:chapter");

            JSONArray chapterList;
            JSONObject singleChapter;
            String chapterName;
            Object singleObjective;
            JSONObject chapterItem;
            JSONArray objectives;
            if (chapterObj instanceof JSONArray) {
                // is an array of chapter(s)
                chapterList = (JSONArray) chapterObj;
                for (int h = 0; h < chapterList.length(); h++) {
                    chapterItem = chapterList.getJSONObject(h);
                    chapterName = chapterItem.getString("galridex:chapter-name");
                    singleObjective = chapterItem.getJSONObject("galridex:objectives").get("galridex:objective");
                    if (singleObjective instanceof JSONArray) {
                        // is an array of objective(s)
                        objectives = (JSONArray) singleObjective;
                        for (int o = 0; o < objectives.length(); o++) {
                            chapterObjs.put(objectives.getString(o).trim(), chapterName);
                        }
                    } else {
                        chapterObjs.put(((String) singleObjective).trim(), chapterName);
                    }
                }
            } else {
                // is an object of chapter
                singleChapter = (JSONObject) chapterObj;
                chapterName = singleChapter.getString("galridex:chapter-name");
                singleObjective = singleChapter.getJSONObject("galridex:objectives").get("galridex:objective");
                if (singleObjective instanceof JSONArray) {
                    objectives = (JSONArray) singleObjective;
                    for (int o = 0; o < objectives.length(); o++) {
                        chapterObjs.put(objectives.getString(o).trim(), chapterName);
                    }
                } else {
                    chapterObjs.put(((String) singleObjective).trim(), chapterName);
                }
            }

            // Result lists of question ids by outcome, plus each question's chosen options keyed
            // by id.
            final JSONObject attemptedResult = new JSONObject();
            attemptedResult.put("correct", new JSONArray());
            attemptedResult.put("incorrect", new JSONArray());
            attemptedResult.put("skipped", new JSONArray());
            attemptedResult.put("userSelectedOptions", new JSONArray());

            JSONObject userAttempt = assessmentSession.getAnswers();
            JSONArray answerList = resource.getJSONObject("galridex:answers").getJSONArray("answer");
            JSONObject questionsNode;
            JSONArray allQuestions;
            JSONObject questionEntry;
            JSONArray questionEntries;
            int i;
            JSONArray correctOptions;
            JSONObject userAttemptedObjective;

            // attemptedObjectives keeps one record per objective with question count, total and
            // obtained marks and right/wrong/skipped tallies; correctOptMap keeps each question's
            // correct option ids for the colouring pass.
            JSONObject attemptedObjectives = new JSONObject();
            JSONObject correctOptMap = new JSONObject();

            int correctCount = 0;
            // This local count hides the static skippedCount inside this method, so the submit
            // dialog's counter is left untouched.
            int skippedCount = 0;
            double obtainedMarks = 0;
            double totalMarks = 0;

            questionsNode = resource.getJSONObject("galridex:questions");
            questionEntries = questionsNode.getJSONArray("question");
            allQuestions = new JSONArray();
            // Question groups are expanded in place: a group of 3 children at position 2 takes
            // indexes 2, 3 and 4 of allQuestions.
            for (i = 0; i < questionEntries.length(); i++) {
                questionEntry = questionEntries.getJSONObject(i);
                if (questionEntry.has("questiongroup") && questionEntry.getBoolean("questiongroup")) {
                    JSONArray chQuestions = questionEntry.getJSONArray("question");
                    for (byte j = 0; j < chQuestions.length(); j++) {
                        allQuestions.put(chQuestions.get(j));
                    }
                } else {
                    allQuestions.put(questionEntry);
                }
            }

            // answerList and allQuestions are read with the same index. The server's answer order
            // must match the flattened question order, with group children expanded in place. A
            // question without "mark" scores 3.0, and one without "penalty" loses 1.0 when wrong.
            for (i = 0; i < answerList.length(); i++) {
                double ques_mark = allQuestions.getJSONObject(i).optDouble("mark", 3.0);
                double ques_neg_mark = allQuestions.getJSONObject(i).optDouble("penalty", 1.0);

                JSONObject answerObj = answerList.getJSONObject(i);
                String qId = answerObj.getString("questionId");
                // Each answer's question id needs an entry in the session answers, even an empty
                // array; otherwise getJSONArray throws and the whole scoring ends in the error
                // toast.
                JSONArray userSelectedOption = userAttempt.getJSONArray(qId);

                totalMarks += ques_mark;
                JSONObject userSelectedMap = new JSONObject();
                userSelectedMap.put(qId, userSelectedOption);
                attemptedResult.getJSONArray("userSelectedOptions").put(userSelectedMap);

                String objective = allQuestions.getJSONObject(i).getString("galridex:objective");
                if (!attemptedObjectives.has(objective)) {
                    userAttemptedObjective = new JSONObject();
                    userAttemptedObjective.put("totalQuestions", 1);
                    userAttemptedObjective.put("totalMarks", ques_mark);
                    userAttemptedObjective.put("skipped", 0);
                    userAttemptedObjective.put("correctQuestions", 0);
                    userAttemptedObjective.put("incorrectQuestions", 0);
                    userAttemptedObjective.put("marksObtained", 0);
                    // The objective must appear in the chapter map, or getString throws and
                    // scoring stops.
                    userAttemptedObjective.put("chapterName", chapterObjs.getString(objective.trim()));
                    userAttemptedObjective.put("questions", new JSONArray());
                    attemptedObjectives.put(objective, userAttemptedObjective);
                } else {
                    attemptedObjectives.getJSONObject(objective).put("totalQuestions",
                            attemptedObjectives.getJSONObject(objective).getInt("totalQuestions") + 1);
                    attemptedObjectives.getJSONObject(objective).put("totalMarks",
                            attemptedObjectives.getJSONObject(objective).getDouble("totalMarks") + ques_mark);
                }

                attemptedObjectives.getJSONObject(objective).getJSONArray("questions").put(qId);

                // The correct option node may be an array, an object holding "option", or a plain
                // string; all three become a JSONArray of ids.
                Object correctAns = answerObj.getJSONObject("correctOptions").get("option");
                correctOptions = new JSONArray();

                if (correctAns instanceof JSONArray) {
                    JSONArray choices = (JSONArray) correctAns;
                    for (byte j = 0; j < choices.length(); j++) {
                        correctOptions.put(choices.getString(j));
                    }
                } else {
                    correctOptions.put((correctAns instanceof JSONObject ?
                            ((JSONObject) correctAns).getString("option") : (String) correctAns));
                }

                correctOptMap.put(qId, correctOptions);

                // With correct options [B, C], the choice [C, B] has equal size and leaves nothing
                // after subtraction, so it is right and adds the mark. The choice [B] differs in
                // size and costs the penalty, and an empty choice is skipped with no change to the
                // marks.
                if (userSelectedOption.length() > 0) {
                    if (userSelectedOption.length() != correctOptions.length()) {
                        attemptedObjectives.getJSONObject(objective).put("incorrectQuestions",
                                attemptedObjectives.getJSONObject(objective).getInt("incorrectQuestions") + 1);
                        attemptedResult.getJSONArray("incorrect").put(qId);
                        attemptedObjectives.getJSONObject(objective).put("marksObtained",
                                attemptedObjectives.getJSONObject(objective).getDouble("marksObtained") - ques_neg_mark);
                        obtainedMarks -= ques_neg_mark;
                    } else {
                        JSONArray unmatchingOpts = subtractAnswers(userSelectedOption, correctOptions);
                        if (unmatchingOpts.length() == 0) {
                            attemptedObjectives.getJSONObject(objective).put("correctQuestions",
                                    attemptedObjectives.getJSONObject(objective).getInt("correctQuestions") + 1);
                            attemptedResult.getJSONArray("correct").put(qId);
                            attemptedObjectives.getJSONObject(objective).put("marksObtained",
                                    attemptedObjectives.getJSONObject(objective).getDouble("marksObtained") + ques_mark);
                            correctCount++;
                            obtainedMarks += ques_mark;
                        } else {
                            attemptedObjectives.getJSONObject(objective).put("incorrectQuestions",
                                    attemptedObjectives.getJSONObject(objective).getInt("incorrectQuestions") + 1);
                            attemptedObjectives.getJSONObject(objective).put("marksObtained",
                                    attemptedObjectives.getJSONObject(objective).getDouble("marksObtained") - ques_neg_mark);
                            attemptedResult.getJSONArray("incorrect").put(qId);
                            obtainedMarks -= ques_neg_mark;
                        }
                    }
                } else {
                    attemptedObjectives.getJSONObject(objective).put("skipped",
                            attemptedObjectives.getJSONObject(objective).getInt("skipped") + 1);
                    attemptedResult.getJSONArray("skipped").put(qId);
                    skippedCount++;
                }
            }
            JSONArray correctAnswers = attemptedResult.getJSONArray("correct");
            JSONArray incorrectAnswers = attemptedResult.getJSONArray("incorrect");
            QuestionEntity sessionQuestion;
            String questionId;
            // Second pass over the session questions. Right answers turn the chosen options green;
            // wrong ones turn the chosen red and the correct green; skipped ones show the correct
            // in green. Each question also gets a remark and a list colour.
            for (i = 0; i < assessmentSession.getQuestionCount(); i++) {
                sessionQuestion = assessmentSession.getQuestion(i);
                questionId = sessionQuestion.getQuestionId();

                JSONArray sessionQuestionAnswers = userAttempt.getJSONArray(questionId);
                JSONArray questionAnswers = correctOptMap.getJSONArray(questionId);

                String solutionRemark;
                OptionsEntity option;
                if (containsAnswer(correctAnswers, questionId)) {
                    solutionRemark = appLevel.getLocalizedString(R.string.right_question_remark, "right_question_remark");
                    sessionQuestion.setReviseListColor(getResources().getColor(R.color.green_button));
                    if (sessionQuestion.getQuestionType().equals("objective")
                            || sessionQuestion.getQuestionType().equals("multichoice")) {
                        try {
                            for (int c = 0; c < sessionQuestionAnswers.length(); c++,c = (byte)c) {
                                String op = sessionQuestionAnswers.getString(c);
                                for (byte p = 0; p < sessionQuestion.getOptions().size(); p++,p = (byte) p) {
                                    if (sessionQuestion.getOptions().get(p).getOptionId().equals(op)) {
                                        option = sessionQuestion.getOptions().get(p);
                                        option.setColor(getResources().getColor(R.color.green_button));
                                    }
                                }
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                } else if (containsAnswer(incorrectAnswers, questionId)) {
                    solutionRemark = appLevel.getLocalizedString(R.string.wrong_question_remark, "wrong_question_remark");
                    sessionQuestion.setReviseListColor(getResources().getColor(R.color.red));
                    if (sessionQuestion.getQuestionType().equals("objective")
                            || sessionQuestion.getQuestionType().equals("multichoice")) {
                        try {
                            for (int c = 0; c < sessionQuestionAnswers.length(); c++, c = (byte) c) {
                                String op = sessionQuestionAnswers.getString(c);
                                for (byte p = 0; p < sessionQuestion.getOptions().size(); p++, p = (byte) p) {
                                    if (sessionQuestion.getOptions().get(p).getOptionId().equals(op)) {
                                        option = sessionQuestion.getOptions().get(p);
                                        option.setColor(getResources().getColor(R.color.red));
                                    }
                                }
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                    if (sessionQuestion.getQuestionType().equals("objective")
                            || sessionQuestion.getQuestionType().equals("multichoice")) {
                        for (int c = 0; c < questionAnswers.length(); c++,c = (byte)c) {
                            String op = questionAnswers.getString(c);
                            for (byte p = 0; p < sessionQuestion.getOptions().size(); p++, p = (byte) p) {
                                if (sessionQuestion.getOptions().get(p).getOptionId().equals(op)) {
                                    option = sessionQuestion.getOptions().get(p);
                                    option.setColor(getResources().getColor(R.color.green_button));
                                }
                            }
                        }
                    }
                } else {
                    solutionRemark = appLevel.getLocalizedString(R.string.skipped_question_remark, "skipped_question_remark");
                    sessionQuestion.setReviseListColor(getResources().getColor(R.color.galridex_blue));
                    if (sessionQuestion.getQuestionType().equals("objective")
                            || sessionQuestion.getQuestionType().equals("multichoice")) {
                        for (int c = 0; c < questionAnswers.length(); c++,c = (byte)c) {
                            String op = questionAnswers.getString(c);
                            for (byte p = 0; p < sessionQuestion.getOptions().size(); p++, p = (byte) p) {
                                if (sessionQuestion.getOptions().get(p).getOptionId().equals(op)) {
                                    option = sessionQuestion.getOptions().get(p);
                                    option.setColor(getResources().getColor(R.color.green_button));
                                }
                            }
                        }
                    }
                }
                sessionQuestion.setSolutionRemark(solutionRemark);
            }
            // Derived from the total rather than from the incorrect list: 10 questions with 6
            // right and 2 skipped gives 2 wrong.
            int wrong = totalQuestions - (skippedCount + correctCount);
            // Marks obtained are passed as text with two decimals, so 15.0 becomes "15.00"; total
            // marks go as a plain double.
            DecimalFormat df = new DecimalFormat("0.00");

            Intent intent = new Intent(AssessmentPlayerActivity2.this, CourseAssessmentAnalyticsActivity.class);
            intent.putExtra("ASSESSMENT_id", assessmentId);
            intent.putExtra("ASSESSMENT_TITLE", assessmentTitle);
            intent.putExtra("ASSESSMENT_TYPE", assessmentType);
            intent.putExtra("IS_COURSE_DOWNLOADED", isCourseDownloaded);
            intent.putExtra("IS_CONTROLLED_FLOW", isControlledFlow);
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", courseType);
            intent.putExtra("INDEX", itemIndex);
            intent.putExtra("BOOKMARK_SUPPORT", assessmentSession.isBookmarkSupported());
            intent.putExtra("TOTAL_QUESTION", totalQuestions);
            intent.putExtra("CORRECT_COUNT", correctCount);
            intent.putExtra("INCORRECT_COUNT", wrong);
            intent.putExtra("SKIPPED_COUNT", skippedCount);
            intent.putExtra("TIME_TAKEN_IN_SECS", timeTakenSecs);
            intent.putExtra("IS_COMPLETED", true);
            intent.putExtra("MARKS_OBTAINED", df.format(obtainedMarks));
            intent.putExtra("TOTAL_MARKS", totalMarks);
            startActivity(intent);
            // The session is released before finish, so the analytics screen receives everything
            // it needs through the intent extras.
            assessmentSession.releaseSession();
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(AssessmentPlayerActivity2.this,
                    appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used for tests outside a course; the analytics screen gets the ids and the post-submit
     * message, and the player closes.
     */
    private void openAnalytics() {
        Intent intent = new Intent(AssessmentPlayerActivity2.this, AssessmentAnalyticsActivity.class);
        intent.putExtra("ASSESSMENT_id", assessmentId);
        intent.putExtra("ASSESSMENT_TITLE", assessmentTitle);
        intent.putExtra("ASSESSMENT_TYPE", assessmentType);
        intent.putExtra("INSTANT_REPORT", instantReportMode);
        intent.putExtra("POST_SUBMIT_MESSAGE", assessmentSession.getPostSubmitMessage());
        startActivity(intent);
        finish();
    }

    /**
     * Online, adds the seconds to timeTakenSecs and posts them. Offline with a downloaded course,
     * it stores them through readerPrefs for later. Offline without a download, the seconds are
     * dropped and timeTakenSecs is left unchanged.
     */
    private synchronized void sendTimeUpdate(int timeInSeconds) {
        if (Utility.isNetworkConnected(AssessmentPlayerActivity2.this)) {
            timeTakenSecs += timeInSeconds;
            timeUpdateParams.put("itemId", assessmentId);
            timeUpdateParams.put("time", String.valueOf(timeInSeconds));
            timeUpdateParams.put("apiVersion", "2");
            try {
                ApiClient.post("/courses/" + courseId + "/time/update", timeUpdateParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
        } else if (isCourseDownloaded) {
            timeTakenSecs += timeInSeconds;
            readerPrefs.addCourseAndroidTime(courseId, assessmentId, timeInSeconds);
        }
    }

    /**
     * Sends the seconds since the last tick when the screen pauses; integer division truncates, so
     * 90,700 ms since the last update reports 90 seconds. Preview sessions send nothing.
     */
    private void reportElapsedTime() {
        if (assessmentSession.isPreview()) return;
        AsyncTask ar = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                long currentTime = System.currentTimeMillis();
                int timeSpent = (int) ((currentTime - lastTimeUpdate) / 1000);
                sendTimeUpdate(timeSpent);
                return null;
            }
        };
        ar.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
    }

    /**
     * Only one upload runs at a time; a new pick cancels the one still running.
     */
    private void startUpload(Uri uri, long fileSize, String fileName) {
        if (uploadTask != null) uploadTask.cancel(true);
        uploadTask = new UploadFileTask(uri, fileSize, fileName);
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * SD-card courses use the SD base path; other courses use the regular base path plus the user
     * id. The course id is then appended, so base "/data/x", user "u1" and course "c9" give
     * "/data/x/u1/c9".
     */
    @Override
    public String getContentPath() {
        String contentPath = courseType.equalsIgnoreCase("sdcard") ?
                readerPrefs.getDownloadBasePath("sdcard") :
                readerPrefs.getDownloadBasePath("") + File.separator + appLevel.getUserId();
        contentPath += (File.separator + courseId);
        return contentPath;
    }

    /**
     * True only for a course assessment whose course is downloaded, so the flag never holds for a
     * standalone test.
     */
    @Override
    public boolean isCourseDownloaded() {
        return isCourseAssessment && isCourseDownloaded;
    }

    /**
     * The pager treats both gated flow and bookmark mode as read-only.
     */
    @Override
    public boolean isReadOnly() {
        return hideNotVisited || bookmarkMode;
    }

    @Override
    public String getAssessmentId() {
        return assessmentId;
    }

    @Override
    public String getCourseId() {
        return courseId;
    }

    @Override
    public boolean isRevisionMode() {
        return isReviewMode;
    }

    /**
     * Puts the question number and the reason into the overlay text and shows the overlay until
     * hideDisabledQuestion is called.
     */
    @Override
    public void showDisabledQuestion(int questionNo, String reason) {
        disabledQuestionText.setText(getString(R.string.quiz_disabled_question_text,
                questionNo, reason));
        overlayContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideDisabledQuestion() {
        overlayContainer.setVisibility(View.GONE);
    }

    /**
     * Request code 1234 ties the chooser result to onActivityResult, which starts the upload for
     * this question id.
     */
    @Override
    public void pickFile(String questionId) {
        this.currentQuestionId = questionId;
        Intent intent = Intent.createChooser(Utility.createFilePickerIntent(),
                appLevel.getLocalizedString(R.string.select_file, "select_file"));
        startActivityForResult(intent, 1234);
    }

    @Override
    public void removeUploadedFile(String questionId) {
        // Records the target question first, because RemoveFileTask reads currentQuestionId when
        // it runs.
        this.currentQuestionId = questionId;
        new RemoveFileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any failure here, such as missing data, a null cursor or a missing column, ends in the
        // open-file toast instead of an upload.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            try {
                Uri fileUri = data.getData();
                ContentResolver contentResolver = getContentResolver();
                try (Cursor c = contentResolver.query(fileUri, null, null, null, null)) {
                    int nameIndex = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = c.getColumnIndex(OpenableColumns.SIZE);
                    // The provider returns one row describing the picked document, with its
                    // display name and size in bytes.
                    c.moveToFirst();
                    startUpload(fileUri, c.getLong(sizeIndex), c.getString(nameIndex));
                }
            } catch (Exception e) {
                Toast.makeText(AssessmentPlayerActivity2.this,
                        appLevel.getLocalizedString(R.string.open_file_error, "open_file_error"), Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void addBookmark(String questionId) {
        // The string handed over is parsed with Integer.parseInt in the task and used as a
        // position among the session questions.
        new AddBookmarkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, questionId);
    }

    @Override
    public void removeBookmark(String questionId) {
        new RemoveBookmarkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, questionId);
    }

    /**
     * Check whether JSON array contains an specific value
     */
    public boolean containsAnswer(JSONArray inputArray, String matchValue) {
        boolean result = false;
        for (int i = 0; i < inputArray.length(); i++) {
            try {
                if (inputArray.get(i).equals(matchValue)) result = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Subtract one JSON array from another
     */
    public JSONArray subtractAnswers(JSONArray inputArray, JSONArray toBeRemoved) {
        JSONArray resultingArray = inputArray;
        try {
            ArrayList<String> input = new ArrayList<String>();
            for (int i = 0, n = inputArray.length() ; i < n; i++) {
                input.add(inputArray.get(i).toString());
            }

            ArrayList<String> items = new ArrayList<String>();
            if (toBeRemoved != null) {
                for (int i = 0; i < toBeRemoved.length(); i++) {
                    items.add(toBeRemoved.get(i).toString());
                }
            }

            input.removeAll(items);
            resultingArray = new JSONArray(input);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultingArray;
    }

    /**
     * Opening the drawer rebuilds the question list on every opening during an attempt; in review
     * mode it does so only after a language change.
     */
    public void toggleDrawer() {
        if (!drawerOpen) {
            drawerOpen = true;
            drawerLayout.openDrawer(Gravity.START);
            if (!isReviewMode || languageChanged) {
                languageChanged = false;
                AssessmentLeftFragment2.refreshQuestionList();
            }
        } else {
            drawerOpen = false;
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Back closes an open drawer first. During an attempt it asks for confirmation once; in review
     * or bookmark mode, or while the dialog is already up, it leaves normally.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            toggleDrawer();
        } else if (!isReviewMode && !exitDialogShown && !bookmarkMode) {
            exitDialogShown = true;
            String message = (isCourseAssessment) ?
                    appLevel.getLocalizedString(R.string.cancel_test_alert_course, "cancel_test_alert_course") :
                    appLevel.getLocalizedString(R.string.cancel_test_alert, "cancel_test_alert");
            AlertDialog dialog = new AlertDialog.Builder(AssessmentPlayerActivity2.this)
                    .setTitle(appLevel.getLocalizedString(R.string.cancel_test_label, "cancel_test_label"))
                    .setMessage(message)
                    .setCancelable(false)
                    .setNegativeButton(appLevel.getLocalizedString(R.string.cancel_test_label, "cancel_test_label"), this::confirmExitTest)
                    .setPositiveButton(appLevel.getLocalizedString(R.string.continue_label, "continue_label"), this::dismissExitDialog)
                    .create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        } else super.onBackPressed();
    }

    /**
     * Confirming saves the answers in the background, except for SD-card courses. Non-live tests
     * then release the session and finish at once, so the save's result is dropped by the
     * isFinishing check in onPostExecute. Live tests stay open.
     */
    private void confirmExitTest(DialogInterface dialogInterface, int id) {
        if (!isCourseAssessment || !Utility.isSdCard(courseType)) {
            SubmitAssessmentTask submit = new SubmitAssessmentTask(false);
            submit.execute();
        }
        dialogInterface.dismiss();
        exitDialogShown = false;
        if (!assessmentType.equalsIgnoreCase("live")) {
            assessmentSession.releaseSession();
            finish();
        }
    }

    private void dismissExitDialog(DialogInterface dialogInterface, int id) {
        dialogInterface.dismiss();
        exitDialogShown = false;
    }

    /**
     * Only one report is in flight; an earlier one is cancelled. The question key of the current
     * page goes with the text.
     */
    @Override
    public void onReport(String reportText) {
        if (errorReportTask != null) errorReportTask.cancel(true);
        String questionId = pagerAdapter.getQuestionKey(questionPager.getCurrentItem());
        errorReportTask = new ErrorReportTask();
        errorReportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reportText, questionId);
    }

    @Override
    public String getLanguageKey() {
        return languageKey;
    }

    /**
     * Serves a page resource from the encrypted course content. The URL is decoded and its last
     * path segment is used as the file name. A decrypt manager that is already active is used
     * directly; otherwise one is built for a content tree or for a plain path. The listed crypto
     * and I/O errors make it return null.
     */
    @Override
    public WebResourceResponse interceptRequest(String url) {
        try {
            url = URLDecoder.decode(url);
            String fileName = url.substring(url.lastIndexOf('/') + 1);
            CourseDecryptManager cdm = CourseDecryptManager.activeInstance;
            if (cdm != null) {
                return (cdm.getResourceResponse(url, assessmentId, fileName));
            } else {
                String contentPath = getContentPath();
                // A content URI means the course sits in a document tree; the course folder is
                // looked up by exact name first, then by the first entry whose name contains the
                // course id.
                if (contentPath.startsWith("content")) {
                    DocumentFile sdDir = DocumentFile.fromTreeUri(AssessmentPlayerActivity2.this, Uri.parse(contentPath));
                    DocumentFile configFile = sdDir.findFile(courseId);
                    if (configFile == null) {
                        DocumentFile[] files = sdDir.listFiles();
                        if (files != null) {
                            for (DocumentFile curFile : files) {
                                if (curFile.getName().contains(courseId)) {
                                    configFile = sdDir.findFile(curFile.getName());
                                    break;
                                }
                            }
                        }
                    }
                    cdm = CourseDecryptManager.forDocument(AssessmentPlayerActivity2.this, courseId, configFile);
                } else {
                    // A plain file path builds the manager straight from the course id and the
                    // directory.
                    cdm = CourseDecryptManager.forPath(courseId, contentPath);
                }
                return cdm.getResourceResponse(url, assessmentId, fileName);
            }
        } catch (IOException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Selects the spinner entry matching the given value without moving to another question
     */
    public void selectSpinnerItem(String spinnerVal) {
        // Returns early when the entry is already selected; otherwise it records the name before
        // setSelection, so the item listener sees no change and doesn't jump.
        if (spinnerVal.equalsIgnoreCase(selectedLanguageName)) return;
        int position = -1;
        for (byte k = 0; k < languageNames.size(); k++,k = (byte)k) {
            if (languageNames.get(k).equalsIgnoreCase(spinnerVal)) {
                position = k;
                break;
            }
        }
        if (position >= 0) {
            selectedLanguageName = spinnerVal;
            languageSpinner.setSelection(position);
        }
    }

    /**
     * Free paging: Prev is hidden on the first page and Next on the last, and with one question
     * the whole bar goes. The check button is hidden except in a gated attempt.
     */
    public void updatePagingButtons(int position) {
        if (isReviewMode || !hideNotVisited)
            checkButton.setVisibility(View.GONE);
        boolean isFirst = (position == 0);
        boolean isLast = (position == (questionCount - 1));
        if (isFirst && isLast) {
            bottomContainer.setVisibility(View.GONE);
        } else if (isFirst) {
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        } else if (isLast) {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gated paging. Next appears only after the question shows its instant solution, and until
     * then Check takes its place. On the last or only page Check stays, relabelled as Submit once
     * the solution is shown, and on the last page the top Submit appears too.
     */
    public void updateNavigationButtons(int position) {
        QuestionEntity question = assessmentSession.getQuestion(position);
        boolean isInstantSolution = question.isShowInstantSolution();
        boolean isFirst = (position == 0);
        boolean isLast = (position == (questionCount - 1));
        if (isFirst && isLast) {
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.GONE);
            checkButton.setVisibility(View.VISIBLE);
            if (isInstantSolution) {
                checkButton.setText(appLevel.getLocalizedString(com.paytm.pgsdk.R.string.submit, "submit"));
            } else {
                checkButton.setText(checkLabel);
            }
        } else if (isFirst) {
            prevButton.setVisibility(View.INVISIBLE);
            if (isInstantSolution) {
                nextButton.setVisibility(View.VISIBLE);
                checkButton.setVisibility(View.GONE);
            } else {
                nextButton.setVisibility(View.GONE);
                checkButton.setVisibility(View.VISIBLE);
            }
        } else if (isLast) {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
            checkButton.setVisibility(View.VISIBLE);
            if (isInstantSolution) {
                checkButton.setText(appLevel.getLocalizedString(com.paytm.pgsdk.R.string.submit, "submit"));
                submitButton.setVisibility(View.VISIBLE);
            } else {
                checkButton.setText(checkLabel);
                submitButton.setVisibility(View.INVISIBLE);
            }
        } else {
            prevButton.setVisibility(View.VISIBLE);
            if (isInstantSolution) {
                nextButton.setVisibility(View.VISIBLE);
                checkButton.setVisibility(View.GONE);
            } else {
                nextButton.setVisibility(View.GONE);
                checkButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only ever shows the button on the last page; moving back afterwards leaves it visible, and
     * only review mode hides it here.
     */
    public void updateSubmitButton(int position) {
        if (isReviewMode) {
            submitButton.setVisibility(View.INVISIBLE);
        } else if (position == (questionCount - 1)) {
            submitButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This function is to be called once user is done with the assessment.
     */
    public void showSubmitResultDialog() {
        // Preview sessions cannot be submitted; a toast explains this and no dialog opens.
        if (assessmentSession.isPreview()) {
            Toast.makeText(AssessmentPlayerActivity2.this,
                    getString(R.string.preview_mode_action_alert), Toast.LENGTH_SHORT).show();
            return;
        }
        // A play icon on the timer while the dialog is open; onResultDismiss switches it back to
        // pause.
        timerText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.ic_play), null, null, null);
        final Dialog resultDialog = new Dialog(AssessmentPlayerActivity2.this);
        resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        resultDialog.setContentView(R.layout.assessment_result_dialog);
        resultDialog.setCanceledOnTouchOutside(false);
        resultDialog.setCancelable(false);

        TextView answeredCountView = resultDialog.findViewById(R.id.answered_text_count);
        TextView skippedCountView = resultDialog.findViewById(R.id.skipped_text_count);
        TextView unattemptedCountView = resultDialog.findViewById(R.id.unattempted_text_count);

        TextView notVisitedLabel = resultDialog.findViewById(R.id.not_visited_label);
        TextView answeredLabel = resultDialog.findViewById(R.id.answered_label);
        TextView skippedLabel = resultDialog.findViewById(R.id.skipped_label);

        TextView timeLimitTextView = resultDialog.findViewById(R.id.time_left_textview);

        Button continueTest = resultDialog.findViewById(R.id.continue_test);
        Button submitButton = resultDialog.findViewById(R.id.submit_test);

        TextView submitMsg = resultDialog.findViewById(R.id.submit_msg);
        submitMsg.setText(appLevel.getLocalizedString(R.string.assessment_result_alert, "assessment_result_alert"));
        submitButton.setText(appLevel.getLocalizedString(com.paytm.pgsdk.R.string.submit, "submit"));
        notVisitedLabel.setText(appLevel.getLocalizedString(R.string.notvisited, "notvisited"));
        answeredLabel.setText(appLevel.getLocalizedString(R.string.answered, "answered"));
        skippedLabel.setText(appLevel.getLocalizedString(R.string.skipped, "skipped"));

        // The not-visited row is hidden in gated flow, where pages can't be skipped over.
        if (hideNotVisited) {
            View notVisitedCont = resultDialog.findViewById(R.id.not_visited_container);
            notVisitedCont.setVisibility(View.GONE);
        }

        // Course tests show the remaining time only while a visible countdown runs.
        if (isCourseAssessment) {
            if (timeLimitMillis > 0 && timerText.getVisibility() == View.VISIBLE) {
                timeLimitTextView.setVisibility(View.VISIBLE);
                timeLimitTextView.setText(appLevel.getLocalizedFormat(R.string.test_time_left_label,
                        "test_time_left_label", timerText.getText().toString()));
            } else {
                timeLimitTextView.setVisibility(View.GONE);
            }
            // Minimum time rule: a 20-minute minimum needs timeTakenSecs of at least 1200, so at
            // 900 the Submit button is removed and the message turns red.
            int minTimeInMins = assessmentSession.getMinTimeMinutes();
            if (minTimeInMins > 0 && ((minTimeInMins * 60) > timeTakenSecs)) {
                submitButton.setVisibility(View.GONE);
                submitMsg.setText(appLevel.getLocalizedFormat(R.string.test_min_time_alert, "test_min_time_alert", minTimeInMins));
                submitMsg.setTextColor(getResources().getColor(R.color.galridex_red_light));
            }
        }

        continueTest.setOnClickListener(v -> onResultContinueClick(resultDialog, v));
        submitButton.setOnClickListener(v -> onResultSubmitClick(resultDialog, v));

        // This sets the time-left text for every test type, while only the course branch above
        // changes the view's visibility.
        timeLimitTextView.setText(appLevel.getLocalizedFormat(R.string.test_time_left_label,
                "test_time_left_label", timerText.getText().toString()));

        // The static counters are read at the moment the dialog opens, so its numbers reflect page
        // changes up to then.
        answeredCountView.setText(String.valueOf(answeredCount));
        skippedCountView.setText(String.valueOf(skippedCount));
        unattemptedCountView.setText(String.valueOf(unattemptedCount));

        resultDialog.setOnDismissListener(this::onResultDismiss);
        resultDialog.show();
    }

    /**
     * Streams one picked file as a multipart POST with a fixed length. The "file" object from the
     * server reply is saved into the session for the current question, and the pages are redrawn.
     */
    private class UploadFileTask extends AsyncTask<Void, Integer, String>{
        private JSONObject uploadedFile;
        private Uri fileUri;
        private long fileSize;
        private String fileName;
        private Dialog progressDialog;

        /**
         * The progress dialog is built in the constructor, so the task has to be created on the
         * main thread, as startUpload does.
         */
        private UploadFileTask(Uri uri, long size, String name) {
            fileUri = uri;
            fileSize = size;
            fileName = name;
            progressDialog = new Dialog(AssessmentPlayerActivity2.this);
            progressDialog.setContentView(R.layout.upload_file_progress);
            TextView labelText = progressDialog.findViewById(R.id.label);
            labelText.setText(appLevel.getLocalizedString(R.string.uploading_file, "uploading_file"));
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Ids and the session token go in the query string; the organisation, user and session
            // ids are URL-encoded, the device id is appended as it is.
            String url = "courses/" + courseId + "/assessments/" + assessmentId + "/questions/" +
                    currentQuestionId + "/mobile/upload";
            url = ("https://api.example/readerapi/" + url) + "?orgId=" + URLEncoder.encode(appLevel.getOrganisationId());
            url += ("&userId=" + URLEncoder.encode(appLevel.getUserId()) + "&authToken=" + URLEncoder.encode(appLevel.getSessionId()) +
                    "&mobile=mobile&version=" + appLevel.getDeviceId());
            // This is a static switch, so it turns off redirect following for HttpURLConnection
            // instances opened afterwards in the process.
            HttpsURLConnection.setFollowRedirects(false);
            HttpsURLConnection conn = null;
            DataOutputStream dos;
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            String boundary = "---------------------------boundary";
            // Closing delimiter written after the file bytes; its length is counted into the
            // declared file length below.
            String endBoundary = lineEnd + "--" + boundary + twoHyphens + lineEnd;
            int bytesRead;
            byte[] buffer;
            final int maxBufferSize = 1024;
            try {
                URL url1 = new URL(url);
                conn = (HttpsURLConnection) url1.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                conn.setDoOutput(true);

                // The metadata part is sent with an empty body.
                String metaDataParames = "--" + boundary+"\r\n" +
                        "Content-Disposition: form-data; name=\"metadata\"\r\n\r\n" +
                        "\r\n";

                String fileContentType = "application/octet-stream";
                String fileHeader = "-----------------------------boundary\r\n" +
                        "Content-Disposition: form-data; name=\"fileToUpload\"; filename=\"" + fileName + "\"\r\n" +
                        "Content-Type: "+fileContentType+"\r\n" +
                        "Content-Transfer-Encoding: binary\r\n";

                // The declared part length covers the file bytes plus the closing delimiter.
                long fileSizeForMeta = fileSize + endBoundary.length();
                fileHeader += "Content-length: " + fileSizeForMeta + "\r\n";
                fileHeader += "\r\n";

                String postData = metaDataParames + fileHeader;
                // Fixed-length streaming needs the exact byte count in advance; writeBytes writes
                // one byte per char, so each header string's length equals its byte count.
                long requestLength = postData.length() + fileSizeForMeta;
                conn.setRequestProperty("Content-length", "" + requestLength);
                conn.setFixedLengthStreamingMode((int) requestLength);
                // Hostname checks go through isTrustedHost for this connection only.
                conn.setHostnameVerifier(AssessmentPlayerActivity2::isTrustedHost);
                conn.connect();
                dos = new DataOutputStream(conn.getOutputStream());
                dos.writeBytes(postData);
                dos.flush();
                buffer = new byte[maxBufferSize];
                // The file is copied in 1024-byte chunks straight from the content resolver, so it
                // is never held in memory whole.
                try (InputStream is = getContentResolver().openInputStream(fileUri);
                     BufferedInputStream bis = new BufferedInputStream(is)) {
                    while ((bytesRead = bis.read(buffer)) != -1) {
                        dos.write(buffer, 0, bytesRead);
                        dos.flush();
                    }
                }
                dos.writeBytes(endBoundary);
                dos.flush();
                dos.close();
                StringBuilder sb = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null)
                        sb.append(line);
                }
                // Only a reply with "response" set to true stores the returned file. Any other
                // reply still returns "true" but leaves uploadedFile null, which onPostExecute
                // treats as failure.
                JSONObject retJSON = new JSONObject(sb.toString());
                boolean isSuccess = retJSON.optBoolean("response", false);
                if (isSuccess)
                    this.uploadedFile = retJSON.getJSONObject("file");
            } catch (Exception e) {
                e.printStackTrace();
                return "false";
            } finally {
                if (conn != null) conn.disconnect();
            }
            return "true";
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            // On success the session records the file for currentQuestionId, and the pages redraw
            // to show it.
            if (result.equals("true") && uploadedFile != null) {
                try {
                    assessmentSession.saveUploadedFile(currentQuestionId, uploadedFile);
                    pagerAdapter.notifyDataChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(AssessmentPlayerActivity2.this,
                        appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Accepts a host only when its name occurs inside the fixed upload base address string and the
     * platform's default hostname verifier also accepts the session.
     */
    private static boolean isTrustedHost(String hostname, SSLSession session) {
        return "https://api.example/readerapi/".contains(hostname)
                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    /**
     * Posts an error report for the current question. Results come back as "true", "false" or
     * "no_internet", and onPostExecute maps each one to a toast.
     */
    public class ErrorReportTask extends AsyncTask<String, Void, String>{
        @Override
        protected String doInBackground(String... params) {
            try {
                if (!Utility.isNetworkConnected(AssessmentPlayerActivity2.this)) {
                    return "no_internet";
                }

                Map<String, String> parametes = new HashMap<String, String>();
                parametes.put("title", assessmentTitle);
                // On the course platform the question key is sent as "qid"; elsewhere the 1-based
                // currentQuestionNo is sent as "qno".
                parametes.put((readerPrefs.isCoursePlatform()) ? "qid" : "qno",
                        (readerPrefs.isCoursePlatform()) ? params[1] : String.valueOf(currentQuestionNo));
                parametes.put("description", params[0]);

                HttpResponse response = ApiClient.post("/assessments/" + assessmentId + "/errorReport", parametes);
                if (response.getStatusCode() == 200)
                    return "true";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The sheet's Submit is re-enabled in every case; a plain failure keeps the sheet open
            // so the user can try again, while success and no-network close it.
            if (errorReportDialog != null)
                errorReportDialog.enableSubmit();
            String message;
            switch (result) {
                case "true":
                    if (errorReportDialog != null)
                        errorReportDialog.dismiss();
                    message = appLevel.getLocalizedString(R.string.error_reported_msg, "error_reported_msg");
                    Toast.makeText(AssessmentPlayerActivity2.this, message, Toast.LENGTH_SHORT).show();
                    break;
                case "false":
                    message = appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong");
                    Toast.makeText(AssessmentPlayerActivity2.this, message, Toast.LENGTH_SHORT).show();
                    break;
                case "no_internet":
                    if (errorReportDialog != null)
                        errorReportDialog.dismiss();
                    message = appLevel.getLocalizedString(R.string.no_internet_connection2,
                            "no_internet_connection2");
                    Toast.makeText(AssessmentPlayerActivity2.this, message, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    return;
            }
        }
    }

    /**
     * finalSubmit true is the user's submit, with a spinner and two calls, attempted-update then
     * submit. false is an autosave or exit save that makes only the update call.
     */
    private class SubmitAssessmentTask extends AsyncTask<Void, Void, String> {
        String submitResponse;
        /**
         * Default response used when a post throws, so the status checks below still have an
         * object to read.
         */
        HttpResponse response = new HttpResponse("", Utility.retryCount);
        boolean finalSubmit;
        long elapsedMillis;

        SubmitAssessmentTask(boolean finalSubmit) {
            this.finalSubmit = finalSubmit;
            // Elapsed time is fixed when the task is built: started 300,000 ms ago with 120,000 ms
            // from earlier sittings gives totalTime 420,000.
            elapsedMillis = (new Date()).getTime() - sessionStart + previousElapsed;
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("totalTime", "" + elapsedMillis);

            if (isCourseAssessment)
                parameters.put("courseId", courseId);

            // Every save sends the full answers object as JSON text, never a difference from the
            // last save.
            if (assessmentSession.getAnswers() != null) {
                parameters.put("answers", assessmentSession.getAnswers().toString());
                try {
                    if (isCourseAssessment && assessmentSession.hasSubjectiveQuestions())
                        parameters.put("hasSubjectiveQuestions", "true");
                    // Course tests with subjective questions flag this to the server so it can
                    // treat the attempt accordingly.
                    response = ApiClient.post("assessments/" + assessmentId + "/questions/attempted/update", parameters);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                }
                // The submit call is made only after the answers update returns 200, so a
                // submission always follows a successful save.
                if (response.getStatusCode() == 200) {
                    if (finalSubmit) {
                        parameters.clear();
                        if (isCourseAssessment) {
                            parameters.put("courseId", courseId);
                            parameters.put("apiVersion", "2");
                        }
                        try {
                            response = ApiClient.post("v1/assessments/" + assessmentId.trim() + "/submit", parameters);
                        } catch (IllegalStateException | IOException e) {
                            e.printStackTrace();
                        }
                        if (response.getStatusCode() == 200) {
                            if (isCourseAssessment)
                                submitResponse = response.getBody();
                            return "true";
                        } else {
                            return "false";
                        }
                    }
                    return "true";
                } else {
                    // A session-conflict body is passed back word for word, so onPostExecute can
                    // sign the user out.
                    if (response.getBody().trim().equals("Auth token do not match")) {
                        return response.getBody().trim();
                    } else {
                        boolean isNetworkConnected;
                        // A failure is labelled "no_internet" only when the device has no
                        // connection; both labels add one to retryCount.
                        if (response.getStatusCode() != 200 && !Utility.isNetworkConnected(AssessmentPlayerActivity2.this)) {
                            isNetworkConnected = false;
                        } else {
                            isNetworkConnected = true;
                        }

                        if (!isNetworkConnected) {
                            retryCount++;
                            return "no_internet";
                        }

                        if (response.getStatusCode() != 200) retryCount++;
                        return "false";
                    }
                }
            } else if (finalSubmit) {
                // With no answers object, a final submit fails, while a background save has
                // nothing to send and counts as done.
                return "false";
            } else {
                return "true";
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A final submit stops autosave and the countdown before the network calls, so neither
            // can fire during or after submitting.
            if (finalSubmit) {
                stopAutoSave();
                if (activeCountdown != null)
                    activeCountdown.cancel();
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(AssessmentPlayerActivity2.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(appLevel.getLocalizedString(R.string.saving, "saving"));
                }

                if (!progressDialog.isShowing())
                    progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Once the activity is finishing, results are ignored, including a failed save started
            // by the exit dialog.
            if (isFinishing()) return;
            String message;
            if (finalSubmit) {
                dismissProgressDialog();
                if (result.equals("true")) {
                    // Non-course tests record the submitted id for the store detail screen, then
                    // open analytics or, for live tests, show the success message.
                    if (!isCourseAssessment) {
                        StoreAssessmentDetailActivity.submittedAssessmentId = assessmentId;
                        if (!assessmentType.equalsIgnoreCase("live")) {
                            openAnalytics();
                        } else {
                            if (assessmentSession.getPostSubmitMessage() == null || assessmentSession.getPostSubmitMessage().isEmpty())
                                message = appLevel.getLocalizedString(R.string.answerssubmitted, "answerssubmitted");
                            else
                                message = assessmentSession.getPostSubmitMessage();
                            if (instantReportMode) {
                                openAnalytics();
                            } else {
                                new AlertDialog.Builder(AssessmentPlayerActivity2.this)
                                        .setTitle(appLevel.getLocalizedString(R.string.successfully_submitted, "successfully_submitted"))
                                        .setMessage(message)
                                        .setCancelable(true)
                                        .setPositiveButton(appLevel.getLocalizedString(us.zoom.core.R.string.ok, "ok"), SubmitAssessmentTask.this::finishAfterSubmit)
                                        .show();
                            }
                        }
                    } else {
                        // Course tests stop time tracking, then show a success dialog (live tests,
                        // or tests with subjective questions that await grading) or go straight to
                        // course analytics.
                        stopTimeTracker();
                        if (assessmentType.equalsIgnoreCase("live")) {
                            if (assessmentSession.getPostSubmitMessage() == null || assessmentSession.getPostSubmitMessage().isEmpty())
                                message = appLevel.getLocalizedString(R.string.answerssubmitted, "answerssubmitted");
                            else
                                message = assessmentSession.getPostSubmitMessage();
                            new AlertDialog.Builder(AssessmentPlayerActivity2.this)
                                    .setTitle(appLevel.getLocalizedString(R.string.successfully_submitted, "successfully_submitted"))
                                    .setMessage(message)
                                    .setCancelable(false)
                                    .setPositiveButton(appLevel.getLocalizedString(us.zoom.core.R.string.ok, "ok"), SubmitAssessmentTask.this::finishAfterLiveSubmit)
                                    .show();
                        } else if (assessmentSession.hasSubjectiveQuestions()) {
                            new AlertDialog.Builder(AssessmentPlayerActivity2.this)
                                    .setTitle(appLevel.getLocalizedString(R.string.successfully_submitted, "successfully_submitted"))
                                    .setMessage(appLevel.getLocalizedString(R.string.subjective_question_on_submit_msg, "subjective_question_on_submit_msg"))
                                    .setCancelable(false)
                                    .setPositiveButton(appLevel.getLocalizedString(us.zoom.core.R.string.ok, "ok"), SubmitAssessmentTask.this::finishAfterSubjective)
                                    .show();
                        } else {
                            Intent intent = new Intent(AssessmentPlayerActivity2.this, CourseAssessmentAnalyticsActivity.class);
                            intent.putExtra("ASSESSMENT_id", assessmentId);
                            intent.putExtra("ASSESSMENT_TITLE", assessmentTitle);
                            intent.putExtra("ASSESSMENT_TYPE", assessmentType);
                            intent.putExtra("IS_COURSE_DOWNLOADED", isCourseDownloaded);
                            intent.putExtra("IS_CONTROLLED_FLOW", isControlledFlow);
                            intent.putExtra("COURSE_ID", courseId);
                            intent.putExtra("COURSE_TYPE", courseType);
                            intent.putExtra("INDEX", itemIndex);
                            intent.putExtra("IS_COMPLETED", false);
                            intent.putExtra("BOOKMARK_SUPPORT", assessmentSession.isBookmarkSupported());
                            // IS_COMPLETED false tells the analytics screen to use its own data
                            // rather than locally computed scores, which only showCourseResults
                            // sends.
                            intent.putExtra("IS_LIVE_TEST", assessmentType.equals("livetest"));
                            assessmentSession.releaseSession();
                            startActivity(intent);
                            finish();
                        }
                    }
                } else {
                    Toast.makeText(AssessmentPlayerActivity2.this,
                            appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"),
                            Toast.LENGTH_LONG).show();
                }
            } else if (result.equals("true")) {
                // A successful background save is silent.
                return;
            } else if (result.equals("Auth token do not match")) {
                // A session conflict cancels this task, drops the session, shows the second-login
                // message and closes the player.
                cancel(true);
                assessmentSession.releaseSession();
                Utility.showSecondLoginMessage(AssessmentPlayerActivity2.this);
                AssessmentPlayerActivity2.this.finish();
                return;
            } else {
                // Background failures show a toast only on the first failure in this activity;
                // later ones stay silent because retryCount is never reset here.
                if (retryCount != 1) return;
                if (result.equals("false")) {
                    message = appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong");
                } else if (result.equals("no_internet")) {
                    message = appLevel.getLocalizedString(R.string.no_internet_message_while_submitting_test,
                            "no_internet_message_while_submitting_test");
                } else {
                    return;
                }
                Toast.makeText(AssessmentPlayerActivity2.this, message, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Each success dialog button resets the session and closes the player.
         */
        private void finishAfterLiveSubmit(DialogInterface dialog, int which) {
            assessmentSession.resetSession();
            dialog.dismiss();
            AssessmentPlayerActivity2.this.finish();
        }

        private void finishAfterSubjective(DialogInterface dialog, int which) {
            assessmentSession.resetSession();
            dialog.dismiss();
            AssessmentPlayerActivity2.this.finish();
        }

        private void finishAfterSubmit(DialogInterface dialog, int which) {
            assessmentSession.resetSession();
            dialog.dismiss();
            AssessmentPlayerActivity2.this.finish();
        }
    }

    /**
     * Every 60 seconds the tracker reports a full minute and moves lastTimeUpdate forward, so a
     * pause reports only the seconds since the last tick.
     */
    public void createTimeTrackerTask() {
        timeTrackerTask = new TimerTask() {
            private void updateLastTime() {
                lastTimeUpdate = System.currentTimeMillis();
            }

            @Override
            public void run() {
                // The timestamp is set on the main thread, while the network call runs on the
                // timer thread.
                runOnUiThread(this::updateLastTime);
                sendTimeUpdate(60);
            }
        };
    }

    /**
     * Each tick starts a fresh thread that saves only while the screen is visible.
     */
    public void createAutoSaveTask() {
        autoSaveTask  = new TimerTask() {
            private void autoSave() {
                if (isActive)
                    new SubmitAssessmentTask(false).execute();
            }

            @Override
            public void run() {
                new Thread(this::autoSave).start();
            }
        } ;
    }

    /**
     * Saves begin 30 seconds after resume and repeat every 30 seconds; bookmark and preview
     * sessions never autosave.
     */
    public void startAutoSave() {
        if (!bookmarkMode && !assessmentSession.isPreview()) {
            autoSaveTimer = new Timer();
            createAutoSaveTask();
            autoSaveTimer.schedule(autoSaveTask, 30 * 1000, 30 * 1000);
        }
    }

    /**
     * lastTimeUpdate is reset at start, so time spent away from the screen is not reported on the
     * next pause.
     */
    public void startTimeTracker() {
        if (!bookmarkMode && !assessmentSession.isPreview()) {
            timeTracker = new Timer();
            lastTimeUpdate = System.currentTimeMillis();
            createTimeTrackerTask();
            timeTracker.schedule(timeTrackerTask, 60 * 1000, 60 * 1000);
        }
    }

    /**
     * Uses the same guard as startAutoSave, so stopping matches what was started.
     */
    public void stopAutoSave() {
        if (!bookmarkMode && !assessmentSession.isPreview()) {
            if (autoSaveTimer != null) {
                autoSaveTimer.cancel();
                autoSaveTimer = null;
            }
        }
    }

    /**
     * Called on pause, on destroy, when the countdown ends and after a course submit; it has no
     * effect when the tracker is not running.
     */
    public void stopTimeTracker() {
        if (!bookmarkMode && !assessmentSession.isPreview()) {
            if (timeTracker != null) {
                timeTracker.cancel();
                timeTracker = null;
            }
        }
    }

    /**
     * Counts down the time limit, writing h:mm:ss into the timer text and opening the submit
     * dialog when it reaches zero.
     */
    private class CountdownTimer extends CountDownTimer {
        public CountdownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // Ending the countdown stops time tracking and forces the submit dialog, which
            // Continue can then no longer close.
            timerText.setText(getString(R.string._00_00_00));
            stopTimeTracker();
            showSubmitResultDialog();
        }

        @Override
        public void onTick(long millis) {
            // 3,723,000 ms remaining gives 1 hour, 2 minutes and 3 seconds, shown as "01:02:03";
            // hours wrap at 24.
            int seconds = (int) (millis / 1000) % 60;
            String secondsBuffer = "" + seconds;
            int minutes = (int) ((millis / (1000 * 60)) % 60);
            String minutesBuffer = "" + minutes;
            int hours = (int) ((millis / (1000 * 60 * 60)) % 24);
            secondsBuffer = (seconds < 10) ? "0" + seconds : secondsBuffer;
            minutesBuffer = (minutes < 10) ? "0" + minutes : minutesBuffer;
            timerText.setText("0" + hours + ":" + minutesBuffer + ":" + secondsBuffer);
        }
    }

    /**
     * Adds a bookmark for the question at the given position and stores the returned id on it, so
     * it can be removed later. The server's own message is shown whenever one was read.
     */
    private class AddBookmarkTask extends AsyncTask<String, Integer, String> {
        String resultMessage;
        @Override
        protected String doInBackground(String... params) {
            if (Utility.isNetworkConnected(AssessmentPlayerActivity2.this)) {
                QuestionEntity question = assessmentSession.getQuestion(Integer.parseInt(params[0]));
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("courseId", courseId);
                parameters.put("assessmentId", assessmentId);
                // Group members send the group's id as questionId and their own id as
                // subQuestionId.
                if (question.isGroupQuestion()) {
                    parameters.put("questionId", question.getGroupId());
                    parameters.put("subQuestionId", question.getQuestionId());
                } else {
                    parameters.put("questionId", question.getQuestionId());
                }
                HttpResponse response;
                try {
                    response = ApiClient.post("bookmark/assessment/question/add", parameters);
                    if (response.getStatusCode() == 200) {
                        JSONObject responseJSON = new JSONObject(response.getBody());
                        resultMessage = responseJSON.getString("message");
                        // The message is read before the response flag, so a refusal can still
                        // show the server's text.
                        if (responseJSON.getBoolean("response")) {
                            question.setBookMarkId(responseJSON.getString("id"));
                            question.setBookmark(true);
                            return "true";
                        }
                        return "false";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "false";
            } else {
                return "no_internet";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Toast toast;
            String message;
            if (result.equals("true")) {
                toast = Toast.makeText(AssessmentPlayerActivity2.this, resultMessage, Toast.LENGTH_SHORT);
            } else if (result.equals("no_internet")) {
                message = appLevel.getLocalizedString(R.string.nointernet, "nointernet");
                toast = Toast.makeText(AssessmentPlayerActivity2.this, message, Toast.LENGTH_SHORT);
            } else if (resultMessage != null) {
                toast = Toast.makeText(AssessmentPlayerActivity2.this, resultMessage, Toast.LENGTH_SHORT);
            } else {
                message = appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong");
                toast = Toast.makeText(AssessmentPlayerActivity2.this, message, Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    }

    /**
     * Deletes the bookmark by the id saved when it was added, then clears the question's bookmark
     * flag on success.
     */
    private class RemoveBookmarkTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            if (Utility.isNetworkConnected(AssessmentPlayerActivity2.this)) {
                QuestionEntity question = assessmentSession.getQuestion(Integer.parseInt(params[0]));
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("id", question.getBookMarkId());
                try {
                    HttpResponse response = ApiClient.post("bookmark/delete", parameters);
                    if (response.getStatusCode() == 200) {
                        question.setBookmark(false);
                        return "true";
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return "false";
            } else {
                return "no_internet";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            String message;
            if (result.equals("true")) {
                message = appLevel.getLocalizedString(R.string.bookmark_removed_msg, "bookmark_removed_msg");
            } else if (result.equals("no_internet")) {
                message = appLevel.getLocalizedString(R.string.nointernet, "nointernet");
            } else {
                message = appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong");
            }
            Toast.makeText(AssessmentPlayerActivity2.this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the uploaded file of currentQuestionId on the server, with a progress dialog, and
     * drops it from the session on success.
     */
    private class RemoveFileTask extends AsyncTask<Void, Integer, String> {
        private Dialog progressDialog;

        @Override
        protected String doInBackground(Void... voids) {
            if (Utility.isNetworkConnected(AssessmentPlayerActivity2.this)) {
                Map<String, String> parameters = new HashMap<String, String>();
                try {
                    HttpResponse response = ApiClient.post("courses/" + courseId +
                            "/assessments/" + assessmentId + "/questions/" + currentQuestionId +
                            "/file/delete", parameters);
                    if (response.getStatusCode() == 200) {
                        return "true";
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return "no_internet";
            }
            return "false";
        }

        @Override
        protected void onPreExecute() {
            // The dialog is built in onPreExecute, on the main thread, unlike UploadFileTask,
            // which builds its dialog in the constructor.
            progressDialog = new Dialog(AssessmentPlayerActivity2.this);
            progressDialog.setContentView(R.layout.upload_file_progress);
            TextView labelText = progressDialog.findViewById(R.id.label);
            labelText.setText(appLevel.getLocalizedString(R.string.removing_file, "removing_file"));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            String message;
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            // Only a 200 reply removes the file locally; failures leave the session and the page
            // as they were.
            if (result.equals("true")) {
                assessmentSession.removeUploadedFile(currentQuestionId);
                pagerAdapter.notifyDataChanged();
            } else {
                if (result.equals("no_internet")) {
                    message = appLevel.getLocalizedString(R.string.nointernet, "nointernet");
                } else {
                    message = appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong");
                }
                Toast.makeText(AssessmentPlayerActivity2.this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the language key is saved, because everything else is read again from the session
        // in onCreate.
        outState.putString("LANGUAGE_KEY", languageKey);
    }

    /**
     * Leaving the screen stops autosave and, for course tests, reports the seconds since the last
     * tick and stops tracking; review mode skips all of this.
     */
    @Override
    public void onPause() {
        if (!isReviewMode) {
            isActive = false;
            if (isCourseAssessment) {
                reportElapsedTime();
                stopTimeTracker();
            }
            stopAutoSave();
        }
        super.onPause();
    }

    /**
     * Returning to the screen restarts both timers with new Timer objects, because the cancelled
     * ones cannot be reused.
     */
    @Override
    public void onResume() {
        if (!isReviewMode) {
            isActive = true;
            if (isCourseAssessment)
                startTimeTracker();
            startAutoSave();
        }
        super.onResume();
    }

    /**
     * Clears the id, flags the player as finished in the shared PlayerState, and stops every timer
     * and the static countdown, so nothing keeps running after the activity is gone.
     */
    @Override
    public void onDestroy() {
        assessmentId = "";
        PlayerState.playerFinished = true;
        PlayerState.playerRunning = false;

        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
            autoSaveTimer = null;
        }
        if (activeCountdown != null) {
            activeCountdown.cancel();
            activeCountdown = null;
        }

        if (isCourseAssessment)
            stopTimeTracker();

        dismissProgressDialog();
        super.onDestroy();
    }
}
