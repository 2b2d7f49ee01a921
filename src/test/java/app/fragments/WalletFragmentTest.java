/*
 * Opens the wallet transactions screen from the home activity that AtHome provides and takes the
 * list from each of its two tab fragments. It waits until both lists hold two rows, then reads
 * titles and closing balances row by row. The text helper forces a layout first, so rows exist as
 * child views before they are read.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.WalletTransactionsActivity;

import org.junit.Test;

import testing.AtHome;
import testing.Buyer;
import testing.Start;

/** The wallet: every credit, newest first, with the closing balance; the expiring tab lists unused credits, soonest first. */
public class WalletFragmentTest extends AtHome {

    @Test
    public void creditsAreListedWithBalancesAndTheExpiringOnesSoonestFirst() throws Exception {
        FragmentActivity wallet = Buyer.open(new Intent(home, WalletTransactionsActivity.class));
        RecyclerView all = list(wallet, 0);
        RecyclerView expiring = list(wallet, 1);
        Start.waitFor("the wallet never filled: " + rows(all) + " " + rows(expiring), () -> rows(all) == 2 && rows(expiring) == 2);

        assertEquals("Referral reward", text(all, 0, R.id.transaction_title));
        // The rows imply running balances: the older welcome bonus left 50, so the newer referral
        // reward, closing at 200, added 150.
        assertEquals("Closing balance: 200", text(all, 0, R.id.closing_balance));
        assertEquals("Welcome bonus", text(all, 1, R.id.transaction_title));
        assertEquals("Closing balance: 50", text(all, 1, R.id.closing_balance));
        // The expiring tab reverses the order of the same two credits.
        assertEquals("Welcome bonus", text(expiring, 0, R.id.transaction_title));
        assertEquals("Referral reward", text(expiring, 1, R.id.transaction_title));
    }

    /** The list of the wallet's tab (0: all, 1: expiring). */
    private static RecyclerView list(FragmentActivity wallet, int tab) throws InterruptedException {
        // Waits until both tab fragments exist, so that index tab (0 or 1) can be used on the
        // manager's list.
        Start.waitFor("no wallet tabs", () -> wallet.getSupportFragmentManager().getFragments().size() == 2);
        Fragment page = wallet.getSupportFragmentManager().getFragments().get(tab);
        // Both tabs use the same list id, so only the fragment chosen by tab decides which list
        // comes back.
        return page.getView().findViewById(R.id.course_items_list);
    }

    private static int rows(RecyclerView list) {
        // Counts 0 while no adapter is set, so the wait can poll before the list is bound.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String text(RecyclerView list, int row, int id) {
        // Measuring and laying out inside a fixed 1080 by 3000 box makes the RecyclerView create
        // child views for its rows. getChildAt(row) matches the adapter position only while every
        // row fits and none is scrolled off.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 3000);
        View item = list.getChildAt(row);
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
