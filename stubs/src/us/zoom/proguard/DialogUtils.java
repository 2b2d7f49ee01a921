// Stand-in for the meeting engine (native, not available): DialogUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.app.Activity;
import android.app.Dialog;

public class DialogUtils {
    public static Dialog showMessageDialog(Activity a0, String a1) { return null; }
}
