/*
 * Checks the More button's action sheet in a joined meeting. The test joins through the shared
 * MeetingScreens helpers, taps More, reads the sheet's menu rows in order, and clicks one row. It
 * then reads the result from the conference instance that ConfController holds, so the pick must
 * reach the meeting state and the sheet must close. Each test leaves any meeting before and after
 * it, so no host flag or open sheet carries over between tests.
 */
package com.belrozo.videobox.confapp.meeting.newactionsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testing.MeetingScreens.idle;
import static testing.MeetingScreens.join;
import static testing.MeetingScreens.leaveMeetings;
import static testing.MeetingScreens.row;
import static testing.MeetingScreens.rows;
import static testing.MeetingScreens.shown;
import static testing.MeetingScreens.tap;

import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.conference.ui.ZmFoldableConfActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;
import us.zoom.proguard.ConfController;
import us.zoom.videomeetings.R;

/** The toolbar's More button lists the meeting's actions; a pick acts on the meeting. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class MoreActionNormalNewSheetTest {
    @Before
    public void startOutsideAnyMeeting() {
        leaveMeetings();
    }

    @After
    public void closeTheMeetingScreens() {
        leaveMeetings();
    }

    @Test
    public void claimingHostFromTheSheetMakesTheUserHost() {
        ZmFoldableConfActivity activity = join("8345512", "Asha").get();

        tap(activity, R.id.btnMore);
        MoreActionNormalNewSheet sheet = (MoreActionNormalNewSheet) shown(activity, "MoreActionSheet");
        RecyclerView menu = sheet.requireView().findViewById(R.id.menu_list);
        // The rows are compared as an ordered list, so adding, removing or reordering any menu
        // entry fails this line.
        assertEquals(List.of("Chat", "Q&A", "Whiteboards", "Meeting info", "Breakout rooms", "Connect audio", "Claim host"), rows(menu));

        row(menu, "Claim host").performClick();
        // idle runs the work the click queued before the host flag and the sheet are checked.
        idle();

        assertTrue(ConfController.getInstance().getConfInst().getMyself().isHost());
        // shown returns null here because the pick dismissed the sheet.
        assertNull(shown(activity, "MoreActionSheet"));
    }
}
