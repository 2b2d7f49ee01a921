/*
 * Drives sign-up from the sign-in screen's link. The organisation's custom fields are filled by
 * finding them by tag inside inner_container, and the test checks what the backend's Accounts
 * module stored for the new user, read as u100. Covered cases are a successful sign-up followed by
 * signing in again, phone verification through the one-time-code sheet, client checks that stop
 * the form, a taken e-mail refused by the server, and an optional field cleared before a retry.
 * Each test starts from a reset backend.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.fragments.OtpBottomSheetFragment;
import backend.Accounts;
import backend.Backend;
import testing.AppTestRunner;
import testing.Screens;

/** Sign-up with the organisation's custom fields and its phone code, from the sign-in screen's "Sign up". */
@RunWith(AppTestRunner.class)
public class UserSignUpActivityTest {
    /**
     * This is the accounts module of the current backend, fetched again after every reset.
     */
    private Accounts accounts;

    @Before
    public void cleanBackend() {
        Backend.get().reset();
        // The module is looked up after the reset, so the reference points at the fresh backend
        // state.
        accounts = Backend.get().module(Accounts.class);
    }

    /** The sign-in screen's "Sign up" opens this screen; the form is filled with a new user's name, e-mail and password. */
    private Activity signUpForm(String email) throws InterruptedException {
        Activity login = Screens.fromLauncher();
        // ll_signup is the sign-in screen's "Sign up" link.
        login.findViewById(R.id.ll_signup).performClick();
        Activity signUp = Screens.open(Screens.nextScreen(login));
        ((EditText) signUp.findViewById(R.id.fname)).setText("Kiran Shah");
        ((EditText) signUp.findViewById(R.id.signup_email)).setText(email);
        ((EditText) signUp.findViewById(R.id.signup_password)).setText("KiranPass9");
        // Only the name, e-mail and password are filled here. Callers add the custom fields, the
        // terms box and the phone number themselves.
        return signUp;
    }

