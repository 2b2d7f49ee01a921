/*
 * Shows a row of emoji buttons, a row of feedback buttons (yes, no, slower, faster, coffee) and a
 * raise-hand button, and passes each tap to an OnSelectListener as a numeric reaction code. init
 * reads the usage mode from XML, binds the views and sets their accessibility text. It then runs
 * refreshSkintone, refreshBtnVisibility and updateCurrentStatus in that order. selectedId records
 * the single feedback button shown as selected: onClick and updateCurrentStatus write it, and
 * refreshBtnState copies it onto the views. Which rows appear depends on the usage mode, on
 * whether the meeting is a webinar, and on conference settings read through singletons.
 */
package com.belrozo.videobox.confapp.meeting.reaction;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.gr.GRMgr;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfContext;
import com.belrozo.videobox.util.ZmSkinToneHelper;

import us.zoom.core.helper.ZMLog;
import us.zoom.proguard.MeetingUtils;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.ClickUtils;
import us.zoom.proguard.PermissionUtils;
import us.zoom.proguard.ZmAccessibilityUtil;
import us.zoom.proguard.ZmWebinarUtil;
import us.zoom.proguard.ZmMyselfHelper;
import us.zoom.proguard.ZmStringUtil;
import us.zoom.proguard.ZmCurrentUserHelper;
import us.zoom.proguard.ZmReactionUiHelper;
import us.zoom.proguard.ZmReactionTracker;
import us.zoom.videomeetings.R;

