/*
 * Runs under the project's test runner with a plain Application. The first test joins a meeting
 * through the testing helpers, opens the info sheet from the More menu, and compares every text
 * the sheet shows with one fixed string. The second test binds an empty scroll view and checks the
 * error message. The @After hook leaves any meetings, so each test starts without one.
 */
package us.zoom.proguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static testing.MeetingScreens.join;
import static testing.MeetingScreens.leaveMeetings;
import static testing.MeetingScreens.more;

import android.app.Application;

import androidx.core.widget.NestedScrollView;

import com.belrozo.videobox.conference.ui.ZmFoldableConfActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;
import testing.Screens;

/** The in-meeting info sheet from the conference's More sheet: the meeting's details and disclaimer; a layout lacking a view is named. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class InMeetingInfoBottomSheetBindingTest {
    @After
    public void leave() {
        leaveMeetings();
    }

    @Test
    public void theSheetShowsTheMeetingAndItsDisclaimer() {
        ZmFoldableConfActivity conference = join("8345512", "Asha").get();
        more(conference, "Meeting info");
        // The sheet is found by its fragment tag once more() has opened it, and Screens.texts
        // collects the texts of its view tree. The expected string lists them in order, each
        // followed by a newline.
        String shown = Screens.texts(conference.getSupportFragmentManager().findFragmentByTag(InMeetingInfoBottomSheet.TAG).requireView());
        assertEquals("Meeting info\nMeeting ID\n8345512\nPasscode: pw42\nInvite link: https://meet.example/j/8345512\n"
                + "Participant ID: 1\nEncryption: enhanced\nReview the devices that hold your encrypted data\n"
                + "About this meeting\nThe host and the other participants can see and save what you write in the meeting chat, "
                + "and the host may record the meeting.\n", shown);
    }

    @Test
    public void aLayoutLackingAViewIsNamed() {
        try {
            // An empty NestedScrollView holds none of the layout's child views, so bind has to
            // throw. fail() catches the case where it returns instead.
            InMeetingInfoBottomSheetBinding.bind(new NestedScrollView(RuntimeEnvironment.getApplication()));
            fail();
        } catch (NullPointerException e) {
            // The expected message uses the full resource name of e2eContainer, so the test
            // depends on that being the view bind reports as missing.
            assertEquals("Missing required view with ID: " + RuntimeEnvironment.getApplication().getResources()
                    .getResourceName(us.zoom.videomeetings.R.id.e2eContainer), e.getMessage());
        }
    }
}
