/*
 * Runs one-click purchases by a visitor who is not signed in, from the store's checkout through
 * the gateway to the confirmation screen. With the cashfree gateway, the test fills the web page's
 * form and loads the order's final address itself, marking the order paid in the backend when it
 * must count as paid. With Razorpay, Checkout.answerPaid makes the checkout report the payment as
 * paid. The tests then check the confirmation: it asks an existing account's password, or signs a
 * new account in and asks for its details. Each test starts from a reset backend.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;

import com.razorpay.Checkout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.Orders;
import backend.Organisation;
import testing.AppTestRunner;
import testing.Buyer;
import testing.Gateway;
import testing.Start;

/** A guest's one-click purchase is confirmed; she signs in with her password to reach her library. */
@RunWith(AppTestRunner.class)
public class SingleClickPostPaymentActivityTest {
    @Before
    public void cleanBackend() {
        Backend.get().reset();
    }

    /** A visitor pays one click with the e-mail of her account; after a wrong password the right one signs her in. */
    @Test
    public void theBuyerSignsInWithHerPasswordAfterAMistake() throws Exception {
        Organisation org = Backend.get().module(Organisation.class);
        Gateway.use(org, "cashfree");
        // Settings hold JSON values, hence the quoted string. With store as this setting, the
        // launcher's screen is used as the store from which one-click checkout starts without a
        // sign-in.
        org.set("org1", "defaultAppAuthScreen", "\"store\"");
        // The launcher screen is opened, its one-click checkout for course-bio-1 is opened, and
        // the screen that checkout starts next is the gateway.
        Intent gateway = Start.nextScreen(Buyer.open(Buyer.oneClickCheckout(Buyer.open(Start.launcher()), "course-bio-1")));
        String order = gateway.getStringExtra("ORDER_ID");
        Activity paid = Buyer.open(gateway);
        WebView page = Gateway.page(paid);
        // The e-mail given belongs to an account whose password appears later in the test, which
        // is why the confirmation asks for a password.
        Gateway.fillIn(page, "asha@example.com", "+919800000001", "Asha Rao");
        // The order is marked paid before the final address is loaded, so the app finds it paid
        // and opens the confirmation.
        Backend.get().module(Orders.class).markPaid(order);
        Gateway.goTo(page, Gateway.API + "cashfree/" + order + "/checkout/final?order_id=" + order);
        Activity confirmation = Buyer.open(Start.nextScreen(paid));
        // The confirmation must show the same order ID that the checkout created.
        assertEquals(order, ((TextView) confirmation.findViewById(R.id.orderIdText)).getText().toString());

        confirmation.findViewById(R.id.continue_button).performClick();
        // The first continue asks for a password instead of signing in.
        Buyer.waitForMessage("password");
        ((EditText) confirmation.findViewById(R.id.password)).setText("not-her-pass");
        confirmation.findViewById(R.id.continue_button).performClick();
        // A wrong password keeps the screen open with an error; the next try, with the right
        // password, opens home.
        Buyer.waitForMessage("Wrong password");
        ((EditText) confirmation.findViewById(R.id.password)).setText("asha-pass1");
        confirmation.findViewById(R.id.continue_button).performClick();
        Intent library = Start.nextScreen(confirmation);
        assertEquals(HomeActivity.class.getName(), library.getComponent().getClassName());
        // Home is sent to the LIBRARY tab.
        assertEquals("LIBRARY", library.getStringExtra("GO_TO_TAB"));
    }

