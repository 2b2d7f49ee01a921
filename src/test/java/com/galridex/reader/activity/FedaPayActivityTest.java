package com.galridex.reader.activity;

import org.junit.Test;

import backend.Organisation;
import testing.AtHome;
import testing.Gateway;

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
}
