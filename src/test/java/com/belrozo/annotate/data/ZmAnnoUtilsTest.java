/*
 * Joins a meeting that has two cloud whiteboards, opens one, and drives its save and trash buttons
 * through the real views. Save results are checked on a PNG file in the app's external pictures
 * directory. Storage permission is granted through Robolectric's shadow application, and the
 * user's answer is delivered by calling onRequestPermissionsResult with the save-photo request
 * code. Trash results are checked on the dashboard rows and on the view model's delete-response
 * LiveData. CloudAnnoController is static, so it is reset both before and after each test to keep
 * whiteboards from carrying over.
 */
package com.belrozo.annotate.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MeetingScreens.idle;
import static testing.MeetingScreens.join;
import static testing.MeetingScreens.leaveMeetings;
import static testing.MeetingScreens.openDashboard;
import static testing.MeetingScreens.openWhiteboard;
import static testing.MeetingScreens.row;
import static testing.MeetingScreens.rows;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.annotate.newannoview.ZmBaseAnnoCloudView;
import com.belrozo.annotate.viewmodel.ZmAnnoLiveDataMgr;
import com.belrozo.annotate.viewmodel.ZmAnnoViewModel;
import com.belrozo.videobox.conference.ui.ZmFoldableConfActivity;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;
import us.zoom.proguard.CloudAnnoController;
import us.zoom.videomeetings.R;

/** Saving an open whiteboard's page to the album, and moving whiteboards to the trash. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ZmAnnoUtilsTest {
    private ZmFoldableConfActivity activity;
    private File saved;

    @Before
    public void openAWhiteboard() {
        // Leaving first means a conference screen left over from another test class cannot receive
        // this join.
        leaveMeetings();
        // Resetting before adding makes the dashboard hold exactly these two boards, in the order
        // they are added.
        CloudAnnoController.reset();
        CloudAnnoController.addWhiteboard("wb-1", "Lesson notes");
        CloudAnnoController.addWhiteboard("wb-2", "Algebra");
        activity = join("8345512", "Asha").get();
        openWhiteboard(activity, "Lesson notes");
        // The expected output path is built from the activity's own external pictures directory,
        // and the file is deleted up front so that exists() and length() reflect only this test's
        // save.
        saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "whiteboard-1.png");
        saved.delete();
    }

    @After
    public void closeTheMeetingScreens() {
        leaveMeetings();
        CloudAnnoController.reset();
    }

    @Test
    public void saveWritesThePageIntoTheAlbum() {
        // Granting before the click lets the save go ahead without a permission request.
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Rect save = new Rect();
        Rect conferenceToolbar = new Rect();
        activity.findViewById(R.id.btnWbSave).getGlobalVisibleRect(save);
        activity.findViewById(R.id.confToolbar).getGlobalVisibleRect(conferenceToolbar);
        // getGlobalVisibleRect fills both rects in window coordinates. performClick would succeed
        // even on a covered button, so overlap with the toolbar is checked separately.
        assertFalse("Save lies under the conference toolbar", Rect.intersects(save, conferenceToolbar));

        activity.findViewById(R.id.btnWbSave).performClick();
        // Draining queued work lets the asynchronous write finish before the file is inspected.
        idle();

        // Checking the length rather than exists() proves that bytes were written, not just that a
        // file was created.
        assertTrue(saved.length() > 0);
    }

    @Test
    public void withoutStoragePermissionSaveAsksForItAndWritesNothing() {
        activity.findViewById(R.id.btnWbSave).performClick();
        idle();

        // Without the grant, nothing is written, and exactly one permission is requested under the
        // save-photo code, so the answer can be routed back to the save.
        assertFalse(saved.exists());
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(ZmBaseAnnoCloudView.REQUEST_ANNO_NEW_SAVE_PHOTO, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    /** The user answers the storage request; allowing also grants the permission. */
    private void answerStorageRequest(boolean allow) {
        // The grant comes before the result is delivered, so a permission check made while
        // handling the answer, or on a later click, sees it as granted.
        if (allow) shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The request code must match the one the save asked with. The results array has one
        // entry, matching the single requested permission.
        activity.onRequestPermissionsResult(ZmBaseAnnoCloudView.REQUEST_ANNO_NEW_SAVE_PHOTO,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
    }

    @Test
    public void afterDenyingThenAllowingStorageOneSaveWritesThePage() {
        activity.findViewById(R.id.btnWbSave).performClick();
        idle();
        // A denial followed by another click still writes nothing. The second click may ask again,
        // but no file appears.
        answerStorageRequest(false);
        activity.findViewById(R.id.btnWbSave).performClick();
        idle();
        assertFalse(saved.exists());
        // After the user allows, a single further click is enough to write the page.
        answerStorageRequest(true);

        activity.findViewById(R.id.btnWbSave).performClick();
        idle();
        assertTrue(saved.length() > 0);
    }

    @Test
    public void theDashboardMovesAWhiteboardToTheTrash() {
        CloudAnnoController.addWhiteboard("wb-3", "Geometry");
        // The view model is fetched before any clicks so its LiveData can be read for the latest
        // delete response.
        ZmAnnoViewModel viewModel = ZmAnnoLiveDataMgr.getAnnoViewModel(activity);
        RecyclerView dashboard = openDashboard(activity);

        // The button is looked up inside the Algebra row, so only that board is moved to the
        // trash.
        row(dashboard, "Algebra").findViewById(R.id.btnWbTrash).performClick();
        idle();
        // A response of 0 goes with a successful delete. The rows then show the creation tile
        // first and each remaining board labelled with its trash button text, with Algebra gone.
        assertEquals(Integer.valueOf(0), viewModel.getAnnoNewOnRespondDeleteWhiteboard().getValue());
        assertEquals(List.of("New whiteboard", "Lesson notes Move to trash", "Geometry Move to trash"), rows(dashboard));

        // Geometry went from the cloud while the dashboard still listed it: the engine refuses, and its tile goes.
        CloudAnnoController.deleteWhiteboard("wb-3");
        row(dashboard, "Geometry").findViewById(R.id.btnWbTrash).performClick();
        idle();
        // Here the delete response is 404, yet the Geometry tile is still removed from the list.
        assertEquals(Integer.valueOf(404), viewModel.getAnnoNewOnRespondDeleteWhiteboard().getValue());
        assertEquals(List.of("New whiteboard", "Lesson notes Move to trash"), rows(dashboard));
    }
}
