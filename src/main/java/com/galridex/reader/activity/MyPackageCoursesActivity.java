/*
 * Shows the courses of one package in a grid and sends each tap to a course screen, an import flow
 * or an expiry dialog. LoadCoursesTask fetches the list from the server when online and caches the
 * raw response under the package id; offline it parses that cache instead. onPostExecute hands the
 * shared courses list to MyCoursesAdapter, runs the package expiry check and applies the
 * days-without-online limit. Import is a two-step exchange: onImportRequested records the book id
 * and opens a folder picker, and onActivityResult passes the chosen folder and that id to the
 * adapter.
 */
package com.galridex.reader.activity;

import app.adapters.MyCoursesAdapter;

import app.util.Utility;
import app.util.SessionManager;
import app.util.CertificateTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.home.activities.HomeActivity;

import app.fragments.MyCoursesFragment;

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

import app.network.ApiClient;
import app.network.HttpResponse;
import app.storage.FileStore;
import app.home.HomeTab;

public class MyPackageCoursesActivity extends AppCompatActivity implements MyCoursesAdapter.CourseActionListener {
    /**
     * Filled on the background thread by parseCourses and read on the UI thread. The adapter
     * receives this same list in its constructor and again through setCourses.
     */
    private final ArrayList<BookEntity> courses = new ArrayList<>();
    private RecyclerView coursesList;
    private ProgressBar progressBar;
    private TextView noDataText;
    private SessionManager preferences;
    private ApplicationLevel appLevel;
    private MyCoursesAdapter adapter;
    private String packageId;
    private ImageView emptyListIcon;
    /**
     * Kept so loadCourses can cancel a running load before it starts a new one.
     */
    public LoadCoursesTask loadTask;
    public String contentType = "courses";
    /**
     * Filled in onCreate from the comma-separated list returned by getDownloadedCoursesIdList,
     * then passed to Utility.parseEnrolledBook for every parsed course.
     */
    private List<String> allowedCourseTypes = new ArrayList<>();
    /**
     * Set by parseCourses only when the response carries packageExpiredMetaData;
     * checkPackageExpiry reads it.
     */
    private BookEntity expiredPackageEntity;
    /**
     * Carries the book id across the folder-picker round trip, from onImportRequested to
     * onActivityResult.
     */
    private String pendingBookId = "";
    private CertificateTask importTask;

