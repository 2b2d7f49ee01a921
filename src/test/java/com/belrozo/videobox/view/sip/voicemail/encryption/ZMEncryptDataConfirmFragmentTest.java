package com.belrozo.videobox.view.sip.voicemail.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.ptapp.ZmPTApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;
import testing.Screens;
import us.zoom.module.api.IMainService;
import us.zoom.module.api.chat.IChatService;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.EncryptDataIdentityItem;
import us.zoom.proguard.PageType;
import us.zoom.proguard.ReviewPageDefaults;
import us.zoom.proguard.ReviewPageView;
import us.zoom.proguard.ZmServiceLocator;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

/** The encrypted-data review page: opened only once chat is signed on, picking identities, done, and the flow's finish events. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ZMEncryptDataConfirmFragmentTest {
    private ZMActivity caller;

    @Before
    public void setUp() {
        ZmPTApp.getInstance().getEncryptDataIdentities().clear();
        ZmPTApp.getInstance().getEncryptDataIdentities().add(new EncryptDataIdentityItem("Asha's phone"));
        ZmPTApp.getInstance().getEncryptDataIdentities().add(new EncryptDataIdentityItem("Asha's laptop"));
        ZmServiceLocator.getInstance().getService(IMainService.class).setWebSignedOn(false);
        caller = Robolectric.buildActivity(ZMActivity.class).setup().get();
    }

    @After
    public void leave() {
        ConfController.getInstance().reset();
    }

    private ActivityController<SimpleActivity> openReview() {
        ConfController.getInstance().joinMeeting("812345678", "", "Asha");
        ZmServiceLocator.getInstance().getService(IChatService.class).initChatMsg();
        ZMEncryptDataConfirmFragment.launch(caller, new PageType.Review(1L, ReviewPageDefaults.create(), null));
        return Screens.openStarted(caller, SimpleActivity.class);
    }

    @Test
    public void onceSignedOnTheReviewPageListsIdentitiesToPickAndCloses() {
        ZMEncryptDataConfirmFragment.launch(caller, PageType.Summary.INSTANCE);
        assertNull("nothing opens before chat is signed on", Shadows.shadowOf(caller).getNextStartedActivity());

        SimpleActivity screen = openReview().get();
        assertTrue(ZMEncryptDataGlobalHandler.isConfirmPageShowing());
        RecyclerView list = Screens.laidOut(screen.findViewById(R.id.rvEncryptInfoList), 1000, 1000);
        assertEquals(2, list.getChildCount());
        CheckBox phone = (CheckBox) list.getChildAt(0);
        assertEquals("Asha's phone", phone.getText().toString());
        phone.setChecked(true);
        ReviewPageView page = (ReviewPageView) ((ViewGroup) screen.findViewById(R.id.topBarContainer)).getChildAt(0);
        assertEquals(1, page.getSelectedCount());

        page.getChildAt(1).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void finishEventsCloseOnlyThePagesTheyName() {
        ActivityController<SimpleActivity> screen = openReview();
        ZMEncryptDataGlobalHandler.postFinishEvent(GlobalFinishEventType.FINISH_ACTIVITY);
        assertFalse(screen.get().isFinishing());
        ZMEncryptDataGlobalHandler.postFinishEvent(GlobalFinishEventType.FINISH_REVIEW);
        assertTrue(screen.get().isFinishing());
        screen.destroy();
        assertFalse(ZMEncryptDataGlobalHandler.isConfirmPageShowing());
    }
}
