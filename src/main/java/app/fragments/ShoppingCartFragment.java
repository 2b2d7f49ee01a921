/*
 * Shows the stored cart as a full-screen dialog with a pay total, and routes checkout either to
 * billing or to login. onAttach records the host activity and the number format. onCreateView then
 * loads cartItems, the currency and the views, draws the total and slides the panel in.
 * CartAdapter draws one row per entry and removes entries from both the store and the list.
 * Closing goes through dismissWithAnimation, which dismisses only after the slide-out ends, and
 * onDismiss asks the host activity to refresh its cart display. The other public helpers act on
 * SessionManager directly.
 */
package app.fragments;

import app.util.AnalyticsLogger;
import app.util.AnalyticsTracker;
import app.util.SessionManager;
import app.util.Utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.button.MaterialButton;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.BillingDetailsActivity;
import com.galridex.reader.activity.StoreCourseDetailActivity;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.ShoppingCartOrderEntity;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Full-screen dialog that shows the cart kept in SessionManager. cartItems is the list read once in
 * onCreateView, and the adapter, the total and removals all work on that list.
 */
public class ShoppingCartFragment extends DialogFragment {
    /**
     * Shared handle. onAttach overwrites it with whichever fragment was attached last.
     */
    private static ShoppingCartFragment instance;
    private ArrayList<ShoppingCartOrderEntity> cartItems = new ArrayList<>();
    public CartAdapter adapter;
    private ListView listView;
    private RelativeLayout rootLayout;
    private LayoutInflater layoutInflater;
    private MaterialButton checkoutButton;
    private String currency = "";
    private RequestManager requestManager;
    private ApplicationLevel applicationLevel;
    private NumberFormat numberFormat;
    private boolean isCoursePlatform = true;
    private Activity activity;
    private Context context;

    /**
     * Creates a fragment lazily on first use. A later onAttach of another fragment replaces what
     * this returns.
     */
    public static synchronized ShoppingCartFragment getInstance() {
        if (instance == null) {
            instance = new ShoppingCartFragment();
        }
        return instance;
    }

    /**
     * The slide-out starts first, and the next activity is launched without waiting for it to
     * finish. Logged-in users go to billing. Everyone else sees a login prompt and is sent to
     * login, with a flag saying a cart is waiting.
     */
    private void onCheckoutClicked(View view) {
        dismissWithAnimation();
        if (SessionManager.getInstance(ApplicationLevel.getInstance()).isLoggedIn()) {
            Intent intent = new Intent(getDialog().getOwnerActivity(), BillingDetailsActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(context, applicationLevel.getLocalizedString(R.string.login_alert_on_checkout, "login_alert_on_checkout"), Toast.LENGTH_LONG).show();
            Intent loginIntent = new Intent(context, LoginActivity.class);
            loginIntent.putExtra("IS_CART_READY", "true");
            // Only the first cart entry's id is passed as the source. An empty cart sends neither
            // extra.
            if(cartItems.size() > 0) {
                loginIntent.putExtra("sourceId", cartItems.get(0).getItemId());
                loginIntent.putExtra("source", "course");
            }
            Utility.isDebugMode = true;
            context.startActivity(loginIntent);
        }
    }

    private void onCloseClicked(View view) {
        dismissWithAnimation();
    }

    /**
     * Builds a one-item analytics bundle with quantity 1 and the price parsed from the subtotal,
     * then sends it to both the tracker and the logger. The local currency is the organisation
     * country code and hides the display field of the same name.
     */
    private void logRemoveFromCart(ShoppingCartOrderEntity item) {

        if(item == null) return;

        String currency = SessionManager.getInstance(ApplicationLevel.getInstance()).getOrganisationCountryCode();

        Bundle itemParams = new Bundle();
        itemParams.putString("item_id", item.getItemId());
        itemParams.putString("item_name", item.getItemName());
        itemParams.putString("item_category", item.getCategory());
        itemParams.putDouble("price", Double.parseDouble(item.getSubTotal()));
        itemParams.putString("currency", currency);
        itemParams.putInt("quantity", 1);

        Bundle[] bundles = {itemParams};

        // The value is the subtotal parsed and turned back into text, so "499" is sent as "499.0".
        AnalyticsTracker.instance.trackCartEvent(bundles, currency, String.valueOf(Double.parseDouble(item.getSubTotal())), null, null, AnalyticsTracker.Provider.instance.getSource());

        Bundle params = new Bundle();
        params.putString("currency", currency);
        params.putParcelableArray("items", bundles);
        params.putDouble("value", Double.parseDouble(item.getSubTotal()));
        AnalyticsLogger.logEvent(context, params, "remove_from_cart");
    }

    /**
     * Needs rootLayout, so it is called at the end of onCreateView after the views are looked up.
     */
    private void playSlideInAnimation() {
        Animation slide = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_in);
        rootLayout.startAnimation(slide);
    }

