// Stand-in for the meeting module's time formats (not available): a date, a time of day and the
// time zone, as the device's settings write them.
package us.zoom.proguard;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;
import java.util.TimeZone;

public class TimeFormatUtils {
    public static String formatDate(Context context, long time) { return DateFormat.getDateFormat(context).format(new Date(time)); }
    public static String formatTime(Context context, long time) { return DateFormat.getTimeFormat(context).format(new Date(time)); }
    public static String formatTimeZone(Context context, long start, long end) {
        TimeZone zone = TimeZone.getDefault();
        return zone.getDisplayName(zone.inDaylightTime(new Date(start)), TimeZone.SHORT);
    }
}
