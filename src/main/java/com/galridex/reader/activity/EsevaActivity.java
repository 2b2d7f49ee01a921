/*
 * Takes the user through checkout on an external payment gateway inside a WebView, then asks the
 * server whether the payment succeeded. onCreate resolves the merchant code and currency symbol,
 * reads order and buyer details from the intent, formats the amounts and calls loadPaymentPage.
 * That method posts a self-submitting form to the gateway, and the WebViewClient hands the return
 * URL to PaymentStatusTask, which fetches it off the main thread. A true result opens
 * PostPaymentActivity; any other result shows an error and closes. Back asks for confirmation
 * first.
 */
package com.galridex.reader.activity;

import app.util.Utility;
import app.util.SessionManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiClient;
import app.network.HttpResponse;

public class EsevaActivity extends AppCompatActivity {
    private WebView webView;
    private String merchantCode = "";
    private String promoCode = "";
    private String promoCodeId = "";
    private String promoDiscount;
    private String orderId;
    private String amount;
    /**
     * Kept for PaymentStatusTask, which shows its failure toast with this context.
     */
    private Context context;
    private String email = "";
    private String phone = "";
    private String name = "";
    private String currencySymbol = "";
    /**
     * Forwarded unchanged to PostPaymentActivity; it defaults to 1 when the launching intent has
     * no value.
     */
    private int currencySymbolCode;
    private String itemIds = "";
    private ApplicationLevel applicationLevel;
    private ProgressBar progressBar;

