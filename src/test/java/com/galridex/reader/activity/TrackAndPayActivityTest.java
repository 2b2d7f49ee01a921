package com.galridex.reader.activity;

import org.junit.Test;

import backend.Organisation;
import testing.AtHome;
import testing.Gateway;

/** traknpay: the posted form reaches the Traknpay page (its stand-in), which reports to the TraknPay bridge; unpaid no confirmation opens, paid (by the test) it does. */
public class TrackAndPayActivityTest extends AtHome {
    @Override
    protected void organisation(Organisation org) {
        Gateway.use(org, "traknpay");
        org.set("org1", "traknpayApiKey", "\"demo-api-key\"");
    }

    @Test
    public void anUnpaidOrderIsNotConfirmedAPaidOneIs() throws Exception {
        Gateway.unpaidThenPaid(home, (screen, order) -> Gateway.runPage(Gateway.page(screen), "https://payments.example/gateway/traknpay/" + order));
    }
}
