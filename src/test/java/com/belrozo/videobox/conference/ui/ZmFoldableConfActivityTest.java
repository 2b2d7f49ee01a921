/*
 * Checks how the conference screen starts and ends. The tests open it through join and then read
 * the joined meeting from ConfController and the screen's view state from ConfViewModelProvider.
 * One case joins and shows the conference. Three cases end with the screen finishing: an ID with
 * no digits, a launch with no meeting, and Back.
 */
package com.belrozo.videobox.conference.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testing.MeetingScreens.idle;

import android.app.Application;

import com.belrozo.videobox.conference.model.data.ZmConfViewMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import testing.AppTestRunner;
import static testing.MeetingScreens.join;
import static testing.MeetingScreens.leaveMeetings;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.ConfViewModelProvider;
import us.zoom.proguard.ConfViewStateModel;
import us.zoom.videomeetings.R;

/** A live class joins its meeting in the conference screen, started as ZoomLiveClassActivity starts it. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ZmFoldableConfActivityTest {
    @Before
    public void startOutsideAnyMeeting() {
        leaveMeetings();
    }

    @After
    public void closeTheMeetingScreens() {
        leaveMeetings();
    }

    @Test
    public void liveClassJoinsItsMeetingAndShowsTheConference() {
        // The spaced ID "834 5512 9087" must come out as 83455129087, so the spaces are dropped
        // before the number is read.
        ZmFoldableConfActivity activity = join("834 5512 9087", "Asha").get();

        assertEquals(83455129087L, ConfController.getInstance().getConfContext().getMeetingId());
        assertEquals("Asha", ConfController.getInstance().getConfInst().getMyself().getScreenName());
        // The view state model is looked up per activity and keyed by its class name.
        ConfViewStateModel viewState = (ConfViewStateModel) ConfViewModelProvider.getInstance()
                .getConfModel(activity, ConfViewStateModel.class.getName());
        assertEquals(ZmConfViewMode.CONF_VIEW, viewState.getViewMode());
        // A hidden connecting indicator together with CONF_VIEW shows the join finished rather
        // than stalling.
        assertFalse(viewState.getUIStatus().isConnectingVisible());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aMeetingIdWithoutDigitsIsRefusedAndTheScreenCloses() {
        // An ID with no digits joins no one, so there is no local user.
        ZmFoldableConfActivity activity = join("live-class", "Asha").get();

        assertNull(ConfController.getInstance().getConfInst().getMyself());
        // The toast is the call-failed string formatted with 1L, so changing the value passed to
        // that message fails this check.
        assertEquals(activity.getString(R.string.zm_msg_conf_call_failed, 1L), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theScreenOpenedWithoutAMeetingCloses() {
        // Built without join's launch, the screen has no meeting to join and closes itself.
        ZmFoldableConfActivity activity = Robolectric.buildActivity(ZmFoldableConfActivity.class).setup().get();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void backLeavesTheMeeting() {
        ZmFoldableConfActivity activity = join("8345512", "Asha").get();

        // Back leaves the meeting, which clears the local user, and closes the screen.
        activity.onBackPressed();
        idle();

        assertNull(ConfController.getInstance().getConfInst().getMyself());
        assertTrue(activity.isFinishing());
    }
}
