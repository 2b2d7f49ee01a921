/*
 * A Robolectric test of TrackItemsAdapter on a plain activity: it binds the second of two shipped
 * items, checks the name shown and taps the row. The tap is expected to start a view intent for a
 * tracking page.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.TrackItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import testing.AppTestRunner;

@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class TrackItemsAdapterTest {
    @Test
    public void showsEachShippedItemAndOpensItsTracking() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArrayList<TrackItem> items = new ArrayList<>();
        // Each row of test data pairs an item name with a tracking id.
        for (String[] row : new String[][]{{"Physics Kit", "TRK100"}, {"Workbook", "TRK200"}}) {
            TrackItem item = new TrackItem();
            item.setItemName(row[0]);
            item.setPickrrTrackingId(row[1]);
            items.add(item);
        }
        TrackItemsAdapter adapter = new TrackItemsAdapter(activity, items);
        assertEquals(2, adapter.getItemCount());
        TrackItemsAdapter.TrackViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        // Position 1 is bound, so a row that wrongly used the first item would show its name and
        // tracking id instead.
        adapter.onBindViewHolder(holder, 1);
        assertEquals("Workbook", ((TextView) holder.itemView.findViewById(R.id.txt_item_name)).getText().toString());
        holder.itemView.performClick();
        // Robolectric records the intents an activity starts; this takes the one the tap started.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The page address ends with the bound item's own tracking id.
        assertEquals("https://www.pickrr.com/tracking/#/?tracking_id=TRK200", opened.getDataString());
    }
}
