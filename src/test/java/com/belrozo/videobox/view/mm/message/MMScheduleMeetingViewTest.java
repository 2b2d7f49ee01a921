/*
 * Tests the chat card of a meeting scheduled in a channel. card() builds a message item that
 * carries a ScheduleMeetingInfo and binds it to a new MMScheduleMeetingView in a plain activity,
 * which covers card states that need no meeting. The first test instead joins a meeting, registers
 * attendees, posts a schedule message into the meeting chat and takes the card from the chat list,
 * so that tapping its action button can switch the conference. Every meeting starts at the current
 * time, ends an hour later and was scheduled a minute earlier.
 */
package com.belrozo.videobox.view.mm.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static testing.MeetingScreens.join;
import static testing.MeetingScreens.leaveMeetings;
import static testing.MeetingScreens.openChat;

import android.app.Application;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.conference.ui.ZmFoldableConfActivity;
import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.view.mm.MMMessageItem;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import testing.AppTestRunner;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.MessengerHelper;
import us.zoom.videomeetings.R;

/** The chat card of a meeting scheduled in a channel: joining one that is on, and the card's states. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class MMScheduleMeetingViewTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // The bare AppCompatActivity is only a themed context for the cards that card() builds
        // directly.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void leave() {
        leaveMeetings();
    }

    /**
     * The number also sets the message id ("msg-" plus the number), and status is passed to the
     * proto unchanged, so each test picks its flags.
     */
    private MMScheduleMeetingView card(long number, String host, long status) {
        long start = System.currentTimeMillis();
        MMMessageItem item = new MMMessageItem();
        item.messageId = "msg-" + number;
        item.messageTime = start;
        // 3_600_000 ms is one hour and 60_000 ms is one minute.
        item.scheduleMeetingInfo = IMProtos.ScheduleMeetingInfo.newBuilder().setNumber(number).setHostId(host)
                .setStatus(status).setTopic("Doubt clearing").setStartTime(start).setEndTime(start + 3_600_000L)
                .setScheduleTime(start - 60_000L).build();
        MMScheduleMeetingView view = new MMScheduleMeetingView(activity);
        view.setMmMessageItem(item);
        return view;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aMeetingScheduledInTheChatShowsWhoJoinedAndIsJoined() {
        ZmFoldableConfActivity conference = join("8345512", "Asha").get();
        // Two attendees are recorded against the meeting number before the message is posted,
        // which is why the card later shows two avatars.
        MessengerHelper.getScheduleChannelMeetingMgr().addAttendee(811000111L, "ravi");
        MessengerHelper.getScheduleChannelMeetingMgr().addAttendee(811000111L, "meera");
        long start = System.currentTimeMillis();
        // Because the start time is now, the meeting counts as running, so the card shows its
        // timer panel and a join action.
        MessengerHelper.getMessenger().postMessage(ConfController.getInstance().getConfContext().getMeetingChatSessionId(), "Ravi", false,
                "Doubt clearing", IMProtos.ScheduleMeetingInfo.newBuilder().setNumber(811000111L).setHostId("ravi").setStatus(0x01)
                        .setTopic("Doubt clearing").setStartTime(start).setEndTime(start + 3_600_000L).setScheduleTime(start - 60_000L).build());
        SimpleActivity chat = openChat(conference);
        // The schedule message is the only one in the chat, so the card is child 0 of the list.
        MMScheduleMeetingView view = (MMScheduleMeetingView) ((ViewGroup) chat.findViewById(R.id.chatMessages)).getChildAt(0);

        assertEquals("Doubt clearing", text(view, R.id.txtMeetingTitle));
        assertEquals(View.VISIBLE, view.findViewById(R.id.timerPanel).getVisibility());
        // The duration text is captured, and after two seconds of looper time it has to differ,
        // which shows the timer ticks.
        String running = text(view, R.id.txtDuration);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotEquals(running, text(view, R.id.txtDuration));
        assertEquals(View.VISIBLE, view.findViewById(R.id.panelMembers).getVisibility());
        assertEquals(2, ((ViewGroup) view.findViewById(R.id.panelAvatars)).getChildCount());
        assertEquals(activity.getString(R.string.zm_lbl_join_a_meeting_21854), text(view, R.id.btnAction));

        // Joining switches the conference to the scheduled meeting's number, and the attendee
        // search with an empty key then counts 3: the two added attendees plus the joining user.
        view.findViewById(R.id.btnAction).performClick();
        assertEquals(811000111L, ConfController.getInstance().getConfContext().getMeetingId());
        assertTrue(ConfController.getInstance().getConfStatusObj().isConfConnected());
        assertTrue("the chat closes on the meeting joined", chat.isFinishing());
        assertEquals(3, MessengerHelper.getScheduleChannelMeetingMgr().searchMeetingAttendees("", 811000111L).size());
    }

    @Test
    public void theHostStartsANewMeetingAndACancelledOneIsStruckThrough() {
        // Status 0 with host "myself" is expected to give a Start button and the new-meeting
        // status, and there is no members panel because no attendees exist.
        MMScheduleMeetingView own = card(822000222L, "myself", 0);
        assertEquals(activity.getString(R.string.zm_btn_start), text(own, R.id.btnAction));
        assertEquals(activity.getString(R.string.zm_schedule_meeting_status_new_311995), text(own, R.id.txtStatus));
        assertEquals(View.GONE, own.findViewById(R.id.panelMembers).getVisibility());

        // With flags 0x02 | 0x08 the card is cancelled: the title's paint carries the
        // strike-through bit, the status reads cancelled and the action button is gone.
        MMScheduleMeetingView cancelled = card(833000333L, "myself", 0x02 | 0x08);
        TextView title = cancelled.findViewById(R.id.txtMeetingTitle);
        assertTrue((title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(activity.getString(R.string.zm_schedule_meeting_status_cancelled_311995), text(cancelled, R.id.txtStatus));
        assertEquals(View.GONE, cancelled.findViewById(R.id.btnAction).getVisibility());
    }
}
