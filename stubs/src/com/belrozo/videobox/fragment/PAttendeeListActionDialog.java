// Stand-in for the meeting module's attendee actions dialog (not available): the host's actions on
// a webinar attendee; removing takes the attendee out of the meeting.
package com.belrozo.videobox.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.belrozo.videobox.conference.jni.confinst.IConfInst;

import us.zoom.proguard.ConfController;
import us.zoom.proguard.ZmBaseDialogFragment;
import us.zoom.proguard.ZmFragmentShowHelper;
import us.zoom.videomeetings.R;

public class PAttendeeListActionDialog extends ZmBaseDialogFragment {
    private static final String TAG = PAttendeeListActionDialog.class.getName();
    private static final String ARG_USER_ID = "userId";

    public static void show(FragmentManager fm, long userId) {
        if (!ZmFragmentShowHelper.shouldShow(fm, TAG, null)) return;
        PAttendeeListActionDialog dialog = new PAttendeeListActionDialog();
        Bundle args = new Bundle();
        args.putLong(ARG_USER_ID, userId);
        dialog.setArguments(args);
        dialog.show(fm, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null) return createEmptyDialog();
        long userId = args.getLong(ARG_USER_ID);
        return new AlertDialog.Builder(requireContext())
                .setItems(new CharSequence[] {getString(R.string.zm_btn_remove)},
                        (d, which) -> ConfController.getInstance().getConfInst().handleUserCmd(IConfInst.USER_CMD_EXPEL, userId))
                .create();
    }
}
