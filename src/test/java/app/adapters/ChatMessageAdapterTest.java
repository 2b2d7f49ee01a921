/*
 * Robolectric tests of ChatMessageAdapter on a RecyclerView laid out in a 400 x 800 frame.
 * Messages are written to Firestore and read back as ChatMessage objects before reaching the
 * adapter. The tests then check what the rows show after removals, a second submitted batch, and
 * single added messages. Each test first empties the Firestore store so documents from earlier
 * tests don't leak in.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.ChatMessage;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.CollectionReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;

import testing.AppTestRunner;

@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ChatMessageAdapterTest {
    @Test
    public void messagesWrittenToTheChatShowWithTheirSenders() {
        FirebaseFirestore.getInstance().clear();
        // The two messages go into one chat's message collection. Each has a sender name, a sender
        // id and a text.
        CollectionReference messages = FirebaseFirestore.getInstance().collection("chats").document("i7").collection("messages");
        for (String[] m : new String[][]{{"Asha", "u1", "Hello"}, {"Ravi", "u2", "Hi Asha"}}) {
            Map<String, Object> doc = new HashMap<>();
            doc.put("uname", m[0]);
            doc.put("uid", m[1]);
            doc.put("txt", m[2]);
            messages.add(doc);
        }
        // The documents are read back ordered by date, and each one is mapped to ChatMessage.
        QuerySnapshot snapshot = messages.orderBy("date").get().getResult();
        ArrayList<ChatMessage> list = new ArrayList<>();
        snapshot.getDocuments().forEach(d -> list.add(d.toObject(ChatMessage.class)));

        RecyclerView recycler = chat(list);
        ChatMessageAdapter adapter = (ChatMessageAdapter) recycler.getAdapter();
        // The explicit measure and layout create the row children. Idling the main looper then
        // runs any work the adapter posted while binding.
        layout(recycler);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, adapter.getItemCount());
        // The 800-pixel height is enough for both rows, so child 1 is the second message.
        TextView name = recycler.getChildAt(1).findViewById(R.id.user_name_textView);
        TextView text = recycler.getChildAt(1).findViewById(R.id.chat_message_message);
        assertEquals("Ravi", name.getText().toString());
        assertEquals("Hi Asha", text.getText().toString());
        // Index 2 of the compound drawables is the right-hand one. The sender name is expected to
        // carry none.
        assertNull(name.getCompoundDrawables()[2]);

        // Removing the first message shifts the second to position 0 in the adapter's own list.
        adapter.removeAt(0);
        assertEquals("Hi Asha", adapter.getList().get(0).getTxt());
        assertNotNull(adapter.getList());
    }

    @Test
    public void aSecondBatchThenARemovalKeepsTheRowsInStep() throws Exception {
        FirebaseFirestore.getInstance().clear();
        // The adapter starts empty, and each message after that comes through submitList.
        RecyclerView recycler = chat(new ArrayList<>());
        ChatMessageAdapter adapter = (ChatMessageAdapter) recycler.getAdapter();
        adapter.submitList(messages("a", "Hello", "Hi Asha"));
        layout(recycler);

        // a second batch is drawn; a moment later its last message is deleted
        adapter.submitList(messages("b", "Ready?", "Oops"));
        // After the second batch, the test expects the first batch's two messages to stay at
        // positions 0 and 1. That puts "Ready?" at position 2 and "Oops" at 3, which is why
        // removeAt(3) deletes the last message.
        layout(recycler);
        // The pause puts real time between drawing the batch and the deletion, as in the comment
        // above.
        Thread.sleep(300);
        adapter.removeAt(3);
        layout(recycler);
        shadowOf(Looper.getMainLooper()).idle();
        layout(recycler);

        // After the deletion, position 2 still shows "Ready?" and no row is bound at position 3.
        assertEquals("Ready?", ((TextView) recycler.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.chat_message_message)).getText().toString());
        assertNull(recycler.findViewHolderForAdapterPosition(3));
    }

    @Test
    public void aMessageAfterTheLastOneWasDeletedShowsOnce() throws Exception {
        FirebaseFirestore.getInstance().clear();
        RecyclerView recycler = chat(new ArrayList<>());
        ChatMessageAdapter adapter = (ChatMessageAdapter) recycler.getAdapter();
        adapter.addMessage(messages("a", "Hello").get(0));
        layout(recycler);
        // Removing the only message leaves the chat empty before the next messages arrive.
        adapter.removeAt(0);
        layout(recycler);

        // the chat is empty again when the next two messages arrive
        adapter.addMessage(messages("b", "Anyone here?").get(0));
        adapter.addMessage(messages("c", "Yes").get(0));
        layout(recycler);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        layout(recycler);

        // The two new messages fill positions 0 and 1. "Yes" must be at position 1 and no third
        // row may exist, so no message is shown twice.
        assertEquals("Yes", ((TextView) recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.chat_message_message)).getText().toString());
        assertNull(recycler.findViewHolderForAdapterPosition(2));
    }

    /** The chat's list on a 400 x 800 screen, showing the messages given. */
    private static RecyclerView chat(ArrayList<ChatMessage> list) {
        // The helper builds the list with a linear layout manager and adds it to a frame of 400 x
        // 800, so that layout calls have a parent and a size.
        RecyclerView recycler = new RecyclerView(RuntimeEnvironment.getApplication());
        recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext()));
        recycler.setAdapter(new ChatMessageAdapter(recycler.getContext(), list));
        new FrameLayout(recycler.getContext()).addView(recycler, 400, 800);
        return recycler;
    }

    private static void layout(RecyclerView recycler) {
        // The plain numbers are taken as measure specs in unspecified mode. The layout call then
        // fixes the 400 x 800 bounds that decide which rows get children.
        recycler.measure(400, 800);
        recycler.layout(0, 0, 400, 800);
    }

    /**
     * Each text is written to a collection named after the batch, with uid set to the batch name
     * plus its index. The documents are read back ordered by uid, so the texts keep their order as
     * long as there are fewer than ten. With ten or more, "a10" would sort before "a2".
     */
    private static List<ChatMessage> messages(String batch, String... texts) {
        CollectionReference messages = FirebaseFirestore.getInstance().collection(batch);
        for (int i = 0; i < texts.length; i++) messages.add(Map.of("uid", batch + i, "txt", texts[i]));
        List<ChatMessage> list = new ArrayList<>();
        messages.orderBy("uid").get().getResult().getDocuments().forEach(d -> list.add(d.toObject(ChatMessage.class)));
        return list;
    }
}
