/*
 * Opens the membership offer from AtHome's home screen. It checks the monthly and discounted
 * annual prices as displayed, and reads the benefit checklist once it has filled. Tapping the
 * monthly card must start the billing screen with a monthly subscription.
 */
package app.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;


import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.BillingDetailsActivity;

import org.junit.Test;

import testing.AtHome;
import testing.Buyer;
import testing.Start;

/** The membership offer on home: its plans with prices; a plan leads to the checkout of that plan. */
public class MembershipPlanDialogTest extends AtHome {
    @Test
    public void thePlansListTheirBenefitsAndTheMonthlyOneGoesToItsCheckout() throws Exception {
        MembershipPlanDialog plans = Buyer.membershipPlans(home);
        assertEquals("₹499.0", ((TextView) plans.getView().findViewById(R.id.txt_monthly_price)).getText().toString());
        // trim drops whitespace around the discounted price before comparing.
        assertEquals("₹320.0", ((TextView) plans.getView().findViewById(R.id.txt_annually_discounted_price)).getText().toString().trim());
        // Waits until the checklist shows "Community chat", then returns all of its texts one per
        // line, so the benefits below are matched as whole lines.
        String benefits = StoreFragment2Test.shownWhen(plans.getView().findViewById(R.id.rv_checklist), "Community chat");
        assertTrue(benefits, benefits.contains("\nEvery course in the store\n") && benefits.contains("\nCertificates\n"));

        plans.getView().findViewById(R.id.card_monthly).performClick();
        // Takes the next screen the home activity started after the card was tapped.
        Intent checkout = Start.nextScreen(home);
        assertEquals(BillingDetailsActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("monthly", ((com.galridex.reader.entities.Subscription) checkout.getParcelableExtra("subscription_details")).getSubscriptionRecurPeriod());
    }
}
