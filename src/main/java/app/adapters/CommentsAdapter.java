/*
 * Displays the comments of one discussion, hiding any whose author id matches a blocked user. The
 * full comments list and the shown subset are kept apart. Every change (construction, new blocked
 * users, an added comment) rebuilds shown through filter, while binding and the row count read
 * only shown. Each row renders the comment's HTML with tappable links and loads the avatar and an
 * optional image with Glide. Its report view opens ReportBlockActivity with the comment and feed
 * ids.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.ReportBlockActivity;
import com.galridex.reader.entities.CommentsEntity;
import com.galridex.reader.entities.DiscussionEntity;
import com.galridex.reader.models.BlockedUser;
import com.galridex.reader.models.BlockedUsersList;

import java.util.ArrayList;

/**
 * The comments of one post, oldest first, without those of blocked users. A comment's report
 * button opens the report screen for it.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentViewHolder> {
    private final Context context;
    private final DiscussionEntity discussion;
    /**
     * Holds the discussion's own list when it has one, so addComment also appends to that list;
     * otherwise it holds a fresh empty list.
     */
    private final ArrayList<CommentsEntity> comments;
    /**
     * The visible subset, kept in the order of comments. Positions given to onBindViewHolder index
     * this list, not comments.
     */
    private final ArrayList<CommentsEntity> shown = new ArrayList<>();
    /**
     * Null until setBlockedUsers is called, and while null nobody is filtered out.
     */
    private BlockedUsersList blockedUsers;

    public CommentsAdapter(Context context, DiscussionEntity discussion) {
        this.context = context;
        this.discussion = discussion;
        this.comments = discussion.getComments() != null ? discussion.getComments() : new ArrayList<>();
        // Runs before any binding so that shown is filled from the start. With no blocked users
        // yet, it copies every comment.
        filter();
    }

    public void setBlockedUsers(BlockedUsersList blockedUsers) {
        this.blockedUsers = blockedUsers;
        filter();
        // Refreshes the whole list, because filtering may remove or restore rows at any position.
        notifyDataSetChanged();
    }

    public void addComment(CommentsEntity comment) {
        // The comment is appended at the end. If its author is blocked, it is stored but not
        // shown.
        comments.add(comment);
        filter();
        notifyDataSetChanged();
    }

    /**
     * Returns the full list, including comments by blocked authors. It is the live field itself,
     * not a copy.
     */
    public ArrayList<CommentsEntity> getComments() {
        return comments;
    }

    private void filter() {
        shown.clear();
        for (CommentsEntity comment : comments) {
            boolean blocked = false;
            if (blockedUsers != null) {
                // Checks every blocked user without stopping early. For example, with blocked
                // users A and B and a comment by B, blocked becomes true on the second pass.
                // equals is called on the blocked user's id, so a comment with a null user id
                // never matches.
                for (BlockedUser user : blockedUsers) blocked |= user.getUserId().equals(comment.getUserId());
            }
            if (!blocked) shown.add(comment);
        }
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        CommentsEntity comment = shown.get(position);
        holder.name.setText(comment.getName());
        // Only the end drawable is set. For non-admins the 0 clears any verified badge left on a
        // recycled row.
        holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, comment.isAdmin() ? R.drawable.ic_verified_account : 0, 0);
        holder.time.setText(comment.getTime());
        // A null HTML body is shown as empty text instead of being passed to Html.fromHtml.
        holder.text.setText(Html.fromHtml(comment.getCommentHtml() == null ? "" : comment.getCommentHtml()));
        // Without this movement method, links inside the rendered HTML would not respond to taps.
        holder.text.setMovementMethod(LinkMovementMethod.getInstance());
        // DiskCacheStrategy.ALL keeps both the source and the transformed avatar on disk. The
        // avatar placeholder shows while loading.
        Glide.with(context).load(comment.getProfileUrl())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).placeholder(R.drawable.avatar)
                .into(holder.avatar);
        if (comment.getImgUrl() != null) {
            holder.image.setVisibility(View.VISIBLE);
            Glide.with(context).load(comment.getImgUrl()).into(holder.image);
        } else {
            // GONE rather than INVISIBLE, so a recycled row that last held an image comment gives
            // up the image space.
            holder.image.setVisibility(View.GONE);
        }
        // Opens the report screen in comment mode, passing this comment's id and the discussion's
        // feed id as extras.
        holder.report.setOnClickListener(v -> context.startActivity(new Intent(context, ReportBlockActivity.class)
                .putExtra("IS_REPORT_COMMENT", true)
                .putExtra("COMMENT_ID", comment.getCommentId())
                .putExtra("FEED_ID", discussion.getFeedId())));
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    static class CommentViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView time;
        final TextView text;
        final ImageView image;
        final View report;

        CommentViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.profile_pic);
            name = view.findViewById(R.id.profile_name);
            time = view.findViewById(R.id.timestamp);
            text = view.findViewById(R.id.comment_text);
            image = view.findViewById(R.id.feed_image);
            report = view.findViewById(R.id.report_comment);
        }
    }
}
