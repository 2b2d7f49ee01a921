/*
 * Shows the next/previous bottom sheet in a bare activity, with both labels passed as arguments
 * and a listener that appends each callback's name to calls. The tests then check that each label
 * is displayed and that tapping it reports the matching callback. The main looper is idled after
 * show and after each click, so the fragment transaction and the click handling finish before the
 * asserts.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.kautilya.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import testing.AppTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class NextPrevBottomSheetTest {

    /**
     * Callback names in the order they arrive. JUnit builds a new test instance per test, so each
     * test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    private NextPrevBottomSheet show() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The app theme is applied before the sheet's views are inflated.
        activity.setTheme(R.style.AppTheme);
        NextPrevBottomSheet sheet = new NextPrevBottomSheet();
        Bundle args = new Bundle();
        args.putString("NEXT_LABEL", "Complete and Continue");
        args.putString("PREV_LABEL", "Previous");
        sheet.setArguments(args);
        sheet.setNavigationListener(new NextPrevBottomSheet.NavigationListener() {
            public void onNext() { calls.add("next"); }
            public void onPrev() { calls.add("prev"); }
            public void onDismissed() { calls.add("dismissed"); }
        });
        sheet.show(activity.getSupportFragmentManager(), "nav");
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    @Test
    public void nextLabelMovesOn() {
        NextPrevBottomSheet sheet = show();
        TextView next = sheet.requireView().findViewById(R.id.next_item_label);
        assertEquals("Complete and Continue", next.getText().toString());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The whole list must be just next, so no onDismissed or other callback may have been
        // recorded by this point.
        assertEquals(List.of("next"), calls);
    }

    @Test
    public void previousLabelGoesBack() {
        NextPrevBottomSheet sheet = show();
        TextView prev = sheet.requireView().findViewById(R.id.prev_item_label);
        assertEquals("Previous", prev.getText().toString());
        prev.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first entry is checked here, so a callback recorded after prev would not fail
        // this test.
        assertEquals("prev", calls.get(0));
    }
}
