// Stand-in for the meeting engine (native, not available): TimeFormatUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.content.Context;

public class TimeFormatUtils {
    public static String formatDate(Context a0, long a1) { return null; }
    public static String formatTime(Context a0, long a1) { return null; }
    public static String formatTimeZone(Context a0, long a1, long a2) { return null; }
}
