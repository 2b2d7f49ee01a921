// Stand-in for the Razorpay checkout SDK (not served): the activity that opens a checkout hears its outcome here.
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String paymentId);

    void onPaymentError(int code, String description);
}
