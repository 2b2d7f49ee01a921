package com.galridex.reader.activity;

import org.junit.Test;

import backend.Organisation;
import testing.AtHome;
import testing.Gateway;

/** shurjopay: the checkout page sends the buyer back to the order's final address; unpaid no confirmation opens, paid (by the test) it does. */
public class ShurjoPayActivityTest extends AtHome {
    @Override
    protected void organisation(Organisation org) {
        Gateway.use(org, "shurjopay");
    }

    @Test
    public void anUnpaidOrderIsNotConfirmedAPaidOneIs() throws Exception {
        Gateway.unpaidThenPaid(home, (screen, order) -> Gateway.goTo(Gateway.page(screen), Gateway.API + "shurjopay/" + order + "/checkout/final?order_id=" + order));
    }
}
