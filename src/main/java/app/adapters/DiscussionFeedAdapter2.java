/*
 * Binds discussion posts into a RecyclerView feed owned by TrendingFeedsActivity. Each row shows
 * the author's avatar and name (with a verified badge for admins), the post HTML with tappable
 * links, an optional image sized by its stated width and height, the date, a comment-count link
 * and a pin marker. Binding the last row can ask the activity to fetch the next page, guarded by
 * the static loadMoreRequested flag so only one request is raised while it is set. Tapping the
 * comment count or the answer button opens CommentDetailActivity with the whole post as an extra.
 */
package app.adapters;

import android.content.Intent;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.CommentDetailActivity;
import com.galridex.reader.activity.TrendingFeedsActivity;
import com.galridex.reader.entities.DiscussionEntity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class DiscussionFeedAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Reused for every row that has an image: it is cloned from that row's layout, edited and
     * applied back, so nothing carries over between rows.
     */
    private ConstraintSet constraintSet = new ConstraintSet();
    private TrendingFeedsActivity activity;
    private ArrayList<DiscussionEntity> discussions;
    private ApplicationLevel appLevel;
    private RequestManager imageLoader;

    /**
     * Static, so every instance of this adapter shares it; while it is true, binding the last row
     * raises no new fetch.
     */
    public static boolean loadMoreRequested = false;

    public DiscussionFeedAdapter2(TrendingFeedsActivity activity, ArrayList<DiscussionEntity> entities) {
        discussions = entities;
        this.activity = activity;
        appLevel = ApplicationLevel.getInstance();
        imageLoader = Glide.with(this.activity);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DiscussionFeedAdapter2.DiscussionViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.discussion_feed_item, parent, false
        ));
    }

    /**
     * Asks for the next page only when the list holds at least the activity's skip value plus 12
     * items. With skip 24, a list of 35 stops here, while 36 sets the flag and calls fetchFeed
     * with an empty string.
     */
    private void checkLoadMore() {
        if (discussions.size() < activity.getSkip() + 12) return;
        loadMoreRequested = true;
        activity.fetchFeed("");
    }

    private boolean isLastItem(int position) {
        return discussions.size() - 1 == position;
    }

    @Override
    public int getItemCount() {
        return discussions.size();
    }

    /**
     * Ids are positions, so they do not stay with a post when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        // Runs before the row is filled, so the fetch is raised as soon as the final row is bound.
        if (isLastItem(position) && !loadMoreRequested) checkLoadMore();

        final DiscussionFeedAdapter2.DiscussionViewHolder holder = (DiscussionFeedAdapter2.DiscussionViewHolder) viewHolder;

        final DiscussionEntity data = discussions.get(position);

        // Glide keeps both the original and the resized avatar in its disk cache and shows the
        // default avatar until the load completes.
        imageLoader
                .load(data.getProfileImageUrl())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .placeholder(R.drawable.avatar)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.profileImage);

        holder.nameView.setText(data.getName());

        // Both branches set the drawables because a recycled row would otherwise keep the badge
        // from an earlier post.
        if (data.isAdmin()) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verified_account, 0);
        }
        else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // LinkMovementMethod makes the links in the rendered HTML respond to taps.
        holder.questionView.setMovementMethod(LinkMovementMethod.getInstance());
        holder.questionView.setText(Html.fromHtml(data.getPostHtml()));

        // The stated size becomes a ratio string, e.g. width 1600 and height 900 give "1600:900",
        // so the image view takes the right height before the picture arrives.
        if (data.getImgUrl() != null) {
            constraintSet.clone(holder.rootLayout);
            constraintSet.setDimensionRatio(
                    holder.feedImage.getId(),
                    String.format("%d:%d", data.getImgWidth(), data.getImgHeight())
            );
            constraintSet.applyTo(holder.rootLayout);
            imageLoader.load(data.getImgUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(holder.feedImage);
            holder.feedImage.setVisibility(View.VISIBLE);
        } else {
            holder.feedImage.setVisibility(View.GONE);
        }

        holder.dateView.setText(data.getCreatedDate());

        // A null or empty comment list hides the count with INVISIBLE, which, unlike GONE, keeps
        // its space in the layout.
        if (data.getComments() != null && data.getComments().size() > 0) {
            holder.commentsCountView.setText(appLevel.getLocalizedFormat(R.string.view_comment, "view_comment", data.getComments().size()));
            holder.commentsCountView.setVisibility(View.VISIBLE);
        } else {
            holder.commentsCountView.setVisibility(View.INVISIBLE);
        }

        holder.dropDownIcon.setVisibility(View.GONE);

        if (data.isPinned()) holder.pinIcon.setVisibility(View.VISIBLE);
        else holder.pinIcon.setVisibility(View.GONE);

        // Listeners are set on each bind, so a recycled row opens the post now bound to it.
        holder.commentsCountView.setOnClickListener(view -> openCommentDetail(data, view));
        holder.answerButton.setOnClickListener(view -> openCommentThread(data, view));

    }

    /**
     * Both click paths start CommentDetailActivity with the post under "comments_data", so the
     * post type must be serializable or parcelable for putExtra.
     */
    private void openCommentDetail(DiscussionEntity post, View view) {
        Intent intent = new Intent(activity, CommentDetailActivity.class);
        intent.putExtra("comments_data", post);
        activity.startActivity(intent);
    }

    private void openCommentThread(DiscussionEntity post, View view) {
        Intent intent = new Intent(activity, CommentDetailActivity.class);
        intent.putExtra("comments_data", post);
        activity.startActivity(intent);
    }

    /**
     * Finds the row's views once at inflation; the root is a ConstraintLayout so that the image
     * ratio can be changed per post.
     */
    private class DiscussionViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout rootLayout;
        private ImageView dropDownIcon;
        private ImageView feedImage;
        private ImageView profileImage;
        private ImageView pinIcon;

        private TextView questionView;
        private TextView answerButton;
        private TextView commentsCountView;
        private TextView nameView;
        private TextView dateView;

        public DiscussionViewHolder(@NonNull View view) {
            super(view);

            rootLayout = view.findViewById(us.zoom.videomeetings.R.id.linearLayout);
            profileImage = view.findViewById(R.id.profile_pic);
            dropDownIcon = view.findViewById(R.id.drop_down_icon);
            feedImage = view.findViewById(R.id.feed_image);
            pinIcon = view.findViewById(R.id.pin_icon);

            nameView = view.findViewById(R.id.profile_name);
            dateView = view.findViewById(R.id.timestamp);
            questionView = view.findViewById(R.id.txt_question);
            answerButton = view.findViewById(R.id.btn_answer);
            commentsCountView = view.findViewById(R.id.txt_comments_count);

        }

    }

    /**
     * Swaps the backing list reference and redraws every row.
     */
    public void setDiscussions(ArrayList<DiscussionEntity> discussions) {
        this.discussions = discussions;
        notifyDataSetChanged();
    }

}
