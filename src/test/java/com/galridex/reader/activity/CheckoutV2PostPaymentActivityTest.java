/*
 * Checks the confirmation screen that opens after a checkout payment, reached in two ways. One
 * test builds its intent by hand with an order id, subtotal, item bundle and message. The other
 * reaches it through a visitor's one-click checkout and the gateway. The backend is reset before
 * each test, and the gateway's paid answer is set back to false afterwards, so a paid answer set
 * during one test does not carry into the next.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.CreateNewAccountActivity;
import com.razorpay.Checkout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import backend.Backend;
import backend.Orders;
import backend.Organisation;
import testing.AppTestRunner;
import testing.Buyer;
import testing.Start;

/** The new checkout's confirmation, as the gateway opens it: for a signed-in buyer, on to her courses; for a visitor, on to her new account. */
@RunWith(AppTestRunner.class)
public class CheckoutV2PostPaymentActivityTest {
    @Before
    public void cleanBackend() {
        Backend.get().reset();
    }

    @After
    public void gatewayAnswersUnpaidAgain() {
        Checkout.answerPaid(false);
    }

    @Test
    public void showsTheOrderAndLeadsToTheLibrary() throws Exception {
        Activity home = Buyer.home();
        // The ITEMS bundle supplies the course id that the library button passes on.
        Bundle item = new Bundle();
        item.putString("item_id", "course-bio-1");
        item.putDouble("price", 799);
        Intent paid = new Intent(home, CheckoutV2PostPaymentActivity.class)
                .putExtra("ORDER_ID", "ORD-7").putExtra("SUB_TOTAL", "₹799.00").putExtra("ITEMS", item)
                .putExtra("MESSAGE", "Your payment of ₹799.00 was successful.").putExtra("TOTAL_PAYABLE_AMOUNT", 799.0);
        Activity confirmation = Buyer.open(paid);

        assertEquals("Order ID: ORD-7", ((TextView) confirmation.findViewById(R.id.txt_order_id)).getText().toString());
        // The price shows as ₹799, without the decimals given in SUB_TOTAL.
        assertEquals("₹799", ((TextView) confirmation.findViewById(R.id.txt_price)).getText().toString());
        // For a signed-in buyer the button leads to home on its LIBRARY tab, with the item's
        // course id.
        confirmation.findViewById(R.id.btn_login).performClick();
        Intent library = Start.nextScreen(confirmation);
        assertEquals(HomeActivity.class.getName(), library.getComponent().getClassName());
        assertEquals("LIBRARY", library.getStringExtra("GO_TO_TAB"));
        assertEquals("course-bio-1", library.getStringExtra("COURSE_ID"));
    }

    /** A visitor gives her details on the order page; unpaid no account or enrolment is made, paid (by the test) her new account holds the course. */
    @Test
    public void aVisitorsPaidOrderLeadsToHerNewAccount() throws Exception {
        Organisation org = Backend.get().module(Organisation.class);
        // checkoutV2 turns on the new checkout, and the store becomes the launcher's first screen,
        // so a visitor reaches it without signing in.
        org.set("org1", "checkoutV2", "true");
        org.set("org1", "defaultAppAuthScreen", "\"store\"");
        Activity store = Buyer.open(Start.launcher());
        // The visitor's name, email and phone go in on the order page, and paying must open the
        // Razorpay screen.
        Intent gateway = Buyer.visitorPays(Buyer.open(Buyer.oneClickCheckout(store, "course-paid-1")), "Meena Shah", "meena@example.com", "9800000001");
        assertEquals(RazorPayActivity.class.getName(), gateway.getComponent().getClassName());
        // The helper lets the gateway answer unpaid first and then paid, and the confirmation is
        // expected only after that.
        Activity confirmation = Buyer.open(Buyer.visitorUnpaidThenPaid(gateway));
        assertEquals(CheckoutV2PostPaymentActivity.class, confirmation.getClass());
        Orders orders = Backend.get().module(Orders.class);
        // The placed order carries the visitor's email and the id of the account made for her, and
        // that account is now enrolled in the course.
        JSONObject placed = new JSONObject(orders.orderJson(gateway.getStringExtra("ORDER_ID")));
        assertEquals("meena@example.com", placed.getString("userEmail"));
        assertTrue(orders.isEnrolled(placed.getString("userId"), "course-paid-1"));
        // For a visitor the same button leads to account creation rather than home.
        confirmation.findViewById(R.id.btn_login).performClick();
        Intent account = Start.nextScreen(confirmation);
        assertEquals(CreateNewAccountActivity.class.getName(), account.getComponent().getClassName());
    }
}
