/*
 * Covers reactions on channel messages through two routes: the long-press actions sheet and the
 * chips drawn on a message's row. chips reads the labels a row shows, and storedReactions reads
 * the backend's reactions for a message id, so each test checks both the screen and the server
 * copy. chip returns the clickable part of a row's first chip. The backend is reset before each
 * test, and the opened screens are closed after it.
 */
package app.attachments;

import static org.junit.Assert.assertEquals;
import static testing.CommunityMember.channel;
import static testing.CommunityMember.closeAll;
import static testing.CommunityMember.longPress;
import static testing.CommunityMember.message;
import static testing.CommunityMember.messages;
import static testing.CommunityMember.openCommunity;
import static testing.CommunityMember.row;
import static testing.CommunityMember.stored;
import static testing.CommunityMember.until;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters2.RecentReactionAdapter;
import app.community.chat.MessageAdapter;
import backend.Backend;
import com.community.activities.MessageActivity;
import com.galridex.kautilya.reader.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import testing.AppTestRunner;

/** A message's reactions: added from its actions sheet or its chips, taken back from the chips, and who reacted. */
@RunWith(AppTestRunner.class)
public class MessageActionsFragmentTest {
    @Before
    public void cleanBackend() {
        Backend.get().reset();
    }

    @After
    public void close() {
        closeAll();
    }

    /** The reaction chips a message's row shows ("👍 2"), the last being the add button. */
    private static String chips(MessageActivity community, String text) {
        MessageAdapter list = messages(community);
        // The row is located by the message's index in the adapter's items, and row returns the
        // view holder at that position.
        MessageAdapter.MessageViewHolder shown = (MessageAdapter.MessageViewHolder) row(channel(community).binding.recyclerMembers,
                list.getItems().indexOf(message(list, text)));
        StringBuilder out = new StringBuilder();
        // A row whose reaction flow is hidden has no reactions, and it reads as the empty string.
        if (shown.getBinding().flowReactions.getVisibility() != View.VISIBLE) return "";
        // The loop stops one short of the child count because the last child is the add button.
        // With two children, only the first label is read.
        for (int i = 0; i < shown.getBinding().flowReactions.getChildCount() - 1; i++) {
            // Each label is followed by ';', so a single chip reading "👍 2" gives "👍 2;".
            out.append(((TextView) shown.getBinding().flowReactions.getChildAt(i).findViewById(R.id.txt_reactions_count)).getText()).append(';');
        }
        return out.toString();
    }

    private static JSONArray storedReactions(String message) throws Exception {
        JSONArray all = stored("ch1", null);
        // Linear scan of ch1's stored messages by uuid. An id that is not found gives an empty
        // array instead of an exception.
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("uuid").equals(message)) return all.getJSONObject(i).getJSONArray("reactions");
        return new JSONArray();
    }

    @Test
    public void aQuickReactionShowsOnTheMessageAndListsWhoReacted() throws Exception {
        MessageActivity community = openCommunity("asha@example.com", "asha-pass1");
        String question = "Hi all, where are the formula sheets?";
        MessageActionsFragment actions = longPress(community, question);
        // Before anyone has reacted, the sheet hides its "see reactions" entry.
        assertEquals(View.GONE, actions.binding.txtSeeReactions.getVisibility());
        ((RecentReactionAdapter.RecentReactionViewHolder) row(actions.binding.reactionsList, 0)).getBinding().reactionText.performClick();
        until("the reaction did not show", () -> chips(community, question).equals("\uD83D\uDC4D 1;"));
        // m2 is the question's id in the stored data, and the new reaction is recorded under u1.
        JSONObject kept = storedReactions("m2").getJSONObject(0);
        assertEquals("u1", kept.getJSONObject("user").getString("uuid"));

        // After the reaction, a fresh long press shows "see reactions", and tapping it opens a
        // MessageSheetFragment under the same tag the chat uses for sheets.
        longPress(community, question).binding.txtSeeReactions.performClick();
        MessageSheetFragment[] who = new MessageSheetFragment[1];
        until("no reactions sheet", () -> channel(community).getChildFragmentManager().findFragmentByTag("tag_sheet_transaction_fragment")
                instanceof MessageSheetFragment s && s.getView() != null && (who[0] = s) != null);
        assertEquals(2, who[0].binding.viewPager.getAdapter().getCount());
    }

    @Test
    public void aChipAddsTheSameEmojiAndTakesOwnReactionBack() throws Exception {
        MessageActivity community = openCommunity("asha@example.com", "asha-pass1");
        String welcome = "Welcome to the course channel!";
        // The welcome message starts with one reaction, left by u3 as the last assertion shows.
        assertEquals("\uD83D\uDC4D 1;", chips(community, welcome));
        // Tapping an existing chip adds the same emoji for the current member: the count goes 1 to
        // 2 and two reactions are stored.
        chip(community, welcome).performClick();
        until("the second reaction did not show", () -> chips(community, welcome).equals("\uD83D\uDC4D 2;"));
        assertEquals(2, storedReactions("m1").length());
        // A second tap removes only the member's own reaction, leaving u3's.
        chip(community, welcome).performClick();
        until("the own reaction was not taken back", () -> chips(community, welcome).equals("\uD83D\uDC4D 1;"));
        assertEquals("u3", storedReactions("m1").getJSONObject(0).getJSONObject("user").getString("uuid"));
    }

    private static View chip(MessageActivity community, String text) {
        MessageAdapter list = messages(community);
        MessageAdapter.MessageViewHolder shown = (MessageAdapter.MessageViewHolder) row(channel(community).binding.recyclerMembers,
                list.getItems().indexOf(message(list, text)));
        // card_reaction inside the first chip is the part that takes the click.
        return shown.getBinding().flowReactions.getChildAt(0).findViewById(R.id.card_reaction);
    }

    @Test
    public void ownMessagesOfferNoBlockAndOnlyReactedOnesListReactions() throws Exception {
        MessageActivity community = openCommunity("asha@example.com", "asha-pass1");
        MessageActionsFragment own = longPress(community, "Thanks for the notes");
        assertEquals(View.GONE, own.binding.txtBlockUser.getVisibility());
        assertEquals(View.GONE, own.binding.txtSeeReactions.getVisibility());
        // The own-message sheet is dismissed before the next long press, so only one actions sheet
        // is open.
        own.dismiss();
        MessageActionsFragment other = longPress(community, "Welcome to the course channel!");
        assertEquals(View.VISIBLE, other.binding.txtBlockUser.getVisibility());
        assertEquals(View.VISIBLE, other.binding.txtSeeReactions.getVisibility());
    }
}
