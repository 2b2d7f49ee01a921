/*
 * Tests the encrypted-data review page that opens from the conference's meeting info sheet. setUp
 * replaces the app's identity list with two devices, sets web sign-on off, joins a meeting and
 * opens "Meeting info" from the more menu. openReview taps the sheet's encryption entry and
 * returns the controller of the SimpleActivity that the conference started. The tests cover the
 * device list, the selection count and the done button, and how finish events posted through
 * ZMEncryptDataGlobalHandler close the page and clear its showing flag.
 */
package com.belrozo.videobox.view.sip.voicemail.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.MeetingScreens.join;
import static testing.MeetingScreens.leaveMeetings;
import static testing.MeetingScreens.more;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.conference.ui.ZmFoldableConfActivity;
import com.belrozo.videobox.ptapp.ZmPTApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;
import testing.Screens;
import us.zoom.module.api.IMainService;
import us.zoom.proguard.EncryptDataIdentityItem;
import us.zoom.proguard.InMeetingInfoBottomSheet;
import us.zoom.proguard.ReviewPageView;
import us.zoom.proguard.ZmServiceLocator;
import us.zoom.videomeetings.R;

/** The encrypted-data review page from the conference's meeting info: the user's devices to pick, done, and the flow's finish events. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ZMEncryptDataConfirmFragmentTest {
    private ZmFoldableConfActivity conference;

    @Before
    public void setUp() {
        // Clearing first keeps identities left by other tests out of the list, whose row count is
        // asserted as exactly 2.
        ZmPTApp.getInstance().getEncryptDataIdentities().clear();
        ZmPTApp.getInstance().getEncryptDataIdentities().add(new EncryptDataIdentityItem("Asha's phone"));
        ZmPTApp.getInstance().getEncryptDataIdentities().add(new EncryptDataIdentityItem("Asha's laptop"));
        ZmServiceLocator.getInstance().getService(IMainService.class).setWebSignedOn(false);
        conference = join("8345512", "Asha").get();
        more(conference, "Meeting info");
    }

    @After
    public void leave() {
        leaveMeetings();
    }

    /** The review, from the encryption entry of the conference's meeting info sheet. */
    private ActivityController<SimpleActivity> openReview() {
        // The sheet is found by its tag, and requireView throws unless more() has already shown it
        // with a view.
        View review = conference.getSupportFragmentManager().findFragmentByTag(InMeetingInfoBottomSheet.TAG).requireView()
                .findViewById(R.id.e2eVerifyBtn);
        assertTrue(review.isShown());
        review.performClick();
        return Screens.openStarted(conference, SimpleActivity.class);
    }

    @Test
    public void inAMeetingJustJoinedTheReviewPageListsTheDevicesToPickAndCloses() {
        SimpleActivity screen = openReview().get();
        assertTrue(ZMEncryptDataGlobalHandler.isConfirmPageShowing());
        // The RecyclerView is given a 1000 by 1000 layout so that it binds its rows; unlaid, it
        // would have no children to count.
        RecyclerView list = Screens.laidOut(screen.findViewById(R.id.rvEncryptInfoList), 1000, 1000);
        assertEquals(2, list.getChildCount());
        CheckBox phone = (CheckBox) list.getChildAt(0);
        assertEquals("Asha's phone", phone.getText().toString());
        phone.setChecked(true);
        // The review page is the first child of the top bar container, and checking one device is
        // expected to raise its selected count to 1.
        ReviewPageView page = (ReviewPageView) ((ViewGroup) screen.findViewById(R.id.topBarContainer)).getChildAt(0);
        assertEquals(1, page.getSelectedCount());

        // The page's second child acts as the done button, and clicking it finishes the review
        // screen.
        page.getChildAt(1).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void finishEventsCloseOnlyThePagesTheyName() {
        ActivityController<SimpleActivity> screen = openReview();
        // FINISH_ACTIVITY leaves the review open; only FINISH_REVIEW finishes it.
        ZMEncryptDataGlobalHandler.postFinishEvent(GlobalFinishEventType.FINISH_ACTIVITY);
        assertFalse(screen.get().isFinishing());
        ZMEncryptDataGlobalHandler.postFinishEvent(GlobalFinishEventType.FINISH_REVIEW);
        assertTrue(screen.get().isFinishing());
        // The showing flag is still set after finishing and is expected to clear only once the
        // activity is destroyed.
        screen.destroy();
        assertFalse(ZMEncryptDataGlobalHandler.isConfirmPageShowing());
    }
}
