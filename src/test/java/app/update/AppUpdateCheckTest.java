/*
 * Drives the in-app update check through the home screen and the update manager, with
 * PlayStoreUpdateService deciding what the store offers. The backend is reset before each test and
 * the offer is cleared after. check reads the update info from the task's success listener after
 * idling the main looper. home builds a HomeActivity from a sign-in intent and idles so the
 * check's callbacks run. The tests cover a forced update that prompts again after a decline, an
 * unforced one limited by the last-shown time kept in SessionManager, and the manager's rule that
 * one info starts one flow.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import app.util.SessionManager;

import backend.Backend;
import backend.Organisation;

import com.galridex.reader.home.activities.HomeActivity;

import internal.PlayStoreUpdateService;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import testing.AppTestRunner;
import testing.Start;

import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class AppUpdateCheckTest {
    @Before
    public void cleanBackend() {
        // Settings such as the update type changed in one test must not reach the next.
        Backend.get().reset();
    }

    @After
    public void storeOffersNothing() {
        // Clears the offer so a later test starts with no update available.
        PlayStoreUpdateService.clearUpdate();
    }

    private static AppUpdateInfo check(AppUpdateManager manager) {
        AtomicReference<AppUpdateInfo> answer = new AtomicReference<>();
        // The success listener runs on the main looper. Without the idle below, the reference
        // stays null and the assertion fails.
        manager.getAppUpdateInfo().addOnSuccessListener(answer::set);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(answer.get());
        return answer.get();
    }

    private static HomeActivity home(Intent toHome) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        // Idling lets the update check posted during setup finish before the caller inspects
        // intent sender requests.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void homeChecksForAnUpdateAndForcesOneTheStoreOffers() throws Exception {
        Intent toHome = Start.signIn("asha@example.com", "asha-pass1");
        // With nothing offered, the home screen launches no update flow.
        assertNull("no update offered, no flow", shadowOf(home(toHome)).getLastIntentSenderRequest());

        PlayStoreUpdateService.offerUpdate(2, 5);
        HomeActivity home = home(toHome);
        ShadowActivity.IntentSenderRequest flow = shadowOf(home).getLastIntentSenderRequest();
        // The home screen launches the flow with request code 119, the same code the decline below
        // reports back with.
        assertEquals(119, flow.requestCode);
        // org1 forces updates: declining it shows why and asks again
        shadowOf(home).callOnActivityResult(119, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please update the app first before proceeding further", ShadowToast.getTextOfLatestToast());
        // A different request object means a new flow was launched after the decline.
        assertNotSame(flow, shadowOf(home).getLastIntentSenderRequest());
    }

    @Test
    public void anUpdateThatIsNotForcedIsOfferedOnceAWeek() throws Exception {
        // The value is stored as a JSON string, hence the inner quotes. It turns this
        // organisation's updates into unforced ones.
        Backend.get().module(Organisation.class).set("org1", "androidAppUpdateType", "\"flexibleUpdate\"");
        Intent toHome = Start.signIn("asha@example.com", "asha-pass1");
        PlayStoreUpdateService.offerUpdate(2, 1);
        assertNotNull(shadowOf(home(toHome)).getLastIntentSenderRequest());
        HomeActivity again = home(toHome);
        // The first home screen recorded when it showed the offer, so a second one on the same day
        // shows nothing.
        assertNull("shown today already", shadowOf(again).getLastIntentSenderRequest());
        shadowOf(again).callOnActivityResult(119, Activity.RESULT_CANCELED, null);
        // Unlike the forced case, a cancelled result does not launch the flow again.
        assertNull("declining an unforced update is the user's choice", shadowOf(again).getLastIntentSenderRequest());

        // Backdates the last-shown time by 8 × 24 × 3600 × 1000 = 691,200,000 ms, more than a
        // week, so the next home screen offers again.
        SessionManager.getInstance(again).setLastInAppUpdateShownAt(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        assertNotNull("a week later it is offered again", shadowOf(home(toHome)).getLastIntentSenderRequest());
    }

    @Test
    public void anOfferedUpdateStartsTheImmediateFlowOnce() throws Exception {
        // Uses a plain Activity, so only the manager's own rules are tested here, without the home
        // screen's handling.
        PlayStoreUpdateService.offerUpdate(5, 5);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUpdateManager manager = AppUpdateManagerFactory.create(RuntimeEnvironment.getApplication());
        AppUpdateInfo info = check(manager);
        assertEquals(UpdateAvailability.UPDATE_AVAILABLE, info.updateAvailability());
        assertEquals(5, info.availableVersionCode());
        assertTrue(info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE));
        // Returns true and sends the intent with the request code passed in, 200 here.
        assertTrue(manager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, 200));
        assertEquals(200, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // one info launches one flow; a type outside flexible/immediate never launches
        assertFalse(manager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, 200));
        assertFalse(manager.startUpdateFlowForResult(check(manager), 7, activity, 200));
    }
}
