/*
 * Covers the shared-screens sheet on the conference screen. It adds participants with share
 * sources to the meeting instance, opens the sheet from its toolbar button, and reads the rows. It
 * also checks that picking a row makes that share the viewed one and closes the sheet, and that a
 * share added while the sheet is open appears in the list.
 */
package com.belrozo.videobox.confapp.meeting.actionsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static testing.MeetingScreens.idle;
import static testing.MeetingScreens.join;
import static testing.MeetingScreens.leaveMeetings;
import static testing.MeetingScreens.row;
import static testing.MeetingScreens.rows;
import static testing.MeetingScreens.shown;
import static testing.MeetingScreens.tap;

import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.conference.jni.confinst.IConfInst;
import com.belrozo.videobox.conference.ui.ZmFoldableConfActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.ShareSourceInfo;
import us.zoom.videomeetings.R;

/** The shared-screens sheet lists who is sharing; picking one shows that share. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class SharedScreensActionSheetTest {
    private ZmFoldableConfActivity activity;
    private IConfInst meeting;

    @Before
    public void joinAMeeting() {
        leaveMeetings();
        activity = join("8345512", "Asha").get();
        meeting = ConfController.getInstance().getConfInst();
    }

    @After
    public void closeTheMeetingScreens() {
        leaveMeetings();
    }

    private ShareSourceInfo shares(long nodeId, String name) {
        // The user is added to the list before the share source, so the sheet can resolve the
        // sharer's name from the node id.
        meeting.getUserList().addUser(new CmmUser(nodeId, "guid-" + nodeId, name));
        ShareSourceInfo source = new ShareSourceInfo(1, nodeId);
        meeting.addShareSource(source);
        return source;
    }

    private String sharer(String name) {
        // Builds the row label exactly as the sheet formats it for a sharer's name.
        return activity.getString(R.string.zm_content_choose_multi_share_action_sheet_315033, name);
    }

    private RecyclerView openSheet() {
        tap(activity, R.id.btnSharedScreens);
        return shown(activity, SharedScreensActionSheet.class.getName()).requireView().findViewById(R.id.menu_list);
    }

    @Test
    public void pickingASharerShowsTheirScreen() {
        shares(2, "Ravi");
        ShareSourceInfo meena = shares(3, "Meena");

        RecyclerView menu = openSheet();
        // Rows follow the order in which shares were added.
        assertEquals(List.of(sharer("Ravi"), sharer("Meena")), rows(menu));
        // The row is looked up by the bare name, although its full text is the formatted label.
        row(menu, "Meena").performClick();
        idle();

        assertSame(meena, meeting.getViewedShareSource());
        // Picking a sharer closes the sheet.
        assertNull(shown(activity, SharedScreensActionSheet.class.getName()));
    }

    @Test
    public void aShareStartedWhileTheSheetIsOpenIsListed() {
        shares(2, "Ravi");
        RecyclerView menu = openSheet();

        shares(3, "Meena");
        idle();

        // The new share is listed in the already-open sheet without reopening it.
        assertEquals(List.of(sharer("Ravi"), sharer("Meena")), rows(menu));
    }
}
