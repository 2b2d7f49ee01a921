/*
 * Takes a membership through cancelling and revoking on the subscriptions screen. After each
 * button click the test waits for the shown message. It then polls the first row's status text
 * until it changes. On every poll, row forces a layout, because RecyclerView creates children only
 * when laid out.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;

import org.junit.Test;

import testing.AtHome;
import testing.Buyer;
import testing.Start;

/** The learner's subscriptions: her membership is listed; she cancels it, then takes the cancellation back. */
public class MySubscriptionsActivityTest extends AtHome {
    @Test
    public void aMembershipIsCancelledAndTheCancellationRevoked() throws Exception {
        Activity screen = Buyer.open(new Intent(home, MySubscriptionsActivity.class));
        RecyclerView list = screen.findViewById(R.id.course_items_list);
        Start.waitFor("no subscription listed", () -> row(list) != null);
        assertEquals("All-access membership", text(row(list), R.id.title));
        assertEquals("Running", text(row(list), R.id.status));

        // The same button both cancels the membership and, once it is cancelled, revokes the
        // cancellation.
        row(list).findViewById(R.id.cancel_button).performClick();
        Buyer.waitForMessage("Membership will be canceled on next billing date");
        Start.waitFor("the cancellation never showed", () -> row(list) != null && "Cancelled".equals(text(row(list), R.id.status)));

        row(list).findViewById(R.id.cancel_button).performClick();
        Buyer.waitForMessage("Successfully revoked cancellation");
        Start.waitFor("the membership never ran again", () -> row(list) != null && "Running".equals(text(row(list), R.id.status)));
    }

    /** The first row, laid out. */
    private static View row(RecyclerView list) {
        // measure(0, 0) passes unspecified measure specs. The fixed 1080 by 2000 layout that
        // follows gives the list room for its first row.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        // Returning null instead of throwing lets the waitFor conditions keep polling while the
        // list is still empty.
        return list.getChildCount() > 0 ? list.getChildAt(0) : null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
