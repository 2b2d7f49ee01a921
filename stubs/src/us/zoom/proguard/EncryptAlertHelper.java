// Stand-in for the meeting engine (native, not available): EncryptAlertHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.content.DialogInterface;
import us.zoom.uicommon.activity.ZMActivity;

public class EncryptAlertHelper {
    public static void showAlert(ZMActivity a0, String a1, String a2, int a3, DialogInterface.OnClickListener a4) { }
}
