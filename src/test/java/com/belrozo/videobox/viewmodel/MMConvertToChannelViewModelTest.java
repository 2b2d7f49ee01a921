/*
 * Converts the meeting's group chat into a channel through the chat UI and checks the engine's
 * group object afterwards. convert opens the actions menu, picks "Convert to channel", reads the
 * name prefilled in the dialog, types a new one, confirms and idles so the result lands; it
 * returns the prefilled name so the test can check what the dialog suggested at each step. A
 * second group owned by another member supplies a taken name.
 */
package com.belrozo.videobox.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testing.MeetingScreens.idle;
import static testing.MeetingScreens.join;
import static testing.MeetingScreens.leaveMeetings;
import static testing.MeetingScreens.openChat;
import static testing.MeetingScreens.pick;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.mm.ZoomGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.AppTestRunner;
import testing.Screens;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.MessengerHelper;
import us.zoom.videomeetings.R;

/** Turning the meeting's group chat into a channel from the chat, over the engine's groups. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class MMConvertToChannelViewModelTest {
    @After
    public void leave() {
        leaveMeetings();
    }

    /** Converts from the chat's More button, naming the channel name; the name the dialog offered. */
    private static String convert(SimpleActivity chat, String name) {
        chat.findViewById(R.id.btnChatActions).performClick();
        pick("Convert to channel");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = Screens.find(dialog.getWindow().getDecorView(), EditText.class);
        String offered = field.getText().toString();
        field.setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return offered;
    }

    @Test
    public void theMeetingChatBecomesANamedChannelButNotUnderATakenName() {
        // The existing group is named "Chemistry", and the test expects the lowercase "chemistry"
        // to count as taken.
        MessengerHelper.getZoomMessenger().addGroup(new ZoomGroup("chemistry", IMProtos.GroupProperty.newBuilder()
                .setName("Chemistry").build(), false, "Kiran"));
        SimpleActivity chat = openChat(join("8345512", "Asha").get());
        // The group is fetched once, before any conversion, so the later checks show that the same
        // object is changed in place.
        ZoomGroup group = MessengerHelper.getZoomMessenger().getGroupById(ConfController.getInstance().getConfContext().getMeetingChatSessionId());

        // Before conversion the dialog offers the group chat's member name, and the taken name is
        // rejected with the same-name toast.
        assertEquals("the group chat's members name it", "Asha", convert(chat, "chemistry"));
        assertEquals(chat.getString(R.string.zm_mm_create_same_group_name_error_59554), ShadowToast.getTextOfLatestToast());

        // A free name succeeds: the group becomes a room, takes the name, and the chat title
        // follows.
        convert(chat, "Physics 101");
        assertTrue(group.isRoom());
        assertEquals("Physics 101", group.getGroupName());
        assertEquals("Physics 101", ((TextView) chat.findViewById(R.id.chatTitle)).getText().toString());

        // On an existing channel the dialog offers its current name, and a further conversion is
        // refused with the not-converted toast.
        assertEquals("Physics 101", convert(chat, "Physics 102"));
        assertEquals("a channel is not converted again", chat.getString(R.string.zm_chat_not_converted), ShadowToast.getTextOfLatestToast());
    }
}
