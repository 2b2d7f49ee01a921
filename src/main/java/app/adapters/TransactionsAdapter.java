/*
 * Shows one transaction_item row per sale and pages through them with PagingListener. The list is
 * the caller's ArrayList, held by reference. The caller adds loaded rows and then calls
 * refreshData, which only tells the RecyclerView to redraw. Binding the final row may set the
 * static refreshPending flag and ask the listener for more. While that flag stays set, this
 * adapter asks for no further page.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.TransactionEntity;

import java.util.ArrayList;

/**
 * Lists the affiliate's sales: items, buyer, amount, status and date. Binding the last row asks
 * the PagingListener for the next page of 12.
 */
public class TransactionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Set while a next page is asked for; the fragment clears it when a load ends. */
    public static boolean refreshPending = false;
    private final Activity activity;
    private final ArrayList<TransactionEntity> transactions;
    private final PagingListener listener;

    public interface PagingListener {
        void loadTransactions(boolean loadMore);

        int getPageOffset();
    }

    public TransactionsAdapter(Activity activity, ArrayList<TransactionEntity> transactions, PagingListener listener) {
        this.activity = activity;
        this.transactions = transactions;
        this.listener = listener;
    }

    /**
     * Nothing is copied or replaced here; it redraws from the shared list, so the caller must
     * change that list first.
     */
    public void refreshData() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.transaction_item, parent, false);
        return new TransactionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For example, with getPageOffset() 24 and 36 rows, binding row 35 passes because 36 >=
        // 36, and a load is requested. With 30 rows, 30 < 36, so no request is made.
        if (position == transactions.size() - 1 && !refreshPending && transactions.size() >= listener.getPageOffset() + 12) {
            // The flag is raised before the call, so rebinding the last row during the load sends
            // no duplicate request. Being static, it is shared by all instances.
            refreshPending = true;
            listener.loadTransactions(true);
        }
        ((TransactionViewHolder) holder).bind(transactions.get(position));
    }

    private static class TransactionViewHolder extends RecyclerView.ViewHolder {
        private final TextView items;
        private final TextView user;
        private final TextView amount;
        private final TextView status;
        private final TextView date;
        private final TextView orderId;

        TransactionViewHolder(View view) {
            super(view);
            items = view.findViewById(R.id.transaction_items);
            user = view.findViewById(R.id.user_name_textView);
            amount = view.findViewById(R.id.transaction_amount);
            status = view.findViewById(R.id.status);
            date = view.findViewById(R.id.transaction_date);
            orderId = view.findViewById(R.id.order_id_view);
        }

        /**
         * Every field is set on each bind, so a recycled holder never keeps the previous
         * transaction's text.
         */
        void bind(TransactionEntity transaction) {
            items.setText(transaction.getItems());
            user.setText(transaction.getUserName());
            amount.setText(transaction.getAmount());
            status.setText(transaction.getStatus());
            date.setText(transaction.getDate());
            orderId.setText(transaction.getOrderId());
        }
    }
}