    /**
     * Used by the Yes button of the Back dialog: it closes the dialog and ends the payment screen.
     */
    private void onCancelConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    private void loadPaymentPage() {
        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, null);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The form sends the same return URL for success and for failure, so either
                // outcome lands here; returning true stops the WebView from loading it, and
                // PaymentStatusTask fetches it instead.
                if (url.contains("esewa/mobile/checkout/final")) {
                    webView.setVisibility(View.GONE);
                    new PaymentStatusTask().execute(url);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError er) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }
        };
        webView.setWebViewClient(client);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        // History and cache are cleared, and caching is turned off above, so gateway pages from an
        // earlier session are not reused.
        webView.clearHistory();
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);

        final String post_url = "https://esewa.com.np/epay/main";
        Map<String, String> mapParams = new HashMap<>();
        // amt and tAmt carry the same formatted amount because tax, service and delivery charges
        // are all sent as 0; a payable 1234.5 is sent as "1234.50" in both.
        mapParams.put("amt", amount);//Amount
        mapParams.put("tAmt", amount);//Total amount
        mapParams.put("txAmt", "0");//Tax Amount
        mapParams.put("psc", "0");//Service Charge
        mapParams.put("pdc", "0");//Delivery Charge
        mapParams.put("fu", "https://payments.example/readerapi/esewa/mobile/checkout/final");//Failed Url
        mapParams.put("su", "https://payments.example/readerapi/esewa/mobile/checkout/final");//Success Url
        // udf1 carries the organisation id alongside the order id in pid and the merchant code in
        // scd.
        mapParams.put("udf1", applicationLevel.getOrganisationId());
        mapParams.put("pid", orderId);//Order Id
        mapParams.put("scd", merchantCode); //Merchant Code
        postFormToWebView(webView, post_url, mapParams.entrySet());
    }

    /**
     * Used by the No button: it only closes the dialog and leaves the payment in progress.
     */
    private static void onCancelDismissed(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // setCancelable(false) means the dialog closes only through its buttons; Yes finishes the
        // screen and No keeps it.
        new AlertDialog.Builder(this)
                .setTitle(applicationLevel.getLocalizedString(R.string.cancel_transaction_label, "cancel_transaction_label"))
                .setMessage(applicationLevel.getLocalizedString(R.string.cancel_transaction_msg, "cancel_transaction_msg"))
                .setCancelable(false)
                .setNeutralButton(applicationLevel.getLocalizedString(R.string.yes, "yes"), (dialog, which) -> onCancelConfirmed(dialog, which))
                .setNegativeButton(applicationLevel.getLocalizedString(R.string.no, "no"), (dialog, which) -> onCancelDismissed(dialog, which))
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_stack);
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        applicationLevel = ApplicationLevel.getInstance();
        SessionManager preferences = SessionManager.getInstance(this);
        // Course platforms take the merchant code from the organisation settings; other builds use
        // the merchant_key resource.
        if (preferences.isCoursePlatform()) {
            try {

                String countryCode = preferences.getCountryCode();
                JSONObject json;
                // The per-country block under countryPG is used only when a default country code
                // is set, the code is non-null and checkoutV2 is off; otherwise the code is read
                // from the top level of the organisation response.
                if (preferences.isDefaultCountryCodeSet() && countryCode != null && !preferences.getOrganisationBoolean("checkoutV2",false)) {
                    json = preferences.getOrganisationResponse().getJSONObject("countryPG").getJSONObject(countryCode);
                } else {
                    json = preferences.getOrganisationResponse();
                }
                // On a JSONException the screen reports an error and closes without loading the payment page.
                merchantCode = json.getString("esewaMerchantCode");

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                finish();
                return;
            }

        } else {
            merchantCode = getResources().getString(R.string.merchant_key);
        }
        currencySymbol = preferences.getOrganisationCurrencyCode();
        // An organisation without its own currency code falls back to the currency_symbol
        // resource.
        if (currencySymbol.isEmpty()) {
            currencySymbol = getResources().getString(R.string.currency_symbol);
        }
        context = this;
        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, so these fields then lose their
        // empty-string defaults; they are passed on to PostPaymentActivity as they are.
        email = intent.getStringExtra("EMAIL_ID");
        phone = intent.getStringExtra("PHONE_NUMBER");
        name = intent.getStringExtra("NAME");
        promoCode = intent.getStringExtra("PROMO_CODE");
        promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        orderId = intent.getStringExtra("ORDER_ID");
        currencySymbolCode = intent.getIntExtra("CURRENCY_SYMBOL", 1);
        itemIds = intent.getStringExtra("ITEM_IDS");
        // Amounts are parsed back and sent to the gateway, so they must not follow the device locale
        DecimalFormat decimalFormat = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        // Example: a discount of 0 formats as ".00" and 0.5 as ".50", because the # pattern drops
        // a leading zero; Double.parseDouble later reads these back as 0.0 and 0.5.
        promoDiscount = decimalFormat.format(intent.getDoubleExtra("PROMO_DISCOUNT", 0));
        amount = decimalFormat.format(intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0));
        loadPaymentPage();
    }

    /**
     * Builds an HTML page whose body submits form1 on load, so loading it POSTs every entry to url
     * as a hidden field; entries from a HashMap arrive in no fixed order.
     */
    public void postFormToWebView(WebView webView, String url, Collection<Map.Entry<String, String>> postData) {

        StringBuilder formHtml = new StringBuilder();
        formHtml.append("<html><head>"
                + "<meta http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\"></head>");
        formHtml.append("<body onload='form1.submit()'>");
        formHtml.append(String.format("<form id='form1' action='%s' method='%s'>", htmlAttribute(url), "post"));
        for (Map.Entry<String, String> item : postData) {
            // Keys and values are HTML-encoded so quotes and angle brackets cannot end the
            // attribute; for example, a'b becomes a&#39;b.
            formHtml.append(String.format("<input name='%s' type='hidden' value='%s' />", htmlAttribute(item.getKey()), htmlAttribute(item.getValue())));
        }
        formHtml.append("</form>" + "Redirecting to payment gateway...");
        formHtml.append("</body></html>");
        webView.loadData(formHtml.toString(), "text/html", "utf-8");
    }

    private static String htmlAttribute(String value) {
        // String.valueOf turns a null value into the text "null" instead of throwing.
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Fetches the gateway return URL on a background thread and reduces the answer to the string
     * "true" or "false" for onPostExecute.
     */
    private class PaymentStatusTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... strings) {

            // Starts from a placeholder response with Utility.DEFAULT_RESPONSE_CODE so res is
            // non-null even when the request throws.
            HttpResponse res = new HttpResponse("", Utility.DEFAULT_RESPONSE_CODE);
            try {
                res = ApiClient.getUrl(strings[0]);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            // Only a 200 status whose JSON body has a "response" string equal to "true" counts as
            // paid; a JSON error, another status or any other value gives "false".
            if (res.getStatusCode() == 200) {
                try {
                    JSONObject response = new JSONObject(res.getBody());
                    String status = response.getString("response");
                    if (status.equals("true")) {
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
            progressBar.setVisibility(View.GONE);
            // On failure the screen closes after the toast, returning the user to the previous
            // screen.
            if (result.equals("true")) {
                openSuccessScreen();

            } else {
                Toast.makeText(context, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    private void openSuccessScreen() {
        // The success message is built from the currency symbol and the formatted amount string.
        String paySuccessMessage = applicationLevel.getLocalizedFormat(R.string.payment_success_msg, "payment_success_msg", currencySymbol, amount);
        Intent intent = new Intent(this, PostPaymentActivity.class);
        intent.putExtra("ORDER_ID", orderId);
        intent.putExtra("RESPONSE", "success");
        intent.putExtra("MESSAGE", paySuccessMessage);
        intent.putExtra("PROMO_CODE", promoCode);
        intent.putExtra("PROMO_CODE_ID", promoCodeId);
        // The discount is sent as a double parsed from its two-decimal string, while the total is
        // re-read as the raw double from the launching intent.
        intent.putExtra("PROMO_DISCOUNT", Double.parseDouble(promoDiscount));
        intent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0));
        // The currency symbol is joined to the formatted amount with no space, so an amount of
        // 1234.5 appears as the symbol followed by "1234.50".
        intent.putExtra("SUB_TOTAL", currencySymbol + amount);
        intent.putExtra("EMAIL_ID", email);
        intent.putExtra("NAME", name);
        intent.putExtra("PHONE_NUMBER", phone);
        intent.putExtra("PAYMENT_GATEWAY", "esewa");
        intent.putExtra("CURRENCY_SYMBOL", currencySymbolCode);
        intent.putExtra("ITEM_IDS", itemIds);
        // The ITEMS parcelable list is copied over from the launching intent.
        intent.putExtra("ITEMS", getIntent().getParcelableArrayListExtra("ITEMS"));
        startActivity(intent);
        finish();
    }
}
