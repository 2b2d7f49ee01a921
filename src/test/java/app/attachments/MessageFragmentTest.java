/*
 * Exercises a channel's message list on a signed-in screen against a backend reset before each
 * test. Messages come from the composer and from say, which posts as another member with a token
 * from communityToken. Every check polls with until until the asynchronous list catches up, then
 * cross-checks the backend through stored. Threads show in the fragment's recyclerEmoji list, and
 * the parent message shows in a child MessageItemFragment. Older pages load on scroll, and
 * mentions go in as "<@id>" tokens that the row shows as "@Name".
 */
package app.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static testing.CommunityMember.channel;
import static testing.CommunityMember.closeAll;
import static testing.CommunityMember.communityToken;
import static testing.CommunityMember.longPress;
import static testing.CommunityMember.message;
import static testing.CommunityMember.messages;
import static testing.CommunityMember.openCommunity;
import static testing.CommunityMember.row;
import static testing.CommunityMember.say;
import static testing.CommunityMember.stored;
import static testing.CommunityMember.until;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters2.MemberListAdapter;
import app.adapters2.SessionListAdapter;
import app.chat.model.Mention;
import app.community.chat.MessageAdapter;
import app.utils.CommunityKt;
import backend.Backend;
import com.galridex.kautilya.reader.R;
import com.community.activities.MessageActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import testing.AppTestRunner;

/** A channel's messages: what is sent, what others send over the socket, threads, older pages, mentions and suggested messages. */
@RunWith(AppTestRunner.class)
public class MessageFragmentTest {
    @Before
    public void cleanBackend() {
        Backend.get().reset();
    }

    @After
    public void close() {
        closeAll();
    }

    @Test
    public void sentAndArrivingMessagesShowAndARepliesGoToTheirThread() throws Exception {
        MessageActivity community = openCommunity("asha@example.com", "asha-pass1");
        MessageFragment chat = channel(community);
        // The first tap is made before any text is typed.
        chat.binding.buttonSend.performClick();
        chat.binding.messageInput.setText("Hello class");
        chat.binding.buttonSend.performClick();
        until("the sent message did not show", () -> message(messages(community), "Hello class") != null);
        // After a send, the composer is emptied.
        assertEquals("", chat.binding.messageInput.getText().toString());
        // The first tap, on an empty composer, sent nothing.
        assertEquals(4, stored("ch1", null).length());

        say(communityToken("ravi@example.com", "ravi-pass2"), "ch1", "Hi Asha");
        until("Ravi's message did not arrive", () -> message(messages(community), "Hi Asha") != null);
        assertEquals("Ravi Menon", message(messages(community), "Hi Asha").getUser().getName());

        longPress(community, "Hi all, where are the formula sheets?").binding.txtReplyInThread.performClick();
        // The thread has loaded once its existing reply appears; the adapter holds the raw text,
        // with the mention token still in it.
        until("the thread did not load", () -> message((MessageAdapter) chat.binding.recyclerEmoji.getAdapter(), "Under Getting started, <@u3>") != null);
        chat.binding.messageInput.setText("Found them, thanks");
        chat.binding.buttonSend.performClick();
        until("the reply did not show in the thread", () -> message((MessageAdapter) chat.binding.recyclerEmoji.getAdapter(), "Found them, thanks") != null);
        // stored("ch1", "m2") reads m2's thread: the reply already there plus the new one gives 2.
        assertEquals(2, stored("ch1", "m2").length());
        // The parent in the main list takes the new reply count without a reload.
        assertEquals(2, (int) message(messages(community), "Hi all, where are the formula sheets?").getReplyCount());
    }

    @Test
    public void aThreadsParentMessageShowsItsTime() throws Exception {
        MessageActivity community = openCommunity("asha@example.com", "asha-pass1");
        MessageFragment chat = channel(community);
        longPress(community, "Hi all, where are the formula sheets?").binding.txtReplyInThread.performClick();
        MessageItemFragment[] parent = new MessageItemFragment[1];
        // Same capture pattern as the sheet lookups: the assignment only records p once both
        // checks have passed.
        until("the parent message did not show", () -> chat.getChildFragmentManager().findFragmentById(R.id.frame_parent_message)
                instanceof MessageItemFragment p && p.getView() != null && (parent[0] = p) != null);
        // The expected text comes from formatTime on the parent's stored timestamp, so the check
        // follows whatever format and zone formatTime uses.
        assertEquals(CommunityKt.formatTime("2024-03-01T08:05:00.000Z"), parent[0].binding.timeText.getText().toString());
    }

