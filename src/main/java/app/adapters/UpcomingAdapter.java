/*
 * Shows one upcoming_assessment_item row per assessment and reports a chosen one to
 * UpcomingListener. setUpcomingList swaps the list reference and redraws all rows. Whether a test
 * can start is read from its start-time text alone. That one value sets both the start view's
 * enabled state and the check inside its click handler.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.AssessmentEntity;

import java.util.ArrayList;

/**
 * Scheduled tests: title, subject, duration and start time. A test whose start time has passed
 * reads "Take Test", and a tap on it starts the attempt.
 */
public class UpcomingAdapter extends RecyclerView.Adapter<UpcomingAdapter.UpcomingViewHolder> {

    public interface UpcomingListener {
        void startAssessment(AssessmentEntity assessment);
    }

    private ArrayList<AssessmentEntity> upcoming;
    private final UpcomingListener listener;

    public UpcomingAdapter(Context context, ArrayList<AssessmentEntity> upcoming, UpcomingListener listener) {
        this.upcoming = upcoming;
        this.listener = listener;
    }

    public void setUpcomingList(ArrayList<AssessmentEntity> upcoming) {
        this.upcoming = upcoming;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return upcoming.size();
    }

    @NonNull
    @Override
    public UpcomingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UpcomingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.upcoming_assessment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UpcomingViewHolder holder, int position) {
        AssessmentEntity assessment = upcoming.get(position);
        holder.title.setText(assessment.getTitle());
        holder.subject.setText(assessment.getSubject());
        holder.time.setText(assessment.getTotalTime());
        holder.start.setText(assessment.getStartTime());
        // The match is exact and case-sensitive: "take test", or a time such as "10:00", leaves
        // the row closed.
        boolean open = "Take Test".equals(assessment.getStartTime());
        // The start view is disabled for a closed row, and the handler below checks the same flag
        // again before calling the listener.
        holder.start.setEnabled(open);
        holder.start.setOnClickListener(v -> {
            if (open) listener.startAssessment(assessment);
        });
    }

    static class UpcomingViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subject;
        final TextView time;
        final TextView start;

        UpcomingViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.upcoming_title);
            subject = view.findViewById(R.id.upcoming_subject);
            time = view.findViewById(R.id.upcoming_time);
            start = view.findViewById(R.id.upcoming_start);
        }
    }
}
