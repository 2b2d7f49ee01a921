package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import backend.Backend;
import testing.AppTestRunner;

/** The program's start: the launcher sends a new user to sign-in and a signed-in one home. */
@RunWith(AppTestRunner.class)
public class SplashScreenActivityTest {
    @Before
    public void cleanBackend() {
        Backend.get().reset();
    }

    @Test
    public void newUserLandsOnSignInAndSignedInUserOnHome() throws Exception {
        Intent toLogin = nextScreen(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.emailId)).setText("asha@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("asha-pass1");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals(HomeActivity.class.getName(), nextScreen(login).getComponent().getClassName());

        Intent toHome = nextScreen(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        assertNotNull(toHome.getStringExtra("GO_TO_TAB"));
    }

    /** Waits for the screen's backend answer (on its own thread) and returns the screen it opened next. */
    private static Intent nextScreen(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The sign-in screen's runtime-permission request goes to the system, not to a screen.
            if (next != null && next.getComponent() != null) return next;
            if (next != null) continue;
            Thread.sleep(100);
        }
        throw new AssertionError(activity.getClass().getSimpleName() + " opened nothing");
    }
}