    @Test
    public void olderMessagesLoadWhenTheTopIsReached() throws Exception {
        // Sixteen posts is one more than a page of 15. The first page holds Update 2 to Update 16,
        // which leaves Update 1 and every older message for the next page.
        String[] news = new String[16];
        for (int i = 0; i < news.length; i++) news[i] = "Update " + (i + 1);
        say(communityToken("ravi@example.com", "ravi-pass2"), "ch1", news);
        MessageActivity community = openCommunity("asha@example.com", "asha-pass1");
        MessageAdapter list = messages(community);
        // A page holds the 15 newest.
        assertNotNull(message(list, "Update 2"));
        assertNull(message(list, "Update 1"));
        assertNull(message(list, "Welcome to the course channel!"));

        RecyclerView view = channel(community).binding.recyclerMembers;
        // row lays the list out once; requestLayout and idling the looper then size it to the
        // screen, where the page no longer fits, so a scroll can move it.
        row(view, 0);
        // back to its size on the screen, where the page's rows overflow
        view.requestLayout();
        ShadowLooper.idleMainLooper();
        // The last adapter position is taken here as the top of the list, the oldest message
        // shown, so scrolling there should ask for the older page.
        view.smoothScrollToPosition(list.getItemCount() - 1);
        until("the older page did not load", () -> message(list, "Welcome to the course channel!") != null);
        assertNotNull(message(list, "Update 1"));
    }

    @Test
    public void aPickedMentionIsSentAsTheMembersToken() throws Exception {
        MessageActivity community = openCommunity("asha@example.com", "asha-pass1");
        MessageFragment chat = channel(community);
        // Appending one piece at a time gives the composer a separate text change per keystroke,
        // as typing would, and "@Mee" is the query that brings Meera up.
        for (String typed : new String[] {"@", "M", "e", "e"}) chat.binding.messageInput.getText().append(typed);
        MemberListAdapter[] found = new MemberListAdapter[1];
        until("no one was suggested", () -> {
            found[0] = (MemberListAdapter) chat.getMentionsFragment().binding.rvMembers.getAdapter();
            return found[0].getMembers().stream().anyMatch(m -> "Meera Das".equals(m.getName()));
        });
        assertEquals(View.VISIBLE, chat.binding.relativeLoader.getVisibility());
        int meera = -1;
        // Finds Meera's index in the suggestion list; if the name appeared twice, the last match
        // would win.
        for (Mention m : found[0].getMembers()) if ("Meera Das".equals(m.getName())) meera = found[0].getMembers().indexOf(m);
        row(chat.getMentionsFragment().binding.rvMembers, meera).itemView.performClick();
        chat.binding.messageInput.getText().append("see the notes");
        chat.binding.buttonSend.performClick();
        // The adapter keeps the raw text with Meera's token "<@u3>", while the next assertion
        // shows the row rendering it as "@Meera Das".
        until("the mention did not show", () -> message(messages(community), "<@u3> see the notes") != null);

        MessageAdapter list = messages(community);
        int at = list.getItems().indexOf(message(list, "<@u3> see the notes"));
        MessageAdapter.MessageViewHolder shown = (MessageAdapter.MessageViewHolder) row(chat.binding.recyclerMembers, at);
        assertEquals("@Meera Das see the notes", shown.getBinding().messageText.getText().toString());
        // Index 0 of the stored channel is taken as the message just sent, and its mentions carry
        // u3.
        assertEquals("u3", stored("ch1", null).getJSONObject(0).getJSONArray("mentions").getJSONObject(0).getString("uuid"));
    }

    @Test
    public void aSuggestedMessageFillsTheComposer() throws Exception {
        MessageActivity community = openCommunity("asha@example.com", "asha-pass1");
        MessageFragment chat = channel(community);
        // The footer with a suggestion appears only once suggestions have loaded.
        until("no suggestion", () -> chat.binding.layoutFooter.getVisibility() == View.VISIBLE);
        assertEquals("Hello everyone!", chat.binding.txtSubtitle.getText().toString());
        chat.binding.txtSubtitle.performClick();
        assertEquals("Hello everyone!", chat.binding.messageInput.getText().toString());

        // cardMembers opens the full suggestions sheet, found under the shared sheet tag.
        chat.binding.cardMembers.performClick();
        SuggestionsBottomSheet[] sheet = new SuggestionsBottomSheet[1];
        until("no suggestions sheet", () -> chat.getChildFragmentManager().findFragmentByTag("tag_sheet_transaction_fragment")
                instanceof SuggestionsBottomSheet s && s.getView() != null && (sheet[0] = s) != null);
        assertEquals(3, sheet[0].binding.suggestionsList.getAdapter().getItemCount());
        ((SessionListAdapter.SessionViewHolder) row(sheet[0].binding.suggestionsList, 2)).getBinding().sessionText.performClick();
        assertEquals("Can someone share the notes?", chat.binding.messageInput.getText().toString());
    }
}
