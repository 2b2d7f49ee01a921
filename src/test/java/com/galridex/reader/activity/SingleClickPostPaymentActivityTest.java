package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import backend.Backend;
import testing.AppTestRunner;
import testing.Buyer;
import testing.Start;

/** A guest's one-click purchase is confirmed; she signs in with her password to reach her library. */
@RunWith(AppTestRunner.class)
public class SingleClickPostPaymentActivityTest {
    private Activity login;

    @Before
    public void launchSignedOut() throws Exception {
        Backend.get().reset();
        login = Buyer.open(Start.launcher());
    }

    @Test
    public void theBuyerSignsInWithHerPasswordAfterAMistake() throws Exception {
        Bundle item = new Bundle();
        item.putString("item_id", "course-bio-1");
        Intent paid = new Intent(login, SingleClickPostPaymentActivity.class)
                .putExtra("ORDER_ID", "ORD-9").putExtra("SUB_TOTAL", "₹799.00").putExtra("ITEMS", item)
                .putExtra("MESSAGE", "Your payment of ₹799.00 was successful.")
                .putExtra("USER_JSON", "{\"ORDERID\":\"ORD-9\",\"userEmail\":\"asha@example.com\",\"userName\":\"Asha Rao\"}");
        Activity confirmation = Buyer.open(paid);
        assertEquals("ORD-9", ((TextView) confirmation.findViewById(R.id.orderIdText)).getText().toString());

        confirmation.findViewById(R.id.continue_button).performClick();
        Buyer.waitForMessage("password");

        ((EditText) confirmation.findViewById(R.id.password)).setText("asha-pass1");
        confirmation.findViewById(R.id.continue_button).performClick();
        Intent library = Start.nextScreen(confirmation);
        assertEquals(HomeActivity.class.getName(), library.getComponent().getClassName());
        assertEquals("LIBRARY", library.getStringExtra("GO_TO_TAB"));
    }
}
