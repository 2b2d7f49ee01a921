package internal;

import android.util.Log;

import java.util.Locale;

/** Logs the update component's steps under the tag "AppUpdate" with the given prefix. */
public final class Logger {
    private final String prefix;

    public Logger(String prefix) {
        this.prefix = prefix;
    }

    public void info(String format, Object... args) {
        Log.i("AppUpdate", prefix + " : " + String.format(Locale.US, format, args));
    }

    public void error(Throwable thrown, String format, Object... args) {
        Log.e("AppUpdate", prefix + " : " + String.format(Locale.US, format, args), thrown);
    }
}
