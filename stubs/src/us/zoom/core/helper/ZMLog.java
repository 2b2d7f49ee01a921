// Stand-in for the meeting engine's native log (not available): writes each line to android.util.Log,
// formatting the message with its arguments as String.format does.
package us.zoom.core.helper;

import android.util.Log;

public class ZMLog {
    private static String format(String msg, Object... args) {
        if (msg == null) return "";
        if (args == null || args.length == 0) return msg;
        try {
            return String.format(msg, args);
        } catch (RuntimeException e) {
            return msg;
        }
    }

    public static void d(String tag, String msg, Object... args) { Log.d(tag, format(msg, args)); }
    public static void i(String tag, String msg, Object... args) { Log.i(tag, format(msg, args)); }
    public static void w(String tag, String msg, Object... args) { Log.w(tag, format(msg, args)); }
    public static void e(String tag, String msg, Object... args) { Log.e(tag, format(msg, args)); }
    public static void e(String tag, Throwable t, String msg, Object... args) { Log.e(tag, format(msg, args), t); }
}
