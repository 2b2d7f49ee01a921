// Stand-in for the meeting module's dialog helpers (not available): shows a message with an OK button.
package us.zoom.proguard;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import us.zoom.videomeetings.R;

public class DialogUtils {
    public static Dialog showMessageDialog(Activity activity, String message) {
        return new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.zm_btn_ok, null).show();
    }
}
