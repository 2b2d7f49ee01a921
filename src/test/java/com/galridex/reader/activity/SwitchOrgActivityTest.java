/*
 * Tests the organisation switch screen. An unknown website code brings up an error dialog. A known
 * code stores the new domain, starts the splash screen and ends the process. Because the screen
 * calls System.exit, the first test installs a SecurityManager that turns the exit into an
 * exception it can catch, and restores the previous manager afterwards. The second test submits
 * while no view holds focus, to show that the switch does not depend on focus.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.galridex.kautilya.reader.R;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.util.SessionManager;
import backend.Backend;
import testing.AppTestRunner;
import testing.Screens;

/** Switching the organisation from home: the app restarts at its launcher. */
@RunWith(AppTestRunner.class)
public class SwitchOrgActivityTest {
    @Before
    public void cleanBackend() {
        // Each test starts from a reset backend, so one test's sign-in or switch does not carry
        // over to the other.
        Backend.get().reset();
    }

    @Test
    public void anOrganisationsWebsiteCodeRestartsTheAppAtTheLauncherAndAnUnknownCodeIsRefused() throws Exception {
        Screens.signIn("asha@example.com", "asha-pass1");
        // as home's drawer opens it
        Activity switchOrg = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SwitchOrgActivity.class)
                .putExtra("IS_FROM_HOME", true));
        EditText code = switchOrg.findViewById(R.id.website_code);
        // the user's tap on the field (Robolectric keeps an activity's focus apart from its views')
        shadowOf(switchOrg).setCurrentFocus(code);
        code.setText("nowhere");
        switchOrg.findViewById(R.id.submit_button).performClick();
        // The error appears as a dialog, and its positive button is clicked before the retry.
        Screens.waitForMessage(switchOrg.getString(R.string.error_website_not_found));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        code.setText("second");
        SecurityManager before = System.getSecurityManager();
        // the screen ends the process to restart it; here that exit is stopped and reported
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // Throwing from checkExit aborts System.exit and carries the status in the
                // message, so the test can check the exit code.
                throw new SecurityException("exit " + status);
            }

            // The empty override allows every other permission check, including putting the
            // previous manager back in the finally block.
            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            switchOrg.findViewById(R.id.submit_button).performClick();
            // This poll never succeeds on its own. It ends either through the exit exception or by
            // timing out as a "no restart" failure.
            Screens.waitFor("no restart", () -> false);
        } catch (SecurityException restart) {
            assertEquals("exit 0", restart.getMessage());
        } finally {
            // The previous manager is restored in finally, so the exit guard never outlives this
            // test.
            System.setSecurityManager(before);
        }
        assertEquals(SplashScreenActivity.class.getName(), Screens.startedScreen(switchOrg).getComponent().getClassName());
        assertEquals("second.example", SessionManager.getInstance(switchOrg).getGalridexAppOrgDomain());
        // The switch screen also finishes itself.
        assertTrue(switchOrg.isFinishing());
    }

    @Test
    public void aCodeSubmittedWhileNoFieldHoldsFocusStillSwitches() throws Exception {
        // as the launcher opens it before any organisation is chosen; the keyboard closed, no view holds focus
        Activity switchOrg = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SwitchOrgActivity.class));
        ((EditText) switchOrg.findViewById(R.id.website_code)).setText("second");
        switchOrg.findViewById(R.id.submit_button).performClick();
        // No exit guard is installed here, so this path is expected to start the splash screen and
        // keep the process running.
        assertEquals(SplashScreenActivity.class.getName(), Screens.nextScreen(switchOrg).getComponent().getClassName());
        assertEquals("second.example", SessionManager.getInstance(switchOrg).getGalridexAppOrgDomain());
    }
}
