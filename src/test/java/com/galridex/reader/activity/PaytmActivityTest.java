/*
 * Checks the Paytm payment screen with two courses bought through the cart. cartCheckout fills the
 * cart, passes the billing screen and returns the gateway intent. The test opens that intent once
 * unpaid and once after marking the order paid. The SDK's paid answer is set through a static call
 * shared by all tests, so the @After method sets it back to unpaid.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.galridex.kautilya.reader.R;
import com.paytm.pgsdk.TransactionManager;

import org.junit.After;
import org.junit.Test;

import app.fragments.ShoppingCartFragment;
import app.util.BookPurchaseHelper;
import backend.Backend;
import backend.Orders;
import backend.Organisation;
import testing.AtHome;
import testing.Buyer;
import testing.Gateway;
import testing.Start;

/**
 * Paytm, two courses in the cart: the SDK's transaction for the order's token fails unpaid, the screen
 * closes and nothing is enrolled; paid (by the test) the gateway's callback enrols both and the confirmation opens.
 */
public class PaytmActivityTest extends AtHome {
    @Override
    protected void organisation(Organisation org) {
        Gateway.use(org, "paytm");
        org.set("org1", "paytmMerchantId", "\"demo-mid\"");
    }

    @After
    public void unpaidAgain() {
        TransactionManager.answerPaid(false);
    }

    @Test
    public void anUnpaidOrderIsNotConfirmedAPaidOneIsAndEnrols() throws Exception {
        Intent gateway = cartCheckout("course-paid-1", "course-bio-1");
        Orders orders = Backend.get().module(Orders.class);
        Activity unpaid = Buyer.open(gateway);
        Buyer.waitForMessage("Payment not completed");
        Start.waitFor("the unpaid screen stayed open", unpaid::isFinishing);
        assertFalse(orders.isEnrolled("u1", "course-paid-1") || orders.isEnrolled("u1", "course-bio-1"));

        // The paid run needs both steps: the backend marks the order paid, and the SDK is told to
        // answer paid. The same intent, with the same ORDER_ID, is then opened a second time.
        orders.markPaid(gateway.getStringExtra("ORDER_ID"));
        TransactionManager.answerPaid(true);
        Intent after = Start.nextScreen(Buyer.open(gateway));
        assertEquals(PostPaymentActivity.class.getName(), after.getComponent().getClassName());
        assertTrue(orders.isEnrolled("u1", "course-paid-1") && orders.isEnrolled("u1", "course-bio-1"));
    }

    /** The courses go into the cart, its pay button opens the billing details, which go on to the gateway. */
    private Intent cartCheckout(String... courses) throws Exception {
        ShoppingCartFragment cart = ShoppingCartFragment.getInstance();
        for (String course : courses) {
            // The cart is closed before each purchase so that the wait below sees it open again.
            // If it were left open, that wait would pass before the new course was added.
            if (cart.isAdded()) cart.getView().findViewById(R.id.ib_close).performClick();
            Start.waitFor("the cart never closed", () -> !cart.isAdded());
            BookPurchaseHelper.purchase(Buyer.storeCourse(course), home, true);
            Start.waitFor("the cart never showed", () -> cart.isAdded() && cart.getView() != null);
        }
        cart.getView().findViewById(R.id.btn_checkout).performClick();
        // The checkout button leaves the home screen for the billing screen. There the state is
        // chosen by spinner position before the next and payment buttons are pressed.
        Activity billing = Buyer.open(Start.nextScreen(home));
        ((Spinner) billing.findViewById(R.id.state_spinner)).setSelection(4);
        billing.findViewById(R.id.next_button).performClick();
        billing.findViewById(R.id.payment_button).performClick();
        return Start.nextScreen(billing);
    }
}
