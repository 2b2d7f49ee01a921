/*
 * Fills in the details screens the server can ask for after sign-in, and checks what lands in the
 * fake Accounts backend. One test takes CompleteUserDetailsActivity from a password and phone,
 * through a required city field and a one-time code sheet, to home. Two other tests take
 * CompleteMyCourseUserDetailsActivity through field lists set as the organisation's
 * userProfileFields. Fields are read back as JSON text, so strings carry quotes and an unset field
 * reads as null.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import app.fragments.OtpBottomSheetFragment;
import app.home.HomeTab;
import backend.Accounts;
import backend.Backend;
import testing.AppTestRunner;
import testing.Screens;

/** Completing the user's details when the server asks for them. */
@RunWith(AppTestRunner.class)
public class CompleteUserDetailsActivityTest {
    /**
     * The backend's Accounts module, fetched again after each reset so it never holds state from
     * an earlier test.
     */
    private Accounts accounts;

    @Before
    public void cleanBackend() {
        Backend.get().reset();
        accounts = Backend.get().module(Accounts.class);
    }

    @Test
    public void aBuyersAccountGetsItsOwnPasswordVerifiedPhoneAndFields() throws Exception {
        // a single-click purchase signs the buyer in with the server's password, then opens this screen
        Screens.signIn("ravi@example.com", "ravi-pass2");
        Activity details = Screens.open(new Intent(RuntimeEnvironment.getApplication(), CompleteUserDetailsActivity.class));
        // The name field starts out filled from the signed-in profile.
        assertEquals("Ravi Menon", ((EditText) details.findViewById(R.id.fname)).getText().toString());
        ((EditText) details.findViewById(R.id.signup_password)).setText("RaviPass7");
        ((EditText) details.findViewById(R.id.phone_number_edt)).setText("9800000002");
        // The full number, made of the picker's country code followed by the typed digits, is
        // where the code is sent, and it is used below to read that code back.
        String phone = ((CountryCodePicker) details.findViewById(R.id.ccp)).getSelectedCountryCodeWithPlus() + "9800000002";
        details.findViewById(R.id.signup_button).performClick();
        // The first submit stops on the required City field, which is then found by its tag inside
        // the dynamic container.
        Screens.waitForMessage("City");

        ((EditText) details.findViewById(R.id.inner_container).findViewWithTag("city")).setText("Thrissur");
        // the sheet's classes loaded ahead: under Robolectric their first loading outlasts the code's request
        new OtpBottomSheetFragment();
        details.findViewById(R.id.signup_button).performClick();
        // The second submit opens the code sheet, where the code the backend sent to the phone is
        // typed in and submitted.
        OtpBottomSheetFragment sheet = Screens.sentCodeSheet((FragmentActivity) details);
        ((EditText) sheet.requireView().findViewById(R.id.otp_edittext)).setText(accounts.lastMailedTo(phone));
        sheet.requireView().findViewById(R.id.submit_otp_button).performClick();

        // Verifying ends on home's LIBRARY tab, with the new password, the city and the verified
        // phone all stored.
        Intent home = Screens.nextScreen(details, HomeActivity.class);
        assertEquals(HomeTab.LIBRARY.name(), home.getStringExtra("GO_TO_TAB"));
        assertEquals("\"RaviPass7\"", accounts.userField("u2", "password"));
        assertEquals("\"Thrissur\"", accounts.userField("u2", "city"));
        assertEquals("true", accounts.userField("u2", "phoneVerified"));
    }

    @Test
    public void aMissingCourseFieldIsAskedForBeforeMyCourses() throws Exception {
        // One required text field, shown only with My Courses and not at sign-up.
        accounts.setOrgSetting("org1", "userProfileFields", "[{\"key\": \"school\", \"displayName\": \"School\", \"type\": \"text\","
                + " \"isRequired\": true, \"isPartOfSignup\": false, \"isPartOfMyCourses\": true}]");
        Screens.signIn("asha@example.com", "asha-pass1");
        // as the home screen opens it for a profile that lacks a course field
        Activity details = Screens.open(new Intent(RuntimeEnvironment.getApplication(), CompleteMyCourseUserDetailsActivity.class));
        // An empty submit shows the field's display name as a message and saves nothing.
        details.findViewById(R.id.submit_button).performClick();
        Screens.waitForMessage("School");
        assertEquals("null", accounts.userField("u1", "school"));

        ((EditText) details.findViewById(R.id.inner_container).findViewWithTag("school")).setText("Sunrise High");
        details.findViewById(R.id.submit_button).performClick();
        // Once the field is filled, the screen finishes and the value is stored.
        Screens.waitFor("the screen stayed open", details::isFinishing);
        assertEquals("\"Sunrise High\"", accounts.userField("u1", "school"));
    }

    @Test
    public void aCourseFieldWithoutTypeIsShownAndAnUnpickedListIsNotSaved() throws Exception {
        // school has no type but is still given a tagged input, and stream is an optional list.
        accounts.setOrgSetting("org1", "userProfileFields", "[{\"key\": \"school\", \"displayName\": \"School\", \"isRequired\": true,"
                + " \"isPartOfSignup\": false, \"isPartOfMyCourses\": true}, {\"key\": \"stream\", \"displayName\": \"Stream\", \"type\": \"list\","
                + " \"listValues\": [\"Science\", \"Commerce\"], \"isRequired\": false, \"isPartOfSignup\": false, \"isPartOfMyCourses\": true}]");
        Screens.signIn("asha@example.com", "asha-pass1");
        Activity details = Screens.open(new Intent(RuntimeEnvironment.getApplication(), CompleteMyCourseUserDetailsActivity.class));
        ((EditText) details.findViewById(R.id.inner_container).findViewWithTag("school")).setText("Sunrise High");
        details.findViewById(R.id.submit_button).performClick();
        Screens.waitFor("the screen stayed open", details::isFinishing);
        assertEquals("\"Sunrise High\"", accounts.userField("u1", "school"));
        // The list left unpicked is not saved, so stream stays null while school is stored.
        assertEquals("null", accounts.userField("u1", "stream"));
    }
}
