package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.SplashScreenActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** A seeded learner as the program meets them: signed in through the sign-in screen. */
public final class Learner {
    private Learner() {
    }

    /** Signs Asha (u1, enrolled in course-owned-1) in from the program's start; the session is saved. */
    public static void signIn() throws Exception {
        signIn("asha@example.com", "asha-pass1");
    }

    /** Signs a seeded user in with their login (the organisation's alias left out) and password. */
    public static void signIn(String email, String password) throws Exception {
        signOut();
        Intent toLogin = awaitNextScreen(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.emailId)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        until(() -> nextScreen(login) != null, "sign-in opened no screen");
    }

    /**
     * Forgets the signed-in session, as a new start of the program would: the session holder is a
     * process-wide singleton that would otherwise carry the session into the next test.
     */
    public static void signOut() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = app.util.SessionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Forgets the screens the activity has started so far. */
    public static void forgetStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drained
        }
    }

    /** Picks the entry with the given id from the pop-up menu that is showing (an AndroidX or platform one). */
    public static void pickFromPopup(int entry) throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        java.util.List<?> roots = (java.util.List<?>) views.get(global);
        for (int r = roots.size() - 1; r >= 0; r--) {
            android.widget.ListView list = find((android.view.View) roots.get(r), android.widget.ListView.class);
            if (list == null) continue;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof android.view.MenuItem && ((android.view.MenuItem) item).getItemId() == entry) {
                    list.performItemClick(null, i, list.getAdapter().getItemId(i));
                    return;
                }
            }
        }
        throw new AssertionError("no pop-up menu shows entry " + entry);
    }

    private static <T> T find(android.view.View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Intent seen;

    /** The next screen the activity started (system requests such as permissions skipped), or null. */
    public static Intent nextScreen(Activity activity) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) return seen = next;
        }
        return null;
    }

    /** Idles the main looper, with short sleeps for answers arriving on background threads, until done holds. */
    public static void until(BooleanSupplier done, String failure) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError(failure);
    }

    /** Waits for the activity to open its next screen and returns that screen's intent. */
    public static Intent awaitNextScreen(Activity activity) throws InterruptedException {
        seen = null;
        until(() -> nextScreen(activity) != null, activity.getClass().getSimpleName() + " opened nothing");
        return seen;
    }
}
