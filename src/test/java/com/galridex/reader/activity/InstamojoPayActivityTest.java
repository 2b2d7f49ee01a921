package com.galridex.reader.activity;

import org.junit.Test;

import backend.Organisation;
import testing.AtHome;
import testing.Gateway;

/** instamojo: the payment request's page reports to the screen's Instamojo bridge; unpaid no confirmation opens, paid (by the test) it does. */
public class InstamojoPayActivityTest extends AtHome {
    @Override
    protected void organisation(Organisation org) {
        Gateway.use(org, "instamojo");
    }

    @Test
    public void anUnpaidOrderIsNotConfirmedAPaidOneIs() throws Exception {
        Gateway.unpaidThenPaid(home, (screen, order) -> Gateway.runPage(Gateway.page(screen)));
    }
}
