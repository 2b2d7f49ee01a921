/*
 * Lists purchased items as cards showing title, type and price, plus MRP and discount for
 * discounted items. The currency label is fixed at construction from the organisation's currency
 * code, falling back to a string resource when that code is empty. Each bind picks a cover URL
 * based on the item type and loads it with Glide.
 */
package app.adapters;

import app.util.SessionManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.PurchaseItemEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * This is a raw adapter type, so onBindViewHolder casts to PurchaseViewHolder. The cast holds
 * because onCreateViewHolder only creates that holder.
 */
public class PurchaseItemAdapter extends RecyclerView.Adapter {

    private ArrayList<PurchaseItemEntity> items;
    private RequestManager glideManager;
    /**
     * "#.00" always prints two decimals and drops a leading zero: 12.5 gives "12.50" and 0.5 gives
     * ".50".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.00");
    private String currency;

    public class PurchaseViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView titleView;
        TextView typeView;
        TextView mrpView;
        TextView discountView;
        TextView priceView;
        ImageView itemImage;
        TextView thumbnailTitle;

        PurchaseViewHolder(View view) {
            super(view);

            cardView = (CardView) view.findViewById(R.id.card_view);
            titleView = (TextView) view.findViewById(R.id.title_view);
            typeView = (TextView) view.findViewById(R.id.type_view);
            mrpView = (TextView) view.findViewById(R.id.mrp_view);
            discountView = (TextView) view.findViewById(R.id.discount_view);
            priceView = (TextView) view.findViewById(R.id.price_view);
            itemImage = (ImageView) view.findViewById(R.id.item_image);
            thumbnailTitle = (TextView) view.findViewById(R.id.thumbnail_title);
        }

        public void bind(final PurchaseItemEntity entity) {
            thumbnailTitle.setText(entity.getTitle());
            // Types are matched case-insensitively. Books use the eid, while assessments and
            // packages use the id. Any other type loads an empty string.
            String thumbUrl;
            if (entity.getType().equalsIgnoreCase("book")) {
                thumbUrl = "https://content-server.example/readerapi/books/" + entity.getEid() + "/cover";
            } else if (entity.getType().equalsIgnoreCase("assessment")) {
                thumbUrl = "https://content-server.example/readerapi/assessments/" + entity.getId() + "/cover";
            } else if  (entity.getType().equalsIgnoreCase("package")) {
                thumbUrl = "https://content-server.example/readerapi/packages/" + entity.getId() + "/cover";
            } else {
                thumbUrl = "";
            }

            glideManager
                    .load(thumbUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(itemImage);

            titleView.setText(entity.getTitle());
            // Example: "book" shows as "Ebook" and "Book" as "EBook". Other types are shown as
            // they are.
            typeView.setText(entity.getType().equalsIgnoreCase("book") ? "E" + entity.getType() : entity.getType());

            // The MRP and discount lines are written only when a non-zero discount is present,
            // and cleared otherwise.
            if (entity.getDiscount() != null && entity.getDiscount().doubleValue() != 0.0) {
                // The MRP is printed as its raw value; only the discount goes through
                // decimalFormat.
                mrpView.setText("MRP : " + entity.getMrp());
                discountView.setText("Discount : " + decimalFormat.format(entity.getDiscount()));
            } else {
                // Clearing is needed because cards are recycled and would otherwise keep the
                // previous item's MRP and discount.
                mrpView.setText("");
                discountView.setText("");
            }

            // Example: currency "USD" and price 499 show as "USD 499".
            priceView.setText(currency + " " + entity.getPrice());
        }
    }

    public PurchaseItemAdapter(Context context, ArrayList<PurchaseItemEntity> items) {
        this.items = items;
        currency = SessionManager.getInstance(context).getOrganisationCurrencyCode();

        // The currency code must be non-null here. Only an empty code triggers the resource
        // fallback.
        if (currency.isEmpty()) {
            currency = context.getResources().getString(R.string.currency_symbol);
        }

        glideManager = Glide.with(context);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since its size is read directly.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((PurchaseViewHolder) holder).bind(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.purchase_item_card, parent, false);

        return new PurchaseItemAdapter.PurchaseViewHolder(v);
    }
}
