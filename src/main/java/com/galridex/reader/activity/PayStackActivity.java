/*
 * Runs a hosted checkout inside a WebView. onCreate reads the order and buyer extras and formats
 * the payable amount, then FetchAuthUrlTask asks the server for an authorization URL for the
 * order, and loadCheckoutPage opens it. When the page navigates to the checkout-final URL, the
 * payment reference is cut from that URL, the WebView is hidden and VerifyPaymentTask posts the
 * reference back to the server. A confirmed result forwards the order details to
 * PostPaymentActivity; a failure at either step shows a toast and finishes. The tasks and the
 * WebView client share state only through the activity fields, chiefly orderId, authorizationUrl
 * and reference.
 */
package com.galridex.reader.activity;

import app.network.ApiClient;
import app.network.HttpResponse;
import app.util.Utility;
import app.util.SessionManager;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayStackActivity extends AppCompatActivity {

  private WebView webView;
  private ProgressBar progressBar;
  private String reference, authorizationUrl;
  private String orderId;
  private String currencySymbol = "", email = "", phoneNumber = "", name = "";
  private String promoCodeId = "", promoCode = "";
  private ApplicationLevel appLevel;
  private String totalAmount;
  private int currencySymbolId;
  private String itemIds = "";

  private class FetchAuthUrlTask extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... strings) {
      // The result stays "false" unless a 200 response parses. If the request throws, response
      // keeps the placeholder built on the next line, so the status check then tests
      // Utility.DEFAULT_STATUS.
      String returnValue = "false";
      HttpResponse response = new HttpResponse("", Utility.DEFAULT_STATUS);
      HashMap params = new HashMap();
      try {
        response = ApiClient.get("/paystack/" + orderId + "/request/get", params);
      } catch (IllegalStateException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
      if (response.getStatusCode() == 200) {
        try {
          JSONObject jsonResponse = new JSONObject(response.getBody());
          JSONObject data = jsonResponse.getJSONObject("data");
          // authorizationUrl is written on the background thread and read in onPostExecute on the
          // main thread, which runs after doInBackground returns.
          authorizationUrl = data.getString("authorization_url");
          returnValue = "true";
        } catch (JSONException e) {
          e.printStackTrace();
          returnValue = "false";
        }
      }
      return returnValue;
    }

    @Override
    protected void onPreExecute() {
      // The spinner stays up through the page load and is hidden by onPageFinished in
      // loadCheckoutPage, not by this task.
      progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(String strResponse) {
      super.onPostExecute(strResponse);
      if (strResponse.equals("true")) {
        loadCheckoutPage(authorizationUrl);
      } else {
        Toast.makeText(PayStackActivity.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
        finish();
      }
    }
  }

  private class VerifyPaymentTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... args) {
      // The reference arrives as the task argument and shadows the field of the same name.
      String reference = args[0];
      String returnValue = "false";
      HttpResponse response = new HttpResponse("", Utility.DEFAULT_STATUS);
      Map<String, String> params = new HashMap<>();
      params.put("reference", reference);
      try {
        response = ApiClient.post("paystack/checkout/final", params);
      } catch (IllegalStateException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
      if (response.getStatusCode() == 200) {
        try {
          JSONObject jsonResponse = new JSONObject(response.getBody());
          String val = jsonResponse.getString("response");
          // Only the exact string "true" under the "response" key counts as verified; any other
          // value, a non-200 status or a parse error yields "false".
          if (val.equals("true")) {
            returnValue = "true";
          } else {
            returnValue = "false";
          }
        } catch (JSONException e) {
          e.printStackTrace();
          returnValue = "false";
        }
      }
      return returnValue;
    }

    @Override
    protected void onPreExecute() {
      progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(String strResponse) {
      super.onPostExecute(strResponse);
      progressBar.setVisibility(View.GONE);
      if (strResponse.equals("true")) {
        navigateToSuccess();
      } else {
        Toast.makeText(PayStackActivity.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
        finish();
      }
    }
  }

  private void navigateToSuccess() {

    // The message is formatted from the currency code and the two-decimal amount string built in
    // onCreate.
    String paymentSuccessMessage1 = appLevel.getLocalizedFormat(R.string.payment_success_msg, "payment_success_msg", currencySymbol, totalAmount);

    Intent i = new Intent(PayStackActivity.this, PostPaymentActivity.class);
    i.putExtra("ORDER_ID", orderId);
    i.putExtra("RESPONSE", "success");
    i.putExtra("MESSAGE", paymentSuccessMessage1);
    i.putExtra("PROMO_CODE", promoCode);
    i.putExtra("PROMO_CODE_ID", promoCodeId);
    // The promo discount and payable total are copied from this activity's own launching Intent,
    // with 0 as the default when absent.
    i.putExtra("PROMO_DISCOUNT",getIntent().getDoubleExtra("PROMO_DISCOUNT",0d));
    i.putExtra("TOTAL_PAYABLE_AMOUNT",getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT",0d));
    // SUB_TOTAL is plain concatenation with no separator, so the code "USD" and the amount
    // "250.00" give "USD250.00".
    i.putExtra("SUB_TOTAL",currencySymbol + totalAmount);
    i.putExtra("EMAIL_ID", email);
    i.putExtra("NAME", name);
    i.putExtra("PHONE_NUMBER", phoneNumber);
    i.putExtra("PAYMENT_GATEWAY","paystack");
    i.putExtra("CURRENCY_SYMBOL",currencySymbolId);
    i.putExtra("ITEM_IDS",itemIds);
    i.putExtra("ITEMS",getIntent().getParcelableArrayListExtra("ITEMS"));
    startActivity(i);
    // Finishing here removes the checkout screen, so going back from the result screen does not
    // reopen the payment page.
    finish();

  }

  private void loadCheckoutPage(String authorizationUrl) {
    webView.setWebViewClient(new WebViewClient() {

      // Page load errors are ignored, so the spinner and page stay as they are.
      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any SSL error cancels that load instead of proceeding.
        handler.cancel();
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        // This URL marks the end of checkout; it is intercepted here rather than loaded in the
        // WebView.
        if (url.contains("s/paystack/checkout/final")) {

          // The value of the second query parameter is the payment reference
          String referenceParam = url.split("&")[1];
          // For a URL ending in "?trxref=a1&reference=a1", the split on "&" gives "reference=a1"
          // and the split on "=" gives "a1". A URL with fewer than two parameters throws here.
          reference = referenceParam.split("=")[1];
          webView.setVisibility(View.GONE);
          new VerifyPaymentTask().execute(reference);
          // Returning true stops the WebView from loading the final URL itself.
          return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
      }

      @Override
      public void onPageFinished(WebView view, final String url) {
        super.onPageFinished(view, url);
        progressBar.setVisibility(View.GONE);
      }
    });
    webView.setVisibility(View.VISIBLE);
    webView.getSettings().setBuiltInZoomControls(true);
    // No caching, together with the history and cache clearing below, makes each checkout start
    // without a previous session's pages.
    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    webView.getSettings().setDomStorageEnabled(true);
    webView.clearHistory();
    webView.clearCache(true);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setSupportZoom(true);
    webView.getSettings().setUseWideViewPort(false);
    webView.getSettings().setLoadWithOverviewMode(false);
    webView.loadUrl(authorizationUrl);
  }

  @Override
  public void onBackPressed() {
    // Back asks for confirmation: "yes" closes the screen and abandons the payment, while "no"
    // only dismisses the dialog. setCancelable(false) forces the user to pick one of the two.
    new AlertDialog.Builder(this).setTitle(appLevel.getLocalizedString(R.string.cancel_transaction_label, "cancel_transaction_label")).setMessage(appLevel.getLocalizedString(R.string.cancel_transaction_msg, "cancel_transaction_msg")).setCancelable(false).setNeutralButton(appLevel.getLocalizedString(R.string.yes, "yes"), (abc, pqrs) -> {
      abc.dismiss();
      finish();
    }).setNegativeButton(appLevel.getLocalizedString(R.string.no, "no"), (abc, pqrs) -> {
      abc.dismiss();
    }).show();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pay_stack);
    webView = (WebView) findViewById(R.id.webview);

    progressBar = (ProgressBar) findViewById(R.id.progress_bar);

    Intent extras = getIntent();
    email = extras.getStringExtra("EMAIL_ID");
    phoneNumber = extras.getStringExtra("PHONE_NUMBER");
    name = extras.getStringExtra("NAME");

    promoCode = extras.getStringExtra("PROMO_CODE");
    promoCodeId = extras.getStringExtra("PROMO_CODE_ID");
    orderId = extras.getStringExtra("ORDER_ID");
    currencySymbolId = extras.getIntExtra("CURRENCY_SYMBOL", 1);
    itemIds = extras.getStringExtra("ITEM_IDS");

    appLevel = ApplicationLevel.getInstance();
    // With "#.00", the integer part is optional but two decimals are forced, so 250 becomes
    // "250.00" and 0.5 becomes ".50". The decimal separator follows the default locale.
    DecimalFormat df = new DecimalFormat("#.00");
    double dbPayableAmount = extras.getDoubleExtra("TOTAL_PAYABLE_AMOUNT",0d);
    totalAmount = df.format(dbPayableAmount);
    SessionManager sesPrefs = SessionManager.getInstance(PayStackActivity.this);
    currencySymbol = sesPrefs.getOrganisationCurrencyCode();
    if (currencySymbol.isEmpty()) {
      currencySymbol = getResources().getString(R.string.currency_symbol);
    }
    // The fetch starts only after every field it and its callbacks read has been set above.
    new FetchAuthUrlTask().execute();
  }
}
