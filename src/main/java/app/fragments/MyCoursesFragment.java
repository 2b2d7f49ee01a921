/*
 * Shows the user's enrolled courses in a grid and handles the open, import, archive and
 * certificate actions that MyCoursesAdapter reports back. Setup runs in onAttach, then
 * onCreateView, then onActivityCreated, which builds the adapter over the shared bookList and
 * starts CoursesLoadTask if that list is empty. A load first pushes offline reports and analytics,
 * then fetches the course list, caches a non-empty response through FileStore, and falls back to
 * that cache when there is no network. onPostExecute copies the task's own list into bookList and
 * shows either the grid or an empty state. The static flags let other screens ask onResume to
 * reload the list or to patch progress values.
 */
package app.fragments;

import app.adapters.MyCoursesAdapter;

import app.network.ApiClient;
import app.network.HttpResponse;
import app.util.CertificateTask;
import app.util.SessionManager;
import app.util.Utility;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.MyPackageCoursesActivity;
import com.galridex.reader.activity.RedeemCouponActivity;
import com.galridex.reader.customviews.ViewTooltip;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.home.activities.HomeActivity;

import app.storage.FileStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the learner's enrolled courses in a grid, supporting open/download.
 */
public class MyCoursesFragment extends Fragment implements MyCoursesAdapter.CourseActionListener {

    /** Set by callers to force the next {@link #onResume()} to reload the list. */
    public static boolean forceRefresh;

    /** Set by callers to patch progress values on resume instead of reloading. */
    public static boolean reloadOnResume;

    /**
     * Cleared together with reloadOnResume in onResume, and either one being set triggers the same
     * in-place progress patch from the cached response.
     */
    public static boolean progressSyncPending;

    public String contentType = "courses";
    public Activity activity;
    private ApplicationLevel appLevel;
    private Context context;
    private RelativeLayout parentContainer;
    private RecyclerView courseList;
    private MyCoursesAdapter courseAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView noDataText, noDataSubText, noDataFooterText;
    private Button retryButton, goToStoreButton, discussButton;
    private LinearLayout separatorView, separatorView2;
    private ImageView emptyListIcon;
    private ProgressBar progressBar;
    private OpenCourseTask openTask;
    private CertificateTask copyTask;
    private ArchiveCourseTask archiveTask;
    private CoursesLoadTask loadTask;
    /**
     * The list the adapter shows. It is only replaced from onPostExecute and the archive handler,
     * both on the UI thread, while each load task fills its own loadedList instead.
     */
    private final ArrayList<BookEntity> bookList = new ArrayList<>();
    /**
     * Course ids read from the comma-separated preference string and passed to every
     * parseEnrolledBook call. For example, "a, b ,c" becomes ["a","b","c"]. Arrays.asList gives a
     * fixed-size list.
     */
    private List<String> storeFilterIds = new ArrayList<>();
    /**
     * Stays null until archived ids exist for the current user. parseCourses skips any entry whose
     * _id appears inside this string.
     */
    private String hiddenCourseIds;
    /**
     * Set just before RedeemCouponActivity is launched, so that the next onResume can load courses
     * if the list is still empty.
     */
    private boolean returnedFromRedeem = false;
    /**
     * Holds the course id between onImportRequested and onActivityResult, because the folder
     * picker result carries no course id.
     */
    private String pendingBookId = "";
    private View tooltipAnchor;
    private SessionManager userPrefs;

