/*
 * Runs a Razorpay payment for an order or a membership subscription, then hands off to a
 * post-payment screen. onCreate reads the purchase details from the launch intent, works out the
 * display and charge totals, picks the gateway key and starts either SubscriptionCheckoutTask or
 * OrderCheckoutTask. When that task succeeds it calls openCheckout, which opens the Razorpay
 * sheet. Razorpay then reports back through onPaymentSuccess or onPaymentError, and verifyPayment
 * confirms a success with the server before the next activity starts. The background tasks store
 * subscriptionId and razorpayOrderId in fields that openCheckout later reads on the main thread.
 */
package com.galridex.reader.activity;

import app.util.AnalyticsTracker;
import app.util.Utility;
import app.util.ParamKeys;
import app.util.SessionManager;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.Subscription;
import com.galridex.reader.home.livesessions.LiveSessionsLandingPageActivity;
import com.galridex.reader.home.livesessions.LiveSessionsPostPaymentActivity;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiClient;
import app.network.HttpResponse;

/**
 * Registered as Razorpay's PaymentResultListener, so the checkout sheet opened with this activity
 * reports its outcome through onPaymentSuccess and onPaymentError.
 */
public class RazorPayActivity extends AppCompatActivity implements PaymentResultListener {

    private SessionManager prefs;
    private ApplicationLevel app;
    private String orderId;
    private String razorpayKeyId;
    /**
     * Razorpay order id returned by the order init call; openCheckout sends it as order_id when no
     * subscription id is used.
     */
    private String razorpayOrderId;
    /**
     * Id from the subscription init call, taken from either subscription_id or sessionId in the
     * response.
     */
    private String subscriptionId;
    private Subscription subscription;
    private String email = "";
    private String phone = "";
    private String name = "";
    private String promoCode = "";
    private String promoCodeId = "";
    /**
     * Amount shown to the user: TOTAL_PAYABLE_AMOUNT plus PG_CHARGES, formatted to two decimals
     * and used in messages, analytics and SUB_TOTAL.
     */
    private String displayTotal;
    /**
     * TOTAL_PAYABLE_AMOUNT alone, formatted the same way; openCheckout sends this figure to
     * Razorpay as the amount, so PG_CHARGES are not part of it.
     */
    private String totalAmount;
    private String productInfo = "";
    private String itemIds = "";
    private String state = "";
    private String currencyCode;
    /**
     * Set when the launch intent carries ALLOW_SUB. It selects the subscription init call and lets
     * the subscription's own gateway key replace the organisation key.
     */
    private boolean allowSubscription = false;
    private boolean isLiveSession = false;

    private boolean isSingleClickCheckout = false;
    private double pgCharges = 0;
    private String currencySymbol = "";
    /**
     * Read from the same CURRENCY_SYMBOL extra as currencySymbol, but as an int with default 1.
     */
    private int currencySymbolId;
    /**
     * Country sent with the verification call; it is only set when the session has a default
     * country code.
     */
    private String country;

    private TextView progressText;

    private class SubscriptionCheckoutTask extends AsyncTask<Void, Void, String> {
        /**
         * Server message shown when init fails; if no message is found it stays empty, which
         * selects the generic error toast.
         */
        String errorMessage = "";

