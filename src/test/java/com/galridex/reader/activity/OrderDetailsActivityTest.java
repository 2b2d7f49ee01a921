/*
 * Drives the checkout screen for one paid course under the checkoutV2 setting. A code is applied
 * on opening, then removed, refused when wrong and applied again from the promo sheet. The billing
 * form then insists on a state, and the payment screen's intent and the order stored by the
 * backend are read back. A second test checks the price line under a German default locale.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Locale;

import app.fragments.CodeAppliedDialogFragment;
import app.fragments.PromoCodeBottomSheetFragment;
import backend.Backend;
import backend.Orders;
import backend.Organisation;
import testing.AtHome;
import testing.Buyer;
import testing.Start;

/**
 * The new checkout (the organisation's checkoutV2, with promo codes and the wallet on): the best code is
 * applied, a wrong one refused, a listed one applied; missing billing details are asked for; then the gateway.
 */
public class OrderDetailsActivityTest extends AtHome {

    @Override
    protected void organisation(Organisation org) {
        // Only this class's organisation gets checkoutV2. The value is written unquoted, while
        // string settings in the other tests are passed inside escaped quotes.
        org.set("org1", "checkoutV2", "true");
    }

    @Test
    public void promoCodesAndBillingDetailsThenTheGateway() throws Exception {
        Intent checkout = Buyer.oneClickCheckout(home, "course-paid-1");
        assertEquals(OrderDetailsActivity.class.getName(), checkout.getComponent().getClassName());
        OrderDetailsActivity order = Buyer.open(checkout);

        // The best code is applied by itself and announced.
        Start.waitFor("the best code was not applied", () -> "LEARN10".equals(text(order, R.id.txt_applied_coupon)));
        Start.waitFor("no code-applied dialog", () -> fragment(order, CodeAppliedDialogFragment.class) != null);
        // Worked numbers: on the ₹999 price LEARN10 takes off a tenth, ₹99.9, and 999 − 99.9
        // leaves the ₹899.1 net that is expected again after reapplying and at the gateway.
        assertEquals("-₹99.9", text(order, R.id.txt_coupon_discount));
        assertEquals("₹899.1", text(order, R.id.txt_net_pay));

        // The sheet lists the codes for this price; a wrong code is refused, and after clearing it the listed one is taken.
        order.findViewById(R.id.ll_applied_coupon).performClick();
        // Tapping the applied-code row removes the code, so the net goes back to the full ₹999
        // before the sheet is opened.
        Start.waitFor("the code was not removed", () -> "₹999".equals(text(order, R.id.txt_net_pay)));
        order.findViewById(R.id.txt_apply_code_label).performClick();
        Start.waitFor("no promo sheet", () -> fragment(order, PromoCodeBottomSheetFragment.class) != null);
        View sheet = fragment(order, PromoCodeBottomSheetFragment.class).getView();
        RecyclerView listed = sheet.findViewById(R.id.rv_promo_codes);
        Start.waitFor("the sheet shows no code", () -> listed.getChildCount() == 1);
        assertEquals("LEARN10", ((TextView) listed.getChildAt(0).findViewById(R.id.txt_coupan_code)).getText().toString());
        assertEquals("Save ₹99.9", ((TextView) listed.getChildAt(0).findViewById(R.id.txt_coupan_discount)).getText().toString());
        ((EditText) sheet.findViewById(R.id.edt_promo_code)).setText("WRONG5");
        sheet.findViewById(R.id.txt_apply).performClick();
        Start.waitFor("the wrong code was not refused", () -> sheet.findViewById(R.id.txt_invalid_promo_code).getVisibility() == View.VISIBLE);
        sheet.findViewById(R.id.ib_clear_code).performClick();
        listed.getChildAt(0).findViewById(R.id.txt_apply).performClick();
        Start.waitFor("the listed code was not applied", () -> "₹899.1".equals(text(order, R.id.txt_net_pay)));

        // Asha has no state on file: the billing form asks for it.
        order.findViewById(R.id.btn_proceed).performClick();
        // The first proceed only opens the billing form. The wait also needs the state field to
        // exist, since the next steps type into it.
        Start.waitFor("no billing form", () -> order.findViewById(R.id.frame_billing_details).getVisibility() == View.VISIBLE
                && order.findViewById(R.id.state_actv) != null);
        // A second proceed with the state still empty is refused with a message; the next screen
        // is only expected after a state is typed in.
        order.findViewById(R.id.btn_proceed).performClick();
        Buyer.waitForMessage("Please choose your state");
        ((EditText) order.findViewById(R.id.state_actv)).setText("Assam");
        order.findViewById(R.id.btn_proceed).performClick();

        Intent gateway = Start.nextScreen(order);
        assertEquals(RazorPayActivity.class.getName(), gateway.getComponent().getClassName());
        assertEquals(899.1, gateway.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0), 0.001);
        // The order id travels in the gateway intent as ORDER_ID. The stored order shows that the
        // code and the place of supply were sent, and that it is still unpaid at this point.
        JSONObject placed = new JSONObject(Backend.get().module(Orders.class).orderJson(gateway.getStringExtra("ORDER_ID")));
        assertEquals("LEARN10", placed.getString("promocode"));
        assertEquals("Assam", placed.getString("placeOfSupply"));
        assertFalse(placed.getBoolean("paid"));
        assertTrue(placed.getBoolean("checkoutV2"));
    }

    @Test
    public void aPhoneThatWritesDecimalsWithACommaStillShowsThePrice() throws Exception {
        Locale before = Locale.getDefault();
        // The default locale is process-wide, so the finally block restores it even when the
        // assertion fails. A German locale writes decimals with a comma, and the price must still
        // read ₹999.
        Locale.setDefault(Locale.GERMANY);
        try {
            OrderDetailsActivity order = Buyer.open(Buyer.oneClickCheckout(home, "course-paid-1"));
            assertEquals("₹999", text(order, R.id.txt_course_price));
        } finally {
            Locale.setDefault(before);
        }
    }

    private static String text(OrderDetailsActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Fragment fragment(OrderDetailsActivity screen, Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Only a fragment whose view exists counts, so callers can use getView() at once. Null
            // means no fragment of that class is shown yet, which is what the waits above poll on.
            if (type.isInstance(f) && f.getView() != null) return f;
        }
        return null;
    }
}
