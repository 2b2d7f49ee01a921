/*
 * Renders a chat message card for a scheduled meeting: date and time, topic, a status label, a
 * start or join button, attendee avatars and a running elapsed-time counter. setMmMessageItem
 * stores the item's meeting data and calls bindMeetingInfo, which runs updateStatus first. When
 * status bit 0x01 is set, updateStatus calls loadAttendees, which fills attendees and starts an
 * ElapsedTimer, and only after that does binding show the member count and avatars. The timer is
 * restarted on attach while bit 0x01 is set and stopped on detach. Button taps ask
 * ScheduleChannelMeetingMgr to join and report success to the listener given to
 * setMmScheduleMeetingCallback.
 */
package com.belrozo.videobox.view.mm.message;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrozo.cmmlib.CmmTime;
import com.belrozo.videobox.model.ZmBuddyMetaInfo;
import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.mm.ScheduleChannelMeetingMgr;
import com.belrozo.videobox.ptapp.mm.ZMBuddySyncInstance;
import com.belrozo.videobox.view.AvatarView;
import com.belrozo.videobox.view.mm.AbsMessageView;
import com.belrozo.videobox.view.mm.MMMessageItem;

import java.util.Collection;
import java.util.List;

import us.zoom.core.helper.ZMLog;
import us.zoom.proguard.BuddyAvatarUtils;
import us.zoom.proguard.ClickUtils;
import us.zoom.proguard.CollectionsUtils;
import us.zoom.proguard.MessengerHelper;
import us.zoom.proguard.MessengerUtils;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.TimeFormatUtils;
import us.zoom.videomeetings.R;

