/*
 * Opens the organisation's CCAvenue checkout page in a WebView and moves to PostPaymentActivity
 * when the page reports success. onCreate reads order and buyer details from the Intent, builds
 * the checkout URL from session values in ApplicationLevel, and exposes PaymentJsBridge to page
 * scripts as window.CCAvenue. The bridge's success call opens the result screen only while the
 * WebView shows an https page on the organisation's domain; cancel and failure just close the
 * activity.
 */
package com.galridex.reader.activity;

import app.util.SessionManager;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class CcAvenueActivity extends AppCompatActivity {
    private String orderId, promoCodeId = "", promoCode = "", totalAmount, promoDiscount;
    private String email = "", phone = "", customerName = "", currencySymbol = "", itemIds = "";
    private String paymentGateway;
    private int currencyId;
    private WebView webView;
    /**
     * The organisation domain, used both to build the checkout URL and to decide whether a success
     * callback may be honoured.
     */
    private String checkoutDomain;

    private boolean isCheckoutPage(String pageUrl) {
        if (pageUrl == null || checkoutDomain == null) return false;
        Uri uri = Uri.parse(pageUrl);
        return "https".equalsIgnoreCase(uri.getScheme()) && checkoutDomain.equalsIgnoreCase(uri.getAuthority());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instamojo_pay);
        webView = (WebView) findViewById(R.id.webview);
        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        Intent intent = this.getIntent();
        this.email = intent.getStringExtra("EMAIL_ID");
        this.phone = intent.getStringExtra("PHONE_NUMBER");
        this.customerName = intent.getStringExtra("NAME");
        this.promoCode = intent.getStringExtra("PROMO_CODE");
        this.promoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        this.orderId = intent.getStringExtra("ORDER_ID");
        this.currencyId = intent.getIntExtra("CURRENCY_SYMBOL", 1);
        this.itemIds = intent.getStringExtra("ITEM_IDS");
        DecimalFormat df = new DecimalFormat("#.00");
        this.promoDiscount = df.format(intent.getDoubleExtra("PROMO_DISCOUNT", 0.0));
        this.totalAmount = df.format(intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0));
        SessionManager prefs = SessionManager.getInstance(this);
        this.currencySymbol = prefs.getOrganisationCurrencyCode();
        // Falls back to the bundled currency_symbol string when the organisation sets no currency
        // code.
        if (this.currencySymbol.isEmpty())
            this.currencySymbol = getResources().getString(R.string.currency_symbol);
        this.paymentGateway = prefs.getOrganisationPaymentGateway();
        this.checkoutDomain = prefs.getDomainName();

        webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Cancelling stops the load on any certificate error instead of continuing
                    // past it.
                    handler.cancel();
                }
            });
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
        // Registered before the page loads so the checkout page can call success, cancel and
        // failure on window.CCAvenue.
        webView.addJavascriptInterface(new PaymentJsBridge(), "CCAvenue");
        Map<String, String> params = new HashMap<>();
        params.put("orgId", appLevel.getOrganisationId());
        params.put("userId", appLevel.getUserId());
        params.put("authToken", appLevel.getSessionId());
        params.put("mobile", "mobile");
        params.put("os", "android");
        params.put("orderId", this.orderId);
        // The gateway name from preferences selects the server checkout path,
        // /readerapi/mobile/<gateway>/checkout.
        String baseUrl = "https://" + prefs.getDomainName() + "/readerapi";
        StringBuilder url = new StringBuilder(baseUrl + "/mobile/" + this.paymentGateway + "/checkout");
        url.append("?");
        // HashMap order is unspecified, so parameter order varies; null values such as a missing
        // orderId are skipped, and a trailing ampersand stays, so orderId 7 A becomes
        // orderId=7+A&.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                url.append(entry.getKey());
                url.append("=");
                url.append(URLEncoder.encode(entry.getValue()));
                url.append("&");
            }
        }
        webView.loadUrl(url.toString());
    }

    public class PaymentJsBridge {

        @JavascriptInterface
        public void success() {
            // Bridge methods run on a WebView background thread, and getUrl and starting
            // activities must happen on the UI thread.
            runOnUiThread(() -> {
                if (isCheckoutPage(webView.getUrl())) {
                    openPostPaymentScreen();
                }
            });
        }

        private void openPostPaymentScreen() {
            String successMessage = ApplicationLevel.getInstance().getLocalizedFormat(R.string.payment_success_msg, "payment_success_msg", currencySymbol, totalAmount);
            Intent intent = new Intent(CcAvenueActivity.this, PostPaymentActivity.class);
            intent.putExtra("ORDER_ID", orderId);
            intent.putExtra("RESPONSE", "success");
            intent.putExtra("MESSAGE", successMessage);
            intent.putExtra("PROMO_CODE", promoCode);
            intent.putExtra("PROMO_CODE_ID", promoCodeId);
            intent.putExtra("PROMO_DISCOUNT", getIntent().getDoubleExtra("PROMO_DISCOUNT", 0.0));
            intent.putExtra("TOTAL_PAYABLE_AMOUNT", getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0));
            intent.putExtra("SUB_TOTAL", currencySymbol + totalAmount);
            intent.putExtra("EMAIL_ID", email);
            intent.putExtra("NAME", customerName);
            intent.putExtra("PHONE_NUMBER", phone);
            intent.putExtra("PAYMENT_GATEWAY", paymentGateway);
            intent.putExtra("CURRENCY_SYMBOL", currencyId);
            intent.putExtra("ITEM_IDS", itemIds);
            // Unlike the Cashfree flow, ITEMS is always forwarded as a parcelable list.
            intent.putExtra("ITEMS", getIntent().getParcelableArrayListExtra("ITEMS"));
            startActivity(intent);
            // Finishing removes the checkout page from the back stack.
            CcAvenueActivity.this.finish();
        }

        @JavascriptInterface
        public void cancel() {
            // Cancel and failure close the page without a message, returning to the previous
            // screen.
            CcAvenueActivity.this.finish();
        }

        @JavascriptInterface
        public void failure() {
            CcAvenueActivity.this.finish();
        }
    }
}
