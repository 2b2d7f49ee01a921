package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;

import backend.Organisation;
import testing.AtHome;
import testing.Buyer;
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

    /** The page sends a UPI intent link without "&/": the screen hands it on as it is and does not crash. */
    @Test
    public void aUpiIntentLinkWithoutAmpersandSlashIsHandedOn() throws Exception {
        Activity screen = Buyer.open(Gateway.checkout(home));
        String link = "intent://pay?pa=shop@upi&pn=Shop#Intent;scheme=upi;package=com.phonepe.app;end";
        Gateway.goTo(Gateway.page(screen), link);
        assertEquals(link, shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