    /**
     * Reads the cart fresh from SessionManager each call, not the cached cartItems.
     */
    public ArrayList<ShoppingCartOrderEntity> getCartItems() {
        return SessionManager.getInstance(ApplicationLevel.getInstance()).getShoppingCart();
    }

    /**
     * Copies the book's fields into a new cart entry and stores it through SessionManager. The open
     * dialog's list is not refreshed. getCoursesPackage() must not be null.
     */
    public void addToCart(BookEntity bookEntity) {
        ShoppingCartOrderEntity item = new ShoppingCartOrderEntity();
        item.setItemJsonObject(bookEntity.getBookJsonObject());
        item.setDiscount(bookEntity.getDiscount());
        item.setImageSrc(bookEntity.getThumbnailUrl());
        item.setItemName(bookEntity.getTitle());
        item.setMrp(bookEntity.getMrp());
        item.setPriceWithoutTax(bookEntity.getPriceWithoutTax());
        item.setSubTotal(bookEntity.getPrice());
        item.setItemId(bookEntity.getBookId());
        item.setItemType(bookEntity.getCourseType());
        item.setCategory(bookEntity.getCategory());
        item.setHasPhysicalGoods(bookEntity.isHasPhysicalGoods());
        item.setAllowReview(bookEntity.isAllowReview());
        item.setTotalRatings(bookEntity.getTotalRatings());
        item.setRating(bookEntity.getRating());
        item.setCourseType(bookEntity.getCourseType());
        item.setHidePackageRibbon(bookEntity.isHidePackageRibbon());
        item.setCourseCountInPackage(bookEntity.getCoursesPackage().size());
        item.setPublisher(bookEntity.getPublisher());
        SessionManager.getInstance(ApplicationLevel.getInstance()).addToCart(item);
    }

    /**
     * Checks the stored cart, not the list shown in the dialog.
     */
    public boolean isCartEmpty() {
        return SessionManager.getInstance(ApplicationLevel.getInstance()).getShoppingCart().size() == 0;
    }

    /**
     * Sums every subtotal as a float and rounds the result. For example, "199.5" and "100" give
     * 299.5, which rounds to 300, so the button reads "Pay " + currency + "300". A subtotal that
     * is not numeric throws NumberFormatException. This text replaces the localized checkout
     * label.
     */
    void updateTotal() {
        float total = 0;
        for (ShoppingCartOrderEntity item : cartItems) {
            total += Float.parseFloat(item.getSubTotal());
        }
        checkoutButton.setText("Pay " + currency + Math.round(total));
    }

