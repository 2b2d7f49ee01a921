package com.galridex.reader.activity;

import org.junit.Test;

import backend.Organisation;
import testing.AtHome;
import testing.Gateway;

/** paystack: the authorization page returns with the payment reference; unpaid no confirmation opens, paid (by the test) it does. */
public class PayStackActivityTest extends AtHome {
    @Override
    protected void organisation(Organisation org) {
        Gateway.use(org, "paystack");
    }

    @Test
    public void anUnpaidOrderIsNotConfirmedAPaidOneIs() throws Exception {
        Gateway.unpaidThenPaid(home, (screen, order) -> Gateway.goTo(Gateway.page(screen), "https://demo.example/s/paystack/checkout/final?trxref=paystack_" + order + "&reference=paystack_" + order));
    }
}
