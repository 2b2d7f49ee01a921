/*
 * Lists wallet transactions in one of two layouts. The expiring layout shows an amount with the
 * currency label and an expiry date; the full history shows a date, a closing balance and a signed
 * amount with an icon. While binding the last row, bind may ask the PagingListener to load more.
 * The static loadMoreRequested flag blocks further requests; it is set in this class and never
 * cleared here.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.WalletTransactionEntity;

import java.util.ArrayList;

public class WalletTransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public and static, so it is shared across adapter instances and can be reset from outside.
     */
    public static boolean loadMoreRequested = false;
    private Context context;
    private ArrayList<WalletTransactionEntity> transactions;
    private final PagingListener pagingListener;
    private boolean isExpiring;
    private String currencyLabel;
    private ApplicationLevel application;

    public interface PagingListener {
        void setLoadMore(boolean flag);
        int getTotalCount();
    }

    public WalletTransactionAdapter(Context context, final PagingListener pagingListener, ArrayList<WalletTransactionEntity> transactions, boolean isExpiring, String currencyLabel) {
        this.context = context;
        this.transactions = new ArrayList<>();
        this.pagingListener = pagingListener;
        this.transactions = transactions;
        this.isExpiring = isExpiring;
        this.currencyLabel = currencyLabel;
        this.application = ApplicationLevel.getInstance();
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        WalletTransactionViewHolder viewholder = (WalletTransactionViewHolder) viewHolder;

        viewholder.bind(i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        // isExpiring is fixed at construction and picks one layout for all rows; both layouts must
        // contain every id the holder uses, because bind sets visibility on them in either mode.
        if (isExpiring) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.expiring_wallet_transaction_item, viewGroup, false);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wallet_transaction_item, viewGroup, false);
        }

        return new WalletTransactionViewHolder(view);
    }

    private class WalletTransactionViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView dateText;
        private TextView closingBalanceText;
        private TextView amountText;
        private TextView expiryDateText;
        private ImageView typeIcon;

        public WalletTransactionViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.transaction_title);
            dateText = itemView.findViewById(R.id.transaction_date);
            closingBalanceText = itemView.findViewById(R.id.closing_balance);
            amountText = itemView.findViewById(R.id.transaction_amount);
            expiryDateText = itemView.findViewById(R.id.expiry_date);
            typeIcon = itemView.findViewById(R.id.transaction_type_icon);
        }

        public void bind(int index) {

            // The paging check runs before the row is filled, and only on the last position while
            // no request is pending.
            if (isLastPosition(index) && loadMoreRequested == false) {
                requestMoreIfNeeded();
            }

            WalletTransactionEntity entity = transactions.get(index);

            titleText.setText(entity.getTitle());
            dateText.setText(entity.getDate());

            // An empty expiry date hides the expiry line; getExpiryDate must not return null here.
            if (entity.getExpiryDate().isEmpty()) {
                expiryDateText.setVisibility(View.GONE);
            } else {
                expiryDateText.setText(application.getLocalizedFormat(R.string.expires_on, "expires_on", entity.getExpiryDate()));
                expiryDateText.setVisibility(View.VISIBLE);
            }

            if (isExpiring) {
                closingBalanceText.setVisibility(View.GONE);
                dateText.setVisibility(View.GONE);
                typeIcon.setVisibility(View.GONE);

                amountText.setText(entity.getAmount() + " " + currencyLabel);
            } else {
                closingBalanceText.setText(application.getLocalizedFormat(R.string.closing_balance, "closing_balance", entity.getClosingBalance()));

                // Positive amounts get a "+" and the wallet icon. Zero and negative amounts get
                // the other icon and print as is, so negatives keep their own minus sign.
                if (entity.getAmount() > 0) {
                    typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.wallet));
                    amountText.setText("+" + entity.getAmount());
                } else {
                    typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.walletr));
                    amountText.setText(String.valueOf(entity.getAmount()));
                }
            }
        }

    }

    private void requestMoreIfNeeded() {
        // A request fires only when the loaded count reaches the total plus 12. With a total of
        // 30, 12 loaded rows give 12 >= 42, which is false, so nothing is requested.
        if (transactions.size() >= pagingListener.getTotalCount() + 12) {
            loadMoreRequested = true;
            pagingListener.setLoadMore(true);
        }
    }

    private boolean isLastPosition(int itemPosition) {
        // An empty list gives -1 here, so no position counts as last.
        int lastItemPosition = transactions.size() - 1;
        boolean isLastPosition = lastItemPosition == itemPosition;

        return isLastPosition;
    }
}