public class MMScheduleMeetingView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "ScheduleMeetingView";

    private TextView statusText;
    private View timerPanel;
    private TextView durationText;
    private TextView joinedCountText;
    private TextView dateText;
    private TextView meetingTimeText;
    private TextView titleText;
    private LinearLayout membersPanel;
    private TextView moreCountText;
    private LinearLayout avatarPanel;
    private TextView actionButton;

    /**
     * meetingInfo, messageTime, attendees, status and messageId hold the last bound item; status
     * is the meeting status cast to int and read as bit flags.
     */
    private IMProtos.ScheduleMeetingInfo meetingInfo;
    private long messageTime;
    private List<String> attendees;
    private int status;
    private String messageId;
    private AbsMessageView.ScheduleMeetingListener callback;

    /**
     * Package-private; created lazily by loadAttendees and reused by later items bound to this
     * view.
     */
    ElapsedTimer timer;

    public MMScheduleMeetingView(Context context) {
        super(context);
        initView();
    }

    public MMScheduleMeetingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MMScheduleMeetingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public MMScheduleMeetingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    protected void initView() {
        inflate(getContext(), R.layout.zm_meeting_schedule, this);
        statusText = findViewById(R.id.txtStatus);
        timerPanel = findViewById(R.id.timerPanel);
        durationText = findViewById(R.id.txtDuration);
        joinedCountText = findViewById(R.id.txtJoinedCount);
        dateText = findViewById(R.id.txtDate);
        meetingTimeText = findViewById(R.id.txtMeetingTime);
        titleText = findViewById(R.id.txtMeetingTitle);
        membersPanel = findViewById(R.id.panelMembers);
        moreCountText = findViewById(R.id.txtMoreCount);
        avatarPanel = findViewById(R.id.panelAvatars);
        actionButton = findViewById(R.id.btnAction);
        // Only the action button gets its listener here; moreCountText gets one in updateAvatars.
        actionButton.setOnClickListener(this);
    }

    public void setMmMessageItem(MMMessageItem messageItem) {
        meetingInfo = messageItem.getScheduleMeetingInfo();
        messageTime = messageItem.getMessageTime();
        // Cleared so a reused view never shows the previous item's attendees; only loadAttendees
        // fills it again. With null meeting info the method returns and the views keep their old
        // content.
        attendees = null;
        messageId = messageItem.messageId;
        if (meetingInfo == null) {
            return;
        }
        status = (int) meetingInfo.getStatus();

        bindMeetingInfo();
    }

    private void updateStatus() {
        if (meetingInfo == null) {
            return;
        }

        // These steps set a baseline: label and timer hidden, strike-through removed, Start shown
        // for the host only. The branches below only change this baseline, so a reused view
        // carries nothing over from an earlier status.
        if (statusText != null) {
            statusText.setVisibility(View.GONE);
        }

        if (timerPanel != null) {
            timerPanel.setVisibility(View.GONE);
        }

        if (titleText != null) {
            titleText.setPaintFlags(titleText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        if (actionButton != null) {
            if (MessengerUtils.isMyself(meetingInfo.getHostId())) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(getContext().getString(R.string.zm_btn_start));
            } else {
                actionButton.setVisibility(View.GONE);
            }
        }

        if (status == 0) {
            // it's new
            long delta = CmmTime.getMMNow() - meetingInfo.getScheduleTime();
            if (delta < 24 * 60 * 60 * 1000 && delta > 0) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.zm_schedule_meeting_status_new_311995);
                statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.zm_schedule_meeting_new));
            }
        } else if ((status & 0x01) == 0x01) {
            statusText.setVisibility(View.GONE);
            if (timerPanel != null) {
                timerPanel.setVisibility(View.VISIBLE);
            }

            if (actionButton != null) {
                if (!MessengerUtils.isMyself(meetingInfo.getHostId())) {
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText(getContext().getString(R.string.zm_lbl_join_a_meeting_21854));
                }
            }

            // The only call that fills attendees, so the members panel and avatars appear only for
            // this status.
            loadAttendees();

        } else if ((status & 0x02) == 0x02) {
            statusText.setVisibility(View.GONE);
            if (timer != null) {
                // Stops a timer left running by an earlier bind of this view.
                timer.stop();
            }
            if (actionButton != null) {
                actionButton.setVisibility(View.GONE);
            }
        }

        // Tested apart from the bits above, so these labels replace any label set earlier. With
        // 0x04 and 0x08 both set, only the changed label shows and the title is not struck
        // through.
        if ((status & 0x04) == 0x04) {
            // changed.
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.zm_schedule_meeting_status_changed_311995);
            statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.zm_schedule_meeting_changed));
        } else if ((status & 0x08) == 0x08) {
            // cancelled
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.zm_schedule_meeting_status_cancelled_311995);
            statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.zm_schedule_meeting_now));
            if (titleText != null) {
                // strike through the title
                titleText.setPaintFlags(titleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            if (actionButton != null) {
                actionButton.setVisibility(View.GONE);
            }
        }
    }

    private void loadAttendees() {
        // Without a manager or meeting info, attendees stays null and no timer starts.
        ScheduleChannelMeetingMgr scheduleChannelMeetingMgr = MessengerHelper.getScheduleChannelMeetingMgr();
        if (scheduleChannelMeetingMgr == null
                || meetingInfo == null) {
            return;
        }

        if (timer == null) {
            timer = new ElapsedTimer();
        }
        // Searches with an empty query under the meeting number; the timer counts from
        // messageTime, not from the meeting's schedule time.
        attendees = scheduleChannelMeetingMgr.searchMeetingAttendees("", meetingInfo.getNumber());
        // Each load sets a new listener, replacing the one from the previous bind.
        timer.setCallback(new ElapsedTimeListener() {
            @Override
            public void onTimeChanged(String text) {
                if (durationText != null) {
                    durationText.setText(text);
                }
            }});

        timer.setStartTime(messageTime);
        timer.start();
    }

    private void bindMeetingInfo() {
        if (meetingInfo == null) {
            return;
        }

        ZMLog.w(TAG, "mScheduleMeetingInfo _type:" + meetingInfo.getType());

        updateStatus();

        if (meetingTimeText != null && dateText != null) {
            // A start and end time of zero are shown as a recurring meeting; the time text is made
            // INVISIBLE rather than GONE, so it keeps its layout space.
            if (meetingInfo.getStartTime() == 0 && meetingInfo.getEndTime() == 0) {
                dateText.setText(getContext().getString(R.string.zm_schedule_meeting_recurring_397534));
                meetingTimeText.setVisibility(View.INVISIBLE);
            } else {
                dateText.setText(TimeFormatUtils.formatDate(getContext(), meetingInfo.getStartTime()));
                meetingTimeText.setVisibility(View.VISIBLE);
                String startTimeString = TimeFormatUtils.formatTime(getContext(), meetingInfo.getStartTime());
                String endTimeString = TimeFormatUtils.formatTime(getContext(), meetingInfo.getEndTime());

                String timezone = TimeFormatUtils.formatTimeZone(getContext(), meetingInfo.getStartTime(), meetingInfo.getEndTime());
                meetingTimeText.setText(getContext().getString(R.string.zm_schedule_meeting_duration_311995,
                        startTimeString, endTimeString, timezone));
            }
        }

        if (titleText != null) {
            titleText.setText(meetingInfo.getTopic());
        }

        if (membersPanel != null) {
            // Null or empty attendees hide the panel; this is the case for every status without
            // bit 0x01.
            if (CollectionsUtils.isEmpty(attendees)) {
                membersPanel.setVisibility(View.GONE);
            } else {
                membersPanel.setVisibility(View.VISIBLE);

                if (joinedCountText != null) {
                    // The size both selects the plural form and fills the number in the text.
                    String text = getContext().getResources().getQuantityString(
                            R.plurals.zm_schedule_meeting_member_joined_311995,
                            attendees.size(),
                            attendees.size());
                    joinedCountText.setText(text);
                }
            }
        }

        updateAvatars();
    }

    private void updateAvatars() {
        if (avatarPanel == null
                || membersPanel == null
                || meetingInfo == null
                || CollectionsUtils.isEmpty((Collection) attendees)) {
            return;
        }

        // Shows at most 7 avatars, each 24 dp square with a 4 dp right margin. The panel grows by
        // adding views and hides extra children instead of removing them, so they are reused
        // later. With 3 children and 10 attendees, 4 views are added; with 7 children and 2
        // attendees, children 2 to 6 are hidden.
        int sizePx = ClickUtils.dpToPx(getContext(), 24.0f);
        int workSize = Math.min(7, attendees.size());
        int operatingSize = avatarPanel.getChildCount();
        if (operatingSize < workSize) {
            for (int i = 0; i < workSize - operatingSize; ++i) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sizePx, sizePx);
                layoutParams.rightMargin = ClickUtils.dpToPx(getContext(), 4.0f);
                avatarPanel.addView(new AvatarView(getContext()), layoutParams);
            }
        } else if (avatarPanel.getChildCount() > workSize) {
            for (int i = workSize; i < avatarPanel.getChildCount(); ++i) {
                View view = avatarPanel.getChildAt(i);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }

        for (int i = 0; i < workSize; ++i) {
            // Each child is cast to AvatarView and made visible again in case an earlier bind hid
            // it.
            AvatarView avatarView = (AvatarView)avatarPanel.getChildAt(i);
            avatarView.setVisibility(View.VISIBLE);

            String userId = attendees.get(i);
            ZmBuddyMetaInfo buddyMetaInfo = null;
            // An empty id, an unknown buddy or failed params fall back to the no-avatar drawable.
            if (!StringUtils.isEmptyOrNull(userId)) {
                buddyMetaInfo = ZMBuddySyncInstance.getInsatance().getBuddyByJid(userId);
            }
            AvatarView.AvatarParams avatarParams = null;
            if (buddyMetaInfo != null) {
                avatarParams = BuddyAvatarUtils.createAvatarParams(buddyMetaInfo);
            }
            if (avatarParams == null) {
                avatarParams = new AvatarView.AvatarParams().setResource(R.drawable.zm_no_avatar, null);
            }
            avatarView.setAvatar(avatarParams);
        }

        if (moreCountText != null) {
            // Counts attendees beyond the 7 shown: 10 shows "+3", 106 shows "+99", and 107 or more
            // shows "99+".
            if (attendees.size() > 7) {
                moreCountText.setVisibility(View.VISIBLE);
                if (attendees.size() > 106) {
                    moreCountText.setText("99+");
                } else {
                    moreCountText.setText("+" + (attendees.size() - 7));
                }
                moreCountText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            // Passes the meeting number and 0 to the listener; nothing happens
                            // when no listener is set.
                            callback.onShowMembers(
                                    meetingInfo.getNumber(),
                                    0);
                        }
                    }
                });
            } else {
                moreCountText.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Host and non-host both call joinMeeting with the same arguments; only the reported event
        // differs. Nothing is reported when the join returns false or no listener is set.
        ScheduleChannelMeetingMgr scheduleChannelMeetingMgr = MessengerHelper.getScheduleChannelMeetingMgr();
        if (scheduleChannelMeetingMgr == null
            || meetingInfo == null) {
            return;
        }
        if (MessengerUtils.isMyself(meetingInfo.getHostId())) {
            if (scheduleChannelMeetingMgr.joinMeeting(
                    messageId,
                    meetingInfo.getNumber(), meetingInfo.getPassword())) {
                if (callback != null) {
                    callback.onStartMeeting(messageId, meetingInfo);
                }
            }
        } else {
            if (scheduleChannelMeetingMgr.joinMeeting(
                    messageId,
                    meetingInfo.getNumber(), meetingInfo.getPassword())) {
                if (callback != null) {
                    callback.onJoinMeeting(messageId, meetingInfo);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts ticking after reattach only for bit 0x01, where loadAttendees created the
        // timer; the shown time stays correct because each tick adds the real time that passed.
        if (timer != null && meetingInfo != null && (status & 0x01) == 0x01) {
            timer.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.stop();
        }
    }

    public void setMmScheduleMeetingCallback(AbsMessageView.ScheduleMeetingListener callback) {
        this.callback = callback;
    }

    /**
     * Counts up from startTime and reports the elapsed time once a second as mm:ss, or as hh:mm:ss
     * from one hour on. Ticks stop rescheduling themselves while no callback is set.
     */
    static class ElapsedTimer {
        private final Handler handler = new Handler();
        private ElapsedTimeListener callback;
        private long startTime;
        private long currentTime;
        private long readAt;

        private final Runnable tickRunnable = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // currentTime moves on by the real time passed since the last tick, sleep
                    // included, not by a fixed second.
                    long now = SystemClock.elapsedRealtime();
                    currentTime += now - readAt;
                    readAt = now;
                    // A duration of 3,725,000 ms gives "01:02:05", and 65,000 ms gives "01:05".
                    long duration = currentTime - startTime;
                    if (duration >= 60 * 60 * 1000) {
                        callback.onTimeChanged(String.format("%02d:%02d:%02d",
                                duration / (60 * 60 * 1000),
                                duration % (60 * 60 * 1000) / (60 * 1000),
                                duration % (60 * 1000) / 1000));
                    } else {
                        callback.onTimeChanged(String.format("%02d:%02d",
                                duration / (60 * 1000),
                                duration % (60 * 1000) / 1000));
                    }
                    handler.postDelayed(this, 1000);
                }
            }
        };

        public void start() {
            // Removing first keeps repeated start calls from doubling the tick rate.
            handler.removeCallbacks(tickRunnable);
            handler.post(tickRunnable);
        }

        /**
         * Call before start, so the first tick measures real time from the readAt set here.
         */
        public void setStartTime(long startTime) {
            this.startTime = startTime;
            // The clock is read only here; ticks add the real time passed since.
            this.currentTime = CmmTime.getMMNow();
            this.readAt = SystemClock.elapsedRealtime();
        }

        public void setCallback(ElapsedTimeListener callback) {
            this.callback = callback;
        }

        public void stop() {
            handler.removeCallbacks(tickRunnable);
        }
    }
}
