package app.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends an e-commerce event (add/remove from cart, checkout, purchase) with its parameters to
 * Firebase Analytics.
 */
public final class AnalyticsLogger {
    private AnalyticsLogger() {
    }

    public static void logEvent(Context context, Bundle params, String event) {
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }
}
