/*
 * Joins and leaves the breakout room from the More sheet, then checks that the conference screen
 * is recreated and a result command is dispatched. A WeakConfUIHandler registered in
 * ConfUIRegistry records the data of each join/leave-backstage result. The test reads the recorded
 * results, GRMgr's state, the backstage flag in ConfViewModelProvider, and the state in
 * CmmGREventSink.
 */
package com.belrozo.videobox.confapp.gr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static testing.MeetingScreens.idle;
import static testing.MeetingScreens.join;
import static testing.MeetingScreens.leaveMeetings;
import static testing.MeetingScreens.row;
import static testing.MeetingScreens.rows;
import static testing.MeetingScreens.shown;
import static testing.MeetingScreens.tap;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.conference.context.ZmUISessionType;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;
import com.belrozo.videobox.conference.ui.ZmFoldableConfActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;
import us.zoom.proguard.ActivityStackManager;
import us.zoom.proguard.ConfUIRegistry;
import us.zoom.proguard.ConfViewModelProvider;
import us.zoom.proguard.GRMoveSheet;
import us.zoom.proguard.MoveGrResultInfo;
import us.zoom.proguard.UICommand;
import us.zoom.proguard.WeakConfUIHandler;
import us.zoom.videomeetings.R;

/** Joining and leaving the breakout room from the more-actions sheet: the screen is recreated and told the result. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ZmJoinOrLeaveGrStateTest {
    /**
     * The handler appends each result command's data here, in the order it arrives.
     */
    private final List<Object> results = new ArrayList<>();
    private final WeakConfUIHandler<List<Object>> resultHandler = new WeakConfUIHandler<List<Object>>(results) {
        @Override
        public <D> boolean handleUICommand(UICommand<D> cmd) {
            results.add(cmd.getData());
            // Returning true marks the command as handled.
            return true;
        }
    };

    @Before
    public void startOutsideAnyMeeting() {
        leaveMeetings();
        // The backstage flag lives in a singleton, so it is cleared before each test to make the
        // later true check meaningful.
        ConfViewModelProvider.getInstance().setBackstageSwitched(false);
        // The handler is registered with this test instance as its owner and only for the
        // join/leave-backstage result command.
        ConfUIRegistry.register(this, ZmUISessionType.Dialog, resultHandler,
                Collections.singleton(ZmConfUICmdType.ON_UI_JOIN_LEAVE_BACKSTAGE_RESULT));
    }

    @After
    public void closeTheMeetingScreens() {
        leaveMeetings();
    }

    private FragmentActivity conferenceScreen() {
        // The activity is looked up fresh from the stack on every call, because joining or leaving
        // recreates it and a held reference would point at the old one.
        return (FragmentActivity) ActivityStackManager.getInstance().findActivity(ZmFoldableConfActivity.class.getName());
    }

    private void pickBreakoutRoomAction(String action) {
        FragmentActivity activity = conferenceScreen();
        tap(activity, R.id.btnMore);
        row(shown(activity, "MoreActionSheet").requireView().findViewById(R.id.menu_list), "Breakout rooms").performClick();
        idle();
        RecyclerView menu = shown(activity, GRMoveSheet.class.getName()).requireView().findViewById(R.id.menu_list);
        // The breakout sheet offers exactly one action, chosen by whether the user is already in
        // the room.
        assertEquals(List.of(action), rows(menu));
        row(menu, action).performClick();
        idle();
    }

    @Test
    public void joiningAndLeavingRecreateTheScreenWithTheResult() {
        ZmFoldableConfActivity first = join("8345512", "Asha").get();

        pickBreakoutRoomAction("Join breakout room");

        assertTrue(GRMgr.getInstance().isInGR());
        // Joining replaces the conference activity, leaves the join/leave state at None, switches
        // backstage, and delivers one result marked as a join.
        assertNotSame(first, conferenceScreen());
        assertEquals(ZmJoinOrLeaveGrState.State.None, CmmGREventSink.getInstance().getJoinOrLeaveGrStateInfo().getState());
        assertTrue(ConfViewModelProvider.getInstance().isBackstageSwitched());
        assertEquals(1, results.size());
        assertTrue(((MoveGrResultInfo) results.get(0)).isJoin());

        pickBreakoutRoomAction("Leave breakout room");

        // Leaving clears the in-room state and delivers a second result.
        assertEquals(false, GRMgr.getInstance().isInGR());
        assertEquals(2, results.size());
    }
}
