package testing;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.StoreBookDetailActivity;
import com.galridex.reader.entities.BookEntity;
import com.razorpay.Checkout;

import java.time.Duration;
import java.util.HashMap;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.membership.MembershipPlanDialog;
import app.network.ApiClient;
import app.util.CourseCheckoutHelper;
import app.util.SessionManager;
import app.util.Utility;
import backend.Backend;
import backend.Orders;

/**
 * Asha (u1), the seeded learner, as the program meets her: the launcher fetches the organisation's
 * settings (its gateway, currency, features), she signs in on the sign-in screen, and home opens.
 */
public final class Buyer {
    private Buyer() {
    }

    /** Signs Asha in and opens home; what home's own start opens beside it (the community) is passed over. */
    public static Activity home() throws InterruptedException {
        Activity home = open(Start.signIn("asha@example.com", "asha-pass1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        while (shadowOf(home).getNextStartedActivity() != null) {
            // passed over
        }
        return home;
    }

    /**
     * From home, the drawer home as a user reaches it: the free e-book Algebra Basics's store page, ADD,
     * then "Go to library" in the dialog that follows (AddItemTask.goToLibrary). Returns the intent of the screen it opens.
     */
    public static Intent goToLibrary(Activity home) throws InterruptedException {
        Activity book = open(new Intent(home, StoreBookDetailActivity.class).putExtra("BOOK_WEB_URL", "algebra-basics"));
        TextView add = book.findViewById(R.id.bs_book_buy);
        Start.waitFor("the book page never offered ADD", () -> add.isShown() && add.getText().toString().equals("ADD"));
        add.performClick();
        waitForMessage(book.getString(R.string.gotolibrary));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return Start.nextScreen(book);
    }

    /** A catalogue course as the store's lists read it (Utility.parsePackageBook over the store's answer). */
    public static BookEntity storeCourse(String id) throws Exception {
        JSONObject answer = new JSONObject(ApiClient.get("courses/description/" + id, new HashMap<>()).getBody());
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        return Utility.parsePackageBook(session, answer.getJSONArray("data").getJSONObject(0), null, session.getGstRate());
    }

    /** Buys a catalogue course with the store's one-click buy button; returns the one-click checkout screen it opens. */
    public static Intent oneClickCheckout(Activity home, String courseId) throws Exception {
        CourseCheckoutHelper.checkAndAddToLibrary(storeCourse(courseId), home, true);
        return Start.nextScreen(home);
    }

    /**
     * A visitor on the new checkout's order page: proceeds, gives her details in the billing form it shows
     * and proceeds again; returns the gateway screen the order opens.
     */
    public static Intent visitorPays(Activity order, String name, String email, String phone) throws InterruptedException {
        View billing = order.findViewById(R.id.frame_billing_details);
        Start.waitFor("the order page never showed", () -> billing.getVisibility() == View.VISIBLE
                || order.findViewById(R.id.rl_main).getVisibility() == View.VISIBLE);
        if (billing.getVisibility() != View.VISIBLE) order.findViewById(R.id.btn_proceed).performClick();
        Start.waitFor("no billing form", () -> order.findViewById(R.id.edt_email) != null);
        ((EditText) order.findViewById(R.id.edt_name)).setText(name);
        ((EditText) order.findViewById(R.id.edt_email)).setText(email);
        ((EditText) order.findViewById(R.id.edt_phone_number)).setText(phone);
        ((EditText) order.findViewById(R.id.state_actv)).setText("Assam");
        order.findViewById(R.id.btn_proceed).performClick();
        return Start.nextScreen(order);
    }

    /**
     * A visitor's order at the Razorpay screen: unpaid (the SDK answering paid) no account is made for it;
     * then the test pays it and the screen opens what follows the payment. Returns that screen's intent.
     */
    public static Intent visitorUnpaidThenPaid(Intent gateway) throws Exception {
        Checkout.answerPaid(true);
        open(gateway);
        waitForMessage("Something went wrong");
        Orders orders = Backend.get().module(Orders.class);
        String order = gateway.getStringExtra("ORDER_ID");
        assertEquals("", new JSONObject(orders.orderJson(order)).getString("userId"));
        orders.markPaid(order);
        return Start.nextScreen(open(gateway));
    }

    /** Opens the membership offer (as home's membership card does) and waits for its plans. */
    public static MembershipPlanDialog membershipPlans(FragmentActivity home) throws InterruptedException {
        MembershipPlanDialog plans = MembershipPlanDialog.Companion.newInstance("home_screen");
        plans.show(home.getSupportFragmentManager(), plans.getTag());
        Start.waitFor("the plans never loaded", () -> plans.getView() != null
                && ((TextView) plans.getView().findViewById(R.id.txt_monthly_price)).getText().length() > 0);
        return plans;
    }

    /** Creates, starts and resumes the activity the intent names. */
    public static <T extends Activity> T open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until a dialog or a toast says the text. */
    public static void waitForMessage(String text) throws InterruptedException {
        Start.waitFor("no dialog or toast said \"" + text + "\"; dialog: " + dialogText() + "; toast: " + ShadowToast.getTextOfLatestToast(),
                () -> dialogText().contains(text) || String.valueOf(ShadowToast.getTextOfLatestToast()).contains(text));
    }

    /** The texts of the dialog shown last ("" when none is showing). */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder texts = new StringBuilder();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View v, StringBuilder texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) texts.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
