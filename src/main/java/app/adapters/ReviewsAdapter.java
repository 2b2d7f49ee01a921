/*
 * Binds course reviews to a RecyclerView and lets the user delete their own. onBindViewHolder
 * fills each row from a ReviewsEntity using one of two row layouts chosen once by showNewLayout.
 * In landing-page mode it asks the owning ReviewDetailActivity for the next page when the last row
 * binds. A delete click removes the row from the list at once, then DeleteReviewTask posts the
 * delete to the server and, on completion, calls back the activity hosting the list.
 */
package app.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.idlestar.ratingstar.RatingStarView;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.CourseLandingPageActivity;
import com.galridex.reader.activity.ReviewDetailActivity;
import com.galridex.reader.activity.StoreCourseDetailActivity;
import com.galridex.reader.entities.ReviewsEntity;

import com.bumptech.glide.request.RequestOptions;
import app.network.ApiClient;
import app.network.HttpResponse;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import app.util.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ReviewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final boolean fromLandingPage;
    private final RequestManager requestManager;
    private final String courseId;
    private final ApplicationLevel appLevel;
    /**
     * Static, so it is shared by every instance. This class only ever sets it to true, so once a
     * page request starts no further request is made until something else clears it.
     */
    public static boolean loadMorePending;
    /**
     * Held by reference: clearReviews and deletes change the caller's list, and refreshReviews
     * only notifies after the caller has changed it.
     */
    private ArrayList<ReviewsEntity> reviews;
    private ReviewDetailActivity reviewDetailActivity;

    private DeleteReviewTask deleteTask;

    private boolean showNewLayout = false;


    /**
     * Used from ReviewDetailActivity. It forces landing-page mode and keeps the activity, so
     * paging and post-delete callbacks can reach it.
     */
    public ReviewsAdapter(ReviewDetailActivity context, ArrayList<ReviewsEntity> reviews, String courseId, boolean showNewLayout) {
        this.reviews = reviews;
        this.context = context;
        this.reviewDetailActivity = context;
        this.fromLandingPage = true;
        this.courseId = courseId;
        this.showNewLayout = showNewLayout;
        appLevel = ApplicationLevel.getInstance();
        requestManager = Glide.with(context);
    }

    /**
     * Leaves reviewDetailActivity unset. With fromLandingPage false, delete completion casts
     * context to CourseLandingPageActivity or StoreCourseDetailActivity, depending on
     * showNewLayout.
     */
    public ReviewsAdapter(Context context, ArrayList<ReviewsEntity> reviews, String courseId, boolean fromLandingPage, boolean showNewLayout) {
        this.reviews = reviews;
        this.context = context;
        this.fromLandingPage = fromLandingPage;
        this.courseId = courseId;
        this.showNewLayout = showNewLayout;
        appLevel = ApplicationLevel.getInstance();
        requestManager = Glide.with(context);
    }

    public void clearReviews() {
        reviews.clear();
        notifyDataSetChanged();
    }

    public void refreshReviews() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when a row is removed.
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        final ReviewViewHolder holder = (ReviewViewHolder) viewHolder;

        // The paging check runs before binding, so the next page can load while the last row
        // appears. The pending flag stops repeated rebinds of that row from each starting a
        // request.
        if (fromLandingPage && isLastPosition(position) && !loadMorePending) {
            requestMoreIfNeeded();
        }

        final ReviewsEntity review = reviews.get(position);

        holder.profileName.setText(review.getOwnerName());
        holder.reviewText.setText(review.getReviewTextm());
        holder.ratingBar.setRating(review.getRating());
        holder.timestamp.setText(review.getCreatedDate());

        // The new layout hides the text tags and uses a verified icon instead, while the old
        // layout shows localized featured, my-review and verified tags. Both show the delete
        // button only on the user's own review.
        if (showNewLayout) {
            holder.featuredTag.setVisibility(View.GONE);
            holder.myReviewTag.setVisibility(View.GONE);
            holder.verifiedTag.setVisibility(View.GONE);

            if (review.isMyReview()) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }

            if (review.isVerifiedPurchase()) {
                holder.verifiedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.verifiedIcon.setVisibility(View.GONE);
            }

        } else {
            if (review.isFeatured()) {
                holder.featuredTag.setText(appLevel.getLocalizedString(R.string.featured, "featured"));
                holder.featuredTag.setVisibility(View.VISIBLE);
            } else {
                holder.featuredTag.setVisibility(View.GONE);
            }

            if (review.isMyReview()) {
                holder.myReviewTag.setText(appLevel.getLocalizedString(R.string.my_review, "my_review"));
                holder.myReviewTag.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.myReviewTag.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
            }

            if (review.isVerifiedPurchase()) {
                holder.verifiedTag.setText(appLevel.getLocalizedString(R.string.verified, "verified"));
                holder.verifiedTag.setVisibility(View.VISIBLE);
            } else {
                holder.verifiedTag.setVisibility(View.GONE);
            }
        }

        // Loads the avatar circle-cropped with a cross-fade, and falls back to the avatar drawable
        // when the load fails.
        requestManager
                .load(review.getProfileImageUrl())
                .apply(RequestOptions.circleCropTransform())
                .error(R.drawable.avatar)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.profilePic);

        // The listener is reset on every bind and reads the position at click time, because
        // recycling and earlier removals change which review a row shows.
        holder.deleteButton.setOnClickListener((View v) -> ReviewsAdapter.this.onDeleteClicked(holder, v));

    }

    private boolean isLastPosition(final int position) {
        return reviews.size() - 1 == position;
    }

    // Loads the next page once the list holds at least the current offset plus one page
    private void requestMoreIfNeeded() {
        final int lastId = reviews.size();
        int offset = this.reviewDetailActivity.getReviewOffset();
        // Example: with offset 24 and 36 reviews loaded, 36 is not below 36, so the next page is
        // requested. With 30 loaded, the list is short of a full page of 12 and nothing is
        // requested.
        if (lastId < (offset + 12)) {
            return;
        }

        loadMorePending = true;

        this.reviewDetailActivity.loadReviews();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        // The layout is chosen per adapter, not per item, so every row uses the same layout. Both
        // layouts must contain every view the holder looks up, because binding touches all of
        // them.
        if (showNewLayout) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_reviews_list_item_new, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_reviews_list_item, parent, false);
        }

        return new ReviewViewHolder(view);

    }

    /**
     * Looks each child view up once when the row is inflated, so binding avoids repeated
     * findViewById calls.
     */
    private static class ReviewViewHolder extends RecyclerView.ViewHolder {

        private final TextView reviewText;
        private final TextView profileName;
        private final TextView myReviewTag;
        private final TextView featuredTag;
        private final TextView verifiedTag;
        private final TextView timestamp;
        private final ImageView deleteButton;
        private final RatingStarView ratingBar;
        private final ImageView profilePic;
        private final ImageView verifiedIcon;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            reviewText = (TextView) itemView.findViewById(R.id.user_review_text_view);
            myReviewTag = (TextView) itemView.findViewById(R.id.my_review_tag_text_view);
            verifiedTag = (TextView) itemView.findViewById(R.id.verified_tag_text_view);
            featuredTag = (TextView) itemView.findViewById(R.id.featured_tag_text_view);
            profileName = (TextView) itemView.findViewById(R.id.profile_name);
            timestamp = (TextView) itemView.findViewById(R.id.timestamp);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete_btn);
            ratingBar = (RatingStarView) itemView.findViewById(R.id.user_rating_bar);
            profilePic = (ImageView) itemView.findViewById(R.id.profile_pic);
            verifiedIcon = (ImageView) itemView.findViewById(R.id.iv_verified);
        }
    }

    private void executeDeleteReview(String reviewId) {
        // Earlier deletes keep running, but after quick repeated deletes only the last one
        // notifies the activity.
        deleteTask = new DeleteReviewTask();
        deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{reviewId});
    }

    private void onDeleteClicked(final ReviewViewHolder holder, View view) {
        // NO_POSITION means the row is being removed or the data changed before layout, so the
        // click is ignored.
        final int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        final String reviewId = reviews.get(position).getId();
        // The row is removed before the server call, so the list updates immediately whatever the
        // request returns.
        reviews.remove(position);
        notifyItemRemoved(position);
        executeDeleteReview(reviewId);
    }

    /**
     * Posts the delete and returns a status string. It returns true on HTTP 200, no_internet when
     * offline, and the auth-mismatch text when the body says so. Otherwise, including on IO or
     * state errors, it returns false.
     */
    public class DeleteReviewTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            if (Utility.isNetworkConnected(context)) {

                HttpResponse httpResponse = new HttpResponse("", Utility.retryCount);

                HashMap<String, String> requestParams = new HashMap<String, String>();

                try {
                    // The request body is an empty map; the course id and review id travel only in
                    // the path.
                    httpResponse = ApiClient.post("/courses/" + courseId + "/review/" + params[0] + "/delete", requestParams);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    return "false";
                } catch (IOException e) {
                    e.printStackTrace();
                    return "false";
                }

                // The body check runs before the status check, so that message is returned even
                // with a 200 status.
                if (httpResponse.getBody().equals("Auth token do not match")) {
                    return "Auth token do not match";
                }

                if (httpResponse.getStatusCode() == 200) {
                    return "true";
                }
            } else {
                return "no_internet";
            }

            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The result string is not read, so the same host callback runs whether or not the
            // server deleted the review.
            if (deleteTask != this) {
                return;
            }

            // Outside landing-page mode, the host activity type follows showNewLayout. In
            // landing-page mode, only the new layout needs the bottom container shown again.
            if (!fromLandingPage) {
                if (showNewLayout) {
                    ((CourseLandingPageActivity) context).onReviewDeleted();
                } else {
                    ((StoreCourseDetailActivity) context).handleReviewDeleted();
                }

            } else {
                if (showNewLayout) {
                    reviewDetailActivity.showBottomContainer();
                }
            }
        }

    }
}
