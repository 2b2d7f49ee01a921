/*
 * Tests the host's immersive scene on the conference screen. Scene changes are driven through
 * ZmImmersiveMgr.onImmersiveSceneChanged, and the results are read from the view pager,
 * ZmStatusMgr and toasts. The ActivityController lets tests recreate, pause and resume the screen,
 * which checks that the scene survives recreation in a breakout room and that the template page's
 * video plays only while the screen is resumed.
 */
package com.belrozo.videobox.confapp.meeting.immersive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.MeetingScreens.idle;
import static testing.MeetingScreens.join;
import static testing.MeetingScreens.leaveMeetings;

import android.app.Application;

import com.belrozo.videobox.confapp.gr.GRMgr;
import com.belrozo.videobox.conference.ui.ZmFoldableConfActivity;

import com.belrozo.videobox.confapp.meeting.immersive.model.CustomCanvas;
import com.belrozo.videobox.confapp.meeting.immersive.model.CustomTemplate;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import testing.AppTestRunner;
import us.zoom.proguard.ZmStatusMgr;
import us.zoom.videomeetings.R;

/** The host's immersive scene on the conference screen. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ZmImmersiveUIProxyTest {
    /**
     * The controller is kept, rather than the activity, so tests can recreate, pause and resume
     * the screen.
     */
    private ActivityController<ZmFoldableConfActivity> screen;

    @Before
    public void joinAMeeting() {
        leaveMeetings();
        screen = join("8345512", "Asha");
    }

    @After
    public void closeTheMeetingScreens() {
        leaveMeetings();
    }

    private ZmImmersiveViewPager pager() {
        // Each call goes through screen.get() so that after recreate() it finds the pager in the
        // new activity.
        return screen.get().findViewById(R.id.videoViewPager);
    }

    @Test
    public void theHostsSceneIsShownAndEndedWithATip() {
        ZmImmersiveMgr.getInstance().onImmersiveSceneChanged(true);
        idle();
        assertTrue(pager().isApplied());
        assertTrue(ZmStatusMgr.getInstance().isImmersiveActive());
        // Starting the scene shows the weak-processing-power tip; stopping it shows the
        // stopped-by-host tip.
        assertEquals(screen.get().getString(R.string.zm_msg_immersive_scene_weak_processing_power_258863), ShadowToast.getTextOfLatestToast());

        ZmImmersiveMgr.getInstance().onImmersiveSceneChanged(false);
        idle();
        assertFalse(pager().isApplied());
        assertFalse(ZmStatusMgr.getInstance().isImmersiveActive());
        assertEquals(screen.get().getString(R.string.zm_msg_immersive_scene_stopped_by_host_258863), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecreatedScreenInABreakoutRoomShowsTheSceneWithItsGalleryLocked() {
        ZmImmersiveMgr.getInstance().onImmersiveSceneChanged(true);
        // Moving into the room before recreating means the new screen is built while already in
        // it.
        GRMgr.getInstance().moveToGR(true);
        idle();

        screen.recreate();
        idle();

        assertTrue(pager().isApplied());
        // After recreation the scene is re-applied, with the gallery locked.
        assertTrue(pager().isGalleryLocked());
    }

    @Test
    public void theScenesPagePlaysWithTheScreenAndTakesATemplateChangeOnlyWhenBack() {
        // The manager's template list is changed in place; the first template is the one the
        // page's canvas shows.
        List<CustomTemplate> templates = ZmImmersiveMgr.getInstance().getDataMgr().getCustomLayout().getTemplates();
        templates.clear();
        templates.add(new CustomTemplate("classroom"));
        templates.add(new CustomTemplate("auditorium"));
        ZmImmersiveMgr.getInstance().onImmersiveSceneChanged(true);
        idle();
        ZmImmersiveTemplateFragment page = (ZmImmersiveTemplateFragment) ZmImmersiveMgr.getInstance().getCurrentResumedFragment();
        ZmImmersiveVideoView video = page.requireView().findViewById(R.id.videoView);
        assertEquals("classroom", ((CustomCanvas) video.getCustomCanvas()).getName());
        assertTrue(video.isRunning());
        assertEquals(screen.get().getString(R.string.zm_description_scene_immersive_toolbar_hided_250024), video.getContentDescription());

        screen.pause();
        // Pausing the screen stops the video.
        assertFalse(video.isRunning());
        templates.set(0, new CustomTemplate("stage"));
        page.onSceneUpdated();
        // A scene update while paused does not change the canvas.
        assertEquals("classroom", ((CustomCanvas) video.getCustomCanvas()).getName());

        screen.resume();
        idle();
        // Resuming picks up the template change and restarts the video.
        assertEquals("stage", ((CustomCanvas) video.getCustomCanvas()).getName());
        assertTrue(video.isRunning());
    }
}
