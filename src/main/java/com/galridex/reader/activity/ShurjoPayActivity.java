/*
 * Runs a ShurjoPay checkout inside a WebView for an order whose details arrive as intent extras.
 * onCreate stores those extras and starts CheckoutUrlTask, which asks the server for a checkout
 * URL and only then calls setUpWebView to load it. The WebViewClient watches for the order's
 * "final" and "cancel" return URLs. A final URL is fetched by PaymentVerifyTask, and a confirmed
 * payment opens PostPaymentActivity through openSuccessScreen. A cancel, a failed verification or
 * a failed URL request ends the activity with a toast. The fields hold the order data shared by
 * the tasks, the WebView callbacks and the success screen.
 */
package com.galridex.reader.activity;

import app.util.SessionManager;
import app.util.Utility;

import android.app.AlertDialog;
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

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiClient;
import app.network.HttpResponse;

public class ShurjoPayActivity extends AppCompatActivity {

    private WebView webView;
    /**
     * Written by CheckoutUrlTask on its background thread and read by setUpWebView in
     * onPostExecute, so it is only set once a 200 response with "checkout_url" has arrived.
     */
    private String checkoutUrl;
    /**
     * Taken from the "ORDER_ID" extra; it forms the server request path and the return-URL
     * patterns, so it must be set before either task or the WebView runs.
     */
    private String orderId;
    private ProgressBar progressBar;
    private ApplicationLevel applicationLevel;
    /**
     * Read from the "CURRENCY_SYMBOL" int extra (default 1) and passed on unchanged under the same
     * key to the success screen.
     */
    private int currencyId;
    /**
     * Holds the payable total already formatted to two decimals, so the success message and
     * SUB_TOTAL show the same text.
     */
    private String amount;
    private String promoCodeId = "";
    private String promoCode = "";
    private String email = "";
    private String phone = "";
    private String name = "";
    private String currencySymbol = "";
    private String itemIds = "";

