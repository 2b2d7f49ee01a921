/*
 * Sets organisation settings in the backend, starts the app through the Start helpers, and reads
 * them back through SessionManager and the home screen's bottom navigation. The first test checks
 * that labels from the organisation's language map replace tab titles, that tabs missing from the
 * map keep their string resources, and that a changed setting is read only after another start.
 * The second covers multi-currency settings, where the payment gateway and currency depend on the
 * country code stored in the session.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.view.Menu;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Organisation;
import testing.AppTestRunner;
import testing.Start;

/** The organisation's settings as the start fetches, stores and reads them back. */
@RunWith(AppTestRunner.class)
public class SessionManagerTest {
    @Before
    public void cleanBackend() {
        Backend.get().reset();
    }

    @Test
    public void theStartsSettingsAreReadBackAndHomeShowsTheOrganisationsLabels() throws Exception {
        Organisation org = Backend.get().module(Organisation.class);
        // The English map names only the library and account tabs. The home tab is left out.
        org.set("org1", "mlangs", "{\"en\": {\"library\": \"My Learning\", \"account\": \"Me\"}}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Start.signIn("asha@example.com", "asha-pass1"))
                .setup().get();
        Menu tabs = ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).getMenu();
        assertEquals("My Learning", tabs.findItem(R.id.library).getTitle().toString());
        assertEquals("Me", tabs.findItem(R.id.account).getTitle().toString());
        // The home tab, absent from the map, keeps its string resource.
        assertEquals(home.getString(R.string.home), tabs.findItem(R.id.home).getTitle().toString());

        SessionManager session = SessionManager.getInstance(home);
        assertEquals("demo", session.getOrganisationAlias());
        assertEquals("demo.example", session.getDomainName());
        assertEquals("₹", session.getCurrencySymbol());
        assertEquals("razorpay", session.getPaymentGateway());

        // Changing the backend alone does not change the session. The new gateway is read only
        // after Start.launcher runs the start again.
        org.set("org1", "paymentGateway", "\"stripe\"");
        Start.launcher();
        assertEquals("the next start reads the changed settings", "stripe", session.getPaymentGateway());
    }

    @Test
    public void aMultiCurrencyOrganisationChargesInTheUsersCountry() throws Exception {
        Organisation org = Backend.get().module(Organisation.class);
        org.set("org1", "multiCurrencyValues",
                "{\"US\": {\"paymentGateway\": \"stripe\", \"currency\": \"$\", \"currencyCode\": \"USD\"}}");
        org.set("org1", "multipleCurrencySupportEnabled", "true");
        org.set("org1", "multiCurrencySupport", "true");
        Start.launcher();
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        // Before a country code is set, the gateway is an empty string.
        assertEquals("no country yet: nothing to charge in", "", session.getPaymentGateway());

        session.setCountryCode("US");
        // The US entry of the multi-currency values supplies "$".
        assertEquals("$", session.getCurrencySymbol());
        session.setCountryCode("DE");
        // DE has no entry, so the organisation's own gateway applies.
        assertEquals("a country without its own values pays the organisation's way", "razorpay", session.getPaymentGateway());
        session.setCountryCode("US");
        // The country code stays in the session across the next start, which then reads the US
        // entry's gateway and currency code.
        Start.launcher();
        assertEquals("stripe", session.getPaymentGateway());
        assertEquals("USD", session.getCurrencyCode());
    }
}
