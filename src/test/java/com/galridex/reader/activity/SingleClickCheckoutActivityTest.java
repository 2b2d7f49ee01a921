/*
 * Drives the one-click checkout screen and checks two things each time: the screen it starts next
 * and the order the backend holds. A buyable course leads to RazorPayActivity with an unpaid order
 * recorded, and the older screen class records its order the same way. An owned course, or stored
 * affiliate data with no time stamp, ends the checkout without starting Razorpay. Each checkout
 * Intent comes from checkout, which first asserts that the store's button targets
 * SingleClickCheckoutActivity.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Orders;
import testing.AtHome;
import testing.Buyer;
import testing.Start;

/** One-click checkout of a store course, up to the organisation's gateway (Razorpay). */
public class SingleClickCheckoutActivityTest extends AtHome {
    @Test
    public void buyingACourseRecordsAnUnpaidOrderAndOpensTheGateway() throws Exception {
        Intent gateway = Start.nextScreen(Buyer.open(checkout("course-bio-1")));
        assertEquals(RazorPayActivity.class.getName(), gateway.getComponent().getClassName());
        // 799 is the payable total for course-bio-1 handed to the gateway; a delta of 0 demands it
        // exactly.
        assertEquals(799.0, gateway.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0), 0);
        // The order is looked up by the ID the gateway screen received, so the Intent and the
        // backend must agree on it.
        JSONObject order = new JSONObject(Backend.get().module(Orders.class).orderJson(gateway.getStringExtra("ORDER_ID")));
        assertEquals("course-bio-1", order.getJSONArray("items").getJSONObject(0).getString("id"));
        assertFalse(order.getBoolean("paid"));
    }

    @Test
    public void theOlderScreenRecordsTheOrderTheSameWay() throws Exception {
        // Same Intent and extras with only the target class swapped, so both screens are checked
        // against the same input.
        Intent checkout = checkout("course-hist-1").setClass(home, SingleClickCheckoutActivityOLD.class);
        Intent gateway = Start.nextScreen(Buyer.open(checkout));
        assertEquals(RazorPayActivity.class.getName(), gateway.getComponent().getClassName());
        JSONObject order = new JSONObject(Backend.get().module(Orders.class).orderJson(gateway.getStringExtra("ORDER_ID")));
        // This screen's order carries its amount as TXNAMOUNT, 499 for course-hist-1.
        assertEquals(499.0, order.getDouble("TXNAMOUNT"), 0);
        assertFalse(order.getBoolean("paid"));
    }

    @Test
    public void aCourseAlreadyOwnedIsRefusedAndTheScreenCloses() throws Exception {
        Activity screen = Buyer.open(checkout("course-owned-1"));
        // A refused checkout finishes itself; waiting for isFinishing allows the refusal to arrive
        // asynchronously.
        Start.waitFor("the checkout stayed open", screen::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().toString().toLowerCase().contains("wrong"));
        // Every started screen is drained, since a refusal may still start others; none of them
        // may be RazorPayActivity.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            assertFalse(RazorPayActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    /** Stored affiliate data that can't be read (no time stamp) stops the order before it is posted; no gateway opens. */
    @Test
    public void unreadableAffiliateDataStopsTheOrder() throws Exception {
        // The stored affiliate JSON has a code but no time stamp; commit writes it synchronously,
        // before the checkout screen reads the preferences.
        home.getSharedPreferences("kautilyaPreference", Context.MODE_PRIVATE).edit().putString("affiliate_json", "{\"affCode\":\"AFF1\"}").commit();
        Activity screen = Buyer.open(checkout("course-bio-1"));
        Start.waitFor("the checkout stayed open", screen::isFinishing);
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            assertFalse(RazorPayActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    /** What the store's one-click buy button opens for a catalogue course. */
    private Intent checkout(String id) throws Exception {
        Intent checkout = Buyer.oneClickCheckout(home, id);
        assertEquals(SingleClickCheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        return checkout;
    }
}
