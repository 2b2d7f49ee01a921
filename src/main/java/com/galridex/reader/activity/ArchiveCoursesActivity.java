/*
 * Lists the user's archived courses in a grid and lets each be unarchived or have its certificate
 * downloaded. onCreate may set FLAG_SECURE, reads the downloaded course ids from the session,
 * binds the adapter to the shared courses list and starts LoadArchivedCoursesTask. That task
 * fetches the archived courses on a background thread and refills courses. Its onPostExecute then
 * either refreshes the adapter or shows a no-data, no-connection or error state.
 * UnarchiveCourseTask posts the unarchive call and, on success, removes the course from the
 * session and the list. Both tasks show the second-login message and close the screen when the
 * body reads "Auth token do not match".
 */
package com.galridex.reader.activity;

import app.adapters.MyCoursesAdapter;

import app.util.CertificateTask;
import app.util.SessionManager;
import app.util.Utility;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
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
import app.ids.ViewIds;
import com.galridex.reader.entities.BookEntity;

import app.fragments.MyCoursesFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiClient;
import app.network.HttpResponse;

public class ArchiveCoursesActivity extends AppCompatActivity implements MyCoursesAdapter.CourseActionListener {

    private UnarchiveCourseTask unarchiveTask;
    private ImageView emptyListIcon;
    private TextView noDataText;
    private RecyclerView courseItemsList;
    private MyCoursesAdapter courseAdapter;
    private ProgressBar courseProgressBar;
    private CertificateTask courseTask;
    private SessionManager userSession;
    /**
     * Holds the running load so loadCourses can cancel it before starting another.
     */
    public LoadArchivedCoursesTask loadTask;
    /**
     * Course ids parsed from the session's downloaded list and passed to Utility.parseEnrolledBook
     * for every course; stays an empty ArrayList when the session string is empty.
     */
    private List<String> selectedCategories = new ArrayList<>();
    /**
     * The one list shared by the adapter and both tasks: the load task clears and refills it in
     * doInBackground, and the unarchive task removes from it in onPostExecute.
     */
    private final ArrayList<BookEntity> courses = new ArrayList<BookEntity>();
    private ApplicationLevel appLevel;
    public String courseType = "courses";

    /**
     * Cancelling with true means the old task's onPostExecute is not called, so only the newest
     * load updates the screen; the "" argument is ignored by doInBackground.
     */
    private void loadCourses() {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }

