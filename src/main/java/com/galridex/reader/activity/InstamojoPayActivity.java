/*
 * Fetches a hosted payment page for one order from the backend, shows it in a WebView and forwards
 * the outcome to the next screen. onCreate copies order, customer, promo and amount extras into
 * fields, then starts PaymentRequestTask, which calls the backend off the main thread and stores
 * the returned page URL. Its onPostExecute calls loadPaymentPage only once that URL is set. The
 * page reports results through the JavaScript bridge registered as "Instamojo": the success
 * callbacks start a post-payment activity built from the stored fields, while cancel and failure
 * only close this screen. UPI and intent links are handed to outside apps through openUpiApp.
 */
package com.galridex.reader.activity;

import app.network.ApiClient;
import app.network.HttpResponse;
import app.util.Utility;
import app.util.SessionManager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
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

public class InstamojoPayActivity extends AppCompatActivity {

    private ApplicationLevel applicationLevel;

    /**
     * Set only by PaymentRequestTask from the response's "longurl" field, so it stays null until
     * that request succeeds.
     */
    private String paymentUrl;

    private WebView webView;

    private ProgressBar progressBar;

    private String promoCodeId = "";

    private String promoCode = "";

    private String emailId = "";

    private String phoneNumber = "";

    private String customerName = "";

    private String currencySymbol = "";

    private String orderId;

    /**
     * Formatted with "#.00", so 1234.5 becomes "1234.50", and 0.5 becomes ".50" because "#" allows
     * the leading zero to be dropped.
     */
    private String totalPayableText;

    private int currencySymbolId;

    private String itemIds = "";