public class ZmEmojiReactionSendingPanel extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "ZmEmojiReactionSendingPanel";
    /**
     * Usage modes, read from the zm_usage attribute in init; a panel built without attributes
     * keeps USAGE_MORE.
     */
    public static final int USAGE_MORE = 0;
    public static final int USAGE_TOOLBAR = 1;
    public static final int USAGE_TOOLBAR_NEW = 2;
    
    /**
     * Edge length of the raise-hand icon in dp; refreshSkintone converts it to pixels before
     * setting bounds.
     */
    private static final int RAISE_HAND_DRAWABLE_SIZE_DP = 20;

    private int mUsage = USAGE_MORE;

    private View emojis;
    private ImageView mBtnHeart;
    private ImageView mBtnJoy;
    private ImageView mBtnOpenMouth;
    private ImageView mBtnTada;
    private ImageView mBtnClap;
    private ImageView mAudioIconForClap;
    private ImageView mBtnThumbup;
    private ImageView mBtnMore;
    private View mMoreArea;

    private View feedBacks;
    private TextView mBtnRaiseHand;

    private View yesBg;
    private View noBg;
    private View slowerBg;
    private View fasterBg;
    private View raiseHandBg;
    private View coffeeBg;

    /**
     * Holds the R.id of a btn* view (btnYes, btnNo, btnSlower, btnFaster, btnCoffee,
     * btnRaiseHand), not of the *Bg view that receives clicks, or -1 when nothing is selected;
     * only one value can be held, so at most one feedback button is selected.
     */
    private int selectedId = -1;

    /**
     * While this is null, onClick returns at once, so there is no listener call, no tracking and
     * no state refresh.
     */
    private OnSelectListener mListener;

    public ZmEmojiReactionSendingPanel(Context context) {
        super(context);
        init(context, null);
    }

    public ZmEmojiReactionSendingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ZmEmojiReactionSendingPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The layout must be inflated before any findViewById call below, or every lookup would
        // return null.
        inflate(context, R.layout.zm_emoji_reaction_sending_panel, this);
        
        if (attrs != null) {
            // recycle() returns the TypedArray to the framework, so the value is read first and
            // the array is not touched after this.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZmEmojiReactionSendingPanel);
            mUsage = a.getInt(R.styleable.ZmEmojiReactionSendingPanel_zm_usage, USAGE_MORE);
            a.recycle();
        }

        emojis = findViewById(R.id.emojis);
        mBtnHeart = (ImageView) findViewById(R.id.btnHeart);
        mBtnJoy = (ImageView) findViewById(R.id.btnJoy);
        mBtnOpenMouth = (ImageView) findViewById(R.id.btnOpenMouth);
        mBtnTada = (ImageView) findViewById(R.id.btnTada);
        mBtnClap = (ImageView) findViewById(R.id.btnClap);
        mBtnThumbup = (ImageView) findViewById(R.id.btnThumbup);
        mBtnMore = (ImageView) findViewById(R.id.btnMoreEmojis);
        mMoreArea = findViewById(R.id.moreArea);
        mAudioIconForClap = (ImageView) findViewById(R.id.audioIconForClap);

        feedBacks = findViewById(R.id.feedbacks);
        mBtnRaiseHand = (TextView) findViewById(R.id.btnRaiseHand);
        yesBg = findViewById(R.id.yesBg);
        noBg = findViewById(R.id.noBg);
        slowerBg = findViewById(R.id.slowerBg);
        fasterBg = findViewById(R.id.fasterBg);
        raiseHandBg = findViewById(R.id.raiseHandBg);
        coffeeBg = findViewById(R.id.coffeeBg);

        mBtnHeart.setOnClickListener(this);
        mBtnJoy.setOnClickListener(this);
        mBtnOpenMouth.setOnClickListener(this);
        mBtnTada.setOnClickListener(this);
        mBtnClap.setOnClickListener(this);
        mBtnThumbup.setOnClickListener(this);
        mBtnMore.setOnClickListener(this);

        // The *Bg containers receive the feedback clicks, not the inner btn* views; mBtnRaiseHand
        // only shows the label and icon.
        yesBg.setOnClickListener(this);
        noBg.setOnClickListener(this);
        slowerBg.setOnClickListener(this);
        fasterBg.setOnClickListener(this);
        raiseHandBg.setOnClickListener(this);
        coffeeBg.setOnClickListener(this);


        // Each description fills the shared button format string with the label of that feedback.
        if(getResources() != null) {
            yesBg.setContentDescription(getResources().getString(R.string.zm_accessibility_button_99142, getResources().getString(R.string.zm_mm_lbl_yes_12050)));
            noBg.setContentDescription(getResources().getString(R.string.zm_accessibility_button_99142, getResources().getString(R.string.zm_mm_lbl_no_12050)));
            slowerBg.setContentDescription(getResources().getString(R.string.zm_accessibility_button_99142, getResources().getString(R.string.zm_reaction_label_slow_234726)));
            fasterBg.setContentDescription(getResources().getString(R.string.zm_accessibility_button_99142, getResources().getString(R.string.zm_reaction_label_fast_234726)));
            raiseHandBg.setContentDescription(getResources().getString(R.string.zm_accessibility_button_99142, getResources().getString(R.string.zm_btn_raise_hand)));
            coffeeBg.setContentDescription(getResources().getString(R.string.zm_accessibility_button_99142, getResources().getString(R.string.zm_reaction_label_coffee_283801)));
        }

        // When clapping is audible, the audio icon is shown and ", audible" is appended to the
        // clap description; refreshBtnVisibility repeats the icon check later.
        if (mAudioIconForClap != null && mBtnClap != null) {
            if (isAudible()) {
                mAudioIconForClap.setVisibility(VISIBLE);
                mBtnClap.setContentDescription(
                        ZmStringUtil.concat(getResources().getString(R.string.zm_accessibility_btn_meeting_reactions_clap_122373),
                                ", audible"));
            } else {
                mAudioIconForClap.setVisibility(GONE);
                mBtnClap.setContentDescription(getResources().getString(R.string.zm_accessibility_btn_meeting_reactions_clap_122373));
            }
        }

        // refreshBtnVisibility needs mUsage, which is read above; updateCurrentStatus ends in
        // refreshBtnState, so the selection is drawn before the panel is first shown.
        refreshSkintone();
        refreshBtnVisibility();
        updateCurrentStatus();

    }


    /**
     * Returns true only when a conference context exists, audible emoji reactions are enabled, the
     * current user is known and that user is host; each failed check logs its reason and returns
     * false.
     */
    private boolean isAudible() {
        IDefaultConfContext confContext = ConfController.getInstance().getConfContext();
        if (confContext == null) {
            ZMLog.d(TAG, "isAudible() return false, confContext == null");
            return false;
        }

        if (!confContext.isEmojiAudibleReactionEnabled()) {
            ZMLog.d(TAG, "isAudible() return false, !confContext.isEmojiAudibleReactionEnabled()");
            return false;
        }

        CmmUser myself = ZmMyselfHelper.getMyself();
        if (myself == null) {
            ZMLog.d(TAG, "isAudible() return false, myself == null");
            return false;
        }

        if (!myself.isHost()) {
            ZMLog.d(TAG, "isAudible() return false, !myself.isHost()");
            return false;
        }

        ZMLog.d(TAG, "isAudible() return true");
        return true;
    }

    /**
     * A no-op adapter. Its onRaiseHand returns false, so a subclass that does not override it
     * leaves selectedId unchanged on raise-hand taps.
     */
    public static class SimpleOnSelectListener implements OnSelectListener {
        @Override
        public void onSelectVideoEmojiReaction(int emoji, int skinTone, boolean isNvfVideoEmojiReaction) {

        }

        @Override
        public void onSelectVideoEmojiReaction(String unified) {

        }

        @Override
        public boolean onRaiseHand(boolean isRaiseHand) {
            return false;
        }

        @Override
        public void onMoreEmojiClick() {

        }
    }

    /**
     * The int overload takes an emoji code, a skin tone and a flag that is true for the feedback
     * row and false for the emoji row; onRaiseHand returns whether the change was accepted.
     */
    public interface OnSelectListener {
        void onSelectVideoEmojiReaction(int emoji, int skinTone, boolean isNvfVideoEmojiReaction);
        void onSelectVideoEmojiReaction(String unified);
        boolean onRaiseHand(boolean isRaiseHand);
        void onMoreEmojiClick();
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        // -1 means no click is tracked; the More button and raise hand never set a tracking id.
        int updateFeedBackId = -1;
        // The heart, joy, open-mouth and tada buttons send fixed codes 3 to 6 with skin tone 1;
        // clap and thumbs-up pass the user's current skin tone.
        if (v.getId() == R.id.btnHeart) {
            updateFeedBackId = 97;
            mListener.onSelectVideoEmojiReaction(3, 1, false);
        } else if (v.getId() == R.id.btnJoy) {
            updateFeedBackId = 98;
            mListener.onSelectVideoEmojiReaction(4, 1, false);
        } else if (v.getId() == R.id.btnOpenMouth) {
            updateFeedBackId = 99;
            mListener.onSelectVideoEmojiReaction(5, 1, false);
        } else if (v.getId() == R.id.btnTada) {
            updateFeedBackId = 100;
            mListener.onSelectVideoEmojiReaction(6, 1, false);
        } else if (v.getId() == R.id.btnClap) {
            updateFeedBackId = 92;
            /*
             * check if needs play audio of clap.
             */
            if (isAudible()) {
                // When audible, a clap is sent as code 7 instead of 1, so hosts with audible
                // reactions enabled send a different reaction.
                mListener.onSelectVideoEmojiReaction(7, ZmSkinToneHelper.getSkinTone(), false);
            } else {
                mListener.onSelectVideoEmojiReaction(1, ZmSkinToneHelper.getSkinTone(), false);
            }
        } else if (v.getId() == R.id.btnThumbup) {
            updateFeedBackId = 90;
            mListener.onSelectVideoEmojiReaction(2, ZmSkinToneHelper.getSkinTone(), false);
        } else if (v.getId() == R.id.btnMoreEmojis) {
            mListener.onMoreEmojiClick();
        } else if (v.getId() == R.id.yesBg) {
            // Each feedback button toggles. A tap on the selected one sends 0 and clears the
            // selection, and updateCurrentStatus also maps feedback 0 to no selection. Any other
            // tap sends that button's code and selects it. For example, with yes selected, a tap
            // on noBg sends 3 and sets selectedId to btnNo, which also deselects yes.
            if (selectedId == R.id.btnYes) {
                mListener.onSelectVideoEmojiReaction(0, 1, true);
                selectedId = -1;
            } else {
                mListener.onSelectVideoEmojiReaction(2, 1, true);
                updateFeedBackId = 84;
                selectedId = R.id.btnYes;
            }
        } else if (v.getId() == R.id.noBg) {
            if (selectedId == R.id.btnNo) {
                mListener.onSelectVideoEmojiReaction(0, 1, true);
                selectedId = -1;
            } else {
                mListener.onSelectVideoEmojiReaction(3, 1, true);
                updateFeedBackId = 85;
                selectedId = R.id.btnNo;
            }
        } else if (v.getId() == R.id.slowerBg) {
            if (selectedId == R.id.btnSlower) {
                mListener.onSelectVideoEmojiReaction(0, 1, true);
                selectedId = -1;
            } else {
                mListener.onSelectVideoEmojiReaction(5, 1, true);
                updateFeedBackId = 86;
                selectedId = R.id.btnSlower;
            }
        } else if (v.getId() == R.id.fasterBg) {
            if (selectedId == R.id.btnFaster) {
                mListener.onSelectVideoEmojiReaction(0, 1, true);
                selectedId = -1;
            } else {
                mListener.onSelectVideoEmojiReaction(4, 1, true);
                updateFeedBackId = 87;
                selectedId = R.id.btnFaster;
            }
        } else if (v.getId() == R.id.coffeeBg) {
            if (selectedId == R.id.btnCoffee) {
                mListener.onSelectVideoEmojiReaction(0, 1, true);
                selectedId = -1;
            } else {
                mListener.onSelectVideoEmojiReaction(9, 1, true);
                updateFeedBackId = 93;
                selectedId = R.id.btnCoffee;
            }
        } else if (v.getId() == R.id.raiseHandBg) {
            // Raise hand changes the selection only when the listener returns true, so a refused
            // request leaves the button as it was.
            if (selectedId == R.id.btnRaiseHand) {
                if (mListener.onRaiseHand(false)) {
                    selectedId = -1;
                }
            } else {
                if (mListener.onRaiseHand(true)) {
                    selectedId = R.id.btnRaiseHand;
                }
            }
        }

        if (-1 != updateFeedBackId) {
            ZmReactionTracker.trackReactionClick(updateFeedBackId);
        }

        // This and the refresh below run after every click handled with a listener, including More
        // and taps that changed nothing.
        ZmReactionUiHelper.onReactionPanelClicked();

        refreshBtnState();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Fires only when this panel itself becomes visible, not an ancestor, in toolbar mode with
        // accessibility on; focus then moves to the clap button.
        if (this == changedView
            && ZmAccessibilityUtil.isAccessibilityEnabled(getContext())
            && mUsage == USAGE_TOOLBAR
            && visibility == VISIBLE
        ) {
            if (mBtnClap != null) {
                ZmAccessibilityUtil.requestAccessibilityFocus(mBtnClap);
            }
        }
    }

    /**
     * Each feedback container is marked selected only if selectedId matches its btn* id. The
     * raise-hand label and description switch to "lower hand" while it is selected.
     */
    public void refreshBtnState() {
        if (yesBg != null) {
            yesBg.setSelected(selectedId == R.id.btnYes);
        }

        if (noBg != null) {
            noBg.setSelected(selectedId == R.id.btnNo);
        }

        if (slowerBg != null) {
            slowerBg.setSelected(selectedId == R.id.btnSlower);
        }

        if (fasterBg != null) {
            fasterBg.setSelected(selectedId == R.id.btnFaster);
        }

        if (coffeeBg != null) {
            coffeeBg.setSelected(selectedId == R.id.btnCoffee);
        }

        if (raiseHandBg != null) {
            raiseHandBg.setSelected(selectedId == R.id.btnRaiseHand);
        }

        if (mBtnRaiseHand != null && getResources() != null) {
            if (selectedId == R.id.btnRaiseHand) {
                mBtnRaiseHand.setText(R.string.zm_btn_lower_hand);
                raiseHandBg.setContentDescription(getResources().getString(R.string.zm_accessibility_button_99142, getResources().getString(R.string.zm_btn_lower_hand)));
            } else {
                mBtnRaiseHand.setText(R.string.zm_btn_raise_hand);
                raiseHandBg.setContentDescription(getResources().getString(R.string.zm_accessibility_button_99142, getResources().getString(R.string.zm_btn_raise_hand)));
            }
        }
    }

    /**
     * The audio icon follows isAudible. If any of the four area views is missing, no area
     * visibility is changed.
     */
    public void refreshBtnVisibility() {
        if (mAudioIconForClap != null) {
            mAudioIconForClap.setVisibility(isAudible() ? View.VISIBLE : View.GONE);
        }

        if (emojis == null || feedBacks == null || raiseHandBg == null || mMoreArea == null) {
            return;
        }

        // USAGE_MORE in a webinar shows emojis only to non-attendees and only while bullet emoji
        // are allowed, and hides feedback and More. Raise hand needs both permission and allowed
        // bullet emoji in a view-only meeting; otherwise it is hidden only while in GR.
        if (mUsage == USAGE_MORE) {
            /*
             * emoji reaction area
             */
            if (MeetingUtils.isWebinar()) {
                emojis.setVisibility(!ZmWebinarUtil.isWebinarAttendee()
                        && ZmEmojiReactionMgr.getInstance().getBulletEmojiCtrl().isBulletEmojiAllowdNow() ? VISIBLE : GONE);
                feedBacks.setVisibility(GONE);
                if (ConfController.getInstance().getConfStatus().isViewOnlyMeeting()) {
                    raiseHandBg.setVisibility(
                            PermissionUtils.canRaiseHand() && ZmEmojiReactionMgr.getInstance().getBulletEmojiCtrl().isBulletEmojiAllowdNow()
                                    ? View.VISIBLE : View.GONE);
                } else {
                    raiseHandBg.setVisibility(GRMgr.getInstance().isInGR() ? GONE : VISIBLE);
                }
                mMoreArea.setVisibility(GONE);
            } else {
                // Outside webinars, the emoji and feedback rows follow the normal and NVF video
                // reaction switches, and raise hand is always shown.
                emojis.setVisibility(ZmEmojiReactionMgr.getInstance().getVideoEmojiCtrl().isNormalVideoEmojiReactionEnabled() ? VISIBLE : GONE);
                feedBacks.setVisibility(ZmEmojiReactionMgr.getInstance().getVideoEmojiCtrl().isNVFVideoEmojiReactionEnabled() ? VISIBLE : GONE);

                raiseHandBg.setVisibility(View.VISIBLE);
                IDefaultConfContext confContext = ConfController.getInstance().getConfContext();
                // With no conference context, mMoreArea keeps whatever visibility it already had.
                if (confContext == null) {
                    return;
                }
                mMoreArea.setVisibility(confContext.isUseAllEmojis() ? VISIBLE : GONE);
            }
        } else if (mUsage == USAGE_TOOLBAR) {
            emojis.setVisibility(VISIBLE);
            feedBacks.setVisibility(GONE);
            raiseHandBg.setVisibility(GONE);
            mMoreArea.setVisibility(GONE);
        } else if (mUsage == USAGE_TOOLBAR_NEW){
            /*
             * emoji reaction area
             */
            if (MeetingUtils.isWebinar()) {
                emojis.setVisibility(ZmEmojiReactionMgr.getInstance().getBulletEmojiCtrl().isBulletEmojiAllowdNow() ? VISIBLE : GONE);
                    feedBacks.setVisibility(GONE);
                    if (ConfController.getInstance().getConfStatus().isViewOnlyMeeting()) {
                        raiseHandBg.setVisibility(
                                PermissionUtils.canRaiseHand() ? View.VISIBLE : View.GONE);
                    } else {
                        raiseHandBg.setVisibility(GRMgr.getInstance().isInGR() ? GONE : VISIBLE);
                    }
                    mMoreArea.setVisibility(GONE);
            } else {
                emojis.setVisibility(ZmEmojiReactionMgr.getInstance().getVideoEmojiCtrl().isNormalVideoEmojiReactionEnabled() ? VISIBLE : GONE);
                feedBacks.setVisibility(ZmEmojiReactionMgr.getInstance().getVideoEmojiCtrl().isNVFVideoEmojiReactionEnabled() ? VISIBLE : GONE);
    
                raiseHandBg.setVisibility(View.VISIBLE);
                IDefaultConfContext confContext = ConfController.getInstance().getConfContext();
                if (confContext == null) {
                    return;
                }
                mMoreArea.setVisibility(confContext.isUseAllEmojis() ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Clap and thumbs-up take the drawables for codes 1 and 2 at the current skin tone, the same
     * codes onClick sends for them when clapping is not audible.
     */
    public void refreshSkintone() {
        int skinTone = ZmSkinToneHelper.getSkinTone();
        if (mBtnClap != null) {
            Drawable clapDrawable = ZmEmojiReactionMgr.getInstance().getEmojiDrawableCtrl().getNormalVideoReactionDrawable(
                    1, skinTone);
            mBtnClap.setImageDrawable(clapDrawable);
        }

        if (mBtnThumbup != null) {
            Drawable thumbsUpDrawable = ZmEmojiReactionMgr.getInstance().getEmojiDrawableCtrl().getNormalVideoReactionDrawable(
                    2, skinTone);
            mBtnThumbup.setImageDrawable(thumbsUpDrawable);
        }

        if (mBtnRaiseHand != null) {
            Drawable raiseHand = ZmEmojiReactionMgr.getInstance().getEmojiDrawableCtrl().getRaiseHandVideoReactionDrawable(skinTone);
            if (raiseHand != null) {
                // setCompoundDrawables draws with the bounds the drawable already has, so a square
                // of 20 dp in pixels is set first; a null drawable leaves the old icon.
                int size = ClickUtils.dip2px(getContext(), RAISE_HAND_DRAWABLE_SIZE_DP);
                raiseHand.setBounds(0, 0, size, size);
                mBtnRaiseHand.setCompoundDrawables(raiseHand, null, null, null);
            }
        }


    }

    /**
     * Setting a listener does not refresh the view; a null listener turns clicks off.
     */
    public void setListener(OnSelectListener listener) {
        mListener = listener;
    }

    /**
     * Rebuilds selectedId from the current user, then redraws. When no user is found, the
     * selection is kept and only redrawn.
     */
    public void updateCurrentStatus() {
        CmmUser myself = ZmCurrentUserHelper.getCurrentUser();
        if (myself != null) {
            // map the user's current feedback to its button
            switch (myself.getFeedback()) {
                case 2:
                    selectedId = R.id.btnYes;
                    break;
                case 3:
                    selectedId = R.id.btnNo;
                    break;
                case 5:
                    selectedId = R.id.btnSlower;
                    break;
                case 4:
                    selectedId = R.id.btnFaster;
                    break;
                case 1:
                    selectedId = R.id.btnRaiseHand;
                    break;
                case 9:
                    selectedId = R.id.btnCoffee;
                    break;
                case 0:
                    selectedId = -1;
                    break;
            }

            // Raise-hand state overrides the feedback mapping. Attendees are checked through
            // PermissionUtils and everyone else through the user's own raise-hand flag. For
            // example, feedback 2 with a raised hand ends as btnRaiseHand, not btnYes.
            if (ZmWebinarUtil.isWebinarAttendee()) {
                if (PermissionUtils.isHandRaised()) {
                    selectedId = R.id.btnRaiseHand;
                }
            } else if (myself.getRaiseHandState()) {
                selectedId = R.id.btnRaiseHand;
            }
        }

        refreshBtnState();
    }
}
