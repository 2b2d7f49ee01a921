/*
 * Starts the app as the launcher does and checks where the splash screen sends the user. A new
 * user sees the welcome screen on the first start only, then sign-in, and a signed-in user goes
 * home. Organisations open to visitors go to their landing tab, a backend under maintenance opens
 * the maintenance screen, and an unreachable one gets a no-connection view with Retry.
 * Notification extras must pass through to home. Lost network is simulated with an HTTPS socket
 * factory that trusts no certificate, restored in finally blocks so that later requests reach the
 * backend.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import app.fragments.NoConnectionFragment;
import app.util.ParamKeys;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;

import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Organisation;
import testing.AppTestRunner;
import testing.Screens;
import testing.Start;

/** The program's start: the launcher sends a new user to sign-in and a signed-in one home. */
@RunWith(AppTestRunner.class)
public class SplashScreenActivityTest {
    @Before
    public void cleanBackend() {
        Backend.get().reset();
    }

    @Test
    public void newUserPassesTheWelcomeOnceToSignInAndSignedInUserLandsOnHome() throws Exception {
        // Start.welcome gives the screen started from the launcher; on a first start that must be
        // the welcome screen.
        Intent toWelcome = Start.welcome();
        assertEquals(CourseWelcomeScreenActivity.class.getName(), toWelcome.getComponent().getClassName());
        Activity welcome = Screens.open(toWelcome);
        assertEquals("Get started", ((TextView) welcome.findViewById(R.id.get_started)).getText().toString());
        welcome.findViewById(R.id.get_started).performClick();
        assertEquals(LoginActivity.class.getName(), Start.nextScreen(welcome).getComponent().getClassName());
        // Get started must finish the welcome screen, so it is not in the back stack.
        assertTrue("the welcome stays out of the back stack", welcome.isFinishing());
        // A second start must skip the welcome and go to sign-in, showing that the first start was
        // recorded.
        assertEquals("the welcome shows on the first start only", LoginActivity.class.getName(),
                Start.welcome().getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(),
                Start.signIn("asha@example.com", "asha-pass1").getComponent().getClassName());

        // Once signed in, the launcher goes home with a GO_TO_TAB extra set.
        Intent toHome = Start.launcher();
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        assertNotNull(toHome.getStringExtra("GO_TO_TAB"));
    }

    @Test
    public void aNotificationsTabAndMembershipOfferReachHome() throws Exception {
        Start.signIn("asha@example.com", "asha-pass1");
        // as NotificationAdapter opens the app for a community post and for a membership offer
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .putExtra("GO_TO_TAB", "COMMUNITY")
                .putExtra(ParamKeys.isMembershipNotification, true);
        // The splash is built directly from the notification's Intent; its GO_TO_TAB value and
        // membership flag must reach home unchanged.
        Intent toHome = Start.nextScreen(Robolectric.buildActivity(SplashScreenActivity.class, fromNotification).setup().get());
        assertEquals("COMMUNITY", toHome.getStringExtra("GO_TO_TAB"));
        assertTrue(toHome.getBooleanExtra(ParamKeys.isMembershipNotification, false));
    }

    @Test
    public void anOrganisationThatLetsVisitorsInOpensItsLandingTab() throws Exception {
        Organisation org = Backend.get().module(Organisation.class);
        // Settings hold JSON values, so the screen name is a quoted string; a landingScreen of
        // mycourses must open the LIBRARY tab.
        org.set("org1", "defaultAppAuthScreen", "\"store\"");
        org.set("org1", "androidOptions", "{\"landingScreen\": \"mycourses\"}");
        Intent toHome = Start.launcher();
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        assertEquals("LIBRARY", toHome.getStringExtra("GO_TO_TAB"));
    }

    @Test
    public void aBackendUnderMaintenanceOpensTheMaintenanceScreen() throws Exception {
        Backend.get().module(Organisation.class).setMaintenance(true);
        // Built with no Intent, as a plain launcher start.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = Start.nextScreen(splash);
        assertEquals(AppMaintenanceActivity.class.getName(), next.getComponent().getClassName());
        // the maintenance screen is opened from the request's thread; the splash closes on its own looper after it
        Start.waitFor("the splash stayed open", splash::isFinishing);

        // The maintenance screen is built from the very Intent that the splash started.
        AppMaintenanceActivity maintenance = Robolectric.buildActivity(AppMaintenanceActivity.class, next).setup().get();
        ViewGroup content = maintenance.findViewById(android.R.id.content);
        // The message is the first child of the content view's first child, and it must read the
        // app_under_maintenance string.
        TextView message = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(maintenance.getString(R.string.app_under_maintenance), message.getText().toString());
    }

    @Test
    public void anUnreachableBackendShowsNoConnectionUntilRetryFetchesTheSettings() throws Exception {
        // The working factory is kept so that every exit from this test can restore it.
        SSLSocketFactory network = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(unreachable());
        SplashScreenActivity splash;
        try {
            splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // With no trusted connection the settings request fails; the splash must put
            // NoConnectionFragment in its container, show Retry, and start no screen.
            Start.waitFor("no no-connection view", () -> splash.getSupportFragmentManager()
                    .findFragmentById(R.id.splash_container) instanceof NoConnectionFragment);
            assertTrue(splash.findViewById(R.id.retry_button).isShown());
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(network);
        }
        // with the backend reachable again Retry does the launcher's work: settings fetched, the first start's welcome opened
        splash.findViewById(R.id.retry_button).performClick();
        // Retry, with the network restored, redoes the launcher's work; with a reset backend and
        // no earlier start it opens the welcome screen.
        assertEquals(CourseWelcomeScreenActivity.class.getName(), Start.nextScreen(splash).getComponent().getClassName());

        // The network is cut again, but the settings from the successful start are kept, so the
        // launcher goes on to sign-in instead of the no-connection view.
        HttpsURLConnection.setDefaultSSLSocketFactory(unreachable());
        try {
            // with the settings of an earlier start the app goes on with them
            assertEquals(LoginActivity.class.getName(), Start.launcher().getComponent().getClassName());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(network);
        }
    }

    /** A network on which no connection to the backend comes up: no secure connection is trusted. */
    private static SSLSocketFactory unreachable() throws Exception {
        // An empty key store loaded from nothing gives a trust manager with no trusted
        // certificates, so every TLS handshake made with this factory fails.
        KeyStore none = KeyStore.getInstance(KeyStore.getDefaultType());
        none.load(null, null);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(none);
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers and a null random source make the context use its defaults for those.
        context.init(null, trust.getTrustManagers(), null);
        return context.getSocketFactory();
    }
}
