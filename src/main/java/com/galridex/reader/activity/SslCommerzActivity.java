/*
 * Runs an SSLCommerz checkout in a WebView. onCreate reads the order, customer and promo details
 * from the launching intent and starts SessionFetchTask. That task asks the backend for a gateway
 * session for the order and stores the returned redirect URL. When the fetch succeeds,
 * loadPaymentPage opens that URL with JavaScript enabled and exposes PaymentJsBridge to the page
 * as "SSLCOMMERZ". The page's success call forwards everything to PostPaymentActivity, while
 * cancel, failure, the back dialog or a failed session fetch close this screen.
 */
package com.galridex.reader.activity;

import app.network.ApiClient;
import app.network.HttpResponse;
import app.util.Utility;
import app.util.SessionManager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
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
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SslCommerzActivity extends AppCompatActivity {

    /**
     * Gateway page address, written by SessionFetchTask.doInBackground and read by
     * loadPaymentPage, so it is only valid after the task has returned "true".
     */
    private String redirectUrl;
    private WebView webView;
    private ProgressBar progressBar;
    private Context context;
    private ApplicationLevel appLevel;
    private String orderId;
    private Double promoDiscount;
    private String promoCodeId = "";
    private String promoCode = "";
    /**
     * Amount as a two-decimal string built in onCreate; it is shown with the currency symbol and
     * parsed back to a double on success.
     */
    private String totalPayable;
    private String email = "";
    private String phoneNumber = "";
    private String customerName = "";
    private String currencySymbol = "";
    private int currencySymbolCode;
    private String itemIds = "";

    /**
     * Must run only after the session fetch has filled redirectUrl. History and cache are cleared
     * and caching is switched off before loading, so each visit fetches the gateway page anew. The
     * progress bar shown by the task's onPreExecute is hidden once a page finishes loading.
     */
    private void loadPaymentPage() {
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.clearHistory();
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        // The page reaches the bridge methods below through the JavaScript object "SSLCOMMERZ";
        // the interface is added before loadUrl so it exists when the page loads.
        webView.addJavascriptInterface(new PaymentJsBridge(context), "SSLCOMMERZ");

        webView.loadUrl(redirectUrl);
    }

    /**
     * Methods callable from the gateway page's JavaScript; they read the enclosing activity's
     * fields directly, and the stored context is not used by any of them.
     */
    public class PaymentJsBridge {
        Context context;

        PaymentJsBridge(Context c) {
            context = c;
        }

        /**
         * Cancel and failure both just close the checkout without starting another screen.
         */
        @JavascriptInterface
        public void cancel() {
            finish();
        }

        @JavascriptInterface
        public void failure() {
            finish();
        }

        @JavascriptInterface
        public void success() {
            // Builds PostPaymentActivity's extras from the values captured in onCreate, then
            // finishes so back from the result screen does not return to the gateway page.
            String message = appLevel.getLocalizedFormat(R.string.payment_success_msg, "payment_success_msg", currencySymbol,
                    totalPayable);
            Intent intent = new Intent(SslCommerzActivity.this, PostPaymentActivity.class);
            intent.putExtra("ORDER_ID", orderId);
            intent.putExtra("RESPONSE", "success");
            intent.putExtra("MESSAGE", message);
            intent.putExtra("PROMO_CODE", promoCode);
            intent.putExtra("PROMO_CODE_ID", promoCodeId);
            intent.putExtra("PROMO_DISCOUNT", promoDiscount);
            // totalPayable was formatted with US symbols, so its separator is always '.' and it
            // parses back; 0.5 was formatted as ".50", which parses to 0.5.
            intent.putExtra("TOTAL_PAYABLE_AMOUNT", Double.parseDouble(totalPayable));
            intent.putExtra("SUB_TOTAL", currencySymbol + totalPayable);
            intent.putExtra("EMAIL_ID", email);
            intent.putExtra("NAME", customerName);
            intent.putExtra("PHONE_NUMBER", phoneNumber);
            intent.putExtra("PAYMENT_GATEWAY", "sslcommerz");
            intent.putExtra("CURRENCY_SYMBOL", currencySymbolCode);
            intent.putExtra("ITEM_IDS", itemIds);
            // The purchased item list is passed on unchanged from the intent that started this
            // activity.
            intent.putExtra("ITEMS", SslCommerzActivity.this.getIntent()
                    .getParcelableArrayListExtra("ITEMS"));
            startActivity(intent);
            finish();
        }
    }

    /**
     * Back never closes directly: a non-cancelable dialog forces a choice, where yes dismisses and
     * finishes and no only dismisses, leaving the payment page open.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).setTitle(appLevel.getLocalizedString(R.string.cancel_transaction_label, "cancel_transaction_label")).setMessage(appLevel.getLocalizedString(R.string
                .cancel_transaction_msg, "cancel_transaction_msg"))
                .setCancelable(false)
                .setNeutralButton(appLevel.getLocalizedString(R.string.yes, "yes"), (dialog, id) -> {
                    dialog.dismiss();
                    finish();
                })
                .setNegativeButton(appLevel.getLocalizedString(R.string.no, "no"), (dialog, id) -> dialog.dismiss()).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_stack);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progress_bar);
        appLevel = ApplicationLevel.getInstance();
        context = this;
        Intent intent = getIntent();
        email = intent.getStringExtra("EMAIL_ID");
        phoneNumber = intent.getStringExtra("PHONE_NUMBER");
        customerName = intent.getStringExtra("NAME");
        promoCode = intent.getStringExtra("PROMO_CODE");
        promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        orderId = intent.getStringExtra("ORDER_ID");
        // A missing CURRENCY_SYMBOL defaults to 1; the int is only passed on to
        // PostPaymentActivity.
        currencySymbolCode = intent.getIntExtra("CURRENCY_SYMBOL", 1);
        itemIds = intent.getStringExtra("ITEM_IDS");

        // The "#.00" pattern with US symbols gives exactly two decimals and no leading zero: 12.5
        // becomes "12.50" and 0.0 becomes ".00".
        DecimalFormat formatter = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        promoDiscount = intent.getDoubleExtra("PROMO_DISCOUNT", 0.0);
        totalPayable = formatter.format(intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0));
        SessionManager sessionPrefs = SessionManager.getInstance(this);
        // The organisation currency code from the session is preferred, and the resource symbol is
        // used when it is empty.
        currencySymbol = sessionPrefs.getOrganisationCurrencyCode();
        if (currencySymbol.isEmpty()) {
            currencySymbol = getResources().getString(R.string.currency_symbol);
        }
        // Until this task finishes the screen shows only the progress bar.
        SessionFetchTask fetchTask = new SessionFetchTask();
        fetchTask.execute();
    }

    /**
     * Fetches the gateway session with no request parameters. The result is a string code: "true"
     * once redirectUrl is stored, and "400" with the response body kept in errorMessage. Anything
     * else gives "false", including a body whose status is not "success" or that fails to parse.
     */
    @SuppressLint("StaticFieldLeak")
    private class SessionFetchTask extends AsyncTask<Void, Void, String> {

        String errorMessage = "";

        @Override
        protected String doInBackground(Void... params) {
            Map<String, String> requestData = new HashMap<>();
            // If ApiClient.get throws, this placeholder response is kept and its status code
            // decides the branch below.
            HttpResponse response = new HttpResponse("", Utility.retryCount);
            try {
                response = ApiClient.get("/sslcommerz/" + orderId + "/session/get", requestData);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(response.getBody());
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        redirectUrl = jsonObject.getString("redirectGatewayURL");
                        return "true";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (response.getStatusCode() == 400) {
                errorMessage = response.getBody();
                return "400";
            }
            return "false";
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A "400" with an empty body falls to the else branch, so it shows the generic message
            // and closes. A non-empty body is shown as a toast and the activity stays open with no
            // page loaded.
            if (result.equals("true")) {
                loadPaymentPage();
            } else if (result.equals("400") && !errorMessage.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                finish();
            }
        }

        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
