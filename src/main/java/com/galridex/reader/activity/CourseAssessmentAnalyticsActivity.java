/*
 * Shows a learner's result for one course assessment: marks, accuracy, time taken,
 * correct/incorrect/skipped counts, rank and percentile, a goal-wise report, a remark page, a
 * chart of up to five attempts and, for live tests, a short leaderboard. onCreate binds the views
 * and reads the intent extras. It then either runs LoadReportTask to fetch the report over the
 * network or, for SD-card courses, fills the summary straight from the extras. LoadReportTask
 * parses on a worker thread into activity fields, and its onPostExecute renders them and picks
 * which bottom actions (view solution, re-attempt, next item) appear. Those actions lead to the
 * solution player, to InstructionTask (which replaces this screen with the instruction screen for
 * a new attempt), or back to the course through a local broadcast that may mark the item
 * completed.
 */
package com.galridex.reader.activity;

import app.adapters.GoalsAdapter;
import app.adapters.LeaderBoardAdapter;

import app.util.AssessmentSession;
import app.util.AssessmentStartTask;
import app.util.SessionManager;
import app.util.Utility;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.customviews.DonutChart;
import com.galridex.reader.entities.AssessmentGoalsEntity;
import com.galridex.reader.entities.LeaderBoardEntity;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiClient;
import app.network.HttpResponse;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Values computed in LoadReportTask.doInBackground are stored in fields rather than returned,
 * because the task's result is only a status string. onPostExecute, which AsyncTask runs on the
 * main thread after the background work, reads them back.
 */
public class CourseAssessmentAnalyticsActivity extends AppCompatActivity {

    private TextView chartLegendsText, rankView, accuracyView, timeTakenView, percentileView, marksObtainedView,
            correctQuestionsLabel, incorrectQuestionsLabel, skippedQuestionsLabel, preCourseTextView, goalWiseReportLabel,
            nextItemLabel, viewSolutionLabel, remarkLabel, leaderBoardLabel;
    private DonutChart donutChart;
    private LinearLayout percentileContainer, rankContainer, bottomContainer;
    private CardView preCourseCard, leaderBoardCard, remarkCard, marksCard;
    private RecyclerView leaderBoardRecyclerView, goalsRecyclerView;
    private String assessmentId = "", assessmentTitle = "", courseId = "", courseType;
    private WebView remarkWebView;
    private ScrollView mainContainer;
    private Button viewLeaderboardButton;
    private ArrayList<AssessmentGoalsEntity> goalEntries;
    /**
     * Formats marks, accuracy and leaderboard scores with pattern 0.00, so 42.5 becomes "42.50"
     * and 7 becomes "7.00".
     */
    DecimalFormat decimalFormat;
    private ApplicationLevel appLevel;
    private SessionManager userPrefs;
    private boolean passed = false;
    private String marksObtainedText, marksFraction, remarkMessage;
    private String timeTakenText, accuracyText;
    double totalMarks;
    private String itemIndex = "";
    private boolean isLiveTest = false, bookmarkSupport = false, isDownloaded = false;
    private ProgressBar progressBar;
    private boolean isControlledFlow = false;
    private boolean isCompleted = false;
    /**
     * Question counts in fixed slots: 0 is total questions, 1 correct, 2 incorrect, 3 skipped.
     * Both the network path and the SD-card path of onCreate fill them.
     */
    int[] resultCounts = new int[4];
    private InstructionTask instructionTask;
    private AssessmentStartTask solutionTask;
    private boolean showingReAttempt = false;
    private boolean showSolutions = true;
    private int attemptCount, correctCount, incorrectCount, skippedCount;
    /**
     * X-axis labels for the attempt chart. Its five entries, with the five slots of attemptMarks
     * and attemptIndexes, set the cap of five attempts applied in LoadReportTask.
     */
    private final String[] attemptLabels = {"D1", "D2", "D3", "D4", "D5"};
    /**
     * Marks per attempt in chart order, with slot 0 holding the last element of the server's
     * attempt array. Slots beyond attemptCount keep their initial zero and are not plotted.
     */
    int[] attemptMarks = {0, 0, 0, 0, 0};
    int[] attemptIndexes = {0, 1, 2, 3, 4};
    private AssessmentSession sessionManager;

    /**
     * Legend HTML under the attempt chart. It starts as an opening body tag, gets one paragraph
     * per attempt in the form "D1: yyyy-MM-dd HH:mm", and is closed only when at least one attempt
     * was read.
     */
    private final StringBuilder chartHtml = new StringBuilder("<body>");
    /**
     * Filled on the worker thread by LoadReportTask for live tests, then handed to
     * LeaderBoardAdapter in onPostExecute. It stays empty when the leaderboard call does not
     * return 200.
     */
    private final ArrayList<LeaderBoardEntity> leaderBoardEntries = new ArrayList<>();

    /**
     * LoadReportTask calls this from doInBackground, so the view change is posted to the main
     * thread; Android allows view changes only there.
     */
    private void scheduleHidePercentile() {
        this.runOnUiThread(() -> this.hidePercentile());
    }

    /**
     * Same posting as scheduleHidePercentile, for the rank row.
     */
    private void scheduleHideRank() {
        this.runOnUiThread(() -> this.hideRank());
    }

    /**
     * GONE rather than INVISIBLE, so the row gives up its space in the layout.
     */
    private void hidePercentile() {
        this.percentileContainer.setVisibility(View.GONE);
    }

    private void hideRank() {
        this.rankContainer.setVisibility(View.GONE);
    }

    /**
     * Loads the assessment's meta data for a new attempt, then opens AssessmentInstructionActivity
     * with the title, instruction text and course flags, and closes this screen.
     * startInstructionTask is its only starter here, and it cancels a running instance first.
     */
    private class InstructionTask extends AsyncTask<Void, Void, String> {
        String title, itemId, itemIndex, instruction;
        boolean showDefaultInstructions = false;
        boolean isDownloaded;

