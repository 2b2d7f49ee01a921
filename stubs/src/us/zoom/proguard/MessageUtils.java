// Stand-in for the meeting engine (native, not available): MessageUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

import java.io.File;

public class MessageUtils {
    public static File getGiphyFile(String a0) { return null; }
    public static boolean isEmergencyNumber(String a0) { return false; }
    public static boolean isMeetingNumber(String a0) { return false; }
    public static boolean isPhoneNumber(String a0) { return false; }
    public static boolean isDeepLink(String a0) { return false; }
    public static boolean isSendingMessage(String a0) { return false; }
    public static boolean isSendFailedMessage(String a0) { return false; }
    public static String getDownloadPath(String a0, String a1, long a2) { return null; }
}
