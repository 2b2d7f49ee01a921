/*
 * Exercises opening cloud whiteboards from the dashboard on the conference screen, plus the
 * dialogs shown when opening fails or whiteboards are turned off. Every test joins with two boards
 * in the static CloudAnnoController. Outcomes are read from the controller (open document id,
 * board list, last error), from ZmAnnotationMgr, and from the views inside the cloud document
 * panel. Dialogs are found by their fragment tag and pressed through their AlertDialog buttons.
 */
package com.belrozo.annotate.newannoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testing.MeetingScreens.idle;
import static testing.MeetingScreens.join;
import static testing.MeetingScreens.leaveMeetings;
import static testing.MeetingScreens.openDashboard;
import static testing.MeetingScreens.openWhiteboard;
import static testing.MeetingScreens.row;
import static testing.MeetingScreens.rows;
import static testing.MeetingScreens.shown;

import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.annotate.ZmAnnotationMgr;
import com.belrozo.annotate.ZmCloudDocumentView;
import com.belrozo.videobox.confapp.component.ZMConfComponentMgr;
import com.belrozo.videobox.conference.ui.ZmFoldableConfActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import testing.AppTestRunner;
import us.zoom.proguard.CloudAnnoController;
import us.zoom.proguard.ConfController;
import us.zoom.videomeetings.R;

/** The whiteboards dashboard opens a cloud whiteboard on the conference screen; failures show their dialogs. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ZmNewAnnoCloudViewTest {
    private ZmFoldableConfActivity activity;

    @Before
    public void joinWithTwoWhiteboards() {
        leaveMeetings();
        CloudAnnoController.reset();
        CloudAnnoController.addWhiteboard("wb-1", "Lesson notes");
        CloudAnnoController.addWhiteboard("wb-2", "Algebra");
        activity = join("8345512", "Asha").get();
    }

    @After
    public void closeTheMeetingScreens() {
        leaveMeetings();
        CloudAnnoController.reset();
    }

    /**
     * The panel hosts the open whiteboard; its first child is the whiteboard view itself.
     */
    private ZmCloudDocumentView panel() {
        return activity.findViewById(R.id.panelCloudDocument);
    }

    private AlertDialog dialog(String tag) {
        // Looks up the fragment shown under the given tag and returns its dialog. This requires
        // that fragment to be a DialogFragment whose dialog is an AlertDialog.
        return (AlertDialog) ((androidx.fragment.app.DialogFragment) shown(activity, tag)).getDialog();
    }

    @Test
    public void dashboardListsTheWhiteboardsAndOpensThePickedOne() {
        RecyclerView dashboard = openDashboard(activity);
        // The first row is the "New whiteboard" creation tile, followed by the boards in the order
        // they were added.
        assertEquals(List.of("New whiteboard", "Lesson notes", "Algebra"), rows(dashboard));

        row(dashboard, "Algebra").performClick();
        idle();

        // Opening puts a ZmNewAnnoCloudView in the panel, points the controller at wb-2, creates
        // the annotation manager, marks the cloud view visible, hides the loading row and shows
        // the new tag.
        assertTrue(panel().getChildAt(0) instanceof ZmNewAnnoCloudView);
        assertEquals("wb-2", CloudAnnoController.getDocId());
        assertNotNull(ZmAnnotationMgr.getInstance());
        assertTrue(ZMConfComponentMgr.getInstance().getConfShareComponentInVideobox().isCloudViewVisible());
        assertEquals(View.GONE, panel().findViewById(R.id.llLoading).getVisibility());
        assertEquals(View.VISIBLE, panel().findViewById(R.id.ivNewTag).getVisibility());
    }

    /**
     * The board is deleted after the dashboard is open, so its row is still there to click, but
     * the open finds nothing in the cloud.
     */
    private void pickAlgebraAfterItWasDeletedInTheCloud() {
        RecyclerView dashboard = openDashboard(activity);
        CloudAnnoController.deleteWhiteboard("wb-2");
        row(dashboard, "Algebra").performClick();
        idle();
    }

    @Test
    public void aWhiteboardGoneFromTheCloudFailsAndRetryOpensANewOne() {
        pickAlgebraAfterItWasDeletedInTheCloud();

        // The 404 error code appears both in the toast and in the fail dialog's message.
        assertEquals("The whiteboard failed to load [404]", ShadowToast.getTextOfLatestToast());
        AlertDialog failed = dialog(ZmOpenWhiteboardFailDialog.TAG_NAME);
        assertEquals("The whiteboard could not be opened (error 404).",
                ((TextView) failed.findViewById(android.R.id.message)).getText().toString());
        // Retrying opens a freshly created board, wb-new-1. The list now holds wb-1 and the new
        // board, wb-2 is gone, and the last error is cleared to 0.
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("wb-new-1", CloudAnnoController.getDocId());
        assertEquals(List.of("wb-1", "wb-new-1"), CloudAnnoController.getWhiteboards().stream().map(b -> b.getDocId()).toList());
        assertEquals(0, CloudAnnoController.getLastError());
    }

    @Test
    public void cancellingAFailedOpenClosesTheWhiteboard() {
        pickAlgebraAfterItWasDeletedInTheCloud();

        // Cancelling hides the panel and clears the annotation manager, which is null again
        // afterwards.
        dialog(ZmOpenWhiteboardFailDialog.TAG_NAME).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertEquals(View.GONE, panel().getVisibility());
        assertNull(ZmAnnotationMgr.getInstance());
    }

    @Test
    public void whiteboardsTurnedOffByTheHostAreRefused() {
        // The host's switch is set before opening, so the open sees whiteboards as turned off.
        ConfController.getInstance().getConfContext().setWBFeatureOFF(true);

        openWhiteboard(activity, "Lesson notes");

        // The ban dialog is tagged with its class name, whereas the fail dialog uses its TAG_NAME
        // constant.
        AlertDialog banned = dialog(ZmOpenWhiteboardBanDialog.class.getName());
        assertEquals("The whiteboard could not be opened.", ((TextView) banned.findViewById(android.R.id.message)).getText().toString());
        banned.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button dismisses the ban dialog, and nothing is left shown under its tag.
        assertNull(shown(activity, ZmOpenWhiteboardBanDialog.class.getName()));
    }
}
