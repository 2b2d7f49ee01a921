package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.AffiliateLinksEntity;

import java.util.ArrayList;

/**
 * Lists the affiliate's courses with their share links (or codes); each row copies or shares its
 * link through the Listener, and binding the last row asks for the next page of 12.
 */
public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Set while a next page is asked for; the fragment clears it when a load ends. */
    public static boolean pendingRefresh = false;
    private final Activity activity;
    private final ArrayList<AffiliateLinksEntity> items;
    private final Listener listener;
    private final boolean isLink;

    public interface Listener {
        int getSkip();

        void reload(boolean loadMore);

        void copyToClipboard(String text);

        void shareText(String text);
    }

    public ItemAdapter(Activity activity, ArrayList<AffiliateLinksEntity> items, Listener listener, boolean isLink) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        this.isLink = isLink;
    }

    public void refreshItems() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.affiliate_link_item, parent, false);
        return new LinkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A full last page means there may be more: the next page starts 12 further on.
        if (position == items.size() - 1 && !pendingRefresh && items.size() >= listener.getSkip() + 12) {
            pendingRefresh = true;
            listener.reload(true);
        }
        ((LinkViewHolder) holder).bind(items.get(position));
    }

    private class LinkViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final TextView title;
        private final TextView link;

        LinkViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            title = view.findViewById(R.id.thumbnail_title);
            link = view.findViewById(R.id.link_text);
            view.findViewById(R.id.link_copy).setOnClickListener(v -> listener.copyToClipboard(link.getText().toString()));
            view.findViewById(R.id.link_share).setOnClickListener(v -> listener.shareText(title.getText() + "\n" + link.getText()));
        }

        void bind(AffiliateLinksEntity entity) {
            title.setText(entity.getTitle());
            link.setText(entity.getLink());
            link.setVisibility(isLink || !entity.getLink().isEmpty() ? View.VISIBLE : View.GONE);
            Glide.with(activity).load(entity.getThumbnailUrl()).placeholder(R.drawable.bg_course_cover).into(thumbnail);
        }
    }
}