        this.loadTask = new LoadArchivedCoursesTask();
        this.loadTask.execute("");
    }

    @Override
    public void onCourseOpen(BookEntity _course) { }

    @Override
    public void onUnarchive(String _courseId, int _position) {
        // Each request runs to completion; the field holds the most recent one.
        this.unarchiveTask = new UnarchiveCourseTask(_position, _courseId);
        // The thread pool lets unarchive calls run in parallel instead of queueing behind a load
        // started with plain execute(), which runs tasks one at a time.
        this.unarchiveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onImportRequested(BookEntity _course) {}

    @Override
    public void onDownloadCertificate(String _courseId, int _position) {
        // Only one certificate download runs at a time; a new request cancels the previous one.
        if(this.courseTask != null) {
            this.courseTask.cancel(true);
        }
        this.courseTask = new CertificateTask(this, _courseId);
        this.courseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRemoveItem(String _courseId, int _position) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.appLevel = ApplicationLevel.getInstance();

        // FLAG_SECURE blocks screenshots and display on non-secure screens; it is set only when
        // needsRefresh() is true.
        if(this.appLevel.needsRefresh()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_my_package_courses);

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(this.appLevel.getLocalizedString(R.string.archived, "archived"));
        }

        this.userSession = SessionManager.getInstance(this);

        this.emptyListIcon = (ImageView) findViewById(ViewIds.empty_list_icon);
        this.noDataText = (TextView) findViewById(ViewIds.no_data_text);
        this.courseItemsList = (RecyclerView) findViewById(ViewIds.course_items_list);
        this.courseProgressBar = (ProgressBar) findViewById(ViewIds.course_progress_bar);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(ArchiveCoursesActivity.this,
                getResources().getInteger(R.integer.store_courses_columns_count_list));
        this.courseItemsList.setLayoutManager(gridLayoutManager);

        // Checked first because splitting an empty string yields one empty element rather than an
        // empty list.
        if (!this.userSession.getDownloadedCoursesIdList().isEmpty()) {
            // Splits on commas with any surrounding spaces, e.g. "a1 , b2,c3" gives [a1, b2, c3];
            // Arrays.asList returns a fixed-size list.
            this.selectedCategories = Arrays.asList(this.userSession.getDownloadedCoursesIdList().split("\\s*,\\s*"));
        }

        this.courseAdapter = new MyCoursesAdapter(this, this, this.courses, true);
        this.courseItemsList.setAdapter(this.courseAdapter);

        // courses starts empty on a new instance, so onCreate always begins a load.
        if (this.courses.size() == 0) {
            loadCourses();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class UnarchiveCourseTask extends AsyncTask<Void, Void, String> {

        int position;

        String courseId;

        BookEntity course;

        /**
         * The course is looked up at construction, so position must be a valid index in courses or
         * get throws IndexOutOfBoundsException.
         */
        public UnarchiveCourseTask(int position, String _courseId) {
            this.position = position;
            this.courseId = _courseId;
            this.course = ArchiveCoursesActivity.this.courses.get(position);
        }

        private void showToast(final String message) {
            Toast.makeText(ArchiveCoursesActivity.this, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(Void... voids) {

            // The result is one of four strings that onPostExecute switches on: "false" (request
            // failed or non-200), "true", "no_internet" or the auth message.
            String data = "false";
            HttpResponse response = null;

            if (Utility.isNetworkConnected(ArchiveCoursesActivity.this)) {

                response = new HttpResponse("", Utility.retryCount);
                Map payload = new HashMap();

                try {
                    // Posts an empty payload with the course id in the path, e.g. id c42 gives
                    // courses/c42/unarchive.
                    response = ApiClient.post("courses/" + this.courseId + "/unarchive", payload);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    return data;
                } catch (IOException e) {
                    e.printStackTrace();
                    return data;
                }

                int respcode = response.getStatusCode();

                // The body is checked before the status, so the auth message wins whatever the
                // code; any other non-200 reply stays "false".
                if (response.getBody().equals("Auth token do not match")) {
                    data = "Auth token do not match";
                } else if (respcode == 200) {
                    data = "true";
                }
            } else {
                data = "no_internet";
            }

            return data;
        }

        @Override
        protected void onPostExecute(final String result) {

            // Hidden first so every outcome, including the auth path, clears the spinner.
            ArchiveCoursesActivity.this.courseProgressBar.setVisibility(View.GONE);
            String message = "";

            switch (result) {
                case "true":
                    // Sets the static MyCoursesFragment.reloadOnResume flag and drops the course
                    // from the session's archived record for the current user before updating the
                    // list.
                    MyCoursesFragment.reloadOnResume = true;
                    ArchiveCoursesActivity.this.userSession.removeArchivedCourse(ArchiveCoursesActivity.this.appLevel.getUserId(), this.courseId);
                    // Removes the course captured when the action was requested. Later items
                    // shift down by one.
                    ArchiveCoursesActivity.this.courses.remove(this.course);
                    ArchiveCoursesActivity.this.courseAdapter.setCourses(ArchiveCoursesActivity.this.courses);

                    // After the last course is removed, the grid is hidden and the no-data icon
                    // and message take its place.
                    if (ArchiveCoursesActivity.this.courses.size() == 0) {
                        ArchiveCoursesActivity.this.courseItemsList.setVisibility(View.GONE);
                        ArchiveCoursesActivity.this.emptyListIcon.setImageDrawable(ArchiveCoursesActivity.this.getResources().getDrawable(R.drawable.ic_no_data_large));
                        ArchiveCoursesActivity.this.noDataText.setText(ArchiveCoursesActivity.this.appLevel.getLocalizedString(R.string.no_data_message, "no_data_message"));
                        ArchiveCoursesActivity.this.emptyListIcon.setVisibility(View.VISIBLE);
                        ArchiveCoursesActivity.this.noDataText.setVisibility(View.VISIBLE);
                    }

                    message = ArchiveCoursesActivity.this.appLevel.getLocalizedString(R.string.unarchive_course_success_msg, "unarchive_course_success_msg");
                    break;
                case "false":
                    message = ArchiveCoursesActivity.this.appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong");
                    break;
                case "no_internet":
                    message = ArchiveCoursesActivity.this.appLevel.getLocalizedString(R.string.nointernet, "nointernet");
                    break;
                case "Auth token do not match":
                    // On auth failure the second-login message is shown and the screen closes,
                    // returning before any toast.
                    this.cancel(true);
                    Utility.showSecondLoginMessage(ArchiveCoursesActivity.this);
                    ArchiveCoursesActivity.this.finish();
                    return;
                // Any other result shows nothing.
                default:
                    return;
            }

            showToast(message);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner only; unlike the load task, it leaves the empty-state views as
            // they are.
            ArchiveCoursesActivity.this.courseProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public class LoadArchivedCoursesTask extends AsyncTask<String, String, String> {

        /**
         * Filled only when the archive list comes back empty, from the count field of a second
         * request; stays 0 if that request fails.
         */
        int activeUserCount = 0;

        /**
         * Expects {"data":{"data":[...]}}. courses is cleared only after both lookups succeed, so
         * a malformed body leaves the previous list in place. If an item fails mid-loop, the list
         * keeps the items parsed before it. JSON errors are swallowed, and the caller judges
         * success by the list size.
         */
        private void parseCourses(String response) {
            try {
                JSONObject coursesJson = new JSONObject(response);
                JSONArray items = coursesJson.getJSONObject("data").getJSONArray("data");

                ArchiveCoursesActivity.this.courses.clear();

                for (int i = 0; i < items.length(); i++) {
                    JSONObject bObj = items.getJSONObject(i);
                    BookEntity b = Utility.parseEnrolledBook(ArchiveCoursesActivity.this.userSession, bObj, ArchiveCoursesActivity.this.selectedCategories);
                    ArchiveCoursesActivity.this.courses.add(b);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String data = "false";
            HttpResponse response = null;

            if (Utility.isNetworkConnected(ArchiveCoursesActivity.this)) {

                response = new HttpResponse("", Utility.retryCount);
                Map queryParams = new HashMap();

                queryParams.put("type", "courses");
                queryParams.put("queryData", new JSONObject().toString());
                queryParams.put("categoryLevel", "1");
                queryParams.put("isVerticalFilters", "false");
                // Asks for one page of up to 500 archived courses, starting at 0; anything past
                // 500 is not fetched.
                queryParams.put("limit", "500");
                queryParams.put("skip", "0");
                queryParams.put("apiVersion", "5");
                queryParams.put("archived", "true");

                try {
                    response = ApiClient.getAuthenticated("v1/users/circleData/get", queryParams, true);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    return data;
                } catch (IOException e) {
                    e.printStackTrace();
                    return data;
                }

                int respcode = response.getStatusCode();

                // Same auth-first check as the unarchive task; a non-200 reply without the auth
                // body stays "false".
                if (response.getBody().equals("Auth token do not match")) {
                    data = "Auth token do not match";
                } else if (respcode == 200) {
                    parseCourses(response.getBody());

                    // A 200 reply that yields no courses, including a parse failure, counts as no
                    // data rather than an error.
                    if (ArchiveCoursesActivity.this.courses.size() > 0) {
                        data = "true";
                    } else {
                        // The count call reuses the cleared map, so it sends no query parameters;
                        // any failure is ignored and the result is "no_data" either way.
                        queryParams.clear();

                        try {
                            response = ApiClient.getAuthenticated("organizations/" + ArchiveCoursesActivity.this.appLevel.getOrganisationId() + "/activeUsers/count", queryParams, true);
                            if (response.getStatusCode() == 200) {
                                JSONObject countJson = new JSONObject(response.getBody());
                                activeUserCount = countJson.getInt("count");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        data = "no_data";
                    }
                }
            } else {
                data = "no_internet";
            }

            return data;
        }

        @Override
        protected void onPostExecute(final String result) {

            ArchiveCoursesActivity.this.courseProgressBar.setVisibility(View.GONE);

            switch (result) {
                case "true":
                    // The adapter gets the same list object that doInBackground just refilled.
                    ArchiveCoursesActivity.this.courseAdapter.setCourses(ArchiveCoursesActivity.this.courses);
                    break;
                case "false":
                    Toast.makeText(ArchiveCoursesActivity.this, ArchiveCoursesActivity.this.appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;
                case "no_internet":
                    // No connection: the grid is hidden and the no-connection icon and message
                    // take its place.
                    ArchiveCoursesActivity.this.courseItemsList.setVisibility(View.GONE);
                    ArchiveCoursesActivity.this.emptyListIcon.setImageDrawable(ArchiveCoursesActivity.this.getResources().getDrawable(R.drawable.ic_no_connection_large));
                    ArchiveCoursesActivity.this.noDataText.setText(ArchiveCoursesActivity.this.appLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"));
                    ArchiveCoursesActivity.this.emptyListIcon.setVisibility(View.VISIBLE);
                    ArchiveCoursesActivity.this.noDataText.setVisibility(View.VISIBLE);
                    break;
                case "no_data":
                    ArchiveCoursesActivity.this.courseItemsList.setVisibility(View.GONE);
                    ArchiveCoursesActivity.this.emptyListIcon.setImageDrawable(ArchiveCoursesActivity.this.getResources().getDrawable(R.drawable.ic_no_data_large));
                    ArchiveCoursesActivity.this.noDataText.setText(ArchiveCoursesActivity.this.appLevel.getLocalizedString(R.string.donthavearchivedcourse, "donthavearchivedcourse"));
                    ArchiveCoursesActivity.this.emptyListIcon.setVisibility(View.VISIBLE);
                    ArchiveCoursesActivity.this.noDataText.setVisibility(View.VISIBLE);
                    break;
                case "Auth token do not match":
                    this.cancel(true);
                    Utility.showSecondLoginMessage(ArchiveCoursesActivity.this);
                    ArchiveCoursesActivity.this.finish();
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Clears any earlier empty state before showing the spinner, so a reload does not show
            // stale messages.
            ArchiveCoursesActivity.this.noDataText.setVisibility(View.GONE);
            ArchiveCoursesActivity.this.emptyListIcon.setVisibility(View.GONE);
            ArchiveCoursesActivity.this.courseProgressBar.setVisibility(View.VISIBLE);
        }
    }
}
