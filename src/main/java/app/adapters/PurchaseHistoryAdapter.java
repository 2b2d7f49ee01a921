/*
 * Shows the user's purchases as cards with items, order id, transaction id, amount and date, and
 * asks the host for more data when the last card is bound. Each card opens the purchase
 * transaction screen for its entity. A track button, shown only when tracking data exists, either
 * opens tracking directly or shows a dialog listing several tracked items. The listener supplies
 * the count used for paging and handles loading and tracking requests.
 */
package app.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.PurchaseTransactionActivity;
import com.galridex.reader.entities.PurchaseHistoryEntity;
import com.galridex.reader.entities.TrackItem;

import app.fragments.TrackItemsDialog;

import java.util.ArrayList;

public class PurchaseHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final PurchaseHistoryListener listener;
    private final ApplicationLevel appLevel;
    private final AppCompatActivity activity;

    ArrayList<PurchaseHistoryEntity> purchases;
    /**
     * Static, so every instance shares it. This file only ever sets it to true, and while it is
     * true bind never requests another page.
     */
    public static boolean pagingRequested = false;

    /**
     * Host callbacks: setLoadingMore switches fetching on, getLoadedCount gives the count that
     * requestNextPage compares with the list size, and openTracking receives one tracking id.
     */
    public interface PurchaseHistoryListener {
        void setLoadingMore(boolean b);

        int getLoadedCount();

        void openTracking(String pickrrTrackingId);
    }

    public PurchaseHistoryAdapter(AppCompatActivity activity, ArrayList<PurchaseHistoryEntity> purchases, PurchaseHistoryListener listener) {
        this.listener = listener;
        this.purchases = purchases;
        appLevel = ApplicationLevel.getInstance();
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.purchase_history_card, parent, false);

        return new PurchaseHistoryViewHolder(view);
    }

    // Asks for the next page only when the list holds at least a full page beyond what was loaded
    private void requestNextPage() {
        // With 24 loaded and 30 in the list, 30 is below 36 and nothing happens; at 36 or more the
        // flag is set and the host is told to load more.
        int existingItemsCount = purchases.size();
        if (existingItemsCount < this.listener.getLoadedCount() + 12) {
            return;
        }
        pagingRequested = true;
        this.listener.setLoadingMore(true);
    }

    /**
     * True only for the final index, e.g. position 9 in a list of 10.
     */
    private boolean isLastItem(int position) {
        return this.purchases.size() - 1 == position;
    }

    public class PurchaseHistoryViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView itemsView;
        TextView orderIdView;
        TextView transactionIdView;
        TextView dateView;
        TextView amountView;
        Button trackButton;

        PurchaseHistoryViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view);
            itemsView = view.findViewById(R.id.items_view);
            orderIdView = view.findViewById(R.id.order_id_view);
            transactionIdView = view.findViewById(R.id.transaction_id_view);
            dateView = view.findViewById(R.id.date_view);
            amountView = view.findViewById(R.id.amount_view);
            trackButton = view.findViewById(R.id.track_button);

        }

        private void onTrackClick(PurchaseHistoryEntity purchaseHistoryEntity, View view) {
            // A null or empty track item list falls back to the purchase's own tracking id.
            // Exactly one item opens that item's tracking id directly. Two or more items go to a
            // dialog as a serializable bundle argument.
            if (purchaseHistoryEntity.getTrackItemList() != null && !purchaseHistoryEntity.getTrackItemList().isEmpty()) {
                if (purchaseHistoryEntity.getTrackItemList().size() == 1) {
                    listener.openTracking(((TrackItem) purchaseHistoryEntity.getTrackItemList().get(0)).getPickrrTrackingId());
                } else {
                    TrackItemsDialog dialog = new TrackItemsDialog();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("TRACK_ITEMS_LIST", purchaseHistoryEntity.getTrackItemList());
                    dialog.setArguments(bundle);
                    dialog.show(activity.getSupportFragmentManager(), dialog.getTag());
                }
            } else {
                listener.openTracking(purchaseHistoryEntity.getPickrrTrackingId());
            }
        }

        public void bind(PurchaseHistoryEntity purchaseEntity, int position) {
            // Binding the last row triggers paging, and this check runs before the views are
            // filled.
            if (isLastItem(position) && !pagingRequested) {
                requestNextPage();
            }

            itemsView.setText(purchaseEntity.getItems());
            orderIdView.setText(appLevel.getLocalizedFormat(R.string.order_id, "order_id", purchaseEntity.getOrderId()));
            transactionIdView.setText(appLevel.getLocalizedFormat(R.string.transaction_id, "transaction_id", purchaseEntity.getTransactionId()));
            amountView.setText(purchaseEntity.getAmount());
            dateView.setText(purchaseEntity.getDate());

            // The button shows when there is a non-empty tracking id or a non-empty track item
            // list, the same cases onTrackClick handles.
            if ((purchaseEntity.getPickrrTrackingId() != null && !purchaseEntity.getPickrrTrackingId().isEmpty()) || purchaseEntity.getTrackItemList() != null && !purchaseEntity.getTrackItemList().isEmpty()) {
                trackButton.setVisibility(View.VISIBLE);
            } else {
                trackButton.setVisibility(View.GONE);
            }

            trackButton.setOnClickListener(view -> onTrackClick(purchaseEntity, view));
            // The card opens the order's summary.
            cardView.setOnClickListener(view -> activity.startActivity(
                    new Intent(activity, PurchaseTransactionActivity.class).putExtra("Items", purchaseEntity)));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PurchaseHistoryViewHolder viewHolder = (PurchaseHistoryViewHolder) holder;
        viewHolder.bind(purchases.get(position), position);
    }

    /**
     * Item ids are simply positions, so they change whenever rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return purchases.size();
    }
}
