// Stand-in for the meeting engine (native, not available): GdprDialogHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import us.zoom.uicommon.activity.ZMActivity;

public class GdprDialogHelper {
    public static void showPolicyDialog(ZMActivity a0, int a1, int a2, String a3, String a4) { }
}
