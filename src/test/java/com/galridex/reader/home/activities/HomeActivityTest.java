/*
 * Builds HomeActivity from the intent that Start.signIn returns and checks its bottom tabs,
 * drawer, cart footer and membership prompt. shown finds the single visible fragment in the frame
 * container, so the tab checks read what the container shows. Back walks the visited tabs in
 * reverse, then needs a second press on the first tab before the screen finishes. The cart footer
 * is driven by items added to SessionManager and read after a pause and resume.
 */
package com.galridex.reader.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.fragments.AccountFragment;
import app.membership.LibraryFragment;
import app.membership.MembershipPlanDialog;
import app.membership.StoreFragment2;
import app.util.ParamKeys;
import app.util.SessionManager;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.ShoppingCartOrderEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import testing.AppTestRunner;
import testing.Start;

/** The home screen a signed-in user lands on: its tabs, their history, the drawer and the cart footer. */
@RunWith(AppTestRunner.class)
public class HomeActivityTest {
    @Before
    public void cleanBackend() {
        Backend.get().reset();
    }

    @Test
    public void tabsSwitchFragmentsAndBackWalksTheirHistory() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Start.signIn("asha@example.com", "asha-pass1")).setup().get();
        // The store is the tab home shows first.
        Start.waitFor("home shows no store", () -> shown(home) instanceof StoreFragment2);

        home.findViewById(R.id.library).performClick();
        Start.waitFor("the library tab shows no library", () -> shown(home) instanceof LibraryFragment);
        home.findViewById(R.id.account).performClick();
        Start.waitFor("the account tab shows no account", () -> shown(home) instanceof AccountFragment);

        // The tabs were visited as store, library, account, so back steps account to library to
        // store.
        home.onBackPressed();
        Start.waitFor("back does not return to the library", () -> shown(home) instanceof LibraryFragment);
        home.onBackPressed();
        Start.waitFor("back does not return home", () -> shown(home) instanceof StoreFragment2);
        // On the first tab, one back press only shows the exit toast; the next press finishes.
        home.onBackPressed();
        assertEquals(home.getString(R.string.press_back_to_exit_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void drawerOpensItsEntriesAndCartFooterShowsTheCart() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, Start.signIn("asha@example.com", "asha-pass1")).setup();
        HomeActivity home = controller.get();
        Start.waitFor("home shows no store", () -> shown(home) instanceof StoreFragment2);
        // Drains every screen home started during setup, so the later getNextStartedActivity calls
        // see only what the drawer entries start.
        while (shadowOf(home).getNextStartedActivity() != null) { }

        home.findViewById(R.id.card_profile_pic).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer slides in as frames are drawn (computeScroll), which Robolectric's looper does not draw.
        Start.waitFor("the profile picture opens no drawer", () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        home.findViewById(R.id.txt_about_us).performClick();
        // Each drawer entry starts its screen from home, and the started intents are taken in
        // click order.
        assertEquals(AboutUsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.txt_faq).performClick();
        assertEquals(FaqActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The session cart is still empty, so the footer is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.rl_cart_footer).getVisibility());
        SessionManager session = SessionManager.getInstance(home);
        session.addToCart(cartItem("c101", "Foundations of Algebra", "199"));
        session.addToCart(cartItem("c102", "Spoken English in 30 days", "49.5"));
        // The footer is read again on resume, so a pause and resume make it show the two items
        // just added.
        controller.pause().resume();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_cart_footer).getVisibility());
        assertEquals("2 Items", ((TextView) home.findViewById(R.id.txt_cart_title)).getText().toString());
        // 199 + 49.5 = 248.5; endsWith ignores whatever currency text comes before the sum.
        assertTrue(((TextView) home.findViewById(R.id.txt_cart_price)).getText().toString().endsWith("248.5"));
    }

    @Test
    public void theMembershipNotificationOffersThePlansOnce() throws Exception {
        Intent fromNotification = Start.signIn("asha@example.com", "asha-pass1").putExtra(ParamKeys.isMembershipNotification, true);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, fromNotification).setup();
        // The full cycle brings home back with the same intent, so the notification extra is still
        // set; the dialog count below must still be one.
        controller.pause().stop().restart().start().resume(); // back from another screen
        // Runs the posted work, so any dialog shown on resume is added before the count.
        shadowOf(Looper.getMainLooper()).idle();
        int plans = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MembershipPlanDialog) plans++;
        }
        assertEquals(1, plans);
    }

    /**
     * Only the id, name and subtotal are set; the subtotal is a string, and the footer adds these
     * strings to get its total.
     */
    private static ShoppingCartOrderEntity cartItem(String id, String name, String price) {
        ShoppingCartOrderEntity item = new ShoppingCartOrderEntity();
        item.setItemId(id);
        item.setItemName(name);
        item.setSubTotal(price);
        return item;
    }

    /** The tab fragment that home shows (the drawer aside). */
    static Fragment shown(HomeActivity home) {
        // Returns null when two fragments are visible in the container, as during a switch, and
        // also when none is; waitFor keeps polling until exactly one remains.
        Fragment found = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.frame_container && !f.isHidden()) {
                if (found != null) return null;
                found = f;
            }
        }
        return found;
    }
}
