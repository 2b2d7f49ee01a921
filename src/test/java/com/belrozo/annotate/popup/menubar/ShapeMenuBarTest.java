/*
 * Covers the annotation tools on an open whiteboard. It picks a shape from the shapes grid, then
 * styles a selected shape or text box through ShapeMenuBar, TextMenuBar and the fill-colour popup.
 * Each popup is found as the application's latest PopupWindow, so every lookup must follow the tap
 * that shows that popup. Selections are made by handing an AnnoUIControllerMgr.AnnoObject and its
 * bounds to selectShape or selectText. The tests then assert on that same object's fields, which
 * the menu bars update, and on the selected state of the bar's buttons.
 */
package com.belrozo.annotate.popup.menubar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MeetingScreens.idle;
import static testing.MeetingScreens.join;
import static testing.MeetingScreens.leaveMeetings;
import static testing.MeetingScreens.openWhiteboard;
import static testing.MeetingScreens.rows;

import android.app.Application;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.annotate.AnnoToolType;
import com.belrozo.annotate.AnnoUIControllerMgr;
import com.belrozo.annotate.ZmAnnotationMgr;
import com.belrozo.annotate.viewmodel.ZmAnnoLiveDataMgr;
import com.belrozo.videobox.conference.ui.ZmFoldableConfActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;
import us.zoom.proguard.CloudAnnoController;
import us.zoom.videomeetings.R;

