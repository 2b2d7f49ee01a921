/*
 * Drives the video effects screen reached from a joined conference: setUp joins a meeting for
 * every test and leaveMeetings closes it afterwards. openEffects registers a camera with
 * ShadowCamera, picks the More sheet entry and builds the VideoEffectsActivity the conference
 * started, and grid lays out its RecyclerView so rows exist. Picks are read back from the
 * ZmVirtualBackgroundMgr and ZmVideoFilterMgr singletons, and decodeImage is fed a small PNG
 * written to the cache directory.
 */
package us.zoom.feature.videoeffects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static testing.MeetingScreens.join;
import static testing.MeetingScreens.leaveMeetings;
import static testing.MeetingScreens.more;
import static testing.MeetingScreens.rows;
import static testing.MeetingScreens.shown;
import static testing.MeetingScreens.tap;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.conference.ui.ZmFoldableConfActivity;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import testing.AppTestRunner;
import testing.Screens;
import us.zoom.feature.videoeffects.videofilter.ZmVideoFilterMgr;
import us.zoom.feature.videoeffects.virtualbackground.ZmVirtualBackgroundMgr;
import us.zoom.videomeetings.R;

/**
 * Picking a background and a filter on the video effects screen opened from the conference's More
 * sheet (offered only with a camera), its edit mode, and decoding a
 * background image.
 */
@RunWith(AppTestRunner.class)
public class VideoEffectsMgrTest {
    /**
     * Set anew in setUp for every test, so each test works on its own joined conference.
     */
    private ZmFoldableConfActivity conference;

    @Before
    public void setUp() {
        conference = join("8345512", "Asha").get();
    }

    @After
    public void leave() {
        leaveMeetings();
    }

    /** The effects screen, from the conference's More sheet on a device with a camera. */
    private VideoEffectsActivity openEffects() {
        // Must come before the More sheet opens, since without a camera the entry is not listed,
        // as the no-camera test shows.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        more(conference, "Backgrounds & effects");
        return Screens.openStarted(conference, VideoEffectsActivity.class).get();
    }

    private static RecyclerView grid(VideoEffectsActivity screen) {
        // laidOut measures with zero specs, which mean UNSPECIFIED, then lays out at 900 by 900; a
        // RecyclerView makes its child rows only on layout, so this is redone after each change
        // the grid should show.
        return Screens.laidOut(screen.findViewById(R.id.recyclerView), 900, 900);
    }

    @Test
    public void picksABackgroundAndAFilterThatTheVideoThenShows() {
        VideoEffectsActivity screen = openEffects();
        TabLayout tabs = screen.findViewById(R.id.effectTabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Backgrounds", tabs.getTabAt(0).getText().toString());

        RecyclerView grid = grid(screen);
        assertEquals("Blur", ((TextView) grid.getChildAt(1)).getText().toString());
        grid.getChildAt(1).performClick();
        tabs.getTabAt(1).select();
        // Lets the tab switch's posted work run before the grid is laid out again.
        ShadowLooper.idleMainLooper();
        grid = grid(screen);
        assertEquals("Mono", ((TextView) grid.getChildAt(3)).getText().toString());
        grid.getChildAt(3).performClick();

        // The same render id, 7, is given here and to both getters below.
        VideoEffectsMgr.getInstance().applyEffectsOnRender(7L);
        assertEquals("Blur", ZmVirtualBackgroundMgr.getInstance().getAppliedVB(7L));
        assertEquals("Mono", ZmVideoFilterMgr.getInstance().getAppliedFilter(7L));
    }

    @Test
    public void withoutACameraTheEffectsAreNotOffered() {
        assertFalse(VideoEffectsMgr.getInstance().isAvailable());
        tap(conference, R.id.btnMore);
        // rows joins each row's texts with spaces and List.contains compares whole strings, so
        // this checks that no row is exactly that label.
        assertFalse(rows(shown(conference, "MoreActionSheet").requireView().findViewById(R.id.menu_list)).contains("Backgrounds & effects"));
        VideoEffectsMgr.getInstance().startVideoEffects(conference);
        // Called directly, startVideoEffects still starts no screen without a camera.
        assertNull(Shadows.shadowOf(conference).getNextStartedActivity());
    }

    @Test
    public void editModeRemovesTheUsersOwnBackgrounds() {
        // Added before the screen opens, so the grid lists it, at index 2 after the built-in
        // entries.
        ZmVirtualBackgroundMgr.getInstance().addCustomImage("/sdcard/classroom.jpg");
        VideoEffectsActivity screen = openEffects();
        TextView edit = screen.findViewById(R.id.topbarRightButton);
        assertEquals(screen.getString(R.string.zm_btn_edit), edit.getText().toString());

        edit.performClick();
        assertEquals(screen.getString(R.string.zm_btn_cancel), edit.getText().toString());
        RecyclerView grid = grid(screen);
        assertEquals("Blur", ((TextView) grid.getChildAt(1)).getText().toString());
        // In edit mode the user's own background shows its path followed by a multiplication sign.
        assertEquals("/sdcard/classroom.jpg \u00d7", ((TextView) grid.getChildAt(2)).getText().toString());
        grid.getChildAt(1).performClick();
        // The grid is laid out again before the second click, so the click reaches a row of the
        // current layout.
        grid(screen).getChildAt(2).performClick();
        assertEquals("a built-in background is picked, not removed", 1, ZmVirtualBackgroundMgr.getInstance().getSelectedIndex());
        // Two items remain once the user's own background at index 2 is clicked in edit mode.
        assertEquals(2, grid(screen).getAdapter().getItemCount());

        edit.performClick();
        assertEquals(screen.getString(R.string.zm_btn_edit), edit.getText().toString());
    }

    @Test
    public void decodesABackgroundImageToItsPixels() throws Exception {
        File png = new File(conference.getCacheDir(), "bg.png");
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int[] wh = new int[2];
        // 4 by 2 pixels give 8 ints, one per pixel, and the width and height are written into wh
        // as 4 and 2.
        assertEquals(8, VideoEffectsMgr.getInstance().decodeImage(png.getPath(), wh).length);
        assertArrayEquals(new int[] {4, 2}, wh);
        // With a three-slot size array the result is empty.
        assertEquals(0, VideoEffectsMgr.getInstance().decodeImage(png.getPath(), new int[3]).length);
        // A missing file also gives an empty array rather than an exception.
        assertEquals(0, VideoEffectsMgr.getInstance().decodeImage(new File(conference.getCacheDir(), "none.png").getPath(), wh).length);
    }
}
