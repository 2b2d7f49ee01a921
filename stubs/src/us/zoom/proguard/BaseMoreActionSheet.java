// Stand-in for the meeting module's more-actions sheet (not available): the reactions panel over a
// list of meeting actions (chat with its unread count, Q&A, whiteboards, backgrounds and effects
// when the device can show them, meeting info, breakout rooms, audio, claim host, end breakout
// rooms); a pick opens the engine's screen for it or calls the subclass's hook, a reaction is sent
// to the engine stand-in.
package us.zoom.proguard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.gr.GRMgr;
import com.belrozo.videobox.confapp.meeting.reaction.ZmEmojiReactionMgr;
import com.belrozo.videobox.confapp.meeting.reaction.ZmEmojiReactionSendingPanel;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.view.mm.MMThreadsFragment;

import java.util.ArrayList;

import us.zoom.feature.qa.ZmQAActivity;
import us.zoom.feature.videoeffects.VideoEffectsMgr;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

public class BaseMoreActionSheet extends BaseActionSheetFragment {
    public static final int ACTION_WHITEBOARDS = 1;
    public static final int ACTION_BREAKOUT_ROOMS = 2;
    public static final int ACTION_CONNECT_AUDIO = 3;
    public static final int ACTION_CLAIM_HOST = 4;
    public static final int ACTION_END_ALL_BREAKOUT_ROOMS = 5;
    public static final int ACTION_CHAT = 6;
    public static final int ACTION_QA = 7;
    public static final int ACTION_VIDEO_EFFECTS = 8;
    public static final int ACTION_MEETING_INFO = 9;

    @Override
    protected int onGetlayout() { return R.layout.zm_more_action_sheet; }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ZmEmojiReactionSendingPanel panel = view.findViewById(R.id.reactionPanel);
        if (panel != null) {
            panel.setListener(new ZmEmojiReactionSendingPanel.SimpleOnSelectListener() {
                @Override
                public void onSelectVideoEmojiReaction(int emoji, int skinTone, boolean isNvf) {
                    ZmEmojiReactionMgr.getInstance().sendVideoReaction(emoji, skinTone, isNvf);
                }

                @Override
                public void onSelectVideoEmojiReaction(String unified) {
                    ZmEmojiReactionMgr.getInstance().sendEmojiReaction(unified);
                }

                @Override
                public boolean onRaiseHand(boolean isRaiseHand) {
                    return ZmEmojiReactionMgr.getInstance().raiseHand(isRaiseHand);
                }

                @Override
                public void onMoreEmojiClick() {
                    BaseMoreActionSheet.this.onMoreEmojiClick();
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void setData(Context context) {
        if (mMenuAdapter == null) return;
        int textColor = context.getResources().getColor(R.color.zm_v2_txt_primary);
        ArrayList<ActionSheetEvent> items = new ArrayList<>();
        ZoomChatSession chat = MessengerHelper.getMessenger().getSessionById(ConfController.getInstance().getConfContext().getMeetingChatSessionId());
        int unread = chat == null ? 0 : chat.getUnreadMessageCount();
        items.add(new ActionSheetEvent(unread == 0 ? context.getString(R.string.zm_btn_chat)
                : context.getString(R.string.zm_btn_chat_unread, unread), ACTION_CHAT, textColor));
        items.add(new ActionSheetEvent(context.getString(R.string.zm_btn_qa), ACTION_QA, textColor));
        items.add(new ActionSheetEvent(context.getString(R.string.zm_btn_whiteboards), ACTION_WHITEBOARDS, textColor));
        if (VideoEffectsMgr.getInstance().isAvailable()) {
            items.add(new ActionSheetEvent(context.getString(R.string.zm_btn_video_effects), ACTION_VIDEO_EFFECTS, textColor));
        }
        items.add(new ActionSheetEvent(context.getString(R.string.zm_btn_meeting_info), ACTION_MEETING_INFO, textColor));
        items.add(new ActionSheetEvent(context.getString(R.string.zm_btn_breakout_rooms), ACTION_BREAKOUT_ROOMS, textColor));
        if (!isDisconnectAudioDisabled()) {
            items.add(new ActionSheetEvent(context.getString(R.string.zm_btn_connect_audio), ACTION_CONNECT_AUDIO, textColor));
        }
        CmmUser myself = ConfController.getInstance().getConfInst().getMyself();
        if (myself != null && !myself.isHost()) {
            items.add(new ActionSheetEvent(context.getString(R.string.zm_btn_claim_host), ACTION_CLAIM_HOST, textColor));
        }
        if (myself != null && myself.isHostCoHost() && GRMgr.getInstance().isInGR()) {
            items.add(new ActionSheetEvent(context.getString(R.string.zm_btn_end_all_breakout_rooms), ACTION_END_ALL_BREAKOUT_ROOMS, textColor));
        }
        mMenuAdapter.setData(items);
    }

    @Override
    public boolean onActionClick(Object item) {
        if (!(item instanceof ActionSheetEvent)) return false;
        FragmentActivity activity = getActivity();
        switch (((ActionSheetEvent) item).getAction()) {
            case ACTION_CHAT:
                if (activity instanceof ZMActivity) MMThreadsFragment.show((ZMActivity) activity);
                return true;
            case ACTION_QA:
                if (activity != null) activity.startActivity(new Intent(activity, ZmQAActivity.class));
                return true;
            case ACTION_VIDEO_EFFECTS:
                if (activity != null) VideoEffectsMgr.getInstance().startVideoEffects(activity);
                return true;
            case ACTION_MEETING_INFO:
                if (activity != null) InMeetingInfoBottomSheet.show(activity.getSupportFragmentManager());
                return true;
            case ACTION_WHITEBOARDS:
                if (activity != null) showCloudDocumentDashboard(activity);
                return true;
            case ACTION_BREAKOUT_ROOMS:
                if (activity instanceof ZMActivity) showGRMoveDialog((ZMActivity) activity);
                return true;
            case ACTION_CONNECT_AUDIO:
                if (activity instanceof ZMActivity) showConnectAudioDialog((ZMActivity) activity, 0);
                return true;
            case ACTION_CLAIM_HOST:
                if (activity instanceof ZMActivity) onClaimHostRoleClicked((ZMActivity) activity);
                return true;
            case ACTION_END_ALL_BREAKOUT_ROOMS:
                endAllBO();
                return true;
            default:
                return false;
        }
    }

    /** The meeting's state changed: the items are made again. */
    public void sinkUpdateActionSheet() { refresh(); }

    public void updateRecord() { refresh(); }

    public void updateZommEventsLobby(boolean lobbyStarted) { refresh(); }

    public void handleRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) { }

    protected void showCloudDocumentDashboard(Activity activity) { }

    protected void showGRMoveDialog(ZMActivity activity) { }

    protected void showConnectAudioDialog(ZMActivity activity, long type) { }

    protected void onClaimHostRoleClicked(ZMActivity activity) { }

    public void onMoreEmojiClick() { }

    protected void endAllBO() { }

    protected boolean isDisconnectAudioDisabled() { return false; }
}
