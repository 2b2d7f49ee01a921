/*
 * Binds action-sheet menu rows, choosing one of five row layouts from each item's action code.
 * getItemViewType maps the action code to an ItemType ordinal, and onCreateViewHolder inflates the
 * layout for that ordinal. bind dispatches by the same codes to one of four binders, and any other
 * code, including the whiteboard code, goes through the plain menu binder. Each binder that sets a
 * click handler passes the holder's current adapter position to mListener. The recording row reads
 * live recording state from the conference controller each time it is bound.
 */
package com.belrozo.videobox.confapp.meeting.actionsheet;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.RecordMgr;
import com.belrozo.videobox.conference.jni.confinst.IConfStatus;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfContext;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfStatus;
import com.belrozo.videobox.view.AvatarView;

import us.zoom.proguard.ActionSheetEvent;
import us.zoom.proguard.BaseMenuActionSheetAdapter;
import us.zoom.proguard.BaseRecyclerAdapter;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.MeetingActions;
import us.zoom.proguard.PermissionUtils;
import us.zoom.proguard.FeatureUtils;
import us.zoom.proguard.RecordMgrHelper;
import us.zoom.proguard.RecordingActions;
import us.zoom.proguard.ShareActionItem;
import us.zoom.proguard.ShareSourceInfo;
import us.zoom.proguard.StringUtils;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

public class ZmBaseMenuActionSheetAdapter <T extends ActionSheetEvent> extends BaseMenuActionSheetAdapter<T> {

    /**
     * The ordinals are the view-type integers. Both getItemViewType and onCreateViewHolder compare
     * by ordinal, so reordering the constants keeps them consistent with each other.
     */
    public enum ItemType {
        ITEM_TYPE_MENU,
        ITEM_TYPE_RECORD,
        ITEM_TYPE_MULTI_SHARE_USER,
        ITEM_TYPE_WHITEBOARD,
        ITEM_TYPE_INVITE_INPUT,
    }

    public ZmBaseMenuActionSheetAdapter(Context context) {
        super(context);
    }


