package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.SplashScreenActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The program's screens as a user meets them: started from the launcher, waited for while the backend answers. */
public final class Screens {
    private Screens() {
    }

    /** Starts the launcher (which fetches the organisation's settings) and the screen it opens; returns that screen. */
    public static Activity fromLauncher() throws InterruptedException {
        return open(nextScreen(Robolectric.buildActivity(SplashScreenActivity.class).setup().get()));
    }

    /** Signs a user in on the sign-in screen the launcher opens; returns the intent of the screen it opens next (home). */
    public static Intent signIn(String email, String password) throws InterruptedException {
        Activity login = fromLauncher();
        ((EditText) login.findViewById(R.id.emailId)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return nextScreen(login);
    }

    /** Creates, starts and resumes the activity an intent names. */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the activity to start a screen and returns its intent. */
    public static Intent nextScreen(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(activity.getClass().getSimpleName() + " opened nothing", () -> (next[0] = startedScreen(activity)) != null);
        return next[0];
    }

    /** Waits for the activity to start a screen of this type (other screens it starts on the way are passed over). */
    public static Intent nextScreen(Activity activity, Class<? extends Activity> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(activity.getClass().getSimpleName() + " opened no " + type.getSimpleName(), () -> {
            Intent started;
            while ((started = startedScreen(activity)) != null) {
                if (started.getComponent().getClassName().equals(type.getName())) next[0] = started;
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** The next screen the activity has started (a system request such as a permission skipped), or null. */
    public static Intent startedScreen(Activity activity) {
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            if (started.getComponent() != null) return started;
        }
        return null;
    }

    /** Idles the main looper, with short sleeps for answers on background threads, until the state shows (ten seconds at most). */
    public static void waitFor(String failure, BooleanSupplier shown) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (shown.getAsBoolean()) return;
            Thread.sleep(100);
        }
        throw new AssertionError(failure);
    }

    /** The texts of the dialog shown last ("" when none is showing). */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder texts = new StringBuilder();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /** Waits until a dialog or a toast shows the text. */
    public static void waitForMessage(String text) throws InterruptedException {
        waitFor("no dialog or toast said \"" + text + "\"; dialog: " + dialogText() + "; toast: " + ShadowToast.getTextOfLatestToast(),
                () -> dialogText().contains(text) || String.valueOf(ShadowToast.getTextOfLatestToast()).contains(text));
    }

    private static void collect(View v, StringBuilder texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) texts.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    /** The activity the caller started last, created, started and resumed with the caller's intent. */
    public static <A extends Activity> ActivityController<A> openStarted(Activity caller, Class<A> screen) {
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivity();
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    public static <V extends View> V laidOut(V view, int width, int height) {
        view.measure(0, 0);
        view.layout(0, 0, width, height);
        return view;
    }
}
