/*
 * Lists recently taken assessments with a score, a percentage and two actions. bind works out the
 * total marks and the percentage, colors both red below 60% and green otherwise, and hides the
 * retake action for live assessments. Show report opens AssessmentAnalyticsActivity with the
 * assessment's id, title and type. Take test calls startAssessment, which runs AssessmentStartTask
 * on the shared thread pool. Both buttons carry their row position as a tag and read the entry
 * from recentList when clicked.
 */
package app.adapters;

import app.util.AssessmentStartTask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.AssessmentAnalyticsActivity;
import com.galridex.reader.entities.AssessmentRecentEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AssessmentRecentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<AssessmentRecentEntity> recentList;
    private Context context;
    /**
     * Holds only the most recently started task; each startAssessment call replaces it.
     */
    private AssessmentStartTask fetchTask;

    public AssessmentRecentAdapter(Context context, ArrayList<AssessmentRecentEntity> recentList) {
        this.context = context;
        this.recentList = recentList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return recentList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        AssessmentRecentViewHolder viewholder = (AssessmentRecentViewHolder) viewHolder;
        viewholder.bind(recentList.get(i), i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.assessment_recent_gridview_item, viewGroup, false);
        return new AssessmentRecentViewHolder(view);
    }

    /**
     * THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of waiting behind
     * them on the default serial executor.
     */
    public void startAssessment(AssessmentRecentEntity entity, boolean instantReport, String postMessage) {
        fetchTask = new AssessmentStartTask(context, entity.assessmentTitle, entity.assessmentId, instantReport, postMessage);
        fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setRecentList(ArrayList<AssessmentRecentEntity> recentList) {
        this.recentList = recentList;
        notifyDataSetChanged();
    }

    private class AssessmentRecentViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView scoreText;
        TextView percentText;
        View separator;
        TextView takeTestButton;
        TextView showReportButton;

        public AssessmentRecentViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.asmt_title);
            scoreText = itemView.findViewById(R.id.asmt_score);
            percentText = itemView.findViewById(R.id.asmt_percent);
            separator = itemView.findViewById(R.id.asmt_seperator);
            takeTestButton = itemView.findViewById(R.id.asmt_take_test_button);
            showReportButton = itemView.findViewById(R.id.asmt_show_report_button);
        }

        public void bind(final AssessmentRecentEntity entity, int index) {

            titleText.setText(entity.getAssessmentTitle());
            String totalMarks;
            double percentage;
            // Without stored total marks, the total is taken as 3 marks per question, so 10
            // questions give a total of 30.
            if (entity.getAssessmentTotalMarks() == null) {
                totalMarks = String.valueOf(entity.getTotalQuestions() * 3);
                percentage = (entity.getMarksObtained() / (entity.getTotalQuestions() * 3)) * 100;
            } else {
                totalMarks = String.valueOf(entity.getAssessmentTotalMarks());
                percentage = (entity.getMarksObtained() / (entity.getAssessmentTotalMarks())) * 100;
            }

            Double percent = ((Double) percentage);
            // "#.00" always prints two decimals and drops a leading zero, so 80 prints as "80.00"
            // and 0.5 as ".50".
            DecimalFormat formatter = new DecimalFormat("#.00");
            String colorizeScoreText = null;
            String colorizePercentText = null;

            // Below 60 both the score and the percent are red (#EB5054). A zero or negative
            // percent is written as a plain 0%, because formatting zero with "#.00" would give
            // ".00"; 60 and above is green.
            if (percent < 60) {
                colorizeScoreText = "<font color='#EB5054'>" + String.valueOf(formatter.format(entity.getMarksObtained())) + "</font>";
                if (percent <= 0) {
                    colorizePercentText = "<font color='#EB5054'>" + 0 + "%</font>";
                } else {
                    colorizePercentText = "<font color='#EB5054'>" + String.valueOf(formatter.format(percent)) + "%</font>";
                }
            } else {
                colorizeScoreText = "<font color='#4CAF79'>" + String.valueOf(formatter.format(entity.getMarksObtained())) + "</font>";
                colorizePercentText = "<font color='#4CAF79'>" + String.valueOf(formatter.format(percent)) + "%</font>";
            }

            // Html.fromHtml turns the font tags into colored text spans.
            scoreText.setText(Html.fromHtml("Your Score : " + colorizeScoreText + "/" + totalMarks));
            percentText.setText(Html.fromHtml("Percentage : " + colorizePercentText));

            // Live assessments can't be retaken from here. Non-live rows must set the controls
            // visible again because holders are recycled from live rows.
            if (entity.getAssessmentType().equalsIgnoreCase("live")) {
                separator.setVisibility(View.GONE);
                takeTestButton.setVisibility(View.GONE);
            } else {
                separator.setVisibility(View.VISIBLE);
                takeTestButton.setVisibility(View.VISIBLE);
            }

            // The click handlers look up the entry through this position tag rather than through
            // the captured entity.
            showReportButton.setTag(index);
            takeTestButton.setTag(index);

            showReportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer index = (Integer) view.getTag();
                    AssessmentRecentEntity assessment = recentList.get(index);

                    Intent intent = new Intent(context, AssessmentAnalyticsActivity.class);
                    intent.putExtra("ASSESSMENT_id", assessment.getAssessmentId());
                    intent.putExtra("ASSESSMENT_TITLE", assessment.getAssessmentTitle().trim());
                    intent.putExtra("ASSESSMENT_TYPE", assessment.getAssessmentType().trim());
                    // The report is for an earlier attempt, so it is not flagged as an instant
                    // report and carries no post-submit message.
                    intent.putExtra("INSTANT_REPORT", false);
                    intent.putExtra("POST_SUBMIT_MESSAGE", "");

                    context.startActivity(intent);
                }
            });

            takeTestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer index = (Integer) view.getTag();
                    AssessmentRecentEntity assessment = recentList.get(index);
                    startAssessment(assessment, false, "");
                }
            });
        }

    }
}
