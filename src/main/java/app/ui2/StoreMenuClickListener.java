/*
 * Opens a store popup menu for the book held in a clicked view's tag and starts a purchase when
 * the buy item is chosen. The currency symbol is fixed once at construction. Each click builds a
 * new menu and relabels its first item by price. Choosing buy hands the book to
 * BookPurchaseHelper.purchase and then refreshes the activity's options menu.
 */
package app.ui2;

import app.util.BookPurchaseHelper;
import app.util.SessionManager;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.BookEntity;

public class StoreMenuClickListener implements View.OnClickListener {

    private Context context;
    private String currencySymbol;

    public StoreMenuClickListener(Context context) {

        this.context = context;
        this.currencySymbol = SessionManager.getInstance(context).getOrganisationCurrencyCode();
        // An empty session code falls back to the string resource; the session value itself must
        // not be null, because isEmpty is called on it directly.
        if(currencySymbol.isEmpty())this.currencySymbol = this.context.getResources().getString(R.string.currency_symbol);
    }

    @Override
    public void onClick(View v) {

        // The view's tag must be a non-null BookEntity, or the cast or the price check fails.
        final BookEntity book = (BookEntity) v.getTag();
        final PopupMenu popup = new PopupMenu(context, v, Gravity.CENTER);


        popup.getMenuInflater().inflate(R.menu.overflow_menu_store, popup.getMenu());
        // The price is shown only when both price and MRP differ from the exact string "0". For
        // example, price "199" gives "Buy " + symbol + " 199", while "0.00" still counts as
        // priced.
        if(!book.getPrice().equals("0") && !book.getMrp().equals("0"))
            popup.getMenu().getItem(0).setTitle("Buy " + currencySymbol + " " + book.getPrice());
        else
            popup.getMenu().getItem(0).setTitle("Add To Library");
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == R.id.menu_store_buy) {

                    // The context is cast to Activity, so this listener must be built with an
                    // Activity context.
                    BookPurchaseHelper.purchase(book, context, false);
                    ((Activity) context).invalidateOptionsMenu();
                }
                return false;
            }
        });

    }
}
