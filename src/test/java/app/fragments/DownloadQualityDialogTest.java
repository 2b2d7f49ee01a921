/*
 * Builds the download quality bottom sheet the way the course contents screen does, with
 * QUERY_DATA listing sizes for only the low and medium qualities, and checks which rows show and
 * what the listener receives. Every listener callback is written as a string into one list, so the
 * last assertion also proves that no cancel or no-space callback fired.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.kautilya.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.AtHome;

/** The download quality of a course video, offered with each quality's size. */
public class DownloadQualityDialogTest extends AtHome {
    @Test
    public void theChosenQualityIsDownloadedAndRemembered() {
        List<String> calls = new ArrayList<>();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The app theme is set on the bare activity before the sheet is shown, so the sheet
        // inflates with it.
        activity.setTheme(R.style.AppTheme);
        // as the course contents screen's showQualityPicker builds it
        DownloadQualityDialog dialog = new DownloadQualityDialog();
        Bundle b = new Bundle();
        b.putString("ITEM_ID", "i1");
        b.putString("ITEM_TITLE", "Welcome to the course");
        b.putString("ITEM_TYPE", "video");
        // Sizes are in bytes: 1048576 is 1 MB, and 5242880 = 5 × 1048576 is 5 MB; "high" has no
        // entry.
        b.putString("QUERY_DATA", "{\"low\":{\"size\":1048576},\"medium\":{\"size\":5242880}}");
        dialog.setArguments(b);
        dialog.setListener(new DownloadQualityDialog.DownloadQualityListener() {
            public void onDownloadConfirmed(String itemId, String title, String type, String quality, boolean remember) {
                calls.add(itemId + " " + quality + " " + remember);
            }
            public void onInsufficientSpace(String itemId) {
                calls.add("no space");
            }
            public void onCancelled(String itemId) {
                calls.add("cancelled");
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "DownloadQualityBottomSheet");
        // Idling the main looper runs the pending show, so requireView returns the sheet's view.
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = dialog.requireView();
        // With no "high" entry in QUERY_DATA, the high row is gone.
        assertEquals(View.GONE, sheet.findViewById(R.id.quality_high_parent).getVisibility());
        // Removing ".0" lets either "5.0 MB" or "5 MB" match.
        assertEquals("5 MB", ((TextView) sheet.findViewById(R.id.size_medium)).getText().toString().replace(".0", ""));

        sheet.findViewById(R.id.radio_medium).performClick();
        // Ticking the checkbox is what makes the remember argument true.
        sheet.findViewById(R.id.download_setting_checkbox).performClick();
        sheet.findViewById(R.id.download_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One confirmation with item i1, medium and remember true, and no other callback.
        assertEquals(List.of("i1 medium true"), calls);
    }
}
