/*
 * Shows one row per subscription and lets the user change its renewal through
 * SubscriptionCallback, which also supplies the paging offset and loads more rows. The list is the
 * caller's own ArrayList, kept by reference, so reset empties the caller's list as well. Rows are
 * created in onCreateViewHolder and filled by SubscriptionViewHolder.bind. Binding the final row
 * may set the static pendingRefresh flag and call loadSubscriptions(true).
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.SubscriptionEntity;

import java.util.ArrayList;

/**
 * Lists the user's subscriptions. A running one offers to cancel at the next billing date ("0"),
 * a stopped one to revoke that cancellation ("2"); binding the last row asks for the next page.
 */
public class SubscriptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Set while a next page is asked for; the fragment clears it when a load ends. */
    public static boolean pendingRefresh = false;
    private final AppCompatActivity activity;
    private final SubscriptionCallback callback;
    private final ArrayList<SubscriptionEntity> subscriptions;

    public interface SubscriptionCallback {
        int getOffset();

        void loadSubscriptions(boolean loadMore);

        void updateSubscription(SubscriptionEntity item, String type);
    }

    public SubscriptionAdapter(AppCompatActivity activity, SubscriptionCallback callback, ArrayList<SubscriptionEntity> subscriptions) {
        this.activity = activity;
        this.callback = callback;
        this.subscriptions = subscriptions;
    }

    /** Empties the list before it is loaded again from the first page. */
    public void reset() {
        subscriptions.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return subscriptions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.subscription_item, parent, false);
        return new SubscriptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A page is asked for only when the last row is bound, no request is outstanding, and the
        // list holds at least getOffset() + 12 rows. For example, with getOffset() 0 and 12 rows,
        // binding row 11 passes because 12 >= 12. With getOffset() 12 and 20 rows, 20 < 24, so
        // nothing is asked for.
        if (position == subscriptions.size() - 1 && !pendingRefresh && subscriptions.size() >= callback.getOffset() + 12) {
            // The flag is raised before the load call, so rebinding the last row while that load
            // runs sends no second request. It is static, so every instance of this adapter shares
            // it.
            pendingRefresh = true;
            callback.loadSubscriptions(true);
        }
        ((SubscriptionViewHolder) holder).bind(subscriptions.get(position));
    }

    private class SubscriptionViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView plan;
        private final TextView status;
        private final TextView startDate;
        private final TextView nextBilling;
        private final Button action;

        SubscriptionViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            plan = view.findViewById(R.id.subscription_plan);
            status = view.findViewById(R.id.status);
            startDate = view.findViewById(R.id.subscription_start_date);
            nextBilling = view.findViewById(R.id.next_billing_date);
            action = view.findViewById(R.id.cancel_button);
        }

        void bind(SubscriptionEntity item) {
            ApplicationLevel app = ApplicationLevel.getInstance();
            title.setText(item.getTitle());
            plan.setText(item.getPlan());
            status.setText(item.getStatus());
            startDate.setText(item.getDate());
            nextBilling.setText(item.getNextBillingDate());
            // The match ignores case, so "RUNNING" also counts. Any other status, null included,
            // gets the second label and sends type "2".
            boolean running = "Running".equalsIgnoreCase(item.getStatus());
            action.setText(running ? app.getLocalizedString(R.string.cancel, "cancel") : app.getLocalizedString(R.string.active, "active"));
            // Without a gateway subscription id there is nothing the server can change.
            action.setVisibility(item.getSubscriptionId() == null || item.getSubscriptionId().isEmpty() ? View.GONE : View.VISIBLE);
            // The item and its running flag are captured when the row is bound. A later bind of
            // this holder replaces the listener, so a tap reports the row that holder shows now.
            action.setOnClickListener(v -> callback.updateSubscription(item, running ? "0" : "2"));
        }
    }
}
