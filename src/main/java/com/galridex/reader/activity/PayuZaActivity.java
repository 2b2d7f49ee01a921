/*
 * Runs a card payment through a hosted gateway page inside a full-screen WebView. onCreate reads
 * the order and buyer details from the launching Intent and starts CheckoutTask, which posts them
 * to the backend and gets back a reference. loadPaymentForm then loads a self-submitting HTML form
 * that sends the WebView to the gateway with that reference. The gateway page reports its outcome
 * through the PayUJsBridge methods, each starting a PaymentStatusTask that asks the backend for
 * the state and then opens PostPaymentActivity, shows a pending dialog or closes the screen. Both
 * tasks share the single progressDialog field.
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
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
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
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayuZaActivity extends AppCompatActivity {
    WebView webView;
    private String emailId = "";
    private String phoneNumber = "";
    private String name = "";
    private String promoCodeId = "";
    private String promoCode = "";
    /**
     * Organisation currency code from the session, or the currency_symbol resource when that code
     * is empty; it is prefixed to totalAmount for SUB_TOTAL and the success message.
     */
    private String currency = "";
    private String itemIds = "";
    /**
     * Both are sent to the backend at checkout and forwarded to PostPaymentActivity on success;
     * totalAmount holds the two-decimal text built in onCreate, not a number.
     */
    private String orderId;
    private String totalAmount;
    /**
     * Each task's onPreExecute creates this only when null, and each onPostExecute dismisses and
     * nulls it, so the next task builds a fresh dialog with its own message.
     */
    private ProgressDialog progressDialog;
    private ApplicationLevel applicationLevel;
    private SessionManager sessionManager;
    /**
     * Read from the CURRENCY_SYMBOL extra with a default of 1 and only passed on unchanged to
     * PostPaymentActivity.
     */
    private int currencySymbol;

    /**
     * Matches the dialog click-listener shape so the back-press dialog's yes button can call it;
     * the index argument is ignored. Closing the activity here makes no backend call about the
     * transaction in progress.
     */
    private void dismissAndExit(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        finish();
    }

    /**
     * Used by the no button: only closes the dialog, leaving the payment page as it was.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Starts the transaction on the backend; the body field carries the reference from
     * doInBackground to onPostExecute.
     */
    private class CheckoutTask extends AsyncTask<Void, Void, String> {

        HttpResponse response = new HttpResponse("", Utility.RETRY_COUNT);
        String body = "";

        @Override
        protected String doInBackground(Void... voids) {
            // If the post below throws, response keeps this placeholder and the status check runs
            // against it.
            response = new HttpResponse("", Utility.RETRY_COUNT);
            Map<String, String> params = new HashMap<>();
            JSONObject jsonParams = new JSONObject();
            // A JSONException here leaves the remaining keys out, but the request is still sent
            // with whatever was added.
            try {
                jsonParams.put("alias", sessionManager.getOrganisationAlias());
                jsonParams.put("fname", name);
                jsonParams.put("email", emailId);
                jsonParams.put("mobile", phoneNumber);
                jsonParams.put("isMobile", "true");
                jsonParams.put("orderId", orderId);
                jsonParams.put("orgId", applicationLevel.getOrganisationId());
                jsonParams.put("totalAmount", totalAmount);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The backend receives the whole payload as one JSON string under the single form key
            // data.
            params.put("data", jsonParams.toString());
            try {
                response = ApiClient.post("payuza/checkout", params);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Only a 200 counts; the raw body is taken as the gateway reference and handed to
            // loadPaymentForm unparsed.
            if (response.getStatusCode() == 200) {
                body = response.getBody();
                return "true";
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Any other outcome shows a toast and closes the screen, so the user never reaches the
            // payment page.
            if (s.equals("true")) {
                loadPaymentForm(body);
            } else {
                Toast.makeText(PayuZaActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                finish();
            }

        }

        @Override
        protected void onPreExecute() {
            // An existing dialog is reused if one is still set, and it is only shown when hidden.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(PayuZaActivity.this);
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

    /**
     * Asks the backend for the outcome of a gateway reference; action, final or cancel as passed
     * by the bridge, becomes the endpoint suffix.
     */
    private class PaymentStatusTask extends AsyncTask<String, Void, String> {

        HttpResponse response = new HttpResponse("", Utility.RETRY_COUNT);
        String action;

        public PaymentStatusTask(String action) {
            this.action = action;
        }



        @Override
        protected String doInBackground(String... payuReference) {
            Map<String, String> params = new HashMap<>();
            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put("alias", sessionManager.getOrganisationAlias());
                jsonParams.put("orgId", applicationLevel.getOrganisationId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            params.put("data", jsonParams.toString());
            // The reference travels as its own form field beside the JSON data field.
            params.put("payuReference", payuReference[0]);

            try {
                response = ApiClient.post("payuza/checkout/"+action, params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            if (response.getStatusCode() == 200) {

                // The returned string encodes the branch for onPostExecute: true, false, cancel,
                // or the raw state text for anything not settled.
                if (action.equals("final")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getBody());
                        String transactionStatus = jsonObject.optString("transactionState");
                        // Both conditions must hold: successful true with state SUCCESSFUL gives
                        // true, successful true with FAILED gives false, while successful false
                        // with SUCCESSFUL returns the text SUCCESSFUL and lands in the pending
                        // dialog. A missing state gives an empty string.
                        if(jsonObject.optBoolean("successful", false) && transactionStatus.equalsIgnoreCase("SUCCESSFUL")) {
                            return "true";
                        } else if(jsonObject.optBoolean("successful", false) && transactionStatus.equalsIgnoreCase("FAILED")) {
                            return "false";
                        } else {
                            return jsonObject.optString("transactionState");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return "false";
                    }
                } else {
                    // A 200 on the cancel endpoint always yields cancel, which only closes the
                    // screen.
                    return "cancel";
                }
            }
            // Any non-200 status is reported as false.
            return "false";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Case true has no break, so after starting PostPaymentActivity it falls through to
            // finish, removing this screen from the back stack.
            switch (s) {
                case "true":
                    String msg = applicationLevel.getLocalizedFormat(R.string.payment_success_msg, "payment_success_msg",currency, totalAmount);
                    Intent intent = new Intent(PayuZaActivity.this, PostPaymentActivity.class);
                    intent.putExtra("ORDER_ID", orderId);
                    intent.putExtra("RESPONSE", "success");
                    intent.putExtra("MESSAGE", msg);
                    intent.putExtra("PROMO_CODE", promoCode);
                    intent.putExtra("PROMO_CODE_ID", promoCodeId);
                    // Discount and payable amount are reread from this activity's own Intent as
                    // doubles, unlike the formatted totalAmount.
                    intent.putExtra("PROMO_DISCOUNT", getIntent().getDoubleExtra("PROMO_DISCOUNT", 0.0));
                    intent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0));
                    // Plain concatenation: currency USD and totalAmount 150.50 give USD150.50,
                    // with no space.
                    intent.putExtra("SUB_TOTAL", currency + totalAmount);
                    intent.putExtra("EMAIL_ID", emailId);
                    intent.putExtra("NAME", name);
                    intent.putExtra("PHONE_NUMBER", phoneNumber);
                    intent.putExtra("PAYMENT_GATEWAY", "payuza");
                    intent.putExtra("CURRENCY_SYMBOL", currencySymbol);
                    intent.putExtra("ITEM_IDS", itemIds);
                    intent.putExtra("ITEMS", getIntent().getParcelableArrayListExtra("ITEMS"));
                    startActivity(intent);
                case "cancel":
                case "false":
                    finish();
                    break;
                // Any other string is a state the backend reported as not settled; it becomes the
                // dialog title, and the dialog can only be left through its button, which also
                // closes the screen.
                default:
                    new AlertDialog.Builder(PayuZaActivity.this)
                            .setTitle(s)
                            .setMessage("You will be notified, once payment status changes.")
                            .setCancelable(false)
                            .setNeutralButton(applicationLevel.getLocalizedString(us.zoom.core.R.string.ok, "ok"), (dialog, which) -> {
                                dialog.dismiss();
                                finish();
                            }).show();
            }
        }

        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(PayuZaActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(applicationLevel.getLocalizedString(com.paytm.pgsdk.R.string.processing, "processing"));
            }

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Sets up the WebView and loads a local page whose form sends it to the gateway with the
     * reference as a hidden field.
     */
    private void loadPaymentForm(String payuReference) {
        webView.setWebViewClient(new WebViewClient() {

            // Load errors are ignored, so a failed page stays on screen with no callback to the
            // activity.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Any certificate error cancels that load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Defers to the default, which lets the WebView follow gateway redirects itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // JavaScript must be on for both the onload submit and the bridge; pages loaded here can
        // call PayUZA.complete or PayUZA.cancel with a reference to start status checking.
        webView.addJavascriptInterface(new PayUJsBridge(), "PayUZA");

        // With GET the reference goes into the query string of the gateway URL when the form
        // submits.
        String postParams = String.format("<form id='form1' action='%s' method='%s'>",
                "https://secure.payu.co.za/rpp.do", "GET");
        String input = String.format("<input name='PayUReference' type='hidden' value='%s' />", payuReference);
        // Remote debugging of WebView contents is turned on only when the app is marked
        // debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        //Payment form is submitted automatically once the page has loaded.
        webView.loadDataWithBaseURL(null, "<html><head><meta http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\"></head><body onload='form1.submit()'>" + postParams + input + "</form>Redirecting to payment gateway...</body></html>", "text/html", "utf-8", null);
    }

    /**
     * Exposed to page script under the name PayUZA; each method hands the reference from the page
     * to a new PaymentStatusTask.
     */
    public class PayUJsBridge {

        @JavascriptInterface
        public void complete(String payuRef) {
            new PaymentStatusTask("final").execute(payuRef);
        }

        @JavascriptInterface
        public void cancel(String payuRef) {
            new PaymentStatusTask("cancel").execute(payuRef);
        }
    }

    /**
     * Asks before leaving, since closing abandons the gateway page; the dialog cannot be dismissed
     * by tapping outside or pressing back.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder cancelAlertDialog = new AlertDialog.Builder(this)
                .setTitle(applicationLevel.getLocalizedString(R.string.cancel_transaction_label, "cancel_transaction_label"))
                .setMessage(applicationLevel.getLocalizedString(R.string.cancel_transaction_msg, "cancel_transaction_msg"))
                .setCancelable(false)

                .setNeutralButton(applicationLevel.getLocalizedString(R.string.yes, "yes"), (dialog, which) -> {
                    dismissAndExit(dialog, which);
                })
                .setNegativeButton(applicationLevel.getLocalizedString(R.string.no, "no"), (dialog, which) -> {
                    dismissDialog(dialog, which);
                });
        cancelAlertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The WebView is created in code and used as the whole content view before any task
        // touches it.
        webView = new WebView(this);
        setContentView(webView);

        // String extras missing from the Intent come back as null, not the empty defaults the
        // fields start with.
        Intent intent = getIntent();
        emailId = intent.getStringExtra("EMAIL_ID");
        phoneNumber = intent.getStringExtra("PHONE_NUMBER");
        name = intent.getStringExtra("NAME");
        promoCode = intent.getStringExtra("PROMO_CODE");
        promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        orderId = intent.getStringExtra("ORDER_ID");
        currencySymbol = intent.getIntExtra("CURRENCY_SYMBOL", 1);
        itemIds = intent.getStringExtra("ITEM_IDS");
        // The "0.00" pattern always gives two decimals and a leading zero, with a point whatever
        // the device locale. For example, 150.5 becomes "150.50" and 0.5 becomes "0.50".
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // A missing extra becomes 0.0, which formats as "0.00".
        totalAmount = decimalFormat.format(intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0));

        // Both are set before the task starts, because both tasks read applicationLevel and
        // sessionManager on their background threads.
        applicationLevel = ApplicationLevel.getInstance();
        sessionManager = SessionManager.getInstance(this);
        currency = sessionManager.getOrganisationCurrencyCode();
        if(currency.isEmpty()){
            currency = getResources().getString(R.string.currency_symbol);
        }

        // Starting checkout last means every field it reads is already filled.
        new CheckoutTask().execute();

    }
}
