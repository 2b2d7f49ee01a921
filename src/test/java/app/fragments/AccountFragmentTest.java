/*
 * Checks the account tab in home and account deletion from settings. A Before method resets the
 * backend and keeps its Accounts module, so the tests can confirm server-side effects. accountTab
 * signs Asha in, opens home, selects the account entry on the bottom navigation, and waits for the
 * profile name to appear. The tests then tap entries and confirm the next started screen, the
 * session state, or the server record.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.MyWishListActivity;
import com.galridex.reader.activity.ProfileActivity;
import com.galridex.reader.home.activities.SettingsActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import app.util.SessionManager;
import backend.Accounts;
import backend.Backend;
import testing.AppTestRunner;
import testing.Screens;

/** The account tab: its entries, sign-out and account deletion. */
@RunWith(AppTestRunner.class)
public class AccountFragmentTest {
    private Accounts accounts;

    @Before
    public void cleanBackend() {
        Backend.get().reset();
        // Kept so the deletion test can read u1's stored fields directly.
        accounts = Backend.get().module(Accounts.class);
    }

    /** Signs Asha in and opens home's account tab. */
    private static Activity accountTab() throws InterruptedException {
        Activity home = Screens.open(Screens.signIn("asha@example.com", "asha-pass1"));
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.account);
        // The tab's views exist only after the selected fragment has inflated, hence the wait.
        Screens.waitFor("no account tab", () -> home.findViewById(R.id.my_profile_name) != null);
        return home;
    }

    @Test
    public void entriesOpenTheirScreensAndSignOutReturnsToSignIn() throws Exception {
        Activity home = accountTab();
        assertEquals("Asha Rao", ((TextView) home.findViewById(R.id.my_profile_name)).getText().toString());
        assertEquals("asha@example.com", ((TextView) home.findViewById(R.id.my_profile_email)).getText().toString());

        home.findViewById(R.id.ib_edit).performClick();
        // nextScreen expects the next started activity to be ProfileActivity, and the edit entry
        // sets the IS_ZOOM extra to true.
        Intent edit = Screens.nextScreen(home, ProfileActivity.class);
        assertTrue(edit.getBooleanExtra("IS_ZOOM", false));
        home.findViewById(R.id.wishlist_container).performClick();
        Screens.nextScreen(home, MyWishListActivity.class);
        home.findViewById(R.id.txt_settings).performClick();
        Screens.nextScreen(home, SettingsActivity.class);

        home.findViewById(R.id.txt_logout).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The sign-in start is polled on the application's shadow rather than the home activity's,
        // and any other started screen is skipped over until LoginActivity turns up.
        Screens.waitFor("sign-out opened no sign-in", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // Signing out clears the session and finishes home.
        assertFalse(SessionManager.getInstance(app).isLoggedIn());
        assertTrue(home.isFinishing());
    }

    @Test
    public void deletingTheAccountFromSettingsRemovesItOnTheServer() throws Exception {
        // Only the session is needed here, so settings is opened directly instead of going through
        // home.
        Screens.signIn("asha@example.com", "asha-pass1");
        Activity settings = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        settings.findViewById(R.id.txt_delete_account).performClick();
        Screens.waitFor("no delete prompt", () ->
                ((FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag("delete_tag") != null);
        DialogFragment prompt = (DialogFragment) ((FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag("delete_tag");
        // btn_delete inside the prompt confirms the deletion.
        prompt.requireView().findViewById(R.id.btn_delete).performClick();
        // Once deleted, the backend returns the string "null" for u1's email.
        Screens.waitFor("the account is still there", () -> accounts.userField("u1", "email").equals("null"));
        // A second fragment, tagged account_delete, is shown after the server call.
        Screens.waitFor("no deletion notice", () ->
                ((FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag("account_delete") != null);
    }
}
