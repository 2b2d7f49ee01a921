package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;

import org.junit.Test;

import testing.AtHome;
import testing.Buyer;
import testing.Start;

/** The new checkout's confirmation, as the gateway opens it for a signed-in buyer: the order, and on to her courses. */
public class CheckoutV2PostPaymentActivityTest extends AtHome {
    @Test
    public void showsTheOrderAndLeadsToTheLibrary() throws Exception {
        Bundle item = new Bundle();
        item.putString("item_id", "course-bio-1");
        item.putDouble("price", 799);
        Intent paid = new Intent(home, CheckoutV2PostPaymentActivity.class)
                .putExtra("ORDER_ID", "ORD-7").putExtra("SUB_TOTAL", "₹799.00").putExtra("ITEMS", item)
                .putExtra("MESSAGE", "Your payment of ₹799.00 was successful.").putExtra("TOTAL_PAYABLE_AMOUNT", 799.0);
        Activity confirmation = Buyer.open(paid);

        assertEquals("Order ID: ORD-7", ((TextView) confirmation.findViewById(R.id.txt_order_id)).getText().toString());
        assertEquals("₹799", ((TextView) confirmation.findViewById(R.id.txt_price)).getText().toString());
        confirmation.findViewById(R.id.btn_login).performClick();
        Intent library = Start.nextScreen(confirmation);
        assertEquals(HomeActivity.class.getName(), library.getComponent().getClassName());
        assertEquals("LIBRARY", library.getStringExtra("GO_TO_TAB"));
        assertEquals("course-bio-1", library.getStringExtra("COURSE_ID"));
    }
}
