// Stand-in for the meeting module's leave dialog (not available): closes the leave dialog if it is
// shown.
package us.zoom.proguard;

import androidx.fragment.app.FragmentManager;

public class LeaveMeetingDialog extends ZmBaseDialogFragment {
    public static final String TAG = LeaveMeetingDialog.class.getName();

    public static boolean dismiss(FragmentManager fm) { return ZmFragmentShowHelper.dismiss(fm, TAG); }
}