    /**
     * The typed message reaches the listener through the item itself: on send, the text is written
     * into the item's label before onItemClick fires, so the listener reads the message from the
     * label.
     */
    private void bindInviteInput(BaseRecyclerAdapter.ActionSheetViewHolder holder, T item) {
        if (!(item instanceof ShareActionItem)) {
            return;
        }
        EditText inputEdit = holder.itemView.findViewById(R.id.edtMessage);
        ImageButton sendButton = holder.itemView.findViewById(R.id.btnSend);

        // Only these two icons replace the send button's image and background; any other icon
        // leaves the layout's own button look.
        if (item.getIconRes() == R.drawable.zm_sip_income_send_msg
                || item.getIconRes() == R.drawable.zm_sip_income_send_sms) {
            sendButton.setImageResource(item.getIconRes());
            sendButton.setBackgroundResource(R.drawable.zm_sip_income_input_send_btn_bg);
        }

        // The button is disabled at every bind, and the watcher below enables it again once the
        // field holds text.
        sendButton.setEnabled(false);
        // The current watcher is kept in the EditText's tag under the edtMessage id. Removing the
        // previous one before adding a new one stops a recycled row from piling up watchers that
        // would each toggle an older button.
        Object oldWatcher = inputEdit.getTag(R.id.edtMessage);
        if (oldWatcher instanceof TextWatcher) {
            inputEdit.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, typing "hi" enables send, and deleting back to empty disables it.
                sendButton.setEnabled(!StringUtils.isEmpty(s));
            }
        };
        inputEdit.addTextChangedListener(watcher);
        inputEdit.setTag(R.id.edtMessage, watcher);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    item.setLabel(inputEdit.getText().toString());
                    // The position is read at click time, so it stays correct after rows are
                    // inserted or moved since binding.
                    mListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });

    }

    /**
     * Each view is null-checked, so layouts without a description or icon view, such as the
     * whiteboard layout, can bind through this method.
     */
    private void bindMenuItem(BaseRecyclerAdapter.ActionSheetViewHolder holder, T rq) {
        TextView menuText = holder.itemView.findViewById(R.id.menu_text);
        ImageView menuIcon = holder.itemView.findViewById(R.id.menu_icon);
        TextView menuDesc = holder.itemView.findViewById(R.id.menu_desc);
        if (menuText != null) {
            menuText.setText(rq.getLabel());
            // A color of 0 means no custom color was set, so the text keeps its current color.
            if (rq.getTextColor() != 0) {
                menuText.setTextColor(rq.getTextColor());
            }
            menuText.setEnabled(!rq.isDisable());
        }
        if (menuIcon != null) {
            if (rq.isShowIcon()) {
                // An icon resource of -1 means there is no resource id, and the item's drawable is
                // tried instead.
                if (rq.getIconRes() != -1) {
                    menuIcon.setImageResource(rq.getIconRes());
                } else if (rq.getIcon() != null) {
                    menuIcon.setImageDrawable(rq.getIcon());
                }
                menuIcon.setEnabled(!rq.isDisable());
                menuIcon.setVisibility(View.VISIBLE);
            } else {
                menuIcon.setVisibility(View.GONE);
            }
        }
        if (menuDesc != null) {
            // The sub label row is hidden when it is null or empty, so a plain item takes a single
            // line.
            if (!StringUtils.isEmptyOrNull(rq.getSubLabel())) {
                menuDesc.setText(rq.getSubLabel());
                menuDesc.setEnabled(!rq.isDisable());
                menuDesc.setVisibility(View.VISIBLE);
            } else {
                menuDesc.setVisibility(View.GONE);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    private void bindMultiShareItem(BaseRecyclerAdapter.ActionSheetViewHolder holder,
                                    T rq) {
        // The share source is stored as extra data under the multi-share action code. The user is
        // looked up in the user list for that source's instance type, and the row is left unbound
        // if the item type, source or user is missing.
        if (!(rq instanceof ShareActionItem)) {
            return;
        }
        // extra data stored under the multi-share user action (97)
        ShareSourceInfo shareSourceInfo = (ShareSourceInfo) ((ShareActionItem) rq).getExtraData(97);
        if(shareSourceInfo == null) {
            return;
        }
        CmmUser user = ConfController.getInstance().getUserList(shareSourceInfo.getInstType())
                .getUserById(shareSourceInfo.getUserId());
        if (user == null) {
            return;
        }

        AvatarView userAvatar = holder.itemView.findViewById(R.id.user_avatar);
        TextView userName = holder.itemView.findViewById(R.id.user_name);
        ImageView checkMark = holder.itemView.findViewById(R.id.icon_tick);
        // All three views must exist, or nothing in the row is set.
        if (userAvatar == null || userName == null || checkMark == null) return;


        String displayName = user.getScreenName();
        AvatarView.AvatarParams pa = new AvatarView.AvatarParams();
        pa.setName(displayName, displayName);
        IConfStatus status = ConfController.getInstance().getConfStatus();
        // The avatar is chosen in order: phone call-in user, then H.323 user, then the user's
        // small picture. When the conference status forbids avatars, an empty path is passed
        // instead of the picture path.
        if (user.isPureCallInUser()) {
            pa.setAvatarRes(R.drawable.avatar_phone_green, null);
        } else if (user.isH323User()) {
            pa.setAvatarRes(R.drawable.zm_h323_avatar, null);
        } else {
            if (status != null && !status.isAvatarAllowed()) {
                pa.setAvatarPath("");
            } else {
                pa.setAvatarPath(user.getSmallPicPath());
            }
        }
        userAvatar.setAvatarParams(pa);
        userName.setText(VideoBoxApplication.getNonNullInstance().getString(R.string.zm_content_choose_multi_share_action_sheet_315033, displayName));
        // The tick is shown when FeatureUtils.isSourceShareable returns true for this source's
        // instance type and user. INVISIBLE keeps its layout space, so names stay aligned across
        // rows.
        boolean canReceive = FeatureUtils.isSourceShareable(shareSourceInfo.getInstType(), shareSourceInfo.getUserId(), false);
        checkMark.setVisibility(canReceive ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });


    }

    /**
     * The click handlers are set before the state checks, so they are in place even when an early
     * return below skips the display update.
     */
    private void bindRecordingItem(BaseRecyclerAdapter.ActionSheetViewHolder holder) {
        ImageView imgRecording = holder.itemView.findViewById(R.id.imgRecording);
        ImageView btnPausedRecord = holder.itemView.findViewById(R.id.btn_pause_record);
        ImageView btnStopRecord = holder.itemView.findViewById(R.id.btn_stop_record);
        ProgressBar progressStartingRecord = holder.itemView.findViewById(R.id.progressStartingRecord);
        TextView txtRecordStatus = holder.itemView.findViewById(R.id.txtRecordStatus);

        // After the permission check, the click swaps the button's icon and content description to
        // the opposite state, judged by isCMRPaused. Nothing changes when there is no record
        // manager or the permission check fails.
        btnPausedRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordMgr recordMgr = RecordMgrHelper.getRecordMgr();
                if (recordMgr != null) {
                    if (recordMgr.isCMRPaused()) {
                        if (!PermissionUtils.canResumeRecord()) {
                            return;
                        }
                        btnPausedRecord.setImageResource(R.drawable.zm_record_btn_pause);
                        btnPausedRecord.setContentDescription(mContext.getString(R.string.zm_record_btn_pause));
                    } else {
                        if (mContext == null || !PermissionUtils.canPauseRecord()) {
                            return;
                        }
                        btnPausedRecord.setImageResource(R.drawable.zm_record_btn_resume);
                        btnPausedRecord.setContentDescription(mContext.getString(R.string.zm_record_btn_resume));
                    }
                }
            }
        });

        btnStopRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping needs a ZMActivity context; stopRecord runs before afterStopRecord.
                if (mContext instanceof ZMActivity) {
                    RecordingActions.stopRecord((ZMActivity) mContext);
                    MeetingActions.afterStopRecord((ZMActivity) mContext);
                }
            }
        });

        ConfController cc = ConfController.getInstance();
        RecordMgr recordMrg = cc.getConfInst().getRecordMgr();
        // A missing record manager or conference status leaves the row exactly as it was last
        // bound.
        if (recordMrg == null) {
            return;
        }
        IDefaultConfStatus confStatus = cc
                .getDefaultConfStatus();
        if (confStatus == null) {
            return;
        }
        boolean isCMRRecordStarted = recordMrg.isRecordingInProgress();
        // The whole row is shown only while a recording is in progress and is GONE otherwise, so
        // it takes no space when idle.
        if (isCMRRecordStarted) {
            holder.itemView.setVisibility(View.VISIBLE);
            // While connecting, only the preparing text is shown. The buttons are INVISIBLE rather
            // than GONE, so they keep their space.
            if (confStatus.isCMRInConnecting()) {
                imgRecording.setVisibility(View.GONE);
                btnPausedRecord.setVisibility(View.INVISIBLE);
                btnStopRecord.setVisibility(View.INVISIBLE);
                progressStartingRecord.setVisibility(View.GONE);
                txtRecordStatus.setText(R.string.zm_record_status_preparing);
            } else {
                if (recordMrg.isCMRPaused()) {
                    imgRecording.setVisibility(View.GONE);
                    txtRecordStatus.setText(R.string.zm_record_status_paused);
                } else {
                    imgRecording.setVisibility(View.VISIBLE);
                    txtRecordStatus.setText(R.string.zm_record_status_recording);
                }
                IDefaultConfContext defaultConfContext = cc.getDefaultConfContext();
                // If the conference forbids manually stopping automatic recording and the
                // recording is running, both buttons are hidden. When it is paused, they stay
                // visible so the recording can be resumed.
                if (defaultConfContext != null
                        && defaultConfContext.isAutoCMRForbidManualStop()
                        && !recordMrg.isCMRPaused()) {
                    btnPausedRecord.setVisibility(View.INVISIBLE);
                    btnStopRecord.setVisibility(View.INVISIBLE);
                } else {
                    btnPausedRecord.setVisibility(View.VISIBLE);
                    btnStopRecord.setVisibility(View.VISIBLE);
                    // The icon and description show the action that is available: resume when
                    // paused, pause when recording.
                    btnPausedRecord.setImageResource(recordMrg.isCMRPaused() ? R.drawable.zm_record_btn_resume : R.drawable.zm_record_btn_pause);
                    btnPausedRecord.setContentDescription(recordMrg.isCMRPaused() ? mContext.getString(R.string.zm_record_btn_resume) : mContext.getString(R.string.zm_record_btn_pause));
                    btnStopRecord.setContentDescription(mContext.getString(R.string.zm_record_btn_stop_record));
                }
                progressStartingRecord.setVisibility(View.GONE);
            }
        } else {
            holder.itemView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bind(BaseRecyclerAdapter.ActionSheetViewHolder holder, T rq) {
        // A null holder or item leaves the row unbound.
        if (holder == null || rq == null) {
            return;
        }
        // 36: recording, 97: multi-share user, 102: invite call message input
        if (rq.getAction() == 36) {
            bindRecordingItem(holder);
        } else if (rq.getAction() == 97){
            bindMultiShareItem(holder,rq);
        } else if(rq.getAction() == 102) {
            bindInviteInput(holder, rq);
        } else {
            // Whiteboard rows (93) get their own layout in onCreateViewHolder but are bound here
            // like any plain menu item.
            bindMenuItem(holder, rq);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null item falls through to ITEM_TYPE_MENU.
        ActionSheetEvent item = (ActionSheetEvent) getItem(position);
        ItemType type = ItemType.ITEM_TYPE_MENU;
        // 93: whiteboard
        if (item != null && item.getAction() == 36) {
            type = ItemType.ITEM_TYPE_RECORD;
        }else if(item !=null && item.getAction() == 93){
            type = ItemType.ITEM_TYPE_WHITEBOARD;
        }else if(item !=null && item.getAction() == 97){
            type = ItemType.ITEM_TYPE_MULTI_SHARE_USER;
        } else  if(item != null && item.getAction() == 102) {
            type = ItemType.ITEM_TYPE_INVITE_INPUT;
        }
        // The ordinal is what onCreateViewHolder receives and matches against the same ItemType
        // ordinals.
        return type.ordinal();
    }

    @Override
    public BaseRecyclerAdapter.ActionSheetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // Each layout must contain the view ids its binder looks up. The menu binder skips missing
        // views, but the recording binder uses its views without null checks.
        if (viewType == ItemType.ITEM_TYPE_MENU.ordinal()) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.zm_context_menu_item, parent, false);
        } else if (viewType == ItemType.ITEM_TYPE_RECORD.ordinal()) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.zm_item_more_record, parent, false);
        } else if (viewType == ItemType.ITEM_TYPE_WHITEBOARD.ordinal()){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.zm_context_menu_new_item, parent, false);
        } else if(viewType == ItemType.ITEM_TYPE_MULTI_SHARE_USER.ordinal()) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.zm_item_multi_share_user, parent, false);
        } else if(viewType == ItemType.ITEM_TYPE_INVITE_INPUT.ordinal()) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.zm_invite_call_input_menu_item, parent, false);
        }
        return new BaseRecyclerAdapter.ActionSheetViewHolder(view);
    }
}
