/*
 * Adds store courses to the cart from home through BookPurchaseHelper, closing the cart between
 * additions. It checks the row count and the pay button's total before and after deleting a row,
 * then checks that paying starts billing details. The cart is reached through the
 * ShoppingCartFragment.getInstance() singleton, so the same instance is reopened on each purchase.
 * Each wait lets the fragment attach or detach before its view is used.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.BillingDetailsActivity;

import org.junit.Test;

import app.util.BookPurchaseHelper;
import testing.AtHome;
import testing.Buyer;
import testing.Start;

/** The cart: two store courses go in (the same one twice only once), the total follows a removal, and checkout asks for billing details. */
public class ShoppingCartFragmentTest extends AtHome {

    @Test
    public void twoCoursesInTheCartOneRemovedThenCheckout() throws Exception {
        BookPurchaseHelper.purchase(Buyer.storeCourse("course-paid-1"), home, true);
        ShoppingCartFragment cart = ShoppingCartFragment.getInstance();
        Start.waitFor("the cart never showed", () -> cart.getView() != null);
        cart.getView().findViewById(R.id.ib_close).performClick();
        Start.waitFor("the cart never closed", () -> !cart.isAdded());

        BookPurchaseHelper.purchase(Buyer.storeCourse("course-bio-1"), home, true);
        Start.waitFor("the cart never showed again", () -> cart.isAdded() && cart.getView() != null);
        cart.getView().findViewById(R.id.ib_close).performClick();
        Start.waitFor("the cart never closed", () -> !cart.isAdded());
        // The same course is added a second time; the count of 2 below shows it did not add a row.
        BookPurchaseHelper.purchase(Buyer.storeCourse("course-bio-1"), home, true);
        Start.waitFor("the cart never showed again", () -> cart.isAdded() && cart.getView() != null);
        ListView rows = cart.getView().findViewById(R.id.shopping_cart_orders_listview);
        assertEquals(2, rows.getAdapter().getCount());
        TextView pay = cart.getView().findViewById(R.id.btn_checkout);
        assertEquals("Pay ₹1798", pay.getText().toString());

        // ListView creates its child rows only on layout, so measuring and laying it out is what
        // makes getChildAt(0) non-null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 2000);
        // Deleting row 0 must update the adapter count, the pay label and getCartItems at once,
        // without any wait.
        rows.getChildAt(0).findViewById(R.id.ib_delete).performClick();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Pay ₹799", pay.getText().toString());
        assertEquals(1, cart.getCartItems().size());

        pay.performClick();
        // Start.nextScreen returns the next intent home started.
        Intent billing = Start.nextScreen(home);
        assertEquals(BillingDetailsActivity.class.getName(), billing.getComponent().getClassName());
    }
}
