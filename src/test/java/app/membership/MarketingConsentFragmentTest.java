/*
 * Three flows are covered. In the first, a sign-up with the consent box ticked stores "true" on
 * the new profile, and the consent sheet shown afterwards with the box left clear stores "false".
 * In the second, the sheet survives an activity recreation and still saves a ticked choice. In the
 * third, a visitor opening the library gets a sign-in prompt that can be put off without starting
 * sign-in, and that, when accepted, starts login with the tab to return to. The backend is reset
 * before each test and read back through the accounts module.
 */
package app.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.home.HomeTab;
import backend.Accounts;
import backend.Backend;
import testing.AppTestRunner;
import testing.Screens;

/** Marketing consent after a sign-up and the sign-in-required prompt. */
@RunWith(AppTestRunner.class)
public class MarketingConsentFragmentTest {
    /**
     * Fetched after each reset; used to seed organisation settings and to read saved profile
     * fields.
     */
    private Accounts accounts;

    @Before
    public void cleanBackend() {
        Backend.get().reset();
        // Taken after reset so the handle belongs to the fresh backend.
        accounts = Backend.get().module(Accounts.class);
    }

    /** The first fragment of this type the activity shows, once it is showing. */
    private static <T extends Fragment> T shown(Activity activity, Class<T> type) throws InterruptedException {
        // A holder array lets the polling lambda return the fragment.
        Object[] found = new Object[1];
        Screens.waitFor("no " + type.getSimpleName(), () -> {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // Requiring a view means the fragment has been created and shown; if several
                // match, the last one scanned is kept.
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    @Test
    public void consentTickedAtSignUpOrGivenOnTheSheetIsSavedOnTheProfile() throws Exception {
        // The launcher leads to the login screen here, whose sign-up link opens the next screen.
        Activity login = Screens.fromLauncher();
        login.findViewById(R.id.ll_signup).performClick();
        Activity signUp = Screens.open(Screens.nextScreen(login));
        ((EditText) signUp.findViewById(R.id.fname)).setText("Kiran Shah");
        ((EditText) signUp.findViewById(R.id.signup_email)).setText("kiran@example.com");
        ((EditText) signUp.findViewById(R.id.signup_password)).setText("KiranPass9");
        ((EditText) signUp.findViewById(R.id.inner_container).findViewWithTag("city")).setText("Nagpur");
        ((CheckBox) signUp.findViewById(R.id.marketing_consent)).setChecked(true);
        ((CheckBox) signUp.findViewById(R.id.terms_of_use)).setChecked(true);
        // Submitting with both boxes ticked creates the account, here with id u100.
        signUp.findViewById(R.id.signup_button).performClick();
        Activity home = Screens.open(Screens.nextScreen(signUp, HomeActivity.class));
        // Consent is stored on the profile as the string "true".
        assertEquals("true", accounts.userField("u100", "provideMarketingConsent"));

        // the sheet home shows after a social sign-up that followed a payment (HomeActivity.handleSignUpPostPayment)
        new MarketingConsentFragment("google", null).show(((FragmentActivity) home).getSupportFragmentManager(), null);
        // show() commits asynchronously, so the sheet is awaited before its button is used.
        MarketingConsentFragment sheet = shown(home, MarketingConsentFragment.class);
        // Continuing with the box left clear records a refusal, replacing the "true" saved at
        // sign-up.
        sheet.requireView().findViewById(R.id.btn_continue).performClick();
        Screens.waitFor("the refusal was not saved", () -> accounts.userField("u100", "provideMarketingConsent").equals("false"));
    }

    @Test
    public void theConsentSheetStillSavesTheChoiceAfterARotation() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                Screens.signIn("asha@example.com", "asha-pass1")).setup();
        new MarketingConsentFragment("google", null).show(home.get().getSupportFragmentManager(), null);
        // The sheet must be showing before the recreation, so that the fragment manager has it to
        // restore.
        shown(home.get(), MarketingConsentFragment.class);

        // recreate destroys and rebuilds the activity, so the restored sheet is a new instance and
        // is looked up again.
        home.recreate();
        MarketingConsentFragment sheet = shown(home.get(), MarketingConsentFragment.class);
        ((CheckBox) sheet.requireView().findViewById(R.id.cb_consent)).setChecked(true);
        sheet.requireView().findViewById(R.id.btn_continue).performClick();
        // "true".equals(...) stays false while the field is still unset, so the wait keeps
        // polling.
        Screens.waitFor("the consent was not saved", () -> "true".equals(accounts.userField("u1", "provideMarketingConsent")));
    }

    @Test
    public void aVisitorIsAskedToSignInForTheLibraryAndCanPutItOff() throws Exception {
        // The value is a JSON string, hence the inner quotes; with it set, the launcher lands on
        // home rather than on login.
        accounts.setOrgSetting("org1", "defaultAppAuthScreen", "\"store\"");
        Activity home = Screens.fromLauncher();
        assertEquals(HomeActivity.class, home.getClass());
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.library);
        LoginRequiredDialog prompt = shown(home, LoginRequiredDialog.class);
        assertEquals(home.getString(R.string.login_my_library_alert),
                ((TextView) prompt.requireView().findViewById(R.id.txt_message)).getText().toString());
        // "Later" must dismiss the prompt without sending the visitor to login.
        prompt.requireView().findViewById(R.id.txt_login_later).performClick();
        Screens.waitFor("the prompt stayed", () -> !prompt.isAdded());
        // Drains every screen started so far and fails if any was the login screen.
        for (Intent next; (next = Screens.startedScreen(home)) != null; ) {
            assertFalse(LoginActivity.class.getName().equals(next.getComponent().getClassName()));
        }

        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.home);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.library);
        // Leaving the library and coming back shows the prompt again.
        LoginRequiredDialog again = shown(home, LoginRequiredDialog.class);
        again.requireView().findViewById(R.id.btn_login).performClick();
        Intent login = Screens.nextScreen(home, LoginActivity.class);
        // Login is told which tab to return to, and it gets the cart flag as the string "false".
        assertEquals(HomeTab.LIBRARY.name(), login.getStringExtra("GO_TO_TAB"));
        assertEquals("false", login.getStringExtra("IS_CART_READY"));
    }
}