    /**
     * Chooses whether the "ITEMS" extra is read and forwarded as a Bundle or as a parcelable list.
     */
    private boolean singleClickCheckout = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instamojo_pay);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.webview_progress_bar);
        applicationLevel = ApplicationLevel.getInstance();

        Intent intent = getIntent();
        emailId = intent.getStringExtra("EMAIL_ID");
        phoneNumber = intent.getStringExtra("PHONE_NUMBER");
        customerName = intent.getStringExtra("NAME");
        promoCode = intent.getStringExtra("PROMO_CODE");
        promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        orderId = intent.getStringExtra("ORDER_ID");
        DecimalFormat amountFormat = new DecimalFormat("#.00");
        // A missing amount defaults to 0, which formats as ".00".
        totalPayableText = amountFormat.format(intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0));
        currencySymbolId = intent.getIntExtra("CURRENCY_SYMBOL", 1);
        itemIds = intent.getStringExtra("ITEM_IDS");

        // Only the presence of the extra counts, so even a false value switches to single-click
        // mode.
        if (intent.hasExtra("IS_SINGLE_CLICK_CHECKOUT")) {
            singleClickCheckout=true;
        }

        SessionManager sessionPrefs = SessionManager.getInstance(this);
        currencySymbol = sessionPrefs.getOrganisationCurrencyCode();
        // Falls back to the bundled currency string when the session has no organisation currency.
        if (currencySymbol.isEmpty()) {
            currencySymbol = getResources().getString(R.string.currency_symbol);
        }

        // The task's result decides whether the page loads or the activity closes with a toast.
        new PaymentRequestTask().execute();

    }

    /**
     * Requires paymentUrl to be set, so it is called only from PaymentRequestTask.onPostExecute
     * after a "true" result.
     */
    private void loadPaymentPage() {

        // Downloads go to an outside viewer; only the URL is used and the other download details
        // are ignored.
        webView.setDownloadListener(this::onFileDownload);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the spinner that PaymentRequestTask.onPreExecute showed, once the first
                // page has loaded.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load on any certificate error instead of continuing to the
                // page.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from trying to load these schemes itself, since
                // only an outside app can handle them.
                if (url.startsWith("intent://") || url.startsWith("upi://")) {
                    openUpiApp(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        // History and cache are cleared, together with LOAD_NO_CACHE above, so no earlier page or
        // cached response is shown.
        webView.clearHistory();
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        // The page reaches the methods below as Instamojo.success() and so on; only methods marked
        // @JavascriptInterface are visible to it.
        webView.addJavascriptInterface(new PaymentJsBridge(), "Instamojo");
        webView.loadUrl(paymentUrl);

    }

    private void onFileDownload(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    // Create a class that will be used as a bridge between JS and Android
    // JS will then call the methods for the callbacks.
    public class PaymentJsBridge {
        @JavascriptInterface
        public void success() {

            // The success message is the localized template filled with the currency symbol and
            // the formatted amount.
            String messageSuccess = applicationLevel.getLocalizedFormat(R.string.payment_success_msg, "payment_success_msg", currencySymbol, totalPayableText);
            Intent intent = new Intent(InstamojoPayActivity.this, PostPaymentActivity.class);
            intent.putExtra("ORDER_ID", orderId);
            intent.putExtra("RESPONSE", "success");
            intent.putExtra("MESSAGE", messageSuccess);
            intent.putExtra("PROMO_CODE", promoCode);
            intent.putExtra("PROMO_CODE_ID", promoCodeId);
            // Both amounts are read again from the incoming intent so the next screen gets raw
            // doubles, while SUB_TOTAL below is display text such as the symbol followed by
            // "1234.50".
            intent.putExtra("PROMO_DISCOUNT", getIntent().getDoubleExtra("PROMO_DISCOUNT", 0));
            intent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0));
            intent.putExtra("SUB_TOTAL", currencySymbol + totalPayableText);
            intent.putExtra("EMAIL_ID", emailId);
            intent.putExtra("NAME", customerName);
            intent.putExtra("PHONE_NUMBER", phoneNumber);
            intent.putExtra("PAYMENT_GATEWAY", "instamojo");
            intent.putExtra("CURRENCY_SYMBOL", currencySymbolId);
            intent.putExtra("ITEM_IDS", itemIds);

            // The ITEMS extra must be read with the same type it was sent with, a Bundle in
            // single-click mode and a parcelable list otherwise.
            if (singleClickCheckout) {
                intent.putExtra("IS_SINGLE_CLICK_CHECKOUT", true);
                intent.putExtra("ITEMS", getIntent().getBundleExtra("ITEMS"));

            } else {
                intent.putExtra("ITEMS", getIntent().getParcelableArrayListExtra("ITEMS"));
            }
            startActivity(intent);
            // Finishing removes the payment page, so Back from the next screen does not return to
            // it.
            finish();
        }


        @JavascriptInterface
        public void cancel() {
            // No result is passed on; the screen that started this one simply comes back into
            // view.
            finish();
        }

        @JavascriptInterface
        public void failure() {
            finish();
        }

        @JavascriptInterface
        public void successSingleCheckout(String userJson){
            String messageSuccess = applicationLevel.getLocalizedFormat(R.string.payment_success_msg, "payment_success_msg", currencySymbol, totalPayableText);
            Intent intent = new Intent(InstamojoPayActivity.this, SingleClickPostPaymentActivity.class);
            intent.putExtra("ORDER_ID", orderId);
            intent.putExtra("MESSAGE", messageSuccess);
            intent.putExtra("USER_JSON", userJson);
            intent.putExtra("SUB_TOTAL", currencySymbol + totalPayableText);
            intent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0));
            intent.putExtra("ITEMS", getIntent().getBundleExtra("ITEMS"));
            startActivity(intent);
            finish();
        }

    }

    /**
     * When the URL mentions one of four known UPI app package names, the intent is tied to that
     * package; otherwise Android picks any app that handles the link.
     */
    public void openUpiApp(String url){

        String packageName = "";
        if (url.contains("in.org.npci.upiapp")){
            packageName = "in.org.npci.upiapp";
        }else if (url.contains("com.google.android.apps.nbu.paisa.user")){
            packageName = "com.google.android.apps.nbu.paisa.user";
        }else if (url.contains("com.phonepe.app")){
            packageName = "com.phonepe.app";
        }else if (url.contains("net.one97.paytm")){
            packageName = "net.one97.paytm";
        }

        if (url.startsWith("intent://") && url.contains("?") && url.indexOf("&/") > url.indexOf("?")){
            // Replace the "intent://pay" prefix with "upi://pay", keeping the query up to "&/"
            url = "upi://pay" + url.substring(url.indexOf("?"), url.indexOf("&/"));
        }

        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // An empty package name leaves the intent open to any matching app.
            if(!packageName.isEmpty()){
                intent.setPackage(packageName);
            }
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"Coudln't open",Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the page directly, and the dialog cannot be
        // dismissed without picking yes or no.
        new AlertDialog.Builder(this)
                .setTitle(applicationLevel.getLocalizedString(R.string.cancel_transaction_label, "cancel_transaction_label"))
                .setMessage(applicationLevel.getLocalizedString(R.string.cancel_transaction_msg, "cancel_transaction_msg"))
                .setCancelable(false)
                .setNeutralButton(applicationLevel.getLocalizedString(R.string.yes, "yes"), this::onExitConfirmed)
                .setNegativeButton(applicationLevel.getLocalizedString(R.string.no, "no"), InstamojoPayActivity::onDialogDismissed)
                .show();
    }

    /**
     * Closes the payment screen without calling any bridge method, matching what cancel does.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * Only the dialog closes and the payment page stays open.
     */
    private static void onDialogDismissed(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * errorBody carries a 400 response body from doInBackground to onPostExecute, which runs on
     * the main thread afterwards.
     */
    private class PaymentRequestTask extends AsyncTask<Void, Void, String> {
        String errorBody = "";

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(Void... voids) {

            Map<String, String> params = new HashMap<>();
            // If the request throws, this empty placeholder response is what the status checks
            // below see.
            HttpResponse httpResponse = new HttpResponse("", Utility.retryCount);

            try {
                // With order id "42" the path is "/instamojo/42/request/get", sent with no
                // parameters.
                httpResponse = ApiClient.get("/instamojo" + "/" + orderId + "/" + "request/" + "get", params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            // A 200 with "success" true yields "true"; "success" false or a JSON parsing error
            // falls through to "false".
            if (httpResponse.getStatusCode() == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(httpResponse.getBody());
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        JSONObject paymentRequestObj = jsonObject.getJSONObject("payment_request");
                        paymentUrl = paymentRequestObj.getString("longurl");
                        return "true";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (httpResponse.getStatusCode() == 400) {
                errorBody = httpResponse.getBody();
                return "400";

            }

            return "false";
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A "400" result with an empty body gets the generic error message instead, and each
            // failure path closes the activity.
            if (result.equals("true")) {
                loadPaymentPage();
            } else if (result.equals("400") && !errorBody.isEmpty()) {
                Toast.makeText(InstamojoPayActivity.this, errorBody, Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(InstamojoPayActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
