/*
 * Dialog fragment shown when opening a whiteboard fails. It carries the document id and an int
 * status in its arguments and shows the controller's last error code in its message. The Retry
 * button branches on that status. Statuses 2 and 4 reopen or open by id when the controller
 * reports the failure as retryable, and otherwise launch the whiteboard through DocLauncher.
 * Status 6 clears and cancels the current document or opens a new one. A Cancel button is added
 * only for statuses 2 and 4. Show and dismiss use a class-name tag behind a shouldShow gate, and
 * the dialog dismisses itself when no ZmAnnotationMgr instance exists.
 */
package com.belrozo.annotate.newannoview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belrozo.annotate.ZmAnnotationMgr;

import us.zoom.core.helper.ZMLog;
import us.zoom.proguard.BundleUtil;
import us.zoom.proguard.CloudAnnoController;
import us.zoom.proguard.CloudAnnoState;
import us.zoom.proguard.DocLauncher;
import us.zoom.proguard.LocaleUtils;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.ZmBaseDialogFragment;
import us.zoom.proguard.ZmDialogs.ZmAlertDialogBuilder;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

public class ZmOpenWhiteboardFailDialog extends ZmBaseDialogFragment {

    /**
     * Used only as the log tag; fragment lookups use TAG_NAME.
     */
    public static final String TAG = "ZmOpenWhiteboardFailDialog";

    private static final String KEY_DOC_ID = "KEY_DOC_ID";
    private static final String KEY_DOC_STATUS = "KEY_DOC_STATUS";

    public static final String TAG_NAME = ZmOpenWhiteboardFailDialog.class.getName();

    /**
     * Returns true only when a matching fragment was found and its dismiss was requested.
     */
    public static boolean dismissDialog(FragmentActivity fragmentActivity) {
        Fragment fragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(TAG_NAME);
        if (fragment instanceof ZmOpenWhiteboardFailDialog) {
            ((ZmOpenWhiteboardFailDialog) fragment).dismiss();
            return true;
        }
        return false;
    }

    public static void showDialog(FragmentActivity fragmentActivity, @Nullable String docId, int docStatus) {
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        if (!shouldShow(fragmentManager, TAG_NAME, null)) {
            return;
        }
        // docId may be null; it is stored as is and read back with getString in onCreateDialog.
        Bundle bundle = BundleUtil.createBundle(KEY_DOC_ID, docId, KEY_DOC_STATUS, docStatus);
        ZmOpenWhiteboardFailDialog dialog = new ZmOpenWhiteboardFailDialog();
        dialog.setArguments(bundle);
        dialog.showNow(fragmentManager, TAG_NAME);
    }

    @Override
    public void dismiss() {
        finishFragment(false);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Bundle arguments = getArguments();
        if (activity == null || arguments == null) {
            return createEmptyDialog();
        }
        String docId = arguments.getString(KEY_DOC_ID);
        // Bundle.getInt returns 0 when the key is absent, and Retry has no branch for 0, so it
        // would do nothing.
        int status = arguments.getInt(KEY_DOC_STATUS);
        // The error code is read once when the dialog is created and shown as a decimal string; it
        // is not refreshed later.
        int lastError = CloudAnnoController.getLastError();
        ZMLog.i(TAG, "open docId=%s,status=%s,lastError=%d", docId, status, lastError);
        ZmAlertDialogBuilder builder = new ZmAlertDialogBuilder(activity)
                .setTitle(R.string.zm_dashboard_connection_error_title_296308)
                .setMessage(activity.getString(R.string.zm_dashboard_connection_error_content_single_code_296308, String.valueOf(lastError)))
                .setCancelable(false)
                .setPositiveButton(R.string.zm_btn_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Privilege, host control and share id are read at click time, not when
                        // the dialog was built, so a retry uses the current state.
                        CloudAnnoState cloudAnnoState = CloudAnnoState.getInstance();
                        int privilege = cloudAnnoState.getPrivilege();
                        boolean hostControl = cloudAnnoState.isHostControl();
                        ZMLog.i(TAG, "retry, docId=%s, privilege=%d, status = %d", docId, privilege, status);
                        // retry depends on the open status code the dialog was shown with
                        if (status == 2) {
                            // For status 2, a retryable failure is reopened through reopenDoc with
                            // the current state. Otherwise the whiteboard is launched only when
                            // the activity is a ZMActivity; if it is not, the click does nothing.
                            if (CloudAnnoController.isRetryable()) {
                                CloudAnnoController.reopenDoc("", privilege, hostControl, cloudAnnoState.getShareId());
                            } else if (activity instanceof ZMActivity) {
                                DocLauncher.openWhiteboard((ZMActivity) activity);
                            }
                        } else if (status == 4) {
                            if (CloudAnnoController.isRetryable()) {
                                // For status 4, an empty docId falls back to the controller's last
                                // doc id. For example, null becomes getLastDocId(), and if that is
                                // also empty, reopenDoc runs as for status 2.
                                String realDocId = docId;
                                if (StringUtils.isEmpty(docId)) {
                                    realDocId = CloudAnnoController.getLastDocId();
                                }
                                if (!StringUtils.isEmpty(realDocId)) {
                                    CloudAnnoController.openDocById(realDocId, privilege, hostControl, cloudAnnoState.getShareId());
                                } else {
                                    CloudAnnoController.reopenDoc("", privilege, hostControl, cloudAnnoState.getShareId());
                                }
                            } else if (activity instanceof ZMActivity) {
                                DocLauncher.openWhiteboard((ZMActivity) activity);
                            }
                        } else if (status == 6) {
                            // Status 6 skips the retryable check. If the controller currently
                            // holds a doc id, the document is cleared and then cancelled;
                            // otherwise openDoc(false) runs.
                            if (!StringUtils.isEmpty(CloudAnnoController.getDocId())) {
                                CloudAnnoController.clearDoc();
                                CloudAnnoController.cancelDoc();
                            } else {
                                CloudAnnoController.openDoc(false);
                            }
                        }
                    }
                });
        // Only statuses 2 and 4 get a Cancel button; for any other status the dialog has Retry
        // alone.
        if (status == 2 || status == 4) {
            builder.setNegativeButton(R.string.zm_btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel mirrors status 6 but without clearDoc: it cancels the current
                    // document if there is one, and otherwise calls openDoc(false).
                    if (!StringUtils.isEmpty(CloudAnnoController.getDocId())) {
                        CloudAnnoController.cancelDoc();
                    } else {
                        CloudAnnoController.openDoc(false);
                    }
                }
            });
        }
        Dialog dialog = builder.create();
        // If the builder returns null, an error is reported below and an empty dialog is returned
        // instead.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        LocaleUtils.reportError("create dialog type error");
        return createEmptyDialog();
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
