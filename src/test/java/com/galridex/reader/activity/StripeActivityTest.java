package com.galridex.reader.activity;

import org.junit.Test;

import backend.Organisation;
import testing.AtHome;
import testing.Gateway;

/** stripe: the hosted checkout sends the buyer back to the order's final address; unpaid no confirmation opens, paid (by the test) it does. */
public class StripeActivityTest extends AtHome {
    @Override
    protected void organisation(Organisation org) {
        Gateway.use(org, "stripe");
        org.set("org1", "stripePubKey", "\"pk_demo\"");
    }

    @Test
    public void anUnpaidOrderIsNotConfirmedAPaidOneIs() throws Exception {
        Gateway.unpaidThenPaid(home, (screen, order) -> Gateway.goTo(Gateway.page(screen), Gateway.API + "stripe/" + order + "/checkout/final"));
    }
}
