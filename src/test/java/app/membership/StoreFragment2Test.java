package app.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.galridex.kautilya.reader.R;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import app.util.SessionManager;
import backend.Backend;
import backend.Orders;
import testing.AtHome;
import testing.Screens;

/** The store home: home opens the new store, whose feed fills its sections from the catalogue. */
@Config(qualifiers = "w400dp-h4000dp")
public class StoreFragment2Test extends AtHome {

    @Test
    public void storeHomeShowsCategoriesSectionsAndTheirCourses() throws Exception {
        // the catalogue's categories, its curated filters and the store's own sections, each with its courses (each section loads on its own)
        for (String text : new String[] {"All packages", "All categories", "Science courses", "Available for free", "Popular courses", "Top rated",
                "Intro to Chemistry", "Foundations of Physics", "Science and Maths bundle", "₹1999", "20% off"}) {
            shownWhen(home.getWindow().getDecorView(), text);
        }
        // a store with courses shows no empty-store block
        assertEquals(View.GONE, home.findViewById(R.id.layout_no_content).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void renewTappedThenTheStoreLeftBeforeTheMembershipArrivesStartsNoCheckout() throws Exception {
        // a member whose membership ran out: the store shows the renew banner
        SessionManager session = SessionManager.getInstance(home);
        session.setUserJson(new JSONObject(session.getUserJson()).put("membership", new JSONObject().put("status", "Running")).toString());
        session.getOrganisationResponse().put("membershipId", "membership-1");
        Field subscriptions = Orders.class.getDeclaredField("subscriptions");
        subscriptions.setAccessible(true);
        ((Map<String, List<JsonObject>>) subscriptions.get(Backend.get().module(Orders.class))).get("u1").get(0).addProperty("nextBillingDate", "2024-01-01");
        StoreFragment2 store = new StoreFragment2();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, store).commitNow();
        Screens.waitFor("no renew banner", () -> store.binding.renewMembershipLayout.getVisibility() == View.VISIBLE);

        store.binding.renewButton.performClick();
        home.getSupportFragmentManager().beginTransaction().remove(store).commitNow();
        // the membership answers on the main thread after the store has gone
        for (int i = 0; i < 30; i++, Thread.sleep(100)) shadowOf(Looper.getMainLooper()).idle();
        assertNull(Screens.startedScreen(home));
    }

    /** Waits until the view shows the text; returns every text it shows, one a line. */
    public static String shownWhen(View root, String text) throws InterruptedException {
        StringBuilder shown = new StringBuilder();
        Screens.waitFor("never shown: " + text, () -> {
            root.requestLayout();
            shown.setLength(0);
            shown.append('\n').append(Screens.texts(root));
            return shown.indexOf("\n" + text + "\n") >= 0;
        });
        return shown.toString();
    }
}
