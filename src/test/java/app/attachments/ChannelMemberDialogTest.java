/*
 * Robolectric tests of ChannelMemberDialog. Each test shows the member sheet for a member with a
 * first and last name, then reads the name text from the sheet's binding. With both names the
 * sheet shows them joined by a space; with no last name it shows the first name alone.
 */
package app.attachments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.chat.model.ChannelModel;
import app.chat.model.Mention;

import com.galridex.kautilya.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;

/** A member tapped in a channel's member list shows in a sheet with their name. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ChannelMemberDialogTest {
    /**
     * Each call sets up a fresh activity and shows a new sheet, so each case starts clean.
     */
    private String shown(String first, String last) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        Mention member = new Mention();
        member.setFirstName(first);
        member.setLastName(last);
        // The sheet gets an empty channel and null for its third argument, so only the member's
        // own fields feed the name.
        ChannelMemberDialog sheet = ChannelMemberDialog.Companion.newInstance(member, new ChannelModel(), null);
        sheet.show(activity.getSupportFragmentManager(), "member");
        // Showing the sheet only queues a fragment transaction; idling the main looper runs it, so
        // the binding exists.
        shadowOf(Looper.getMainLooper()).idle();
        return sheet.binding.textView.getText().toString();
    }

    @Test
    public void showsTheMembersFullName() {
        assertEquals("Ravi Menon", shown("Ravi", "Menon"));
    }

    @Test
    public void withoutALastNameOnlyTheFirstNameShows() {
        // A null last name must leave no trailing space and no "null" text.
        assertEquals("Meera", shown("Meera", null));
    }
}
