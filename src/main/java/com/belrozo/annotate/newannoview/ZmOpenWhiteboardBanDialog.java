/*
 * Non-cancelable alert dialog fragment showing a connection-error title and message with a single
 * OK button. It is registered in the activity's fragment manager under its class name. showDialog
 * creates it only when shouldShow allows it for that tag, and dismissDialog finds it again by the
 * same tag. Every dismissal goes through finishFragment, and the dialog closes itself once its
 * view is created if no ZmAnnotationMgr instance exists.
 */
package com.belrozo.annotate.newannoview;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belrozo.annotate.ZmAnnotationMgr;

import us.zoom.proguard.ZmBaseDialogFragment;
import us.zoom.proguard.ZmDialogs.ZmAlertDialogBuilder;
import us.zoom.videomeetings.R;

public class ZmOpenWhiteboardBanDialog extends ZmBaseDialogFragment {

    /**
     * The fully qualified class name serves as the tag for both the show and the dismiss lookups.
     */
    private static final String TAG_NAME = ZmOpenWhiteboardBanDialog.class.getName();

    public static void dismissDialog(FragmentActivity fragmentActivity) {
        Fragment fragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(TAG_NAME);
        // instanceof is also false for null, so this is a no-op when the dialog is not showing.
        if (fragment instanceof ZmOpenWhiteboardBanDialog) {
            ((ZmOpenWhiteboardBanDialog) fragment).dismiss();
        }
    }

    public static void showDialog(FragmentActivity fragmentActivity) {
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        if (!shouldShow(fragmentManager, TAG_NAME, null)) {
            return;
        }
        ZmOpenWhiteboardBanDialog dialog = new ZmOpenWhiteboardBanDialog();
        // An empty bundle is still set because onCreateDialog returns an empty dialog whenever the
        // arguments are null.
        dialog.setArguments(new Bundle());
        // showNow commits synchronously, so the fragment can be found by TAG_NAME as soon as this
        // returns.
        dialog.showNow(fragmentManager, TAG_NAME);
    }

    @Override
    public void dismiss() {
        // Both dismissDialog and the self-dismiss in onViewCreated end up here, using
        // finishFragment with false.
        finishFragment(false);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Activity activity = getActivity();
        Bundle arguments = getArguments();
        if (activity == null || arguments == null) {
            // A placeholder dialog is returned when the fragment has no activity or was created
            // without arguments.
            return createEmptyDialog();
        }

        // OK is given no click listener, and setCancelable(false) stops the back key from
        // cancelling the dialog.
        Dialog dialog = new ZmAlertDialogBuilder(activity)
                .setTitle(R.string.zm_dashboard_connection_error_title_296308)
                .setMessage(activity.getString(R.string.zm_dashboard_connection_error_content_single_296308))
                .setCancelable(false)
                .setNegativeButton(R.string.zm_btn_ok, null)
                .create();
        // This also blocks touches outside the dialog from closing it, so OK is the only way out.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The dialog closes itself when no annotation manager exists.
        if (ZmAnnotationMgr.getInstance() == null) {
            dismiss();
        }
    }
}
