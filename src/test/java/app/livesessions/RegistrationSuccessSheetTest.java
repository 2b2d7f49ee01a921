/*
 * Builds a bare, themed AppCompatActivity under a plain Application and shows the success sheet
 * with an order id, an action label and a message. It idles the main looper so the show
 * transaction runs, then checks the texts. Tapping the button must pass the action label to the
 * listener and dismiss the sheet.
 */
package app.livesessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.kautilya.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;

/** The sheet shown once a seat is booked: its order id and action, handed back when tapped. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class RegistrationSuccessSheetTest {
    @Test
    public void confirmingPassesTheActionOnAndCloses() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        // The action label is the app's own "join waiting room" string, so the listener's value
        // can be compared with it.
        String join = activity.getString(R.string.join_waiting_room);
        RegistrationSuccessSheet sheet = RegistrationSuccessSheet.Companion.newInstance("Order id: LS1000", join, "Your session is starting soon");
        List<String> confirmed = new ArrayList<>();
        sheet.setListener(confirmed::add);
        sheet.show(activity.getSupportFragmentManager(), "success");
        // show() commits its transaction asynchronously; idling the main looper runs it, so
        // requireView works below.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Order id: LS1000", ((TextView) sheet.requireView().findViewById(R.id.txt_order_id)).getText().toString());
        // The title is not among the arguments given, so the sheet supplies it.
        assertEquals("Registration successful", ((TextView) sheet.requireView().findViewById(R.id.txt_title)).getText().toString());
        sheet.requireView().findViewById(R.id.register_btn).performClick();
        // Runs the dismissal posted by the click before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The listener must get the action exactly once, unchanged.
        assertEquals(List.of(join), confirmed);
        assertFalse(sheet.isAdded());
    }
}
