// Stand-in for the meeting module's chat helpers (not available): durations as m:ss, and whether a
// jid is the signed-in user's.
package us.zoom.proguard;

import java.util.Locale;

public class MessengerUtils {
    public static String formatDuration(long seconds) { return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60); }
    public static String formatDuration(int seconds) { return formatDuration((long) seconds); }
    public static boolean isMyself(Object jid) { return MessengerHelper.getZoomMessenger().getMyself().getJid().equals(jid); }
}
