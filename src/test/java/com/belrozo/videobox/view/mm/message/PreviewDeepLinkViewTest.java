/*
 * Tests copying a link to a chat message and the preview card that such a link produces. setUp
 * makes the activity the global app context and seeds the messenger with a "physics" group that
 * has a name, a description and one message. copyLink asks DeepLinkViewHelper to build a link for
 * a session and message time, idles the looper so the result reaches the clipboard, and returns
 * the clipboard URI, or null when nothing was copied. preview inflates a PreviewDeepLinkView,
 * gives it the link and idles so the lookup fills the view.
 */
package com.belrozo.videobox.view.mm.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static testing.MeetingScreens.idle;
import static testing.MeetingScreens.join;
import static testing.MeetingScreens.leaveMeetings;
import static testing.MeetingScreens.openChat;
import static testing.MeetingScreens.pick;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.conference.ui.ZmFoldableConfActivity;
import com.belrozo.videobox.deeplink.DeepLinkViewHelper;
import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.mm.ZoomGroup;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testing.AppTestRunner;
import us.zoom.proguard.ConfController;
import us.zoom.libtools.ZmBaseApplication;
import us.zoom.proguard.MessengerHelper;
import us.zoom.videomeetings.R;

/** Copying a link to a channel message, and the preview of such a link. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class PreviewDeepLinkViewTest {
    /**
     * Fixed epoch milliseconds used as the send time of the seeded message.
     */
    private static final long SENT = 1_700_000_000_000L;
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Setting the global context to this activity means code that reaches the clipboard or
        // shows toasts through it acts on this activity.
        ZmBaseApplication.setAppContext(activity);
        ZoomMessenger messenger = MessengerHelper.getZoomMessenger();
        messenger.addGroup(new ZoomGroup("physics", IMProtos.GroupProperty.newBuilder().setName("Physics")
                .setDesc("Class 11 physics").build(), true));
        messenger.getSessionById("physics").addMessage(new ZoomMessage("m1", "Lab at 3", null, "Asha", SENT));
    }

    private String copyLink(String sessionId, long messageTime) {
        DeepLinkViewHelper.Companion.createDeepLink(activity, "https://chat.example/join/" + sessionId, sessionId, messageTime);
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Checking hasPrimaryClip first makes a failed link creation return null instead of
        // throwing on a missing clip.
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getUri().toString() : null;
    }

    private PreviewDeepLinkView preview(String link) {
        PreviewDeepLinkView view = PreviewDeepLinkView.inflate(activity);
        // "class-chat" is the session the preview is shown in, which is different from the session
        // the link points to.
        view.setPreviewLink("class-chat", link);
        ShadowLooper.idleMainLooper();
        return view;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @After
    public void leave() {
        leaveMeetings();
    }

    @Test
    public void aLinkCopiedFromTheMeetingChatAndSentThereShowsThePreviewOfItsMessage() {
        ZmFoldableConfActivity conference = join("8345512", "Asha").get();
        String chatId = ConfController.getInstance().getConfContext().getMeetingChatSessionId();
        MessengerHelper.getMessenger().postMessage(chatId, "Ravi", false, "Lab at 3", null);
        SimpleActivity chat = openChat(conference);
        ViewGroup messages = chat.findViewById(R.id.chatMessages);

        // A long press on the first message opens its menu; "Copy link" is expected to confirm
        // with the link-copied toast.
        messages.getChildAt(0).performLongClick();
        pick("Copy link");
        assertEquals(chat.getString(R.string.zm_msg_link_copied_314715), ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        ((EditText) chat.findViewById(R.id.edtChatMessage)).setText("See " + clipboard.getPrimaryClip().getItemAt(0).getUri());
        chat.findViewById(R.id.btnChatSend).performClick();
        idle();

        // The test expects the preview as the third child of the message list, after the posted
        // message and the sent one.
        PreviewDeepLinkView view = (PreviewDeepLinkView) messages.getChildAt(2);
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout).getVisibility());
        assertEquals(chat.getString(R.string.zm_deeplink_preview_message_type_chat_380105), text(view, R.id.preview_type_text));
        assertEquals("Lab at 3", text(view, R.id.description));
    }

    @Test
    public void aChannelLinkShowsItsDescriptionAndUnknownChatsStayHidden() {
        // A message time of 0 links to the channel itself, so the preview shows the public channel
        // type and the group's description instead of a message.
        PreviewDeepLinkView channel = preview(copyLink("physics", 0));
        assertEquals(activity.getString(R.string.zm_deeplink_preview_channel_type_public_380105), text(channel, R.id.preview_type_text));
        assertEquals("Class 11 physics", text(channel, R.id.description));

        // The messenger knows no session "not-mine", so the preview keeps its layout hidden.
        PreviewDeepLinkView unknown = preview("https://chat.example/join/x?sid=not-mine&t=5");
        assertEquals(View.GONE, unknown.findViewById(R.id.layout).getVisibility());

        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        // Creating a link to a chat the user is not in puts nothing on the clipboard and shows the
        // try-again toast.
        assertNull("no link is made to a chat the user is not in", copyLink("not-mine", 0));
        assertEquals(activity.getString(R.string.zm_msg_please_try_again_314715), ShadowToast.getTextOfLatestToast());
    }
}