    /**
     * Called only from CheckoutUrlTask.onPostExecute after checkoutUrl is filled; calling it
     * earlier would load a null URL.
     */
    private void setUpWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webview, String url) {
                super.onPageFinished(webview, url);
                // Hides the spinner after every page load, including redirects inside the gateway
                // pages.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Never proceed on certificate errors
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With orderId "A1", any URL containing "shurjopay/A1/checkout/final" is caught.
                // The WebView is hidden, the load is consumed by returning true, and the same URL
                // is fetched off the UI thread to read the verification result.
                if (url.contains("shurjopay/" + orderId + "/checkout/final")) {
                    webView.setVisibility(View.GONE);
                    new PaymentVerifyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                    return true;
                } else if (url.contains("shurjopay/" + orderId + "/checkout/cancel")) {
                    webView.setVisibility(View.GONE);
                    Toast.makeText(ShurjoPayActivity.this, applicationLevel.getLocalizedString(R.string.transaction_cancelled, "transaction_cancelled"), Toast.LENGTH_LONG).show();
                    finish();
                    return true;
                }
                // Every other URL, such as the gateway's own pages, loads in the WebView as usual.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setBuiltInZoomControls(true);
        // No cache, plus cleared history and cache, so a new checkout never shows pages or
        // back-navigation left over from an earlier session.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.clearHistory();
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.loadUrl(checkoutUrl);
    }

    private void openSuccessScreen() {
        // Builds the success text from the currency symbol and formatted amount, e.g. symbol "BDT"
        // and amount "1234.50" go into the localized payment_success_msg format.
        final String message = applicationLevel.getLocalizedFormat(R.string.payment_success_msg, "payment_success_msg", currencySymbol, amount);
        Intent intent = new Intent(this, PostPaymentActivity.class);
        intent.putExtra("ORDER_ID", orderId);
        intent.putExtra("RESPONSE", "success");
        intent.putExtra("MESSAGE", message);
        intent.putExtra("PROMO_CODE", promoCode);
        intent.putExtra("PROMO_CODE_ID", promoCodeId);
        // Promo discount and total are re-read as doubles from the launching intent rather than
        // from the formatted amount field.
        intent.putExtra("PROMO_DISCOUNT", getIntent().getDoubleExtra("PROMO_DISCOUNT", 0));
        intent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0));
        // Concatenates with no separator, e.g. "BDT" + "1234.50" gives "BDT1234.50".
        intent.putExtra("SUB_TOTAL", currencySymbol + amount);
        intent.putExtra("EMAIL_ID", email);
        intent.putExtra("NAME", name);
        intent.putExtra("PHONE_NUMBER", phone);
        intent.putExtra("PAYMENT_GATEWAY", "stripe");
        intent.putExtra("CURRENCY_SYMBOL", currencyId);
        intent.putExtra("ITEM_IDS", itemIds);
        intent.putExtra("ITEMS", getIntent().getParcelableArrayListExtra("ITEMS"));
        startActivity(intent);
        // Finishing here keeps the back button from returning to the finished gateway page.
        finish();
    }

    @Override
    public void onBackPressed() {

           // Back press never calls super; it shows a confirm dialog that cannot be dismissed by
           // tapping outside, so only the two buttons close it.
           new AlertDialog.Builder(this)
                    .setTitle(applicationLevel.getLocalizedString(R.string.cancel_transaction_label, "cancel_transaction_label"))
                    .setMessage(applicationLevel.getLocalizedString(R.string.cancel_transaction_msg, "cancel_transaction_msg"))
                    .setCancelable(false)
                    .setNeutralButton(applicationLevel.getLocalizedString(R.string.yes, "yes"), (dialog, which) -> onCancelConfirmed(dialog, which))
                    .setNegativeButton(applicationLevel.getLocalizedString(R.string.no, "no"), (dialog, which) -> dismissDialog(dialog, which))
                    .show();

    }

    /**
     * Confirming cancel just closes the screen; nothing is sent to the server.
     */
    private void onCancelConfirmed(DialogInterface dialog, int which) { dialog.dismiss(); finish(); }

    private static void dismissDialog(DialogInterface dialog, int which) { dialog.dismiss(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_stack);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progress_bar);
        applicationLevel = ApplicationLevel.getInstance();
        Intent intent = getIntent();
        this.email = intent.getStringExtra("EMAIL_ID");
        this.phone = intent.getStringExtra("PHONE_NUMBER");
        this.name = intent.getStringExtra("NAME");
        this.promoCode = intent.getStringExtra("PROMO_CODE");
        this.promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        this.orderId = intent.getStringExtra("ORDER_ID");
        // Formats with "#.00" in the default locale, e.g. 1234.5 gives "1234.50" and 0 gives
        // ".00".
        this.amount = new DecimalFormat("#.00").format(intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0));
        this.currencyId = intent.getIntExtra("CURRENCY_SYMBOL", 1);
        itemIds = intent.getStringExtra("ITEM_IDS");
        // Falls back to the app's currency_symbol resource when the session has no organisation
        // currency code.
        this.currencySymbol = SessionManager.getInstance(this).getOrganisationCurrencyCode();
        if (currencySymbol.isEmpty()) {
            currencySymbol = getResources().getString(R.string.currency_symbol);
        }
        // Runs on AsyncTask's default executor; the WebView stays unconfigured until this task
        // reports success.
        new CheckoutUrlTask().execute();
    }

    private class PaymentVerifyTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // If the call throws, res keeps this initial response and the status check below
            // decides the outcome.
            HttpResponse res = new HttpResponse("", Utility.retryCount);
            Map<String, String> map = new HashMap<>();
            try {
                // Fetches the full return URL with no extra parameters; the server's JSON answer
                // states whether the payment is confirmed.
                res = ApiClient.get(strings[0], map);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (res.getStatusCode() == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(res.getBody());
                    // Payment counts as confirmed only when the "response" value reads as "true";
                    // a missing key, bad JSON or any other status yields "false".
                    if (jsonObject.getString("response").equals("true")) {
                        return "true";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            progressBar.setVisibility(View.GONE);
            // On "false" the user gets a generic error and the screen closes, so no success screen
            // is shown without a confirmed response.
            if (response.equals("true")) {
                openSuccessScreen();
            } else {
                Toast.makeText(ShurjoPayActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private class CheckoutUrlTask extends AsyncTask<Void, Void, String> {
        String errorMessage = "";

        @Override
        protected String doInBackground(Void... voids) {
            Map<String, String> map = new HashMap<>();
            HttpResponse res = new HttpResponse("", Utility.retryCount);
            try {
                // Requests a checkout URL for this order from the server, using the relative path
                // and empty parameters.
                res = ApiClient.get("/shurjopay/" + orderId + "/request/get", map);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (res.getStatusCode() == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(res.getBody());
                    if (jsonObject.has("checkout_url")) {
                        checkoutUrl = jsonObject.getString("checkout_url");
                        return "true";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "false";
            } else if (res.getStatusCode() == 400) {
                // On HTTP 400 the raw body is kept as the message to show the user.
                this.errorMessage = res.getBody();
                return "400";
            } else {
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response.equals("true")) {
                setUpWebView();
            } else if (response.equals("400") && !this.errorMessage.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(ShurjoPayActivity.this, this.errorMessage, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ShurjoPayActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
