/*
 * Raises the organisation's terms-of-use version to 2 before each test and signs in, keeping the
 * intent that leads to home. openHome builds home from that intent, idles the main looper and
 * drains the activities home started. It then returns the attached TermsUpdatedDialog, or null
 * when there is none. The tests accept the terms, cancel the dialog, or accept while the server
 * refuses. Whether the next home asks again shows whether the acceptance was stored.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import app.util.SessionManager;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.WebviewActivity;
import com.galridex.reader.home.activities.HomeActivity;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Accounts;
import backend.Backend;
import backend.Organisation;
import testing.AppTestRunner;
import testing.Start;

/** Changed terms of use: home asks the signed-in user to accept them, and the acceptance is kept. */
@RunWith(AppTestRunner.class)
public class TermsUpdatedDialogTest {
    /**
     * The intent returned by signing in; each openHome builds a new home from it.
     */
    private Intent toHome;

    @Before
    public void newTermsForASignedInUser() throws Exception {
        Backend.get().reset();
        Backend.get().module(Organisation.class).set("org1", "termsOfUseVersion", "2");
        toHome = Start.signIn("asha@example.com", "asha-pass1");
    }

    private TermsUpdatedDialog openHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // what home opens by itself is not under test here
        while (shadowOf(home).getNextStartedActivity() != null) {
            continue;
        }
        // Returns the first terms dialog among home's fragments; null means home did not ask.
        for (Object f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TermsUpdatedDialog) return (TermsUpdatedDialog) f;
        }
        return null;
    }

    @Test
    public void acceptingTheNewTermsRecordsThemForTheUser() throws Exception {
        TermsUpdatedDialog terms = openHome();
        assertNotNull("home asks for the new terms", terms);
        TextView text = terms.getDialog().findViewById(R.id.txt_terms_desc);
        // The description must hold exactly two clickable spans. The first opens the terms of use
        // and the second the privacy policy, each in the web view screen with the page in its URL
        // extra.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(text);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://demo.example/termsofuse?mobile", page.getStringExtra("URL"));
        links[1].onClick(text);
        assertEquals("https://demo.example/privacypolicy?mobile",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("URL"));

        terms.getDialog().findViewById(R.id.btn_accept).performClick();
        Accounts accounts = Backend.get().module(Accounts.class);
        // The user record on the backend must reach version 2 first; the local session value is
        // checked after that.
        Start.waitFor("the backend never heard of the acceptance",
                () -> accounts.user("u1").get("termsOfUseVersion").getAsInt() == 2);
        Start.waitFor("the acceptance was not kept", // once the server has answered
                () -> SessionManager.getInstance(RuntimeEnvironment.getApplication()).getUserInt("termsOfUseVersion", 0) == 2);
        // A new home built after the acceptance must find no dialog.
        assertNull("accepted terms are not asked for again", openHome());
    }

    @Test
    public void termsLeftWithBackAreAskedForAgain() throws Exception {
        // Cancelling the dialog leaves the user's version on the backend at 1, and the next home
        // must ask again.
        openHome().getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Backend.get().module(Accounts.class).user("u1").get("termsOfUseVersion").getAsInt());
        assertNotNull(openHome());
    }

    @Test
    public void termsTheServerDidNotRecordAreAskedForAgain() throws Exception {
        TermsUpdatedDialog terms = openHome();
        // The real token is kept so it can be restored before openHome, so that only the consent
        // request is refused.
        String token = ApplicationLevel.getInstance().getAuthToken();
        ApplicationLevel.getInstance().setAuthToken("stale"); // the server refuses the consent
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long ended = pool.getCompletedTaskCount(); // a task counts as active only once its thread runs it
        terms.getDialog().findViewById(R.id.btn_accept).performClick();
        // The wait needs one more completed task than before the click and no task still running.
        // Only then has the refused request finished, and the main looper is idled for its
        // callback.
        Start.waitFor("the consent request never ended", () -> pool.getCompletedTaskCount() > ended && pool.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        ApplicationLevel.getInstance().setAuthToken(token);
        // A home opened afterwards must still ask, because the refused consent was not recorded.
        assertNotNull(openHome());
    }
}
