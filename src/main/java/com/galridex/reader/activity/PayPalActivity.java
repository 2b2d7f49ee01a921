/*
 * Runs a PayPal checkout inside a WebView and then confirms the order with the backend. onCreate
 * reads the order and customer details from the launching intent and formats the amount.
 * loadPaymentPage then renders the checkout.js button from inline HTML, whose payment and
 * authorize callbacks post to the reader API with the user's session values. When authorization
 * resolves, the page calls PayPal.success() on the JavaScript bridge. That runs confirmPayment in
 * the background: a 200 from the final checkout endpoint opens PostPaymentActivity with the order
 * extras, and any other status shows a toast. Pressing Back asks for confirmation before leaving.
 */
package com.galridex.reader.activity;

import app.network.ApiClient;
import app.network.HttpResponse;
import app.util.SessionManager;
import app.util.Utility;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class PayPalActivity extends AppCompatActivity {

    /**
     * Read from the int extra "CURRENCY_SYMBOL" (default 1) and passed on under the same key to
     * the post-payment screen.
     */
    private int currencyId;
    private String promoCode = "";
    private String promoCodeId = "";
    private String emailId = "";
    private String phoneNumber = "";
    private String customerName = "";
    private WebView webView;
    private ApplicationLevel applicationLevel;
    private String currencySymbol = ""; // $ or Rs
    /**
     * The payable amount as a two-decimal string, used in the success message and in SUB_TOTAL.
     */
    private  String totalAmount;
    /**
     * Used both in the page's payment init URL and in the final confirmation post.
     */
    private String orderId;
    private String itemIds = "";

    /**
     * Called only through PaymentBridge.success once the page reports an executed payment. It
     * posts the order id to the final checkout endpoint and routes on the status.
     */
    private void confirmPayment() {

        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... unused) {
                // If ApiClient.post throws IOException, this initial response is the one the
                // status check below reads.
                HttpResponse response = new HttpResponse("", Utility.retryCount);

                Map<String, String> postDataMap = new HashMap<String, String>();
                postDataMap.put("orderId", orderId);

                try {
                    response = ApiClient.post("paypal/checkout/final", postDataMap);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Only an exact 200 counts as confirmed. The result crosses to onPostExecute as
                // the string "true" or "false".
                if (response.getStatusCode() == 200) {
                    return "true";
                } else {
                    return "false";
                }
            }

            @Override
            protected void onPostExecute(String response) {

                super.onPostExecute(response);


                if (response.equals("true")) {
                    //show success activity
                    String paymentMsg = applicationLevel.getLocalizedFormat(R.string.payment_success_msg, "payment_success_msg", currencySymbol, totalAmount);

                    Intent startPostPaymentActivity = new Intent(PayPalActivity.this, PostPaymentActivity.class);
                    startPostPaymentActivity.putExtra("ORDER_ID", orderId);
                    startPostPaymentActivity.putExtra("RESPONSE", "success");
                    startPostPaymentActivity.putExtra("MESSAGE", paymentMsg);
                    startPostPaymentActivity.putExtra("PROMO_CODE", promoCode);
                    startPostPaymentActivity.putExtra("PROMO_CODE_ID", promoCodeId);
                    // The discount and payable total are passed on as the raw doubles received,
                    // while SUB_TOTAL is the formatted string, e.g. "$12.50".
                    startPostPaymentActivity.putExtra("PROMO_DISCOUNT", getIntent().getDoubleExtra("PROMO_DISCOUNT", 0.0));
                    startPostPaymentActivity.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0));
                    startPostPaymentActivity.putExtra("SUB_TOTAL", currencySymbol + totalAmount);
                    startPostPaymentActivity.putExtra("EMAIL_ID", emailId);
                    startPostPaymentActivity.putExtra("NAME", customerName);
                    startPostPaymentActivity.putExtra("PHONE_NUMBER", phoneNumber);
                    startPostPaymentActivity.putExtra("PAYMENT_GATEWAY", "paypal");
                    startPostPaymentActivity.putExtra("CURRENCY_SYMBOL", currencyId);
                    startPostPaymentActivity.putExtra("ITEM_IDS", itemIds);
                    startPostPaymentActivity.putExtra("ITEMS", getIntent().getParcelableArrayListExtra("ITEMS"));

                    startActivity(startPostPaymentActivity);

                    // Closing checkout keeps Back on the receipt from returning to the payment
                    // page.
                    finish();

                } else {
                    Toast.makeText(PayPalActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                }
            }

        }.execute();

    }

    /**
     * Handler for the Yes button of the Back dialog. It abandons the checkout by closing this
     * screen.
     */
    private void confirmCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * Handler for the No button. It only closes the dialog, so the payment page stays open; it is
     * static because it touches no activity state.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Builds the checkout page as an HTML string. The order id goes into the init URL, and the
     * user, session and organisation ids are spliced into single-quoted JavaScript literals posted
     * with both the init and execute requests.
     */
    public void loadPaymentPage() {
        String content = "" +
                "<script src=\"https://www.paypalobjects.com/api/checkout.js\"></script>\n" +
                "<div id=\"paypal-button\" style=\"margin-top: 50px;\"></div>\n" +
                "<script>\n" +
                "  paypal.Button.render({\n" +
                "    env: 'production',\n" +
                "    style: {\n" +
                "        color: 'gold',   // 'gold, 'blue', 'silver', 'black'\n" +
                "        size:  'large', // 'medium', 'small', 'large', 'responsive'\n" +
                "        shape: 'rect'    // 'rect', 'pill'\n" +
                "      },\n" +
                "    payment: function(data, actions) {\n" +
                "      return actions.request.post('https://learnserver.example/readerapi/paypal/" + orderId + "/payment/init', {" +
                "userId: '" + applicationLevel.getUserId() + "', " +
                "authToken: '" + applicationLevel.getSessionId() + "', " +
                "orgId: '" + applicationLevel.getOrganisationId() + "', " +
                "mobile: 'mobile'" +
                "})" +
                "        .then(function(res) {\n" +
                "          return res.id;\n" +
                "        });\n" +
                "    },\n" +
                "    onAuthorize: function(data, actions) {\n" +
                "      return actions.request.post('https://learnserver.example/readerapi/paypal/payment/execute', {" +
                "userId: '" + applicationLevel.getUserId() + "', " +
                "authToken: '" + applicationLevel.getSessionId() + "', " +
                "orgId: '" + applicationLevel.getOrganisationId() + "', " +
                "mobile: 'mobile'," +
                "        paymentId: data.paymentID,\n" +
                "        payerId:   data.payerID\n" +
                "      })\n" +
                "        .then(function(res) {\n" +
                "          PayPal.success();" +
                "        });\n" +
                "    }\n" +
                "  }, '#paypal-button');\n" +
                "</script>";

        // Load errors are ignored, SSL errors cancel the load, and every navigation is loaded
        // inside this WebView rather than handed to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            // Because multiple windows are enabled, a popup opened by the checkout script arrives
            // here. A child WebView with JavaScript and the same "PayPal" bridge is created, so
            // success() works from the popup too. It is added over the parent, and sendToTarget
            // delivers it through the transport so the requested URL loads in it.
            @Override
            public boolean onCreateWindow(WebView view,
                                          boolean isDialog,
                                          boolean isUserGesture,
                                          Message resultMsg) {

                WebView newWebView = new WebView(PayPalActivity.this);
                WebSettings webSettings = newWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setSupportMultipleWindows(true);
                newWebView.addJavascriptInterface(new PaymentBridge(), "PayPal");
                newWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onCloseWindow(WebView window) {
                        // When the popup closes itself, it is detached from the parent and
                        // destroyed to free its resources.
                        view.removeView(window);
                        window.destroy();
                    }
                });
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);

                // Load url.
                resultMsg.sendToTarget();
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                return true;
            }
        });

        webView.setVisibility(View.VISIBLE);
        // Disabling the cache and clearing history and cache makes each visit render a fresh
        // button.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.clearHistory();
        webView.clearCache(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setSupportMultipleWindows(true);

        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // Exposes PaymentBridge to the page as window.PayPal, which the onAuthorize callback
        // calls.
        webView.addJavascriptInterface(new PaymentBridge(), "PayPal");

        // The inline HTML is given the reader API address as its base URL instead of a blank
        // origin.
        webView.loadDataWithBaseURL("https://learnserver.example/readerapi/", content, "text/html", "UTF-8", null);
    }

    @Override
    public void onBackPressed() {
        // The dialog cannot be dismissed by tapping outside it, so the user must choose Yes
        // (leave) or No (stay).
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(applicationLevel.getLocalizedString(R.string.cancel_transaction_label, "cancel_transaction_label"))
                .setMessage(applicationLevel.getLocalizedString(R.string.cancel_transaction_msg, "cancel_transaction_msg"))
                .setCancelable(false)
                .setNeutralButton(applicationLevel.getLocalizedString(R.string.yes, "yes"), (di, i) -> confirmCancel(di, i))
                .setNegativeButton(applicationLevel.getLocalizedString(R.string.no, "no"), (di, i) -> dismissDialog(di, i))
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_pal);

        applicationLevel = ApplicationLevel.getInstance();

        webView = findViewById(R.id.webview);

        Intent localIntent = getIntent();

        emailId = localIntent.getStringExtra("EMAIL_ID");
        phoneNumber = localIntent.getStringExtra("PHONE_NUMBER");
        customerName = localIntent.getStringExtra("NAME");
        promoCode = localIntent.getStringExtra("PROMO_CODE");
        promoCodeId = localIntent.getStringExtra("PROMO_CODE_ID");
        // Defaults to 1 when the extra is absent.
        currencyId = localIntent.getIntExtra("CURRENCY_SYMBOL", 1);
        itemIds = localIntent.getStringExtra("ITEM_IDS");

        // The organisation's currency code from the session is used first; an empty one falls back
        // to the app's resource string.
        currencySymbol = SessionManager.getInstance(this).getOrganisationCurrencyCode();
        if(currencySymbol.isEmpty()) {
            currencySymbol = getResources().getString(R.string.currency_symbol);
        }

        orderId = localIntent.getStringExtra("ORDER_ID");
        // "#.00" always prints two decimals but no leading zero: 12.5 gives "12.50", 0.5 gives
        // ".50", and a missing extra gives ".00".
        totalAmount = new DecimalFormat("#.00").format(localIntent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0));

        loadPaymentPage();
    }

    public class PaymentBridge {

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void success() {
            confirmPayment();
        }

    }
}
