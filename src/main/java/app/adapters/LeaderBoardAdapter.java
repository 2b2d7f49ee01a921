/*
 * Renders leaderboard entries as rows. The activity constructor also adds a header row built from
 * the learner's own name, rank, marks and picture, and turns on paging. Positions are shifted by
 * headerCount, so position 0 is the learner's own row and entries start at 1. Paging starts when
 * the last row binds, no load is running and the entries fill the current page of 12. It then sets
 * the shared loadingMore flag and calls the activity's loadLeaderboard. The activity must clear
 * the flag, or no further page is requested.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.LeaderBoardActivity;
import com.galridex.reader.entities.LeaderBoardEntity;

import java.util.ArrayList;

/**
 * Leaderboard rows: rank, picture, name and marks. On the leaderboard screen the learner's own
 * row heads the list and the next page of 12 is requested when the last row shows.
 */
public class LeaderBoardAdapter extends RecyclerView.Adapter<LeaderBoardAdapter.EntryViewHolder> {

    /** Set while a page is requested; the screen clears it when the page arrives. */
    public static boolean loadingMore;

    private final Context context;
    private final ArrayList<LeaderBoardEntity> entries;
    /**
     * Null with the plain constructor, which turns off paging.
     */
    private LeaderBoardActivity leaderBoardActivity;
    /**
     * Null unless the activity constructor built it. headerCount, and with it every position
     * offset, depends on this field.
     */
    private LeaderBoardEntity ownEntry;

    public LeaderBoardAdapter(Context context, ArrayList<LeaderBoardEntity> entries) {
        this.context = context;
        this.entries = entries;
    }

    public LeaderBoardAdapter(LeaderBoardActivity activity, ArrayList<LeaderBoardEntity> entries, String name,
                              String rank, String marks, String profileImageUrl) {
        this(activity, entries);
        this.leaderBoardActivity = activity;
        ownEntry = new LeaderBoardEntity();
        ownEntry.setName(name);
        ownEntry.setMarksObtainer(marks);
        try {
            // the report hands the rank on as shown, e.g. "3/40"
            ownEntry.setRank(Integer.parseInt(String.valueOf(rank).split("/")[0].trim()));
        } catch (NumberFormatException e) {
            // Any rank that cannot be parsed falls back to 0, which onBindViewHolder shows as "-".
            // This includes a null rank, because String.valueOf turns it into "null".
            ownEntry.setRank(0);
        }
        ownEntry.setProfileImageUrl(profileImageUrl);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    private int headerCount() {
        return ownEntry != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the learner's own entry when present, so 12 entries give 13 rows.
        return entries.size() + headerCount();
    }

    @NonNull
    @Override
    public EntryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EntryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EntryViewHolder holder, int position) {
        // Position 0 maps to the own entry when there is a header. Otherwise entries are read one
        // lower, so position 5 reads entries.get(4).
        LeaderBoardEntity entry = position < headerCount() ? ownEntry : entries.get(position - headerCount());
        // A rank of 0 or below is shown as a dash.
        holder.rank.setText(entry.getRank() > 0 ? String.valueOf(entry.getRank()) : "-");
        holder.name.setText(entry.getName());
        holder.marks.setText(entry.getMarksObtainer());
        // The picture is circle-cropped, and a failed load shows the default avatar.
        Glide.with(context).load(entry.getProfileImageUrl()).apply(RequestOptions.circleCropTransform())
                .error(R.drawable.default_avatar).into(holder.picture);
        // Example: offset 12 with 24 entries gives 25 rows, and binding position 24 requests the
        // next page. With 20 entries the page is short and paging stops. The static flag stops
        // rebinding the last row from sending repeat requests.
        if (leaderBoardActivity != null && position == getItemCount() - 1 && !loadingMore
                && entries.size() >= leaderBoardActivity.getOffset() + 12) {
            loadingMore = true;
            leaderBoardActivity.loadLeaderboard();
        }
    }

    static class EntryViewHolder extends RecyclerView.ViewHolder {
        final TextView rank;
        final TextView name;
        final TextView marks;
        final ImageView picture;

        EntryViewHolder(View view) {
            super(view);
            rank = view.findViewById(R.id.leaderboard_rank);
            name = view.findViewById(R.id.leaderboard_name);
            marks = view.findViewById(R.id.leaderboard_marks);
            picture = view.findViewById(R.id.leaderboard_picture);
        }
    }
}
