/*
 * Covers two flows a signed-in user meets. The verify screen prefills the user's e-mail and mails
 * a code on request. It refuses a wrong code and stays open, then finishes on the right code,
 * which marks emailVerified. The password screen first checks the current password and then checks
 * that the confirmation matches. It stores the new password only when both checks pass, and then
 * finishes.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galridex.kautilya.reader.R;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import backend.Accounts;
import backend.Backend;
import testing.AppTestRunner;
import testing.Screens;

/** Verifying the e-mail and changing the password, as a signed-in user meets them. */
@RunWith(AppTestRunner.class)
public class VerifyEmailActivityTest {
    private Accounts accounts;

    @Before
    public void cleanBackend() {
        Backend.get().reset();
        // Taken after the reset, so lastMailedTo and userField read the fresh backend's state.
        accounts = Backend.get().module(Accounts.class);
    }

    @Test
    public void theMailedCodeVerifiesTheEmailAndAWrongOneIsRefused() throws Exception {
        // This user starts with an unverified e-mail and is stored as u2.
        Screens.signIn("ravi@example.com", "ravi-pass2");
        // as Utility.checkEmailVerification opens it for a user whose e-mail is not verified
        Activity verify = Screens.open(new Intent(RuntimeEnvironment.getApplication(), VerifyEmailActivity.class));
        assertEquals("ravi@example.com", ((EditText) verify.findViewById(R.id.email_id)).getText().toString());
        verify.findViewById(R.id.send_code_button).performClick();
        // The code is sent asynchronously, so the test polls the backend's record of the last code
        // mailed to the address.
        Screens.waitFor("no code was mailed", () -> accounts.lastMailedTo("ravi@example.com") != null);

        EditText code = verify.findViewById(R.id.verification_code);
        code.setText("00000");
        verify.findViewById(R.id.verify_code_button).performClick();
        Screens.waitForMessage("The code is not correct");
        // A wrong code leaves the screen open for another try.
        assertFalse(verify.isFinishing());

        code.setText(accounts.lastMailedTo("ravi@example.com"));
        verify.findViewById(R.id.verify_code_button).performClick();
        // The screen finishing is the sign that verification succeeded.
        Screens.waitFor("the screen stayed open", verify::isFinishing);
        assertEquals("true", accounts.userField("u2", "emailVerified"));
    }

    @Test
    public void aNewPasswordReplacesTheCurrentOneOnlyWhenTheCurrentOneIsRight() throws Exception {
        Screens.signIn("asha@example.com", "asha-pass1");
        // as the settings screen opens it
        Activity change = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class));
        ((EditText) change.findViewById(R.id.current_password)).setText("asha-pass0");
        ((EditText) change.findViewById(R.id.new_password)).setText("AshaPass9");
        ((EditText) change.findViewById(R.id.confirm_new_password)).setText("AshaPass9");
        change.findViewById(R.id.save_password_button).performClick();
        // A wrong current password is reported on the current-password field.
        assertEquals(change.getString(R.string.wrong_password),
                String.valueOf(((TextInputLayout) change.findViewById(R.id.input_layout_current_password)).getError()));

        ((EditText) change.findViewById(R.id.current_password)).setText("asha-pass1");
        ((EditText) change.findViewById(R.id.confirm_new_password)).setText("AshaPass8");
        // With the current password now right, the confirmation differs from the new password, so
        // the error moves to the confirm field.
        change.findViewById(R.id.save_password_button).performClick();
        assertEquals(change.getString(R.string.password_mismatch_alert),
                String.valueOf(((TextInputLayout) change.findViewById(R.id.input_layout_confirm_new_password)).getError()));
        // Neither refused attempt changed the stored password.
        assertEquals("\"asha-pass1\"", accounts.userField("u1", "password"));

        ((EditText) change.findViewById(R.id.confirm_new_password)).setText("AshaPass9");
        change.findViewById(R.id.save_password_button).performClick();
        Screens.waitFor("the screen stayed open", change::isFinishing);
        // With both checks passing, the new password is stored and the screen finishes.
        assertEquals("\"AshaPass9\"", accounts.userField("u1", "password"));
    }
}
