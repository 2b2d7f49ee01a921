/*
 * Calls the helper singleton's label, register-button and status-chip methods directly with chosen
 * flags, status, price and minutes. It compares the results with the app's string resources. The
 * minutes run negative once a session has started, as in the live and ended cases.
 */
package app.livesessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.CountDownTimer;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.galridex.kautilya.reader.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;

/** The live-session call to action and status chip, by status, registration, price and time left. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class SessionButtonHelperTest {
    /**
     * A fresh activity per test serves as the context for strings and for the views created in the
     * tests.
     */
    private AppCompatActivity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
    }

    /**
     * Fixes the price at "₹499.0" so that only the flags, status and minutes vary. The argument
     * order is recording, paid, registered, status, minutes.
     */
    private String label(boolean recording, boolean paid, boolean registered, String status, long minutes) {
        return SessionButtonHelper.INSTANCE.getSessionLabel(activity, recording, paid, registered, "₹499.0", status, minutes);
    }

    @Test
    public void registeredUserJoinsALiveSessionOrItsWaitingRoom() {
        // For a registered learner, a live session gives Join now, a start 5 minutes off gives the
        // waiting room, and 600 minutes (ten hours) off gives the community invite.
        assertEquals(activity.getString(R.string.join_now), label(false, false, true, "live", -5));
        assertEquals(activity.getString(R.string.join_waiting_room), label(false, false, true, "scheduled", 5));
        assertEquals(activity.getString(R.string.claim_invite_to_community), label(false, false, true, "scheduled", 600));
    }

    @Test
    public void othersClaimAFreeSeatOrPay() {
        // For a learner who is not registered: a free live session offers a free seat, a paid
        // scheduled one shows the price, and an ended recorded one offers paid or free access to
        // the recording.
        assertEquals(activity.getString(R.string.claim_free_seat), label(false, false, false, "live", -5));
        assertEquals(activity.getString(R.string.paid_registration_label, "₹499.0"), label(false, true, false, "scheduled", 3000));
        assertEquals(activity.getString(R.string.paid_recording_label, "₹499.0"), label(true, true, false, "ended", -100));
        assertEquals(activity.getString(R.string.access_free_recording), label(true, false, false, "ended", -100));
    }

    @Test
    public void lapsedOrUnrecordedEndedSessionsHaveNoAction() {
        // "hide" is returned as a marker string, even when the learner is registered and a
        // recording exists. An unknown status such as "postponed" yields an empty label instead.
        assertEquals("hide", label(true, false, true, "expired", -100));
        assertEquals("hide", label(false, false, false, "ended", -100));
        assertEquals("", label(false, false, false, "postponed", 10));
    }

    @Test
    public void registerButtonHidesForLapsedSessions() {
        MaterialButton button = new MaterialButton(activity);
        AppCompatTextView hint = new AppCompatTextView(activity);
        // An expired session hides the button outright.
        SessionButtonHelper.INSTANCE.updateRegisterButton(activity, button, hint, false, false, false, "₹0", "expired", -10);
        assertEquals(View.GONE, button.getVisibility());
        // The same button and hint are reused: a free session 120 minutes away turns them into the
        // free-seat action with a last-chance hint.
        SessionButtonHelper.INSTANCE.updateRegisterButton(activity, button, hint, false, false, false, "₹0", "scheduled", 120);
        assertEquals(activity.getString(R.string.claim_free_seat), button.getText().toString());
        assertEquals("It’s your last chance!", hint.getText().toString());
    }

    @Test
    public void chipCountsDownOnlyWithinTheDay() {
        Chip chip = new Chip(activity);
        // A live session gets no timer, only the fixed chip text.
        assertNull(SessionButtonHelper.INSTANCE.updateStatusChip(activity, chip, false, "live", -1));
        assertEquals("LIVE NOW", chip.getText().toString());
        // 62 minutes away is within a day, so a countdown timer is returned.
        CountDownTimer timer = SessionButtonHelper.INSTANCE.updateStatusChip(activity, chip, false, "scheduled", 62);
        assertNotNull(timer);
        // Cancelling stops the countdown before the test ends.
        timer.cancel();
        // 2 * 24 * 60 = 2880 minutes is two days, past the one-day window: no timer, and the chip
        // is hidden.
        assertNull(SessionButtonHelper.INSTANCE.updateStatusChip(activity, chip, false, "scheduled", 2 * 24 * 60));
        assertEquals(View.GONE, chip.getVisibility());
        // An ended session with a recording relabels the same chip.
        SessionButtonHelper.INSTANCE.updateStatusChip(activity, chip, true, "ended", -60);
        assertEquals("Recording available", chip.getText().toString());
    }
}
