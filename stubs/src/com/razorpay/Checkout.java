// Stand-in for the Razorpay checkout SDK (not served; billing service): answers unpaid. Only a
// test's own call to answerPaid(true) makes the next checkouts report a payment.
package com.razorpay;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/**
 * Opens a payment for the order or subscription in the options and reports back to the opening
 * activity, which must be a PaymentResultListener. Unpaid is reported as error code 2 (payment
 * not completed); a paid checkout reports the Razorpay order or subscription id as payment id.
 */
public class Checkout {
    private static boolean paid = false;
    private String keyId;

    public static void preload(Context context) {
    }

    /** Test hook: whether the following checkouts complete their payment. */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    public void setImage(int drawableId) {
    }

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    public void open(Activity activity, JSONObject options) {
        PaymentResultListener listener = (PaymentResultListener) activity;
        String reference = options.optString("order_id", options.optString("subscription_id", ""));
        if (paid && keyId != null && !keyId.isEmpty() && !reference.isEmpty()) {
            listener.onPaymentSuccess(reference);
        } else {
            listener.onPaymentError(2, "Payment not completed");
        }
    }
}
