/*
 * Opens a live class screen with the extras the course contents screen passes, sends messages
 * through its input field and send button, and checks what the chat list holds. A second test
 * turns the chat off by writing chatEnabled false to the class's chat document, then recreates the
 * activity to check the chat stays hidden. @Before resets the backend, clears the Firestore
 * instance and signs in before each test.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ChatMessageAdapter;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.YtLiveActivity;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import testing.AppTestRunner;
import testing.Screens;

/** The course chat of a live class: messages sent from the class's screen show in its chat, an empty one is not sent, and a chat turned off stays hidden. */
@RunWith(AppTestRunner.class)
public class ChatFragmentTest {
    @Before
    public void signIn() throws Exception {
        Backend.get().reset();
        // The Firestore instance is cleared so chat documents and messages from other tests do not
        // add to the counts checked here.
        FirebaseFirestore.getInstance().clear();
        Screens.signIn("asha@example.com", "asha-pass1");
    }

    /** As CourseTocFragment.openYoutubeLive opens a live class with its chat. */
    private static Intent liveClass() {
        // ITEM_ID "live-1" is also the id of the chat document the second test changes;
        // IS_LIVE_CHAT and IS_LIVE mark the class as live with its chat.
        return new Intent(RuntimeEnvironment.getApplication(), YtLiveActivity.class)
                .putExtra("COURSE_ID", "course-owned-1").putExtra("ITEM_ID", "live-1").putExtra("ITEM_TITLE", "Live: pendulums")
                .putExtra("VIDEO_ID", "dQw4w9WgXcQ").putExtra("CHAT_TOKEN", "chat-token-1").putExtra("IS_LIVE_CHAT", true).putExtra("IS_LIVE", true);
    }

    @Test
    public void sentMessagesShowInTheChat() throws Exception {
        Activity live = Screens.open(liveClass());
        RecyclerView chat = live.findViewById(R.id.chat_message_recycler_view);
        Screens.waitFor("the chat never opened", () -> chat.getAdapter() != null);

        // The empty message is sent first; since only two messages may show, sending it must add
        // nothing to the list.
        send(live, "");
        send(live, "Is the period independent of mass?");
        send(live, "Yes, for small swings.");
        Screens.waitFor("the messages never showed", () -> chat.getAdapter().getItemCount() == 2);
        // Index 1 holds the second message sent, so the list keeps the sending order.
        assertEquals("Yes, for small swings.", ((ChatMessageAdapter) chat.getAdapter()).getList().get(1).getTxt());
    }

    @Test
    public void aChatTheTeacherTurnedOffStaysOffWhenTheScreenTurns() throws Exception {
        ActivityController<YtLiveActivity> live = Robolectric.buildActivity(YtLiveActivity.class, liveClass()).setup();
        Screens.waitFor("the chat never opened", () -> ((RecyclerView) live.get().findViewById(R.id.chat_message_recycler_view)).getAdapter() != null);
        // SetOptions.merge changes only chatEnabled and keeps the rest of the chat document.
        FirebaseFirestore.getInstance().collection("chats").document("live-1").set(Map.of("chatEnabled", false), SetOptions.merge());
        // The test waits for the input to hide before recreating, so the state saved at recreation
        // already has the chat turned off.
        Screens.waitFor("the chat never closed", () -> live.get().findViewById(R.id.add_message_container).getVisibility() == View.GONE);

        // turning the phone makes the screen again from its saved state
        live.recreate();
        // After recreate, live.get() is the new activity, which must hide both the chat and its
        // input without waiting for another change.
        assertEquals(View.GONE, live.get().findViewById(R.id.chat_container).getVisibility());
        assertEquals(View.GONE, live.get().findViewById(R.id.add_message_container).getVisibility());
    }

    /**
     * The text is set before the click, so the send button reads it from the input field.
     */
    private static void send(Activity live, String text) {
        ((EditText) live.findViewById(R.id.input_message)).setText(text);
        live.findViewById(R.id.send_chat).performClick();
    }
}
