/*
 * Runs one online payment for an order inside a full-screen WebView. onCreate picks the merchant
 * key and hash endpoint from the session's payment config or from resources, reads buyer and order
 * details from the launching Intent, and builds the parameter map. It then starts HashFetchTask,
 * which posts the same fields to the server and keeps the response body as the hash. Only after a
 * 200 response does loadPaymentPage post those fields plus the hash to the gateway through a
 * self-submitting HTML form. The page reports back through the JavaScript bridge: success opens
 * PostPaymentActivity, while failure, cancel and a confirmed back press just close the activity;
 * UPI links are handed to outside apps.
 */
package com.galridex.reader.activity;

import app.network.ApiClient;
import app.network.HttpResponse;
import app.util.Utility;
import app.util.SessionManager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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

public class PayuActivity extends AppCompatActivity {

    /**
     * Not used here except to pass it on unchanged to PostPaymentActivity; it defaults to 1 when
     * the launching Intent lacks the extra.
     */
    private int currencySymbolCode;
    /**
     * Always two decimals with US symbols, so the separator is a dot whatever the device locale:
     * 249.5 becomes "249.50". The same string goes into the hash request, the form and the success
     * message.
     */
    private String formattedAmount;
    private String orderId;
    private ApplicationLevel applicationLevel;
    private ProgressDialog progressDialog;
    private String promoCodeId = "";
    private String promoCode = "";
    private String email = "";
    private String phone = "";
    private String customerName = "";
    private String productInfo = "";
    private String hashPath;
    /**
     * Written by HashFetchTask on its background thread and read by loadPaymentPage, which runs
     * only after that task reports success.
     */
    private String hash;
    private String merchantKey = "";
    private String baseUrl = "";
    /**
     * Stays false when there is no payment config, so that path uses the payub hash path and
     * return URLs.
     */
    boolean usePayuMoney = false;
    private WebView webView;
    /**
     * Built once in onCreate; loadPaymentPage copies its fields into the posted form.
     */
    private Map<String, String> paymentParams;
    private String currencySymbol = "";
    private String itemIds = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(PayuActivity.this);
        setContentView(webView);

        applicationLevel = ApplicationLevel.getInstance();
        SessionManager prefs = SessionManager.getInstance(this);

        // Only read inside the config branch below; the match there ignores case, and any value
        // other than payumoney selects the payubiz key.
        String selectedPG = prefs.hasPaymentConfig() ? prefs.getPaymentGateway() : prefs.getString("paymentGateway");

