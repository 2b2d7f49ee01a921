// Stand-in for the Razorpay checkout SDK (not served; billing service): answers unpaid. Only a
// test's own call to answerPaid(true) makes the next checkouts report a payment.
package com.razorpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Opens a payment for the order or subscription in the options and reports back to the opening
 * activity, which must be a PaymentResultListener. Unpaid is reported as error code 2 (payment
 * not completed), a closed form as code 0 (cancelled); a paid checkout reports the Razorpay order or subscription id as payment id.
 * With no e-mail prefilled (a visitor) it first asks her e-mail and phone, as Razorpay's form does,
 * and hands them with the payment to the order (the gateway's page for it on this machine).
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
        JSONObject prefill = options.optJSONObject("prefill");
        if (prefill == null || prefill.optString("email").isEmpty()) {
            askContact(activity, options);
        } else {
            report(activity, options);
        }
    }

    private void report(Activity activity, JSONObject options) {
        PaymentResultListener listener = (PaymentResultListener) activity;
        String reference = options.optString("order_id", options.optString("subscription_id", ""));
        if (paid && keyId != null && !keyId.isEmpty() && !reference.isEmpty()) {
            listener.onPaymentSuccess(reference);
        } else {
            listener.onPaymentError(2, "Payment not completed");
        }
    }

    private void askContact(Activity activity, JSONObject options) {
        EditText email = new EditText(activity);
        email.setHint("E-mail");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText phone = new EditText(activity);
        phone.setHint("Mobile");
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(email);
        form.addView(phone);
        JSONObject notes = options.optJSONObject("notes");
        String orderId = notes == null ? "" : notes.optString("orderId");
        Handler main = new Handler(Looper.getMainLooper());
        new AlertDialog.Builder(activity).setTitle("Contact details").setView(form).setCancelable(false)
                .setPositiveButton("Pay", (dialog, which) -> new Thread(() -> {
                    send(orderId, email.getText().toString().trim(), phone.getText().toString().trim());
                    main.post(() -> report(activity, options));
                }).start())
                .setNegativeButton("Cancel", (dialog, which) ->
                        ((PaymentResultListener) activity).onPaymentError(0, "Payment cancelled"))
                .show();
    }

    private static void send(String orderId, String email, String phone) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://payments.example/gateway/razorpay/" + orderId).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String form = "email=" + URLEncoder.encode(email, "UTF-8") + "&phone=" + URLEncoder.encode(phone, "UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            // the payment is reported without them, as when the gateway can't be reached
        }
    }
}
