package com.galridex.reader.activity;

import org.junit.Test;

import backend.Organisation;
import testing.AtHome;
import testing.Gateway;

/** payuza: the PayU page completes with the payment reference through the PayUZA bridge; unpaid no confirmation opens, paid (by the test) it does. */
public class PayuZaActivityTest extends AtHome {
    @Override
    protected void organisation(Organisation org) {
        Gateway.use(org, "payuza");
    }

    @Test
    public void anUnpaidOrderIsNotConfirmedAPaidOneIs() throws Exception {
        Gateway.unpaidThenPaid(home, (screen, order) -> Gateway.call(Gateway.page(screen), "PayUZA", "complete", "payuza_" + order));
    }
}
