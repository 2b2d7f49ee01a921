package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import internal.PlayStoreUpdateService;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class AppUpdateCheckTest {
    @After
    public void storeOffersNothing() {
        PlayStoreUpdateService.clearUpdate();
    }

    private static AppUpdateInfo check(AppUpdateManager manager) {
        AtomicReference<AppUpdateInfo> answer = new AtomicReference<>();
        manager.getAppUpdateInfo().addOnSuccessListener(answer::set);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(answer.get());
        return answer.get();
    }

    @Test
    public void noUpdateWhenTheStoreOffersNone() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUpdateManager manager = AppUpdateManagerFactory.create(activity);
        AppUpdateInfo info = check(manager);
        assertEquals(UpdateAvailability.UPDATE_NOT_AVAILABLE, info.updateAvailability());
        assertFalse(info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE));
        assertFalse(manager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, 200));
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void anOfferedUpdateStartsTheImmediateFlowOnce() throws Exception {
        PlayStoreUpdateService.offerUpdate(5, 5);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUpdateManager manager = AppUpdateManagerFactory.create(RuntimeEnvironment.getApplication());
        AppUpdateInfo info = check(manager);
        assertEquals(UpdateAvailability.UPDATE_AVAILABLE, info.updateAvailability());
        assertEquals(5, info.availableVersionCode());
        assertTrue(info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE));
        assertTrue(manager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, 200));
        assertEquals(200, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // one info launches one flow; a type outside flexible/immediate never launches
        assertFalse(manager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, 200));
        assertFalse(manager.startUpdateFlowForResult(check(manager), 7, activity, 200));
    }
}
