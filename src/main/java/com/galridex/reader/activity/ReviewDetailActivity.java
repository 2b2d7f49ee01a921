/*
 * Shows a course's reviews in a paged list and lets a logged-in user post a new one. onCreate
 * reads the course id, share targets and display flags from the launch intent, then starts
 * LoadReviewsTask, which fetches 12 reviews at a time by offset and appends them to the list
 * shared with ReviewsAdapter. ReviewBottomSheet reports a submitted review through onSubmit, which
 * starts PostReviewTask; a successful post clears the list and reloads from the first page.
 * isRefreshing decides whether the next load restarts at offset zero or moves on by one page, and
 * loadReviews and getReviewOffset are public so code outside this class can drive paging.
 */
package com.galridex.reader.activity;

import app.adapters.ReviewsAdapter;

import app.util.Utility;
import app.util.ShareHelper;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.ReviewsEntity;
import com.galridex.reader.home.activities.BaseActivity;

import app.fragments.ReviewBottomSheet;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiClient;
import app.network.HttpResponse;

public class ReviewDetailActivity extends BaseActivity implements ReviewBottomSheet.ReviewSubmitListener {

    private ReviewsAdapter reviewsAdapter;

    /**
     * The same list object is passed to ReviewsAdapter, so appends in parseReviews and clear() in
     * PostReviewTask change what the adapter shows once it is refreshed.
     */
    private final ArrayList<ReviewsEntity> reviews = new ArrayList<>();

    private String courseId;

    private ApplicationLevel appLevel;

    /**
     * When true, the next LoadReviewsTask starts at offset 0 with the full-screen spinner; when
     * false, it moves on by 12 and uses the footer spinner. Every finished load sets it back to
     * false.
     */
    private boolean isRefreshing = false;

    private LoadReviewsTask reviewsTask;

    private PostReviewTask postReviewTask;

    private ReviewBottomSheet writeReviewDialog;

    private ProgressBar progressBar;

    private ProgressBar footerProgressBar;

    /**
     * Skip value sent with each request, changed in steps of 12, the page size.
     */
    private int reviewOffset = 0;

    /**
     * May be null, since getStringExtra returns null when the extra is absent; onShareClicked
     * checks for that.
     */
    private String deepLink = "";

