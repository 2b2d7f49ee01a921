// Stand-in for the Paytm payments SDK (not served; billing service): answers unpaid. Only a test's
// own call to answerPaid(true) makes the next transactions report success.
package com.paytm.pgsdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Runs a transaction for a PaytmOrder and answers the callback with the gateway's response fields
 * (ORDERID, TXNAMOUNT, STATUS, RESPCODE, RESPMSG): TXN_FAILURE unless a test made it answer paid,
 * and only for an order that carries a transaction token.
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
        callback.onTransactionResponse(response);
    }
}
