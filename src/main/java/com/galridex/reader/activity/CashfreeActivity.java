/*
 * Runs a Cashfree checkout inside a WebView and, once the server confirms the order, sends the
 * buyer to a post-payment screen. onCreate reads order and buyer details from the launching
 * Intent. If no payment link was passed, CheckoutInitTask asks the server for one before
 * setupPaymentWebView loads it. When the page redirects to this order's checkout/final URL, the
 * WebView is hidden and CheckoutStatusTask posts that URL to verify the order; on success
 * openPostPaymentScreen picks a destination from login state, the live-session flag and the
 * checkoutV2 organisation flag. Page scripts reach the activity through a MeasureScope bridge,
 * which can call the UpiCallback methods here to list and launch UPI apps and to switch back-press
 * confirmation.
 */
package com.galridex.reader.activity;

import app.util.AnalyticsTracker;
import app.util.Utility;
import util.MeasureScope;
import app.util.ParamKeys;
import app.util.SessionManager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.network.ApiClient;
import app.network.HttpResponse;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.Subscription;
import com.galridex.reader.home.livesessions.LiveSessionsLandingPageActivity;
import com.galridex.reader.home.livesessions.LiveSessionsPostPaymentActivity;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CashfreeActivity extends AppCompatActivity implements MeasureScope.UpiCallback {

    private WebView webView;
    /**
     * Comes from the Intent or, when that is empty, is written by CheckoutInitTask on a background
     * thread; setupPaymentWebView reads it only afterwards, from onPostExecute.
     */
    private String paymentLink;
    private ApplicationLevel appLevel;
    /**
     * orderId builds both the init endpoint and the final-redirect pattern that
     * shouldOverrideUrlLoading matches; totalAmount holds the payable amount plus gateway charges
     * as a formatted string, not a number.
     */
    private String orderId, promoCodeId = "", promoCode = "", totalAmount;
    private String email = "", phone = "", customerName = "", currencySymbol = "", itemIds = "";
    private ProgressBar progressBar;
    /**
     * cancelOnBack starts true, so back asks for confirmation until page script turns it off
     * through setCancelOnBack.
     */
    private boolean singleClickCheckout = false, liveSession = false, cancelOnBack = true;
    private SessionManager prefs;
    private int currencyId;
    private double pgCharges = 0.0;
    /**
     * Stays null unless a default country code is set, in which case CheckoutStatusTask sends it
     * as the country parameter.
     */
    private String country;
    /**
     * Filled only for logged-out buyers, from the verified order JSON, and handed to the
     * post-payment screens as USER_JSON.
     */
    private String userJson = "";
    private Subscription subscription;

    /**
     * Sends a purchase-failure analytics event from totalAmount, the subscription and the
     * launching Intent's extras; missing double extras count as 0.0 and missing booleans as false.
     * Only the failed-init branch of CheckoutInitTask calls it.
     */
    private void reportFailedTransaction() {
        AnalyticsTracker.INSTANCE.trackPurchaseFailure(null, appLevel.getPrefs().getOrganisationCountryCode(),
                totalAmount, null, null, false, subscription, getIntent().getStringExtra(ParamKeys.INSTANCE.getMembershipId()),
                getIntent().getStringExtra(ParamKeys.INSTANCE.getCourseId()),
                getIntent().getStringExtra(ParamKeys.INSTANCE.getPackageId()),
                getIntent().getStringExtra(ParamKeys.INSTANCE.getItemPurchasedType()),
                getIntent().getDoubleExtra(ParamKeys.INSTANCE.getFinalPrice(), 0.0),
                getIntent().getDoubleExtra(ParamKeys.INSTANCE.getAmountSaved(), 0.0),
                getIntent().getBooleanExtra(ParamKeys.INSTANCE.getWalletCoinsApplied(), false),
                getIntent().getBooleanExtra(ParamKeys.INSTANCE.getPromoCodeApplied(), false),
                getIntent().getStringExtra(ParamKeys.INSTANCE.getPlanType()));
    }

    /**
     * Needs paymentLink set first, and must run on the UI thread because it configures and loads
     * the WebView.
     */
    private void setupPaymentWebView() {
        this.webView.setVisibility(View.VISIBLE);
        this.webView.getSettings().setBuiltInZoomControls(true);
        // With clearCache below, every payment session loads from the network.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.clearHistory();
        this.webView.clearCache(true);
        // Scripts must run because the checkout page drives payment and calls back into the
        // activity through the Android bridge.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setUseWideViewPort(false);
        this.webView.getSettings().setLoadWithOverviewMode(false);
        // Together with JavaScript window opening, this makes popups reach onCreateWindow below
        // instead of replacing the checkout page.
        this.webView.getSettings().setSupportMultipleWindows(true);

        // Downloads are not saved in the app; the URL goes to whatever external app handles
        // ACTION_VIEW, and the other arguments are ignored.
        this.webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            onFileDownload(url, userAgent, contentDisposition, mimeType, contentLength);
        });
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The final checkout redirect is handled natively by verifying the order
                if (url.contains("cashfree/" + CashfreeActivity.this.orderId + "/checkout/final?order_id=" + CashfreeActivity.this.orderId)) {
                    CashfreeActivity.this.webView.setVisibility(View.GONE);
                    // For orderId A1 a URL containing cashfree/A1/checkout/final?order_id=A1
                    // matches; returning true stops the WebView loading it, and the full URL
                    // becomes the endpoint CheckoutStatusTask posts to.
                    new CashfreeActivity.CheckoutStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after each page load, so it also hides the bar that CheckoutInitTask
                // showed.
                CashfreeActivity.this.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load on any certificate error instead of continuing past
                // it.
                handler.cancel();
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView webview, boolean isDialog, boolean isUserGesture, Message message) {
                // Each popup gets its own child WebView with scripts, zoom and nested popups
                // enabled, laid over the checkout page.
                WebView newViw = new WebView(CashfreeActivity.this);
                newViw.getSettings().setJavaScriptEnabled(true);
                newViw.getSettings().setSupportZoom(true);
                newViw.getSettings().setBuiltInZoomControls(true);
                newViw.getSettings().setPluginState(WebSettings.PluginState.ON);
                newViw.getSettings().setSupportMultipleWindows(true);
                newViw.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onCloseWindow(WebView window) {
                        // When the popup's script closes it, the child is detached from its parent
                        // and destroyed to free its resources.
                        webview.removeView(window);
                        window.destroy();
                    }
                });
                // Attach a child WebView for the popup window and hand it to the requesting page
                webview.addView(newViw);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
                transport.setWebView(newViw);
                // Sending the message returns the child WebView to the page that asked for the new
                // window; without it the popup would never get a window.
                message.sendToTarget();
                newViw.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Links inside a popup load in the same popup rather than in an external
                        // browser.
                        view.loadUrl(url);
                        return true;
                    }
                });
                return true;
            }
        });

        MeasureScope measureScope = new MeasureScope(this);
        // Page scripts see the bridge as window.Android; MeasureScope gets this activity as its
        // UpiCallback.
        this.webView.addJavascriptInterface(measureScope, "Android");

        // Loaded last, so the first page already runs through the clients and bridge set above.
        this.webView.loadUrl(paymentLink);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instamojo_pay);
        this.webView = (WebView) findViewById(R.id.webview);
        this.progressBar = findViewById(R.id.webview_progress_bar);
        this.appLevel = ApplicationLevel.getInstance();
        Intent intent = this.getIntent();
        this.paymentLink = intent.getStringExtra("payment_link");
        this.email = intent.getStringExtra("EMAIL_ID");
        this.phone = intent.getStringExtra("PHONE_NUMBER");
        this.customerName = intent.getStringExtra("NAME");
        this.promoCode = intent.getStringExtra("PROMO_CODE");
        this.promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        this.orderId = intent.getStringExtra("ORDER_ID");
        // The int form of this extra is later passed back unchanged as CURRENCY_SYMBOL to the
        // logged-in post-payment screen.
        this.currencyId = intent.getIntExtra("CURRENCY_SYMBOL", 1);
        this.itemIds = intent.getStringExtra("ITEM_IDS");
        this.currencySymbol = intent.getStringExtra("CURRENCY_SYMBOL");
        liveSession = intent.getBooleanExtra("is_live_session", false);
        this.subscription = intent.getParcelableExtra(ParamKeys.INSTANCE.getSubscriptionDetails());

        // Only the key's presence is checked; an extra set to false still turns single-click
        // checkout on.
        if (intent.hasExtra("IS_SINGLE_CLICK_CHECKOUT"))
            singleClickCheckout = true;

        if (intent.hasExtra("PG_CHARGES"))
            this.pgCharges = intent.getDoubleExtra("PG_CHARGES", 0.0);

        DecimalFormat df = new DecimalFormat("#.00");
        // With TOTAL_PAYABLE_AMOUNT 499.0 and PG_CHARGES 11.5 this gives 510.50; the #.00 pattern
        // drops a leading zero, so 0.5 becomes .50 and a missing total becomes .00, and the
        // decimal separator follows the device locale.
        this.totalAmount = df.format(intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0) + this.pgCharges);
        this.prefs = SessionManager.getInstance(this);
        // Falls back from the Intent's symbol to the organisation currency code and then to the
        // bundled currency_symbol string.
        if (currencySymbol == null || currencySymbol.isEmpty()) {
            this.currencySymbol = prefs.getOrganisationCurrencyCode();
            if (this.currencySymbol.isEmpty())
                this.currencySymbol = getResources().getString(R.string.currency_symbol);
        }
        if (this.prefs.isDefaultCountryCodeSet()) {
            this.country = this.prefs.getCountryCode();
        }

        // Either fetch the link first or load the one given; both paths end in
        // setupPaymentWebView.
        if (TextUtils.isEmpty(this.paymentLink)) {
            new CashfreeActivity.CheckoutInitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            setupPaymentWebView();
        }
    }

    /**
     * Chooses one of five destinations: logged-in buyers go to a checkout screen or the
     * live-session landing page, logged-out buyers to a V2 or single-click screen or the
     * live-session post-payment page; the activity then always finishes.
     */
    private void openPostPaymentScreen() {
        Intent intent;
        String successMessage;
        if (prefs.isLoggedIn()) {
            if (!liveSession) {
                successMessage = appLevel.getLocalizedFormat(R.string.payment_success_msg, "payment_success_msg", currencySymbol, totalAmount);

                if (prefs.getOrganisationBoolean("checkoutV2", false))
                    intent = new Intent(this, CheckoutV2PostPaymentActivity.class);
                else
                    intent = new Intent(this, PostPaymentActivity.class);
                intent.putExtra("ORDER_ID", orderId);

                if (subscription != null) {
                    intent.putExtra(ParamKeys.INSTANCE.getIsMembership(), true);
                    intent.putExtra(ParamKeys.INSTANCE.getSubscriptionDetails(), subscription);
                }
                intent.putExtra("RESPONSE", "success");
                // Copies every launching extra; values put before this call can be replaced by a
                // launching extra with the same key, while those put after it win.
                intent.putExtras(getIntent().getExtras());
                intent.putExtra("MESSAGE", successMessage);
                intent.putExtra("PROMO_CODE", promoCode);
                intent.putExtra("PROMO_CODE_ID", promoCodeId);
                intent.putExtra("PROMO_DISCOUNT", getIntent().getDoubleExtra("PROMO_DISCOUNT", 0.0));
                intent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0));
                intent.putExtra("SUB_TOTAL", currencySymbol + totalAmount);
                intent.putExtra("EMAIL_ID", email);
                intent.putExtra("NAME", customerName);
                intent.putExtra("PHONE_NUMBER", phone);
                intent.putExtra("PAYMENT_GATEWAY", "razorpay");
                intent.putExtra("CURRENCY_SYMBOL", currencyId);
                intent.putExtra("ITEM_IDS", itemIds);
                // Single-click checkout passes ITEMS as a Bundle, the cart flow as a parcelable
                // list, so the receiving screen must expect the matching type.
                if (singleClickCheckout) {
                    intent.putExtra("IS_SINGLE_CLICK_CHECKOUT", true);
                    intent.putExtra("ITEMS", getIntent().getBundleExtra("ITEMS"));
                } else
                    intent.putExtra("ITEMS", getIntent().getParcelableArrayListExtra("ITEMS"));

                this.startActivity(intent);

            } else {
                intent = new Intent(this, LiveSessionsLandingPageActivity.class);
                // Clearing the top returns to an existing landing page instance, which opens its
                // bottom sheet for this order.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ITEM_ID", getIntent().getStringExtra("ITEM_ID"));
                intent.putExtra("show_bottom_sheet", true);
                intent.putExtra("ORDER_ID", orderId);
                startActivity(intent);
            }
        } else {
            if (!liveSession) {
                if (prefs.getOrganisationBoolean("checkoutV2", false)) {
                    successMessage = this.appLevel.getLocalizedFormat(R.string.payment_success_msg, "payment_success_msg", currencySymbol, totalAmount);
                    intent = new Intent(this, CheckoutV2PostPaymentActivity.class);
                    intent.putExtra("ORDER_ID", orderId);
                    intent.putExtra("MESSAGE", successMessage);
                    intent.putExtra("USER_JSON", userJson);
                    intent.putExtras(getIntent().getExtras());
                    intent.putExtra("SUB_TOTAL", currencySymbol + totalAmount);
                    intent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0));
                    intent.putExtra("ITEMS", getIntent().getBundleExtra("ITEMS"));
                    startActivity(intent);
                } else {
                    successMessage = this.appLevel.getLocalizedFormat(R.string.payment_success_msg, "payment_success_msg", currencySymbol, totalAmount);
                    intent = new Intent(this, SingleClickPostPaymentActivity.class);
                    intent.putExtra("ORDER_ID", orderId);
                    intent.putExtra("MESSAGE", successMessage);
                    intent.putExtra("USER_JSON", userJson);
                    intent.putExtras(getIntent().getExtras());
                    intent.putExtra("SUB_TOTAL", currencySymbol + totalAmount);
                    intent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0));
                    intent.putExtra("ITEMS", getIntent().getBundleExtra("ITEMS"));
                    startActivity(intent);
                }
            } else {
                intent = new Intent(this, LiveSessionsPostPaymentActivity.class);
                intent.putExtra("ITEM_ID", getIntent().getStringExtra("ITEM_ID"));
                intent.putExtra("USER_JSON", userJson);
                intent.putExtra("ORDER_ID", orderId);
                startActivity(intent);
            }
        }
        // Finishing removes the payment page from the back stack, so back from the result screen
        // does not reopen the checkout.
        this.finish();
    }

    private void onFileDownload(final String url, String
            userAgent, String contentDisposition, String mimeType, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Asks the server for a payment link when none came with the Intent, then loads it or reports
     * failure and closes.
     */
    private class CheckoutInitTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            Map<String, String> reqParams = new HashMap<>();
            // This preset response is what the status check below sees if the post throws.
            HttpResponse response = new HttpResponse("", Utility.retryCount);
            reqParams.put("apiVersion", "2");
            try {
                response = ApiClient.post("/cashfree/" + orderId + "/checkout/init", reqParams);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Any status other than 200, a body without payment_link, or unparsable JSON ends in
            // "false".
            if (response.getStatusCode() == 200) {
                try {
                    JSONObject object = new JSONObject(response.getBody());
                    if (object.has("payment_link")) {
                        paymentLink = object.getString("payment_link");
                        return "true";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("true")) {
                CashfreeActivity.this.setupPaymentWebView();
            } else {
                // A failed init is the only path here that records a purchase failure before
                // closing with a generic error toast.
                reportFailedTransaction();
                Toast.makeText(CashfreeActivity.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                CashfreeActivity.this.finish();
            }
        }

        @Override
        protected void onPreExecute() {
            CashfreeActivity.this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Verifies the order by posting to the intercepted final redirect URL, then opens the
     * post-payment screen or closes with an error.
     */
    private class CheckoutStatusTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            HttpResponse response = new HttpResponse("", Utility.retryCount);
            Map<String, String> reqParams = new HashMap<>();
            // Country is optional; when the default country code is unset it is left out of the
            // request.
            if (country != null)
                reqParams.put("country", country);
            try {
                response = ApiClient.post(params[0], reqParams);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() == 200) {
                try {
                    JSONObject object = new JSONObject(response.getBody());
                    // getString coerces a boolean true to "true"; a missing response key throws
                    // JSONException, which is caught and yields "false".
                    if (object.getString("response").equals("true")) {
                        if (!CashfreeActivity.this.prefs.isLoggedIn()) {
                            // Logged-out buyers have no stored session, so the order JSON is kept
                            // for the next screen; a missing order object also ends in "false".
                            CashfreeActivity.this.userJson = object.getJSONObject("order").toString();
                        }
                        return "true";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            CashfreeActivity.this.progressBar.setVisibility(View.GONE);
            if (result.equals("true")) {
                CashfreeActivity.this.openPostPaymentScreen();
            } else {
                Toast.makeText(CashfreeActivity.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                CashfreeActivity.this.finish();
            }
        }

        @Override
        protected void onPreExecute() {
            CashfreeActivity.this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The result of window.showVerifyUI() is not used.
     */
    private static void onJsResultReceived(String jsResult) { }

    /**
     * Confirming cancellation closes the payment page without verifying or reporting the order.
     */
    private void onCancelConfirmed(DialogInterface dialog, int id) {
        dialog.dismiss();
        finish();
    }

    private static void onCancelDismissed(DialogInterface dialog, int id) { dialog.dismiss(); }

    /**
     * Lists activities able to open the UPI deep link; the result is empty rather than null when
     * nothing matches.
     */
    @Override
    public List<ResolveInfo> findUpiApps(String deepLink) {
        List<ResolveInfo> resolvedList = new ArrayList<>();

        Intent upiIntent = new Intent(Intent.ACTION_VIEW);
        upiIntent.setData(Uri.parse(deepLink));
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(upiIntent, 0);
        if(list != null) resolvedList = new ArrayList<>(list);

        return resolvedList;
    }

    @Override
    public String getAppLabel(ApplicationInfo application) {
        PackageManager packageManager = getPackageManager();
        return (String)packageManager.getApplicationLabel(application);
    }

    @Override
    public void setCancelOnBack(Boolean enable) {
        cancelOnBack=enable;
    }

    /**
     * The request code must stay 9901 to match the check in onActivityResult.
     */
    private void launchUpiApp(String packageName, Intent upiIntent) {
        int UPI_REQUEST_CODE = 9901;

        // The others.upiapp value asks for the system chooser instead of one named app.
        if("others.upiapp".equals(packageName)) {
            Intent chooser = Intent.createChooser(upiIntent, "Pay with");
            startActivityForResult(chooser, UPI_REQUEST_CODE);
        } else {
            upiIntent.setPackage(packageName);
            startActivityForResult(upiIntent, UPI_REQUEST_CODE);
        }
    }

    @Override
    public void openUpiApp(String packageName, String deepLink) {

        Intent upiIntent = new Intent();
        upiIntent.setAction(Intent.ACTION_VIEW);
        upiIntent.setData(Uri.parse(deepLink));

        // Bridge calls arrive off the main thread, so the activity is started on the UI thread.
        runOnUiThread(()->{ launchUpiApp(packageName, upiIntent); });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Whatever the UPI app returns, the page is asked to show its verification UI; the server
        // check still decides the outcome.
        if(requestCode == 9901) {
            webView.evaluateJavascript("window.showVerifyUI()", (result)->{ onJsResultReceived(result); });
        }
    }

    @Override
    public void onBackPressed() {
        // With cancelOnBack false, back does nothing, since super.onBackPressed is never called;
        // with it true, the dialog cannot be dismissed by touching outside, Yes closes the
        // activity and No only closes the dialog.
        if (cancelOnBack) {
            new AlertDialog.Builder(this)
                    .setTitle(appLevel.getLocalizedString(R.string.cancel_transaction_label,"cancel_transaction_label"))
                    .setMessage(appLevel.getLocalizedString(R.string.cancel_transaction_msg, "cancel_transaction_msg"))
                    .setCancelable(false)
                    .setNeutralButton(appLevel.getLocalizedString(R.string.yes,"yes"), (dialog, id) -> { onCancelConfirmed(dialog, id); })
                    .setNegativeButton(appLevel.getLocalizedString(R.string.no, "no"), (dialog, id) -> { onCancelDismissed(dialog, id); })
                    .show();
        }
    }
}
