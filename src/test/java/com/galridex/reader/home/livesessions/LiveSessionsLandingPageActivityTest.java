/*
 * Robolectric tests drive a live session's landing page against the test backend. They cover
 * claiming a free seat, a signed-out visitor's sign-in prompt, a guest's paid checkout, the
 * waiting room and countdown before a start, and joining the meeting. The backend is reset before
 * each test, and the payment stub is set back to unpaid after it. The page helper opens a session
 * by id and waits for its title, while webView and shown find the view or fragment the test drives
 * next.
 */
package com.galridex.reader.home.livesessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belrozo.videobox.conference.ui.ZmFoldableConfActivity;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.OrderDetailsActivity;
import com.galridex.reader.activity.ZoomLiveClassActivity;
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity;

import com.razorpay.Checkout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import app.home.HomeTab;
import app.livesessions.RegistrationSuccessSheet;
import app.membership.RegisterSessionSheet;
import backend.Backend;
import backend.LiveSessions;
import backend.Orders;
import testing.AppTestRunner;
import testing.Buyer;
import testing.Screens;

/** A session's page: hosts, outcomes and testimonials, registering free or paid and the paid guest's screen, joining. */
@RunWith(AppTestRunner.class)
public class LiveSessionsLandingPageActivityTest {
    /**
     * The LiveSessions module of the reset backend, used to check registrations by user id and
     * session id.
     */
    private LiveSessions sessions;

    @Before
    public void cleanBackend() {
        Backend.get().reset();
        sessions = Backend.get().module(LiveSessions.class);
    }

    @After
    public void gatewayAnswersUnpaidAgain() {
        // The payment stub's answer outlives a test, so it goes back to unpaid before the next one
        // runs.
        Checkout.answerPaid(false);
    }

    /** The session's page as a list card opens it, once the session has loaded. */
    private static Activity page(String id, String title) throws InterruptedException {
        // ITEM_ID carries the session id, the same extra the view-all list puts on a card's
        // intent.
        Activity page = Screens.open(new Intent(RuntimeEnvironment.getApplication(), LiveSessionsLandingPageActivity.class).putExtra("ITEM_ID", id));
        // The session loads asynchronously, so polling on the title keeps the test from reading
        // the page before it is filled.
        Screens.waitFor("the session never loaded", () -> ((TextView) page.findViewById(R.id.txt_title)).getText().toString().equals(title));
        return page;
    }

