// Stand-in for the meeting module's remind-me sheet (not available): offers when to be reminded of
// a message and sets its reminder in the reminder store to that time (or moves the one it has).
package com.belrozo.videobox.view.mm;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import us.zoom.proguard.ReminderRepositoryProvider;
import us.zoom.videomeetings.R;

public class RemindMeSheetFragment extends DialogFragment {
    private static final String ARG_SESSION = "session";
    private static final String ARG_SERVER_TIME = "serverTime";
    private static final String ARG_STATUS = "status";

    public static RemindMeSheetFragment newInstance(String session, long serverTime, int status) {
        Bundle args = new Bundle();
        args.putString(ARG_SESSION, session);
        args.putLong(ARG_SERVER_TIME, serverTime);
        args.putInt(ARG_STATUS, status);
        RemindMeSheetFragment fragment = new RemindMeSheetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int[] minutes = getResources().getIntArray(R.array.zm_remind_me_minutes);
        return new AlertDialog.Builder(requireContext())
                .setItems(R.array.zm_remind_me_labels, (dialog, which) -> ReminderRepositoryProvider.getInstance().setReminder(
                        requireArguments().getString(ARG_SESSION), requireArguments().getLong(ARG_SERVER_TIME),
                        System.currentTimeMillis() / 1000 + minutes[which] * 60L))
                .create();
    }
}