        @Override
        protected String doInBackground(Void... params) {

            HttpResponse httpResponse;
            String response = "false";
            Map<String, String> paramsMap = new HashMap<>();

            // Plan details are only sent for a membership; without a subscription the request goes
            // out with no parameters.
            if (subscription != null) {
                paramsMap.put("type", "membership");
                paramsMap.put("plan", subscription.getSubscriptionRecurPeriod());
                paramsMap.put("mobile", "mobile");
            }

            // Preset so that if the request throws, the status check below still reads an object
            // rather than null.
            httpResponse = new HttpResponse("", Utility.retryCount);
            try {
                httpResponse = ApiClient.get("/subscription/" + orderId + "/checkout/init", paramsMap);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            // Any status other than 200, or a body without a usable id, leaves response as
            // "false".
            if (httpResponse.getStatusCode() == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(httpResponse.getBody());
                    if (jsonObject.has("data")){
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // subscription_id is tried first and sessionId second. A message is looked
                        // for in data first, then at the top level, and only when neither id is
                        // present.
                        if (dataObject.has("subscription_id")) {
                            response = "true";
                            subscriptionId = dataObject.getString("subscription_id");
                        }else if (dataObject.has("sessionId")) {
                            response = "true";
                            subscriptionId = dataObject.getString("sessionId");
                        }else if (dataObject.has("message")) {
                            errorMessage = dataObject.getString("message");
                        }else if (jsonObject.has("message")) {
                            errorMessage = jsonObject.getString("message");
                        }

                    } else if (jsonObject.has("message")) {
                        errorMessage = jsonObject.getString("message");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Runs on the main thread after doInBackground, so subscriptionId is already set when
            // openCheckout reads it.
            if (response.equals("true")) {
                openCheckout();
            } else {

                if (!errorMessage.isEmpty()){
                    Toast.makeText(RazorPayActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(RazorPayActivity.this, app.getLocalizedString(R.string.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_LONG).show();
                }
                // Counted as a failed payment even though the sheet never opened; the activity
                // then closes.
                sendPaymentFailure();
                finish();
            }
        }
    }

    /**
     * Creates the Razorpay order for orderId on the server. The top-level id in the body becomes
     * razorpayOrderId, which openCheckout sends as order_id.
     */
    private class OrderCheckoutTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            HttpResponse httpResponse;
            String response = "false";
            Map<String, String> paramsMap = new HashMap<>();
            httpResponse = new HttpResponse("", Utility.retryCount);
            paramsMap.put("apiVersion","2");
            try {
                httpResponse = ApiClient.post("/rzp/" + orderId + "/checkout/init",paramsMap );
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (httpResponse.getStatusCode() == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(httpResponse.getBody());
                    // Only the presence of id counts as success; any other 200 body is treated as
                    // a failure and closes the activity.
                    if (jsonObject.has("id")) {
                        response = "true";
                        razorpayOrderId = jsonObject.getString("id");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response.equals("true")) {
                openCheckout();
            } else {
                sendPaymentFailure();
                Toast.makeText(RazorPayActivity.this, app.getLocalizedString(R.string.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Reports a failed payment to analytics with displayTotal, the subscription and purchase
     * details from the launch extras. Missing numeric extras count as 0 and missing flags as
     * false.
     */
    private void sendPaymentFailure() {
        AnalyticsTracker.INSTANCE.trackPaymentFailed(null, app.getPrefs().getOrganisationCountryCode(),
                displayTotal, null, null, false, subscription, getIntent().getStringExtra(ParamKeys.INSTANCE.getMembershipId())
                , getIntent().getStringExtra(ParamKeys.INSTANCE.getCourseId()), getIntent().getStringExtra(ParamKeys.INSTANCE.getPackageId()), getIntent().getStringExtra(ParamKeys.INSTANCE.getItemPurchasedType()),
                getIntent().getDoubleExtra(ParamKeys.INSTANCE.getFinalPrice(), 0), getIntent().getDoubleExtra(ParamKeys.INSTANCE.getAmountSaved(), 0), getIntent().getBooleanExtra(ParamKeys.INSTANCE.getWalletCoinsApplied(), false), getIntent().getBooleanExtra(ParamKeys.INSTANCE.getPromoCodeApplied(), false),getIntent().getStringExtra(ParamKeys.INSTANCE.getPlanType()));
    }

    private void finishAfterCancel() {
        finish();
    }

    private void finishAfterError() {
        finish();
    }

    /**
     * Called by Razorpay when the payment fails or the sheet is dismissed. The failure is reported
     * every time; code 0 goes through finishAfterCancel and any other code through
     * finishAfterError, and both only finish the activity.
     */
    @Override
    public void onPaymentError(int i, String s) {
        sendPaymentFailure();
        if (i == 0) {
            finishAfterCancel();
        } else {
            finishAfterError();
        }
    }

    /**
     * Razorpay's success callback hands over only the payment id; the purchase is not treated as
     * complete until the server confirms it in verifyPayment.
     */
    @Override
    public void onPaymentSuccess(String paymentId) {
        verifyPayment(paymentId);
    }

    /**
     * Posts the payment id to the server for confirmation, then opens the next screen. For a guest
     * (not logged in), the server's order object is kept as userJson for that screen.
     */
    private void verifyPayment(final String paymentId) {
        new AsyncTask<Void, Void, String>() {
            String userJson = "";

            @Override
            protected String doInBackground(Void... params) {
                HttpResponse httpResponse;
                String response = "false";
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("paymentId", paymentId);
                // country stays null unless onCreate found a default country code, and then it is
                // left out of the request.
                if (country != null) {
                    paramsMap.put("country", country);
                }

                httpResponse = new HttpResponse("", Utility.retryCount);
                try {
                    httpResponse = ApiClient.post("rzp/checkout/final", paramsMap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (httpResponse.getStatusCode() == 200) {
                    response = "true";
                    // Only guests need the order JSON. A body without an order key leaves userJson
                    // empty, but the call still counts as a success.
                    if (!prefs.isLoggedIn()) {
                        try {
                            JSONObject jsonObject = new JSONObject(httpResponse.getBody());
                            userJson = jsonObject.getJSONObject("order").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                // Four routes: logged-in order, logged-in live session, guest order and guest live
                // session.
                if (response.equals("true")) {
                    Intent intent;
                    if (prefs.isLoggedIn()) {
                        if (!isLiveSession) {
                            String message = app.getLocalizedFormat(R.string.payment_success_msg,"payment_success_msg", currencySymbol, displayTotal);
                            // The organisation flag checkoutV2 picks the newer post-payment
                            // screen.
                            if (prefs.getOrganisationBoolean("checkoutV2", false) || isLiveSession) {
                                intent = new Intent(RazorPayActivity.this, CheckoutV2PostPaymentActivity.class);
                            } else {
                                intent = new Intent(RazorPayActivity.this, PostPaymentActivity.class);
                            }
                            intent.putExtra("ORDER_ID", orderId);
                            if (subscription != null) {
                                intent.putExtra(ParamKeys.INSTANCE.getIsMembership(), true);
                                intent.putExtra(ParamKeys.INSTANCE.getSubscriptionDetails(), subscription);
                            }
                            // Every launch extra is copied over. Extras put after this line
                            // replace copied values with the same key, while the ORDER_ID set
                            // above is replaced by the launch value, which is where orderId came
                            // from.
                            intent.putExtras(getIntent().getExtras());
                            intent.putExtra("RESPONSE", "success");
                            intent.putExtra("MESSAGE", message);
                            intent.putExtra("PROMO_CODE", promoCode);
                            intent.putExtra("PROMO_CODE_ID", promoCodeId);
                            intent.putExtra("PROMO_DISCOUNT", getIntent().getDoubleExtra("PROMO_DISCOUNT", 0));
                            intent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0));
                            // SUB_TOTAL joins the symbol and displayTotal; for example, "$" and
                            // "509.50" give "$509.50".
                            intent.putExtra("SUB_TOTAL", currencySymbol + displayTotal);
                            intent.putExtra("EMAIL_ID", email);
                            intent.putExtra("NAME", name);
                            intent.putExtra("PHONE_NUMBER", phone);
                            intent.putExtra("PAYMENT_GATEWAY", "razorpay");
                            intent.putExtra("CURRENCY_SYMBOL", currencySymbolId);
                            intent.putExtra("ITEM_IDS", itemIds);
                            // Single-click checkout passes its items as a Bundle, while the cart
                            // flow passes a parcelable list under the same ITEMS key.
                            if (isSingleClickCheckout) {
                                intent.putExtra("IS_SINGLE_CLICK_CHECKOUT", true);
                                intent.putExtra("ITEMS", getIntent().getBundleExtra("ITEMS"));
                            } else {
                                intent.putExtra("ITEMS", getIntent().getParcelableArrayListExtra("ITEMS"));
                            }
                        }
                        else {
                            intent = new Intent(RazorPayActivity.this, LiveSessionsLandingPageActivity.class);
                            // CLEAR_TOP brings an existing landing page forward and removes the
                            // activities above it in the task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("ITEM_ID",getIntent().getStringExtra("ITEM_ID"));
                            intent.putExtra("show_bottom_sheet",true);
                            intent.putExtra("ORDER_ID", orderId);

                        }
                        startActivity(intent);
                    } else {
                        if (!isLiveSession) {
                            if (prefs.getOrganisationBoolean("checkoutV2", false)) {
                                String message = app.getLocalizedFormat(R.string.payment_success_msg,"payment_success_msg", currencySymbol, displayTotal);
                                intent = new Intent(RazorPayActivity.this, CheckoutV2PostPaymentActivity.class);
                                intent.putExtra("ORDER_ID", orderId);
                                intent.putExtra("MESSAGE", message);
                                intent.putExtras(getIntent().getExtras());
                                intent.putExtra("USER_JSON", userJson);
                                intent.putExtra("SUB_TOTAL", currencySymbol + displayTotal);
                                intent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0));
                                intent.putExtra("ITEMS", getIntent().getBundleExtra("ITEMS"));
                                startActivity(intent);
                            } else {
                                // This guest message uses totalAmount, which excludes PG_CHARGES,
                                // while SUB_TOTAL below still uses displayTotal.
                                String message = app.getLocalizedFormat(R.string.payment_success_msg,"payment_success_msg", currencySymbol, totalAmount);
                                intent = new Intent(RazorPayActivity.this, SingleClickPostPaymentActivity.class);
                                intent.putExtra("ORDER_ID", orderId);
                                intent.putExtra("MESSAGE", message);
                                intent.putExtras(getIntent().getExtras());
                                intent.putExtra("USER_JSON", userJson);
                                intent.putExtra("SUB_TOTAL", currencySymbol + displayTotal);
                                intent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0));
                                intent.putExtra("ITEMS", getIntent().getBundleExtra("ITEMS"));
                                startActivity(intent);
                            }
                        }
                        else {
                            intent = new Intent(RazorPayActivity.this, LiveSessionsPostPaymentActivity.class);
                            intent.putExtra("ITEM_ID",getIntent().getStringExtra("ITEM_ID"));
                            intent.putExtra("USER_JSON", userJson);
                            intent.putExtra("ORDER_ID",orderId);
                            startActivity(intent);
                        }
                    }

                    // The payment screen closes only after a confirmed payment; on failure only a
                    // toast is shown and the activity is not finished.
                    finish();
                } else {
                    Toast.makeText(RazorPayActivity.this, app.getLocalizedString(R.string.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Replaces the initial please-wait text while verification runs.
                progressText.setText(app.getLocalizedString(R.string.adding_items_to_library_post_payment_msg,"adding_items_to_library_post_payment_msg"));
            }
        }.execute();
    }

    /**
     * Asks for confirmation before leaving. Tapping outside cannot dismiss the dialog, and
     * confirming finishes without reporting a failure.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle(app.getLocalizedString(R.string.cancel_transaction_label,"cancel_transaction_label"))
                .setMessage(app.getLocalizedString(R.string.cancel_transaction_msg,"cancel_transaction_msg"))
                .setCancelable(false)
                .setNeutralButton(app.getLocalizedString(R.string.yes,"yes"), (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                }).setNegativeButton(app.getLocalizedString(R.string.no,"no"), (dialog, which) -> {
                    dialog.dismiss();
                }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_razor_pay);
        // Preloads Razorpay's checkout so the sheet opens faster once the init call returns.
        Checkout.preload(getApplicationContext());
        app = ApplicationLevel.getInstance();

        progressText = (TextView)findViewById(R.id.progress_text);
        progressText.setText(app.getLocalizedString(R.string.please_wait,"please_wait"));

        Intent intent = getIntent();
        email = intent.getStringExtra("EMAIL_ID");
        phone = intent.getStringExtra("PHONE_NUMBER");
        name = intent.getStringExtra("NAME");
        promoCode = intent.getStringExtra("PROMO_CODE");
        promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        orderId = intent.getStringExtra("ORDER_ID");
        productInfo = intent.getStringExtra("PRODUCT_INFO");
        // A Bundle returns the default on a type mismatch, so of this int read and the String read
        // of the same key below, only the one matching the caller's type gets the value.
        currencySymbolId = intent.getIntExtra("CURRENCY_SYMBOL", 1);
        itemIds = intent.getStringExtra("ITEM_IDS");
        currencyCode = intent.getStringExtra("currency_code");
        currencySymbol = intent.getStringExtra("CURRENCY_SYMBOL");
        subscription = getIntent().getParcelableExtra(ParamKeys.INSTANCE.getSubscriptionDetails());
        isLiveSession = intent.getBooleanExtra("is_live_session",false);

        // Only the presence of ALLOW_SUB matters, not its value; the same holds for
        // IS_SINGLE_CLICK_CHECKOUT below.
        if (intent.hasExtra("ALLOW_SUB"))
            allowSubscription = true;

        if (intent.hasExtra("IS_SINGLE_CLICK_CHECKOUT")) {
            isSingleClickCheckout = true;
        }

        if (intent.hasExtra("STATE")) {
            state = intent.getStringExtra("STATE");
        }
        if (intent.hasExtra("PG_CHARGES")) {
            pgCharges = intent.getDoubleExtra("PG_CHARGES", 0);
        }

        // Locale.US keeps the decimal point as '.', which Double.parseDouble in openCheckout
        // needs; a comma-decimal locale would give "499,50" and fail to parse. A zero total
        // formats as ".00".
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        // Example: TOTAL_PAYABLE_AMOUNT 499.5 and PG_CHARGES 10 give displayTotal "509.50" and
        // totalAmount "499.50".
        double sum = intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0) + pgCharges;
        displayTotal = df.format(sum);
        totalAmount = df.format(intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0));

        prefs = SessionManager.getInstance(this);

        // The currency code falls back from the extra to the organisation country code, then to
        // INR.
        if (currencyCode == null || currencyCode.isEmpty()) {
            currencyCode = prefs.getOrganisationCountryCode();
            if (currencyCode.isEmpty()) {
                currencyCode = "INR";
            }
        }

        // The symbol falls back from the extra to the organisation currency code, then to the
        // currency_symbol resource.
        if (currencySymbol == null || currencySymbol.isEmpty()) {
            currencySymbol = prefs.getOrganisationCurrencyCode();
            if (currencySymbol.isEmpty()) {
                currencySymbol = getResources().getString(R.string.currency_symbol);
            }
        }

        if (prefs.isDefaultCountryCodeSet()) {
            country = prefs.getCountryCode();
        }
        // A live session takes its key from the intent. Otherwise the organisation key is used
        // when graphyPG is on, when no default country is set, or when checkoutV2 is on. Only in
        // the remaining case is the per-country key read from countryPG under the country code. A
        // JSONException leaves the key null.
        if (isLiveSession){
            razorpayKeyId = intent.getStringExtra("payment_gateway_key");
        } else {
            try {
                String countryCode = prefs.getCountryCode();
                if (prefs.getOrganisationBoolean("graphyPG", false)) {
                    razorpayKeyId = prefs.getOrganisationResponse().getString("razorpayKeyId");
                }else if (!prefs.isDefaultCountryCodeSet() || countryCode == null) {
                    razorpayKeyId = prefs.getOrganisationResponse().getString("razorpayKeyId");
                } else if (prefs.getOrganisationBoolean("checkoutV2", false))
                    razorpayKeyId = prefs.getOrganisationResponse().getString("razorpayKeyId");
                else {
                    JSONObject pgJsonObject = prefs.getOrganisationResponse().getJSONObject("countryPG");
                    razorpayKeyId = pgJsonObject.getJSONObject(countryCode).getString("razorpayKeyId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A subscription's own gateway key wins over the organisation key, and the currency values
        // are re-read from the extras, replacing the fallbacks above.
        if (subscription != null && allowSubscription) {
            razorpayKeyId = subscription.getPaymentGatewayKeyId();
            currencyCode = intent.getStringExtra("currency_code");
            currencySymbol = intent.getStringExtra("CURRENCY_SYMBOL");
        }
        // The last fallback is the key bundled in the app resources.
        if (razorpayKeyId == null || razorpayKeyId.isEmpty())
            razorpayKeyId = getString(R.string.razorpayKeyId);

        // Only warns; the init task below still starts.
        if (razorpayKeyId.equals("XXXX") || razorpayKeyId.isEmpty()) {
            Toast.makeText(RazorPayActivity.this, app.getLocalizedString(R.string.pgmissing,"pgmissing"), Toast.LENGTH_LONG).show();
        }

        // Both tasks run on the thread pool executor instead of the default serial one, so they do
        // not queue behind other AsyncTasks.
        if (allowSubscription) {
            new SubscriptionCheckoutTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new OrderCheckoutTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Builds the Razorpay options and opens the sheet. It must run after an init task has set
     * razorpayOrderId or subscriptionId.
     */
    public void openCheckout() {

        Checkout checkout = new Checkout();
        checkout.setImage(R.drawable.ic_launcher);

        checkout.setKeyID(razorpayKeyId);

        try {
            JSONObject options = new JSONObject();
            options.put("name", "");
            options.put("description", productInfo);
            options.put("currency", currencyCode);
            // Amount is in the smallest currency unit: "499.50" becomes 49950. The product is
            // rounded to the nearest whole unit.
            options.put("amount", String.valueOf(Math.round(Double.parseDouble(totalAmount) * 100)));

            // Notes carry orderId and the organisation id on every payment. Logged-in users add
            // name, email, phone and state; guests in checkoutV2 or live sessions add all of these
            // except name.
            JSONObject notes = new JSONObject();
            notes.put("orderId", orderId);
            notes.put("orgId", app.getOrganisationId());
            if (prefs.isLoggedIn()) {
                notes.put("name", name);
                notes.put("email", email);
                if (state != null && state.length() > 0) {
                    notes.put("state", state);
                }
                notes.put("phone", phone);
            } else if (prefs.getUserBoolean("checkoutV2") || isLiveSession) {
                notes.put("email", email);
                if (state != null && state.length() > 0) {
                    notes.put("state", state);
                }
                notes.put("phone", phone);
            }
            options.put("notes", notes);

            JSONObject prefillOptions = new JSONObject();
            prefillOptions.put("name", name);
            prefillOptions.put("email", email);
            prefillOptions.put("contact", phone);
            options.put("prefill", prefillOptions);
            // A subscription checkout sends subscription_id, otherwise order_id is sent, so
            // exactly one of the two is included.
            if (allowSubscription && !subscriptionId.isEmpty()) {
                options.put("subscription_id", subscriptionId);
            } else {
                options.put("order_id", razorpayOrderId);
            }
            checkout.open(this, options);

        } catch (Exception e) {
            // Any failure while building the options or opening the sheet is reported as a failed
            // payment and closes the activity.
            e.printStackTrace();
            sendPaymentFailure();
            Toast.makeText(RazorPayActivity.this, app.getLocalizedString(R.string.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