    /**
     * Depth-first search in child order that returns the first WebView under v, or null when there
     * is none.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            WebView found = webView(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static <T extends Fragment> T shown(Activity activity, Class<T> type) throws InterruptedException {
        Object[] found = new Object[1];
        Screens.waitFor("no " + type.getSimpleName(), () -> {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // A fragment counts only once its view exists, so requireView on the result works;
                // with several matches the last one listed is kept.
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    @Test
    public void aLiveSessionsPageShowsItsHostOutcomeAndTestimonialAndAFreeSeatIsClaimed() throws Exception {
        Screens.signIn("ravi@example.com", "ravi-pass2");
        Activity page = page("ls1", "Algebra live: solving equations");
        // the description's page has loaded (Robolectric's WebView loads none), so the sections show
        WebView description = webView(page.getWindow().getDecorView());
        shadowOf(description).getWebViewClient().onPageFinished(description, null);
        Screens.waitFor("the outcomes never showed", () -> page.findViewById(R.id.outcome_list).getVisibility() == View.VISIBLE);
        String shown = Screens.texts(page.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Kavya Iyer") && shown.contains("The live questions helped a lot."));
        // Laying the list out at a 1080 by 2000 size makes the RecyclerView bind its rows, so
        // their text can be read.
        assertTrue(Screens.texts(Screens.laidOut(page.findViewById(R.id.outcome_list), 1080, 2000)).contains("Solve equations"));
        TextView register = page.findViewById(R.id.register_btn);
        assertEquals(page.getString(R.string.claim_free_seat), register.getText().toString());

        // A free session registers the signed-in user, u2 here, with no checkout, and shows the
        // success sheet with order id LS1000.
        register.performClick();
        RegistrationSuccessSheet sheet = shown(page, RegistrationSuccessSheet.class);
        assertTrue(sessions.isRegistered("u2", "ls1"));
        assertTrue(Screens.texts(sheet.requireView()).contains("Order id: LS1000"));
    }

    @Test
    public void aVisitorIsAskedToSignInAndAPaidSeatGoesToCheckout() throws Exception {
        // The test starts signed out, so the register button asks for sign-in instead of
        // registering.
        Screens.fromLauncher();
        Activity visit = page("ls2", "Essay writing clinic");
        visit.findViewById(R.id.register_btn).performClick();
        RegisterSessionSheet ask = shown(visit, RegisterSessionSheet.class);
        // Confirming opens code sign-in with the session id and the tab to return to, so sign-in
        // can bring the visitor back to this session.
        ask.requireView().findViewById(R.id.positive_button).performClick();
        Intent login = Screens.nextScreen(visit, EmailPhoneLoginActivity.class);
        assertEquals("ls2", login.getStringExtra("sourceId"));
        assertEquals(HomeTab.LIVE_SESSIONS.name(), login.getStringExtra("GO_TO_TAB"));

        // the visitor pays for a seat: unpaid no account or seat is made; paid (by the test) her new account holds
        // the seat, and she signs in with an e-mail code to reach it
        Activity paid = page("ls3", "Physics masterclass: motion");
        // A paid session skips the sign-in prompt even for this signed-out visitor and goes
        // straight to order details with the razorpay gateway.
        paid.findViewById(R.id.register_btn).performClick();
        Intent checkout = Screens.nextScreen(paid, OrderDetailsActivity.class);
        assertEquals("razorpay", checkout.getStringExtra("PAYMENT_GATEWAY"));
        Intent gateway = Buyer.visitorPays(Screens.open(checkout), "Meena Shah", "meena@example.com", "9800000002");
        Activity paidAsGuest = Screens.open(Buyer.visitorUnpaidThenPaid(gateway));
        assertEquals(LiveSessionsPostPaymentActivity.class, paidAsGuest.getClass());
        String order = gateway.getStringExtra("ORDER_ID");
        // The guest's new account is found through the order's userId, because no user is signed
        // in to look up.
        assertTrue(sessions.isRegistered(new JSONObject(Backend.get().module(Orders.class).orderJson(order)).getString("userId"), "ls3"));
        // The e-mail-code button hands the address and the order id to code sign-in, so the guest
        // can reach the account that holds the seat.
        paidAsGuest.findViewById(R.id.btn_login_email_otp).performClick();
        Intent code = Screens.nextScreen(paidAsGuest, EmailPhoneLoginActivity.class);
        assertEquals("meena@example.com", code.getStringExtra("EMAIL_ID"));
        assertEquals(order, code.getStringExtra("ORDER_ID"));
        assertTrue(code.getBooleanExtra("is_login_with_email_otp", false));
    }

    @Test
    public void beforeTheStartTheLearnerWaitsAndALaterSessionCountsDown() throws Exception {
        Screens.signIn("asha@example.com", "asha-pass1");
        Activity soon = page("ls4", "Quick revision: fractions");
        assertEquals("Session will begin soon", ((TextView) soon.findViewById(R.id.generic_chip)).getText().toString());
        TextView waitingRoom = soon.findViewById(R.id.register_btn);
        assertEquals(soon.getString(R.string.join_waiting_room), waitingRoom.getText().toString());
        waitingRoom.performClick();
        Screens.waitForMessage("once it is started");
        // The message is the only effect: no meeting screen is started for a session that has not
        // begun.
        assertEquals(null, Screens.startedScreen(soon));

        Activity later = page("ls2", "Essay writing clinic");
        // The chip text changes as the countdown ticks, so only its prefix is matched.
        Screens.waitFor("no countdown", () -> ((TextView) later.findViewById(R.id.generic_chip)).getText().toString().startsWith("Starting in 0"));
    }

    @Test
    public void aRegisteredLearnerJoinsTheLiveSessionsMeetingUnderTheirName() throws Exception {
        Screens.signIn("asha@example.com", "asha-pass1");
        Activity page = page("ls1", "Algebra live: solving equations");
        TextView join = page.findViewById(R.id.register_btn);
        assertEquals(page.getString(R.string.join_now), join.getText().toString());
        join.performClick();
        // ZoomLiveClassActivity starts the conference screen with the meeting number, the password
        // and the learner's name, then finishes itself.
        Activity live = Screens.open(Screens.nextScreen(page, ZoomLiveClassActivity.class));

        Intent meeting = Screens.nextScreen(live, ZmFoldableConfActivity.class);
        assertEquals("81200000001", meeting.getStringExtra("meetingNo"));
        assertEquals("alg123", meeting.getStringExtra("password"));
        assertEquals("Asha Rao", meeting.getStringExtra("screenName"));
        assertTrue(live.isFinishing());
    }
}
