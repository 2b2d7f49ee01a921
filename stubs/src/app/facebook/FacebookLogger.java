// Stand-in for the Facebook app-events logger (an ad/analytics service, not rebuilt): events are
// only written to the device log.
package app.facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookLogger {
    private static final String TAG = "FacebookLogger";

    public static void init(Context application) {
    }

    public static FacebookLogger getInstance(Context context) {
        return new FacebookLogger();
    }

    public static FacebookLogger newLogger(Context context) {
        return new FacebookLogger();
    }

    public void logEvent(String event, double value, Bundle params) {
        Log.d(TAG, event + " " + value + " " + params);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle params) {
        Log.d(TAG, "purchase " + amount + " " + currency + " " + params);
    }
}