    /**
     * Runs only when expiry metadata with a non-empty title exists, and acts only if every course
     * is expired. For example, with three courses where one is still valid, nothing is shown. If
     * all have expired, the store dialog appears when the package is both on the market and on
     * Android; otherwise a short toast appears.
     */
    private void checkPackageExpiry() {
        if (expiredPackageEntity != null && !TextUtils.isEmpty(expiredPackageEntity.getTitle())) {
            boolean expiredAll = true;
            for (int i = 0; i < courses.size(); i++) {
                if(!courses.get(i).isExpired())
                    expiredAll = false;
            }
            if (expiredAll) {
                if (expiredPackageEntity.isAvailableForMarket() && expiredPackageEntity.isAvailableOnAndroid()) {
                    showExpiredDialog(expiredPackageEntity.getTitle(), expiredPackageEntity.getWebUrlId());
                } else {
                    Toast.makeText(this, getString(R.string.course_expired_msg), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onCourseOpen(BookEntity course) {
        String nointernet = getString(R.string.nointernet);
        // Courses are routed by type: "normal", then "gamified", then "sdcard". Because of the
        // else-if order, a package name containing "idams" only reaches the third branch for
        // courses of other types.
        if (!course.isExpired()) {
            String packageName = getResources().getString(R.string.packageName);
            //check normal courses
            if (course.getCourseType().equalsIgnoreCase("normal")) {
                // Online, a normal course always opens as not downloaded. Offline, it opens only
                // if its table of contents is already on disk.
                if (Utility.isNetworkConnected(this)) {
                    openCourseToc(course, false);
                } else {
                    String basePath = preferences.getDownloadBasePath("normal");
                    if (basePath.length() > 0) {
                        // With a base path "/d", user "u" and book "b", this checks
                        // "/d/u/b/course_toc.json".
                        String tocPath = basePath + File.separator + appLevel.getUserId() + File.separator + course.getBookId() + File.separator + "course_toc.json";
                        if (new File(tocPath).exists()) {
                            openCourseToc(course, false);
                            return;
                        }
                    }
                    showToast(nointernet);
                    return;
                }
            } else if (course.getCourseType().equalsIgnoreCase("gamified")) {
                String basePath = preferences.getDownloadBasePath("gamified");
                if (basePath.length() > 0) {
                    String tocPath = basePath + File.separator + appLevel.getUserId() + File.separator + course.getBookId() + File.separator + "course_toc.json";
                    // A gamified course with a local table of contents opens with downloaded set
                    // to false. Without one, the flag comes from adapter.isCourseAllowed.
                    if (new File(tocPath).exists()) {
                        openCourseToc(course, false);
                        return;
                    } else {
                        openCourseToc(course, adapter.isCourseAllowed(course.getBookId()));
                    }
                } else {
                    openCourseToc(course, adapter.isCourseAllowed(course.getBookId()));
                }
            } else if (course.getCourseType().equalsIgnoreCase("sdcard") || packageName.contains("idams")) {
                // A course the adapter does not yet allow goes through import. If it can be
                // downloaded, the import is confirmed when online and the activation alert is
                // shown when offline; otherwise the download error is shown.
                if (!adapter.isCourseAllowed(course.getBookId())) {
                    if (adapter.canDownloadCourse(course.getBookId())) {
                        if (Utility.isNetworkConnected(this)) {
                            adapter.confirmImportFromSdcard(course);
                            return;
                        } else {
                            adapter.showActivationAlert();
                            return;
                        }
                    } else {
                        adapter.showDownloadError();
                        return;
                    }
                } else {
                    openCourseToc(course, true);
                }
            }
        } else {
            // An expired course that is not on the market only gets a toast. Otherwise the user is
            // offered the store page for its web URL.
            if (!course.isAvailableForMarket()) {
                Toast.makeText(this, getString(R.string.course_expired_msg), Toast.LENGTH_SHORT).show();
            } else {
                showExpiredDialog(course.getTitle(), course.getWebUrlId());
            }
        }
    }

    @Override
    public void onUnarchive(String courseTitle, int position) {

    }

    @Override
    public void onImportRequested(BookEntity course) {
        // The id must be stored before the picker opens, because the chosen folder comes back
        // later in onActivityResult. That method checks only the result code, not the 42 request
        // code.
        pendingBookId = course.getBookId();
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 42);
    }

    @Override
    public void onDownloadCertificate(String certificateUrl, int position) {
        // Cancels any earlier certificate task so only the latest request proceeds. The
        // thread-pool executor lets it run alongside the serial course load.
        if (importTask != null)
            importTask.cancel(true);

        importTask = new CertificateTask(this, certificateUrl);
        importTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public void onRemoveItem(String courseTitle, int position) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultdata) {
        if (resultCode == Activity.RESULT_OK) {
            if (adapter != null) {
                Uri uri = resultdata.getData();
                // The persistable grant keeps access to the chosen folder after the app restarts.
                // takePersistableUriPermission accepts only the read and write flags.
                grantUriPermission(this.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                getContentResolver().takePersistableUriPermission(uri, takeFlags);
                adapter.startImport(uri, pendingBookId);
            }

        }
        super.onActivityResult(requestCode, resultCode, resultdata);
    }

    /**
     * Returns a status string that onPostExecute switches on: "true" when courses are present,
     * "no_data" when none are, "false" for a request failure or a non-200 status, and the
     * auth-mismatch text.
     */
    public class LoadCoursesTask extends AsyncTask<String, String, String> {
        String status = "";
        int activeUserCount = 0;

        /**
         * Expects the course array at data.data. The list is cleared before it is refilled, so a
         * JSONException partway through leaves only the courses parsed before the error. Expiry
         * metadata is read from the top level of the same body.
         */
        private void parseCourses(String json) {
            try {
                JSONObject response = new JSONObject(json);
                JSONObject dataJson = response.getJSONObject("data");
                JSONArray coursesArray = dataJson.getJSONArray("data");
                courses.clear();
                for (int i = 0; i < coursesArray.length(); i++) {
                    BookEntity entity = Utility.parseEnrolledBook(preferences, coursesArray.getJSONObject(i), allowedCourseTypes);
                    courses.add(entity);
                }

                JSONObject expiredResponse = new JSONObject(json);
                if (expiredResponse.has("packageExpiredMetaData")) {
                    JSONObject expiredDetailsJSON = expiredResponse.getJSONObject("packageExpiredMetaData");
                    expiredPackageEntity = new BookEntity();

                    if (expiredDetailsJSON.has("title")) {
                        expiredPackageEntity.setTitle(expiredDetailsJSON.getString("title"));
                    }

                    if (expiredDetailsJSON.has("courseUrl")) {
                        expiredPackageEntity.setWebUrlId(expiredDetailsJSON.getString("courseUrl"));
                    }

                    if (expiredDetailsJSON.has("availableForAndroid")) {
                        expiredPackageEntity.setAvailableOnAndroid(expiredDetailsJSON.getBoolean("availableForAndroid"));
                    }

                    if (expiredDetailsJSON.has("availableForMarket")) {
                        expiredPackageEntity.setAvailableForMarket(expiredDetailsJSON.getBoolean("availableForMarket"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // When offline, this task skips the network and reads the cached response.
            if (Utility.isNetworkConnected(MyPackageCoursesActivity.this)) {
                HttpResponse httpResponse = new HttpResponse("", Utility.retryCount);
                Map<String, String> coursesParams = new HashMap<>();
                coursesParams.put("type", "courses");
                try {
                    JSONObject queryJson = new JSONObject();
                    queryJson.put("packageId", packageId);
                    coursesParams.put("queryData", queryJson.toString());
                } catch (JSONException e) {
                    //Ignore
                }

                coursesParams.put("categoryLevel", "1");
                coursesParams.put("isVerticalFilters", "false");
                // One page of at most 500 courses is requested, starting at offset 0.
                coursesParams.put("limit", "500");
                coursesParams.put("skip", "0");
                coursesParams.put("apiVersion", "5");
                try {
                    httpResponse = ApiClient.getAuthenticated("v1/users/circleData/get", coursesParams, true);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                    status = "false";
                }

                // The body is compared exactly to this text. A match returns at once so
                // onPostExecute can finish the activity.
                if (httpResponse.getBody().equals("Auth token do not match")) {
                    status = "Auth token do not match";
                    return status;
                } else {
                    if (httpResponse.getStatusCode() == 200) {
                        parseCourses(httpResponse.getBody());
                        if (courses.size() > 0) {
                            // Only a non-empty list is cached, so a later offline open of this
                            // package replays this response.
                            FileStore.save(packageId, MyPackageCoursesActivity.this, httpResponse.getBody());
                            status = "true";
                        } else {
                            // An empty package triggers a request for the organisation's
                            // active-user count, stored in activeUserCount. Any failure is only
                            // logged, and the status is "no_data" either way.
                            coursesParams.clear();
                            try {
                                String endpoint = "organizations/" + appLevel.getOrganisationId() + "/activeUsers/count";
                                HttpResponse activeUsersResponse = ApiClient.getAuthenticated(endpoint, coursesParams, true);
                                if (activeUsersResponse.getStatusCode() == 200) {

                                    JSONObject responseJSON = new JSONObject(activeUsersResponse.getBody());
                                    activeUserCount = responseJSON.getInt("count");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            status = "no_data";
                        }
                    } else {
                        status = "false";
                    }
                }
            } else {
                // Offline path: a blank cache gives no courses. Otherwise the cached body is
                // parsed, and the status is decided by whether any courses resulted.
                String response = FileStore.read(packageId, MyPackageCoursesActivity.this);
                status = response.trim();

                if (status.isEmpty()) {
                    status = "no_data";
                } else {
                    parseCourses(status);
                }

                if (courses.size() > 0) {
                    status = "true";
                } else {
                    status = "no_data";
                }
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress bar is hidden for every result before the switch.
            progressBar.setVisibility(View.GONE);
            switch (result) {
                case "true":
                    checkPackageExpiry();
                    adapter.setCourses(courses);
                    // The sync date only advances while online, so days spent offline keep adding
                    // up toward the limit.
                    if (Utility.isNetworkConnected(MyPackageCoursesActivity.this))
                        preferences.updateLastSyncedDate();

                    String lastSyncedDate = preferences.getLastSyncedDate();

                    if (!lastSyncedDate.isEmpty()) {
                        // The elapsed time since the last sync is compared with the
                        // daysWithoutOnline option. With an option of 30, 27 days is over 25 and
                        // gives the dismissible warning, while 31 days forces an exit. An empty
                        // option leaves days_diff at 0, which turns the check off.
                        long lastSyncedTime = Long.parseLong(lastSyncedDate);
                        long currentDate = System.currentTimeMillis();
                        long diff = currentDate - lastSyncedTime;
                        long days = TimeUnit.MILLISECONDS.toDays(diff);
                        int days_diff = 0;
                        String days_diff_count = preferences.getOrganisationOptionString("daysWithoutOnline");
                        if (!days_diff_count.isEmpty()) {
                            days_diff = Integer.parseInt(days_diff_count);
                        }

                        if (days_diff == 0)
                            return;

                        if (days > days_diff) {
                            showForcedLogoutDialog(getString(R.string.days_without_login_forced_msg));
                        } else if (days > (days_diff - 5)) {
                            showTimeErrorDialog(getString(R.string.days_without_login_flexible_msg));
                        }
                    }
                    break;
                case "no_internet":
                    coursesList.setVisibility(View.GONE);
                    emptyListIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_connection_large));
                    noDataText.setText(appLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"));
                    emptyListIcon.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.VISIBLE);
                    break;
                case "Auth token do not match":
                    // Cancels the task, shows the second-login message and closes this screen.
                    cancel(true);
                    Utility.showSecondLoginMessage(MyPackageCoursesActivity.this);
                    finish();
                    break;
                // Both "no_data" and "false" land here, so an empty package shows the same toast
                // as a failed request.
                default:
                    Toast.makeText(MyPackageCoursesActivity.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            noDataText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // If this is the only activity in the task, the home screen is opened on the library tab
        // before this one finishes, so back does not leave the app.
        if (Utility.isSingleActivityRunning(this)) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("GO_TO_TAB", HomeTab.LIBRARY.name());
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_package_courses);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        appLevel = ApplicationLevel.getInstance();
        preferences = SessionManager.getInstance(this);

        emptyListIcon = (ImageView) findViewById(R.id.empty_list_icon);
        noDataText = (TextView) findViewById(R.id.no_data_text);
        coursesList = (RecyclerView) findViewById(R.id.course_items_list);
        progressBar = (ProgressBar) findViewById(R.id.course_progress_bar);
        coursesList.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.store_courses_columns_count_list)));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, packageId stays null and the title is not set.
            packageId = extras.getString("PACKAGE_ID");
            getSupportActionBar().setTitle(extras.getString("PACKAGE_TITLE"));
        }

        if (!preferences.getDownloadedCoursesIdList().isEmpty()) {
            // The regex also trims spaces around commas: "a , b" becomes ["a", "b"].
            allowedCourseTypes = Arrays.asList(preferences.getDownloadedCoursesIdList().split("\\s*,\\s*"));
        }
        adapter = new MyCoursesAdapter(MyPackageCoursesActivity.this, MyPackageCoursesActivity.this, courses, false);
        coursesList.setAdapter(adapter);
        // courses starts empty for each new instance, so this is where the first load begins.
        if (courses.size() == 0) {
            loadCourses();
        }
    }


    /**
     * Dismisses the dialog, finishes this screen and starts the device home launcher in a new
     * task.
     */
    private void exitToHome(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    private void loadCourses() {

        // A cancelled AsyncTask does not call onPostExecute, so a stale load cannot overwrite the
        // newer result.
        if (loadTask != null)
            loadTask.cancel(true);

        loadTask = new LoadCoursesTask();
        loadTask.execute("");
    }

    private void showForcedLogoutDialog(String messageText) {
        // The dialog is not cancelable, so the only way out is OK, which leads to exitToHome.
        new AlertDialog.Builder(this).setTitle(getString(R.string.time_error_label)).setMessage(messageText).setCancelable(false).setPositiveButton(getString(us.zoom.core.R.string.ok), this::exitToHome).show();
    }

    private void showTimeErrorDialog(String messageText) {
        new AlertDialog.Builder(this).setTitle(getString(R.string.time_error_label)).setMessage(messageText).setCancelable(true).setPositiveButton(getString(us.zoom.core.R.string.ok), MyPackageCoursesActivity::dismissOkDialog).show();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void openCourseToc(BookEntity course, boolean downloaded) {
        String packageName = getResources().getString(R.string.packageName);
        // The extras tell CourseTocActivity2 whether the course is downloaded, whether its items
        // may go offline, and its id, type and validity. IS_SAMPLE is always false here.
        Intent intent = new Intent(this, CourseTocActivity2.class);
        intent.putExtra("IS_DOWNLOADED", downloaded);
        intent.putExtra("IS_ITEM_DOWNLOADABLE", course.isAllowOffLine());
        intent.putExtra("TITLE", course.getTitle());
        intent.putExtra("COURSE_ID", course.getBookId());
        intent.putExtra("COURSE_TYPE", course.getCourseType());
        intent.putExtra("IS_SAMPLE", false);
        intent.putExtra("VALIDITY_TYPE", course.getValidityType());

        startActivity(intent);
    }

    private void showExpiredDialog(String title, String url) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(getString(R.string.course_validity_expired_msg)).setCancelable(true).setNegativeButton(getString(us.zoom.core.R.string.cancel), MyPackageCoursesActivity::dismissCancelDialog).setPositiveButton(getString(R.string.gotostore), (dialog, which) -> openCourseWeb(url, dialog, which)).show();
    }

    /**
     * An empty URL shows the generic error toast instead of opening the course detail screen.
     */
    private void openCourseWeb(String url, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!url.isEmpty()) {
            Intent intent = Utility.getCourseDetailIntent(this);
            intent.putExtra("COURSE_WEB_URL", url);
            startActivity(intent);
        } else {
            showToast(getResources().getString(R.string.somethingwentwrong));
        }
    }

    private static void dismissCancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissOkDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static flag is reset before reloading, so each request set elsewhere causes only one
        // reload.
        if (MyCoursesFragment.reloadOnResume) {
            MyCoursesFragment.reloadOnResume = false;
            loadCourses();
        }
    }
}
