package com.galridex.reader.activity;

import org.junit.Test;

import backend.Organisation;
import testing.AtHome;
import testing.Gateway;

/** cashfree: the payment link's page sends the buyer back to the order's final address; unpaid no confirmation opens, paid (by the test) it does. */
public class CashfreeActivityTest extends AtHome {
    @Override
    protected void organisation(Organisation org) {
        Gateway.use(org, "cashfree");
    }

    @Test
    public void anUnpaidOrderIsNotConfirmedAPaidOneIs() throws Exception {
        Gateway.unpaidThenPaid(home, (screen, order) -> Gateway.goTo(Gateway.page(screen), Gateway.API + "cashfree/" + order + "/checkout/final?order_id=" + order));
    }
}
