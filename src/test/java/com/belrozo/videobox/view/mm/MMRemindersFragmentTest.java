/*
 * Checks the reminders screen against the reminder store that ReminderRepositoryProvider hands
 * out, which the tests and the screen share. Setup empties the store, and remind adds entries
 * keyed by session and server time, with a timeout in seconds. A null text gives a reminder whose
 * message is gone. The screen opens from the meeting chat's actions as a started SimpleActivity;
 * in these tests tab 1 lists upcoming reminders and tab 2 past ones. The last test drives
 * MMRemindersViewModel directly over the same store.
 */
package com.belrozo.videobox.view.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.MeetingScreens.join;
import static testing.MeetingScreens.leaveMeetings;
import static testing.MeetingScreens.openChat;
import static testing.MeetingScreens.pick;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.conference.ui.ZmFoldableConfActivity;
import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.viewmodel.MMRemindersViewModel;
import com.google.android.material.tabs.TabLayout;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import testing.AppTestRunner;
import testing.Screens;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.MessengerHelper;
import us.zoom.proguard.ReminderItem;
import us.zoom.proguard.ReminderRepository;
import us.zoom.proguard.ReminderRepositoryProvider;
import us.zoom.videomeetings.R;

/** The reminders screen over the engine's reminder store, from the meeting chat: listing by tab, done, moving a reminder, what is gone, and one set on a message falling due. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class MMRemindersFragmentTest {
    /**
     * One store is shared across tests and with the screen, so entries left by an earlier test
     * would show up unless setup removes them.
     */
    private final ReminderRepository store = ReminderRepositoryProvider.getInstance();
    /**
     * Seconds since the epoch, matching the timeouts built as now plus or minus an offset.
     */
    private final long now = System.currentTimeMillis() / 1000;

    @Before
    public void emptyStore() {
        // Each reminder is finished by its session and server time; enabling reminders afterwards
        // keeps a disabled state from an earlier test out of this one.
        for (ReminderItem item : store.getReminders()) store.finishReminder(item.reminderInfo.getSession(), item.reminderInfo.getSvrTime());
        store.setReminderEnabledState(true);
    }

    private void remind(String session, long svrTime, long timeout, String text) {
        MMMessageItem message = null;
        // With no text the reminder gets no message item, which the screen reports as no longer
        // available.
        if (text != null) {
            message = new MMMessageItem();
            message.sessionId = session;
            message.message = text;
        }
        store.addReminder(new ReminderItem(IMProtos.ReminderInfo.newBuilder()
                .setSession(session).setSvrTime(svrTime).setTimeout(timeout).build(), message));
    }

    @After
    public void leave() {
        leaveMeetings();
    }

    /** The reminders, opened from the chat of the conference screen. */
    private SimpleActivity open() {
        SimpleActivity chat = openChat(join("8345512", "Asha").get());
        chat.findViewById(R.id.btnChatActions).performClick();
        pick("Reminders");
        // The reminders screen is the SimpleActivity that the chat started, not the chat itself.
        return Screens.openStarted(chat, SimpleActivity.class).get();
    }

    private static RecyclerView list(SimpleActivity screen) {
        // Laying the list out at 1000 by 2000 creates its row views, so getChildAt can reach the
        // rows.
        return Screens.laidOut(screen.findViewById(R.id.messageList), 1000, 2000);
    }

    private static String rowText(RecyclerView list, int position) {
        // The first child of a row holds its text; in these tests child 1 is Done and child 2 is
        // Edit.
        return ((TextView) ((ViewGroup) list.getChildAt(position)).getChildAt(0)).getText().toString();
    }

    @Test
    public void listsByTabMarksDoneMovesAReminderAndTellsOfGoneMessages() {
        // Traced: s1/100 falls due in an hour, s1/200 was due a minute ago, and s2/300 has no
        // message.
        remind("s1", 100, now + 3600, "Bring the notes");
        remind("s1", 200, now - 60, "Pay the fee");
        remind("s2", 300, now + 60, null);
        SimpleActivity screen = open();

        AlertDialog gone = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only s2/300 lacks a message, so the notice counts 1.
        assertEquals("1 message is no longer available",
                ((TextView) gone.findViewById(android.R.id.message)).getText().toString());
        gone.dismiss();
        RecyclerView list = list(screen);
        // The opening tab lists the two reminders that still have messages.
        assertEquals(2, list.getAdapter().getItemCount());

        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        tabs.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        list = list(screen);
        assertEquals(1, list.getAdapter().getItemCount());
        // The past tab holds only s1/200, the one whose timeout is before now.
        assertEquals("Pay the fee", rowText(list, 0));

        // "Edit" on the past reminder: remind again in an hour, and it is upcoming again
        ((ViewGroup) list.getChildAt(0)).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the edit sheet is the one-hour choice, which moves the reminder out of the
        // past tab.
        Shadows.shadowOf(sheet.getListView()).performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertEquals(0, list(screen).getAdapter().getItemCount());
        assertEquals(screen.getString(R.string.zm_mm_lbl_no_reminders_past_title_285622),
                ((TextView) screen.findViewById(R.id.txtNoRemindersTitle)).getText().toString());

        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        list = list(screen);
        // Both s1 reminders are now upcoming.
        assertEquals(2, list.getAdapter().getItemCount());

        // "Done" takes it off the list and out of the store
        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        // Done on the first row removes s1/100 and leaves s1/200 in the store.
        ShadowLooper.idleMainLooper();
        assertEquals(1, list(screen).getAdapter().getItemCount());
        assertFalse(store.hasReminder("s1", 100));
        assertTrue(store.hasReminder("s1", 200));
    }

    @Test
    public void aReminderSetOnAChatMessageFallsDueAndOpensThePastReminders() {
        ZmFoldableConfActivity conference = join("8345512", "Asha").get();
        String chatId = ConfController.getInstance().getConfContext().getMeetingChatSessionId();
        // The message is posted into the meeting's chat session, so it appears as the first row of
        // the chat.
        MessengerHelper.getMessenger().postMessage(chatId, "Ravi", false, "Bring the notes", null);
        SimpleActivity chat = openChat(conference);

        ((ViewGroup) chat.findViewById(R.id.chatMessages)).getChildAt(0).performLongClick();
        pick("Remind me");
        pick("In 20 minutes");
        assertEquals(1, store.getReminderCount());
        // Set for twenty minutes ahead, the new reminder is not due yet.
        assertFalse(store.isDue(store.getReminders().get(0)));

        // Running the looper twenty minutes ahead brings the reminder due, and a dialog shows the
        // message's text.
        ShadowLooper.idleMainLooper(20, TimeUnit.MINUTES);
        AlertDialog due = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Bring the notes", ((TextView) due.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the reminders screen, where the due reminder is listed under
        // past.
        due.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        SimpleActivity screen = Screens.openStarted(chat, SimpleActivity.class).get();
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        RecyclerView list = list(screen);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bring the notes", rowText(list, 0));
    }

    @Test
    public void aReminderNoLongerInTheStoreIsNotMarkedDone() {
        remind("s1", 100, now + 3600, "Bring the notes");
        // The view model works on the same store, so what it marks done is gone for the screen as
        // well.
        MMRemindersViewModel viewModel = new MMRemindersViewModel(store, RuntimeEnvironment.getApplication());
        IMProtos.ReminderInfo info = store.getReminders().get(0).reminderInfo;

        assertTrue(viewModel.markReminderDone(info));
        // The reminder already left the store, so a second call returns false and changes nothing.
        assertFalse(viewModel.markReminderDone(info));
        assertEquals(0, viewModel.getReminderCount());
    }
}
