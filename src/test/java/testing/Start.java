package testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import app.util.SessionManager;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.CourseWelcomeScreenActivity;
import com.galridex.reader.activity.SplashScreenActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The program's start as a user meets it: the launcher, a seeded user's sign-in, the next start of the process. */
public final class Start {
    private Start() {
    }

    /**
     * Starts the launcher (it fetches the organisation's settings) and returns the screen it opened;
     * past the welcome pager, whose get-started button is tapped.
     */
    public static Intent launcher() throws InterruptedException {
        Intent next = welcome();
        if (!CourseWelcomeScreenActivity.class.getName().equals(next.getComponent().getClassName())) return next;
        Activity welcome = Screens.open(next);
        welcome.findViewById(R.id.get_started).performClick();
        return nextScreen(welcome);
    }

    /** Starts the launcher and returns the screen it opened (on the first start, the welcome pager). */
    public static Intent welcome() throws InterruptedException {
        // screens opened earlier (by the screens a test left open) are not the launcher's
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        return nextScreen(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
    }

    /** From the launcher, signs a seeded user in on the sign-in screen; returns the home screen it opened. */
    public static Intent signIn(String email, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher()).setup().get();
        ((EditText) login.findViewById(R.id.emailId)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return nextScreen(login);
    }

    /** The next start of the process: a new application is created over the same stored files. */
    public static ApplicationLevel restart() {
        Context base = RuntimeEnvironment.getApplication().getBaseContext();
        // the installed app holds its manifest's normal permissions
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        ReflectionHelpers.setStaticField(SessionManager.class, "instance", null);
        ApplicationLevel next = new ApplicationLevel();
        ReflectionHelpers.callInstanceMethod(next, "attachBaseContext", ClassParameter.from(Context.class, base));
        next.onCreate();
        return next;
    }

    /** Waits for the activity to start a screen (a system request such as a permission is skipped) and returns its intent. */
    public static Intent nextScreen(Activity activity) throws InterruptedException {
        return Screens.nextScreen(activity);
    }

    /** Idles the main looper until the state shows (Screens.waitFor). */
    public static void waitFor(String failure, BooleanSupplier shown) throws InterruptedException {
        Screens.waitFor(failure, shown);
    }
}
