/*
 * Runs the question fetch off the main thread and reports back with a status string that
 * onPostExecute turns into an action. doInBackground picks the endpoint and query parameters from
 * whichever fields the chosen constructor filled. It then loads the first entry of the response's
 * data array into the shared AssessmentSession and sets its modes. onPostExecute sets the static
 * PlayerState flags and opens the player, or shows a toast or the second-login message.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.AssessmentPlayerActivity2;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.adapters.PlayerState;
import app.network.ApiClient;
import app.network.HttpResponse;

/**
 * Fetches an assessment's question set into AssessmentSession and opens the player. Three forms:
 * a course item (with its course and flow), a standalone assessment (a new attempt, or the review
 * of one report's answers), and one bookmarked question.
 */
public class AssessmentStartTask extends AsyncTask<Void, Void, String> {

    private final Context context;
    private String title = "";
    private String assessmentId = "";
    /**
     * Stays null except through the bookmark constructor; when set, it decides the request path
     * ahead of every other field.
     */
    private String bookmarkId;
    private boolean reviewMode;
    private String reportType = "";
    private boolean courseItem;
    private String courseId = "";
    private String courseType = "";
    private String index = "";
    private boolean bookmarkSupport;
    private boolean courseDownloaded;
    private boolean controlledFlow;
    private boolean sample;

    public AssessmentStartTask(Context context, String title, String assessmentId, String courseId, String courseType,
                               boolean solutionMode, boolean bookmarkSupport, boolean isCourseDownloaded,
                               boolean isControlledFlow, String index, boolean isSample, boolean isCompleted) {
        // Delegates with an empty report type, so a course item opened in solution mode sends
        // reportType as an empty string.
        this(context, title, assessmentId, solutionMode, "");
        this.courseItem = true;
        this.courseId = courseId;
        this.courseType = courseType;
        this.bookmarkSupport = bookmarkSupport;
        this.courseDownloaded = isCourseDownloaded;
        this.controlledFlow = isControlledFlow;
        this.index = index;
        this.sample = isSample;
    }

    public AssessmentStartTask(Context context, String title, String assessmentId, boolean reviewMode, String reportType) {
        this.context = context;
        this.title = title;
        this.assessmentId = assessmentId;
        this.reviewMode = reviewMode;
        this.reportType = reportType;
    }

    /** Opens a bookmarked question; the answer names the next bookmark, if any. */
    public AssessmentStartTask(Context context, String bookmarkId) {
        // Every other field keeps its default, so this form sends no query parameters, has
        // reviewMode and sample false, and skips setCourseItem.
        this.context = context;
        this.bookmarkId = bookmarkId;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Returning early skips the request; onPostExecute maps this value to the offline toast.
        if (!Utility.isNetworkConnected(context)) {
            return "no_internet";
        }
        Map<String, String> params = new HashMap<>();
        String path;
        if (bookmarkId != null) {
            path = "bookmark/assessment/question/" + bookmarkId;
        } else {
            path = "assessments/" + assessmentId + "/questions";
            if (courseItem) params.put("courseId", courseId);
            // reportType is sent only together with review, so a non-review request carries
            // neither key.
            if (reviewMode) {
                params.put("review", "true");
                params.put("reportType", reportType);
            }
        }
        try {
            HttpResponse response = ApiClient.getAuthenticated(path, params, true);
            if (response.getStatusCode() != 200) {
                return "false";
            }
            // Checked on the raw text before parsing, because this reply is not JSON and would
            // otherwise throw in the parser and end as the generic error.
            if (response.getBody().trim().equals("Auth token do not match")) {
                return "Auth token do not match";
            }
            JSONObject body = new JSONObject(response.getBody());
            AssessmentSession session = AssessmentSession.getInstance();
            // Only the first question set is used; an empty or missing data array throws and ends
            // as "false" through the catch.
            session.load(body.getJSONArray("data").getJSONObject(0));
            session.setSolutionMode(reviewMode);
            session.setPreview(sample);
            if (courseItem) {
                session.setCourseItem(courseId, courseType, index, courseDownloaded, controlledFlow, bookmarkSupport);
            }
            if (bookmarkId != null) {
                // A missing nextBookmarkId is stored as an empty string.
                session.setBookmarkMode(body.optString("nextBookmarkId", ""));
            }
            return "true";
        } catch (Exception e) {
            e.printStackTrace();
            return "false";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        // Each case matches a literal that doInBackground returns; "false" falls to the default
        // branch.
        switch (result) {
            case "true":
                PlayerState.playerRunning = true;
                PlayerState.playerFinished = false;
                context.startActivity(new Intent(context, AssessmentPlayerActivity2.class));
                break;
            case "no_internet":
                Toast.makeText(context, appLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
                break;
            // This label must stay identical to the one doInBackground returns for the token
            // reply, or that reply shows the generic error instead.
            case "Auth token do not match":
                Utility.showSecondLoginMessage(context);
                break;
            default:
                Toast.makeText(context, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
        }
    }
}
