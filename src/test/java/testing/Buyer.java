package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.BookEntity;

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
