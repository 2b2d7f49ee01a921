/*
 * Opens the affiliate dashboard from home, finds the sales tab by polling its fragments for a
 * TransactionsFragment view, and drives its period spinner and date fields. Each test first waits
 * for the default period's data to load, then changes the period or the filters and waits for the
 * shown totals to change. The third test recreates the activity while the filters sheet is open
 * and applies the filter on the restored sheet. It then finds the sales tab again, because
 * recreation replaces its view.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.AffiliateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import testing.AtHome;
import testing.Buyer;
import testing.Start;

/** The affiliate's sales: none in the last week; a custom period needs both dates, then shows the sale with its commission. */
public class TransactionsFragmentTest extends AtHome {

    /**
     * Position 2 of the period spinner reveals the date range fields. Pressing the range button
     * with no start date shows a message. With both dates set, the period's one sale appears; its
     * ₹99.9 commission is a tenth of the ₹999.0 amount.
     */
    @Test
    public void aCustomPeriodShowsTheSaleAndItsCommission() throws Exception {
        FragmentActivity dashboard = Buyer.open(new Intent(home, AffiliateActivity.class));
        View sales = salesTab(dashboard);
        // The no-data text becoming visible marks the default period's load as finished, so the
        // total read next comes from that load.
        Start.waitFor("the week's sales never loaded", () -> sales.findViewById(R.id.no_data_text).getVisibility() == View.VISIBLE);
        assertEquals("0", text(sales, R.id.total_transactions_text_view));

        ((Spinner) sales.findViewById(R.id.date_spinner)).setSelection(2);
        Start.waitFor("no date range fields", () -> sales.findViewById(R.id.date_picker_container).getVisibility() == View.VISIBLE);
        sales.findViewById(R.id.date_range_button).performClick();
        // Only the missing start date is reported here, even though the end date is empty too at
        // this point.
        Buyer.waitForMessage("Please choose a start date");

        ((EditText) sales.findViewById(R.id.from_date)).setText("1/6/2024");
        ((EditText) sales.findViewById(R.id.to_date)).setText("30/6/2024");
        sales.findViewById(R.id.date_range_button).performClick();
        Start.waitFor("the period's sale never showed", () -> "1".equals(text(sales, R.id.total_transactions_text_view)));
        assertEquals("1", text(sales, R.id.successful_transactions_text_view));
        assertEquals("₹999.0", text(sales, R.id.transaction_amount_text_view));
        assertEquals("₹99.9", text(sales, R.id.affiliate_commission_text_view));
    }

    /**
     * After a custom period shows one sale, switching the spinner to position 1 must load that
     * period afresh. Both counts then go back to 0 instead of keeping the custom period's result.
     */
    @Test
    public void lastThirtyDaysAfterACustomPeriodShowsThatMonthsSales() throws Exception {
        View sales = salesTab(Buyer.open(new Intent(home, AffiliateActivity.class)));
        ((Spinner) sales.findViewById(R.id.date_spinner)).setSelection(2);
        Start.waitFor("no date range fields", () -> sales.findViewById(R.id.date_picker_container).getVisibility() == View.VISIBLE);
        ((EditText) sales.findViewById(R.id.from_date)).setText("1/6/2024");
        ((EditText) sales.findViewById(R.id.to_date)).setText("30/6/2024");
        sales.findViewById(R.id.date_range_button).performClick();
        Start.waitFor("the period's sale never showed", () -> "1".equals(text(sales, R.id.total_transactions_text_view)));

        ((Spinner) sales.findViewById(R.id.date_spinner)).setSelection(1);
        Start.waitFor("the last 30 days still show the period's sale", () -> "0".equals(text(sales, R.id.total_transactions_text_view)));
        assertEquals("0", text(sales, R.id.successful_transactions_text_view));
    }

    @Test
    public void aFilterAppliedAfterTheScreenIsRecreatedFiltersTheSales() throws Exception {
        // The ActivityController is kept so the same activity can be recreated partway through the
        // test.
        ActivityController<AffiliateActivity> dashboard = Robolectric.buildActivity(AffiliateActivity.class, new Intent(home, AffiliateActivity.class)).setup();
        View sales = salesTab(dashboard.get());
        Start.waitFor("the week's sales never loaded", () -> sales.findViewById(R.id.no_data_text).getVisibility() == View.VISIBLE);
        // Opens the filters bottom sheet; idling lets it attach before the activity is recreated.
        sales.findViewById(R.id.filter_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        dashboard.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is looked up by tag on the recreated activity, so the fragment manager must
        // have restored it.
        View filters = dashboard.get().getSupportFragmentManager().findFragmentByTag("TransactionFiltersBottomSheet").requireView();
        ((Spinner) filters.findViewById(R.id.status_spinner)).setSelection(1);
        filters.findViewById(R.id.apply_filter_button).performClick();
        // Recreation replaced the sales fragment's view, so it is looked up again before the wait.
        View recreated = salesTab(dashboard.get());
        // Status position 1 must narrow the list to a row tagged Success.
        Start.waitFor("the filter was not applied", () -> "Success".equals(text(recreated, R.id.status_tag_text)));
    }

    /**
     * Polls until a TransactionsFragment has a view. A one-element array carries the view out of
     * the lambda, and when several match, the last one wins.
     */
    private static View salesTab(FragmentActivity dashboard) throws InterruptedException {
        View[] tab = new View[1];
        Start.waitFor("no sales tab", () -> {
            for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
                if (f instanceof TransactionsFragment) tab[0] = f.getView();
            }
            return tab[0] != null;
        });
        return tab[0];
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