/** Annotation tools on an open whiteboard: picking a shape, and the shape and text menu bars of a selection. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ShapeMenuBarTest {
    /**
     * This is the fill colour the tests expect from the second entry (index 1) of the colour grid.
     */
    private static final int RED = 0xFFE02828;

    private ZmFoldableConfActivity activity;
    private AnnoUIControllerMgr whiteboard;

    @Before
    public void openAWhiteboard() {
        leaveMeetings();
        CloudAnnoController.reset();
        CloudAnnoController.addWhiteboard("wb-1", "Lesson notes");
        activity = join("8345512", "Asha").get();
        openWhiteboard(activity, "Lesson notes");
        // The controller manager is read only after a whiteboard is open, when
        // ZmAnnotationMgr.getInstance() is set.
        whiteboard = ZmAnnotationMgr.getInstance().getAnnoUIControllerMgr();
    }

    @After
    public void closeTheMeetingScreens() {
        leaveMeetings();
        CloudAnnoController.reset();
    }

    private static PopupWindow latestPopup() {
        // Returns the popup shown most recently anywhere in the application, not one tied to a
        // particular view.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Clicks item index of a grid popup (colours, shapes). */
    private static void pickFromGrid(PopupWindow popup, int index) {
        // This assumes the grid RecyclerView is the first child of the popup's content view.
        RecyclerView grid = (RecyclerView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        // The result is discarded. The call is made so the grid's rows exist before
        // getChildAt(index) reads them.
        rows(grid);
        grid.getChildAt(index).performClick();
        idle();
    }

    private static void tap(PopupWindow bar, int id) {
        bar.getContentView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void pickAShapeThenStyleTheSelectedShapeAndItsText() {
        // The picker is the current tool before any shape is chosen.
        assertEquals(AnnoToolType.ANNO_TOOL_TYPE_PICKER,
                ZmAnnoLiveDataMgr.getAnnoViewModel(activity).getAnnoNewUpdateCurrentTool().getValue());
        activity.findViewById(R.id.btnWbShapes).performClick();
        // Index 1 of the shapes grid is the oval. getAnnoTool returns the enum's ordinal, while
        // the view model holds the enum itself.
        pickFromGrid(latestPopup(), 1);
        assertEquals(AnnoToolType.ANNO_TOOL_TYPE_OVAL.ordinal(), whiteboard.getAnnoTool());
        assertEquals(AnnoToolType.ANNO_TOOL_TYPE_OVAL,
                ZmAnnoLiveDataMgr.getAnnoViewModel(activity).getAnnoNewUpdateCurrentTool().getValue());

        AnnoUIControllerMgr.AnnoObject oval = new AnnoUIControllerMgr.AnnoObject();
        oval.italic = true;
        // The rect gives the selection's bounds on screen. Selecting a shape shows the shape bar.
        whiteboard.selectShape(oval, new Rect(100, 400, 300, 600));
        idle();
        PopupWindow shapeBar = latestPopup();
        assertTrue(shapeBar instanceof ShapeMenuBar);
        assertTrue(shapeBar.isShowing());

        tap(shapeBar, R.id.ivColor);
        // Picking index 1 sets the fill to RED and the alpha to SHAPE_COLOR_MIN_ALPHA.
        pickFromGrid(latestPopup(), 1);
        assertEquals(RED, oval.fillColor);
        assertEquals(ShapeMenuBar.SHAPE_COLOR_MIN_ALPHA, oval.fillAlpha);

        tap(shapeBar, R.id.ivTextFormat);
        PopupWindow textBar = latestPopup();
        assertTrue(textBar instanceof TextMenuBar);
        // The text bar reflects the italic flag that was set before the selection.
        assertTrue(textBar.getContentView().findViewById(R.id.ivItalic).isSelected());
        tap(textBar, R.id.ivBold);
        tap(textBar, R.id.tvSize);
        ((ViewGroup) latestPopup().getContentView()).getChildAt(3).performClick();
        idle();

        assertTrue(oval.bold);
        assertEquals(24, oval.fontSize);
        assertEquals("24", ((TextView) textBar.getContentView().findViewById(R.id.tvSize)).getText().toString());
        // Tapping text format again toggles the text bar off.
        tap(shapeBar, R.id.ivTextFormat);
        assertFalse(textBar.isShowing());
    }

    @Test
    public void blackFillIsSentTransparentAndLocksTheAlphaUntilAColourIsPicked() {
        AnnoUIControllerMgr.AnnoObject shape = new AnnoUIControllerMgr.AnnoObject();
        shape.fillColor = RED;
        shape.fillAlpha = 0x80;
        whiteboard.selectShape(shape, new Rect(100, 400, 300, 600));
        idle();
        PopupWindow shapeBar = latestPopup();
        tap(shapeBar, R.id.ivColor);
        // The wrapper keeps a reference to this popup. Picking through it after the second tap
        // relies on that same popup being shown again.
        ShapeColorFillPopupAccess colours = new ShapeColorFillPopupAccess(latestPopup());

        // Black (index 0) is stored with alpha 0 and disables the alpha seek bar.
        colours.pick(0);
        assertEquals(0xFF000000, shape.fillColor);
        assertEquals(0, shape.fillAlpha);
        assertFalse(colours.seekBar().isEnabled());

        tap(shapeBar, R.id.ivColor);
        // Picking red restores the 0x80 alpha the shape had before black was chosen, and
        // re-enables the seek bar.
        colours.pick(1);
        assertEquals(RED, shape.fillColor);
        assertEquals(0x80, shape.fillAlpha);
        assertTrue(colours.seekBar().isEnabled());
    }

    @Test
    public void aTextBoxMenuShowsItsStyleOnTheFirstOpenAndTogglesItsLists() {
        AnnoUIControllerMgr.AnnoObject box = new AnnoUIControllerMgr.AnnoObject();
        box.bold = true;
        box.italic = true;
        box.underline = true;
        box.bulletedList = 1;
        // A font size of 0 is shown as "Auto".
        box.fontSize = 0;
        whiteboard.selectText(box, new Rect(100, 400, 300, 600));
        idle();
        PopupWindow textBar = latestPopup();
        assertTrue(textBar instanceof TextMenuBar);
        assertEquals("Auto", ((TextView) textBar.getContentView().findViewById(R.id.tvSize)).getText().toString());
        // Each style set on the box before selection shows as selected on the very first open of
        // the bar.
        for (int style : new int[] {R.id.ivBold, R.id.ivItalic, R.id.ivUnderLine, R.id.ivBulletedList}) {
            assertTrue(textBar.getContentView().findViewById(style).isSelected());
        }

        tap(textBar, R.id.ivItalic);
        assertFalse(box.italic);
        assertFalse(textBar.getContentView().findViewById(R.id.ivItalic).isSelected());
        // bulletedList holds 1 for bulleted, 2 for numbered and 0 for none. Tapping the active
        // list type sets it back to 0.
        tap(textBar, R.id.ivBulletedList);
        assertEquals(0, box.bulletedList);
        tap(textBar, R.id.ivNumberedList);
        assertEquals(2, box.bulletedList);
        assertTrue(textBar.getContentView().findViewById(R.id.ivNumberedList).isSelected());
        tap(textBar, R.id.ivNumberedList);
        assertEquals(0, box.bulletedList);
    }

    @Test
    public void eraseClearsTheTextStyleAndRestoresTheDefaultSize() {
        AnnoUIControllerMgr.AnnoObject box = new AnnoUIControllerMgr.AnnoObject();
        box.italic = true;
        box.underline = true;
        box.fontSize = 72;
        whiteboard.selectText(box, new Rect(100, 400, 300, 600));
        idle();
        PopupWindow textBar = latestPopup();

        tap(textBar, R.id.ivErase);

        assertFalse(box.italic);
        assertFalse(box.underline);
        // Erase clears italic and underline and sets the font size to DEFAULT_TEXT_SIZE_SHOW,
        // which the label shows as "36".
        assertEquals(TextMenuBar.DEFAULT_TEXT_SIZE_SHOW, box.fontSize);
        assertFalse(textBar.getContentView().findViewById(R.id.ivItalic).isSelected());
        assertEquals("36", ((TextView) textBar.getContentView().findViewById(R.id.tvSize)).getText().toString());
    }

    /** The fill colour popup: its colour grid and its alpha seek bar. */
    private static final class ShapeColorFillPopupAccess {
        private final PopupWindow popup;

        ShapeColorFillPopupAccess(PopupWindow popup) { this.popup = popup; }

        void pick(int index) { pickFromGrid(popup, index); }

        /**
         * The cast requires the popup to be a ShapeColorFillPopup.
         */
        android.widget.SeekBar seekBar() { return ((com.belrozo.annotate.popup.menupopup.ShapeColorFillPopup) popup).getSeekBar(); }
    }
}
