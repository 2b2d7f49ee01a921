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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.fragments.OtpBottomSheetFragment;

import com.galridex.kautilya.reader.R;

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
        return open(Start.launcher());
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
        try {
            waitFor(activity.getClass().getSimpleName() + " opened nothing", () -> (next[0] = startedScreen(activity)) != null);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; dialog: " + dialogText() + "; toast: " + ShadowToast.getTextOfLatestToast());
        }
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

    /** Idles the main looper, with short sleeps for answers on background threads, until the state shows (thirty seconds at most: a loaded machine answers slowly). */
    public static void waitFor(String failure, BooleanSupplier shown) throws InterruptedException {
        for (long end = System.nanoTime() + 30_000_000_000L; System.nanoTime() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (shown.getAsBoolean()) return;
        }
        throw new AssertionError(failure);
    }

    /** Waits for the one-time-code sheet to say the code was sent (the app then holds the server's code) and returns it. */
    public static OtpBottomSheetFragment sentCodeSheet(FragmentActivity activity) throws InterruptedException {
        OtpBottomSheetFragment[] shown = new OtpBottomSheetFragment[1];
        waitFor("the sheet never said a code was sent", () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof OtpBottomSheetFragment && f.getView() != null
                        && f.getView().findViewById(R.id.otp_status_textview).getVisibility() == View.VISIBLE) shown[0] = (OtpBottomSheetFragment) f;
            }
            return shown[0] != null;
        });
        return shown[0];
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

    /** The texts a view and its visible children show, one a line. */
    public static String texts(View v) {
        StringBuilder texts = new StringBuilder();
        collect(v, texts);
        return texts.toString();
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

    /** The first view of the type in the tree under v (v itself included), or null. */
    public static <T> T find(android.view.View v, Class<T> type) {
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
}
