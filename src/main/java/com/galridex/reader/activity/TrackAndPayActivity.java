/*
 * Runs a hosted payment checkout inside a WebView. onCreate picks the merchant key from
 * organisation data or resources, formats the amount, and fills paymentParams from launch extras
 * plus fixed values. It then starts HashFetchTask, which posts those parameters to the backend to
 * get a hash. Only after the hash arrives does loadPaymentForm set up the WebView and hand a
 * self-submitting HTML form to postFormToGateway. The gateway page reports back through
 * PaymentJsBridge: success forwards order and customer details to PostPaymentActivity, while
 * failure, cancel, a failed hash request and a confirmed back press each close the screen.
 */
package com.galridex.reader.activity;

import app.util.SessionManager;
import app.util.Utility;

import app.network.ApiClient;
import app.network.HttpResponse;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackAndPayActivity extends AppCompatActivity {
    private WebView webView;
    /**
     * Sent as the body of the hash request, then copied into the posted form, with blank values
     * turned into empty strings.
     */
    private Map<String, String> paymentParams;
    /**
     * Holds the body of a successful hash response. It is set on the worker thread and read in
     * loadPaymentForm, which runs only after that success.
     */
    private String gatewayHash;
    private Context context;
    private ProgressDialog progressDialog;
    private ApplicationLevel app;
    private String amount;
    private String currencySymbol = "";
    /**
     * Integer currency marker from the launch intent (default 1), passed unchanged to
     * PostPaymentActivity.
     */
    private int currencySymbolType;
    private String email = "";
    private String phone = "";
    private String customerName = "";
    private String orderId;
    private String promoCode = "";
    private String promoCodeId = "";
    private String itemIds = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        app = ApplicationLevel.getInstance();
        SessionManager preferences = SessionManager.getInstance(this);
        String merchantApiKey;
        // On course platforms the key comes from the stored organisation JSON. It uses the
        // per-country entry under countryPG when a default country code is set, the code is
        // non-null and checkoutV2 is false, and the top-level object otherwise. A missing key
        // throws, which shows an error toast and returns before the hash request is started.
        if(preferences.isCoursePlatform()) {
            try {
                JSONObject organizationObject = null;
                String organizationCountryCode = preferences.getCountryCode();
                if (preferences.isDefaultCountryCodeSet() && organizationCountryCode != null && !preferences.getOrganisationBoolean("checkoutV2", false)) {
                    organizationObject = preferences.getOrganisationResponse().getJSONObject("countryPG").getJSONObject(organizationCountryCode);
                } else {
                    organizationObject = preferences.getOrganisationResponse();
                }
                merchantApiKey =  organizationObject.getString("traknpayApiKey");
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
        else {
            // On other platforms, the merchant key bundled as a string resource is used.
            merchantApiKey = getResources().getString(R.string.merchant_key);
        }
        this.currencySymbol = preferences.getOrganisationCurrencyCode();
        // An empty organisation currency code falls back to the resource symbol. This value is
        // only shown in the success message and in SUB_TOTAL; the currency posted to the gateway
        // is fixed below.
        if(currencySymbol.isEmpty()) {
            this.currencySymbol = getResources().getString(R.string.currency_symbol);
        }
        context = this;
        String productInfo;
        Intent intent = getIntent();
        // Any of these extras may be missing and then read as null; loadPaymentForm later turns
        // such values into empty form fields.
        email = intent.getStringExtra("EMAIL_ID");
        phone = intent.getStringExtra("PHONE_NUMBER");
        customerName = intent.getStringExtra("NAME");
        promoCode = intent.getStringExtra("PROMO_CODE");
        promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        orderId = intent.getStringExtra("ORDER_ID");
        currencySymbolType = intent.getIntExtra("CURRENCY_SYMBOL",1);
        itemIds = intent.getStringExtra("ITEM_IDS");
        productInfo = intent.getStringExtra("PRODUCT_INFO");
        // A missing amount defaults to 0 and formats as "0.00".
        Double amountDouble = intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0);
        // Two fixed decimals with US symbols keep a dot as the separator on any device locale. For
        // example, 1234.5 becomes "1234.50", and 99.999 rounds to "100.00".
        this.amount = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(amountDouble);
        this.paymentParams = new HashMap<>();
        paymentParams.put("api_key", merchantApiKey);
        paymentParams.put("order_id", orderId);
        paymentParams.put("mode", "LIVE");
        paymentParams.put("amount", this.amount);
        paymentParams.put("currency", "INR");
        paymentParams.put("description", productInfo);
        paymentParams.put("email", email);
        paymentParams.put("name", customerName);
        paymentParams.put("phone", phone);
        paymentParams.put("city", "Noida");
        paymentParams.put("country", "India");
        paymentParams.put("zip_code", "245205");
        paymentParams.put("return_url", "https://api.example/readerapi//mobile/traknpay/checkout/final");
        paymentParams.put("udf1", "WAP");
        HashFetchTask task = new HashFetchTask();
        // Runs on AsyncTask's default serial executor; the dialog it shows covers the screen until
        // the hash result arrives.
        task.execute();
    }

    private void loadPaymentForm() {
        // Certificate errors cancel the load instead of going ahead. Other load errors are
        // ignored, and navigation is left to the WebView's default handling.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                return super.shouldOverrideUrlLoading(webview, url);
            }
        });
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setBuiltInZoomControls(true);
        // Caching is turned off and the existing history and cache are cleared, so each checkout
        // loads the gateway page fresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.clearHistory();
        webView.clearCache(true);
        // JavaScript is needed both for the form's onload submit and for the page's calls into the
        // bridge registered next.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        // The page calls success, failure and cancel through this interface name.
        webView.addJavascriptInterface(new PaymentJsBridge(context), "TraknPay");
        Map<String, String> orderParams = new HashMap<>();
        // Each value is copied from paymentParams, with null or whitespace-only values replaced by
        // an empty string, so no field is written out as the text null.
        orderParams.put("api_key", isBlank(paymentParams.get("api_key")) ? "" : paymentParams.get("api_key"));
        orderParams.put("mode", isBlank(paymentParams.get("mode")) ? "" : paymentParams.get("mode"));
        orderParams.put("currency", isBlank(paymentParams.get("currency")) ? "" : paymentParams.get("currency"));
        orderParams.put("amount", isBlank(paymentParams.get("amount")) ? "" : paymentParams.get("amount"));
        orderParams.put("name", isBlank(paymentParams.get("name")) ? "" : paymentParams.get("name"));
        orderParams.put("email", isBlank(paymentParams.get("email")) ? "" : paymentParams.get("email"));
        orderParams.put("phone", isBlank(paymentParams.get("phone")) ? "" : paymentParams.get("phone"));
        orderParams.put("city", isBlank(paymentParams.get("city")) ? "" : paymentParams.get("city"));
        orderParams.put("country", isBlank(paymentParams.get("country")) ? "" : paymentParams.get("country"));
        orderParams.put("zip_code", isBlank(paymentParams.get("zip_code")) ? "" : paymentParams.get("zip_code"));
        orderParams.put("description", isBlank(paymentParams.get("description")) ? "" : paymentParams.get("description"));
        orderParams.put("order_id", isBlank(paymentParams.get("order_id")) ? "" : paymentParams.get("order_id"));
        orderParams.put("udf1", isBlank(paymentParams.get("udf1")) ? "" : paymentParams.get("udf1"));
        orderParams.put("return_url", isBlank(paymentParams.get("return_url")) ? "" : paymentParams.get("return_url"));
        // The hash is added as it is, without the blank check applied to the other fields.
        orderParams.put("hash", gatewayHash);

        this.postFormToGateway(webView, orderParams.entrySet());
    }

    /**
     * Builds an HTML page whose body submits a hidden-field POST form as soon as it loads, then
     * loads that page with a null base URL. Each entry becomes one hidden input; because the
     * entries come from a HashMap, field order is unspecified.
     */
    public void postFormToGateway(WebView webView, Collection<Map.Entry<String, String>> params) {
        StringBuilder html = new StringBuilder();
        html.append("<html><head>");
        html.append("<meta http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">");
        html.append("</head>");
        html.append("<body onload='form1.submit()'>");
        html.append(String.format("<form id='form1' action='%s' method='%s'>", "https://biz.traknpay.in/v2/paymentrequest", "post"));
        for (Map.Entry<String, String> param : params) {
            String key = param.getKey();
            // Escape characters that would break out of the single-quoted attribute
            String value = param.getValue() == null ? null : param.getValue().replace("&", "&amp;").replace("'", "&apos;");
            // Keys are written unescaped, so they have to be plain field names. A null value would
            // be written by String.format as the text null.
            html.append(String.format("<input name='%s' type='hidden' value='%s' />", key, value));
        }
        html.append("</form>");
        html.append("Redirecting to payment gateway...");
        html.append("</body></html>");
        webView.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
    }


    /**
     * True for null, empty or whitespace-only strings, because trim strips the surrounding
     * whitespace before the comparison.
     */
    public boolean isBlank(String s) {
        return (s == null || s.trim().equals(""));
    }


    /**
     * Page script calls the JavascriptInterface methods on a WebView background thread, not the
     * main thread. Each of the three outcomes ends this activity.
     */
    public class PaymentJsBridge {
        Context appContext;

        PaymentJsBridge(Context ctx) {
            appContext = ctx;
        }

        @JavascriptInterface
        public void success() {
            // The message is filled with the display currency and the formatted amount. SUB_TOTAL
            // below joins the same two values, so "$" and "10.00" give "$10.00".
            String message = app.getLocalizedFormat(R.string.payment_success_msg, "payment_success_msg", currencySymbol, amount);
            Intent intent = new Intent(TrackAndPayActivity.this, PostPaymentActivity.class);
            intent.putExtra("ORDER_ID", orderId);
            intent.putExtra("RESPONSE", "success");
            intent.putExtra("MESSAGE", message);
            intent.putExtra("PROMO_CODE", promoCode);
            intent.putExtra("PROMO_CODE_ID", promoCodeId);
            // The discount and the total are read again from the launching intent as doubles,
            // instead of reusing the formatted amount string.
            intent.putExtra("PROMO_DISCOUNT", getIntent().getDoubleExtra("PROMO_DISCOUNT", 0.0));
            intent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0));
            intent.putExtra("SUB_TOTAL", currencySymbol + amount);
            intent.putExtra("EMAIL_ID", email);
            intent.putExtra("NAME", customerName);
            intent.putExtra("PHONE_NUMBER", phone);
            intent.putExtra("PAYMENT_GATEWAY", "traknpay");
            intent.putExtra("CURRENCY_SYMBOL", currencySymbolType);
            intent.putExtra("ITEM_IDS", itemIds);
            intent.putExtra("ITEMS",getIntent().getParcelableArrayListExtra("ITEMS"));
            startActivity(intent);
            finish();
        }

        @JavascriptInterface
        public void failure() {
            finish();
        }

        @JavascriptInterface
        public void cancel() {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog can't be cancelled, so the user has to choose: yes closes the checkout, while
        // no only dismisses the dialog and leaves the payment page open.
        new AlertDialog.Builder(this)
                .setTitle(app.getLocalizedString(R.string.cancel_transaction_label, "cancel_transaction_label"))
                .setMessage(app.getLocalizedString(R.string.cancel_transaction_msg, "cancel_transaction_msg"))
                .setCancelable(false)
                .setNeutralButton(app.getLocalizedString(R.string.yes, "yes"), this::onCancelConfirmed)
                .setNegativeButton(app.getLocalizedString(R.string.no, "no"), TrackAndPayActivity::dismissDialog)
                .show();
    }

    private void onCancelConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        TrackAndPayActivity.this.finish();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Posts paymentParams to the backend hash endpoint. An exception is only logged, leaving the
     * placeholder response to be checked, so only a 200 status counts as success.
     */
    private class HashFetchTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            int retryCount = Utility.retryCount;
            HttpResponse response = new HttpResponse("", retryCount);
            try {
                response = ApiClient.post("/traknpay/hash", paymentParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                // The whole response body is used as the hash value.
                gatewayHash = response.getBody();
                return "true";
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed and set to null before branching, so it does not stay up
            // after the task on either path.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (result.equals("true")) {
                loadPaymentForm();
            } else {
                // On failure the toast uses context, which onCreate assigns before starting this
                // task.
                Toast.makeText(context, app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            // Creates the dialog only once and shows it only when hidden. Neither back nor an
            // outside touch can dismiss it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(TrackAndPayActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(app.getLocalizedString(R.string.initiating_payment, "initiating_payment"));
            }

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }
}
