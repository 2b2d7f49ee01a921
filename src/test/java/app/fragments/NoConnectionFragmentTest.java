/*
 * Adds the no-connection fragment to a bare activity with a tab title argument, then checks that
 * it sets the activity's title from that argument and gives the retry button a click listener.
 * commitNow attaches the fragment synchronously, so its view and the title are in place before the
 * asserts.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.kautilya.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;

@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class NoConnectionFragmentTest {
    @Test
    public void showsTheTabTitleAndARetryButton() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NoConnectionFragment fragment = new NoConnectionFragment();
        Bundle args = new Bundle();
        args.putString("TAB_TITLE", "Store");
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals("Store", activity.getTitle());
        Button retry = activity.findViewById(R.id.retry_button);
        // This only checks that a listener is attached; what retry does is not exercised.
        assertTrue(retry.hasOnClickListeners());
    }
}
