// Stand-in for the meeting module's breakout room dialog (not available): shown while the user waits
// to leave a breakout room.
package us.zoom.proguard;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import us.zoom.videomeetings.R;

public class WaitingLeaveGRDialog extends ZmBaseDialogFragment implements IWaitingLeaveGRDialog {
    public static WaitingLeaveGRDialog newInstance() { return new WaitingLeaveGRDialog(); }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext()).setMessage(R.string.zm_msg_leaving_breakout_room).setCancelable(false).create();
    }
}
