/*
 * Robolectric tests drive the one-time-code sign-in screen against the test backend, which records
 * each code it sends so that lastMailedTo can read it back. On the live-session path, an existing
 * or a new address signs in by e-mail code and returns to the session's page. On the home path, a
 * signed-in user with an unverified phone or e-mail is sent to the same screen, which verifies it
 * with a texted or mailed code. Wrong codes are refused before the right one is entered, and
 * libraryAtNextStart restarts the app to check what home asks for afterwards.
 */
package com.galridex.reader.onboarding.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.livesessions.LiveSessionsLandingPageActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.home.HomeTab;
import backend.Accounts;
import backend.Backend;
import testing.AppTestRunner;
import testing.Screens;
import testing.Start;

/** Sign-in with a one-time code: the e-mail code a live session's page asks for, the phone and e-mail codes home asks for, once. */
@RunWith(AppTestRunner.class)
public class EmailPhoneLoginActivityTest {
    private Accounts accounts;

    @Before
    public void cleanBackend() {
        // Each test starts from a reset backend, so verification done in one test does not carry
        // over to the next.
        Backend.get().reset();
        accounts = Backend.get().module(Accounts.class);
    }

    /** The screen as a live session's page opens it for a signed-out visitor (LiveSessionsLandingPageActivity.onConfirm). */
    private Activity codeSignIn(String name, String email) throws InterruptedException {
        Activity login = Screens.fromLauncher();
        // These extras copy what the session page sends a signed-out visitor: the session id to
        // return to and the e-mail-code mode.
        Activity screen = Screens.open(new Intent(login, EmailPhoneLoginActivity.class)
                .putExtra("IS_CART_READY", "false").putExtra("source", "livesession").putExtra("sourceId", "ls-upcoming-1")
                .putExtra("GO_TO_TAB", HomeTab.LIVE_SESSIONS.name()).putExtra("is_login_with_email_otp", true));
        ((EditText) screen.findViewById(R.id.edt_name)).setText(name);
        ((EditText) screen.findViewById(R.id.edt_email)).setText(email);
        screen.findViewById(R.id.btn_submit).performClick();
        // The code field turns visible once the screen has asked for a code, so waiting on it puts
        // the code entry after the send.
        Screens.waitFor("no code was asked for", () -> screen.findViewById(R.id.otp_view).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void emailCodeSignsInAndAWrongCodeIsRefused() throws Exception {
        Activity screen = codeSignIn("Meera Das", "meera@example.com");
        EditText code = screen.findViewById(R.id.otp_view);
        // Typing into the code field is enough to check it, with no button pressed; this wrong
        // code is refused and no screen starts.
        code.setText("00000");
        Screens.waitForMessage("Invalid OTP");
        assertEquals(null, Screens.startedScreen(screen));

        // lastMailedTo returns the code the backend sent to that address.
        code.setText(accounts.lastMailedTo("meera@example.com"));
        Intent back = Screens.nextScreen(screen);
        assertEquals(LiveSessionsLandingPageActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("ls-upcoming-1", back.getStringExtra("ITEM_ID"));
        // The return intent is the page of ls-upcoming-1 with trigger_registration set, and the
        // user is signed in as u3, an account that already exists.
        assertTrue(back.getBooleanExtra("trigger_registration", false));
        assertEquals("u3", ApplicationLevel.getInstance().getUserId());
    }

    @Test
    public void aNewAddressGetsAnAccountOnceItsCodeIsEntered() throws Exception {
        Activity screen = codeSignIn("Nisha Pal", "nisha@example.com");
        ((EditText) screen.findViewById(R.id.otp_view)).setText(accounts.lastMailedTo("nisha@example.com"));
        Screens.nextScreen(screen);
        // An unknown address gets a new account, u100, named from the name field, with its e-mail
        // stored under the demo- prefix.
        assertEquals("\"demo-nisha@example.com\"", accounts.userField("u100", "email"));
        assertEquals("\"Nisha Pal\"", accounts.userField("u100", "fname"));
        assertEquals("u100", ApplicationLevel.getInstance().getUserId());
    }

    @Test
    public void homeAsksForThePhoneCodeAndAWrongCodeIsRefused() throws Exception {
        // the library tab asks a user with an unverified phone for it
        Activity home = Screens.open(Screens.signIn("ravi@example.com", "ravi-pass2").putExtra("GO_TO_TAB", HomeTab.LIBRARY.name()));
        Intent toVerify = Screens.nextScreen(home, EmailPhoneLoginActivity.class);
        assertTrue(toVerify.getBooleanExtra("IS_VERIFY_PHONE", false));

        Activity verify = Screens.open(toVerify);
        ((EditText) verify.findViewById(R.id.edt_phone_number)).setText("9800000002");
        // The code is recorded under the picker's selected country code with a plus sign, followed
        // by the number, so the key is built the same way here.
        String phone = ((CountryCodePicker) verify.findViewById(R.id.ccp)).getSelectedCountryCodeWithPlus() + "9800000002";
        verify.findViewById(R.id.btn_submit).performClick();
        // The text goes out asynchronously, so the test waits for the recorded code before waiting
        // for the code field.
        Screens.waitFor("no code was texted", () -> accounts.lastMailedTo(phone) != null);
        Screens.waitFor("no code field", () -> verify.findViewById(R.id.otp_view).getVisibility() == View.VISIBLE);
        String texted = accounts.lastMailedTo(phone);
        ((EditText) verify.findViewById(R.id.otp_view)).setText(texted.equals("1111") ? "2222" : "1111");
        // A wrong code is made certain by entering 2222 when the texted code is 1111, and 1111
        // otherwise; the phone stays unverified.
        Screens.waitForMessage("Invalid OTP");
        assertEquals("false", accounts.userField("u2", "phoneVerified"));

        ((EditText) verify.findViewById(R.id.otp_view)).setText(texted);
        // The right code marks the phone verified, stores the full number and closes the screen.
        Screens.waitFor("the phone was not marked verified", () -> accounts.userField("u2", "phoneVerified").equals("true"));
        assertEquals("\"" + phone + "\"", accounts.userField("u2", "phone"));
        Screens.waitFor("the screen stayed open", verify::isFinishing);

        // at the next start home asks for the e-mail, not again for the phone
        assertTrue(Screens.nextScreen(libraryAtNextStart(), EmailPhoneLoginActivity.class).getBooleanExtra("IS_VERIFY_EMAIL", false));
    }

    @Test
    public void homeAsksForTheEmailCodeAndAWrongCodeIsRefused() throws Exception {
        // With phone verification off for the organisation, the library asks for the e-mail
        // instead.
        accounts.setOrgSetting("org1", "userMobileVerify", "false");
        Activity home = Screens.open(Screens.signIn("ravi@example.com", "ravi-pass2"));
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.library);
        Intent toVerify = Screens.nextScreen(home, EmailPhoneLoginActivity.class);
        assertTrue(toVerify.getBooleanExtra("IS_VERIFY_EMAIL", false));

        Activity verify = Screens.open(toVerify);
        // The screen fills in the signed-in user's address, so submitting sends the code there.
        assertEquals("ravi@example.com", ((EditText) verify.findViewById(R.id.edt_email)).getText().toString());
        verify.findViewById(R.id.btn_submit).performClick();
        Screens.waitFor("no code field", () -> verify.findViewById(R.id.otp_view).getVisibility() == View.VISIBLE);
        String mailed = accounts.lastMailedTo("ravi@example.com");
        ((EditText) verify.findViewById(R.id.otp_view)).setText(mailed.equals("11111") ? "22222" : "11111");
        // A wrong code made by the same trick with five digits gives a different message from the
        // phone path, and the screen stays open.
        Screens.waitForMessage("The code is not correct");
        assertFalse("a wrong code closed the screen", verify.isFinishing());
        assertEquals("false", accounts.userField("u2", "emailVerified"));

        ((EditText) verify.findViewById(R.id.otp_view)).setText(mailed);
        Screens.waitFor("the screen stayed open", verify::isFinishing);
        assertEquals("true", accounts.userField("u2", "emailVerified"));
        // at the next start home asks for nothing
        Activity next = libraryAtNextStart();
        // Drains every screen started at the next start and checks that none of them is code
        // sign-in.
        for (Intent started; (started = Screens.startedScreen(next)) != null; ) {
            assertNotEquals(EmailPhoneLoginActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void aResentPhoneCodeVerifiesThePhone() throws Exception {
        Activity home = Screens.open(Screens.signIn("ravi@example.com", "ravi-pass2").putExtra("GO_TO_TAB", HomeTab.LIBRARY.name()));
        Activity verify = Screens.open(Screens.nextScreen(home, EmailPhoneLoginActivity.class));
        ((EditText) verify.findViewById(R.id.edt_phone_number)).setText("9800000002");
        String phone = ((CountryCodePicker) verify.findViewById(R.id.ccp)).getSelectedCountryCodeWithPlus() + "9800000002";
        verify.findViewById(R.id.btn_submit).performClick();
        // Once the code is sent, the subtitle becomes the resend link, and the wait matches it
        // against the localized resend text.
        TextView resend = verify.findViewById(R.id.txt_sub_title);
        String resendCode = ApplicationLevel.getInstance().getLocalizedString(R.string.resend_code, "resend_code");
        // contentEquals compares the CharSequence that getText returns with the String, whatever
        // span type the view holds.
        Screens.waitFor("no resend was offered", () -> resendCode.contentEquals(resend.getText()));

        resend.performClick();
        // Reading the code after the success message gets the code that the resend recorded.
        Screens.waitForMessage(ApplicationLevel.getInstance().getLocalizedString(R.string.otp_sent_successfully_to, "otp_sent_successfully_to"));
        ((EditText) verify.findViewById(R.id.otp_view)).setText(accounts.lastMailedTo(phone));
        Screens.waitFor("the phone was not marked verified", () -> accounts.userField("u2", "phoneVerified").equals("true"));
    }

    @Test
    public void theServerChecksThePhoneCode() throws Exception {
        Activity home = Screens.open(Screens.signIn("ravi@example.com", "ravi-pass2").putExtra("GO_TO_TAB", HomeTab.LIBRARY.name()));
        Activity verify = Screens.open(Screens.nextScreen(home, EmailPhoneLoginActivity.class));
        ((EditText) verify.findViewById(R.id.edt_phone_number)).setText("9800000002");
        String phone = ((CountryCodePicker) verify.findViewById(R.id.ccp)).getSelectedCountryCodeWithPlus() + "9800000002";
        verify.findViewById(R.id.btn_submit).performClick();
        Screens.waitFor("no code field", () -> verify.findViewById(R.id.otp_view).getVisibility() == View.VISIBLE);
        ((EditText) verify.findViewById(R.id.otp_view)).setText(accounts.lastMailedTo(phone));
        Screens.waitFor("the phone was not marked verified", () -> accounts.userField("u2", "phoneVerified").equals("true"));
        // the server used the code up when it checked it; a code compared on the device stays unused
        assertNull("the server never checked the code", accounts.code("phone:" + phone));
    }

    /** The next start of the app, on the library tab (which asks for what the profile lacks). */
    private static Activity libraryAtNextStart() throws InterruptedException {
        // Start.restart gives a new app start, and the tests still expect the same signed-in user,
        // whose missing verification home checks again.
        Start.restart();
        Activity home = Screens.open(Start.launcher());
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.library);
        return home;
    }
}