        if (prefs.hasPaymentConfig()) {
            try {
                String ctry = prefs.getCountryCode();
                // The per-country block is used only when country gateways are enabled, a country
                // code is present and checkoutV2 is false; otherwise the top-level config object
                // is used.
                JSONObject paymentJO = (prefs.isCountryPgEnabled() && ctry != null && !prefs.getBoolean("checkoutV2", false)) ? prefs.getPaymentConfig().getJSONObject("countryPG").getJSONObject(ctry) : prefs.getPaymentConfig();

                if (selectedPG.equalsIgnoreCase("payumoney")) {
                    usePayuMoney = true;
                    merchantKey = paymentJO.getString("payumoneyKey");
                } else {
                    usePayuMoney = false;
                    merchantKey = paymentJO.getString("payubizKey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        } else {
            merchantKey = getResources().getString(R.string.merchant_key);
        }

        hashPath = usePayuMoney ? "/payum/hash" : "/payub/hash";
        baseUrl = getResources().getString(R.string.base_url);

        Intent intent = getIntent();
        email = intent.getStringExtra("EMAIL_ID");
        phone = intent.getStringExtra("PHONE_NUMBER");
        customerName = intent.getStringExtra("NAME");
        promoCode = intent.getStringExtra("PROMO_CODE");
        promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        orderId = intent.getStringExtra("ORDER_ID");
        productInfo = intent.getStringExtra("PRODUCT_INFO");
        currencySymbolCode = intent.getIntExtra("CURRENCY_SYMBOL", 1);
        itemIds = intent.getStringExtra("ITEM_IDS");
        currencySymbol = prefs.getCurrencySymbol();

        // An empty stored symbol falls back to the bundled resource string.
        if (currencySymbol.isEmpty())
            currencySymbol = getResources().getString(R.string.currency_symbol);

        // A missing total reads as 0, which formats to "0.00".
        double total = intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0);
        formattedAmount = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(total);

        paymentParams = new HashMap<>();
        paymentParams.put("key", merchantKey);
        paymentParams.put("txnid", orderId);
        paymentParams.put("amount", formattedAmount);
        // Only the first space-separated word is sent, so "First Last" becomes "First"; a name
        // with no space is kept whole.
        paymentParams.put("firstname", customerName.split(" ")[0]);
        paymentParams.put("email", email);
        paymentParams.put("phone", phone);
        paymentParams.put("udf1", applicationLevel.getOrganisationId());
        paymentParams.put("udf2", orderId);
        paymentParams.put("udf3", applicationLevel.getUserId());
        paymentParams.put("udf4", "WAP");

        // The service_provider field and the payum return URLs apply only to payumoney; the other
        // branch uses the payub URLs.
        if (usePayuMoney) {
            paymentParams.put("service_provider", "payu_paisa");
            paymentParams.put("surl", "https://reader-server.example/readerapi/payum/checkout/final");
            paymentParams.put("furl", "https://reader-server.example/readerapi/payum/checkout/failure");
            paymentParams.put("curl", "https://reader-server.example/readerapi/payum/checkout/cancel");
        } else {
            paymentParams.put("surl", "https://reader-server.example/readerapi/payub/mobile/checkout/final");
            paymentParams.put("furl", "https://reader-server.example/readerapi/payub/checkout/failure");
            paymentParams.put("curl", "https://reader-server.example/readerapi/payub/checkout/cancel");
        }


        // Cut to the first 100 characters before it reaches either the hash request or the form,
        // so both see the same text; a 130-character string keeps characters 0 to 99.
        if (productInfo.length() > 100)
            productInfo = productInfo.substring(0, 100);

        paymentParams.put("productinfo", productInfo);

        // The payment page is not loaded here; it waits for this task's result.
        new HashFetchTask().execute();
    }

    /**
     * Reports its outcome as the strings "true" or "false", which onPostExecute compares.
     */
    private class HashFetchTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            // If the post below throws, the status check runs on this placeholder instead of a
            // server response.
            HttpResponse response = new HttpResponse("", Utility.defaultEncoding);
            // These values match the ones the form later posts next to the hash; changing one map
            // without the other makes the posted hash belong to different values.
            Map<String, String> postParams = new HashMap<>();
            postParams.put("key", merchantKey);
            postParams.put("txnid", orderId);
            postParams.put("amount", formattedAmount);
            postParams.put("firstname", customerName.split(" ")[0]);
            postParams.put("email", email);
            postParams.put("phone", phone);
            postParams.put("udf1", applicationLevel.getOrganisationId());
            postParams.put("udf2", orderId);
            postParams.put("udf3", applicationLevel.getUserId());
            postParams.put("udf4", "WAP");
            postParams.put("productinfo", productInfo);

            try {
                response = ApiClient.post(hashPath, postParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            // Only a 200 status counts; the whole body is stored as the hash.
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                hash = response.getBody();
                return "true";
            }

            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Success moves on to the payment page; anything else shows a toast and closes the
            // activity.
            if (result.equals("true")) {
                loadPaymentPage();
            } else {
                Toast.makeText(PayuActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work; the dialog is created once and
            // cannot be dismissed by the user.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(PayuActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(applicationLevel.getLocalizedString(R.string.initiating_payment, "initiating_payment"));
            }

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: Yes (the neutral button) closes the activity, No only
        // dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(applicationLevel.getLocalizedString(R.string.cancel_transaction_label, "cancel_transaction_label"))
                .setMessage(applicationLevel.getLocalizedString(R.string.cancel_transaction_msg, "cancel_transaction_msg"))
                .setCancelable(false)
                .setNeutralButton(applicationLevel.getLocalizedString(R.string.yes, "yes"), (di, i) -> exitOnConfirm(di, i))
                .setNegativeButton(applicationLevel.getLocalizedString(R.string.no, "no"), (di, i) -> dismissDialog(di, i))
                .show();
    }

    private void exitOnConfirm(DialogInterface dialog, int i) {
        dialog.dismiss();
        finish();
    }

    private static void dismissDialog(DialogInterface dialog, int i) {
        dialog.dismiss();
    }

    private void loadPaymentPage() {

        final String paymentUrl = baseUrl.concat("/_payment");
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load rather than continuing.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("intent://") || url.startsWith("upi://")) {
                    openUpiApp(url);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The spinner is normally already cleared in onPostExecute, so this check makes
                // the call a no-op then.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        };

        webView.setWebViewClient(webViewClient);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        // History and cache are cleared so each checkout starts without a previous page or cached
        // content.
        webView.clearHistory();
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        // Remote debugging of the page is on only in debuggable builds.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Page JavaScript calls success, failure or cancel on the object exposed under this name.
        webView.addJavascriptInterface(new PaymentJsBridge(), "PayUMoney");
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("key", merchantKey);
        mapParams.put("hash", hash);
        // Null or whitespace-only values become empty strings; key and hash are put in as they
        // are.
        mapParams.put("txnid", isBlank(paymentParams.get("txnid")) ? "" : paymentParams.get("txnid"));
        if (usePayuMoney) {
            mapParams.put("service_provider", "payu_paisa");
        }
        mapParams.put("amount", isBlank(paymentParams.get("amount")) ? "" : paymentParams.get("amount"));
        mapParams.put("firstname", isBlank(paymentParams.get("firstname")) ? "" : paymentParams.get("firstname"));
        mapParams.put("email", isBlank(paymentParams.get("email")) ? "" : paymentParams.get("email"));
        mapParams.put("phone", isBlank(paymentParams.get("phone")) ? "" : paymentParams.get("phone"));
        mapParams.put("productinfo", isBlank(paymentParams.get("productinfo")) ? "" : paymentParams.get("productinfo"));
        mapParams.put("surl", isBlank(paymentParams.get("surl")) ? "" : paymentParams.get("surl"));
        mapParams.put("furl", isBlank(paymentParams.get("furl")) ? "" : paymentParams.get("furl"));
        mapParams.put("curl", isBlank(paymentParams.get("curl")) ? "" : paymentParams.get("curl"));
        mapParams.put("udf1", isBlank(paymentParams.get("udf1")) ? "" : paymentParams.get("udf1"));
        mapParams.put("udf2", isBlank(paymentParams.get("udf2")) ? "" : paymentParams.get("udf2"));
        mapParams.put("udf3", isBlank(paymentParams.get("udf3")) ? "" : paymentParams.get("udf3"));
        mapParams.put("udf4", isBlank(paymentParams.get("udf4")) ? "" : paymentParams.get("udf4"));
        // HashMap gives no fixed order, so the hidden inputs may appear in any order.
        loadAutoSubmitForm(webView, paymentUrl, mapParams.entrySet());
    }

    // Loads an HTML page whose form posts the given fields to the url as soon as it is loaded.
    public void loadAutoSubmitForm(WebView view, String url, Collection<Map.Entry<String, String>> postData) {
        // Values are escaped with htmlEncode, but keys and the url are inserted as they are; a
        // null value is written as the text "null" by String.valueOf.
        StringBuilder dataBuilder = new StringBuilder();
        dataBuilder.append("<html><head><meta http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\"></head>");
        dataBuilder.append("<body onload='form1.submit()'>");
        dataBuilder.append(String.format("<form id='form1' action='%s' method='%s'>", url, "post"));
        for (Map.Entry<String, String> item : postData) {
            dataBuilder.append(String.format("<input name='%s' type='hidden' value='%s' />", item.getKey(), TextUtils.htmlEncode(String.valueOf(item.getValue()))));
        }
        dataBuilder.append("</form>Redirecting to payment gateway...</body></html>");
        // With a null base URL the page is loaded as data, and its onload handler submits the form
        // to the gateway.
        view.loadDataWithBaseURL(null, dataBuilder.toString(), "text/html", "utf-8", null);
    }

    /**
     * True for null, "" and whitespace-only strings such as "   ".
     */
    public boolean isBlank(String str) {
        return str == null || str.trim().equals("");
    }

    /**
     * Only methods annotated with JavascriptInterface are callable from the page, and WebView
     * invokes them on its own background thread, not the UI thread.
     */
    public class PaymentJsBridge {

        @JavascriptInterface
        public void success() {
            // The message is built from the symbol and the formatted amount, for example "$" and
            // "249.50".
            String message = applicationLevel.getLocalizedFormat(R.string.payment_success_msg, "payment_success_msg", currencySymbol, formattedAmount);

            Intent intent = new Intent(PayuActivity.this, PostPaymentActivity.class);
            intent.putExtra("ORDER_ID", orderId);
            intent.putExtra("RESPONSE", "success");
            intent.putExtra("MESSAGE", message);
            intent.putExtra("PROMO_CODE", promoCode);
            intent.putExtra("PROMO_CODE_ID", promoCodeId);
            // Discount and total are copied from the launching Intent, while SUB_TOTAL is the
            // display string, symbol plus amount, such as "$249.50".
            intent.putExtra("PROMO_DISCOUNT", getIntent().getDoubleExtra("PROMO_DISCOUNT", 0));
            intent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0));
            intent.putExtra("SUB_TOTAL", currencySymbol + formattedAmount);
            intent.putExtra("EMAIL_ID", email);
            intent.putExtra("NAME", customerName);
            intent.putExtra("PHONE_NUMBER", phone);
            // A fixed value, set the same way whichever gateway was used.
            intent.putExtra("PAYMENT_GATEWAY", "payumoney");
            intent.putExtra("CURRENCY_SYMBOL", currencySymbolCode);
            intent.putExtra("ITEM_IDS", itemIds);
            intent.putExtra("ITEMS", getIntent().getParcelableArrayListExtra("ITEMS"));


            startActivity(intent);
            // Finishing means back from the next screen does not return to the payment page.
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

    /**
     * The first package name found as a substring of the URL wins and restricts the intent to that
     * app; with none found, the system picks a handler for the URI.
     */
    public void openUpiApp(String payUrl) {
        String pkg = "";
        if (payUrl.contains("in.org.npci.upiapp"))
            pkg = "in.org.npci.upiapp";
        else if (payUrl.contains("com.google.android.apps.nbu.paisa.user"))
            pkg = "com.google.android.apps.nbu.paisa.user";
        else if (payUrl.contains("com.phonepe.app"))
            pkg = "com.phonepe.app";
        else if (payUrl.contains("net.one97.paytm"))
            pkg = "net.one97.paytm";

        // An intent:// link carries the UPI query up to "&/"; rebuild it as a upi://pay link.
        if (payUrl.startsWith("intent://") && payUrl.contains("?") && payUrl.indexOf("&/") > payUrl.indexOf("?")) {
            String url = payUrl.substring(payUrl.indexOf("?"), payUrl.indexOf("&/"));
            payUrl = "upi://pay" + url;
        }
        // Any failure to start an activity, such as no app handling the URI, shows a short toast
        // and leaves the payment page open.
        try {
            Intent in = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(payUrl));
            if (!pkg.isEmpty())
                in.setPackage(pkg);
            startActivity(in);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Coudln't open", Toast.LENGTH_SHORT).show();
        }
    }
}
