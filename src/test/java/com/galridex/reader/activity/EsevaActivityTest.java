package com.galridex.reader.activity;

import org.junit.Test;

import backend.Organisation;
import testing.AtHome;
import testing.Gateway;

/** esewa: the posted form's gateway sends the buyer to the success address with the order; unpaid no confirmation opens, paid (by the test) it does. */
public class EsevaActivityTest extends AtHome {
    @Override
    protected void organisation(Organisation org) {
        Gateway.use(org, "esewa");
        org.set("org1", "esewaMerchantCode", "\"demo-merchant\"");
    }

    @Test
    public void anUnpaidOrderIsNotConfirmedAPaidOneIs() throws Exception {
        Gateway.unpaidThenPaid(home, (screen, order) -> Gateway.goTo(Gateway.page(screen), "https://payments.example/readerapi/esewa/mobile/checkout/final?oid=" + order + "&amt=799.00&refId=ref1"));
    }
}
