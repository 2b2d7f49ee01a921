package com.belrozo.videobox.conference.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;


import com.belrozo.videobox.conference.model.data.ZmConfViewMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;
import static testing.MeetingScreens.join;
import static testing.MeetingScreens.leaveMeetings;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.ConfViewModelProvider;
import us.zoom.proguard.ConfViewStateModel;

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
        ZmFoldableConfActivity activity = join("834 5512 9087", "Asha").get();

        assertEquals(83455129087L, ConfController.getInstance().getConfContext().getMeetingId());
        assertEquals("Asha", ConfController.getInstance().getConfInst().getMyself().getScreenName());
        ConfViewStateModel viewState = (ConfViewStateModel) ConfViewModelProvider.getInstance()
                .getConfModel(activity, ConfViewStateModel.class.getName());
        assertEquals(ZmConfViewMode.CONF_VIEW, viewState.getViewMode());
        assertFalse(viewState.getUIStatus().isConnectingVisible());
        assertFalse(activity.isFinishing());
    }
}
