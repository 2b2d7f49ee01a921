/*
 * Shows a list of assignment submissions, one row per entity, with message, date, a coloured
 * status tag, an optional attached file and an optional notes button. Rows are bound by position
 * from the shared assignments list. Tapping the file hands its path and name to the caller's
 * listener, and tapping the notes button opens a dialog that shows the notes.
 */
package app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.AssignmentHistoryEntity;

import java.util.ArrayList;

public class AssignmentHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private AssignmentActionListener listener;
    private ArrayList<AssignmentHistoryEntity> assignments;
    private Context context;
    private ApplicationLevel appLevel;

    public AssignmentHistoryAdapter(Context context, ArrayList<AssignmentHistoryEntity> list, AssignmentActionListener listener) {
        assignments = list;
        this.context = context;
        this.listener = listener;
        appLevel = ApplicationLevel.getInstance();
    }

    /**
     * Callback for a tapped attachment; the adapter passes the entity's file path as downloadFrom
     * and its file name as downloadTo.
     */
    public interface AssignmentActionListener {
        void onFileClick(String downloadFrom, String downloadTo);
    }

    /**
     * Looks up the row's views once at creation, so binding only has to set text and state.
     */
    private class AssignmentViewHolder extends RecyclerView.ViewHolder {

        private TextView messageView;
        private TextView dateView;
        private TextView statusView;
        private TextView fileView;
        private Button notesButton;

        public AssignmentViewHolder(View view) {
            super(view);
            messageView = view.findViewById(R.id.message_text_view);
            dateView = view.findViewById(R.id.date_text_view);
            statusView = view.findViewById(R.id.status_tag_text);
            fileView = view.findViewById(R.id.file_text_view);
            notesButton = view.findViewById(R.id.view_notes_button);
        }

        private void onFileClicked(AssignmentHistoryEntity assignment, View view) {
            listener.onFileClick(assignment.getFilePath(), assignment.getFileName());
        }

        private static void dismissDialog(DialogInterface dialog, int id) {
            dialog.dismiss();
        }

        /**
         * The dialog is not cancelable, so it closes only through its localized OK button, which
         * dismisses it.
         */
        private void showNotes(AssignmentHistoryEntity assignment, View v) {
            new AlertDialog.Builder(context)
                    .setMessage(assignment.getNotes())
                    .setCancelable(false)
                    .setPositiveButton(ApplicationLevel.getInstance().getLocalizedString(us.zoom.core.R.string.ok, "ok"), (dialog, id) -> dismissDialog(dialog, id))
                    .show();
        }

        /**
         * Every branch sets visibility, background and click handlers explicitly because holders
         * are recycled, and a row must not keep the state of the assignment it showed before.
         */
        public void bind(int position) {
            AssignmentHistoryEntity assignment = assignments.get(position);
            messageView.setText(assignment.getMessage());
            dateView.setText(assignment.getDate());
            final String status = assignment.getStatus();
            this.statusView.setText(assignment.getStatus());
            this.notesButton.setText(appLevel.getLocalizedString(R.string.view_notes, "view_notes"));

            // The notes button appears only when the notes text is non-empty.
            if (assignment.getNotes().isEmpty()) {
                this.notesButton.setVisibility(View.GONE);
            } else {
                this.notesButton.setVisibility(View.VISIBLE);
            }
            // Status is matched case-insensitively: "rejected" gets a red tag, "reviewed" light
            // green and "under review" yellow, while any other value hides the tag.
            if (status.equalsIgnoreCase("rejected")) {
                statusView.setBackground(context.getResources().getDrawable(R.drawable.bg_rounded_end_red));
                statusView.setVisibility(View.VISIBLE);
            } else if (status.equalsIgnoreCase("reviewed")) {
                statusView.setBackground(context.getResources().getDrawable(R.drawable.bg_rounded_end_light_green));
                statusView.setVisibility(View.VISIBLE);
            } else if (status.equalsIgnoreCase("under review")) {
                statusView.setBackground(context.getResources().getDrawable(R.drawable.bg_rounded_end_yellow));
                statusView.setVisibility(View.VISIBLE);
            } else {
                statusView.setBackground(context.getResources().getDrawable(R.drawable.bg_rounded_end_yellow));
                statusView.setVisibility(View.GONE);
            }
            // A non-empty file name shows as the name plus the size in parentheses, e.g.
            // "essay.pdf (1 MB)", and becomes tappable; an empty name clears both the text and the
            // listener.
            if (!assignment.getFileName().isEmpty()) {
                fileView.setText(assignment.getFileName() + " (" + assignment.getFileSize() + ")");

                fileView.setOnClickListener(view -> onFileClicked(assignment, view));
            } else {
                fileView.setText("");
                fileView.setOnClickListener(null);
            }

            notesButton.setOnClickListener(view -> showNotes(assignment, view));
        }
    }

    @Override
    public int getItemCount() {
        return assignments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AssignmentViewHolder viewHolder = (AssignmentViewHolder) holder;
        viewHolder.bind(position);
    }

    /**
     * Each row is inflated from the assignment history item layout without being attached, and the
     * RecyclerView attaches it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.assignment_history_item, parent, false);

        return new AssignmentViewHolder(view);
    }
}
