/*
 * Types a code into the redeem screen and applies it. A wrong code brings an error dialog and no
 * enrolment. The right one enrols course-paid-1, and dismissing its dialog leads to the home
 * screen's library tab. apply fills the field and taps the button, and okay presses the latest
 * dialog's positive button.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import backend.Orders;
import testing.AtHome;
import testing.Buyer;
import testing.Start;

/** Redeeming an access code: a wrong code is refused, the right one gives the course and leads to the library. */
public class RedeemCouponActivityTest extends AtHome {
    @Test
    public void aWrongCodeIsRefusedAndTheRightOneEnrols() throws Exception {
        Activity redeem = Buyer.open(new Intent(home, RedeemCouponActivity.class));
        apply(redeem, "ACCESS-TWO");
        Buyer.waitForMessage("Invalid code");
        okay();
        assertFalse(Backend.get().module(Orders.class).isEnrolled("u1", "course-paid-1"));

        apply(redeem, "ACCESS-ONE");
        Buyer.waitForMessage("Access code applied");
        // The enrolment is already in place while the success dialog is still up, before it is
        // dismissed.
        assertTrue(Backend.get().module(Orders.class).isEnrolled("u1", "course-paid-1"));
        okay();
        Intent library = Start.nextScreen(redeem);
        assertEquals(HomeActivity.class.getName(), library.getComponent().getClassName());
        assertEquals("LIBRARY", library.getStringExtra("GO_TO_TAB"));
    }

    private static void apply(Activity redeem, String code) {
        ((EditText) redeem.findViewById(R.id.redeemCoupanEditText)).setText(code);
        redeem.findViewById(R.id.applyCouponButton).performClick();
    }

    private static void okay() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is run after the tap so that work the button posts, such as starting the
        // next screen, has happened before the test goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