    @Test
    public void newAccountKeepsItsCustomFieldsAndSignsInAgain() throws Exception {
        Activity signUp = signUpForm("kiran@example.com");
        ((EditText) signUp.findViewById(R.id.inner_container).findViewWithTag("city")).setText("Nagpur");
        ((Spinner) signUp.findViewById(R.id.inner_container).findViewWithTag("grade")).setSelection(2);
        ((CheckBox) signUp.findViewById(R.id.terms_of_use)).setChecked(true);
        signUp.findViewById(R.id.signup_button).performClick();
        assertEquals(HomeActivity.class.getName(), Screens.nextScreen(signUp).getComponent().getClassName());
        // userField returns the stored JSON value, so strings come back in quotes and an absent
        // field reads as "null".
        assertEquals("\"Nagpur\"", accounts.userField("u100", "city"));
        assertEquals("\"Grade 11\"", accounts.userField("u100", "grade"));
        // The stored e-mail reads with a demo- prefix, while the sign-in below uses the bare
        // address.
        assertEquals("\"demo-kiran@example.com\"", accounts.userField("u100", "email"));

        // The same credentials lead to home again.
        Activity login = Screens.open(new Intent(signUp, LoginActivity.class));
        ((EditText) login.findViewById(R.id.emailId)).setText("kiran@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("KiranPass9");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals(HomeActivity.class.getName(), Screens.nextScreen(login).getComponent().getClassName());
    }

    @Test
    public void phoneIsVerifiedWithTheTextedCodeAndAWrongCodeIsRefused() throws Exception {
        Activity signUp = signUpForm("kiran@example.com");
        ((EditText) signUp.findViewById(R.id.inner_container).findViewWithTag("city")).setText("Nagpur");
        ((EditText) signUp.findViewById(R.id.phone_number_edt)).setText("9800000077");
        // The number the code is texted to is the picker's selected code with a plus sign,
        // followed by the digits. The test reads the picker's default instead of assuming one.
        String phone = ((CountryCodePicker) signUp.findViewById(R.id.ccp)).getSelectedCountryCodeWithPlus() + "9800000077";
        ((CheckBox) signUp.findViewById(R.id.terms_of_use)).setChecked(true);
        // the sheet's classes loaded ahead: under Robolectric their first loading outlasts the code's request
        new OtpBottomSheetFragment();
        signUp.findViewById(R.id.signup_button).performClick();
        OtpBottomSheetFragment sheet = Screens.sentCodeSheet((FragmentActivity) signUp);
        // lastMailedTo also records codes sent to phone numbers.
        assertNotNull("no code was texted", accounts.lastMailedTo(phone));
        EditText code = sheet.requireView().findViewById(R.id.otp_edittext);

        // A code of zeros is refused with the invalid-code message, and no screen starts.
        code.setText("0000");
        sheet.requireView().findViewById(R.id.submit_otp_button).performClick();
        Screens.waitForMessage(signUp.getString(R.string.invalid_otp));
        assertNull(Screens.startedScreen(signUp));

        // The code that was actually texted completes sign-up and marks the phone as verified. The
        // phone is stored with its plus-sign prefix.
        code.setText(accounts.lastMailedTo(phone));
        sheet.requireView().findViewById(R.id.submit_otp_button).performClick();
        assertEquals(HomeActivity.class.getName(), Screens.nextScreen(signUp).getComponent().getClassName());
        assertEquals("true", accounts.userField("u100", "phoneVerified"));
        assertEquals("\"" + phone + "\"", accounts.userField("u100", "phone"));
    }

    @Test
    public void aMissingRequiredFieldOrUnacceptedTermsStopTheSignUp() throws Exception {
        Activity signUp = signUpForm("kiran@example.com");
        ((CheckBox) signUp.findViewById(R.id.terms_of_use)).setChecked(true);
        signUp.findViewById(R.id.signup_button).performClick();
        // With the city left empty, the message names that required field.
        Screens.waitForMessage("City");

        ((EditText) signUp.findViewById(R.id.inner_container).findViewWithTag("city")).setText("Nagpur");
        ((CheckBox) signUp.findViewById(R.id.terms_of_use)).setChecked(false);
        signUp.findViewById(R.id.signup_button).performClick();
        Screens.waitForMessage(signUp.getString(R.string.accept_terms_and_privacy));
        // Neither refused attempt created an account, so the new user's e-mail reads "null".
        assertEquals("null", accounts.userField("u100", "email"));
    }

    @Test
    public void aWeakPasswordIsMarkedAndAnAddressInUseIsRefusedByTheServer() throws Exception {
        Activity signUp = signUpForm("asha@example.com");
        ((EditText) signUp.findViewById(R.id.signup_password)).setText("weakpass");
        signUp.findViewById(R.id.signup_button).performClick();
        // The weak password is marked on its input layout as soon as the form is submitted.
        assertEquals(signUp.getString(R.string.error_password_character),
                String.valueOf(((TextInputLayout) signUp.findViewById(R.id.input_layout_signup_password)).getError()));

        ((EditText) signUp.findViewById(R.id.signup_password)).setText("KiranPass9");
        ((EditText) signUp.findViewById(R.id.inner_container).findViewWithTag("city")).setText("Nagpur");
        ((CheckBox) signUp.findViewById(R.id.terms_of_use)).setChecked(true);
        signUp.findViewById(R.id.signup_button).performClick();
        // With a valid form, the e-mail that is already taken is refused with the server's
        // message, and no screen starts.
        Screens.waitForMessage("An account with this e-mail already exists");
        assertNull(Screens.startedScreen(signUp));
    }

    @Test
    public void anOptionalFieldClearedAfterARefusedSignUpIsNotSent() throws Exception {
        Activity signUp = signUpForm("asha@example.com");
        ((EditText) signUp.findViewById(R.id.inner_container).findViewWithTag("city")).setText("Nagpur");
        Spinner grade = signUp.findViewById(R.id.inner_container).findViewWithTag("grade");
        grade.setSelection(2);
        ((CheckBox) signUp.findViewById(R.id.terms_of_use)).setChecked(true);
        signUp.findViewById(R.id.signup_button).performClick();
        Screens.waitForMessage("An account with this e-mail already exists");

        // Index 0 of the grade spinner counts as no choice. After the earlier refusal, the retry
        // with a new e-mail succeeds, and grade is stored as null, so the earlier pick is not
        // carried over.
        grade.setSelection(0);
        ((EditText) signUp.findViewById(R.id.signup_email)).setText("kiran@example.com");
        signUp.findViewById(R.id.signup_button).performClick();
        assertEquals(HomeActivity.class.getName(), Screens.nextScreen(signUp).getComponent().getClassName());
        assertEquals("null", accounts.userField("u100", "grade"));
    }
}
