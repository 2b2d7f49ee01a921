/*
 * Fills item_trend rows with a hashtag and its count from a list held by reference. updateItems
 * swaps in another list and redraws every row. A tap starts TrendingFeedsActivity with that row's
 * tag in the FEED_ID extra.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.TrendingFeedsActivity;
import com.galridex.reader.entities.TrendsFeedItem;

import java.util.ArrayList;

/**
 * Trending hashtags; a tap opens the hashtag's feed.
 */
public class TrendsAdapter extends RecyclerView.Adapter<TrendsAdapter.TrendViewHolder> {

    private final Activity activity;
    private ArrayList<TrendsFeedItem> items;

    public TrendsAdapter(Activity activity, ArrayList<TrendsFeedItem> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * The caller's list is taken as it is rather than copied, so the caller's later changes show
     * on the next bind or notify.
     */
    public void updateItems(ArrayList<TrendsFeedItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public TrendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrendViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trend, parent, false));
    }

    @Override
    public void onBindViewHolder(TrendViewHolder holder, int position) {
        TrendsFeedItem item = items.get(position);
        // The '#' is added only for display; the extra gets the bare tag. A label "exam" shows
        // "#exam" and sends "exam".
        holder.label.setText("#" + item.getTrendLabel());
        holder.count.setText(item.getTrendCount());
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(activity, TrendingFeedsActivity.class);
            intent.putExtra("FEED_ID", item.getTrendLabel());
            activity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TrendViewHolder extends RecyclerView.ViewHolder {
        final TextView label;
        final TextView count;

        TrendViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.txt_trend_label);
            count = view.findViewById(R.id.txt_trend_count);
        }
    }
}
