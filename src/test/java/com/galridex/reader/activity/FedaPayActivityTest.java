package com.galridex.reader.activity;

import android.app.Activity;

import org.junit.Test;

import backend.Organisation;
import testing.AtHome;
import testing.Buyer;
import testing.Gateway;
import testing.Start;

/** fedapay: the payment page reports to the screen's Fedapay bridge; unpaid no confirmation opens, paid (by the test) it does. */
public class FedaPayActivityTest extends AtHome {
    @Override
    protected void organisation(Organisation org) {
        Gateway.use(org, "fedapay");
    }

    @Test
    public void anUnpaidOrderIsNotConfirmedAPaidOneIs() throws Exception {
        Gateway.unpaidThenPaid(home, (screen, order) -> Gateway.runPage(Gateway.page(screen)));
    }

    /** The server refuses the payment request with its reason (400, an order it doesn't know): the screen says it and closes. */
    @Test
    public void aRefusedPaymentRequestClosesTheScreen() throws Exception {
        Activity screen = Buyer.open(Gateway.checkout(home).putExtra("ORDER_ID", "unknown-order"));
        Buyer.waitForMessage("no order unknown-order");
        Start.waitFor("the refused request left the screen open", screen::isFinishing);
    }
}
