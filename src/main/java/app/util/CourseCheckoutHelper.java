/*
 * Turns a course into a checkout item and opens one of two checkout screens, or asks the user to
 * log in or sign up when neither login nor the configured payment gateway allows direct checkout.
 * Callers enter through addToLibrary or checkAndAddToLibrary, which read the organisation's
 * gateway setting from SessionManager and then either call startCheckout or show a dialog whose
 * buttons call launchLogin or launchSignUp. startCheckout copies the BookEntity fields into a
 * ShoppingCartOrderEntity and passes it as the "ITEM" extra. Both login helpers write the shared
 * static Utility.isDebugMode before starting LoginActivity.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.OrderDetailsActivity;
import com.galridex.reader.activity.SingleClickCheckoutActivity;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.ShoppingCartOrderEntity;
import com.galridex.reader.onboarding.activities.LoginActivity;

public class CourseCheckoutHelper {

    /**
     * Dismisses the dialog, sets the shared Utility.isDebugMode flag, then opens login.
     * IS_CART_READY is put as the string "false", not a boolean, so the receiver must read it with
     * getStringExtra.
     */
    private static void launchLogin(Context context, boolean bookEntityFlag, BookEntity book, DialogInterface dialog, int id) {
        dialog.dismiss();
        Utility.isDebugMode = true;
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("IS_CART_READY", "false");
        intent.putExtra("BOOK_ENTITY_FLAG", bookEntityFlag);
        intent.putExtra("sourceId", book.getBookId());
        intent.putExtra("source", "course");
        context.startActivity(intent);
    }

    /**
     * Puts the same extras as launchLogin plus IS_SIGN_UP set to true, so LoginActivity receives
     * the same course id and "course" source on both paths; IS_CART_READY is again the string
     * "false".
     */
    private static void launchSignUp(Context context, BookEntity book, boolean bookEntityFlag, DialogInterface dialog, int id) {
        dialog.dismiss();
        Utility.isDebugMode = true;
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("IS_SIGN_UP", true);
        intent.putExtra("sourceId", book.getBookId());
        intent.putExtra("source", "course");
        intent.putExtra("IS_CART_READY", "false");
        intent.putExtra("BOOK_ENTITY_FLAG", bookEntityFlag);
        context.startActivity(intent);
    }

    static void startCheckout(Context context, BookEntity book) {
        SessionManager sessionManager = SessionManager.getInstance(context);
        // The organisation flag picks the checkout screen; when the flag is absent, the default
        // false sends the user to SingleClickCheckoutActivity.
        boolean isNewCheckout = sessionManager.getOrganisationBoolean("checkoutV2", false);

        ShoppingCartOrderEntity item = new ShoppingCartOrderEntity();
        item.setItemJsonObject(book.getBookJsonObject());
        item.setDiscount(book.getDiscount());
        item.setItemName(book.getTitle());
        item.setMrp(book.getMrp());
        item.setPriceWithoutTax(book.getPriceWithoutTax());
        item.setSubTotal(book.getPrice());
        item.setItemId(book.getBookId());
        item.setItemType(book.getProductType());
        item.setCourseType(book.getCourseType());
        item.setThumbnailUrl(book.getThumbnailUrl());
        item.setPublisher(book.getPublisher());
        item.setTitle(book.getTitle());
        item.setCategory(book.getCategory());
        item.setHasPhysicalGoods(book.isHasPhysicalGoods());

        // Trial, trial-day and setup-fee values are copied only for recurring items; for a
        // one-time purchase this method leaves them unset on the item.
        if (book.isRecurringCheckoutV2()) {
            item.setFreeTrial(book.isFreeTrial());
            item.setTrialDays(book.getTrialDays());
            item.setSetupFee(book.getSetupFee());
            item.setRecurringCheckoutV2(true);
        }

        Intent intent;

        if (isNewCheckout) {
            intent = new Intent(context, OrderDetailsActivity.class);
            intent.putExtra("ITEM", item);
            // Analytics is sent before the screen opens. A price that Double.parseDouble rejects,
            // such as one written with a currency sign, only skips this tracking call, because
            // startActivity sits after the try block. The payment type is "recurring" or "otp"
            // according to the flag set above, and the package id is the book id only when the
            // course type is "package".
            try {
                AnalyticsTracker.INSTANCE.trackInitiateCheckout(
                        book.getBookId(),
                        book.getCourseType().equals("package"),
                        book.getCourseType().equals("package") ? book.getBookId() : null,
                        Double.parseDouble(book.getPrice()),
                        item.isRecurringCheckoutV2() ? "recurring" : "otp",
                        sessionManager.getOrganisationCountryCode(),
                        null,
                        book.getProductVariants().size() > 1,
                        sessionManager.isWallet(),
                        null,
                        null
                );
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            intent = new Intent(context, SingleClickCheckoutActivity.class);
            intent.putExtra("ITEM", item);
        }
        context.startActivity(intent);
    }

    public static void checkAndAddToLibrary(BookEntity book, Context context, boolean bookEntityFlag) {
        // A null book does nothing: no alert is shown and no screen is opened.
        if (book == null)
            return;

        SessionManager sessionManager = SessionManager.getInstance(context);
        final String paymentGateways = sessionManager.getOrganisationPaymentGateway();
        ApplicationLevel l = ApplicationLevel.getInstance();

        // With no configured gateway, the user gets an error alert and the flow stops.
        if (paymentGateways == null || paymentGateways.isEmpty()) {
            Utility.showAlert(context, context.getString(R.string.error), context.getString(R.string.pgmissing));
            return;
        }

        // Recurring checkout is only offered through these gateways.
        if (book.isRecurringCheckoutV2() && !"razorpay,stripe".contains(paymentGateways)) {
            // When the organisation option is empty, the address falls back to
            // SupportConfig.supportEmail and is inserted into the recurring-gateway error message.
            String supportEmail = sessionManager.getOrganisationOptionString("supportEmailBCC");
            supportEmail = supportEmail.isEmpty() ? SupportConfig.supportEmail : supportEmail;
            Utility.showAlert(context, l.getLocalizedString(R.string.error, "error"),
                    l.getLocalizedFormat(R.string.recurring_pg_missing,
                            "recurring_pg_missing",
                            supportEmail
                    ));
            return;
        }

        // Once past the checks above, a logged-in user goes straight to checkout. A guest also
        // goes straight there when the configured gateway string occurs inside this fixed
        // comma-separated list, for example a single listed name.
        if (sessionManager.isLoggedIn() || "instamojo,razorpay,stripe,cashfree".contains(paymentGateways)) {
            startCheckout(context, book);
            return;
        }

        // Otherwise the user has to log in or sign up first.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog is cancelable, so pressing back or tapping outside closes it without starting
        // login or sign-up.
        builder.setTitle(context.getString(R.string.add_course_to_library));
        builder.setMessage(context.getResources().getString(R.string.add_free_item_to_library_message));
        builder.setCancelable(true);

        // Each button hands its dialog to the helper, which dismisses it before starting
        // LoginActivity; login is the neutral button and sign-up the negative one.
        builder.setNeutralButton(l.getLocalizedString(R.string.login, "login"), (dialog, id) -> launchLogin(context, bookEntityFlag, book, dialog, id));

        builder.setNegativeButton(l.getLocalizedString(R.string.sign_up, "sign_up"), (dialog, id) -> launchSignUp(context, book, bookEntityFlag, dialog, id));

        builder.show();

    }

    public static void addToLibrary(BookEntity bookEntity, Context context, boolean bookEntityFlag) {
        // Forwards the same arguments to checkAndAddToLibrary and adds no behaviour of its own.
        checkAndAddToLibrary(bookEntity, context, bookEntityFlag);
    }
}
