/*
 * Binds each assessment goal to a row with its title, a counts line and a marks line. The list is
 * held by reference, and the adapter never changes it.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.AssessmentGoalsEntity;

import java.util.ArrayList;

/** The goal-wise report: each goal with its correct, incorrect and skipped counts and marks. */
public class GoalsAdapter extends RecyclerView.Adapter<GoalsAdapter.GoalViewHolder> {

    private final ArrayList<AssessmentGoalsEntity> goals;

    public GoalsAdapter(ArrayList<AssessmentGoalsEntity> goals) {
        this.goals = goals;
    }

    @Override
    public int getItemCount() {
        // goals must not be null; the count is its size at the time of the call.
        return goals.size();
    }

    @NonNull
    @Override
    public GoalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GoalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.goal_report_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GoalViewHolder holder, int position) {
        AssessmentGoalsEntity goal = goals.get(position);
        holder.title.setText(goal.getGoalTitle());
        // The counts read correct / incorrect / skipped of total. For example, 6 correct, 2
        // incorrect and 2 skipped out of 10 gives "6 / 2 / 2 of 10".
        holder.counts.setText(goal.getCorrectQuestions() + " / " + goal.getIncorrectQuestions() + " / "
                + goal.getSkipped() + " of " + goal.getTotalQuestions());
        // Marks are joined without spaces, so 12 obtained out of 20 gives "12/20".
        holder.marks.setText(goal.getMarksObtained() + "/" + goal.getTotalMarks());
    }

    static class GoalViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView counts;
        final TextView marks;

        GoalViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.goal_title);
            counts = view.findViewById(R.id.goal_counts);
            marks = view.findViewById(R.id.goal_marks);
        }
    }
}