    /**
     * Relies on onAttach having set appLevel and context, and on onCreateView having set userPrefs
     * and courseList. The adapter is created here, so code that runs earlier must not touch
     * courseAdapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (getActivity() != null && !Utility.hasPermissions(getActivity(), permissions)) {
            // Asks for write access to external storage with request code 1 whenever it has not
            // been granted yet. Loading goes ahead without waiting for the answer.
            ActivityCompat.requestPermissions(getActivity(), permissions, 1);
        }
        if (getActivity() != null) {
            getActivity().setTitle(appLevel.getLocalizedString(R.string.mycourses, "mycourses"));
        }
        if (!userPrefs.getDownloadedCoursesIdList().isEmpty()) {
            // The regex also absorbs spaces around each comma. The split runs only when the stored
            // string is non-empty, so an empty preference leaves storeFilterIds as an empty list.
            storeFilterIds = Arrays.asList(userPrefs.getDownloadedCoursesIdList().split("\\s*,\\s*"));
        }
        String myUserID = appLevel.getUserId();
        if (!userPrefs.getArchivedCourseIds(myUserID).isEmpty()) {
            hiddenCourseIds = userPrefs.getArchivedCourseIds(myUserID);
        }
        courseAdapter = new MyCoursesAdapter(this, context, bookList);
        courseList.setAdapter(courseAdapter);
        // Skips the fetch when the fragment already holds courses, for example when the view is
        // recreated while the instance keeps bookList.
        if (bookList.size() == 0) {
            loadCourses();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View instance = inflater.inflate(R.layout.my_courses_fragment, container, false);
        swipeRefreshLayout = instance.findViewById(R.id.swipe_refresh_layout);
        parentContainer = instance.findViewById(R.id.parent_container);
        courseList = instance.findViewById(R.id.course_items_list);
        progressBar = instance.findViewById(R.id.course_progress_bar);
        noDataText = instance.findViewById(R.id.no_data_text);
        retryButton = instance.findViewById(R.id.no_content_button);
        noDataSubText = instance.findViewById(R.id.no_data_text2);
        goToStoreButton = instance.findViewById(R.id.no_content_button2);
        separatorView = instance.findViewById(R.id.seprator);
        emptyListIcon = instance.findViewById(R.id.empty_list_icon);
        noDataFooterText = instance.findViewById(R.id.no_data_text3);
        discussButton = instance.findViewById(R.id.no_content_button3);
        separatorView2 = instance.findViewById(R.id.seprator2);
        tooltipAnchor = instance.findViewById(R.id.tooltip_view);
        // The number of grid columns comes from an integer resource, so it can differ between
        // resource qualifiers.
        courseList.setLayoutManager(new GridLayoutManager(getActivity(), this.getResources().getInteger(R.integer.store_courses_columns_count_list)));
        emptyListIcon.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        // Must run before onActivityCreated, which reads userPrefs right away. It depends on
        // context having been stored in onAttach.
        userPrefs = SessionManager.getInstance(context);

        // A pull-to-refresh starts a fresh load. onPostExecute of that load clears the refreshing
        // spinner.
        swipeRefreshLayout.setOnRefreshListener(this::reloadCourses);
        retryButton.setOnClickListener(this::onRetryClicked);
        goToStoreButton.setOnClickListener(this::onStoreClicked);
        discussButton.setOnClickListener(this::openHome);
        return instance;
    }

    /**
     * Casts the host to HomeActivity, so this footer button works only inside that activity.
     */
    private void openHome(View view) {
        ((HomeActivity) activity).selectCommunityTab();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        appLevel = ApplicationLevel.getInstance();

        // activity stays null when the context is not an Activity. Many handlers below use it
        // without checking.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After returning from redeeming a coupon, it reloads only if the list is still empty. A
        // non-empty list is left as it is unless forceRefresh is also set.
        if (returnedFromRedeem) {
            returnedFromRedeem = false;
            if (bookList.size() == 0) {
                loadCourses();
            }
        }
        if (MyCoursesFragment.forceRefresh) {
            MyCoursesFragment.forceRefresh = false;
            loadCourses();
        }
        if (MyCoursesFragment.reloadOnResume || MyCoursesFragment.progressSyncPending) {
            MyCoursesFragment.reloadOnResume = false;
            MyCoursesFragment.progressSyncPending = false;
            // This patches progress in place from the cached load response, which has the same
            // data.data shape that parseCourses reads (the course contents write an item's
            // completion there). Ids not in the list are ignored, and a missing progress counts as 0.
            try {
                // When the cache is empty or unreadable, the JSONObject constructor throws
                // JSONException, and the catch below leaves progress untouched.
                JSONObject reportJson = new JSONObject(FileStore.readUserData(appLevel.getUserId(), activity));
                JSONArray dataArray = reportJson.getJSONObject("data").getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    String bookId = dataArray.getJSONObject(i).getString("_id");
                    int progress = dataArray.getJSONObject(i).optInt("progress", 0);
                    for (BookEntity bookEntity : bookList) {
                        if (bookEntity.getBookId().equals(bookId)) {
                            bookEntity.setCourseProgress(progress);
                            break;
                        }
                    }
                }
                // Pushes the same list instance again, so the adapter redraws the changed progress
                // values.
                courseAdapter.setCourses(bookList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadCourses() {
        // cancel(true) only stops the old task's onPostExecute from running. Its background
        // request still runs, but it fills only that task's own list.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        // A new task is built on each call because an AsyncTask can be executed only once.
        // execute() uses the default serial executor, while the other tasks here use
        // THREAD_POOL_EXECUTOR.
        loadTask = new CoursesLoadTask();
        loadTask.execute();
    }

    @Override
    public void onStart() {
        // Re-binds an already loaded list when the fragment becomes visible again. When the list
        // is empty, onActivityCreated has already started a load.
        if (bookList.size() > 0) {
            courseAdapter.setCourses(bookList);
        }
        super.onStart();
    }

    /**
     * Navigates to the course referenced by the activity intent extras, if any.
     */
    private void openCourseFromIntent() {
        // Called from refreshAdapter after each successful load, so the adapter already holds the
        // courses. Nothing opens unless the profile is complete and any verification the
        // organisation requires is done.
        if (Utility.isProfileComplete(getActivity())) {
            if (userPrefs.isOrgFeatureEnabled("userMobileVerify") && !userPrefs.getUserBoolean("phoneVerified")) {
                return;
            }
            if (userPrefs.isOrgFeatureEnabled("userEmailVerify") && !userPrefs.getUserBoolean("emailVerified")) {
                return;
            }
            try {
                if (!TextUtils.isEmpty(getActivity().getIntent().getStringExtra("COURSE_ID"))) {
                    courseAdapter.openCourse(getActivity().getIntent().getStringExtra("COURSE_ID"));
                    // Blanking the extra means later reloads in the same activity do not open the
                    // same course again.
                    getActivity().getIntent().putExtra("COURSE_ID", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void reloadCourses() {
        loadCourses();
    }

    private void onRetryClicked(View view) {
        // The button has two uses and the label decides which. The no-internet view labels it
        // try-again and reloads here when a connection exists. The empty-state view labels it with
        // the access-code text, which leads to coupon redemption.
        if (retryButton.getText().toString().equalsIgnoreCase(appLevel.getLocalizedString(R.string.try_again, "try_again"))) {
            if (Utility.isNetworkConnected(context)) {
                loadCourses();
            }
        } else {
            returnedFromRedeem = true;
            final Intent redeemIntent = new Intent(activity, RedeemCouponActivity.class);
            startActivity(redeemIntent);
        }
    }

    private void onStoreClicked(View view) {
        // An organisation-wide course URL, when configured, opens the course detail screen.
        // Otherwise the host HomeActivity switches to its home tab.
        String courseURL = userPrefs.getOrganisationOptionString("defaultCourseURL");
        if (!courseURL.isEmpty()) {
            Intent intent = Utility.getCourseDetailIntent(getActivity());
            intent.putExtra("COURSE_WEB_URL", courseURL);
            startActivity(intent);
        } else {
            ((HomeActivity) activity).selectHomeTab();
        }
    }

    @Override
    public void onCourseOpen(BookEntity item) {
        // Packages open their own listing screen before any availability, expiry or network checks
        // run. The other checks apply only to single courses.
        if (item.getCourseType().equalsIgnoreCase("package")) {
            Intent intent = new Intent(context, MyPackageCoursesActivity.class);
            intent.putExtra("PACKAGE_ID", item.getBookId());
            intent.putExtra("PACKAGE_TITLE", item.getTitle());
            context.startActivity(intent);
        } else {
            if (!item.isAvailableOnAndroid()) {
                Toast.makeText(context, appLevel.getLocalizedString(R.string.course_not_available_on_device_alert, "course_not_available_on_device_alert"), Toast.LENGTH_SHORT).show();
            } else {
                String noInternetMsg = appLevel.getLocalizedString(R.string.nointernet, "nointernet");
                // An expired course never opens. It either shows a plain expiry toast or, when it
                // is still sold, offers the access-extension dialog.
                if (item.isExpired()) {
                    if (!item.isAvailableForMarket()) {
                        Toast.makeText(context, appLevel.getLocalizedString(R.string.course_expired_msg, "course_expired_msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        showAccessExtensionDialog(item);
                    }
                } else if (item.getCourseType().equalsIgnoreCase("sdcard")) {
                    if (this.courseAdapter.isCourseAllowed(item.getBookId())) {
                        this.openCourseToc(item, true);
                    } else if (this.courseAdapter.canDownloadCourse(item.getBookId())) {
                        if (Utility.isNetworkConnected(context)) {
                            this.courseAdapter.confirmImportFromSdcard(item);
                        } else {
                            this.courseAdapter.showActivationAlert();
                        }
                    } else {
                        this.courseAdapter.showDownloadError();
                    }
                } else {
                    // When online, OpenCourseTask first pushes offline reports and then opens the
                    // table of contents. Cancelling a pending task keeps rapid taps from opening
                    // several screens.
                    if (Utility.isNetworkConnected(getActivity())) {
                        if (openTask != null) {
                            openTask.cancel(true);
                        }
                        openTask = new OpenCourseTask(item);
                        openTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        final String baseDownloadPath = userPrefs.getDownloadBasePath("normal");
                        if (baseDownloadPath.length() > 0) {
                            // The cached table of contents lives at
                            // base/userId/bookId/course_toc.json. For example, base "/d", user
                            // "u1" and course "b7" give "/d/u1/b7/course_toc.json". Offline
                            // opening is allowed only when that file exists.
                            String filePath = baseDownloadPath + File.separator + appLevel.getUserId() + File.separator + item.getBookId() + File.separator + "course_toc.json";
                            File file = new File(filePath);
                            if (file.exists()) {
                                openCourseToc(item, false);
                            } else {
                                showToast(noInternetMsg);
                            }
                        } else {
                            showToast(noInternetMsg);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onUnarchive(String bookId, int position) {
    }

    @Override
    public void onImportRequested(BookEntity item) {
        // Saved for onActivityResult, which passes it to the adapter's import along with the
        // folder the user picks.
        pendingBookId = item.getBookId();
        final Intent importIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(importIntent, 42);
    }

    @Override
    public void onDownloadCertificate(String bookId, int position) {
        // Cancels any earlier certificate task before starting a new one on the thread pool, so
        // two downloads do not run for overlapping taps.
        if (copyTask != null) {
            copyTask.cancel(true);
        }
        copyTask = new CertificateTask(context, bookId);
        this.copyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRemoveItem(String bookId, int position) {
        // The adapter position is kept so the success branch can remove that entry from bookList
        // without searching for it.
        if (archiveTask != null) {
            archiveTask.cancel(true);
        }
        archiveTask = new ArchiveCourseTask(position, bookId);
        archiveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs syncOfflineReports off the UI thread before opening a course, so progress recorded
     * offline is sent first. It always returns "true".
     */
    private class OpenCourseTask extends AsyncTask<Void, Void, String> {

        BookEntity bookModel;

        public OpenCourseTask(final BookEntity bookModel) {
            this.bookModel = bookModel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            syncOfflineReports();
            return "true";
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            // Touching views or starting an activity after the fragment is detached or the host is
            // finishing would fail, so the open is skipped then.
            if (isAdded() && !requireActivity().isFinishing()) {
                progressBar.setVisibility(View.GONE);
                openCourseToc(bookModel, false);
            }
        }
    }

    private void openCourseToc(BookEntity bookModel, boolean downloaded) {
        final Intent tocIntent = new Intent(getActivity(), CourseTocActivity2.class);
        // IS_DOWNLOADED is true only for an allowed sdcard course. Both the online path and the
        // offline cached-file path pass false.
        tocIntent.putExtra("IS_DOWNLOADED", downloaded);
        tocIntent.putExtra("IS_ITEM_DOWNLOADABLE", bookModel.isAllowOffLine());
        tocIntent.putExtra("TITLE", bookModel.getTitle());
        tocIntent.putExtra("COURSE_ID", bookModel.getBookId());
        tocIntent.putExtra("COURSE_TYPE", bookModel.getCourseType());
        tocIntent.putExtra("IS_SAMPLE", false);
        tocIntent.putExtra("VALIDITY_TYPE", bookModel.getValidityType());
        startActivity(tocIntent);
    }

    /**
     * The negative button only dismisses. The positive one goes to the store page through
     * openCourseWeb.
     */
    private void showAccessExtensionDialog(final BookEntity bookModel) {
        new AlertDialog.Builder(context).setTitle(bookModel.getTitle()).setMessage(appLevel.getLocalizedString(R.string.course_validity_expired_msg, "course_validity_expired_msg")).setCancelable(true).setNegativeButton(appLevel.getLocalizedString(us.zoom.core.R.string.cancel, "cancel"), MyCoursesFragment::dismissDialog).setPositiveButton(appLevel.getLocalizedString(R.string.gotostore, "gotostore"), (dialog, which) -> openCourseWeb(bookModel, dialog, which)).show();
    }

    private void openCourseWeb(final BookEntity bookModel, DialogInterface dialog, int which) {
        dialog.dismiss();
        // A course without a web URL id cannot be shown in the store, so a generic error toast is
        // shown instead.
        if (!bookModel.getWebUrlId().isEmpty()) {
            final Intent storeIntent = Utility.getCourseDetailIntent(this.getActivity());
            storeIntent.putExtra("COURSE_WEB_URL", bookModel.getWebUrlId());
            startActivity(storeIntent);
        } else {
            showToast(appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
        }
    }

    private static void dismissTimeErrorDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The dialog can be cancelled, and its OK only dismisses it. It warns the user as the
     * offline-day limit gets close.
     */
    private void showFlexibleLoginDialog(String message) {
        new AlertDialog.Builder(context).setTitle(appLevel.getLocalizedString(R.string.time_error_label, "time_error_label")).setMessage(message).setCancelable(true).setPositiveButton(appLevel.getLocalizedString(us.zoom.core.R.string.ok, "ok"), MyCoursesFragment::dismissTimeErrorDialog).show();
    }

    /**
     * The dialog cannot be cancelled, and its only button leaves the app through exitToHome. This
     * makes the user go back online.
     */
    private void showForcedLoginDialog(String message) {
        new AlertDialog.Builder(context).setTitle(appLevel.getLocalizedString(R.string.time_error_label, "time_error_label")).setMessage(message).setCancelable(false).setPositiveButton(appLevel.getLocalizedString(us.zoom.core.R.string.ok, "ok"), (dialog, which) -> exitToHome(dialog, which)).show();
    }

    private void exitToHome(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (getActivity() != null) {
            // Finishes the host activity and then launches the launcher's home screen as a new
            // task.
            getActivity().finish();
        }
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * activeUsersCount comes from the organisation active-user count request. It is 0 after an
     * archive empties the list or when that request fails.
     */
    private void showNoCourses(int activeUsersCount) {
        courseList.setVisibility(View.GONE);
        emptyListIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_data_large));
        emptyListIcon.setVisibility(View.VISIBLE);
        // Store links appear only on course platforms or when store courses are enabled. One
        // build, identified by its package name resource, also shows the access-code button and
        // the learner discussion footer.
        if (userPrefs.isCoursePlatform() || userPrefs.isOrgFeatureEnabled("storeCourses")) {
            goToStoreButton.setText(appLevel.getLocalizedString(R.string.gotostore, "gotostore"));
            noDataSubText.setText(appLevel.getLocalizedString(R.string.donthavecourse, "donthavecourse"));
            goToStoreButton.setVisibility(View.VISIBLE);
            noDataSubText.setVisibility(View.VISIBLE);
            if (getResources().getString(R.string.packageName).contains("exampleacademy")) {
                noDataText.setText(getResources().getString(R.string.no_course_message));
                retryButton.setText(appLevel.getLocalizedString(R.string.apply_access_code, "apply_access_code"));
                noDataText.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                separatorView.setVisibility(View.VISIBLE);
                // The count is formatted into the discussion message resource through getString
                // format arguments.
                noDataFooterText.setText(getString(R.string.discuss_with_learners_msg, activeUsersCount));
                discussButton.setVisibility(View.VISIBLE);
                noDataFooterText.setVisibility(View.VISIBLE);
                separatorView2.setVisibility(View.VISIBLE);
            } else {
                noDataText.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                separatorView.setVisibility(View.GONE);
                discussButton.setVisibility(View.GONE);
                noDataFooterText.setVisibility(View.GONE);
                separatorView2.setVisibility(View.GONE);
            }
        } else {
            // Without the store, only the store link, subtitle and first separator are hidden. The
            // other empty-state views keep whatever visibility they last had.
            goToStoreButton.setVisibility(View.GONE);
            noDataSubText.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        }
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * statusCode carries the outcome from doInBackground to onPostExecute. The values are "true",
     * "no_data", "false", or the server's auth-mismatch text. loadedList belongs to this task, so
     * a cancelled task never changes bookList.
     */
    public class CoursesLoadTask extends AsyncTask<Void, String, String> {

        String statusCode = "";
        int activeUserCount = 0;
        private final ArrayList<BookEntity> loadedList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            noDataText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            if (Utility.isNetworkConnected(context)) {
                syncOfflineReports();
                HttpResponse response = new HttpResponse("", Utility.retryCount);
                Map<String, String> apiParams = new HashMap<>();
                // The limit and skip pair asks for up to 500 entries from offset 0 in a single
                // request. Nothing here asks for further pages.
                apiParams.put("type", "courses");
                apiParams.put("queryData", new JSONObject().toString());
                apiParams.put("categoryLevel", "1");
                apiParams.put("isVerticalFilters", "false");
                apiParams.put("limit", "500");
                apiParams.put("skip", "0");
                apiParams.put("apiVersion", "5");
                try {
                    response = ApiClient.getAuthenticated("v1/users/circleData/get", apiParams, true);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                    statusCode = "false";
                }
                // A token mismatch is detected only by an exact match on the response body text,
                // and it is checked before the status code.
                if (response.getBody().equals("Auth token do not match")) {
                    statusCode = "Auth token do not match";
                } else if (response.getStatusCode() != 200) {
                    statusCode = "false";
                } else {
                    parseCourses(response.getBody());
                    // A parse failure returns right away, so a body that cannot be parsed is never
                    // written to the cache.
                    if ("false".equals(statusCode)) {
                        return statusCode;
                    }
                    if (loadedList.size() > 0) {
                        // The cache is written only for a non-empty list, so an empty response
                        // keeps the last good copy for offline use and for the onResume progress
                        // patch.
                        FileStore.writeUserData(appLevel.getUserId(), activity, response.getBody());
                        statusCode = "true";
                    } else {
                        statusCode = "no_data";
                        // The count request sends no parameters, so the course query parameters
                        // are cleared first.
                        apiParams.clear();
                        try {
                            response = ApiClient.getAuthenticated("organizations/" + appLevel.getOrganisationId() + "/activeUsers/count", apiParams, true);
                            if (response.getStatusCode() == 200) {
                                activeUserCount = new JSONObject(response.getBody()).getInt("count");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Offline, statusCode briefly holds the cached body before being set to the real
                // outcome. A failed parse leaves loadedList empty and ends as "no_data".
                statusCode = FileStore.readUserData(appLevel.getUserId(), activity).trim();
                if (statusCode.isEmpty()) {
                    statusCode = "no_data";
                } else {
                    parseCourses(statusCode);
                }
                if (loadedList.size() <= 0) {
                    statusCode = "no_data";
                } else {
                    statusCode = "true";
                }
            }
            return statusCode;
        }

        /**
         * Reads the data.data array into loadedList and skips archived ids. Entries are added only
         * while the fragment has an activity, so a detached fragment parses to an empty list.
         */
        private void parseCourses(String response) {
            try {
                JSONObject json = new JSONObject(response);
                JSONArray jsonArray = json.getJSONObject("data").getJSONArray("data");
                loadedList.clear();
                if (hiddenCourseIds != null && !hiddenCourseIds.isEmpty()) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (!hiddenCourseIds.contains(jsonArray.getJSONObject(i).getString("_id"))) {
                            if (getActivity() != null) {
                                loadedList.add(Utility.parseEnrolledBook(userPrefs, jsonArray.getJSONObject(i), storeFilterIds));
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (getActivity() != null) {
                            loadedList.add(Utility.parseEnrolledBook(userPrefs, jsonArray.getJSONObject(i), storeFilterIds));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                statusCode = "false";
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            progressBar.setVisibility(View.GONE);
            // Skip the remaining view updates when the fragment is no longer attached.
            if (!isAdded()) {
                return;
            }
            swipeRefreshLayout.setRefreshing(false);
            // Switches on the statusCode field, which always equals result because doInBackground
            // returns it.
            switch (statusCode) {
                case "Auth token do not match":
                    cancel(true);
                    // Shows the second-login message and closes the host activity, so no course
                    // list is shown with a session that is no longer valid.
                    Utility.showSecondLoginMessage(context);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    break;
                case "no_data":
                    // Clears courses that were shown before, so an empty result does not leave an
                    // out-of-date grid under the empty-state views.
                    bookList.clear();
                    courseAdapter.setCourses(bookList);
                    parentContainer.setBackground(null);
                    showNoCourses(activeUserCount);
                    break;
                case "no_internet":
                    parentContainer.setBackground(null);
                    courseList.setVisibility(View.GONE);
                    emptyListIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_connection_large));
                    noDataText.setText(appLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"));
                    retryButton.setText(appLevel.getLocalizedString(R.string.try_again, "try_again"));
                    emptyListIcon.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                    goToStoreButton.setVisibility(View.GONE);
                    noDataSubText.setVisibility(View.GONE);
                    separatorView.setVisibility(View.GONE);
                    discussButton.setVisibility(View.GONE);
                    noDataFooterText.setVisibility(View.GONE);
                    separatorView2.setVisibility(View.GONE);
                    break;
                case "true":
                    bookList.clear();
                    // Copying into the shared list, rather than swapping references, keeps the
                    // adapter and onResume pointing at the same instance.
                    bookList.addAll(loadedList);
                    refreshAdapter();
                    courseList.setVisibility(View.VISIBLE);
                    emptyListIcon.setVisibility(View.GONE);
                    noDataText.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                    goToStoreButton.setText(appLevel.getLocalizedString(R.string.gotostore, "gotostore"));
                    noDataSubText.setText(appLevel.getLocalizedString(R.string.donthavecourse, "donthavecourse"));
                    goToStoreButton.setVisibility(View.GONE);
                    noDataSubText.setVisibility(View.GONE);
                    separatorView.setVisibility(View.GONE);
                    if (Utility.isNetworkConnected(context)) {
                        // A connected load refreshes the last-sync date before it is compared
                        // below.
                        userPrefs.updateLastSyncedDate();
                    }
                    final String lastSyncedDate = userPrefs.getLastSyncedDate();
                    if (!lastSyncedDate.isEmpty()) {
                        long lastSync = Long.parseLong(lastSyncedDate);
                        long currentTime = System.currentTimeMillis();
                        long diffDays = TimeUnit.MILLISECONDS.toDays(currentTime - lastSync);
                        // daysWithoutOnline sets the offline limit in whole days. A missing or
                        // zero value turns the check off.
                        String orgDay = userPrefs.getOrganisationOptionString("daysWithoutOnline");
                        int numOfDays = 0;
                        if (!orgDay.isEmpty()) {
                            numOfDays = Integer.parseInt(orgDay);
                        }
                        if (numOfDays == 0) {
                            break;
                        }
                        // With a limit of 30, 31 days since the last sync gives the forced dialog,
                        // 26 to 30 days give the flexible warning, and 25 or fewer show nothing.
                        if (diffDays > numOfDays) {
                            showForcedLoginDialog(appLevel.getLocalizedString(R.string.days_without_login_forced_msg, "days_without_login_forced_msg"));
                            break;
                        } else if (diffDays > (numOfDays - 5)) {
                            showFlexibleLoginDialog(appLevel.getLocalizedString(R.string.days_without_login_flexible_msg, "days_without_login_flexible_msg"));
                        }
                    }
                    break;
                default:
                    // Reached for "false", meaning a request error, a non-200 status or a parse
                    // failure.
                    Toast.makeText(context, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Runs on background threads from both load and open tasks. It logs in first when no session
     * id exists, so the report and analytics requests have a session.
     */
    private void syncOfflineReports() {
        if (appLevel.getSessionId().isEmpty()) {
            try {
                ApiClient.doLogin();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONArray reportArray = userPrefs.getCourseReportJsonArray();
        if (reportArray != null && reportArray.length() > 0) {
            try {
                // One try block wraps the whole loop, so a bad entry stops the rest of the reports
                // from being sent in this pass. Only entries flagged IS_REPORT_UPDATED are sent.
                for (int i = 0; i < reportArray.length(); i++) {
                    JSONObject jsonObject = reportArray.getJSONObject(i);
                    if (jsonObject.optBoolean("IS_REPORT_UPDATED", false)) {
                        Utility.updateCourseReport(jsonObject.getJSONObject("report"), jsonObject.getString("course_id"), userPrefs);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Sync Offline Items Analytics
        Map<String, String> params = new HashMap<>();
        String analytics = userPrefs.getCourseAnalyticsJson();
        // Only a stored JSON object is posted. An empty string or a value starting with "[" is
        // skipped.
        if (!analytics.isEmpty() && !analytics.startsWith("[")) {
            try {
                JSONObject analyticsObj = new JSONObject(analytics);
                params.put("data", Utility.jsonValuesToArray(analyticsObj).toString());
                HttpResponse response = ApiClient.post("courses/offline/sync", params);
                if (response != null && response.getStatusCode() == 200) {
                    // The stored analytics are cleared only after a 200 response, so a failed post
                    // keeps them for the next sync.
                    userPrefs.clearCourseAnalytics();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the freshly loaded list and then handles any course id passed in the launch intent,
     * which needs the adapter to be filled first.
     */
    private void refreshAdapter() {
        courseAdapter.setCourses(bookList);
        openCourseFromIntent();
    }

    /**
     * Archives one course on the server. The string result is "true", "false", "no_internet" or
     * the auth-mismatch text.
     */
    public class ArchiveCourseTask extends AsyncTask<Void, Void, String> {

        int position;
        String bookId;

        public ArchiveCourseTask(int pos, String bookId) {
            this.position = pos;
            this.bookId = bookId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String apiStatus = "false";
            if (Utility.isNetworkConnected(context)) {
                Map<String, String> apiParams = new HashMap<>();
                HttpResponse response;
                try {
                    response = ApiClient.post("courses/" + bookId + "/archive", apiParams);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                    // A network or state error ends as "false", the same as a non-200 response.
                    return "false";
                }
                if (response.getBody().equals("Auth token do not match")) {
                    apiStatus = "Auth token do not match";
                } else if (response.getStatusCode() == 200) {
                    apiStatus = "true";
                }
            } else {
                apiStatus = "no_internet";
            }
            return apiStatus;
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            // Skip the remaining view updates when the fragment is no longer attached.
            if (!isAdded()) {
                return;
            }
            switch (result) {
                case "no_internet":
                    showToast(appLevel.getLocalizedString(R.string.nointernet, "nointernet"));
                    break;
                case "Auth token do not match":
                    cancel(true);
                    Utility.showSecondLoginMessage(context);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    break;
                case "true":
                    try {
                        // Recording the id locally and refreshing hiddenCourseIds makes later
                        // parses skip this course, including loads from the offline cache.
                        userPrefs.addArchivedCourse(appLevel.getUserId(), bookId);
                        hiddenCourseIds = userPrefs.getArchivedCourseIds(appLevel.getUserId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Removes the entry at the position captured when archiving was requested,
                    // then shows the empty state if nothing is left.
                    bookList.remove(position);
                    courseAdapter.setCourses(bookList);
                    if (bookList.size() == 0) {
                        showNoCourses(0);
                    }
                    showToast(appLevel.getLocalizedString(R.string.archive_course_success_msg, "archive_course_success_msg"));
                    // The unarchive tooltip appears only after the first successful archive. After
                    // that the flag is set for good.
                    if (!userPrefs.isArchivedCourseFlag()) {
                        showUnarchiveTooltip();
                    }
                    userPrefs.setArchivedCourseFlag();
                    break;
                case "false":
                    showToast(appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
                    break;
            }
        }
    }

    private void showUnarchiveTooltip() {
        // The tooltip sits below the anchor view, hides itself after 3000 ms, and also closes on
        // tap.
        ViewTooltip.on(activity, tooltipAnchor).autoHide(true, 3000L).color(getResources().getColor(R.color.textColorPrimary)).corner(30).clickToHide(true).position(ViewTooltip.Position.BOTTOM).text(appLevel.getLocalizedString(R.string.unarchive_course_tooltip_msg, "unarchive_course_tooltip_msg")).show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // It needs a successful pick and an existing adapter. The requestCode is not checked.
        if (resultCode == Activity.RESULT_OK && courseAdapter != null) {
            final Uri treeUri = data.getData();
            context.grantUriPermission(context.getPackageName(), treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ContentResolver resolver = context.getContentResolver();
            // Persisting read and write access to the picked folder tree lets the adapter's import
            // keep using it beyond this result callback.
            resolver.takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.courseAdapter.startImport(treeUri, pendingBookId);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
