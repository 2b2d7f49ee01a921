/*
 * Robolectric tests cover account creation and profile fields against the test backend. A guest
 * who paid creates an account on the post-payment sign-up screen, and the API client's sign-in
 * request keeps the password out of its URL. The progress view shows while the new account loads,
 * and the library tab asks for a required course field before saving it. The backend's userField
 * returns JSON text, so strings come back quoted and an absent field comes back as "null".
 */
package com.galridex.reader.onboarding.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import okhttp3.Request;

import customfields.SignUpState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.home.HomeTab;
import app.ids.ViewIds;
import app.network2.ApiClient;
import app.network2.ApiResult;
import app.network2.ApiService;
import app.util.SessionManager;
import backend.Accounts;
import backend.Backend;
import retrofit2.Retrofit;
import testing.AppTestRunner;
import testing.Screens;

/** Creating the account after a guest's payment, and the organisation's fields asked for later. */
@RunWith(AppTestRunner.class)
public class CreateNewAccountActivityTest {
    /**
     * The Accounts module of the reset backend: organisation settings go in and stored user fields
     * come out.
     */
    private Accounts accounts;

    @Before
    public void cleanBackend() {
        Backend.get().reset();
        accounts = Backend.get().module(Accounts.class);
    }

    @Test
    public void aGuestBuyerGetsAnAccountWithAPasswordLongEnoughAndLandsInTheLibrary() throws Exception {
        // an organisation that asks for no required fields: the account is created straight away
        accounts.setOrgSetting("org1", "userProfileFields", "[]");
        // The launcher screen of a signed-out user is the context the sign-up intent starts from.
        Activity login = Screens.fromLauncher();
        // as CheckoutV2PostPaymentActivity.buildSignUpIntent builds it for a guest who paid
        JSONObject user = new JSONObject().put("email", "neha@example.com").put("type", "external").put("role", "student")
                .put("fname", "Neha Joshi").put("signUp", "true");
        // IS_POST_PAYMENT and GO_TO_TAB decide where the finished sign-up lands, which is checked
        // below as home on the library tab.
        Activity create = Screens.open(new Intent(login, CreateNewAccountActivity.class).putExtra("USER_OBJ", user.toString())
                .putExtra("IS_POST_PAYMENT", true).putExtra("GO_TO_TAB", HomeTab.LIBRARY.name()));
        assertEquals("neha@example.com", ((EditText) create.findViewById(R.id.edt_email)).getText().toString());

        EditText password = create.findViewById(R.id.edt_password);
        // A three-letter password is refused on the form with the length error, and u100, the id
        // the next new account gets, has no e-mail stored yet.
        password.setText("abc");
        create.findViewById(R.id.btn_get_started).performClick();
        assertEquals(create.getString(R.string.error_password_length),
                String.valueOf(((TextInputLayout) create.findViewById(R.id.input_layout_password)).getError()));
        assertEquals("null", accounts.userField("u100", "email"));

        password.setText("NehaPass5");
        create.findViewById(R.id.btn_get_started).performClick();
        Screens.waitFor("the sign-up screen stayed open", create::isFinishing);
        // the screen started last (it clears the task) is the one the buyer sees
        Intent home = shadowOf(create).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HomeTab.LIBRARY.name(), home.getStringExtra("GO_TO_TAB"));
        // The account is stored with the demo- prefix on the given e-mail, and with the name and
        // password as entered.
        assertEquals("\"demo-neha@example.com\"", accounts.userField("u100", "email"));
        assertEquals("\"Neha Joshi\"", accounts.userField("u100", "fname"));
        assertEquals("\"NehaPass5\"", accounts.userField("u100", "password"));
        // The signed-in session also holds the first name taken from the fname field of USER_OBJ.
        assertEquals("Neha Joshi", SessionManager.getInstance(create).getUserFirstName());
    }

    /** The sign-in that follows the new account (CustomFieldsViewModel: api.login) carries the password in its body, not its address. */
    @Test
    public void theSignInKeepsThePasswordOutOfTheAddress() throws Exception {
        Retrofit retrofit = ApiClient.Companion.getReader_api();
        List<Request> sent = new ArrayList<>();
        // The wrapped call factory records each request and still sends it through the original
        // factory, so the login reaches the backend.
        ApiService api = retrofit.newBuilder().callFactory(r -> {
            sent.add(r);
            return retrofit.callFactory().newCall(r);
        }).build().create(ApiService.class);
        Object[] answer = new Object[1];
        // login is a suspend function, so from Java it takes a Continuation as its last argument;
        // resumeWith stores the result for the poll below.
        api.login("demo-ravi@example.com", "ravi-pass2", "android", "device-1", "Pixel", "35", new Continuation<Object>() {
            @Override public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            @Override public void resumeWith(Object result) { answer[0] = result; }
        });
        Screens.waitFor("the sign-in had no answer", () -> answer[0] != null);
        assertTrue(String.valueOf(answer[0]), answer[0] instanceof ApiResult.Success);
        // The first recorded request is the login, and its URL must carry no password query
        // parameter.
        assertNull(sent.get(0).url().queryParameter("password"));
    }

    @Test
    public void theProgressShowsWhileTheNewAccountIsLoaded() throws Exception {
        accounts.setOrgSetting("org1", "userProfileFields", "[]");
        JSONObject user = new JSONObject().put("email", "neha@example.com").put("type", "external").put("role", "student")
                .put("fname", "Neha Joshi").put("signUp", "true");
        CreateNewAccountActivity create = (CreateNewAccountActivity) Screens.open(new Intent(Screens.fromLauncher(), CreateNewAccountActivity.class)
                .putExtra("USER_OBJ", user.toString()).putExtra("IS_POST_PAYMENT", true).putExtra("GO_TO_TAB", HomeTab.LIBRARY.name()));
        // the progress as the screen shows it while the signed-in account is loaded
        List<Integer> whileLoading = new ArrayList<>();
        View progress = create.findViewById(R.id.rl_progress);
        // observeForever delivers states whatever the screen's lifecycle, and each Loading state
        // records the progress view's visibility at that moment.
        create.getViewModel().getViewState().observeForever(state -> {
            if (state.getSignUpState() == SignUpState.Loading.INSTANCE) whileLoading.add(progress.getVisibility());
        });
        ((EditText) create.findViewById(R.id.edt_password)).setText("NehaPass5");
        create.findViewById(R.id.btn_get_started).performClick();
        Screens.waitFor("the sign-up screen stayed open", create::isFinishing);
        // Exactly one Loading state was seen, with the progress visible, and the progress is
        // hidden again once the screen closes.
        assertEquals(List.of(View.VISIBLE), whileLoading);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void theLibraryAsksForAMissingCourseFieldAndSavesIt() throws Exception {
        // School is required and part of my-courses but not part of sign-up, so it is asked for at
        // the library and not when signing up.
        accounts.setOrgSetting("org1", "userProfileFields", "[{\"key\": \"school\", \"displayName\": \"School\", \"type\": \"text\","
                + " \"isRequired\": true, \"isPartOfSignup\": false, \"isPartOfMyCourses\": true}]");
        Activity home = Screens.open(Screens.signIn("ravi@example.com", "ravi-pass2"));
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.library);
        Intent asked = Screens.nextScreen(home, CustomFieldsActivity.class);
        assertEquals(true, asked.getBooleanExtra("IS_PART_OF_COURSES", false));
        Activity fields = Screens.open(asked);
        // Submitting the empty field shows a message naming School and saves nothing.
        fields.findViewById(ViewIds.btn_submit).performClick();
        Screens.waitForMessage("School");
        assertEquals("null", accounts.userField("u2", "school"));

        ((EditText) fields.findViewById(ViewIds.edt)).setText("Sunrise High");
        fields.findViewById(ViewIds.btn_submit).performClick();
        Screens.waitFor("the screen stayed open", fields::isFinishing);
        assertEquals("\"Sunrise High\"", accounts.userField("u2", "school"));
    }
}