    /**
     * A visitor buys from the store with one click; the gateway's page asks her details. Unpaid the screen
     * closes and no account or enrolment is made; paid (by the test) her new account holds the course, and
     * the confirmation signs her in and asks her to complete her details.
     */
    @Test
    public void aVisitorsPaidOneClickOrderMakesHerAccount() throws Exception {
        Organisation org = Backend.get().module(Organisation.class);
        Gateway.use(org, "cashfree");
        org.set("org1", "defaultAppAuthScreen", "\"store\"");
        Activity store = Buyer.open(Start.launcher());
        Intent gateway = Start.nextScreen(Buyer.open(Buyer.oneClickCheckout(store, "course-bio-1")));
        String order = gateway.getStringExtra("ORDER_ID");
        // The address the gateway page ends on; loading it is what makes the app check the order's
        // state.
        String finalAddress = Gateway.API + "cashfree/" + order + "/checkout/final?order_id=" + order;
        Orders orders = Backend.get().module(Orders.class);

        Activity unpaid = Buyer.open(gateway);
        WebView page = Gateway.page(unpaid);
        Gateway.fillIn(page, "meena@example.com", "+919800000001", "Meena Shah");
        // Reaching the final address while the order is still unpaid must close the gateway
        // screen.
        Gateway.goTo(page, finalAddress);
        Start.waitFor("the unpaid screen stayed open", unpaid::isFinishing);
        // Every started screen is drained, and none may be the confirmation.
        for (Intent next; (next = shadowOf(unpaid).getNextStartedActivity()) != null; ) {
            assertNotEquals(SingleClickPostPaymentActivity.class.getName(), next.getComponent().getClassName());
        }
        // An empty userId shows that no account was tied to the unpaid order.
        assertEquals("", new JSONObject(orders.orderJson(order)).getString("userId"));

        orders.markPaid(order);
        // After the order is marked paid, a fresh gateway screen is opened from the same Intent
        // and walks the final address again.
        Activity paid = Buyer.open(gateway);
        Gateway.goTo(Gateway.page(paid), finalAddress);
        Activity confirmation = Buyer.open(Start.nextScreen(paid));
        assertEquals(SingleClickPostPaymentActivity.class, confirmation.getClass());
        // The order's userId now names the new account, which must be enrolled in course-bio-1.
        String buyer = new JSONObject(orders.orderJson(order)).getString("userId");
        assertTrue(orders.isEnrolled(buyer, "course-bio-1"));
        // This account was made from the order, so the password field is hidden, and continue goes
        // straight to completing the user's details.
        assertEquals(View.GONE, confirmation.findViewById(R.id.password).getVisibility());

        confirmation.findViewById(R.id.continue_button).performClick();
        Intent details = Start.nextScreen(confirmation);
        assertEquals(CompleteUserDetailsActivity.class.getName(), details.getComponent().getClassName());
    }

    /**
     * With Razorpay, the seeded organisation's gateway, the app has no details of a visitor: she gives them in
     * Razorpay's checkout form, and the paid order (paid by the test) goes to her new account.
     */
    @Test
    public void aVisitorPayingByRazorpayGivesHerDetailsInItsForm() throws Exception {
        // No gateway is chosen here, so the organisation's Razorpay gateway is used.
        Backend.get().module(Organisation.class).set("org1", "defaultAppAuthScreen", "\"store\"");
        Activity store = Buyer.open(Start.launcher());
        Intent gateway = Start.nextScreen(Buyer.open(Buyer.oneClickCheckout(store, "course-bio-1")));
        assertEquals(RazorPayActivity.class.getName(), gateway.getComponent().getClassName());
        String order = gateway.getStringExtra("ORDER_ID");
        Orders orders = Backend.get().module(Orders.class);
        orders.markPaid(order);
        // Makes the Checkout report the payment as paid; the finally block turns this off again,
        // so later tests see the default.
        Checkout.answerPaid(true);
        try {
            Activity paying = Buyer.open(gateway);
            // The app knows nothing about the visitor, so a dialog asking for her details must
            // appear before payment goes on.
            Start.waitFor("no contact form", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
            // The custom view's first child holds the fields in order: e-mail first, then phone.
            ViewGroup fields = (ViewGroup) ((ViewGroup) form.findViewById(android.R.id.custom)).getChildAt(0);
            ((EditText) fields.getChildAt(0)).setText("meena@example.com");
            ((EditText) fields.getChildAt(1)).setText("+919800000001");
            form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Activity confirmation = Buyer.open(Start.nextScreen(paying));
            assertEquals(SingleClickPostPaymentActivity.class, confirmation.getClass());
            String buyer = new JSONObject(orders.orderJson(order)).getString("userId");
            assertTrue(orders.isEnrolled(buyer, "course-bio-1"));
            // The order keeps the e-mail typed into the dialog.
            assertEquals("meena@example.com", new JSONObject(orders.orderJson(order)).getString("userEmail"));
        } finally {
            Checkout.answerPaid(false);
        }
    }
}
