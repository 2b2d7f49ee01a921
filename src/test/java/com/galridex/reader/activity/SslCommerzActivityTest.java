package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import java.util.Locale;

import org.junit.Test;

import backend.Backend;
import backend.Orders;
import backend.Organisation;
import testing.AtHome;
import testing.Buyer;
import testing.Gateway;
import testing.Start;

/** sslcommerz: the session's gateway page reports to the screen's SSLCOMMERZ bridge; unpaid no confirmation opens, paid (by the test) it does. */
public class SslCommerzActivityTest extends AtHome {
    @Override
    protected void organisation(Organisation org) {
        Gateway.use(org, "sslcommerz");
    }

    @Test
    public void anUnpaidOrderIsNotConfirmedAPaidOneIs() throws Exception {
        Gateway.unpaidThenPaid(home, (screen, order) -> Gateway.runPage(Gateway.page(screen)));
    }

    /** On a device whose locale writes a decimal comma the paid order is confirmed too, with its amount. */
    @Test
    public void aPaidOrderIsConfirmedWhereTheLocaleWritesADecimalComma() throws Exception {
        Intent gateway = Gateway.checkout(home);
        Backend.get().module(Orders.class).markPaid(gateway.getStringExtra("ORDER_ID"));
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity screen = Buyer.open(gateway);
            Gateway.runPage(Gateway.page(screen));
            Intent confirmation = Start.nextScreen(screen);
            assertEquals(PostPaymentActivity.class.getName(), confirmation.getComponent().getClassName());
            assertEquals(799.0, confirmation.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0), 0);
        } finally {
            Locale.setDefault(before);
        }
    }
}