        /**
         * The task's own itemIndex field shadows the activity's. onPostExecute sends the
         * activity's itemIndex as the INDEX extra, and this field is only stored.
         */
        private InstructionTask(String title, String itemId, String itemIndex, boolean isDownloaded) {
            this.itemIndex = itemIndex;
            this.title = title;
            this.itemId = itemId;
            this.isDownloaded = isDownloaded;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner stays visible until onPostExecute, which hides it on both success and
            // failure unless the activity is finishing.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            // No query parameters are sent; the assessment id travels in the path.
            HashMap<String, String> getParams = new HashMap<>();
            try {
                HttpResponse response = ApiClient.getAuthenticated("assessments/" + this.itemId + "/meta", getParams, true);
                JSONObject mainObject = new JSONObject(response.getBody());
                // Only the first element of the data array is read. An empty array, a missing key
                // or a non-JSON body throws, and the catch turns that into "false" and a toast.
                JSONArray assessmentMetaArray = mainObject.getJSONArray("data");
                // Get assessment resource properties.
                JSONObject assessmentResource = assessmentMetaArray.getJSONObject(0).getJSONObject("galridex:resource");
                // The server's title replaces the one given to the constructor, and it is the
                // title the instruction screen receives.
                title = assessmentResource.getString("galridex:title");
                // Fetch Instructions
                instruction = assessmentResource.optString("galridex:instruction", "");
                // Both instruction values have defaults when absent (empty text and false), so the
                // next screen gets explicit values either way.
                showDefaultInstructions = assessmentResource.optBoolean("galridex:showInstructions", false);
                // The status travels as a string because the task's result type is String;
                // onPostExecute compares it with "true".
                return "true";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If the activity is already closing, nothing is touched, so no view update or new
            // activity starts from a finishing screen.
            if (isFinishing()) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            // Success starts a fresh attempt: SOLUTION_MODE is false and the course flags this
            // screen received are passed on. finish() then removes this report from the back
            // stack.
            if (result.equals("true")) {
                Intent intent = new Intent(CourseAssessmentAnalyticsActivity.this, AssessmentInstructionActivity.class);
                intent.putExtra("TITLE", title);
                intent.putExtra("ITEM_ID", itemId);
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("COURSE_TYPE", courseType);
                intent.putExtra("IS_DOWNLOADED", isDownloaded);
                intent.putExtra("SOLUTION_MODE", false);
                intent.putExtra("IS_COMPLETED", isCompleted);
                intent.putExtra("IS_CONTROLLED_FLOW", isControlledFlow);
                intent.putExtra("INDEX", CourseAssessmentAnalyticsActivity.this.itemIndex);
                intent.putExtra("ASSESSMENT_INSTRUCTION", this.instruction);
                intent.putExtra("SHOW_DEFAULT_INSTRUCTIONS", this.showDefaultInstructions);
                intent.putExtra("BOOKMARK_SUPPORT", bookmarkSupport);
                startActivity(intent);
                CourseAssessmentAnalyticsActivity.this.finish();
            } else {
                // On failure this report stays open and only a short localized error toast
                // appears.
                Toast.makeText(CourseAssessmentAnalyticsActivity.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the report and returns a status string. "true" means everything was parsed. The
     * other results are "SUBMIT_UNDER_PROGRESS", "HAS_SUBJECTIVE_QUESTIONS", "Auth token do not
     * match", or "false" on a non-200 reply or any exception. Parsed values go into activity
     * fields and this task's fields, which onPostExecute turns into views and actions.
     */
    private class LoadReportTask extends AsyncTask<Void, Void, String> {
        /**
         * hasAttempts gates the chart. leaderBoardEnabled defaults to true, so a missing server
         * flag still shows the leaderboard for live tests.
         */
        boolean hasAttempts = false;
        boolean leaderBoardEnabled = true;
        String htmlMessage = "", passingMarksText = "";
        String submitMessage = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Content and actions are hidden while loading so half-filled views never show;
            // INVISIBLE keeps the layout's size.
            mainContainer.setVisibility(View.INVISIBLE);
            bottomContainer.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String, String> params = new HashMap<>();
            try {
                // Live tests fetch the leaderboard first, with limit 5 and skip 0 asking for the
                // first five entries. A non-200 status skips this part silently and the report is
                // still loaded.
                if (isLiveTest) {
                    params.put("assessmentId", assessmentId);
                    params.put("courseId", courseId);
                    params.put("limit", "5");
                    params.put("skip", "0");
                    HttpResponse wrappedResponse = ApiClient.get("assessments/" + assessmentId + "/org/reports", params);
                    if (wrappedResponse.getStatusCode() == 200) {
                        JSONArray leaderBoard = new JSONObject(wrappedResponse.getBody()).getJSONArray("data");
                        for (int i = 0; i < leaderBoard.length(); i++) {
                            LeaderBoardEntity entry = new LeaderBoardEntity();
                            JSONObject user = (leaderBoard.getJSONObject(i));
                            entry.setName(user.getString("fname"));
                            // Each entry's marks are formatted with 0.00, so 37.5 becomes "37.50".
                            entry.setMarksObtainer(decimalFormat.format(user.getDouble("marksObtained")));
                            entry.setRank(user.getInt("rank"));
                            // The thumbnail address is built from the user id. No request is made
                            // here; the adapter receives only the string.
                            String imageUrl = "https://profiles.example/readerapi/profile/" + user.getString("userId") + "/thumb";
                            entry.setProfileImageUrl(imageUrl);
                            leaderBoardEntries.add(entry);
                        }
                    }
                }
                // Get the user's report.
                params.clear();
                // The map was cleared just before, so the leaderboard's limit and skip are not
                // sent with the report request; the two ids are put back.
                params.put("assessmentId", assessmentId);
                params.put("courseId", courseId);

                HttpResponse reportResponse = ApiClient.get("v1/assessments/" + assessmentId + "/users", params);
                // Only a 200 reply is parsed; any other status falls through to "false".
                if (reportResponse.getStatusCode() == 200) {
                    // This plain-text body arrives with status 200 and is not JSON. It is checked
                    // before parsing, which would otherwise throw and end as a generic failure.
                    if (reportResponse.getBody().trim().equals("Auth token do not match")) {
                        return "Auth token do not match";
                    }
                    // submitUnderProgress is checked before any report key, so a pending
                    // submission wins even when report data is present. Its message falls back to
                    // a fixed English text.
                    JSONObject reportObject = new JSONObject(reportResponse.getBody());
                    // Check submitUnderProgress flag - return early if true
                    if (reportObject.optBoolean("submitUnderProgress", false)) {
                        submitMessage = reportObject.optString("message", "Your attempt was successfully submitted. Please check after sometime for result.");
                        return "SUBMIT_UNDER_PROGRESS";
                    }
                    JSONObject reportData;
                    String totalStudents = "";
                    // Report source order is liveReport, then practiceReport; with neither, the
                    // result is "HAS_SUBJECTIVE_QUESTIONS". totalStudents keeps a leading slash,
                    // so a rank of 3 among 120 reads "3/120".
                    if (reportObject.has("liveReport")) {
                        reportData = new JSONObject(reportResponse.getBody()).getJSONObject("liveReport");
                        // For live reports the count comes from the first element of
                        // orgAssessmentLevelReport, and only when that key holds an array.
                        // Otherwise totalStudents stays empty and the rank shows alone.
                        if (reportData.has("orgAssessmentLevelReport") && reportData.get("orgAssessmentLevelReport") instanceof JSONArray) {
                            totalStudents = "/" + reportData.getJSONArray("orgAssessmentLevelReport").getJSONObject(0).getString("totalStudents");
                        }
                    } else if (new JSONObject(reportResponse.getBody()).has("practiceReport")) {
                        reportData = new JSONObject(reportResponse.getBody()).getJSONObject("practiceReport");
                        // Practice reports carry totalStudents directly; if the key is missing
                        // this throws and the task ends as "false".
                        totalStudents = "/" + reportData.getString("totalStudents");
                    } else {
                        return "HAS_SUBJECTIVE_QUESTIONS";
                    }

                    // Display flags (leaderboard, rank, custom messages, solutions, passing
                    // percentage) come from the assessment's resource object, not from the report
                    // itself.
                    JSONObject assessmentMetaObject = reportObject.getJSONObject("assessment");
                    JSONObject assessmentResource = assessmentMetaObject.getJSONObject("galridex:resource");
                    leaderBoardEnabled = assessmentResource.optBoolean("galridex:leaderboard", true);
                    JSONArray assessmentAttemptArray = null;
                    JSONObject assessmentLevelObject;
                    // Goal data is used only when both the goal-level and question-level reports
                    // exist. Otherwise goalEntries stays null and onPostExecute hides the goal
                    // section.
                    if (reportData.has("userGoalLevelReport") && reportData.has("userQuestionLevelReport")) {
                        // Only goals whose questionLevelId equals the _id of the first
                        // question-level report are kept, and entries for other ids are skipped.
                        // Counts missing from a kept entry default to 0.
                        String idForActualGoals = reportData.getJSONArray("userQuestionLevelReport").getJSONObject(0).getString("_id");
                        String idForGoalLevelReport;
                        goalEntries = new ArrayList<>();
                        JSONArray goalLevelReportArray = reportData.getJSONArray("userGoalLevelReport");
                        for (int i = 0; i < goalLevelReportArray.length(); i++) {
                            AssessmentGoalsEntity goalsEntity = new AssessmentGoalsEntity();
                            JSONObject goal = goalLevelReportArray.getJSONObject(i);
                            idForGoalLevelReport = goal.getString("questionLevelId");
                            if (idForGoalLevelReport.equals(idForActualGoals)) {
                                goalsEntity.setGoalTitle(goal.getString("goalName"));
                                goalsEntity.setCorrectQuestions(goal.optInt("correctQuestions", 0));
                                goalsEntity.setIncorrectQuestions(goal.optInt("incorrectQuestions", 0));
                                goalsEntity.setSkipped(goal.optInt("skipped", 0));
                                goalsEntity.setTotalMarks(goal.optInt("totalMarks", 0));
                                goalsEntity.setTotalQuestions(goal.optInt("totalQuestions", 0));
                                goalsEntity.setMarksObtained(goal.optInt("marksObtained", 0));
                                goalEntries.add(goalsEntity);
                            }
                        }
                    }
                    // The first element of userAssessmentLevelReport supplies every summary
                    // number, and the whole array feeds the attempt chart. A missing key throws
                    // and the task ends as "false".
                    assessmentAttemptArray = reportData.getJSONArray("userAssessmentLevelReport");
                    assessmentLevelObject = assessmentAttemptArray.getJSONObject(0);
                    // Rank and percentile can be hidden through this flag.
                    boolean showRank = assessmentResource.optBoolean("galridex:showRank", true);
                    // Rank and percentile need both the flag and a course-platform session;
                    // otherwise both rows are hidden.
                    if (showRank && userPrefs.isCoursePlatform()) {
                        if (reportData.has("rank")) {
                            // The rank string is built on the worker thread and only the setText
                            // is posted, e.g. "3" joined with "/120".
                            String rank = reportData.getString("rank") + totalStudents;
                            runOnUiThread(() -> rankView.setText(rank));
                        } else {
                            scheduleHideRank();
                        }
                        // Percentile needs a top-level totalStudents above 1, so a single-student
                        // report hides the row even when a percentile value is present.
                        if (reportData.has("percentile") && reportData.has("totalStudents") && reportData.getInt("totalStudents") > 1) {
                            String percentile = reportData.getString("percentile");
                            runOnUiThread(() -> percentileView.setText(percentile));
                        } else {
                            scheduleHidePercentile();
                        }
                    } else {
                        scheduleHidePercentile();
                        scheduleHideRank();
                    }
                    // Read attempts.
                    if (assessmentAttemptArray != null) {
                        // At most five attempts are charted, matching the five slots of
                        // attemptMarks and attemptLabels. For example, with seven attempts only
                        // elements 0 to 4 are read.
                        attemptCount = Math.min(assessmentAttemptArray.length(), 5);
                        // We will display attempts only if we have at least one attempt.
                        if (attemptCount > 0) {
                            // hasAttempts tells onPostExecute to draw the chart, which happens
                            // only when attempt data exists.
                            hasAttempts = true;
                            int attemptIndex = 0;
                            String dateText;
                            long timestamp;
                            // Walks the array backwards while filling slots forwards. With three
                            // attempts, element 2 goes to slot 0 (D1), element 1 to D2 and element
                            // 0 to D3.
                            for (int i = attemptCount - 1; i >= 0; i--, attemptIndex++) {
                                attemptIndexes[attemptIndex] = attemptIndex;
                                // createdDate.time is formatted by Utility.formatTimestamp with
                                // pattern yyyy-MM-dd HH:mm, and each attempt's marks are read as
                                // an int.
                                timestamp = assessmentAttemptArray.getJSONObject(i).getJSONObject("createdDate").getLong("time");
                                attemptMarks[attemptIndex] = assessmentAttemptArray.getJSONObject(i).getInt("marksObtained");
                                dateText = Utility.formatTimestamp(timestamp, "yyyy-MM-dd HH:mm");
                                chartHtml.append("<p>").append("D").append(String.valueOf(attemptIndex + 1)).append(": ").append(dateText).append("</p>");
                            }
                            // Closes the legend body once every attempt line has been appended.
                            chartHtml.append("</body>");
                        }
                    }
                    // Fetch Total Marks
                    double marks = assessmentLevelObject.getDouble("marksObtained");
                    // Marks obtained and total marks are read as doubles from the first attempt
                    // element. Question counts missing from it default to 0.
                    totalMarks = assessmentLevelObject.getDouble("assessmentTotalMarks");
                    correctCount = assessmentLevelObject.optInt("correctQuestions", 0);
                    incorrectCount = assessmentLevelObject.optInt("incorrectQuestions", 0);
                    skippedCount = assessmentLevelObject.optInt("skippedQuestions", 0);
                    // totalTime is in milliseconds, and integer division drops the remainder:
                    // 125400 becomes 125 seconds before formatting.
                    long timeTaken = (int) assessmentLevelObject.getLong("totalTime") / 1000; // Convert to seconds
                    timeTakenText = Utility.formatDuration((int) timeTaken);
                    // Accuracy is correct over answered, with skipped excluded, using integer
                    // division before formatting. 7 correct and 3 incorrect give 700/10 = 70,
                    // shown as "70.00"; 2 and 1 give 200/3 = 66, shown as "66.00". With nothing
                    // answered the text is "0".
                    accuracyText = (correctCount + incorrectCount) > 0 ? decimalFormat.format((correctCount * 100) / (correctCount + incorrectCount)) : "0";
                    resultCounts[0] = assessmentLevelObject.getInt("totalQuestions");
                    resultCounts[1] = correctCount;
                    resultCounts[2] = incorrectCount;
                    resultCounts[3] = skippedCount;
                    marksObtainedText = decimalFormat.format(marks);
                    marksFraction = marksObtainedText + "/" + decimalFormat.format(totalMarks);
                    // Percentage of total marks, e.g. 30 of 40 gives 75.0. It drives both the
                    // custom messages and the pass check.
                    double percentage = ((100 * marks) / totalMarks);
                    // Read Custom messages
                    if (assessmentResource.optBoolean("galridex:showCustomMessages", false)) {
                        // When marks are negative the percentage is raised to 0, but only inside
                        // this branch. The pass check below therefore sees the clamped value only
                        // when custom messages are on.
                        if (percentage < 0) {
                            percentage = 0;
                        }
                        // getJSONArray throws if the flag is on but the list is missing, and the
                        // task then ends as "false".
                        JSONArray messages = assessmentResource.getJSONArray("galridex:customMessages");
                        for (int index = 0; index < messages.length(); index++) {
                            JSONObject messageEntity = messages.getJSONObject(index);
                            int min = messageEntity.optInt("min", 0);
                            int max = messageEntity.optInt("max", 0);
                            // Bounds are inclusive and the first matching entry wins. Because min
                            // and max are ints while percentage is a double, 40.5 matches neither
                            // 0 to 40 nor 41 to 100 and leaves remarkMessage unset.
                            if (percentage >= min && percentage <= max) {
                                // Message found.
                                remarkMessage = messageEntity.optString("msg", "");
                                break;
                            }
                        }
                    }
                    // Check for solution flag.
                    showSolutions = assessmentResource.optBoolean("galridex:showSolutionsToLearner", true);

                    // Check passing percentage.
                    if (assessmentResource.has("galridex:passingPercentage")) {
                        // A passing percentage of 0, like a missing key, counts as passed.
                        int passingPercentage = assessmentResource.optInt("galridex:passingPercentage");
                        if (passingPercentage == 0) {
                            passed = true;
                        } else {
                            // Example: with a passing percentage of 40 and a total of 50, scores
                            // of 20 or more pass. A fail shows a minimum of "20.00" from pattern
                            // #.00.
                            passed = percentage >= passingPercentage;
                            if (!passed) {
                                final DecimalFormat df = new DecimalFormat("#.00");
                                passingMarksText = df.format((passingPercentage * totalMarks) / 100);
                                // htmlMessage is shown only in the controlled-flow re-attempt card
                                // in onPostExecute. Marks and totalMarks are concatenated as raw
                                // doubles, such as "18.0".
                                htmlMessage = "<body><p>You scored <span style='color:#b02019'>"
                                        + marks + "</span> marks out of <span style='color:#025915'>"
                                        + totalMarks + "</font>.</p><p> Minimum passing marks are  <span style='color:#025915'>"
                                        + passingMarksText + "</span></p></body>";
                            }
                        }
                    } else {
                        passed = true;
                    }
                    // Reaching here means every required key was read without an exception.
                    return "true";
                }
            } catch (Exception e) {
                // Any parse or network exception is only logged. The task then reports "false",
                // which shows the generic toast.
                e.printStackTrace();
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isFinishing()) {
                return;
            }
            // bottomContainer is shown for every result; the dialog branches hide it again.
            progressBar.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.VISIBLE);
            // Each status string from doInBackground maps to one branch, and any other string
            // falls to the generic toast.
            switch (result) {
                case "true":
                    // The marks card shows the values computed in doInBackground. preCourseCard is
                    // hidden here and may be shown again below for a failed controlled-flow
                    // attempt.
                    marksObtainedView.setText(marksFraction);
                    correctQuestionsLabel.setText(String.valueOf(correctCount));
                    incorrectQuestionsLabel.setText(String.valueOf(incorrectCount));
                    skippedQuestionsLabel.setText(String.valueOf(skippedCount));
                    accuracyView.setText((accuracyText + " %"));
                    timeTakenView.setText(timeTakenText);
                    marksCard.setVisibility(View.VISIBLE);
                    preCourseCard.setVisibility(View.GONE);
                    // The leaderboard appears only for live tests whose resource flag allows it.
                    // The view-more button appears when five entries came back, which is the size
                    // of the requested page.
                    if (isLiveTest && leaderBoardEnabled) {
                        leaderBoardRecyclerView.setLayoutManager(new LinearLayoutManager(CourseAssessmentAnalyticsActivity.this, RecyclerView.VERTICAL, false));
                        LeaderBoardAdapter leaderBoardAdapter = new LeaderBoardAdapter(CourseAssessmentAnalyticsActivity.this, leaderBoardEntries);
                        leaderBoardRecyclerView.setAdapter(leaderBoardAdapter);
                        leaderBoardCard.setVisibility(View.VISIBLE);
                        leaderBoardLabel.setVisibility(View.VISIBLE);
                        if (leaderBoardAdapter.getItemCount() >= 5) {
                            viewLeaderboardButton.setVisibility(View.VISIBLE);
                        } else {
                            viewLeaderboardButton.setVisibility(View.GONE);
                        }
                    } else {
                        leaderBoardCard.setVisibility(View.GONE);
                        leaderBoardLabel.setVisibility(View.GONE);
                    }
                    // The donut is drawn from the same three counts shown in the labels above.
                    updateDonutChart();
                    // goalEntries is null when the report had no goal data and empty when no goal
                    // matched; either way the label and list are hidden.
                    if (goalEntries != null && goalEntries.size() > 0) {
                        GoalsAdapter goalsAdapter = new GoalsAdapter(goalEntries);
                        goalsRecyclerView.setAdapter(goalsAdapter);
                    } else {
                        goalWiseReportLabel.setVisibility(View.GONE);
                        goalsRecyclerView.setVisibility(View.GONE);
                    }
                    // The custom remark HTML is wrapped in a full page with the stylesheet from a
                    // raw resource inlined in a style tag. It is then loaded with the site domain
                    // as base URL, so relative links and images resolve against it.
                    if (remarkMessage != null && !remarkMessage.isEmpty()) {
                        // Lets the remark page load http content even though its base URL uses
                        // https.
                        remarkWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                        StringBuilder styleBuilder = new StringBuilder();
                        try {
                            String styleString;
                            try (InputStream inputStream = getResources().openRawResource(R.raw.course_activity_css)) {
                                // The raw stylesheet is read into a buffer sized by available()
                                // and decoded with the platform default charset.
                                byte[] buffer = new byte[inputStream.available()];
                                inputStream.read(buffer);
                                styleString = new String(buffer);
                            }
                            styleBuilder.append("<style type=\"text/css\">\n\n").append(styleString).append("\n\n").append("</style>");
                            styleString = styleBuilder.toString();
                            // The regex matches a backslash followed by a double quote and
                            // replaces the pair with &quot;.
                            styleString = styleString.replaceAll("\\\\\"", "&quot;");
                            String styleTag = styleString;
                            String htmlData = "<html><head><meta name=\"viewport\" content=\"width=device-width, user-scalable=yes, initial-scale=1\">" + "<meta http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">" + "\n\n";
                            htmlData += styleTag + "\n\n" + "</head><body>";
                            htmlData += remarkMessage + "</body></html>";
                            String baseUrl = appLevel.getDomainName();
                            if (!baseUrl.contains("http")) {
                                baseUrl = "https://" + baseUrl;
                            }
                            // The card and label become visible only after the page load call; an
                            // exception while reading the stylesheet skips both visibility calls.
                            remarkWebView.loadDataWithBaseURL(baseUrl, htmlData, "text/html", "UTF-8", null);
                            remarkCard.setVisibility(View.VISIBLE);
                            remarkLabel.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        remarkCard.setVisibility(View.GONE);
                        remarkLabel.setVisibility(View.GONE);
                    }
                    // The chart is drawn only when doInBackground read at least one attempt.
                    if (hasAttempts) {
                        showAttemptChart();
                    }
                    // A fail turns the left action into re-attempt. Outside controlled flow, or
                    // when the item was already completed, next item stays available. In
                    // controlled flow with the item not yet completed, the score card is shown,
                    // next item is hidden, and showingReAttempt is set for onNextClicked and
                    // onBackPressed to check.
                    if (!passed) {
                        if (!isControlledFlow || isCompleted) {
                            preCourseCard.setVisibility(View.GONE);
                            viewSolutionLabel.setText(appLevel.getLocalizedString(R.string.re_attempt, "re_attempt"));
                            viewSolutionLabel.setVisibility(View.VISIBLE);
                            nextItemLabel.setVisibility(View.VISIBLE);
                        } else {
                            // showingReAttempt also keeps the re-attempt action visible when
                            // solutions are switched off further down.
                            showingReAttempt = true;
                            // Html.fromHtml turns the score message into styled spans for the
                            // TextView.
                            preCourseTextView.setText(Html.fromHtml(htmlMessage), TextView.BufferType.SPANNABLE);
                            preCourseCard.setVisibility(View.VISIBLE);
                            viewSolutionLabel.setText(appLevel.getLocalizedString(R.string.re_attempt, "re_attempt"));
                            viewSolutionLabel.setVisibility(View.VISIBLE);
                            nextItemLabel.setVisibility(View.GONE);
                        }
                    } else {
                        // On a pass both actions are offered, and the left label keeps the
                        // view-solution text set in onCreate.
                        viewSolutionLabel.setVisibility(View.VISIBLE);
                        nextItemLabel.setVisibility(View.VISIBLE);
                    }
                    // With solutions switched off the left action is removed, and if next item is
                    // hidden too, the empty bar goes as well. A re-attempt action is never hidden
                    // by this flag.
                    if (!showSolutions && !showingReAttempt) {
                        viewSolutionLabel.setVisibility(View.GONE);
                        if (nextItemLabel.getVisibility() == View.GONE) {
                            bottomContainer.setVisibility(View.GONE);
                        }
                    }
                    // Content is revealed only after every section has been set.
                    mainContainer.setVisibility(View.VISIBLE);
                    break;

                // Neither a live nor a practice report was present. The dialog cannot be dismissed
                // by back or an outside touch, and OK clears the assessment session before closing
                // this screen.
                case "HAS_SUBJECTIVE_QUESTIONS":
                    bottomContainer.setVisibility(View.GONE);
                    new AlertDialog.Builder(CourseAssessmentAnalyticsActivity.this)
                            .setTitle(appLevel.getLocalizedString(R.string.successfully_submitted, "successfully_submitted"))
                            .setMessage(appLevel.getLocalizedString(R.string.subjective_question_on_submit_msg, "subjective_question_on_submit_msg"))
                            .setCancelable(false)
                            .setPositiveButton(appLevel.getLocalizedString(us.zoom.core.R.string.ok, "ok"), (dialog, which) -> {
                                sessionManager.clear();
                                dialog.dismiss();
                                finish();
                            })
                            .show();
                    break;

                // Same dialog as above, with the server's message or its fixed fallback text.
                case "SUBMIT_UNDER_PROGRESS":
                    bottomContainer.setVisibility(View.GONE);
                    new AlertDialog.Builder(CourseAssessmentAnalyticsActivity.this)
                            .setTitle(appLevel.getLocalizedString(R.string.successfully_submitted, "successfully_submitted"))
                            .setMessage(submitMessage)
                            .setCancelable(false)
                            .setPositiveButton(appLevel.getLocalizedString(us.zoom.core.R.string.ok, "ok"), (dialog, which) -> {
                                sessionManager.clear();
                                dialog.dismiss();
                                finish();
                            })
                            .show();
                    break;

                // The session belongs to another login, so Utility shows its message instead of
                // the report.
                case "Auth token do not match":
                    cancel(true);
                    Utility.showSecondLoginMessage(CourseAssessmentAnalyticsActivity.this);
                    break;
                // Covers "false": a network failure, a non-200 reply or a parse error. The main
                // content stays hidden and only the bottom bar shows.
                default:
                    Toast.makeText(CourseAssessmentAnalyticsActivity.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * On next clicked.
     */
    private void onNextClicked(View item) {
        // Marks the item completed only for a passed attempt that is not already completed, not in
        // the controlled-flow re-attempt state, and not in an SD-card course. The broadcast with
        // action next goes out in every case; ENABLE_NEXT_ITEM tells the receiver whether
        // completion was recorded here.
        boolean actionCompleted = false;
        String itemId = assessmentId;
        if (passed && !isCompleted && (!isControlledFlow || !showingReAttempt) && !Utility.isSdCard(courseType)) {
            userPrefs.markItemCompleted(courseId, itemId);
            actionCompleted = true;
        }
        broadcastCourseItem(itemId, "next", actionCompleted);
        finish();
    }

    /**
     * On view solution clicked.
     */
    private void onViewSolutionClicked(View view) {
        // The label's current text picks the action: it equals the localized view-solution string
        // unless onPostExecute switched it to re-attempt. SD-card courses open the player directly
        // in solution mode on the shared session. Other courses clear the session and start
        // AssessmentStartTask on the thread pool.
        if (viewSolutionLabel.getText().equals(appLevel.getLocalizedString(R.string.view_solution, "view_solution"))) {
            if (Utility.isSdCard(courseType)) {
                sessionManager.setSolutionMode(true);
                startActivity(new Intent(CourseAssessmentAnalyticsActivity.this, AssessmentPlayerActivity2.class));
            } else {
                sessionManager.clear();
                solutionTask = new AssessmentStartTask(this, assessmentTitle, assessmentId, courseId, courseType, true, bookmarkSupport, isDownloaded, isControlledFlow, itemIndex, false, isCompleted);
                solutionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            // Re-attempt
            sessionManager.clear();
            // Re-attempt goes through InstructionTask, which replaces this screen with the
            // instruction screen on success.
            startInstructionTask(assessmentTitle, assessmentId, itemIndex, isDownloaded);
        }
    }

    /**
     * Converts counts to degrees with integer division. 6 correct, 3 incorrect and 1 skipped
     * (total 10) give 216 and 108, leaving 36 degrees for skipped; DonutChart receives only the
     * first two angles.
     */
    private void updateDonutChart() {
        int total = correctCount + incorrectCount + skippedCount;
        int c = (correctCount * 360) / total;
        int ic = (incorrectCount * 360) / total;
        donutChart.setDonutChartIndexes(c, ic);

    }

    /**
     * Builds a line chart of attempt marks at x positions 0 to attemptCount minus 1, with the y
     * axis capped at totalMarks and all five D labels on the x axis. It replaces anything already
     * in the chart container.
     */
    private void showAttemptChart() {
        XYMultipleSeriesDataset dataset;                // Holds chart objects
        XYSeriesRenderer renderer;
        XYMultipleSeriesRenderer barChartRenderer;      // Holds chart renderer arguments
        // Creating an XYSeries for the attempt marks
        XYSeries indexSeries = new XYSeries(appLevel.getLocalizedFormat(R.string.prev_attempts_count, "prev_attempts_count", attemptCount));
        // Adding the marks of each attempt to the series
        for (int i = 0; i < attemptCount; i++) {
            // x is the slot index, so D1 is the first point plotted, which holds the last element
            // of the server's attempt array.
            indexSeries.add(i, attemptMarks[i]);
        }
        // Creating a dataset to hold each series
        dataset = new XYMultipleSeriesDataset();
        // Adding the attempt series to the dataset
        dataset.addSeries(indexSeries);
        // Creating XYSeriesRenderer to customize the attempt series
        renderer = new XYSeriesRenderer();
        // Opaque green line with hollow circle markers, and each point's value printed beside it.
        renderer.setColor(0xFF009D48);
        renderer.setPointStyle(PointStyle.CIRCLE);
        renderer.setPointStrokeWidth(6);
        renderer.setFillPoints(false);
        renderer.setChartValuesSpacing(8);
        renderer.setChartValuesTextSize(25);
        renderer.setChartValuesTextAlign(Paint.Align.RIGHT);
        renderer.setLineWidth(3);
        renderer.setDisplayChartValues(true);
        // Creating a XYMultipleSeriesRenderer to customize the whole chart
        barChartRenderer = new XYMultipleSeriesRenderer();
        barChartRenderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
        // setXLabels(0) turns off numeric x labels, so only the D text labels added below appear.
        barChartRenderer.setXLabels(0);
        barChartRenderer.setChartTitle("");
        barChartRenderer.setXTitle("");
        barChartRenderer.setYTitle("");
        barChartRenderer.setChartTitleTextSize(32);
        barChartRenderer.setAxisTitleTextSize(30);
        barChartRenderer.setLabelsTextSize(30);
        barChartRenderer.setLegendTextSize(25.0f);
        barChartRenderer.setZoomButtonsVisible(false);
        barChartRenderer.setPanEnabled(false, false);
        barChartRenderer.setClickEnabled(false);
        barChartRenderer.setZoomEnabled(false, false);
        barChartRenderer.setShowGridY(false);
        barChartRenderer.setShowGridX(false);
        barChartRenderer.setFitLegend(true);
        barChartRenderer.setShowGrid(false);
        barChartRenderer.setZoomEnabled(false);
        barChartRenderer.setExternalZoomEnabled(false);
        barChartRenderer.setAntialiasing(true);
        barChartRenderer.setInScroll(false);
        barChartRenderer.setLegendHeight(30);
        barChartRenderer.setXLabelsAlign(Paint.Align.CENTER);
        barChartRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        barChartRenderer.setTextTypeface("sans_serif", Typeface.NORMAL);
        barChartRenderer.setYLabels(8);
        barChartRenderer.setYLabelsPadding(5);
        // The y axis top is the assessment's total marks, so each point reads against the maximum
        // score.
        barChartRenderer.setYAxisMax(totalMarks);
        // The x range of -0.5 to 5.0 leaves a margin before the first point and keeps room for
        // five slots whatever the attempt count.
        barChartRenderer.setXAxisMin(-0.5);
        barChartRenderer.setXAxisMax(5.0);
        barChartRenderer.setBarSpacing(1);
        barChartRenderer.setBackgroundColor(Color.WHITE);
        barChartRenderer.setMarginsColor(getResources().getColor(com.paytm.pgsdk.R.color.white));
        barChartRenderer.setApplyBackgroundColor(true);
        barChartRenderer.setMargins(new int[]{40, 40, 40, 40});
        // Setting Chart X values
        for (int i = 0; i < attemptIndexes.length; i++) {
            // Labels all five slots even when there are fewer attempts, so the axis always reads
            // D1 to D5.
            barChartRenderer.addXTextLabel(i, attemptLabels[i]);
        }
        barChartRenderer.addSeriesRenderer(renderer);
        LinearLayout chartContainer = (LinearLayout) CourseAssessmentAnalyticsActivity.this.findViewById(R.id.comparision_chart_container);
        GraphicalView chartView = ChartFactory.getLineChartView(this, dataset, barChartRenderer);
        // Clearing the container first stops a second call from stacking another chart.
        chartContainer.removeAllViews();
        chartContainer.addView(chartView);
        // The legend HTML becomes styled text with one line per attempt date.
        CharSequence plainText = Html.fromHtml(chartHtml.toString());
        chartLegendsText.setText(plainText);
        chartContainer.setVisibility(View.VISIBLE);


    }

    /**
     * Sends OPEN_COURSE_ITEM through LocalBroadcastManager, so only receivers in this app process
     * get it. ACTION is next from the next button or refresh from back navigation.
     */
    private void broadcastCourseItem(String itemId, String action, boolean actionCompleted) {
        Intent intent = new Intent("OPEN_COURSE_ITEM");
        intent.putExtra("CURRENT_ITEM_ID", itemId);
        intent.putExtra("ACTION", action); // next, refresh
        intent.putExtra("ENABLE_NEXT_ITEM", actionCompleted);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        // Back records completion when the attempt passed, is not yet completed and is not in a
        // controlled-flow re-attempt, and sends refresh rather than next. In the other cases the
        // default back handling runs.
        if (!passed || isCompleted || (isControlledFlow && showingReAttempt)) {
            super.onBackPressed();
        } else {
            userPrefs.markItemCompleted(courseId, assessmentId);
            broadcastCourseItem(assessmentId, "refresh", true);
        }
        // finish() runs in both branches, so the screen also closes when completion was recorded
        // instead of the default back handling running.
        finish();
    }

    /**
     * Binds views, reads the launch extras, localizes labels and wires the buttons, then loads the
     * report from the network or from SD-card extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_assessment_analytics);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        donutChart = (DonutChart) findViewById(R.id.donutChart);
        this.setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        this.userPrefs = SessionManager.getInstance(this);
        this.appLevel = ApplicationLevel.getInstance();
        // FLAG_SECURE blocks screenshots and display on non-secure screens once the
        // application-level object reports ready.
        if (this.appLevel.isReady()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        mainContainer = (ScrollView) findViewById(R.id.main_container);
        bottomContainer = (LinearLayout) findViewById(R.id.bottom_container);
        progressBar = (ProgressBar) findViewById(R.id.course_report_progress_bar);
        remarkLabel = (TextView) findViewById(R.id.remark_textview_label);
        chartLegendsText = (TextView) findViewById(R.id.chart_legends_text);
        goalWiseReportLabel = (TextView) findViewById(R.id.goal_wise_report_label);


        nextItemLabel = (TextView) findViewById(R.id.next_item_label);
        viewSolutionLabel = (TextView) findViewById(R.id.view_solution_label);
        marksObtainedView = (TextView) findViewById(R.id.marks_obtained);
        correctQuestionsLabel = (TextView) findViewById(R.id.correct_questions_label);
        incorrectQuestionsLabel = (TextView) findViewById(R.id.incorrect_questions_label);
        skippedQuestionsLabel = (TextView) findViewById(R.id.skipped_questions_label);
        timeTakenView = (TextView) findViewById(R.id.time_taken_textview);
        accuracyView = (TextView) findViewById(R.id.accuracy_textview);
        preCourseTextView = (TextView) findViewById(R.id.pre_course_textview);


        rankView = (TextView) findViewById(R.id.rank_textview);
        percentileView = (TextView) findViewById(R.id.percentile_textview);
        leaderBoardLabel = (TextView) findViewById(R.id.leader_board_label);
        TextView quickSummaryLabel = (TextView) findViewById(R.id.quick_summary_textview_label);
        TextView previousAttemptLabel = (TextView) findViewById(R.id.previous_attempt_comparision_label);
        remarkWebView = (WebView) findViewById(R.id.remark_text_view);
        TextView breakDownLabel = (TextView) findViewById(R.id.break_down_label);
        marksCard = (CardView) findViewById(R.id.marks_card);
        preCourseCard = (CardView) findViewById(R.id.pre_course_card);
        FrameLayout comparisionCard = (CardView) findViewById(R.id.comparision_card);
        remarkCard = (CardView) findViewById(R.id.remark_card);
        leaderBoardCard = (CardView) findViewById(R.id.leader_board_card);
        percentileContainer = (LinearLayout) findViewById(R.id.percentile_container);
        rankContainer = (LinearLayout) findViewById(R.id.rank_container);
        viewLeaderboardButton = (Button) findViewById(R.id.view_leaderboard_button);
        leaderBoardRecyclerView = (RecyclerView) findViewById(R.id.leader_board_recycler_view);
        goalsRecyclerView = (RecyclerView) findViewById(R.id.goals_recycler_view);
        // Goal cards scroll horizontally.
        goalsRecyclerView.setLayoutManager(new LinearLayoutManager(CourseAssessmentAnalyticsActivity.this, RecyclerView.HORIZONTAL, false));
        // IS_LIVE_TEST is read only when present; otherwise isLiveTest keeps false.
        Bundle reportData = getIntent().getExtras();
        if (getIntent().hasExtra("IS_LIVE_TEST")) {
            this.isLiveTest = reportData.getBoolean("IS_LIVE_TEST");
        }
        assessmentTitle = reportData.getString("ASSESSMENT_TITLE");
        assessmentId = reportData.getString("ASSESSMENT_id");
        isDownloaded = reportData.getBoolean("IS_COURSE_DOWNLOADED", false);
        // Controlled flow and bookmark support default to true when the extra is missing, while
        // downloaded and completed default to false.
        isControlledFlow = reportData.getBoolean("IS_CONTROLLED_FLOW", true);
        bookmarkSupport = reportData.getBoolean("BOOKMARK_SUPPORT", true);
        courseId = reportData.getString("COURSE_ID");
        courseType = reportData.getString("COURSE_TYPE");
        itemIndex = reportData.getString("INDEX");
        isCompleted = reportData.getBoolean("IS_COMPLETED", false);
        // The title extra also becomes the toolbar title.
        getSupportActionBar().setTitle(this.assessmentTitle);
        this.sessionManager = AssessmentSession.getInstance();
        // Created here, before LoadReportTask starts, because the background work formats with it.
        decimalFormat = new DecimalFormat("0.00");
        TextView rankLabel = (TextView) findViewById(R.id.rank_label);
        TextView percentileLabel = (TextView) findViewById(R.id.percentile_label);

        TextView yourMarksLabel = (TextView) findViewById(R.id.your_marks_label);
        TextView accuracyLabel = (TextView) findViewById(R.id.accuracy_label);
        TextView totalTimeTastenLabel = (TextView) findViewById(R.id.total_time_taken_label);
        TextView answeredText = findViewById(R.id.answered_text);
        TextView rankRemarkLabel = (TextView) findViewById(R.id.rank_remark);
        TextView unansweredText = findViewById(R.id.unanswered_text);
        TextView notVisitedText = findViewById(R.id.not_visited_text);
        TextView reportRemarkLabel = (TextView) findViewById(R.id.report_remark);

        remarkLabel.setText(appLevel.getLocalizedString(R.string.remarks, "remarks"));
        quickSummaryLabel.setText(appLevel.getLocalizedString(R.string.quick_summary, "quick_summary"));
        leaderBoardLabel.setText(appLevel.getLocalizedString(R.string.leaderboard, "leaderboard"));
        viewLeaderboardButton.setText(appLevel.getLocalizedString(R.string.course_view_more, "course_view_more"));
        breakDownLabel.setText(appLevel.getLocalizedString(R.string.breakdown, "breakdown"));
        goalWiseReportLabel.setText(appLevel.getLocalizedString(R.string.goal_wise_report, "goal_wise_report"));
        previousAttemptLabel.setText(appLevel.getLocalizedString(R.string.comparison_with_previous_attempts, "comparison_with_previous_attempts"));
        viewSolutionLabel.setText(appLevel.getLocalizedString(R.string.view_solution, "view_solution"));
        rankLabel.setText(appLevel.getLocalizedString(R.string.rank_label, "rank_label"));
        percentileLabel.setText(appLevel.getLocalizedString(R.string.percentile, "percentile"));
        yourMarksLabel.setText(appLevel.getLocalizedString(R.string.your_marks, "your_marks"));
        accuracyLabel.setText(appLevel.getLocalizedString(R.string.accuracy, "accuracy"));
        totalTimeTastenLabel.setText(appLevel.getLocalizedString(R.string.total_time_taken, "total_time_taken"));
        rankRemarkLabel.setText(appLevel.getLocalizedString(R.string.rank_remark, "rank_remark"));
        answeredText.setText(appLevel.getLocalizedString(R.string.correct, "correct"));
        unansweredText.setText(appLevel.getLocalizedString(R.string.incorrect, "incorrect"));
        notVisitedText.setText(appLevel.getLocalizedString(R.string.skipped, "skipped"));
        reportRemarkLabel.setText(appLevel.getLocalizedString(R.string.report_remark_note, "report_remark_note"));
        nextItemLabel.setText(appLevel.getLocalizedString(R.string.next_item, "next_item"));
        // An INDEX of "last", in any case, hides the next-item action at start; onPostExecute may
        // set its visibility again later.
        if (!itemIndex.equalsIgnoreCase("last")) {
            nextItemLabel.setVisibility(View.VISIBLE);
        } else {
            nextItemLabel.setVisibility(View.GONE);
        }

        // Method references keep each click handler in its own named method.
        nextItemLabel.setOnClickListener(this::onNextClicked);
        viewSolutionLabel.setOnClickListener(this::onViewSolutionClicked);
        viewLeaderboardButton.setOnClickListener(this::openLeaderBoard);

        // Non-SD-card courses fetch the report over the network. SD-card courses take marks,
        // counts and time from extras and hide everything that needs server data: rank,
        // percentile, comparison chart, goals, remarks and leaderboard.
        if (!Utility.isSdCard(courseType)) {
            new CourseAssessmentAnalyticsActivity.LoadReportTask().execute();
        } else {
            progressBar.setVisibility(View.GONE);
            // MARKS_OBTAINED is shown as given while TOTAL_MARKS is formatted with 0.00, so inputs
            // "18" and 20 give "18/20.00".
            String marksOutOfTotal = reportData.getString("MARKS_OBTAINED");
            totalMarks = reportData.getDouble("TOTAL_MARKS");
            correctCount = reportData.getInt("CORRECT_COUNT");
            incorrectCount = reportData.getInt("INCORRECT_COUNT");
            skippedCount = reportData.getInt("SKIPPED_COUNT");
            timeTakenText = Utility.formatDuration(reportData.getInt("TIME_TAKEN_IN_SECS"));
            // Same accuracy rule as the network path: an integer percentage of correct over
            // answered, or "0" when nothing was answered.
            accuracyText = (correctCount + incorrectCount == 0) ? "0" : (decimalFormat.format((correctCount * 100) / (correctCount + incorrectCount)));
            resultCounts[0] = reportData.getInt("TOTAL_QUESTION");
            resultCounts[1] = reportData.getInt("CORRECT_COUNT");
            resultCounts[2] = reportData.getInt("INCORRECT_COUNT");
            resultCounts[3] = reportData.getInt("SKIPPED_COUNT");
            marksFraction = marksOutOfTotal + "/" + decimalFormat.format(totalMarks);
            marksObtainedView.setText(marksFraction);
            accuracyView.setText((accuracyText + " %"));
            timeTakenView.setText(timeTakenText);
            correctQuestionsLabel.setText(String.valueOf(correctCount));
            incorrectQuestionsLabel.setText(String.valueOf(incorrectCount));
            skippedQuestionsLabel.setText(String.valueOf(skippedCount));
            rankContainer.setVisibility(View.GONE);
            percentileContainer.setVisibility(View.GONE);
            preCourseCard.setVisibility(View.GONE);
            marksCard.setVisibility(View.VISIBLE);
            comparisionCard.setVisibility(View.GONE);
            goalWiseReportLabel.setVisibility(View.GONE);
            goalsRecyclerView.setVisibility(View.GONE);
            remarkCard.setVisibility(View.GONE);
            remarkLabel.setVisibility(View.GONE);
            leaderBoardCard.setVisibility(View.GONE);
            leaderBoardLabel.setVisibility(View.GONE);
            previousAttemptLabel.setVisibility(View.GONE);
            // Only view solution is forced visible. passed stays false here, and onNextClicked
            // does not record completion for SD-card courses.
            viewSolutionLabel.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Opens the full leaderboard with the user's own name, marks and thumbnail address. The
     * address carries the stored profilePicVersion as a query value.
     */
    private void openLeaderBoard(View view) {
        String imageUrl = "https://profiles.example/readerapi/profile/" + appLevel.getUserId() + "/thumb?&v=" + userPrefs.getUserField("profilePicVersion");
        Intent leaderBoardIntent = new Intent(this, LeaderBoardActivity.class);
        leaderBoardIntent.putExtra("course_id", courseId);
        leaderBoardIntent.putExtra("assessment_id", assessmentId);
        leaderBoardIntent.putExtra("name", userPrefs.getUserField("fname"));
        leaderBoardIntent.putExtra("marks", marksObtainedText);
        leaderBoardIntent.putExtra("profile_pic_url", imageUrl);
        // Passes the rank exactly as displayed, including any "/total" suffix, as a CharSequence.
        leaderBoardIntent.putExtra("rank", rankView.getText());
        startActivity(leaderBoardIntent);
    }

    /**
     * Cancels a previous instruction task first, so a repeated tap replaces the earlier task
     * instead of adding another.
     */
    private void startInstructionTask(String title, String itemId, String idx, boolean isDownloaded) {
        if (this.instructionTask != null) {
            this.instructionTask.cancel(true);
        }
        instructionTask = new InstructionTask(title, itemId, idx, isDownloaded);
        instructionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it records completion the same way
        // as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
