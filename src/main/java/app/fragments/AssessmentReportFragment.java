/*
 * Builds an assessment result screen from a report entity passed in the fragment arguments, whose
 * report data is a JSON string. onCreateView inflates a shared analytics layout, hides the
 * sections this screen does not use and keeps references to the rest. onActivityCreated then reads
 * the JSON section chosen by the report title ("liveReport" or "practiceReport"), fills the score,
 * counts, accuracy, time, rank and percentile, and collects goal rows and up to five attempts for
 * a line chart. updateDonutChart and drawComparisonChart read the counts, marks and legend that
 * onActivityCreated leaves in fields, so they only run after it. The view-solution label starts an
 * AssessmentStartTask for the same assessment.
 */
package app.fragments;

import app.adapters.GoalsAdapter;

import app.util.AssessmentStartTask;
import app.util.Utility;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.customviews.DonutChart;
import com.galridex.reader.entities.AssessmentGoalsEntity;
import com.galridex.reader.entities.AssessmentReportEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentReportFragment extends Fragment {

    /**
     * Holds total, correct, incorrect and skipped question counts, in that order, from the current
     * attempt.
     */
    int[] questionStats = new int[4];

    /**
     * Text labels for the five x positions of the comparison chart; attemptIndexes and
     * attemptMarks use the same five slots.
     */
    private String[] posPlotLabels = {"D1", "D2", "D3", "D4", "D5"};

    private TextView chartLegendsText;

    /**
     * Rebuilt in onActivityCreated with one paragraph per plotted attempt and shown under the
     * chart as HTML.
     */
    private StringBuilder chartLegendHtml = new StringBuilder("<body>");

    private LinearLayout percentileContainer;

    private LinearLayout rankContainer;

    private String assessmentTitle = "";

    private String assessmentId = "";

    private ScrollView mainContainer;

    private TextView marksObtainedView;

    private TextView correctView;

    private TextView skippedView;

    private TextView timeTakenView;

    private TextView accuracyView;

    private TextView rankView;

    private TextView percentileView;

    DecimalFormat decimalFormat;

    private DonutChart donutChart;

    private TextView previousAttemptComparisonLabel;

    private TextView remarkLabel;

    private CardView comparisonCard;

    private LinearLayout comparisonChartContainer;

    private int attemptCount;

    /**
     * Marks per chart position: slot 0 is the oldest plotted attempt and slot attemptCount-1 the
     * newest; unused slots stay 0 and are not plotted.
     */
    int[] attemptMarks = {0, 0, 0, 0, 0};

    int attemptIndexes[] = {0, 1, 2, 3, 4};

    private TextView incorrectQuestionsLabel;

    private TextView goalWiseReportLabel;

    private ArrayList<AssessmentGoalsEntity> goalEntities;

    private int correctCount;

    private int incorrectCount;

    private int skippedCount;

    private RecyclerView goalsRecyclerView;

    private LinearLayout bottomContainer;

    private String reportType = "";

    /**
     * Kept as a field so drawComparisonChart can cap the y axis at the assessment's total marks.
     */
    double assessmentTotalMarks;

    private AssessmentStartTask reportLoadTask;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle dataBundle = getArguments();

        AssessmentReportEntity reportEntity = dataBundle != null ? (AssessmentReportEntity) dataBundle.getSerializable("REPORT_ENTITY") : new AssessmentReportEntity();
        boolean showMsg = dataBundle != null && dataBundle.getBoolean("SHOW_MESSAGE_FLAG");
        assessmentId = dataBundle != null ? dataBundle.getString("ASSESSMENT_ID") : "";
        assessmentTitle = dataBundle != null ? dataBundle.getString("ASSESSMENT_TITLE") : "";

        String metaData = reportEntity.getReportData();

        // The title decides which JSON key is read: titles containing "Live" read "liveReport",
        // all others "practiceReport". The post-submit alert appears only for instant live reports
        // with a non-empty message, and only when the caller asked for it.
        if (reportEntity.getReportTitle().contains("Live")) {
            if (reportEntity.isInstantReport()) {
                if (!reportEntity.getPostSubmitMessage().isEmpty() && showMsg) {
                    Utility.showAlert(getActivity(),"",reportEntity.getPostSubmitMessage());
                }
            }
            reportType = "liveReport";
        } else {
            remarkLabel.setVisibility(View.VISIBLE);
            reportType = "practiceReport";
        }

        // Instant reports hide the bottom container; other reports show it.
        if (reportEntity.isInstantReport()) {
            bottomContainer.setVisibility(View.GONE);
        } else {
            bottomContainer.setVisibility(View.VISIBLE);
        }

        // Set to 1 only when at least one attempt is found, and then selects drawing the
        // comparison chart.
        int flag = 0;
        int secs = 0;

        decimalFormat = new DecimalFormat("#.00");

        try {

            JSONObject jsonRoot = null;

            JSONArray reportsArray = null;

            // When the chosen key is missing, an empty array is used, so attemptCount becomes 0
            // and jsonObject stays null; the early-exit branch below then hides the comparison and
            // goal sections.
            if (new JSONObject(metaData).has(reportType)) {
                jsonRoot = new JSONObject(metaData).getJSONObject(reportType);
            } else {
                reportsArray = new JSONArray();
            }

            JSONObject jsonObject = null;

            if (jsonRoot != null) {

                // if there is goal wise report available for this assessment report
                if (jsonRoot.has("userGoalLevelReport") && jsonRoot.has("userQuestionLevelReport")) {

                    String questionLevelId = jsonRoot.getJSONArray("userQuestionLevelReport").getJSONObject(0).getString("_id");

                    goalEntities = new ArrayList<>();

                    JSONArray userGoalLevelReportArray = jsonRoot.getJSONArray("userGoalLevelReport");

                    for (int i = 0; i < userGoalLevelReportArray.length(); i++) {

                        AssessmentGoalsEntity goalsEntity = new AssessmentGoalsEntity();

                        JSONObject goalObject = userGoalLevelReportArray.getJSONObject(i);

                        if (goalObject.getString("questionLevelId").equals(questionLevelId)) {

                            goalsEntity.setGoalTitle(goalObject.getString("goalName"));

                            goalsEntity.setCorrectQuestions(goalObject.optInt("correctQuestions",0));

                            goalsEntity.setIncorrectQuestions(goalObject.optInt("incorrectQuestions",0));

                            goalsEntity.setSkipped(goalObject.optInt("skipped",0));

                            goalsEntity.setTotalMarks(goalObject.optInt("totalMarks",0));

                            goalsEntity.setTotalQuestions(goalObject.optInt("totalQuestions",0));

                            goalsEntity.setMarksObtained(goalObject.optInt("marksObtained",0));

                            goalEntities.add(goalsEntity);
                        }
                    }
                }


                // Entry 0 of the attempt array is treated as the current attempt and supplies
                // every figure on the score card.
                reportsArray = jsonRoot.getJSONArray("userAssessmentLevelReport");
                jsonObject = reportsArray.getJSONObject(0);

                // rank is shown only for reports that are not instant
                if (jsonRoot.has("rank") && !reportEntity.isInstantReport()) {
                    rankView.setText(jsonRoot.getString("rank"));
                } else {
                    rankContainer.setVisibility(View.GONE);
                }

                // percentile is shown only when more than one student took the assessment
                if (jsonRoot.has("percentile") && jsonRoot.has("totalStudents") && jsonRoot.getInt("totalStudents") > 1) {
                    percentileView.setText(jsonRoot.getString("percentile"));
                } else {
                    percentileContainer.setVisibility(View.GONE);
                }

            }


            // At most the first five attempts are charted, matching the five label and mark slots.
            attemptCount = Math.min(reportsArray.length(), 5);

            if (attemptCount > 0) {
                flag = 1;
                chartLegendHtml = new StringBuilder("<body>");
                // Walks the array backwards so the oldest charted attempt lands at D1. With three
                // attempts, entry 2 becomes D1, entry 1 D2 and entry 0, the current attempt, D3;
                // each legend line pairs the label with the attempt's formatted creation time.
                for (int j = attemptCount - 1, plotLabel = 0; j >= 0; plotLabel++, j--) {
                    attemptIndexes[plotLabel] = plotLabel;
                    long timeStamp = reportsArray.getJSONObject(j).getJSONObject("createdDate").getLong("time");
                    attemptMarks[plotLabel] = reportsArray.getJSONObject(j).getInt("marksObtained");
                    String legendLabel = String.valueOf("D" + "" + String.valueOf(plotLabel + 1) + ": ");
                    legendLabel += Utility.formatTimestamp(timeStamp, "yyyy-MM-dd HH:mm");
                    chartLegendHtml.append("<p>").append(legendLabel).append("</p>");
                }
                chartLegendHtml.append("</body>");
            }

            // No current attempt: the comparison and goal sections are hidden and the container is
            // shown before returning, since the shared line at the end is skipped.
            if (jsonObject == null) {
                comparisonCard.setVisibility(View.GONE);
                previousAttemptComparisonLabel.setVisibility(View.GONE);
                goalWiseReportLabel.setVisibility(View.GONE);
                goalsRecyclerView.setVisibility(View.GONE);
                mainContainer.setVisibility(View.VISIBLE);
                return;
            }

            double marksObtained = jsonObject.getDouble("marksObtained");
            assessmentTotalMarks = jsonObject.getDouble("assessmentTotalMarks");
            correctCount = jsonObject.optInt("correctQuestions",0);
            incorrectCount = jsonObject.optInt("incorrectQuestions",0);
            skippedCount = jsonObject.optInt("skippedQuestions",0);

            long totalTimeTaken = jsonObject.getLong("totalTime");
            // totalTime is divided by 1000 to get the whole seconds passed to formatDuration.
            secs = (int) totalTimeTaken / 1000;

            String method = Utility.formatDuration(secs);
            String percentage = "0";

            // Accuracy counts only answered questions, so skipped ones do not lower it, and the
            // guard avoids dividing by zero. With 7 correct and 3 incorrect, integer division
            // gives 70, shown as "70.00 %".
            if ((correctCount + incorrectCount) > 0) {
                int percentage_int = (correctCount * 100) / (correctCount + incorrectCount);
                DecimalFormat df = new DecimalFormat("#.00");
                percentage = df.format(percentage_int);
            }

            questionStats[0] = jsonObject.getInt("totalQuestions");
            questionStats[1] = correctCount;
            questionStats[2] = incorrectCount;
            questionStats[3] = skippedCount;

            // Obtained marks print with Java's default double text, while total marks use the
            // two-decimal pattern.
            String scoreMessage = marksObtained+"/"+decimalFormat.format(assessmentTotalMarks);

            marksObtainedView.setText(scoreMessage);
            correctView.setText(String.valueOf(correctCount));
            incorrectQuestionsLabel.setText(String.valueOf(incorrectCount));
            skippedView.setText(String.valueOf(skippedCount));
            accuracyView.setText(percentage + " %");
            timeTakenView.setText(method);

            updateDonutChart();

            if (goalEntities != null && goalEntities.size() > 0) {
                GoalsAdapter goalsAdapter = new GoalsAdapter(goalEntities);
                goalsRecyclerView.setAdapter(goalsAdapter);
            } else {
                goalWiseReportLabel.setVisibility(View.GONE);
                goalsRecyclerView.setVisibility(View.GONE);
            }

            if (flag == 1) {
                drawComparisonChart();
            } else {
                comparisonCard.setVisibility(View.GONE);
                previousAttemptComparisonLabel.setVisibility(View.GONE);
            }

        } catch (JSONException err) {

        }

        mainContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Uses the reportType chosen in onActivityCreated and runs the task on the shared thread pool
     * so more than one AsyncTask can run at once.
     */
    private void loadReport(View view) {
        reportLoadTask = new AssessmentStartTask(getActivity(), assessmentTitle, assessmentId, true, reportType);
        reportLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View contentView = layoutInflater.inflate(R.layout.activity_course_assessment_analytics, viewGroup, false);

        mainContainer = contentView.findViewById(R.id.main_container);

        contentView.findViewById(R.id.toolbar).setVisibility(View.GONE);

        contentView.findViewById(R.id.pre_course_card).setVisibility(View.GONE);
        contentView.findViewById(R.id.course_report_progress_bar).setVisibility(View.GONE);

        contentView.findViewById(R.id.remark_textview_label).setVisibility(View.GONE);
        contentView.findViewById(R.id.remark_card).setVisibility(View.GONE);

        contentView.findViewById(R.id.next_item_label).setVisibility(View.GONE);

        contentView.findViewById(R.id.leader_board_label).setVisibility(View.GONE);
        contentView.findViewById(R.id.leader_board_card).setVisibility(View.GONE);
        contentView.findViewById(R.id.marks_card).setVisibility(View.VISIBLE);

        chartLegendsText = contentView.findViewById(R.id.chart_legends_text);

        goalWiseReportLabel = contentView.findViewById(R.id.goal_wise_report_label);

        TextView viewSolutionLabel = (TextView) contentView.findViewById(R.id.view_solution_label);

        marksObtainedView = (TextView) contentView.findViewById(R.id.marks_obtained);
        correctView = (TextView) contentView.findViewById(R.id.correct_questions_label);
        incorrectQuestionsLabel = (TextView) contentView.findViewById(R.id.incorrect_questions_label);
        skippedView = (TextView) contentView.findViewById(R.id.skipped_questions_label);
        timeTakenView = (TextView) contentView.findViewById(R.id.time_taken_textview);
        accuracyView = (TextView) contentView.findViewById(R.id.accuracy_textview);
        rankView = (TextView) contentView.findViewById(R.id.rank_textview);
        percentileView = (TextView) contentView.findViewById(R.id.percentile_textview);
        donutChart = (DonutChart) contentView.findViewById(R.id.donutChart);
        previousAttemptComparisonLabel = contentView.findViewById(R.id.previous_attempt_comparision_label);

        remarkLabel = contentView.findViewById(R.id.report_remark);

        comparisonCard = contentView.findViewById(R.id.comparision_card);

        comparisonChartContainer = contentView.findViewById(R.id.comparision_chart_container);

        percentileContainer = contentView.findViewById(R.id.percentile_container);

        rankContainer = contentView.findViewById(R.id.rank_container);

        goalsRecyclerView = contentView.findViewById(R.id.goals_recycler_view);

        bottomContainer = contentView.findViewById(R.id.bottom_container);

        // Goal cards scroll horizontally.
        goalsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        viewSolutionLabel.setVisibility(View.VISIBLE);
        viewSolutionLabel.setOnClickListener(v -> loadReport(v));

        return contentView;
    }


    /**
     * Turns the counts into degrees of a full circle for the donut, and does nothing when all
     * counts are zero, avoiding a division by zero. With 6 correct, 3 incorrect and 1 skipped,
     * integer division gives 216 and 108 degrees, with the remainder left for skipped questions.
     */
    private void updateDonutChart() {
        if (correctCount + incorrectCount + skippedCount == 0) {
            return;
        }
        int correctPercentage = (correctCount * 360) / (correctCount + incorrectCount + skippedCount);
        int incorrectPercentage = (incorrectCount * 360) / (correctCount + incorrectCount + skippedCount);
        donutChart.setDonutChartIndexes(correctPercentage, incorrectPercentage);
    }


    /**
     * Draws one line series of attemptMarks at x positions 0 to attemptCount-1, with values
     * printed at each point. It needs attemptCount, attemptMarks, assessmentTotalMarks and
     * chartLegendHtml already set by onActivityCreated.
     */
    private void drawComparisonChart() {

        XYSeries predictionSeries = new XYSeries("Last " + attemptCount + " attempt(s)");

        for (int i = 0; i < attemptCount; i++) {
            predictionSeries.add(i, attemptMarks[i]);
        }

        XYMultipleSeriesDataset mDataSet = new XYMultipleSeriesDataset();

        mDataSet.addSeries(predictionSeries);

        XYSeriesRenderer chartRenderer = new XYSeriesRenderer();
        chartRenderer.setColor(0xFF009D48);
        chartRenderer.setPointStyle(PointStyle.CIRCLE);
        chartRenderer.setPointStrokeWidth(6f);
        chartRenderer.setFillPoints(false);
        chartRenderer.setChartValuesSpacing(8f);
        chartRenderer.setChartValuesTextSize(25f);
        chartRenderer.setChartValuesTextAlign(Paint.Align.RIGHT);
        chartRenderer.setLineWidth(3f);
        chartRenderer.setDisplayChartValues(true);

        XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();

        mRenderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
        // Zero numeric x labels leaves only the D1–D5 text labels added below.
        mRenderer.setXLabels(0);
        mRenderer.setChartTitle("");
        mRenderer.setXTitle("");
        mRenderer.setYTitle("");
        mRenderer.setChartTitleTextSize(32f);
        mRenderer.setAxisTitleTextSize(30f);
        mRenderer.setLabelsTextSize(30f);
        mRenderer.setLegendTextSize(25f);
        mRenderer.setZoomButtonsVisible(false);
        mRenderer.setPanEnabled(false, false);
        mRenderer.setClickEnabled(false);
        mRenderer.setZoomEnabled(false, false);
        mRenderer.setShowGridY(false);
        mRenderer.setShowGridX(false);
        mRenderer.setFitLegend(true);
        mRenderer.setShowGrid(false);
        mRenderer.setZoomEnabled(false);
        mRenderer.setExternalZoomEnabled(false);
        mRenderer.setAntialiasing(true);
        mRenderer.setInScroll(false);
        mRenderer.setLegendHeight(30);
        mRenderer.setXLabelsAlign(Paint.Align.CENTER);
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        mRenderer.setTextTypeface("sans_serif", Typeface.NORMAL);
        mRenderer.setYLabels(8);
        mRenderer.setYLabelsPadding(5f);
        mRenderer.setYAxisMax(assessmentTotalMarks);
        // The fixed x range from -0.5 to 5 keeps all five label slots in view and the first point
        // off the left edge, whatever the number of attempts.
        mRenderer.setXAxisMin(-0.5);
        mRenderer.setXAxisMax(5);
        mRenderer.setBarSpacing(1.0);
        mRenderer.setBackgroundColor(Color.WHITE);
        mRenderer.setMarginsColor(getResources().getColor(com.paytm.pgsdk.R.color.white));
        mRenderer.setApplyBackgroundColor(true);
        mRenderer.setMargins(new int[]{40, 40, 40, 40});

        // Adds all five labels even when fewer attempts are plotted.
        for (int i = 0; i < attemptIndexes.length; i++) {
            mRenderer.addXTextLabel(i, posPlotLabels[i]);
        }

        mRenderer.addSeriesRenderer(chartRenderer);

        // Clears any earlier chart so that a redraw does not stack a second chart view in the
        // container.
        comparisonChartContainer.removeAllViews();

        GraphicalView mChartView = ChartFactory.getLineChartView(getActivity(), mDataSet, mRenderer);

        comparisonChartContainer.addView(mChartView);
        chartLegendsText.setText(Html.fromHtml(chartLegendHtml.toString()));

        comparisonChartContainer.setVisibility(View.VISIBLE);

    }
}
