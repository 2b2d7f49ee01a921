/*
 * Checks the reaction panel inside the more-actions sheet and the full emoji sheet it opens. Setup
 * joins a meeting, opens the sheet with More, and keeps the panel view and the local user. Each
 * test clicks panel views through click, which idles so the results can be read at once. Results
 * come from ZmEmojiReactionMgr's last video reaction and last emoji, from the user's raise-hand
 * and feedback state, and from the selected state of the panel's views.
 */
package com.belrozo.videobox.confapp.meeting.reaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testing.MeetingScreens.idle;
import static testing.MeetingScreens.join;
import static testing.MeetingScreens.leaveMeetings;
import static testing.MeetingScreens.row;
import static testing.MeetingScreens.shown;
import static testing.MeetingScreens.tap;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.conference.ui.ZmFoldableConfActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;
import us.zoom.proguard.ConfController;
import us.zoom.videomeetings.R;

/** Reactions sent from the more-actions sheet's panel and from the full emoji sheet. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ZmEmojiReactionSendingPanelTest {
    private ZmFoldableConfActivity activity;
    private ZmEmojiReactionSendingPanel panel;
    /**
     * The local user from the conference instance, fetched once; the tests read raise-hand and
     * feedback from this same object after each click.
     */
    private CmmUser myself;

    @Before
    public void openTheReactionPanel() {
        leaveMeetings();
        activity = join("8345512", "Asha").get();
        myself = ConfController.getInstance().getConfInst().getMyself();
        tap(activity, R.id.btnMore);
        // The panel can only be looked up after the More tap, because it lives inside the shown
        // sheet's view.
        panel = shown(activity, "MoreActionSheet").requireView().findViewById(R.id.reactionPanel);
    }

    @After
    public void closeTheMeetingScreens() {
        leaveMeetings();
    }

    private void click(int id) {
        panel.findViewById(id).performClick();
        // Idling after each click lets posted UI work finish before the caller asserts.
        idle();
    }

    @Test
    public void panelAndFullSheetSendReactions() {
        click(R.id.btnClap);
        // The clap button records video reaction value 1 in the reaction manager.
        assertEquals(1, ZmEmojiReactionMgr.getInstance().getLastVideoReaction());

        click(R.id.btnMoreEmojis);
        RecyclerView emojis = shown(activity, "ZmBaseFullEmojiSheet").requireView().findViewById(R.id.menu_list);
        // The full sheet's row is matched by its exact emoji text, the same string checked as the
        // last emoji below.
        row(emojis, "\uD83C\uDF89").performClick();
        idle();

        assertEquals("\uD83C\uDF89", ZmEmojiReactionMgr.getInstance().getLastEmoji());
        assertNull(shown(activity, "ZmBaseFullEmojiSheet"));
        // One pick in the full sheet closes both the emoji sheet and the more-actions sheet under
        // it.
        assertNull(shown(activity, "MoreActionSheet"));
    }

    @Test
    public void feedbackTogglesAndReplacesARaisedHand() {
        click(R.id.raiseHandBg);
        assertTrue(myself.getRaiseHandState());
        // Raising the hand changes the button's label to the lower-hand string.
        assertEquals(activity.getString(R.string.zm_btn_lower_hand), ((TextView) panel.findViewById(R.id.btnRaiseHand)).getText().toString());

        // Picking the yes feedback replaces the raised hand: feedback becomes 2, the hand goes
        // down, and the selection moves from raiseHandBg to yesBg.
        click(R.id.yesBg);
        assertEquals(2, myself.getFeedback());
        assertFalse(myself.getRaiseHandState());
        assertTrue(panel.findViewById(R.id.yesBg).isSelected());
        assertFalse(panel.findViewById(R.id.raiseHandBg).isSelected());

        // A second click on the same feedback clears it back to 0 and unselects it.
        click(R.id.yesBg);
        assertEquals(0, myself.getFeedback());
        assertFalse(panel.findViewById(R.id.yesBg).isSelected());
    }

    @Test
    public void aRaisedHandIsShownSelectedWhenThePanelOpensAgain() {
        // The hand is raised before the sheet is dismissed, so the raised state has to survive in
        // the user and not only in this panel.
        click(R.id.raiseHandBg);
        ((com.google.android.material.bottomsheet.BottomSheetDialogFragment) shown(activity, "MoreActionSheet")).dismiss();
        idle();

        tap(activity, R.id.btnMore);
        View reopened = shown(activity, "MoreActionSheet").requireView().findViewById(R.id.raiseHandBg);

        // The panel of the new sheet must draw its selection from the raised state on opening.
        assertTrue(reopened.isSelected());
    }
}
