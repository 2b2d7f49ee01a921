/*
 * Renders blog feed items as rows with title, date, description and an optional cover image, and
 * reports each tap to an OnBlogItemListener along with whether the item is locked. An item is
 * locked when its circle article ids include the app's client id and the user has no active
 * membership. Locked rows hide the description and show a members notice instead. Cover rows
 * resize their thumbnail to the image's aspect ratio, using one ConstraintSet shared by all
 * holders, then load the cover from the app's domain.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.RSSItem;

import java.util.ArrayList;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class BlogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RequestManager glideManager;
    /**
     * Read once at construction and used as the host of every cover URL.
     */
    private final String host;
    private final OnBlogItemListener listener;
    /**
     * A single instance is reused by every holder. Each cover bind first clones the row's current
     * constraints into it, so edits from one row do not carry into another.
     */
    private final ConstraintSet constraintSet = new ConstraintSet();
    private ArrayList<RSSItem> items;

    public BlogAdapter(Context context, ArrayList<RSSItem> items, OnBlogItemListener listener) {
        this.items = items;
        this.listener = listener;
        glideManager = Glide.with(context);
        host = ApplicationLevel.getInstance().getDomainName();
    }

    public void setItems(ArrayList<RSSItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since its size is read directly.
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id names a slot in the list, not a particular item.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BlogViewHolder blogViewHolder = (BlogViewHolder) holder;
        blogViewHolder.bind(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.blog_item_list_row, parent, false);

        return new BlogViewHolder(view);
    }

    private class BlogViewHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout container;

        TextView descriptionView;
        TextView membersView;
        TextView titleView;
        TextView pubDateView;
        ImageView thumbnailView;

        public BlogViewHolder(View view) {
            super(view);

            container = (ConstraintLayout) view.findViewById(R.id.parent_container);
            descriptionView = (TextView) view.findViewById(R.id.news_description);
            membersView = (TextView) view.findViewById(R.id.members);
            titleView = (TextView) view.findViewById(R.id.news_title);
            pubDateView = (TextView) view.findViewById(R.id.pub_date);
            thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
        }

        private void notifyListener(RSSItem item, boolean isLocked, View view) {
            listener.onItemClick(item, isLocked);
        }

        public void bind(final RSSItem item) {
            // Example: circle ids ["c1","c7"] with client id "c7" gives locked. An empty list
            // leaves the item unlocked. The loop keeps running after a match, which does not
            // change the result.
            boolean isLocked = false;

            for (String circleId : item.getCircleArticles()) {
                if (circleId.equals(ApplicationLevel.getInstance().getClientId())) {
                    isLocked = true;
                }
            }

            // An active membership unlocks every item, whatever its circle ids.
            if (ApplicationLevel.getInstance().getPrefs().hasActiveMembership()) {
                isLocked = false;
            }

            // Visibility is set in both branches because holders are recycled and would otherwise
            // keep the previous row's state.
            if (isLocked) {
                membersView.setVisibility(View.VISIBLE);
                descriptionView.setVisibility(View.GONE);
                thumbnailView.setVisibility(View.GONE);
            } else {
                membersView.setVisibility(View.GONE);
                descriptionView.setVisibility(View.VISIBLE);
                thumbnailView.setVisibility(View.VISIBLE);
            }

            descriptionView.setText(item.getDescription());
            titleView.setText(item.getTitle());
            pubDateView.setText(item.getPubdate());

            // The thumbnail visibility set in this branch overrides the one chosen above. A locked
            // cover item still shows its image, and a non-cover item never does.
            if (item.isCover()) {
                // size the thumbnail to the cover image's aspect ratio
                constraintSet.clone(container);
                // Example: width 1200 and height 800 give the ratio "1200:800", so the thumbnail
                // keeps a 3:2 shape within its constraints.
                constraintSet.setDimensionRatio(thumbnailView.getId(), String.format("%d:%d", item.getImgWidth(), item.getImgHeight()));
                constraintSet.applyTo(container);

                String imageUrl = "https://" + host + "/blog/" + item.getId()
                        + "/cover";

                RequestBuilder builder = glideManager
                        .load(imageUrl)
                        .transition(DrawableTransitionOptions.withCrossFade());

                // load the cover at its original size
                ((RequestBuilder) builder.override(Integer.MIN_VALUE)).into(thumbnailView);

                thumbnailView.setVisibility(View.VISIBLE);
            } else {
                thumbnailView.setVisibility(View.GONE);
            }

            // Copied into a final local because a lambda cannot capture the reassigned isLocked.
            final boolean locked = isLocked;
            itemView.setOnClickListener(view -> notifyListener(item, locked, view));
        }
    }

    public interface OnBlogItemListener {
        void onItemClick(RSSItem item, boolean isLocked);
    }
}