    /**
     * Reads the cart from SessionManager, not the list shown in the dialog. Only the first item
     * whose id matches the book is written back.
     */
    public void updateCartItem(BookEntity bookEntity) {
        ArrayList<ShoppingCartOrderEntity> cartItems = SessionManager.getInstance(ApplicationLevel.getInstance()).getShoppingCart();

        for (ShoppingCartOrderEntity item : cartItems) {
            if (item.getItemId().equals(bookEntity.getBookId())) {
                item.setItemJsonObject(bookEntity.getBookJsonObject());
                item.setDiscount(bookEntity.getDiscount());
                item.setImageSrc(bookEntity.getThumbnailUrl());
                item.setItemName(bookEntity.getTitle());
                item.setMrp(bookEntity.getMrp());
                item.setPriceWithoutTax(bookEntity.getPriceWithoutTax());
                item.setSubTotal(bookEntity.getPrice());
                item.setItemId(bookEntity.getBookId());
                item.setItemType(bookEntity.getCourseType());
                item.setCategory(bookEntity.getCategory());
                item.setHasPhysicalGoods(bookEntity.isHasPhysicalGoods());
                item.setAllowReview(bookEntity.isAllowReview());
                item.setTotalRatings(bookEntity.getTotalRatings());
                item.setRating(bookEntity.getRating());
                item.setCourseType(bookEntity.getCourseType());
                item.setHidePackageRibbon(bookEntity.isHidePackageRibbon());
                item.setCourseCountInPackage(bookEntity.getCoursesPackage().size());
                item.setPublisher(bookEntity.getPublisher());
                SessionManager.getInstance(ApplicationLevel.getInstance()).updateCartItem(item);
                break;
            }
        }
    }

    /**
     * Records this fragment as the shared instance. The default-locale NumberFormat made here is
     * later used to parse each row's discount, so grouping and decimal marks follow the device
     * locale.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        instance = this;
        this.activity = activity;
        applicationLevel = ApplicationLevel.getInstance();
        numberFormat = NumberFormat.getInstance();
        Log.d("ShoppingCartFragment", "onAttach: ");
    }


    /**
     * Builds a dialog with no title, a transparent window background and a full-screen size, so
     * only the inflated layout is visible.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflaterX, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ShoppingCartFragment", "onCreateView: ");
        // Inflates through the host activity rather than the inflater passed in. The same inflater
        // is kept for the adapter's rows.
        layoutInflater = LayoutInflater.from(activity);
        View view = layoutInflater.inflate(R.layout.shoppinng_cart_fragment, container, false);
        context = activity;

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        // This list is what the adapter, updateTotal and removeItem use until the view is created
        // again.
        cartItems = SessionManager.getInstance(ApplicationLevel.getInstance()).getShoppingCart();
        String packageName = getResources().getString(R.string.packageName);
        isCoursePlatform = SessionManager.getInstance(ApplicationLevel.getInstance()).isCoursePlatform() || packageName.contains("exampleacademy");
        currency = SessionManager.getInstance(ApplicationLevel.getInstance()).getOrganisationCurrencyCode();
        // Falls back to the app's currency symbol resource when the organisation has no currency
        // code.
        if (currency.isEmpty()) {
            currency = context.getResources().getString(R.string.currency_symbol);
        }

        requestManager = Glide.with(context);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        ImageButton closeButton = view.findViewById(R.id.ib_close);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rl_main);
        listView = (ListView) view.findViewById(R.id.shopping_cart_orders_listview);
        checkoutButton = (MaterialButton) view.findViewById(R.id.btn_checkout);
        checkoutButton.setText(ApplicationLevel.getInstance().getLocalizedString(R.string.checkout, "checkout"));

        adapter = new CartAdapter();
        listView.setAdapter(adapter);
        checkoutButton.setOnClickListener(this::onCheckoutClicked);

        closeButton.setOnClickListener(this::onCloseClicked);
        // Runs after the adapter is set, so the button shows the total instead of the checkout
        // label set above.
        updateTotal();
        playSlideInAnimation();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ShoppingCartFragment", "onDestroy: ");
    }

    /**
     * After the dismiss, the host refreshes its cart display: HomeActivity updates its footer and
     * StoreCourseDetailActivity rebuilds its menu. requireActivity throws if the fragment is no
     * longer attached.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (requireActivity() instanceof HomeActivity)
            ((HomeActivity) requireActivity()).updateCartFooter();
        if (requireActivity() instanceof StoreCourseDetailActivity)
            ((StoreCourseDetailActivity) requireActivity()).invalidateOptionsMenu();
    }

    /**
     * Applies the full-screen size again once the dialog has started, in addition to the setting
     * in onCreateDialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void clearCart() {
        SessionManager.getInstance(ApplicationLevel.getInstance()).clearShoppingCart();
    }

    /**
     * Plays the slide-out on the root layout and calls dismiss only from onAnimationEnd, so the
     * panel finishes leaving before the dialog closes.
     */
    void dismissWithAnimation() {
        Animation slideOut = AnimationUtils.loadAnimation(requireContext(), R.anim.reverse_slide_out);
        rootLayout.startAnimation(slideOut);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public class CartAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cartItems.size();
        }

