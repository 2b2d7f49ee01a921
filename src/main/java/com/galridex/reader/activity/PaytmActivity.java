/*
 * Runs a Paytm SDK payment for an order. onCreate resolves the merchant ID from organisation
 * settings or a resource, reads the order and buyer extras, formats the amount with a US decimal
 * point, then FetchTxnTokenTask posts to the server for a transaction token. startPaytmTransaction
 * uses that token to build a PaytmOrder with a status callback URL on the session's domain and
 * launch the SDK. The SDK callback treats response code "01" as success and forwards the order
 * details to PostPaymentActivity; other outcomes close the screen or are ignored. merchantId,
 * orderId, totalAmount and txnToken must all be set before startPaytmTransaction, which the
 * onCreate-then-task order ensures.
 */
package com.galridex.reader.activity;

import app.network.ApiClient;
import app.network.HttpResponse;
import app.util.DebugLogger;
import app.util.SessionManager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.paytm.pgsdk.TransactionManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaytmActivity extends AppCompatActivity {

    /**
     * The same code is passed to startTransaction and compared in onActivityResult.
     */
    Integer requestCode = 2;
    private String orderId, merchantId, txnToken;
    private String email = "", phoneNumber = "", name = "";
    private ApplicationLevel appLevel;
    private String totalAmount;
    private String promoCodeId = "", promoCode = "";
    private String currencySymbol = "";
    private int currencySymbolId;
    private String itemIds = "";

    private void closeScreen() {
        finish();
    }

    /**
     * The dialog lambdas in onBackPressed delegate to these two helpers. The dialog argument is
     * dismissed before finishing.
     */
    private void dismissAndFinish(DialogInterface abc, int pqrs) {
        abc.dismiss();
        finish();
    }

    private static void dismissDialog(DialogInterface abc, int pqrs) {
        abc.dismiss();
    }

    @Override
    public void onBackPressed() {
        // The back press asks for confirmation. "yes" dismisses and finishes, "no" only dismisses,
        // and the dialog cannot be cancelled by other means.
        new AlertDialog.Builder(this).setTitle(appLevel.getLocalizedString(R.string.cancel_transaction_label, "cancel_transaction_label")).setMessage(appLevel.getLocalizedString(R.string.cancel_transaction_msg, "cancel_transaction_msg")).setCancelable(false).setNeutralButton(appLevel.getLocalizedString(R.string.yes, "yes"), (abc, pqrs) -> dismissAndFinish(abc, pqrs)).setNegativeButton(appLevel.getLocalizedString(R.string.no, "no"), (abc, pqrs) -> dismissDialog(abc, pqrs)).show();
    }

    private void navigateToSuccess() {

        // The amount is the US-formatted string from onCreate, so the message always shows a "."
        // decimal point.
        String paymentSuccessMessage1 = appLevel.getLocalizedFormat(R.string.payment_success_msg, "payment_success_msg", currencySymbol, totalAmount);

        Intent i = new Intent(PaytmActivity.this, PostPaymentActivity.class);
        i.putExtra("ORDER_ID", orderId);
        i.putExtra("RESPONSE", "success");
        i.putExtra("MESSAGE", paymentSuccessMessage1);
        i.putExtra("PROMO_CODE", promoCode);
        i.putExtra("PROMO_CODE_ID", promoCodeId);
        // The discount and total are re-read from the launching Intent, defaulting to 0 when
        // missing.
        i.putExtra("PROMO_DISCOUNT",getIntent().getDoubleExtra("PROMO_DISCOUNT",0d));
        i.putExtra("TOTAL_PAYABLE_AMOUNT",getIntent().getDoubleExtra("TOTAL_PAYABLE_AMOUNT",0d));
        // Concatenated with no separator, so "INR" and "499.00" become "INR499.00".
        i.putExtra("SUB_TOTAL",currencySymbol + totalAmount);
        i.putExtra("EMAIL_ID", email);
        i.putExtra("NAME", name);
        i.putExtra("PHONE_NUMBER", phoneNumber);
        i.putExtra("PAYMENT_GATEWAY","paytm");
        i.putExtra("CURRENCY_SYMBOL",currencySymbolId);
        i.putExtra("ITEM_IDS",itemIds);
        i.putExtra("ITEMS",getIntent().getParcelableArrayListExtra("ITEMS"));

        startActivity(i);
        finish();

    }

    public void startPaytmTransaction() {
        SessionManager sesPrefs = SessionManager.getInstance(PaytmActivity.this);
        // The callback URL is https plus the session domain plus a fixed path with the order ID.
        // For order "42", the path ends "/paytm/transaction/42/status/get".
        String callbackStatusUrl = "https://" + sesPrefs.getDomainName();

        callbackStatusUrl += "/readerapi/webhook/paytm/transaction/" + orderId + "/status/get";
        // totalAmount is passed as the already formatted string, for example "499.00".
        PaytmOrder paytmOrder = new PaytmOrder(orderId, merchantId, txnToken, totalAmount, callbackStatusUrl);

        TransactionManager transactionManager = new TransactionManager(paytmOrder, new PaytmPaymentTransactionCallback() {
            /* call back methods */
            @Override
            public void someUIErrorOccurred(String inErrorMessage) {
                DebugLogger.logError("someUIErrorOccurred", "Payment Transaction : " + inErrorMessage);
            }

            @Override
            public void onTransactionResponse(Bundle bundle) {
                DebugLogger.logError("onTransactionResponse", "Payment Transaction : " + bundle);
                // A null bundle returns silently and leaves this screen open.
                if (bundle == null) {
                    return;
                }

                String resCode = "";
                String resMsg = "";
                String status = "";


                try {
                    // The SDK result is read either from a JSON string under "response" or from
                    // separate top-level keys, and both forms supply the same three fields.
                    if (bundle.containsKey("response")) {
                        String responseStr = bundle.getString("response");
                        JSONObject responseObj = new JSONObject(responseStr);
                        resCode = responseObj.getString("RESPCODE");
                        resMsg = responseObj.getString("RESPMSG");
                        status = responseObj.getString("STATUS");
                    } else {
                        resCode = bundle.getString("RESPCODE");
                        resMsg = bundle.getString("RESPMSG");
                        status = bundle.getString("STATUS");
                    }

                    // Only code "01" navigates to success. Every other code closes the screen, and
                    // resMsg is shown as a toast only when the status is TXN_FAILURE.
                    if (resCode.equalsIgnoreCase("01")) {
                        navigateToSuccess();
                    } else {
                        if (status != null && status.equalsIgnoreCase("TXN_FAILURE")) {
                            Toast.makeText(PaytmActivity.this, resMsg, Toast.LENGTH_LONG).show();
                            closeScreen();
                        } else {
                            closeScreen();
                        }
                    }
                } catch (JSONException jExc) {
                    // A malformed JSON result is only logged, so the screen stays open.
                    jExc.printStackTrace();
                }
            }

            // This callback and the next three error callbacks are empty, so those outcomes
            // neither close the screen nor notify the user.
            @Override
            public void networkNotAvailable() {
            }

            @Override
            public void onErrorProceed(String s) {
            }

            @Override
            public void clientAuthenticationFailed(String s) {
            }

            @Override
            public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
            }

            @Override
            public void onBackPressedCancelTransaction() {
                closeScreen();
            }

            @Override
            public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                // A cancelled transaction only shows a toast and does not finish the activity.
                Toast.makeText(getBaseContext(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
            }

        });

        // App invocation is turned off, so startTransaction runs the payment in the SDK's own
        // payment page.
        transactionManager.setAppInvokeEnabled(false);

        transactionManager.setShowPaymentUrl("https://securegw-stage.paytm.in/theia/api/v1/showPaymentPage");
        transactionManager.startTransaction(this, requestCode);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && data != null) {
        }
    }

    private class FetchTxnTokenTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            String returnValue = "false";
            HttpResponse response;
            // A raw HashMap is assigned to the typed map. Only the single "mobile" entry is sent.
            Map<String, String> params = new HashMap();
            try {
                params.put("mobile", "mobile");
                // Any exception, whether network, non-JSON body or missing "body"/"txnToken", is
                // caught below and turns the result into "false". A non-200 status also leaves
                // "false".
                response = ApiClient.post("paytm/" + orderId + "/checkout/init", params);

                if (response.getStatusCode() == 200) {
                    JSONObject jsonObject = new JSONObject(response.getBody());
                    JSONObject body = jsonObject.getJSONObject("body");
                    // txnToken is set on the worker thread and read by startPaytmTransaction from
                    // onPostExecute on the main thread.
                    txnToken = body.getString("txnToken");
                    returnValue = "true";
                }
            } catch (Exception e) {
                e.printStackTrace();
                returnValue = "false";
            }
            return returnValue;
        }

        @Override
        protected void onPostExecute(String strResponse) {
            super.onPostExecute(strResponse);
            if (strResponse.equals("true")) {
                startPaytmTransaction();
            } else {
                Toast.makeText(PaytmActivity.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_razor_pay);
        // The soft keyboard is kept hidden when this screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        appLevel = ApplicationLevel.getInstance();

        SessionManager sesPrefs = SessionManager.getInstance(PaytmActivity.this);
        // On course platforms, the merchant ID comes from the organisation response; otherwise it
        // comes from the R.string.mid resource.
        if (sesPrefs.isCoursePlatform()) {
            try {
                String countryCode = sesPrefs.getCountryCode();
                // The per-country entry countryPG.<countryCode>.paytmMerchantId is used only when
                // a default country code is set, the code is non-null and the checkoutV2 flag is
                // false. Otherwise the top-level paytmMerchantId is used.
                if (sesPrefs.isDefaultCountryCodeSet() && countryCode != null && !sesPrefs.getOrganisationBoolean("checkoutV2", false)) {
                    JSONObject org = sesPrefs.getOrganisationResponse().getJSONObject("countryPG").getJSONObject(countryCode);
                    merchantId = org.getString("paytmMerchantId");
                } else {
                    merchantId = sesPrefs.getOrganisationResponse().getString("paytmMerchantId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                // The return after finish() stops the rest of onCreate, so no token request is
                // made without a merchant ID.
                finish();
                return;
            }
        } else {
            merchantId = getResources().getString(R.string.mid);
        }
        Intent extras = getIntent();
        email = extras.getStringExtra("EMAIL_ID");
        phoneNumber = extras.getStringExtra("PHONE_NUMBER");
        name = extras.getStringExtra("NAME");

        promoCode = extras.getStringExtra("PROMO_CODE");
        promoCodeId = extras.getStringExtra("PROMO_CODE_ID");
        orderId = extras.getStringExtra("ORDER_ID");
        currencySymbolId = extras.getIntExtra("CURRENCY_SYMBOL", 1);

        itemIds = extras.getStringExtra("ITEM_IDS");

        currencySymbol = sesPrefs.getOrganisationCurrencyCode();
        if (currencySymbol.isEmpty()) {
            currencySymbol = getResources().getString(R.string.currency_symbol);
        }
        // The US symbols force a "." separator whatever the device locale, and "0.00" keeps the
        // leading zero, so 0.5 becomes "0.50" and 1234.5 becomes "1234.50".
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        double dbPayableAmount = extras.getDoubleExtra("TOTAL_PAYABLE_AMOUNT",0d);
        totalAmount = df.format(dbPayableAmount);

        // The token fetch runs on the shared thread-pool executor instead of the default serial
        // executor.
        new FetchTxnTokenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
