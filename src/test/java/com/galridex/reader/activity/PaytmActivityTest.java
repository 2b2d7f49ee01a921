package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.paytm.pgsdk.TransactionManager;

import org.junit.After;
import org.junit.Test;

import backend.Backend;
import backend.Orders;
import backend.Organisation;
import testing.AtHome;
import testing.Buyer;
import testing.Gateway;
import testing.Start;

/** Paytm: the SDK's transaction for the order's token fails unpaid and the screen closes; paid (by the test) the confirmation opens. */
public class PaytmActivityTest extends AtHome {
    @Override
    protected void organisation(Organisation org) {
        Gateway.use(org, "paytm");
    }

    @After
    public void unpaidAgain() {
        TransactionManager.answerPaid(false);
    }

    @Test
    public void anUnpaidOrderIsNotConfirmedAPaidOneIs() throws Exception {
        Intent gateway = Gateway.checkout(home);
        Activity unpaid = Buyer.open(gateway);
        Buyer.waitForMessage("Payment not completed");
        Start.waitFor("the unpaid screen stayed open", unpaid::isFinishing);

        Backend.get().module(Orders.class).markPaid(gateway.getStringExtra("ORDER_ID"));
        TransactionManager.answerPaid(true);
        Intent after = Start.nextScreen(Buyer.open(gateway));
        assertEquals(PostPaymentActivity.class.getName(), after.getComponent().getClassName());
    }
}
