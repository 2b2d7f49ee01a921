/*
 * Checks how ZmAnnoUserData, read from the annotation view model, lists the collaborators of an
 * open whiteboard as they join, rejoin, leave and change role. Before each test, any meeting is
 * left, CloudAnnoController is reset and given one whiteboard, and a meeting is joined and that
 * whiteboard opened. Only then are the annotation controller manager and the activity's view model
 * taken. The same cleanup runs after each test. Collaborators are added through the controller
 * manager as AnnoUserInfo with a user id string, a numeric id used by removal and role change, and
 * a role.
 */
package com.belrozo.annotate.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.MeetingScreens.idle;
import static testing.MeetingScreens.join;
import static testing.MeetingScreens.leaveMeetings;
import static testing.MeetingScreens.openWhiteboard;

import android.app.Application;

import com.belrozo.annotate.AnnoUIControllerMgr;
import com.belrozo.annotate.ZmAnnotationMgr;
import com.belrozo.annotate.protos.AnnotationProtos.AnnoUserInfo;
import com.belrozo.annotate.share.ZmWhiteboardShareUserItem;
import com.belrozo.annotate.viewmodel.ZmAnnoLiveDataMgr;
import com.belrozo.annotate.viewmodel.ZmAnnoViewModel;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;
import us.zoom.proguard.CloudAnnoController;

/** The collaborators of an open whiteboard, as the annotation view model keeps them. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ZmAnnoUserDataTest {
    private AnnoUIControllerMgr whiteboard;
    private ZmAnnoViewModel viewModel;

    @Before
    public void openAWhiteboard() {
        leaveMeetings();
        CloudAnnoController.reset();
        CloudAnnoController.addWhiteboard("wb-1", "Lesson notes");
        var activity = join("8345512", "Asha").get();
        openWhiteboard(activity, "Lesson notes");
        whiteboard = ZmAnnotationMgr.getInstance().getAnnoUIControllerMgr();
        viewModel = ZmAnnoLiveDataMgr.getAnnoViewModel(activity);
    }

    @After
    public void closeTheMeetingScreens() {
        leaveMeetings();
        CloudAnnoController.reset();
    }

    /**
     * Reduces items to their user id strings, so lists are compared by id and order.
     */
    private static List<String> ids(List<ZmWhiteboardShareUserItem> users) {
        return users.stream().map(ZmWhiteboardShareUserItem::getUserId).collect(Collectors.toList());
    }

    private ZmAnnoUserData users() {
        return viewModel.getAnnoUserData();
    }

    @Test
    public void collaboratorsJoiningAndLeavingAreListed() {
        whiteboard.addCollaborator(new AnnoUserInfo("meena", 2, 1));
        whiteboard.addCollaborator(new AnnoUserInfo("ravi", 1, 2));
        // Idling lets the posted updates reach the view model before it is read.
        idle();
        // The collaborator with numeric id 1 is listed first, even though it was added second.
        assertEquals(List.of("ravi", "meena"), ids(users().getShowDCSUserList()));
        assertEquals(2, users().getRealUserCount());
        // The top bar's extra icon shows with two real users and is hidden again once one remains.
        assertTrue(users().isNeedShowTopbarUserExtrnalIcon());
        // Adding collaborators also sets the list-changed live data to TRUE.
        assertEquals(Boolean.TRUE, viewModel.getLiveDataImpl()
                .getOrCreateNewWhiteboardLiveData(com.belrozo.annotate.viewmodel.ZmAnnoLiveDataType.AnnoNewDCSUserDataListChanged).getValue());

        // Removes by the numeric id, here the collaborator whose id is 1.
        whiteboard.removeCollaborator(1);

        assertEquals(List.of("meena"), ids(users().getShowDCSUserList()));
        assertEquals(1, users().getRealUserCount());
        assertFalse(users().isNeedShowTopbarUserExtrnalIcon());
    }

    @Test
    public void aRepeatedJoinOnlyUpdatesTheCountAndARoleChangeIsKept() {
        whiteboard.addCollaborator(new AnnoUserInfo("ravi", 1, 1));
        // A second join of the same user keeps a single entry but raises the real user count to 2.
        whiteboard.addCollaborator(new AnnoUserInfo("ravi", 1, 1));
        assertEquals(List.of("ravi"), ids(users().getShowDCSUserList()));
        assertEquals(2, users().getRealUserCount());

        // Changes numeric id 1 to role 2. The entry keeps its place with the new role, and the
        // avatar-changed live data turns TRUE.
        whiteboard.changeCollaboratorRole(1, 2);
        assertEquals(2, users().getShowDCSUserList().get(0).getRole());
        assertEquals(Boolean.TRUE, viewModel.getLiveDataImpl()
                .getOrCreateNewWhiteboardLiveData(com.belrozo.annotate.viewmodel.ZmAnnoLiveDataType.AnnoNewDcsAvatarChanged).getValue());
    }

    @Test
    public void avatarsLeaveOutTheUserAndViewersAndStopAtFour() {
        whiteboard.addCollaborator(new AnnoUserInfo("self", 1, 2));
        whiteboard.addCollaborator(new AnnoUserInfo("viewer", 2, 0));
        for (int i = 3; i <= 6; i++) whiteboard.addCollaborator(new AnnoUserInfo("editor" + i, i, 1));
        // Users added with roles 2 and 0 are absent, while the four role-1 users appear in the
        // order they were added.
        assertEquals(List.of("editor3", "editor4", "editor5", "editor6"), ids(users().getTempAvatarViewList()));
        // Four avatars fit, so no extra icon is shown.
        assertFalse(users().isNeedShowTempUserExtrnalIcon());

        whiteboard.addCollaborator(new AnnoUserInfo("editor7", 7, 1));

        // A fifth role-1 user leaves the list at four and turns on the extra icon.
        assertEquals(4, users().getTempAvatarViewList().size());
        assertTrue(users().isNeedShowTempUserExtrnalIcon());
        // This list instead takes the first four users of all roles, in the order they were added.
        assertEquals(List.of("self", "viewer", "editor3", "editor4"), ids(users().getDCSUserAvatarViewList()));
    }
}
