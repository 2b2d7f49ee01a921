/*
 * Runs a Xendit payment for one order inside a WebView. onCreate formats the amount and currency,
 * then a ServerTask in open mode fetches the invoice link, which openInvoice loads. When the page
 * navigates to the order's checkout/final address, a ServerTask in verify mode fetches that
 * address instead of loading it. A "response" of "true" leads to openPostPayment, and the cancel
 * address closes the screen. The fields set in onCreate are shared by both tasks and by the
 * WebView callbacks.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.network.ApiClient;
import app.network.HttpResponse;
import app.util.SessionManager;
import app.util.Utility;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the Xendit invoice page for ORDER_ID in a WebView. The invoice link comes from the
 * server; the page's final redirect is not loaded but fetched, and only a "response" of "true"
 * opens the post-payment screen. The cancel redirect closes the screen.
 */
public class XenditActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private ApplicationLevel applicationLevel;
    private String orderId;
    /**
     * Holds the total with two decimals, shown in the success message and in SUB_TOTAL.
     */
    private String amount;
    /**
     * Holds the organisation's currency code, or the app's currency_symbol resource when that code
     * is empty.
     */
    private String currencySymbol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_stack);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progress_bar);
        applicationLevel = ApplicationLevel.getInstance();
        orderId = getIntent().getStringExtra("ORDER_ID");
        // With pattern #.00, 1500 becomes "1500.00" and 0.5 becomes ".50"; a missing extra gives
        // ".00".
        amount = new DecimalFormat("#.00").format(getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0));
        currencySymbol = SessionManager.getInstance(this).getOrganisationCurrencyCode();
        if (currencySymbol.isEmpty()) {
            currencySymbol = getResources().getString(R.string.currency_symbol);
        }
        // The thread-pool executor lets this run alongside other AsyncTasks instead of queuing
        // behind them on the serial executor.
        new ServerTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "/xendit/" + orderId + "/request/get");
    }

    private void openInvoice(String invoiceUrl) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The final redirect is never shown: the WebView is hidden and the server's reply
                // for that same address decides the outcome.
                if (url.contains("xendit/" + orderId + "/checkout/final")) {
                    webView.setVisibility(View.GONE);
                    new ServerTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                    return true;
                } else if (url.contains("xendit/" + orderId + "/checkout/cancel")) {
                    Toast.makeText(XenditActivity.this, applicationLevel.getLocalizedString(R.string.transaction_cancelled, "transaction_cancelled"), Toast.LENGTH_LONG).show();
                    finish();
                    return true;
                }
                // Any other address loads in the WebView as usual.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A certificate error aborts that load instead of proceeding.
                handler.cancel();
            }
        });
        // Scripts and DOM storage are turned on before the load, so the invoice page has them from
        // its first request.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(invoiceUrl);
    }

    private void openPostPayment() {
        Intent intent = new Intent(this, PostPaymentActivity.class);
        // Carries every extra this screen received, including ORDER_ID, on to the post-payment
        // screen before adding the outcome fields.
        intent.putExtras(getIntent());
        intent.putExtra("RESPONSE", "success");
        intent.putExtra("MESSAGE", applicationLevel.getLocalizedFormat(R.string.payment_success_msg, "payment_success_msg", currencySymbol, amount));
        intent.putExtra("SUB_TOTAL", currencySymbol + amount);
        intent.putExtra("PAYMENT_GATEWAY", "xendit");
        startActivity(intent);
        // Finishing removes the payment page from the back stack.
        finish();
    }

    /**
     * Asks the server for the invoice link (open) or for the payment's outcome (verify). Any
     * failure shows the generic error and closes the screen.
     */
    private class ServerTask extends AsyncTask<String, Void, String> {
        /**
         * When true, the task reads the invoice_url field; when false, it reads the response field
         * of the verify call.
         */
        private final boolean open;

        ServerTask(boolean open) {
            this.open = open;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... paths) {
            HttpResponse response = new HttpResponse("", Utility.retryCount);
            try {
                response = ApiClient.get(paths[0], new HashMap<>());
                if (response.getStatusCode() == 200) {
                    JSONObject json = new JSONObject(response.getBody());
                    // A missing field throws JSONException and falls through to null, as does any
                    // non-200 status.
                    return open ? json.getString("invoice_url") : json.getString("response");
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            if (open && result != null) {
                openInvoice(result);
            } else if (!open && "true".equals(result)) {
                openPostPayment();
            } else {
                Toast.makeText(XenditActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                // Failure in either mode shows the error and ends the screen.
                finish();
            }
        }
    }
}
