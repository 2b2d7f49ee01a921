package com.galridex.reader.activity;

import org.junit.Test;

import backend.Organisation;
import testing.AtHome;
import testing.Gateway;

/** xendit: the invoice page sends the buyer back to the order's final address; unpaid no confirmation opens, paid (by the test) it does. */
public class XenditActivityTest extends AtHome {
    @Override
    protected void organisation(Organisation org) {
        Gateway.use(org, "xendit");
    }

    @Test
    public void anUnpaidOrderIsNotConfirmedAPaidOneIs() throws Exception {
        Gateway.unpaidThenPaid(home, (screen, order) -> Gateway.goTo(Gateway.page(screen), Gateway.API + "xendit/" + order + "/checkout/final"));
    }
}
