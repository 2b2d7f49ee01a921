/*
 * Shows a paged leaderboard for one assessment. onCreate reads the course, the assessment and the
 * current user's own result from the intent, hands them and the shared entities list to
 * LeaderBoardAdapter, and loads the first page. Each LeaderBoardTask sets the skip offset in
 * onPreExecute from isLoading: 0 for the first load, otherwise the old value plus 12. It fetches
 * up to 12 report rows and on success appends them to entities and refreshes the adapter. On
 * failure the offset is stepped back by 12, so the next request asks for the same page again.
 */
package com.galridex.reader.activity;

import app.ids.ViewIds;
import app.adapters.LeaderBoardAdapter;

import app.util.Utility;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.LeaderBoardEntity;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiClient;
import app.network.HttpResponse;

public class LeaderBoardActivity extends AppCompatActivity {

    /**
     * Owned here and shared with the adapter by reference; rows are appended only in
     * onPostExecute, on the UI thread.
     */
    private final ArrayList<LeaderBoardEntity> entities = new ArrayList<LeaderBoardEntity>();
    private LeaderBoardAdapter adapter;
    private ProgressBar progressBar, footerProgressBar;
    /**
     * True only for the initial load; it tells onPreExecute to reset the offset and show the
     * full-screen bar instead of the footer bar. Cleared after any result.
     */
    private boolean isLoading = false;
    /**
     * Number of rows to skip, kept in steps of 12: the first page uses 0 and the next 12; if that
     * second page fails, the offset drops back to 0, and the next load-more raises it to 12 again.
     */
    private int offset = 0;
    private String courseId;
    private String assessmentId;
    private ApplicationLevel applicationLevel;
    /**
     * Formats marks with exactly two decimals, for example 7.5 becomes "7.50".
     */
    DecimalFormat marksFormat = new DecimalFormat("0.00");
    private LeaderBoardTask loadTask;

    public int getOffset() {
        return offset;
    }

    /**
     * Cancels any running task before starting a new one; with AsyncTask a cancelled task gets
     * onCancelled instead of onPostExecute, so its rows are never appended.
     */
    public void loadLeaderboard() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LeaderBoardTask();
        // Runs on the thread pool rather than the default serial executor, so the request does not
        // wait behind other AsyncTasks.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applicationLevel = ApplicationLevel.getInstance();
        // FLAG_SECURE blocks screenshots and screen recording of the leaderboard when the
        // application level reports ready.
        if (applicationLevel.isReady()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_trending_feeds);

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);

        applicationLevel = ApplicationLevel.getInstance();
        progressBar = (ProgressBar) findViewById(ViewIds.discussion_progress_bar);
        footerProgressBar = (ProgressBar) findViewById(ViewIds.discussion_footer_progress_bar);
        // The shared layout's empty-state views are hidden and the list is shown before any data
        // arrives.
        findViewById(ViewIds.no_data_message).setVisibility(View.GONE);
        findViewById(ViewIds.empty_list_icon).setVisibility(View.GONE);
        findViewById(ViewIds.no_content_button).setVisibility(View.GONE);
        RecyclerView trendingFeeds = (RecyclerView) findViewById(ViewIds.discussion_vertical_list);
        trendingFeeds.setVisibility(View.VISIBLE);
        trendingFeeds.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(applicationLevel.getLocalizedString(R.string.leaderboard, "leaderboard"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        Intent intent = getIntent();
        courseId = intent.getStringExtra("course_id");
        assessmentId = intent.getStringExtra("assessment_id");
        String marksObtained = intent.getStringExtra("marks");
        String rank = intent.getStringExtra("rank");
        String name = intent.getStringExtra("name");
        String profileImageUrl = intent.getStringExtra("profile_pic_url");
        // The adapter receives the current user's own name, rank, marks and picture from the
        // intent, separately from the fetched rows.
        adapter = new LeaderBoardAdapter(this, entities, name, rank, marksObtained, profileImageUrl);
        trendingFeeds.setAdapter(adapter);

        // isLoading is set before loading so onPreExecute treats this as the first page, resetting
        // the offset to 0.
        if (entities.size() == 0) {
            isLoading = true;
            loadLeaderboard();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class LeaderBoardTask extends AsyncTask<Void, Void, String> {

        /**
         * A per-task buffer filled on the background thread and merged into entities on the UI
         * thread, so the adapter's list is never changed off the main thread.
         */
        private final ArrayList<LeaderBoardEntity> loaded = new ArrayList<LeaderBoardEntity>();

        @Override
        protected String doInBackground(Void... params) {
            HttpResponse response = new HttpResponse("", Utility.retryCount);
            Map<String, String> param = new HashMap<String, String>();
            // Page size 12 must match the step of 12 used in onPreExecute and onPostExecute, or
            // pages would overlap or skip rows.
            param.put("limit", "12");
            param.put("skip", String.valueOf(offset));
            param.put("assessmentId", assessmentId);
            param.put("courseId", courseId);
            try {
                response = ApiClient.get("assessments/" + assessmentId + "/org/reports", param);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An I/O error leaves the placeholder response, so both that case and any non-200
            // status return "false".
            if (response.getStatusCode() == 200) {
                try {
                    JSONObject responseJsonObject = new JSONObject(response.getBody());
                    JSONArray dataArray = responseJsonObject.getJSONArray("data");
                    for (byte i = 0; i < dataArray.length(); i++) {
                        LeaderBoardEntity entity = new LeaderBoardEntity();
                        JSONObject dataObject = dataArray.getJSONObject(i);
                        entity.setName(dataObject.getString("fname"));
                        // Each row's name, formatted marks, integer rank and a picture URL built
                        // from its userId are taken from the response.
                        entity.setMarksObtainer(marksFormat.format(dataObject.getDouble("marksObtained")));
                        entity.setRank(dataObject.getInt("rank"));
                        entity.setProfileImageUrl("https://reader-server.example/readerapi/profile/"+dataObject.getString("userId")+"/thumb");
                        loaded.add(entity);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return "false";
                }
                return "true";
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Hides both progress bars and clears isLoading and the adapter's static loadingMore
            // flag, so another page can be requested after success or failure.
            footerProgressBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            isLoading = false;
            LeaderBoardAdapter.loadingMore = false;
            if (result.equalsIgnoreCase("true")) {
                entities.addAll(loaded);
                adapter.refresh();
            } else {
                // The guard keeps the offset from going below 0 when the first page fails.
                if (offset > 0) offset -= 12;
                Toast.makeText(LeaderBoardActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isLoading) {
                offset = 0; //This block is to check load for first time.(while data will be initially inserted)
                progressBar.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
            } else {
                // A load-more request advances by exactly one page of 12 and shows only the footer
                // spinner.
                offset = offset + 12;  //indicates request for loading more
                progressBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
