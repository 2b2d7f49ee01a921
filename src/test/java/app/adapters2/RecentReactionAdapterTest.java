/*
 * A Robolectric test of RecentReactionAdapter with two recent emojis. One more chip follows them,
 * so three rows are bound. Tapping the text of the first two rows and the more button of the last
 * should reach the listener as two reactions and then a picker request, in row order.
 */
package app.adapters2;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import testing.AppTestRunner;

/** The quick reactions of a message's actions sheet: a tap reacts with that emoji; the last chip opens the picker. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class RecentReactionAdapterTest {
    @Test
    public void tappedEmojiReactsAndTheLastChipOpensThePicker() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        List<String> calls = new ArrayList<>();
        RecentReactionAdapter adapter = new RecentReactionAdapter(activity,
                new ArrayList<>(List.of("\uD83D\uDC4D", "\uD83D\uDD25")), new RecentReactionListener() {
                    public void onAddEmojiClicked() { calls.add("picker"); }
                    public void onReactionClicked(String unicode) { calls.add(unicode); }
                });
        // Two emojis and the picker chip make three rows.
        assertEquals(3, adapter.getItemCount());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecentReactionAdapter.RecentReactionViewHolder row = adapter.createViewHolder(new FrameLayout(activity), 0);
            // Rows 0 and 1 are tapped on their reaction text; row 2, the extra chip, is tapped on
            // its more button.
            adapter.bindViewHolder(row, i);
            (i < 2 ? row.getBinding().reactionText : row.getBinding().moreButton).performClick();
        }
        // Each emoji reaches onReactionClicked as the same string that was passed in, followed by
        // one picker call.
        assertEquals(List.of("\uD83D\uDC4D", "\uD83D\uDD25", "picker"), calls);
    }
}
