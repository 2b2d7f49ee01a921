// Stand-in for the meeting engine's in-meeting info sheet (native UI, not available): the meeting's
// number, host, passcode, invite link, the user's participant id and the encryption in the module's
// info sheet layout, then the meeting's disclaimer; the encryption entry opens the review of the
// devices that hold the user's encrypted data.
package us.zoom.proguard;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.view.sip.voicemail.encryption.ZMEncryptDataConfirmFragment;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import us.zoom.sdk.DisclaimerInfo;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

/**
 * Fills the meeting info sheet from the conference context: meeting id, the last user flagged host
 * (both host rows hidden when there is none), a passcode row hidden when the passcode is empty,
 * the invite link and the user's own node id. It hides the event, exception, low-version, security
 * and data-center rows, points the encryption button at the review page, and appends the
 * disclaimer's title and description as text views.
 */
public class InMeetingInfoBottomSheet extends BottomSheetDialogFragment {
    public static final String TAG = "InMeetingInfoBottomSheet";

    public static void show(FragmentManager manager) { new InMeetingInfoBottomSheet().show(manager, TAG); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        InMeetingInfoBottomSheetBinding info = InMeetingInfoBottomSheetBinding.inflate(inflater, container, false);
        CmmConfContext meeting = ConfController.getInstance().getConfContext();
        info.txtMeetingTitle.setText(R.string.zm_title_meeting_info);
        info.txtMeetingIdTitle.setText(R.string.zm_lbl_meeting_id);
        info.txtMeetingIdContent.setText(String.valueOf(meeting.getMeetingId()));
        CmmUser host = null;
        for (CmmUser user : ConfController.getInstance().getConfInst().getUserList().getUsers()) {
            if (user.isHost()) host = user;
        }
        info.txtHostTitle.setText(R.string.zm_lbl_host);
        info.txtHostContent.setText(host == null ? "" : host.getScreenName());
        info.txtHostTitle.setVisibility(host == null ? View.GONE : View.VISIBLE);
        info.txtHostContent.setVisibility(host == null ? View.GONE : View.VISIBLE);
        info.txtPasswordContent.setText(getString(R.string.zm_lbl_passcode, meeting.getPassword()));
        info.passwordContainer.setVisibility(meeting.getPassword().isEmpty() ? View.GONE : View.VISIBLE);
        info.txtInviteLinkContent.setText(getString(R.string.zm_lbl_invite_link, meeting.getInviteLink()));
        CmmUser myself = ConfController.getInstance().getConfInst().getMyself();
        info.txtParticipantIdContent.setText(myself == null ? "" : getString(R.string.zm_lbl_participant_id, myself.getNodeId()));
        info.eventPageContainer.setVisibility(View.GONE);
        info.encryptionType.setText(R.string.zm_lbl_encryption_enhanced);
        info.encryptionExceptions.setVisibility(View.GONE);
        info.lowVersionClients.setVisibility(View.GONE);
        info.e2eVerifyBtn.setText(R.string.zm_btn_review_encrypted_data);
        info.e2eVerifyBtn.setOnClickListener(v -> ZMEncryptDataConfirmFragment.launch((ZMActivity) requireActivity(),
                new PageType.Review(meeting.getMeetingId(), ReviewPageDefaults.create(), null)));
        info.txtSecuritySettingOverview.setVisibility(View.GONE);
        info.txtDataCenter.setVisibility(View.GONE);

        DisclaimerInfo disclaimer = meeting.getDisclaimerInfo();
        LinearLayout content = (LinearLayout) info.getRoot().getChildAt(0);
        TextView title = new TextView(requireContext());
        title.setText(disclaimer.getTitle());
        title.setTypeface(Typeface.DEFAULT_BOLD);
        TextView description = new TextView(requireContext());
        description.setText(disclaimer.getDescription());
        content.addView(title);
        content.addView(description);
        return info.getRoot();
    }
}
