/*
 * Places two one-click orders, pays only the first, then opens the purchase history. The list must
 * hold that paid order and the seeded order SEED1, newest first, and leave out the unpaid one.
 * Tapping SEED1's card opens its summary.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;

import org.junit.Test;

import backend.Backend;
import backend.Orders;
import testing.AtHome;
import testing.Buyer;
import testing.Start;

/** The purchase history: paid orders only, newest first; a card opens the order's summary. */
public class PurchaseHistoryActivityTest extends AtHome {
    @Test
    public void paidOrdersAreListedAndOneOpensItsSummary() throws Exception {
        String paidOrder = Start.nextScreen(Buyer.open(Buyer.oneClickCheckout(home, "course-bio-1"))).getStringExtra("ORDER_ID");
        Backend.get().module(Orders.class).markPaid(paidOrder);
        Start.nextScreen(Buyer.open(Buyer.oneClickCheckout(home, "course-hist-1")));

        Activity history = Buyer.open(new Intent(home, PurchaseHistoryActivity.class));
        RecyclerView list = history.findViewById(R.id.recycler_view);
        // A count of 2 (the new paid order and SEED1) also shows that the unpaid course-hist-1
        // order was left out.
        Start.waitFor("the history never filled", () -> list.getAdapter().getItemCount() == 2);
        // The list is measured and laid out by hand so that its rows become child views; without
        // this, getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        assertEquals("Cell Biology", text(list.getChildAt(0), R.id.items_view));
        assertTrue(text(list.getChildAt(0), R.id.order_id_view).contains(paidOrder));
        assertTrue(text(list.getChildAt(1), R.id.order_id_view).contains("SEED1"));

        list.getChildAt(1).findViewById(R.id.card_view).performClick();
        Activity summary = Buyer.open(Start.nextScreen(history));
        assertEquals("SEED1", ((TextView) summary.findViewById(R.id.order_id_view)).getText().toString());
        assertEquals("LEARN10", ((TextView) summary.findViewById(R.id.promo_code_view)).getText().toString());
        // The summary's amount is written with a space after the rupee sign, unlike the checkout
        // screen's prices.
        assertEquals("₹ 1349.1", ((TextView) summary.findViewById(R.id.amount_view)).getText().toString());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
