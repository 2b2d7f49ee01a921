/*
 * Drives the sign-in screen, opened from the launcher, against a reset backend. The tests cover
 * phone sign-in, field validation, the sign-up offer for an unknown account and the
 * forgotten-password flow. Each test types into the email and password fields and clicks login.
 * The outcome is then read from field errors, the latest dialog, a shown message or the next
 * started screen. A successful sign-in is confirmed by HomeActivity being started and by the user
 * ID that ApplicationLevel holds.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import backend.Accounts;
import backend.Backend;
import testing.AppTestRunner;
import testing.Screens;

/** Sign-in with a password, as the launcher opens it for a new user. */
@RunWith(AppTestRunner.class)
public class LoginScreenActivityTest {
    @Before
    public void cleanBackend() {
        Backend.get().reset();
    }

    @Test
    public void phoneAndPasswordSignInOpensHomeAndAWrongPasswordIsRefused() throws Exception {
        Accounts accounts = Backend.get().module(Accounts.class);
        // Org settings are stored as JSON text, hence the quoted values; with alternate login on,
        // a phone number can stand in for the email.
        accounts.setOrgSetting("org1", "alternateLoginSupport", "\"true\"");
        accounts.setOrgSetting("org1", "altLoginDispName", "\"Phone\"");
        Activity login = Screens.fromLauncher();
        EditText email = login.findViewById(R.id.emailId);
        // one hint on each field: the field's own, not the layout's floating copy
        assertEquals("Email/Phone", email.getHint().toString());
        // The layout's own hint must be null, so the hint is not shown twice.
        assertNull(((TextInputLayout) login.findViewById(R.id.input_layout_email)).getHint());

        // This number belongs to account u2, as the last assertion shows once the right password
        // is given.
        email.setText("+919800000002");
        ((EditText) login.findViewById(R.id.password)).setText("wrong-pass");
        login.findViewById(R.id.loginButton).performClick();
        Screens.waitForMessage("Wrong password");
        // A refused sign-in must not start any screen.
        assertNull(Screens.startedScreen(login));

        ((EditText) login.findViewById(R.id.password)).setText("ravi-pass2");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals(HomeActivity.class.getName(), Screens.nextScreen(login).getComponent().getClassName());
        assertEquals("u2", ApplicationLevel.getInstance().getUserId());
    }

    @Test
    public void emptyOrMalformedFieldsAreMarkedWithoutAsking() throws Exception {
        Activity login = Screens.fromLauncher();
        TextInputLayout emailLayout = login.findViewById(R.id.input_layout_email);
        TextInputLayout passwordLayout = login.findViewById(R.id.input_layout_password);
        // With both fields empty, the email field is flagged; the password error is checked only
        // in the next step, once an email has been typed.
        login.findViewById(R.id.loginButton).performClick();
        assertEquals(login.getString(R.string.valid_email_id_alert), String.valueOf(emailLayout.getError()));

        ((EditText) login.findViewById(R.id.emailId)).setText("asha@example.com");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals(login.getString(R.string.please_enter_password), String.valueOf(passwordLayout.getError()));

        ((EditText) login.findViewById(R.id.emailId)).setText("asha-at-example");
        ((EditText) login.findViewById(R.id.password)).setText("asha-pass1");
        // A valid password does not get a malformed email past the check. No dialog appears at any
        // point in this test, so validation settles every case without a request.
        login.findViewById(R.id.loginButton).performClick();
        assertEquals(login.getString(R.string.valid_email_id_alert), String.valueOf(emailLayout.getError()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anUnknownAccountIsOfferedSignUp() throws Exception {
        Activity login = Screens.fromLauncher();
        ((EditText) login.findViewById(R.id.emailId)).setText("nobody@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("whatever1");
        login.findViewById(R.id.loginButton).performClick();
        Screens.waitForMessage("No account exists with nobody@example.com");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(UserSignUpActivity.class.getName(), Screens.nextScreen(login).getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsReplacedByAMailedOneThatSignsIn() throws Exception {
        Activity login = Screens.fromLauncher();
        EditText email = login.findViewById(R.id.emailId);
        email.setText("asha@example.com");
        login.findViewById(R.id.forgotPassword).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Screens.waitForMessage("A new password has been sent to asha@example.com");

        // The mailed password is read back from the test backend, so the test never needs to know
        // its value.
        String mailed = Backend.get().module(Accounts.class).lastMailedTo("asha@example.com");
        ((EditText) login.findViewById(R.id.password)).setText(mailed);
        login.findViewById(R.id.loginButton).performClick();
        assertEquals(HomeActivity.class.getName(), Screens.nextScreen(login).getComponent().getClassName());
        assertEquals("u1", ApplicationLevel.getInstance().getUserId());
    }
}
