package us.zoom.feature.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrozo.videobox.conference.context.ZmContextGroupSessionType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.ZmActivityLifecycleManager;

/** A Q&A screen registers with the meeting's screen tracker while a meeting is on, and closes at once otherwise. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ZmBaseQAActivityTest {
    public static class QAScreen extends ZmBaseQAActivity {
    }

    private final ZmActivityLifecycleManager tracker = ZmActivityLifecycleManager.getInstance();

    @After
    public void leave() {
        ConfController.getInstance().reset();
    }

    @Test
    public void inAMeetingTheScreenIsTrackedThroughItsLifecycle() {
        ConfController.getInstance().joinMeeting("812345678", "", "Asha");
        ActivityController<QAScreen> screen = Robolectric.buildActivity(QAScreen.class).create();
        assertEquals("created", tracker.getStep(screen.get()));
        assertEquals(ZmContextGroupSessionType.CONF_NORMAL, tracker.getSessionType(screen.get()));
        screen.start().resume();
        assertEquals("resumed", tracker.getStep(screen.get()));
        screen.pause().stop();
        assertEquals("stopped", tracker.getStep(screen.get()));
        screen.destroy();
        assertNull(tracker.getStep(screen.get()));
    }

    @Test
    public void outsideAMeetingTheScreenClosesUntracked() {
        QAScreen screen = Robolectric.buildActivity(QAScreen.class).create().get();
        assertTrue(screen.isFinishing());
        assertNull(tracker.getStep(screen));
    }
}
