// Stand-in for the Paytm payments SDK (not served; billing service): answers unpaid. Only a test's
// own call to answerPaid(true) makes the next transactions report success.
package com.paytm.pgsdk;

import android.app.Activity;
import android.os.Bundle;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Runs a transaction for a PaytmOrder and answers the callback with the gateway's response fields
 * (ORDERID, TXNAMOUNT, STATUS, RESPCODE, RESPMSG): TXN_FAILURE unless a test made it answer paid,
 * and only for an order that carries a transaction token. As the gateway does when a payment ends,
 * it first posts those fields to the order's callback address (the merchant's server).
 */
public class TransactionManager {
    private static boolean paid = false;
    private final PaytmOrder order;
    private final PaytmPaymentTransactionCallback callback;

    public TransactionManager(PaytmOrder order, PaytmPaymentTransactionCallback callback) {
        this.order = order;
        this.callback = callback;
    }

    /** Test hook: whether the following transactions complete their payment. */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    public void setAppInvokeEnabled(boolean enabled) {
    }

    public void setShowPaymentUrl(String url) {
    }

    public void startTransaction(Activity activity, int requestCode) {
        boolean success = paid && order.txnToken != null && !order.txnToken.isEmpty();
        Bundle response = new Bundle();
        response.putString("ORDERID", order.orderId);
        response.putString("TXNAMOUNT", order.amount);
        response.putString("STATUS", success ? "TXN_SUCCESS" : "TXN_FAILURE");
        response.putString("RESPCODE", success ? "01" : "227");
        response.putString("RESPMSG", success ? "Txn Success" : "Payment not completed");
        new Thread(() -> {
            postToCallback(response);
            activity.runOnUiThread(() -> callback.onTransactionResponse(response));
        }).start();
    }

    /** Posts the transaction's result as a form to the callback address; an unreachable address is passed over. */
    private void postToCallback(Bundle response) {
        if (order.callbackUrl == null || order.callbackUrl.isEmpty()) return;
        try {
            StringBuilder form = new StringBuilder("MID=" + URLEncoder.encode(String.valueOf(order.mid), "UTF-8"));
            for (String key : response.keySet()) {
                form.append('&').append(key).append('=').append(URLEncoder.encode(response.getString(key), "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(order.callbackUrl).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            c.getResponseCode();
            c.disconnect();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }
}
