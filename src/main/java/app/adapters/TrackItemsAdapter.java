/*
 * Binds each shipped item's name and tracking id into item_track rows, reading from a list kept by
 * reference at every bind. A tap on a row builds an ACTION_VIEW intent whose URI ends with that
 * row's tracking id and starts it from the activity. Whatever app handles web links on the device
 * then opens the tracking page.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.TrackItem;

import java.util.ArrayList;

/**
 * The shipped items of an order, each with its courier tracking id; a tap opens the tracking page.
 */
public class TrackItemsAdapter extends RecyclerView.Adapter<TrackItemsAdapter.TrackViewHolder> {

    private final Activity activity;
    private final ArrayList<TrackItem> items;

    public TrackItemsAdapter(Activity activity, ArrayList<TrackItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_track, parent, false));
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        TrackItem item = items.get(position);
        holder.name.setText(item.getItemName());
        holder.trackingId.setText(item.getPickrrTrackingId());
        // The URI is built at tap time from the item captured when the row was bound. The id is
        // appended without encoding, so the URI carries it exactly as the item holds it.
        holder.itemView.setOnClickListener(v -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.pickrr.com/tracking/#/?tracking_id=" + item.getPickrrTrackingId()))));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TrackViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView trackingId;

        TrackViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.txt_item_name);
            trackingId = view.findViewById(R.id.txt_tracking_id);
        }
    }
}
