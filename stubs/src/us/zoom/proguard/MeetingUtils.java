// Stand-in for the meeting engine (native, not available): MeetingUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

public class MeetingUtils {
    public static boolean isMasterConf() { return false; }
    /** The waiting room's long-press menu is the host's and co-hosts'. */
    public static boolean canShowSilentMenu() { return PermissionUtils.hasPermission(1); }
    public static boolean isNoTransitionAnimation() { return false; }
    public static boolean isSignInterpretationEnabled() { return false; }
    public static boolean shouldClosePollingActivity(ConfUserCmdEvent a0) { return false; }
    public static boolean isInSilentMode() { return false; }
    public static boolean isWebinar() { return false; }
    public static boolean isSameUser(int a0, long a1, Object a2, Object a3) { return false; }
}
