package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;

import backend.Organisation;
import testing.AtHome;
import testing.Buyer;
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

    /** The page sends a UPI intent link without "&/": the screen hands it on as it is and does not crash. */
    @Test
    public void aUpiIntentLinkWithoutAmpersandSlashIsHandedOn() throws Exception {
        Activity screen = Buyer.open(Gateway.checkout(home));
        String link = "intent://pay?pa=shop@upi&pn=Shop#Intent;scheme=upi;package=com.phonepe.app;end";
        Gateway.goTo(Gateway.page(screen), link);
        assertEquals(link, shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
