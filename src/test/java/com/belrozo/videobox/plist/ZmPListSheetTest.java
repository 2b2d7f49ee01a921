/*
 * Checks the participants sheet, which splits the users into a waiting room and attendees, with a
 * count in each title. Setup joins, then adds three users straight into the conference's user
 * list: a user in silent mode appears in the waiting list, and any other user appears among the
 * attendees. Admitting, the attendee action dialog and the waiting-room long-press menu all change
 * that same user list, which the tests check through getUserById. A user who is not host gets no
 * action dialog.
 */
package com.belrozo.videobox.plist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testing.MeetingScreens.idle;
import static testing.MeetingScreens.join;
import static testing.MeetingScreens.leaveMeetings;
import static testing.MeetingScreens.row;
import static testing.MeetingScreens.rows;
import static testing.MeetingScreens.shown;
import static testing.MeetingScreens.tap;

import android.app.Application;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.conference.jni.confinst.IConfInst;
import com.belrozo.videobox.conference.ui.ZmFoldableConfActivity;
import com.belrozo.videobox.fragment.PAttendeeListActionDialog;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testing.AppTestRunner;
import us.zoom.proguard.ConfController;
import us.zoom.videomeetings.R;

/** The participants sheet: the waiting room and the attendees the meeting holds; the host admits and removes. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ZmPListSheetTest {
    private ZmFoldableConfActivity activity;
    /**
     * The conference instance kept from setup; users are added to its list, and removals are
     * checked against it by node ID.
     */
    private IConfInst meeting;

    @Before
    public void joinAMeetingWithParticipants() {
        leaveMeetings();
        activity = join("8345512", "Asha").get();
        meeting = ConfController.getInstance().getConfInst();
        // The node IDs 2, 3 and 4 are the ones later passed to getUserById.
        participant(2, "Ravi", true);
        participant(3, "Meena", true);
        participant(4, "Kiran", false);
    }

    @After
    public void closeTheMeetingScreens() {
        leaveMeetings();
    }

    private void participant(long nodeId, String name, boolean waiting) {
        // The guid comes from the node ID, for example node 2 gets "guid-2".
        CmmUser user = new CmmUser(nodeId, "guid-" + nodeId, name);
        user.setViewOnlyUserCanTalk(true);
        // Silent mode is what puts a user in the waiting room in these tests: Ravi and Meena wait,
        // Kiran attends.
        user.setInSilentMode(waiting);
        meeting.getUserList().addUser(user);
    }

    /** A tap well after the last one (the list ignores a second tap within half a second). */
    private static void slowTap(View view) {
        // A full second stays clear of the half-second window even when this tap follows another
        // click closely.
        SystemClock.sleep(1000);
        view.performClick();
        idle();
    }

    private View sheet() {
        // The sheet is found by its class name and re-read on each call, so helpers see the rows
        // after every refresh.
        return shown(activity, ZmPListSheet.class.getName()).requireView();
    }

    private String title(int id) {
        return ((TextView) sheet().findViewById(id)).getText().toString();
    }

    private RecyclerView list(int id) {
        return sheet().findViewById(id);
    }

    @Test
    public void hostAdmitsAWaitingUserAndRemovesAnAttendee() {
        // Host is set before the sheet opens, so the waiting rows are built with their Admit
        // buttons.
        meeting.getMyself().setHost(true);
        tap(activity, R.id.btnParticipants);
        assertEquals("Waiting room (2)", title(R.id.txtWaitingTitle));
        // Each row's texts are joined, so "Ravi Admit" holds the name and the button label.
        assertEquals(List.of("Ravi Admit", "Meena Admit"), rows(list(R.id.waitingList)));
        assertEquals("Attendees (1)", title(R.id.txtAttendeesTitle));
        assertEquals(List.of("Kiran"), rows(list(R.id.attendeeList)));

        row(list(R.id.waitingList), "Ravi").findViewById(R.id.btnAdmin).performClick();
        idle();
        assertEquals("Waiting room (1)", title(R.id.txtWaitingTitle));
        assertEquals(List.of("Meena Admit"), rows(list(R.id.waitingList)));
        assertEquals("Attendees (2)", title(R.id.txtAttendeesTitle));
        // Admitting Ravi moves the counts from 2 waiting and 1 attending to 1 and 2, and appends
        // Ravi after Kiran.
        assertEquals(List.of("Kiran", "Ravi"), rows(list(R.id.attendeeList)));

        slowTap(row(list(R.id.attendeeList), "Kiran"));
        AlertDialog actions = (AlertDialog) ((PAttendeeListActionDialog) shown(activity, PAttendeeListActionDialog.class.getName())).getDialog();
        // Item 0 of the attendee action dialog removes the user, so Kiran and node 4 are gone.
        shadowOf(actions.getListView()).performItemClick(0);
        idle();

        assertEquals(List.of("Ravi"), rows(list(R.id.attendeeList)));
        assertNull(meeting.getUserById(4));
    }

    @Test
    public void aParticipantWhoIsNotHostCannotActOnAttendees() {
        tap(activity, R.id.btnParticipants);

        slowTap(row(list(R.id.attendeeList), "Kiran"));

        // Without host the tap opens no dialog and leaves the list unchanged.
        assertNull(shown(activity, PAttendeeListActionDialog.class.getName()));
        assertEquals(List.of("Kiran"), rows(list(R.id.attendeeList)));
    }

    @Test
    public void hostRemovesAWaitingUserFromTheLongPressMenu() {
        meeting.getMyself().setHost(true);
        tap(activity, R.id.btnParticipants);

        row(list(R.id.waitingList), "Meena").performLongClick();
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The long-press menu has two items, with Rename at index 1 and the removal picked at
        // index 0.
        assertEquals(2, menu.getListView().getAdapter().getCount());
        assertEquals("Rename", menu.getListView().getAdapter().getItem(1).toString());
        shadowOf(menu.getListView()).performItemClick(0);
        idle();

        // Removing Meena drops node 3 and takes the waiting count from 2 to 1.
        assertNull(meeting.getUserById(3));
        assertEquals("Waiting room (1)", title(R.id.txtWaitingTitle));
        assertEquals(List.of("Ravi Admit"), rows(list(R.id.waitingList)));
    }
}
