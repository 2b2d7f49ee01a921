package com.galridex.reader.activity;

import org.junit.Test;

import backend.Organisation;
import testing.AtHome;
import testing.Gateway;

/** ccavenue: the organisation's checkout page reports to the screen's CCAvenue bridge; unpaid no confirmation opens, paid (by the test) it does. */
public class CcAvenueActivityTest extends AtHome {
    @Override
    protected void organisation(Organisation org) {
        Gateway.use(org, "ccavenue");
    }

    @Test
    public void anUnpaidOrderIsNotConfirmedAPaidOneIs() throws Exception {
        Gateway.unpaidThenPaid(home, (screen, order) -> Gateway.runPage(Gateway.page(screen)));
    }
}
