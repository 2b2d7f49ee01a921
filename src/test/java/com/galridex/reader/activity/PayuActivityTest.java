package com.galridex.reader.activity;

import org.junit.Test;

import backend.Organisation;
import testing.AtHome;
import testing.Gateway;

/** payubiz: the posted form reaches the PayU page, which reports to the PayUMoney bridge; unpaid no confirmation opens, paid (by the test) it does. */
public class PayuActivityTest extends AtHome {
    @Override
    protected void organisation(Organisation org) {
        Gateway.use(org, "payubiz");
        org.set("org1", "payubizKey", "\"demo-key\"");
    }

    @Test
    public void anUnpaidOrderIsNotConfirmedAPaidOneIs() throws Exception {
        Gateway.unpaidThenPaid(home, (screen, order) -> Gateway.runPage(Gateway.page(screen)));
    }
}
