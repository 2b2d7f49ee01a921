/*
 * Shows the discussions of one hashtag feed in a vertical list, loading them from the server in
 * pages of 12. onCreate takes the hashtag from the FEED_ID extra or from the opening URI, builds
 * the adapter over the shared feeds list and starts the first load. FeedLoadTask fetches a page on
 * a background thread and appends the parsed items to feeds. Back on the main thread it either
 * hands the list to the adapter or rolls the offset back. skip and feeds survive recreation
 * through the saved instance state, and loading tells the task whether this is a first load or the
 * next page.
 */
package com.galridex.reader.activity;

import app.adapters.DiscussionFeedAdapter2;

import app.util.Utility;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.DiscussionEntity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiClient;
import app.network.HttpResponse;

public class TrendingFeedsActivity extends AppCompatActivity {

    private DiscussionFeedAdapter2 adapter;
    private ArrayList<DiscussionEntity> feeds = new ArrayList<>();
    /**
     * Offset sent as the skip request parameter; it moves in steps of 12, matching the request
     * limit.
     */
    private int skip = 0;

    /**
     * The caller sets this to true before a first load, so onPreExecute restarts at offset 0
     * instead of advancing; onPostExecute clears it whatever the outcome.
     */
    private boolean loading = false;
    private String feedId = "";

    private ProgressBar progressBar;
    private ProgressBar footerProgressBar;

    /**
     * Offset of the page most recently requested, or the one rolled back to after a failed load.
     */
    public int getSkip() { return skip; }

    /**
     * Only one load runs at a time. A call made while one is still in flight is ignored, so that
     * load keeps its page.
     */
    public void fetchFeed(String currentHash) {
        if (feedTask!=null && feedTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        // A new task is built each time because an AsyncTask instance can be executed only once.
        feedTask = new FeedLoadTask();
        feedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentHash);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ApplicationLevel.getInstance().needsRefresh()) {
            // The window is marked secure, which blocks screenshots and hides the screen in the
            // recent-apps view, only when the application-level check returns true.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_trending_feeds);

        // After recreation the offset and the items already loaded come back, so the non-empty
        // list below skips the initial fetch.
        if (savedInstanceState != null) {
            skip = savedInstanceState.getInt("skip");
            feeds = (ArrayList<DiscussionEntity>) savedInstanceState.getSerializable("data");
        } else {
            skip = 0;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressBar = (ProgressBar) findViewById(R.id.discussion_progress_bar);
        footerProgressBar = (ProgressBar) findViewById(R.id.discussion_footer_progress_bar);
        RecyclerView mVerticalRecList = (RecyclerView) findViewById(R.id.discussion_vertical_list);
        mVerticalRecList.setVisibility(RecyclerView.VISIBLE);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mVerticalRecList.setLayoutManager(llm);


        //get the extras
        Intent hashTagIntent = getIntent();
        if (hashTagIntent.hasExtra("FEED_ID")) {
            feedId = hashTagIntent.getStringExtra("FEED_ID");
        }else {
            // opened from a link: the hashtag is the first path segment of the URI
            Uri hashtaguri = getIntent().getData();
            List<String> segments = hashtaguri != null ? hashtaguri.getPathSegments() : null;
            // With no usable hashtag there is nothing to request, so the activity closes before
            // any adapter or load is set up.
            if (segments == null || segments.isEmpty() || segments.get(0).isEmpty()) {
                finish();
                return;
            }
            feedId = segments.get(0);
        }

        // set up action bar
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setTitle("#" + feedId);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // The adapter gets the same list the task appends to, so later pages extend what is
        // already shown.
        adapter = new DiscussionFeedAdapter2(this, feeds);
        mVerticalRecList.setAdapter(adapter);

        if (feeds.size() == 0) {
            if (!loading) {
                // loading must be true before fetchFeed so that onPreExecute treats this call as a
                // first load at offset 0.
                loading = true;
                fetchFeed("");
            }
        }
    }

    @Override
    public void onDestroy() {
        if (feedTask!=null) {
            // Interrupts a running request; a cancelled AsyncTask does not run onPostExecute, so
            // the UI is not touched after destruction.
            feedTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("skip", skip);
        // Saving the list lets a recreated activity show it again without refetching.
        savedInstanceState.putSerializable("data", feeds);
    }

    public FeedLoadTask feedTask;

    public class FeedLoadTask extends AsyncTask<String, Void, String> {

        /**
         * Outcome shared by both halves of the task: "true" after parsed data, "false" after
         * network or JSON errors, the auth message, or empty when the server answers with another
         * HTTP code.
         */
        String status = "";

        @Override
        protected String doInBackground(String... params) {
            HttpResponse res = new HttpResponse("", Utility.retryCount);
            Map<String, String> params_map = new HashMap<>();
            // The hashtag is URL-encoded so that characters such as spaces or slashes stay inside
            // one path segment.
            String uri = Uri.encode(feedId) + "/hashtagfeed";
            params_map.put("limit", "12");
            params_map.put("skip", skip + "");
            try {
                res = ApiClient.getAuthenticated(uri, params_map, true);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
                // res keeps the placeholder created above, so the checks below run against it.
                status = "false";
            }
            if (res.getBody().equals("Auth token do not match")) {
                status = "Auth token do not match";
                return status;
            }
            if (res.getCode() == HttpURLConnection.HTTP_OK) {
                try {
                    JSONObject body = new JSONObject(res.getBody());
                    JSONArray dataArray = body.getJSONArray("data");
                    for(int i=0;i<dataArray.length();i++ ) {
                        JSONObject item = dataArray.getJSONObject(i);
                        DiscussionEntity dis = Utility.parseDiscussion(item);
                        // Items are appended one at a time on the background thread; if parsing
                        // fails partway, the ones already added stay in feeds.
                        feeds.add(dis);
                    }
                    status = "true";
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = "false";
                }
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            footerProgressBar.setVisibility(View.GONE);

            loading = false;

            // The status field is read here; it equals result because doInBackground returns it.
            if (status.equals("Auth token do not match")) {
                cancel(true);
                Utility.showSecondLoginMessage(TrendingFeedsActivity.this);
                finish();
            } else if (status.equals("true")) {
                adapter.setDiscussions(feeds);
            } else {
                // Undoes the step taken in onPreExecute so the next attempt asks for the same
                // page: skip 24 becomes 12, and the next onPreExecute raises it back to 24.
                if (skip > 0) skip -= 12;
                Toast.makeText(TrendingFeedsActivity.this, ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // For example, a first load sets skip to 0 and shows the central bar, while a later
            // call with loading false moves skip from 12 to 24 and shows the footer bar instead.
            if (loading) {
                skip = 0;
                progressBar.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
            }else {
                skip += 12;
                progressBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
