package com.galridex.reader.activity;

import org.junit.Test;

import backend.Organisation;
import testing.AtHome;
import testing.Gateway;

/** paypal: the PayPal button approves and the screen asks the backend to confirm; unpaid no confirmation opens, paid (by the test) it does. */
public class PayPalActivityTest extends AtHome {
    @Override
    protected void organisation(Organisation org) {
        Gateway.use(org, "paypal");
    }

    @Test
    public void anUnpaidOrderIsNotConfirmedAPaidOneIs() throws Exception {
        Gateway.unpaidThenPaid(home, (screen, order) -> Gateway.call(Gateway.page(screen), "PayPal", "success"));
    }
}
