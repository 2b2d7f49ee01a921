/*
 * Checks how the ZmActivityLifecycleManager singleton records a ZmQAActivity. One test joins a
 * meeting, opens Q&A from the More sheet and drives the started activity one lifecycle step at a
 * time, reading the recorded step after each; the other builds the activity with no meeting and no
 * intent. leaveMeetings after each test closes the opened conference screens and resets
 * ConfController.
 */
package us.zoom.feature.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MeetingScreens.join;
import static testing.MeetingScreens.leaveMeetings;
import static testing.MeetingScreens.more;

import android.app.Application;
import android.content.Intent;

import com.belrozo.videobox.conference.context.ZmContextGroupSessionType;
import com.belrozo.videobox.conference.ui.ZmFoldableConfActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;
import testing.Screens;
import us.zoom.proguard.ZmActivityLifecycleManager;

/** The Q&A screen opened from the conference's More sheet registers with the meeting's screen tracker, and closes at once outside a meeting. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ZmBaseQAActivityTest {
    private final ZmActivityLifecycleManager tracker = ZmActivityLifecycleManager.getInstance();

    @After
    public void leave() {
        leaveMeetings();
    }

    @Test
    public void inAMeetingTheScreenIsTrackedThroughItsLifecycle() {
        ZmFoldableConfActivity conference = join("8345512", "Asha").get();
        more(conference, "Q&A");
        Intent opened = shadowOf(conference).getNextStartedActivity();
        // Only create runs here, so the tracker can be read before start and resume.
        ActivityController<ZmQAActivity> screen = Robolectric.buildActivity(ZmQAActivity.class, opened).create();
        assertEquals("created", tracker.getStep(screen.get()));
        assertEquals(ZmContextGroupSessionType.CONF_NORMAL, tracker.getSessionType(screen.get()));
        screen.start().resume();
        assertEquals("resumed", tracker.getStep(screen.get()));
        // Screens.texts ends every visible TextView's text with a newline, empty ones too, so this
        // holds only when exactly one visible TextView shows Q&A.
        assertEquals("Q&A\n", Screens.texts(screen.get().getWindow().getDecorView()));
        screen.pause().stop();
        assertEquals("stopped", tracker.getStep(screen.get()));
        screen.destroy();
        assertNull(tracker.getStep(screen.get()));
    }

    @Test
    public void outsideAMeetingTheScreenClosesUntracked() {
        // Built without an intent while no meeting is joined; create alone leaves it finishing.
        ZmQAActivity screen = Robolectric.buildActivity(ZmQAActivity.class).create().get();
        assertTrue(screen.isFinishing());
        assertNull(tracker.getStep(screen));
    }
}
