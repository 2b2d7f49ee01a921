/*
 * Opens the monthly plan's checkout from the home screen the AtHome base provides and walks its
 * two-step flipper: step 0 keeps the buyer there until the name and state are valid, and step 1
 * sends the order to the payment screen. The stored order is then read back from the fake backend
 * to check its amount, plan, state and paid flag.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;

import com.galridex.kautilya.reader.R;

import org.json.JSONObject;
import org.junit.Test;

import backend.Backend;
import backend.Orders;
import testing.AtHome;
import testing.Buyer;
import testing.Start;

/** Billing details of a membership plan: the required name and state are asked for, then the order goes to the gateway. */
public class BillingDetailsActivityTest extends AtHome {
    @Test
    public void requiredDetailsAreCheckedBeforeTheOrderGoesToTheGateway() throws Exception {
        FragmentActivity billing = Buyer.open(monthlyPlanCheckout());
        ViewFlipper steps = billing.findViewById(R.id.view_flipper);
        EditText name = billing.findViewById(R.id.first_name);
        // The name field starts out filled from the signed-in profile.
        assertEquals("Asha Rao", name.getText().toString());
        assertTrue(((TextView) billing.findViewById(R.id.total_payable_amount_text)).getText().toString().contains("499"));

        // An empty name keeps the flipper on step 0 and moves focus to the field.
        name.setText("");
        billing.findViewById(R.id.next_button).performClick();
        assertEquals(0, steps.getDisplayedChild());
        assertTrue(name.hasFocus());

        name.setText("Asha Rao");
        billing.findViewById(R.id.next_button).performClick();
        // With a name given but the spinner left unset, a message asks for the state and the
        // flipper stays on step 0.
        Buyer.waitForMessage("Please choose your state");
        assertEquals(0, steps.getDisplayedChild());

        ((Spinner) billing.findViewById(R.id.state_spinner)).setSelection(4);
        // Spinner position 4 is the entry that the order later reports as Assam; picking it lets
        // Next reach step 1.
        billing.findViewById(R.id.next_button).performClick();
        assertEquals(1, steps.getDisplayedChild());

        billing.findViewById(R.id.payment_button).performClick();
        Intent gateway = Start.nextScreen(billing);
        assertEquals(RazorPayActivity.class.getName(), gateway.getComponent().getClassName());
        // The order id in the gateway intent locates the backend's copy of the order, which must
        // hold the plan price and still be unpaid.
        JSONObject order = new JSONObject(Backend.get().module(Orders.class).orderJson(gateway.getStringExtra("ORDER_ID")));
        assertEquals(499.0, order.getDouble("TXNAMOUNT"), 0);
        assertEquals("monthly", order.getString("membershipPlan"));
        assertEquals("Assam", order.getString("placeOfSupply"));
        assertFalse(order.getBoolean("paid"));
    }

    /** The checkout the membership offer's monthly plan opens. */
    private Intent monthlyPlanCheckout() throws Exception {
        // Taps the monthly card on the membership plans view and returns the intent that tap
        // starts.
        Buyer.membershipPlans(home).getView().findViewById(R.id.card_monthly).performClick();
        return Start.nextScreen(home);
    }
}
