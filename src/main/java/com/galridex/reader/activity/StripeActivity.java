/*
 * Runs a hosted card checkout for one order inside a WebView. onCreate reads the order, contact,
 * currency and amount extras, picks a publishable key and formats totalAmount, then starts
 * SessionInitTask to get a checkout session id from the backend off the main thread. On success,
 * loadCheckoutPage loads an inline page whose Stripe.js script redirects to that session. It then
 * watches for URLs under this order's final or cancel path. A final URL is posted back by
 * OrderVerifyTask, and a verified order goes to openPostPaymentScreen; cancels and session
 * failures report a failure to AnalyticsTracker and close the activity.
 */
package com.galridex.reader.activity;

import app.util.AnalyticsTracker;
import app.util.Utility;
import app.util.ParamKeys;
import app.util.SessionManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.Subscription;
import com.galridex.reader.home.livesessions.LiveSessionsLandingPageActivity;
import com.galridex.reader.home.livesessions.LiveSessionsPostPaymentActivity;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiClient;
import app.network.HttpResponse;

public class StripeActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private WebView webView;
    private SessionManager prefs;
    /**
     * Stays 0.0 unless the PG_CHARGES extra is present; it is added to TOTAL_PAYABLE_AMOUNT when
     * totalAmount is built.
     */
    private double pgCharges;
    /**
     * The same CURRENCY_SYMBOL key is also read as a String into currencySymbol. Bundle reads of
     * the wrong type return the default, so whichever type the caller stored, the other read
     * yields its default (1 here, null there).
     */
    private int currencySymbolId;
    private Context context;
    private String orderId;
    private String sessionId;
    /**
     * Set only by SessionInitTask, and only when the response carries stripe_user_id. A non-empty
     * value makes the checkout page pass it as stripeAccount.
     */
    private String stripeUserId;
    private ApplicationLevel appLevel;
    /**
     * If this is still null or empty after onCreate's selection, the activity shows an error and
     * finishes before any network call.
     */
    private String publishableKey = "";
    private String promoCodeId = "";
    private String promoCode = "";
    private String emailId = "";
    private String phoneNumber = "";
    private String name = "";
    private String itemIds = "";
    /**
     * Two-decimal string of payable amount plus gateway charges. It is used in the success
     * message, in SUB_TOTAL and in the failure analytics.
     */
    private String totalAmount;
    private String currencySymbol = "", currencyCode = "";
    private Subscription subscription;
    /**
     * Both flags are set by the mere presence of their extras (ALLOW_SUB,
     * IS_SINGLE_CLICK_CHECKOUT), whatever value the extra holds.
     */
    private boolean allowSubscription = false;
    private boolean singleClickCheckout = false;
    /**
     * userJson is filled by OrderVerifyTask only for guests, from the response's order object, and
     * is handed to the guest post-payment screens. baseUrl is the session's domain name, used as
     * the origin of the inline checkout page.
     */
    private String userJson = "", baseUrl;
    private boolean isLiveSession = false;

    /**
     * Reports an abandoned or failed payment using the currency and formatted total. Purchase
     * details are read fresh from the launching intent; missing numeric extras count as 0 and
     * missing flags as false. It is called on checkout cancel and on session-creation failure, but
     * not when order verification fails.
     */
    private void sendPaymentRecord() {
        AnalyticsTracker.instance.trackPaymentFailure(null,currencyCode, totalAmount, null, null, false, subscription, getIntent().getStringExtra( ParamKeys.instance
                .getMembershipId()), getIntent().getStringExtra(ParamKeys.instance.getCourseId()),
                getIntent().getStringExtra(ParamKeys.instance.getPackageId()), getIntent().getStringExtra(ParamKeys.instance
                .getItemPurchasedType()), getIntent().getDoubleExtra(ParamKeys.instance.getFinalPrice(), 0), getIntent().getDoubleExtra( ParamKeys.instance.getAmountSaved(),0), getIntent()
                .getBooleanExtra(ParamKeys.instance.getWalletCoinsApplied(),false), getIntent().getBooleanExtra(ParamKeys.instance.getPromoCodeApplied(),false), getIntent()
                .getStringExtra(ParamKeys.instance.getPlanType()));
    }

    /**
     * Runs on the main thread, from SessionInitTask.onPostExecute. The client is installed before
     * the page loads so that the redirect URLs produced by checkout are intercepted from the first
     * navigation.
     */
    private void loadCheckoutPage(String session_id) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Fires for every finished page, including each hosted checkout page, so the
                // spinner shown by the tasks is hidden once content appears.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A TLS error cancels that load, so the page never proceeds with a bad
                // certificate.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Substring match on this order's path, so a URL such as
                // ".../stripe/A12/checkout/final?x=1" matches for order A12. Returning true keeps
                // the WebView from loading it; OrderVerifyTask POSTs the same URL instead.
                if (url.contains("stripe/"+orderId+"/checkout/final")) {
                    webView.setVisibility(View.GONE);
                    new OrderVerifyTask().execute(url);
                    return true;
                } else if (url.contains("stripe/"+orderId+"/checkout/cancel")) {
                    // The user left checkout, so the failure is recorded before the toast and
                    // finish; nothing is verified on this path.
                    sendPaymentRecord();
                    webView.setVisibility(View.GONE);
                    Toast.makeText(context, appLevel.getLocalizedString(R.string
                            .transaction_cancelled,"transaction_cancelled"), Toast
                            .LENGTH_LONG).show
                            ();
                    finish();
                    return true;
                }
                // Any other URL gets default handling, so the WebView loads the hosted checkout
                // pages itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setBuiltInZoomControls(true);
        // No caching, plus the cleared history and cache below, so each checkout starts from a
        // fresh page rather than a stored copy of an earlier session.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.clearHistory();
        webView.clearCache(true);
        // Required because the inline page does nothing but run a script.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        // Blank page that loads Stripe.js and redirects to the hosted checkout session
        String html;
        // When the backend named a connected account, the script object is created with
        // stripeAccount so the session is looked up under that account. Otherwise only the
        // publishable key is used.
        if (stripeUserId != null && !stripeUserId.isEmpty())
            html = "<html><head><script src=\"https://js.stripe.com/v3/\"></script><script>var " +
                    "stripe = Stripe('"+publishableKey+"',{ stripeAccount:'"+stripeUserId+"'});" +
                    "stripe" +
                    ".redirectToCheckout({\n" + "  sessionId: '"+session_id+"'\n" + "}).then(function (result) {\n" + "});</script></head><body></body></html>";
        else
            html = "<html><head><script src=\"https://js.stripe.com/v3/\"></script><script>var " +
                    "stripe = Stripe('"+publishableKey+"');" +
                    "stripe" +
                    ".redirectToCheckout({\n" + "  sessionId: '"+session_id+"'\n" + "}).then(function (result) {\n" + "});</script></head><body></body></html>";
        String url = baseUrl.startsWith("http") ? baseUrl : "https://" + baseUrl;
        webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
    }

    /**
     * Picks the next screen from three conditions. A logged-in buyer goes to
     * CheckoutV2PostPaymentActivity or PostPaymentActivity (by the organisation's checkoutV2
     * flag), or to the live-sessions landing page for a live session. A guest goes to
     * CheckoutV2PostPaymentActivity or SingleClickPostPaymentActivity, or to
     * LiveSessionsPostPaymentActivity. Every branch starts one activity and then this one
     * finishes.
     */
    private void openPostPaymentScreen() {
        Intent paymentSuccessIntent;
        if (prefs.isLoggedIn()) {
            if (!isLiveSession) {
                String message = appLevel.getLocalizedFormat(R.string.payment_success_msg, "payment_success_msg", currencySymbol, totalAmount);
                if (prefs.getOrganisationBoolean("checkoutV2", false)) {
                    paymentSuccessIntent = new Intent(StripeActivity.this,
                            CheckoutV2PostPaymentActivity.class);
                } else {
                    paymentSuccessIntent = new Intent(StripeActivity.this,
                            PostPaymentActivity.class);
                }
                // Membership extras are added only when a subscription was passed in.
                if (subscription != null) {
                    paymentSuccessIntent.putExtra( ParamKeys.instance
                            .getIsMembership(),true);
                    paymentSuccessIntent.putExtra( ParamKeys.instance
                            .getSubscriptionDetails(), subscription);
                }
                paymentSuccessIntent.putExtra("ORDER_ID", orderId);
                paymentSuccessIntent.putExtra("RESPONSE", "success");
                paymentSuccessIntent.putExtra("MESSAGE", message);
                paymentSuccessIntent.putExtra("PROMO_CODE", promoCode);
                paymentSuccessIntent.putExtra("PROMO_CODE_ID", promoCodeId);
                paymentSuccessIntent.putExtra("PROMO_DISCOUNT", getIntent().getDoubleExtra("PROMO_DISCOUNT", 0));
                paymentSuccessIntent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent()
                        .getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0));
                paymentSuccessIntent.putExtra("SUB_TOTAL", currencySymbol + String
                        .valueOf(totalAmount));
                paymentSuccessIntent.putExtra("EMAIL_ID", emailId);
                paymentSuccessIntent.putExtra("NAME", name);
                paymentSuccessIntent.putExtra("PHONE_NUMBER", phoneNumber);
                paymentSuccessIntent.putExtra("PAYMENT_GATEWAY", "stripe");
                paymentSuccessIntent.putExtra("CURRENCY_SYMBOL", currencySymbolId);
                paymentSuccessIntent.putExtra("ITEM_IDS", itemIds);
                // Copies every extra of the launching intent after the explicit puts above. Any
                // same-named key from the caller, such as ORDER_ID or CURRENCY_SYMBOL, therefore
                // replaces the value set here. The ITEMS puts that follow come later, so they win.
                paymentSuccessIntent.putExtras(getIntent().getExtras());
                // ITEMS is a Bundle for checkoutV2 and single-click checkout, and a parcelable
                // ArrayList otherwise, so the receiving screen must read the matching type.
                if(prefs.getOrganisationBoolean("checkoutV2", false)) {
                    paymentSuccessIntent.putExtra("ITEMS", getIntent().getBundleExtra("ITEMS"));
                } else if (singleClickCheckout) {
                    paymentSuccessIntent.putExtra("IS_SINGLE_CLICK_CHECKOUT", true);
                    paymentSuccessIntent.putExtra("ITEMS", getIntent().getBundleExtra("ITEMS"));
                } else {
                    paymentSuccessIntent.putExtra("ITEMS", getIntent().getParcelableArrayListExtra("ITEMS"));
                }
                startActivity(paymentSuccessIntent);
            } else {
                paymentSuccessIntent = new Intent(StripeActivity.this, LiveSessionsLandingPageActivity.class);
                // With CLEAR_TOP, an existing landing page in the stack is reused and everything
                // above it is removed; the bottom-sheet flag asks it to show the result.
                paymentSuccessIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                paymentSuccessIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                paymentSuccessIntent.putExtra("ITEM_ID",getIntent().getStringExtra("ITEM_ID"));
                paymentSuccessIntent.putExtra("show_bottom_sheet", true);
                paymentSuccessIntent.putExtra("ORDER_ID", orderId);
                startActivity(paymentSuccessIntent);
            }
        } else {
            if (!isLiveSession) {
                if(prefs.getOrganisationBoolean("checkoutV2", false)) {
                    String message = appLevel.getLocalizedFormat(R.string.payment_success_msg, "payment_success_msg", currencySymbol, totalAmount);
                    paymentSuccessIntent = new Intent(StripeActivity.this, CheckoutV2PostPaymentActivity.class);
                    paymentSuccessIntent.putExtra("ORDER_ID", orderId);
                    paymentSuccessIntent.putExtra("MESSAGE", message);
                    paymentSuccessIntent.putExtra("USER_JSON", userJson);
                    // Extras put after this copy (SUB_TOTAL, TOTAL_PAYABLE_AMOUNT, ITEMS) override
                    // the caller's values; ORDER_ID and MESSAGE put before it can be replaced.
                    paymentSuccessIntent.putExtras(getIntent().getExtras());
                    paymentSuccessIntent.putExtra("SUB_TOTAL", currencySymbol + String.valueOf(totalAmount));
                    paymentSuccessIntent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0));
                    paymentSuccessIntent.putExtra("ITEMS", getIntent().getBundleExtra("ITEMS"));
                    startActivity(paymentSuccessIntent);
                } else {
                    String message = appLevel.getLocalizedFormat(R.string.payment_success_msg, "payment_success_msg", currencySymbol, totalAmount);
                    paymentSuccessIntent = new Intent(StripeActivity.this, SingleClickPostPaymentActivity.class);
                    paymentSuccessIntent.putExtra("ORDER_ID", orderId);
                    paymentSuccessIntent.putExtra("MESSAGE", message);
                    paymentSuccessIntent.putExtra("USER_JSON", userJson);
                    // Same ordering as the checkoutV2 guest branch: the caller's extras may
                    // replace ORDER_ID, MESSAGE and USER_JSON, but not the three puts that follow.
                    paymentSuccessIntent.putExtras(getIntent().getExtras());
                    paymentSuccessIntent.putExtra("SUB_TOTAL", currencySymbol + String.valueOf(totalAmount));
                    paymentSuccessIntent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0));
                    paymentSuccessIntent.putExtra("ITEMS", getIntent().getBundleExtra("ITEMS"));
                    startActivity(paymentSuccessIntent);
                }
            } else {
                paymentSuccessIntent = new Intent(StripeActivity.this, LiveSessionsPostPaymentActivity.class);
                paymentSuccessIntent.putExtra("ITEM_ID",getIntent().getStringExtra("ITEM_ID"));
                paymentSuccessIntent.putExtra("USER_JSON", userJson);
                paymentSuccessIntent.putExtra("ORDER_ID", orderId);
                startActivity(paymentSuccessIntent);
            }
        }
        finish();
    }

    /**
     * Confirming the back-press dialog closes checkout without reporting a failure, unlike the
     * cancel URL.
     */
    private void onCancelConfirmed(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        finish();
    }

    /**
     * Keeps the checkout open; only the dialog goes away.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave at once. A non-cancelable dialog asks first, so tapping outside
        // cannot dismiss it; Yes finishes and No returns to the WebView.
        new AlertDialog.Builder(this).setTitle(appLevel.getLocalizedString(R.string.cancel_transaction_label,"cancel_transaction_label")).setMessage(appLevel.getLocalizedString(R.string.cancel_transaction_msg,"cancel_transaction_msg")).setCancelable(false).setNeutralButton(appLevel.getLocalizedString(R.string.yes,"yes"), (dialog, which) -> {
            onCancelConfirmed(dialog, which);
        }).setNegativeButton(appLevel.getLocalizedString(R.string.no,"no"), (dialog, which) -> {
            dismissDialog(dialog, which);
        }).show();
    }

    /**
     * The order of steps matters: extras, then key selection, then currency fallbacks, then the
     * total, then the key guard, and only then the session request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_stack);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progress_bar);
        appLevel = ApplicationLevel.getInstance();
        prefs = SessionManager.getInstance(this);
        context = StripeActivity.this;
        Intent intent = getIntent();
        emailId = intent.getStringExtra("EMAIL_ID");
        phoneNumber = intent.getStringExtra("PHONE_NUMBER");
        name = intent.getStringExtra("NAME");
        promoCode = intent.getStringExtra("PROMO_CODE");
        promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        orderId = intent.getStringExtra("ORDER_ID");
        currencySymbolId = intent.getIntExtra("CURRENCY_SYMBOL", 1);
        itemIds = intent.getStringExtra("ITEM_IDS");
        currencyCode = intent.getStringExtra("currency_code");
        currencySymbol = intent.getStringExtra("CURRENCY_SYMBOL");
        isLiveSession = intent.getBooleanExtra("is_live_session", false);
        subscription = getIntent().getParcelableExtra( ParamKeys.instance
                .getSubscriptionDetails());
        // Key source: outside the course platform, the merchant_key resource; for a live session,
        // the payment_gateway_key extra. Otherwise the organisation response is used: graphyPG
        // takes the top-level stripePubKey; a set default country code (non-null, not checkoutV2)
        // takes countryPG.<code>.stripePubKey; anything else takes the top-level key. A JSON error
        // leaves the key empty, and the guard below then ends the activity.
        if (prefs.isCoursePlatform()) {
            if (!isLiveSession) {
                try {
                    String countryCode = prefs.getCountryCode();
                    if (prefs.getOrganisationBoolean("graphyPG", false)) {
                        publishableKey = prefs.getOrganisationResponse().getString("stripePubKey");
                    } else if (prefs.isDefaultCountryCodeSet() && countryCode != null && !prefs.getOrganisationBoolean("checkoutV2", false) && !isLiveSession) {
                        publishableKey = prefs.getOrganisationResponse().getJSONObject("countryPG").getJSONObject(countryCode).getString("stripePubKey");
                    } else {
                        publishableKey = prefs.getOrganisationResponse().getString("stripePubKey");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                publishableKey = intent.getStringExtra("payment_gateway_key");
            }
        } else {
            publishableKey = getResources().getString(R.string.merchant_key);
        }

        baseUrl = prefs.getDomainName();

        if (intent.hasExtra("ALLOW_SUB")) {
            allowSubscription = true;
        }
        if (intent.hasExtra("IS_SINGLE_CLICK_CHECKOUT")) {
            singleClickCheckout = true;
        }
        // A subscription passed with ALLOW_SUB replaces the key chosen above with the
        // subscription's gateway key.
        if(subscription != null){
            if(allowSubscription){
                publishableKey = subscription.getPaymentGatewayKeyId();
                currencyCode = intent.getStringExtra("currency_code");
                currencySymbol = intent.getStringExtra("CURRENCY_SYMBOL");
            }
        }
        // Missing currency code falls back to the organisation's country code, and then to "INR"
        // if that is empty.
        if (currencyCode == null || currencyCode.isEmpty()) {
            currencyCode = prefs.getOrganisationCountryCode();
            if (currencyCode.isEmpty()) {
                currencyCode = "INR";
            }
        }
        // Missing symbol falls back to the organisation's currency value, then to the
        // currency_symbol resource.
        if (currencySymbol == null || currencySymbol.isEmpty()) {
            currencySymbol = prefs.getOrganisationCurrencyCode();
            if (currencySymbol.isEmpty()) {
                currencySymbol = getResources().getString(R.string.currency_symbol);
            }
        }

        if (intent.hasExtra("PG_CHARGES")) {
            pgCharges = intent.getDoubleExtra("PG_CHARGES", 0.0);
        }
        // For example, TOTAL_PAYABLE_AMOUNT 1000.0 with PG_CHARGES 25.5 gives "1025.50". The
        // separator follows the device's default locale.
        DecimalFormat precision = new DecimalFormat("#.00");
        totalAmount = precision.format(intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0) + pgCharges);

        // Checked last because the subscription override above can also yield a null key.
        if (publishableKey == null || publishableKey.isEmpty()) {
            Toast.makeText(context, appLevel.getLocalizedString(R.string.somethingwentwrong,"somethingwentwrong"),
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        new SessionInitTask().execute();
    }

    /**
     * Confirms payment by POSTing the intercepted final URL, with no headers. It returns the
     * string "true" or "false", which onPostExecute compares.
     */
    private class OrderVerifyTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Kept if the request throws, so the status check below runs on this placeholder
            // instead of a null response.
            HttpResponse httpResponse = new HttpResponse("", Utility.DEFAULT_STATUS);
            Map<String, String> headers = new HashMap<>();
            try {
                httpResponse = ApiClient.post(strings[0], headers);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            // For a logged-in user, success means the body's response field reads "true";
            // getString also turns a JSON boolean true into "true". For a guest, any 200 body with
            // an order object counts as success. A JSON error falls through to "false".
            if (httpResponse.getStatusCode() == 200) {
                try {
                    if (prefs.isLoggedIn()) {
                        return new JSONObject(httpResponse.getBody()).getString("response").equals("true") ? "true" : "false";
                    } else {
                        JSONObject jsonObject = new JSONObject(httpResponse.getBody());
                        // Written on the background thread; openPostPaymentScreen reads it after
                        // onPostExecute, which AsyncTask orders after doInBackground.
                        userJson = jsonObject.getJSONObject("order").toString();
                        return "true";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.setVisibility(View.GONE);
            // Verification failure shows a generic error and closes, with no failure analytics
            // sent.
            if (s.equals("true")) {
                openPostPaymentScreen();
            } else {
                Toast.makeText(context, appLevel.getLocalizedString(R.string
                        .somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_LONG)
                        .show();
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the backend for the checkout session id and stores sessionId and stripeUserId for
     * loadCheckoutPage.
     */
    private class SessionInitTask extends AsyncTask<Void, Void, String> {

        /**
         * Filled only when the subscription endpoint answers with response false; onPostExecute
         * then shows it instead of the generic text.
         */
        String errorMessage = "";

        @Override
        protected String doInBackground(Void... voids) {
            HttpResponse httpResponse = new HttpResponse("", Utility.DEFAULT_STATUS);
            Map<String, String> headers = new HashMap<>();

            // Membership headers are sent whenever a subscription exists, whichever endpoint is
            // called below.
            if (subscription != null) {
                    headers.put("type","membership");
                    headers.put("plan", subscription.getSubscriptionRecurPeriod());
                    headers.put("mobile", "mobile");
            }
            try {
                String url = "";
                // ALLOW_SUB selects the subscription init endpoint. Otherwise the session-create
                // endpoint is called with apiVersion 2.
                if (allowSubscription) {
                    url = "/subscription/"+ orderId+"/checkout/init";
                } else {
                    headers.put("apiVersion", "2");
                    url = "/stripe/"+orderId+"/session/create/v1";
                }
                httpResponse = ApiClient.get(url, headers);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            if (httpResponse.getStatusCode() == 200) {

                // Expected subscription shape: a boolean response plus a data object holding
                // sessionId and, optionally, stripe_user_id.
                if (allowSubscription) {
                    try {
                        JSONObject jsonObject = new JSONObject(httpResponse.getBody());

                        if (jsonObject.getBoolean("response")) {
                            if(jsonObject.getJSONObject("data").has("stripe_user_id")) {
                                stripeUserId = jsonObject.getJSONObject("data").getString("stripe_user_id");
                            }
                            sessionId = jsonObject.getJSONObject("data").getString("sessionId");
                            return "true";
                        } else {
                            errorMessage = jsonObject.getString("message");
                            return "false";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String response = httpResponse.getBody();
                    try {
                        // The plain endpoint is handled by substring checks. A body mentioning
                        // stripe_user_id is parsed for both fields; one mentioning only sessionId
                        // is parsed for that; anything else is taken whole as the id, so a body of
                        // "abc123" becomes sessionId "abc123".
                        if (response.contains("stripe_user_id")) {
                            JSONObject jsonObject = new JSONObject(response);
                            stripeUserId = jsonObject.getString("stripe_user_id");
                            sessionId = jsonObject.getString("sessionId");
                            return "true";
                        } else if (response.contains("sessionId")) {
                            JSONObject jsonObject = new JSONObject(response);
                            sessionId = jsonObject.getString("sessionId");
                            return "true";
                        } else {
                            sessionId = response;
                            return "true";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached on a non-200 status or a JSON error, both of which count as failure.
            return "false";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s.equals("true")) {
                // Only a successful lookup reaches the WebView; sessionId is set on every "true"
                // path above.
                loadCheckoutPage(sessionId);
            } else {
                Toast.makeText(context,!errorMessage.isEmpty() ? errorMessage :  appLevel.getLocalizedString(R.string.somethingwentwrong,"somethingwentwrong"),
                        Toast.LENGTH_LONG).show();
                // A session failure is also recorded as a payment failure before closing.
                sendPaymentRecord();
                finish();

            }
        }

        @Override
        protected void onPreExecute() {
            // Shown until the first checkout page finishes loading, when the WebView client hides
            // it.
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