        @Override
        public ShoppingCartOrderEntity getItem(int position) {
            return cartItems.get(position);
        }

        /**
         * Row ids are simply positions, so they change after a removal.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CartItemViewHolder holder;
            // Recycled rows reuse the holder kept in the view tag, which avoids looking the views
            // up again.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_shopping_cart, null);
                holder = new CartItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CartItemViewHolder) convertView.getTag();
            }

            ShoppingCartOrderEntity shoppingCartItem = cartItems.get(position);

            holder.titleLabel.setText(shoppingCartItem.getItemName());

            // Every branch sets each view because rows are recycled. Package entries show the
            // course count with a package icon, plus the ribbon unless it is hidden. Other entries
            // show the publisher and have no icon.
            if (shoppingCartItem.getCourseType() != null && shoppingCartItem.getCourseType().equalsIgnoreCase("package")) {
                if (shoppingCartItem.isHidePackageRibbon()) {
                    holder.packageLabel.setVisibility(View.GONE);
                } else {
                    holder.packageLabel.setVisibility(View.VISIBLE);
                }
                holder.publisherLabel.setText(applicationLevel.getLocalizedFormat(R.string.course_count, "course_count", shoppingCartItem.getCourseCountInPackage()));
                holder.publisherLabel.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_package_gray), null, null, null);
                holder.publisherLabel.setCompoundDrawablePadding(5);
            } else {
                holder.packageLabel.setVisibility(View.GONE);
                holder.publisherLabel.setText(shoppingCartItem.getPublisher());
                holder.publisherLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                holder.publisherLabel.setCompoundDrawablePadding(0);
            }

            // The discount text is read as a percentage with the locale format. For example, "25"
            // becomes 25.0. If the text cannot be parsed, the value stays 0.0 and the row shows no
            // discount.
            double indianPrice = 0.0d;
            Number number;
            try {
                number = numberFormat.parse(shoppingCartItem.getDiscount());
                Objects.requireNonNull(number);
                indianPrice = number.doubleValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A zero price counts only when the text is exactly "0". With a price without tax, the
            // discount label is always blank and the MRP is struck through only when the discount
            // is above 0. Without it, subTotal "300", mrp "400" and discount "25" show a
            // struck-through currency + "400" and "(25% off)". A discount of 0 shows the MRP
            // without strike.
            if (shoppingCartItem.getPriceWithoutTax() != null) {
                if (shoppingCartItem.getSubTotal().equals("0") || shoppingCartItem.getMrp().equals("0")) {
                    holder.mrpLabel.setText("");
                    holder.mrpLabel.setPaintFlags(holder.mrpLabel.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    if (indianPrice > 0) {
                        holder.mrpLabel.setText(currency + shoppingCartItem.getMrp());
                        holder.mrpLabel.setPaintFlags(holder.mrpLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        holder.mrpLabel.setText("");
                    }
                }
                holder.discountLabel.setText("");
            } else {
                if (shoppingCartItem.getSubTotal().equals("0") || shoppingCartItem.getMrp().equals("0")) {
                    holder.mrpLabel.setText("");
                    holder.mrpLabel.setPaintFlags(holder.mrpLabel.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.discountLabel.setText("");
                } else {
                    if (indianPrice > 0) {
                        holder.mrpLabel.setText(currency + shoppingCartItem.getMrp());
                        holder.mrpLabel.setPaintFlags(holder.mrpLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.discountLabel.setText("(" + Math.round(indianPrice) + "% off)");
                    } else {
                        holder.mrpLabel.setText(currency + shoppingCartItem.getMrp());
                        holder.mrpLabel.setPaintFlags(holder.mrpLabel.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.discountLabel.setText("");
                    }
                }
            }
            // Ratings appear only when reviews are allowed and there is at least one rating. The
            // rating text is parsed as a float for the bar.
            if (shoppingCartItem.isAllowReview() && shoppingCartItem.getTotalRatings() > 0) {
                holder.ratingLabel.setText(applicationLevel.getLocalizedFormat(R.string.rating_lable, "rating_lable", shoppingCartItem.getRating(), shoppingCartItem.getTotalRatings()));
                holder.ratingBar.setRating(Float.parseFloat(shoppingCartItem.getRating()));
                holder.ratingsContainer.setVisibility(View.VISIBLE);
            } else {
                holder.ratingsContainer.setVisibility(View.GONE);
            }

            // The lambda keeps the position from this bind. notifyDataSetChanged after a removal
            // rebinds the rows, so the positions stay current.
            holder.deleteButton.setOnClickListener(v -> removeItem(shoppingCartItem, position, v));

            // The same cover drawable is used while loading, on error and when the image URL is
            // null, and it cross-fades to the loaded image.
            requestManager.load(shoppingCartItem.getImageSrc())
                    .error(R.drawable.bg_course_cover)
                    .placeholder(R.drawable.bg_course_cover)
                    .fallback(R.drawable.bg_course_cover)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.thumbnailView);
            return convertView;
        }

        /**
         * The order matters. The event is logged before anything is removed, so a subtotal that
         * cannot be parsed throws there and leaves both the stored cart and the list as they were.
         * The item is removed from SessionManager using the entry at position, then from the
         * in-memory list. After that the rows and total are redrawn, and the dialog closes once
         * the list is empty.
         */
        private void removeItem(ShoppingCartOrderEntity item, int position, View view) {
            logRemoveFromCart(item);
            SessionManager.getInstance(ApplicationLevel.getInstance()).removeFromCart(cartItems.get(position));
            cartItems.remove(position);
            notifyDataSetChanged();
            updateTotal();
            if (cartItems.size() == 0) {
                dismissWithAnimation();
            }
        }

        /**
         * Holds one row's views. It is stored in the row's tag so the lookups run only when a row
         * is first inflated.
         */
        class CartItemViewHolder {
            private final TextView mrpLabel;
            private final AppCompatImageButton deleteButton;
            private final TextView publisherLabel;
            private final TextView discountLabel;
            private final TextView titleLabel;
            private final TextView packageLabel;
            private final LinearLayout ratingsContainer;
            private final ImageView thumbnailView;
            private final RatingBar ratingBar;
            private final TextView ratingLabel;

            CartItemViewHolder(View view) {
                mrpLabel = view.findViewById(R.id.item_mrp);
                deleteButton = view.findViewById(R.id.ib_delete);
                publisherLabel = view.findViewById(R.id.course_item_publisher);
                discountLabel = view.findViewById(R.id.item_discount);
                titleLabel = view.findViewById(R.id.course_item_title);
                packageLabel = view.findViewById(R.id.package_label);
                ratingsContainer = view.findViewById(R.id.ratings_container);
                thumbnailView = view.findViewById(R.id.course_item_thumnail);
                ratingBar = view.findViewById(R.id.avg_rating_bar);
                ratingLabel = view.findViewById(R.id.rating_label);
            }
        }
    }
}
