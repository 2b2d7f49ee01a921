/*
 * Opens the Razorpay gateway screen for a one-click order of course-bio-1 and checks the outcome
 * of its answer. When both the backend and the SDK say paid, the confirmation opens, shows the
 * order and leads to the library tab. When only the SDK answers paid, the order stays unpaid. The
 * SDK answer is static and is set back to unpaid after each test.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;
import com.razorpay.Checkout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import backend.Backend;
import backend.Orders;
import testing.AtHome;
import testing.Buyer;
import testing.Start;

/** After the gateway: a paid order (marked by the test) is confirmed and enrols; an unpaid one goes no further. */
public class PostPaymentActivityTest extends AtHome {
    @After
    public void gatewayAnswersUnpaidAgain() {
        Checkout.answerPaid(false);
    }

    @Test
    public void aPaidOrderIsConfirmedAndEnrols() throws Exception {
        // The checkout screen is opened and only its next screen's intent is kept. The gateway
        // itself runs later, after the order is marked paid, so both answers are in place before
        // it starts.
        Intent gateway = Start.nextScreen(Buyer.open(Buyer.oneClickCheckout(home, "course-bio-1")));
        String orderId = gateway.getStringExtra("ORDER_ID");
        Backend.get().module(Orders.class).markPaid(orderId);
        Checkout.answerPaid(true);

        Intent after = Start.nextScreen(Buyer.open(gateway));
        assertEquals(PostPaymentActivity.class.getName(), after.getComponent().getClassName());
        assertTrue(Backend.get().module(Orders.class).isEnrolled("u1", "course-bio-1"));

        Activity confirmation = Buyer.open(after);
        assertEquals(orderId, ((TextView) confirmation.findViewById(R.id.orderIdText)).getText().toString());
        assertTrue(((TextView) confirmation.findViewById(R.id.pos_payment_status)).getText().toString().contains("799"));
        confirmation.findViewById(R.id.go_to_library_btn).performClick();
        Intent library = Start.nextScreen(confirmation);
        assertEquals(HomeActivity.class.getName(), library.getComponent().getClassName());
        assertEquals("LIBRARY", library.getStringExtra("GO_TO_TAB"));
    }

    @Test
    public void anUnpaidOrderIsNotConfirmed() throws Exception {
        Intent gateway = Start.nextScreen(Buyer.open(Buyer.oneClickCheckout(home, "course-bio-1")));
        // Only the SDK is set to answer paid here, with no markPaid. The backend's paid flag stays
        // false, so the screen reports an error, enrols nothing and stays open.
        Checkout.answerPaid(true);

        Activity payment = Buyer.open(gateway);
        Buyer.waitForMessage("Something went wrong");
        JSONObject order = new JSONObject(Backend.get().module(Orders.class).orderJson(gateway.getStringExtra("ORDER_ID")));
        assertFalse(order.getBoolean("paid"));
        assertFalse(Backend.get().module(Orders.class).isEnrolled("u1", "course-bio-1"));
        assertFalse(payment.isFinishing());
    }
}
