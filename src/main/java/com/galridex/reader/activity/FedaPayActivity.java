/*
 * Runs a hosted checkout for one order inside a WebView. onCreate copies the customer, promo and
 * amount extras from the launching intent and starts PaymentStatusTask, which asks the server for
 * the order's checkout URL and token in the background. If the reply carries a token,
 * loadPaymentPage opens that page with a JavaScript bridge, and the page reports success, cancel
 * or failure through it. Success forwards the order details to PostPaymentActivity. Cancel,
 * failure and every task error only close the activity, and the task errors also show a toast.
 * paymentUrl is filled by the task, so the page can only load after it.
 */
package com.galridex.reader.activity;

import app.network.ApiClient;
import app.network.HttpResponse;

import app.util.Utility;
import app.util.SessionManager;

import android.annotation.TargetApi;
import android.app.AlertDialog;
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
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FedaPayActivity extends AppCompatActivity {

    private String orderId;

    /**
     * Read from the int extra "CURRENCY_SYMBOL" (default 1) and handed back unchanged under the
     * same key on success.
     */
    private int currencyId;

    /**
     * Built by PaymentStatusTask as the returned url plus "?token=" plus the token; stays null
     * until a successful reply.
     */
    private String paymentUrl;

    private String promoCodeId = "";

    private String promoCode ="";

    private WebView webView;

    private ProgressBar progressBar;

    private ApplicationLevel applicationLevel;

    private String email = "";

    private String phoneNumber = "";

    private String customerName = "";

    /**
     * Two-decimal text of TOTAL_PAYABLE_AMOUNT; for example 12.5 becomes "12.50", and 0.5 becomes
     * ".50" because the "#.00" pattern requires no integer digit.
     */
    private String formattedAmount;

    /**
     * Organisation currency code from the session, replaced by the app's currency_symbol resource
     * when that code is empty.
     */
    private String currencySymbol = "";

    private String itemIds = "";

    /**
     * Runs from onPostExecute on the main thread, after paymentUrl is set. It installs the client,
     * applies the settings, attaches the bridge and loads the page, in that order, so the bridge
     * exists before any page script runs.
     */
    private void loadPaymentPage() {
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress bar shown in onPreExecute stays visible until the first page has
                // finished loading.
                progressBar.setVisibility(View.GONE);
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The default result lets the WebView itself follow links and redirects, so the
                // whole checkout stays in this screen.
                return super.shouldOverrideUrlLoading(view, url);

            }

            @Override
            public void onReceivedSslError( WebView view, SslErrorHandler handler, SslError error) {
                // please don't ignore SslErrors!
                handler.cancel(); // this will cancel the SSL errored connection
            }
        });
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        // Together with LOAD_NO_CACHE, clearing history and cache makes every visit fetch the
        // checkout page fresh rather than showing a stored copy.
        webView.clearHistory();
        webView.clearCache(true);
        // JavaScript must be on, or the page could not call the bridge methods.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        // The page reaches the bridge as the global object "Fedapay", for example
        // Fedapay.success(), so the page script and this name must match.
        webView.addJavascriptInterface(new PaymentJsBridge(), "Fedapay");
        webView.loadUrl(paymentUrl);

    }

    /**
     * Closes the checkout without starting the post-payment screen, the same as the bridge's
     * cancel.
     */
    private void onExitConfirmed(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        finish();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen straight away. A dialog that cannot be dismissed by
        // tapping outside asks the user to confirm, and only "yes" finishes.
        new AlertDialog.Builder(this)
                .setTitle(applicationLevel.getLocalizedString(R.string.cancel_transaction_label, "cancel_transaction_label"))
                .setMessage(applicationLevel.getLocalizedString(R.string.cancel_transaction_msg, "cancel_transaction_msg"))
                .setCancelable(false)
                .setNeutralButton(applicationLevel.getLocalizedString(R.string.yes, "yes"), (dialogInterface, i) -> onExitConfirmed(dialogInterface, i))
                .setNegativeButton(applicationLevel.getLocalizedString(R.string.no, "no"), (dialogInterface,i)-> dismissDialog(dialogInterface, i))
                .show();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_instamojo_pay);

        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.webview_progress_bar);
        applicationLevel = ApplicationLevel.getInstance();

        final Intent i = getIntent();
        email = i.getStringExtra("EMAIL_ID");
        phoneNumber = i.getStringExtra("PHONE_NUMBER");
        customerName = i.getStringExtra("NAME");
        promoCode = i.getStringExtra("PROMO_CODE");
        promoCodeId = i.getStringExtra("PROMO_CODE_ID");
        orderId = i.getStringExtra("ORDER_ID");
        // A missing amount extra defaults to 0.00, which formats as ".00".
        formattedAmount = new DecimalFormat("#.00").format(i.getDoubleExtra("TOTAL_PAYABLE_AMOUNT",0.00));
        currencyId = i.getIntExtra("CURRENCY_SYMBOL",1);
        itemIds = i.getStringExtra("ITEM_IDS");

        currencySymbol = SessionManager.getInstance(FedaPayActivity.this).getOrganisationCurrencyCode();

        // getOrganisationCurrencyCode is expected to return a non-null string; an empty one falls
        // back to the resource value.
        if(currencySymbol.isEmpty()) {
            currencySymbol = getResources().getString(R.string.currency_symbol);
        }

        // The task's onPreExecute shows the progress bar before the network call begins.
        new PaymentStatusTask().execute();

    }

    public class PaymentJsBridge {

        @JavascriptInterface
        public void success() {
            // Builds the confirmation text from the currency symbol and formatted amount, for
            // example symbol "$" with "12.50".
            String successMsg = applicationLevel.getLocalizedFormat(R.string.payment_success_msg, "payment_success_msg", currencySymbol, formattedAmount);
            Intent postPaymentIntent = new Intent(FedaPayActivity.this, PostPaymentActivity.class);
            postPaymentIntent.putExtra("ORDER_ID", orderId);
            postPaymentIntent.putExtra("RESPONSE", "success");
            postPaymentIntent.putExtra("MESSAGE", successMsg);
            postPaymentIntent.putExtra("PROMO_CODE", promoCode);
            postPaymentIntent.putExtra("PROMO_CODE_ID", promoCodeId);
            // PROMO_DISCOUNT and TOTAL_PAYABLE_AMOUNT are read again from the launching intent, so
            // the next screen gets the raw doubles rather than the formatted text.
            postPaymentIntent.putExtra("PROMO_DISCOUNT", getIntent().getDoubleExtra("PROMO_DISCOUNT", 0.0));
            postPaymentIntent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0));
            // Display string made by joining the symbol and the amount with no space, for example
            // "$12.50".
            postPaymentIntent.putExtra("SUB_TOTAL", currencySymbol + formattedAmount);
            postPaymentIntent.putExtra("EMAIL_ID", email);
            postPaymentIntent.putExtra("NAME", customerName);
            postPaymentIntent.putExtra("PHONE_NUMBER", phoneNumber);
            postPaymentIntent.putExtra("PAYMENT_GATEWAY", "fedapay");
            postPaymentIntent.putExtra("CURRENCY_SYMBOL", currencyId);
            postPaymentIntent.putExtra("ITEM_IDS", itemIds);
            postPaymentIntent.putExtra("ITEMS", getIntent().getParcelableArrayListExtra("ITEMS"));

            startActivity(postPaymentIntent);
            // Finishing here means Back from the post-payment screen does not return to the
            // checkout page.
            finish();
        }


        @JavascriptInterface
        public void cancel() {
            finish();
        }

        @JavascriptInterface
        public void failure() {
            finish();
        }
    }

    /**
     * Returns "true" when a checkout URL was built, "400" when the server rejected the order, and
     * "false" in every other case; onPostExecute picks the branch from that string.
     */
    private class PaymentStatusTask extends AsyncTask<Void, Void, String> {
        String errorMessage = "";

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> params = new HashMap<>();
            // If the request throws, this default response is kept, and its status code decides
            // the branch below.
            HttpResponse response = new HttpResponse("", Utility.retryCount);
            try {
                response = ApiClient.get("/fedapay/"+orderId+"/request/get", params);
            } catch (IllegalStateException |IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(response.getBody());
                    // A reply without "token" gives "false". A reply with a token but no "url"
                    // throws JSONException, which is caught and also gives "false".
                    if (jsonObject.has("token")) {
                        paymentUrl = jsonObject.getString("url") + "?token=" + jsonObject.getString("token");
                        return "true";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "false";
            } else if(response.getStatusCode() == 400) {
                // The raw body of a 400 reply becomes the toast text shown to the user.
                errorMessage = response.getBody();
                return "400";
            } else {
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("true")) {
                loadPaymentPage();
            } else if(result.equals("400") && !errorMessage.isEmpty()) {
                Toast.makeText(FedaPayActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                finish();
            }
            else {
                Toast.makeText(FedaPayActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
