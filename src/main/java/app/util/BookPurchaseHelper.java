/*
 * Adds a store item to the user's library, cart or checkout and launches the matching screen.
 * `purchase` splits on price: free items go straight to the library via `AddItemTask` when logged
 * in, or to a login/sign-up prompt when not. Paid items go into the shared `ShoppingCartFragment`
 * singleton, which is then shown. `showBuyMenu` is the popup entry point that routes its item
 * click into `purchase`. `startCheckout` rewrites the entity's price fields from its first variant
 * before opening billing. The add-to-cart helpers send the same purchase data to the in-house
 * tracker, the analytics logger, Facebook and, when enabled, Segment.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.widget.PopupMenu;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.BillingDetailsActivity;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.ProductVariantOld;
import com.galridex.reader.entities.ShoppingCartOrderEntity;
import com.galridex.reader.entities.ValidityVariantOld;
import com.galridex.reader.onboarding.activities.LoginActivity;

import app.fragments.ShoppingCartFragment;

import app.facebook.FacebookLogger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookPurchaseHelper {
    /**
     * An item counts as free when either price or mrp is the literal string "0"; a free item
     * always returns before the cart is touched. A null entity is ignored. For a paid item,
     * `context` must be a `FragmentActivity`, because the cart dialog is shown through its support
     * fragment manager.
     */
    public static void purchase(BookEntity entity, Context context, boolean bookEntityFlag) {
        if (entity == null)
            return;
        String productId = entity.getBookId();
        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        boolean bBuy = true;
        if ((entity.getPrice().equals("0") || entity.getMrp().equals("0"))) {
            String productType;
            if (SessionManager.getInstance(context).isLoggedIn()) {
                productType = entity.getProductType();
                String action;
                // Any product type other than the four listed, including "courses", maps to
                // "addCourse".
                switch (productType) {
                    case "eBooks":
                        action = "addBook";
                        break;
                    case "videos":
                        action = "addVideo";
                        break;
                    case "packages":
                        action = "addPackage";
                        break;
                    case "assessments":
                        action = "addAssessment";
                        break;
                    default:
                        action = "addCourse";
                        break;
                }
                // The boolean given to `AddItemTask` depends only on whether a session id is
                // present; the action string is the same in both branches.
                if (appLevel.getSessionId() == null || appLevel.getSessionId().isEmpty()) {
                    new AddItemTask(context, true, entity, action).execute();
                } else {
                    new AddItemTask(context, false, entity, action).execute();
                }
                String countryCode = SessionManager.getInstance(context).getOrganisationCountryCode();
                // The free add is logged as a Facebook "StartTrial" event with value 0.0, keyed by
                // the organisation country code.
                logStartTrial(context, countryCode, entity.getBookId());
            } else {
                productType = "";
                // If the product type matches none of these cases, `productType` stays "" and the
                // dialog shows an empty title.
                switch (entity.getProductType()) {
                    case "eBooks":
                        productType = appLevel.getLocalizedString(R.string.add_book_to_library, "add_book_to_library");
                        break;
                    case "videos":
                        productType = appLevel.getLocalizedString(R.string.add_video_to_library, "add_video_to_library");
                        break;
                    case "packages":
                        productType = appLevel.getLocalizedString(R.string.add_package_to_library, "add_package_to_library");
                        break;
                    case "courses":
                        productType = appLevel.getLocalizedString(R.string.add_course_to_library, "add_course_to_library");
                        break;
                    case "assessments":
                        productType = appLevel.getLocalizedString(R.string.add_test_to_library, "add_test_to_library");
                        break;
                }
                // Both buttons open `LoginActivity` with the item as source. The sign-up button
                // also passes `IS_SIGN_UP`, and `COURSE_WEB_URL` is added only when
                // `bookEntityFlag` is set.
                AlertDialog.Builder dlg = new AlertDialog.Builder(context)
                        .setTitle(productType)
                        .setMessage(appLevel.getLocalizedString(R.string.add_free_item_to_library_message, "add_free_item_to_library_message"))
                        .setCancelable(true)
                        .setNeutralButton(appLevel.getLocalizedString(R.string.login, "login"), (dialog, which) -> {
                            dialog.dismiss();
                            Utility.isDebugMode = true;
                            Intent i = new Intent(context, LoginActivity.class);
                            i.putExtra("sourceId", entity.getBookId());
                            i.putExtra("source", "course");
                            i.putExtra("IS_CART_READY", "false");
                            i.putExtra("BOOK_ENTITY_FLAG", bookEntityFlag);
                            if (bookEntityFlag) {
                                i.putExtra("COURSE_WEB_URL", entity.getWebUrlId());
                            }
                            context.startActivity(i);
                        })
                        .setNegativeButton(appLevel.getLocalizedString(R.string.sign_up, "sign_up"), (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            Utility.isDebugMode = true;
                            Intent intentSignUp = new Intent(context, LoginActivity.class);
                            intentSignUp.putExtra("sourceId", entity.getBookId());
                            intentSignUp.putExtra("source", "course");
                            intentSignUp.putExtra("IS_SIGN_UP", Utility.isDefaultScreenNotLogin(context));
                            intentSignUp.putExtra("IS_CART_READY", "false");
                            intentSignUp.putExtra("BOOK_ENTITY_FLAG", bookEntityFlag);
                            if (bookEntityFlag) {
                                intentSignUp.putExtra("COURSE_WEB_URL", entity.getWebUrlId());
                            }
                            context.startActivity(intentSignUp);
                        });
                dlg.show();
            }
            return;
        }

        // The cart is one shared fragment instance, so items added here accumulate across calls
        // until the fragment clears them.
        ShoppingCartFragment dialog = ShoppingCartFragment.getInstance();

        // While the cart dialog is already attached, the call does nothing: the item is not added
        // and no event is logged, so the fragment is never shown twice.
        if (dialog.isAdded()) {
            return;
        }

        String countryCode = SessionManager.getInstance(context).getOrganisationCountryCode();

        if (dialog.isCartEmpty()) {
            dialog.addToCart(entity);
            logAddToCartEvents(context, countryCode, entity);
            logFacebookAddToCart(context, countryCode, Double.parseDouble(entity.getPrice()), entity.getBookId());
        } else {
            // Items are matched by id only. For example, if the cart holds "B1" and `entity` is
            // "B1", `bBuy` becomes false. Then nothing is logged, and the existing line is
            // refreshed only if the entity allows subscription.
            for (ShoppingCartOrderEntity item : dialog.getCartItems()) {
                if (item.getItemId().equals(productId)) {
                    // Duplicate product id ignored
                    bBuy = false;
                    break;
                }
            }
            if (bBuy) {
                dialog.addToCart(entity);
                logAddToCartEvents(context, countryCode, entity);
                logFacebookAddToCart(context, countryCode, Double.parseDouble(entity.getPrice()), entity.getBookId());
            } else {
                if (entity.isAllowSubscription()) {
                    dialog.updateCartItem(entity);
                }
            }
        }
        // The dialog is shown in every paid path, including when a duplicate was skipped, so the
        // user always sees the current cart.
        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "Order Dialog Fragment");
    }

    /**
     * Only the buy item triggers a purchase, after which the host activity's options menu is
     * rebuilt; `context` must therefore be an `Activity`. The method returns false for every item.
     */
    private static boolean onBuyMenuClick(BookEntity entity, Context context, boolean bookEntityFlag, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_store_buy) {
            purchase(entity, context, bookEntityFlag);
            ((Activity) (context)).invalidateOptionsMenu();
        }
        return false;
    }

    /**
     * `price` becomes the event's value sum. The currency parameter carries whatever code the
     * caller passes, which here is the organisation country code.
     */
    private static void logFacebookAddToCart(Context context, String currencyCode, double price, String productId) {
        FacebookLogger logger = FacebookLogger.getInstance(context);
        Bundle params = new Bundle();
        params.putString("fb_content_id", productId);
        params.putString("fb_content_type", "Product");
        params.putString("fb_currency", currencyCode);
        logger.logEvent("fb_mobile_add_to_cart", price, params);
    }

    //add_to_cart event
    private static void logAddToCartEvents(Context context, String countryCode, BookEntity entity) {
        // One item bundle with quantity 1 is shared by the tracker event and the logger's "items"
        // array.
        Bundle bundle = new Bundle();
        bundle.putString("item_id", entity.getBookId());
        bundle.putString("item_name", entity.getTitle());
        bundle.putString("item_category", entity.getCategory());
        bundle.putDouble("price", Double.parseDouble(entity.getPrice()));
        bundle.putString("currency", countryCode);
        bundle.putInt("quantity", 1);
        Bundle[] items = new Bundle[1];
        items[0] = bundle;
        // The value is passed as re-formatted text, so a price of "199" is sent as "199.0".
        AnalyticsTracker.INSTANCE.sendEvent(items, countryCode, String.valueOf(Double.parseDouble(entity.getPrice())), null, null, AnalyticsTracker.EventSource.DEFAULT.getValue());

        Bundle item = new Bundle();
        item.putString("currency", countryCode);
        item.putParcelableArray("items", items);
        item.putDouble("value", Double.parseDouble(entity.getPrice()));

        AnalyticsLogger.logEvent(context, item, "add_to_cart");

        // Segment receives the raw price string rather than the parsed double, and an empty
        // utmSource.
        if (ApplicationLevel.getInstance().isAnalyticsEnabled()) {
            //Segment analytics event track
            Analytics.with(context).track("add_to_cart", new Properties().putValue("courseId", entity.getBookId()).putValue("courseName", entity.getTitle()).putValue("value", entity.getPrice()).putValue("utmSource", ""));
        }
    }

    private static void logStartTrial(Context context, String currencyCode, String productId) {
        FacebookLogger logger = FacebookLogger.getInstance(context);
        Bundle params = new Bundle();
        params.putString("fb_content_id", productId);
        params.putString("fb_content_type", "Product");
        params.putString("fb_currency", currencyCode);
        logger.logEvent("StartTrial", 0.0, params);
    }

    /**
     * The popup's listener is attached after `show()`; it still applies because clicks arrive only
     * after the user interacts. For a free item, the first menu entry reads "add to cart".
     * Otherwise its title is formatted from `discountValue` and the entity's price.
     */
    public static void showBuyMenu(BookEntity entity, Context context, boolean bookEntityFlag, View actionPin, String discountValue) {
        final PopupMenu buyPopupMenu = new PopupMenu(context, actionPin, Gravity.CENTER);
        buyPopupMenu.getMenuInflater().inflate(R.menu.overflow_menu_store, buyPopupMenu.getMenu());
        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        if (entity.getPrice().equals("0") || entity.getMrp().equals("0")) {
            buyPopupMenu.getMenu().getItem(0).setTitle(appLevel.getLocalizedString(R.string.add_to_cart, "add_to_cart"));
        } else {
            buyPopupMenu.getMenu().getItem(0).setTitle(appLevel.getLocalizedFormat(R.string.buy_button_lable, "buy_button_lable", discountValue, entity.getPrice()));
        }
        buyPopupMenu.show();
        buyPopupMenu.setOnMenuItemClickListener(item -> onBuyMenuClick(entity, context, bookEntityFlag, item));
    }

    /**
     * Shows the same shared cart instance that `purchase` fills, under the same tag.
     */
    public static void showOrderDialog(AppCompatActivity activity) {
        ShoppingCartFragment dialog = ShoppingCartFragment.getInstance();
        FragmentManager fm = activity.getSupportFragmentManager();
        dialog.show(fm, "Order Dialog Fragment");
    }

    /**
     * When logged in, this mutates the entity in place and forwards it to billing. Otherwise it
     * shows a toast and sends the user to login with the item as source.
     */
    public static void startCheckout(Context context, BookEntity entity) {

        Intent intent;
        if (SessionManager.getInstance(context).isLoggedIn()) {

            List<ProductVariantOld> productVariantOlds = entity.getProductVariants();
            // Only the first product variant and its first validity variant are used; both lists
            // must be non-empty, or `get(0)` throws.
            ProductVariantOld productVariantOld = productVariantOlds.get(0);

            List<? extends ValidityVariantOld> validityVariantOlds = productVariantOld.getValidityVariants();
            ValidityVariantOld validityVariantOld = validityVariantOlds.get(0);

            JSONObject objectOld;
            try {
                // The stored JSON is overwritten with the chosen variant's price, mrp, ids and a
                // "type | label" description. If parsing or writing fails, an empty object
                // replaces the whole stored JSON.
                objectOld = new JSONObject(entity.getBookJsonObject());
                objectOld.put("price", Double.parseDouble(validityVariantOld.getPrice()));
                objectOld.put("mrp", Double.parseDouble(validityVariantOld.getMrp()));
                objectOld.put("pid", productVariantOld.getId());
                objectOld.put("vid", validityVariantOld.getId());
                objectOld.put("description", productVariantOld.getProductType() + " | " + validityVariantOld.getLabel());
            } catch (JSONException e) {
                objectOld = new JSONObject();
                e.printStackTrace();
            }
            entity.setPrice(validityVariantOld.getPrice());
            entity.setMrp(validityVariantOld.getMrp());
            entity.setDiscount(validityVariantOld.getDiscount());
            entity.setBookJsonObject(objectOld.toString());
            // A non-trial variant resets the trial days to 0, so a trial count left from an
            // earlier variant is cleared.
            if (validityVariantOld.isFreeTrial()) {
                entity.setFreeTrial(true);
                entity.setTrialDays(validityVariantOld.getTrialDays());
            } else {
                entity.setFreeTrial(false);
                entity.setTrialDays(0);
            }
            if (null != validityVariantOld.getSetupFee()) {
                entity.setSetupFee(validityVariantOld.getSetupFee());
            } else {
                entity.setSetupFee(null);
            }
            // Unlike the setup fee, a null price-without-tax leaves the entity's previous value in
            // place.
            if (null != validityVariantOld.getPriceWithoutTax()) {
                entity.setPriceWithoutTax(validityVariantOld.getPriceWithoutTax());
            }
            intent = new Intent(context, BillingDetailsActivity.class);
            intent.putExtra("ITEM", entity);

        } else {
            Toast.makeText(context, ApplicationLevel.getInstance().getLocalizedString(R.string.login_alert_on_checkout, "login_alert_on_checkout"), Toast.LENGTH_LONG).show();
            intent = new Intent(context, LoginActivity.class);
            intent.putExtra("IS_CART_READY", "false");
            intent.putExtra("sourceId", entity.getBookId());
            intent.putExtra("source", "course");
            Utility.isDebugMode = true;
        }
        context.startActivity(intent);
    }
}