    private String courseWebUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_review_details);
        appLevel = ApplicationLevel.getInstance();

        Intent i = getIntent();
        courseId = i.getStringExtra("COURSE_ID");
        deepLink = i.getStringExtra("DEEP_LINK");
        courseWebUrl = i.getStringExtra("COURSE_WEB_URL");
        boolean newUi = i.getBooleanExtra("IS_NEW_UI", false);
        boolean isMyReviews = i.getBooleanExtra("IS_MY_REVIEW", false);

        progressBar = findViewById(R.id.progress_bar);
        footerProgressBar = findViewById(R.id.footer_progress_bar);
        AppCompatTextView txtRatingLabel = findViewById(R.id.txt_ratings_label);

        findViewById(R.id.back).setOnClickListener(v -> onBackClicked(v));
        findViewById(R.id.share_icon).setOnClickListener(v -> onShareClicked(v));

        // My-review mode hides the write-a-review bar; showBottomContainer makes it visible again.
        if(isMyReviews) {
            findViewById(R.id.bottom_container).setVisibility(View.GONE);
        }
        findViewById(R.id.btn_write_a_review).setOnClickListener(v -> onWriteReviewClicked(v));

        RecyclerView reviewRecyclerView = findViewById(R.id.rv_vertical_list);
        reviewRecyclerView.setVisibility(View.VISIBLE);
        reviewRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        if (getIntent().hasExtra("RATING_LABEL")) {
            txtRatingLabel.setText(getIntent().getStringExtra("RATING_LABEL"));
            txtRatingLabel.setVisibility(View.VISIBLE);
        } else {
            txtRatingLabel.setVisibility(View.GONE);
        }

        reviewsAdapter = new ReviewsAdapter(this, reviews, courseId, newUi);
        reviewRecyclerView.setAdapter(reviewsAdapter);

        // The list is always empty on a fresh create, so the first page loads as a refresh.
        if (reviews.size() == 0) {
            isRefreshing = true;
            loadReviews();
        }
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onShareClicked(View v) {
        if(deepLink != null && !deepLink.isEmpty()) {
            new ShareHelper().share(this, deepLink);
        } else if(courseWebUrl != null && !courseWebUrl.isEmpty()) {
            String shareUrl = "https://" + sessionUtility.getDomainName() + "/s/store/courses/description/" + courseWebUrl;
            new ShareHelper().share(this, shareUrl);
        }
    }

    private void onWriteReviewClicked(View v) {
        if (sessionUtility.isLoggedIn()) {
            showWriteReviewDialog();
        } else {
            Toast.makeText(this, appLevel.getLocalizedString(R.string.post_comment_login_alert, "post_comment_login_alert"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Timestamps are read as UTC with milliseconds and a literal Z. The user's own review, when
     * present, is appended before the page's reviews and parsed with the true flag; each call
     * appends, so pages build up in the list.
     */
    private void parseReviews(JSONObject json) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        if (json.has("userReview")) {
            JSONObject userReviewObj = json.getJSONObject("userReview");
            ReviewsEntity userReview = Utility.parseReview(userReviewObj, format, true);
            reviews.add(userReview);
        }

        JSONArray reviewsArray = json.getJSONArray("data");
        for (byte i = 0; i < reviewsArray.length(); i = (byte) (i + 1)) {
            JSONObject reviewObj = reviewsArray.getJSONObject(i);
            ReviewsEntity review = Utility.parseReview(reviewObj, format, false);
            reviews.add(review);
        }
    }

    private void showWriteReviewDialog() {
        writeReviewDialog = new ReviewBottomSheet();
        writeReviewDialog.setReviewListener(this);
        writeReviewDialog.show(getSupportFragmentManager(), writeReviewDialog.getTag());
    }

    public int getReviewOffset() {
        return reviewOffset;
    }

    public void loadReviews() {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so an older load's
        // results are never parsed into the list.
        if (reviewsTask != null) {
            reviewsTask.cancel(true);
        }

        reviewsTask = new LoadReviewsTask();
        // THREAD_POOL_EXECUTOR runs the load alongside other AsyncTasks instead of queuing it on
        // the default serial executor.
        reviewsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public void showBottomContainer() {
        findViewById(R.id.bottom_container).setVisibility(View.VISIBLE);
    }

    @Override
    public void onSubmit(String review, int rating) {
        // Same cancel-then-replace pattern as loadReviews, so only the latest submission's result
        // is handled.
        if (postReviewTask != null) {
            postReviewTask.cancel(true);
        }

        postReviewTask = new PostReviewTask(rating);
        postReviewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, review);
    }

    public class PostReviewTask extends AsyncTask<String, Void, String> {

        /**
         * Star rating captured at submit time and sent to the server as a string.
         */
        int rating;

        private PostReviewTask(int rating) {
            this.rating = rating;
        }

        @Override
        protected String doInBackground(String... reviewText) {
            try {
                // Checked before any request, so offline the sheet is dismissed and a toast is
                // shown instead of a failed post.
                if (!Utility.isNetworkConnected(ReviewDetailActivity.this)) {
                    return "no_internet";
                }

                Map<String, String> postMap = new HashMap<>();
                postMap.put("rating", String.valueOf(rating));
                postMap.put("text", reviewText[0]);

                HttpResponse postResponse = ApiClient.post("/courses/" + courseId + "/review/add", postMap);

                // Only HTTP 200 counts as success; any other status or any exception becomes
                // "false", which ends in the default toast.
                if (postResponse.getStatusCode() == 200) {
                    return "true";
                } else {
                    return "false";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Submit is enabled again whenever the activity is still alive, so the user can retry
            // after a failure.
            if (writeReviewDialog != null && !isFinishing()) {
                writeReviewDialog.enableSubmit();
            }
            switch (s) {
                case "true":
                    if (writeReviewDialog != null) {
                        writeReviewDialog.dismiss();
                    }

                    // Both the adapter and the shared list are cleared, and isRefreshing makes the
                    // reload start again at offset 0, so the new review appears in the first page.
                    reviewsAdapter.clearReviews();
                    reviews.clear();
                    isRefreshing = true;
                    loadReviews();
                    return;
                case "no_internet":
                    if (writeReviewDialog != null) {
                        writeReviewDialog.dismiss();
                    }
                    Toast.makeText(ReviewDetailActivity.this, appLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
                    return;
                case "Auth token do not match":
                    cancel(true);
                    Utility.showSecondLoginMessage(ReviewDetailActivity.this);
                    finish();
                    return;
                default:
                    Toast.makeText(ReviewDetailActivity.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    return;
            }
        }
    }

    private class LoadReviewsTask extends AsyncTask<Void, Void, String> {

        private JSONObject responseJson;

        @Override
        protected String doInBackground(Void... nothing) {
            // If the get throws, the exception is only logged and this default response is judged
            // by its status code below.
            HttpResponse getResponse = new HttpResponse("", Utility.retryCount);
            Map<String, String> getMap = new HashMap<>();
            // Page size 12 matches the step used in onPreExecute and onPostExecute.
            getMap.put("limit", "12");
            getMap.put("skip", String.valueOf(reviewOffset));

            String postPath = "/courses/" + courseId + "/description/reviews/get";

            try {
                getResponse = ApiClient.get(postPath, getMap);
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            // A 200 with a body that can't be parsed still returns "true"; responseJson then stays
            // null and onPostExecute only refreshes the adapter.
            if (getResponse.getStatusCode() == 200) {
                try {
                    responseJson = new JSONObject(getResponse.getBody());
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }

                return "true";
            } else {
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            footerProgressBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            isRefreshing = false;
            // This static flag on ReviewsAdapter is cleared after every load, whether it succeeded
            // or not.
            ReviewsAdapter.loadMorePending = false;

            if (s.equalsIgnoreCase("true")) {
                if (responseJson != null) {
                    try {
                        parseReviews(responseJson);
                    } catch (JSONException e3) {
                        e3.printStackTrace();
                    }
                }
                reviewsAdapter.refreshReviews();
            } else {
                // Undoes the 12 step from onPreExecute, so a retry asks for the same page, e.g. a
                // failed load at offset 24 goes back to 12. The guard keeps a failed refresh at 0.
                if (reviewOffset > 0) {
                    reviewOffset = reviewOffset - 12;
                }
                Toast.makeText(ReviewDetailActivity.this, ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A refresh starts from the first page, otherwise the next page is loaded
            if (isRefreshing) {
                reviewOffset = 0;
                progressBar.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
            } else {
                // Example: after the first page at 0, later loads request skip 12, then 24.
                reviewOffset = reviewOffset + 12;
                progressBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

}
