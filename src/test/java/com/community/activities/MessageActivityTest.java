/*
 * Drives the community screen a signed-in member reaches from home. The first channel opens with
 * its title, group subtitle and first message, and its toolbar and composer buttons are checked as
 * laid out and drawn. The drawer lists groups and channels as two kinds of rows: tapping a group
 * row and then a channel switches the open channel. An empty channel shows its onboarding until
 * its first message is sent. A second test checks the unread count on a channel row: it clears on
 * opening, stays cleared on a new activity, and counts a post made by another member.
 */
package com.community.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testing.CommunityMember.closeAll;
import static testing.CommunityMember.message;
import static testing.CommunityMember.messages;
import static testing.CommunityMember.open;
import static testing.CommunityMember.openCommunity;
import static testing.CommunityMember.row;
import static testing.CommunityMember.until;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters2.BindingViewHolder;
import app.adapters2.ChildViewHolder;
import app.attachments.ChannelGroupViewer;
import app.attachments.CommunityDrawerFragment;
import app.attachments.MessageFragment;
import app.community.layouts.ViewIds;
import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import testing.AppTestRunner;
import testing.CommunityMember;

/** The community's channels: reached from home, listed by group in the drawer, opened one at a time. */
@RunWith(AppTestRunner.class)
public class MessageActivityTest {
    @Before
    public void cleanBackend() {
        // Resets the shared Backend so read marks and posts from one test do not carry into the
        // next.
        Backend.get().reset();
    }

    @After
    public void close() {
        closeAll();
    }

    /**
     * Finds the drawer fragment in its frame and returns its channel list, or null while the
     * fragment is not attached, so callers can poll.
     */
    private static RecyclerView drawer(MessageActivity community) {
        CommunityDrawerFragment f = (CommunityDrawerFragment) community.getSupportFragmentManager().findFragmentById(ViewIds.frame_drawer);
        return f == null ? null : f.binding.channelList;
    }

    /**
     * Drawer rows come in two holder kinds. Channel rows use ChildViewHolder with channelText, and
     * other rows are taken as BindingViewHolder with entityText. Position 3 is read as a group
     * label and position 4 as a channel.
     */
    private static String label(RecyclerView list, int position) {
        RecyclerView.ViewHolder h = row(list, position);
        return h instanceof ChildViewHolder c ? c.getBinding().channelText.getText().toString()
                : ((BindingViewHolder) h).getBinding().entityText.getText().toString();
    }

    @Test
    public void fromHomeTheFirstChannelOpensAndTheDrawerSwitchesToAnother() throws Exception {
        MessageActivity community = openCommunity("asha@example.com", "asha-pass1");
        assertEquals("#general", community.binding.toolbarTitle.getText().toString());
        assertEquals("Foundations of Physics", community.binding.txtSubTitle.getText().toString());
        assertNotNull(message(messages(community), "Welcome to the course channel!"));
        // the drawer, details and audio-room buttons and the composer's attach button can be seen and tapped
        for (ImageView button : new ImageView[] {community.binding.navigationButton2, community.binding.navigationButton,
                community.binding.navBack, CommunityMember.channel(community).binding.buttonAttach}) {
            assertTrue(button.isShown() && button.getWidth() > 0 && button.getHeight() > 0 && button.getDrawable() != null);
        }

        RecyclerView drawer = drawer(community);
        assertEquals("Learners' lounge", label(drawer, 3));
        // The group row is tapped before position 4 is read, and after that tap the test expects
        // #random at 4.
        row(drawer, 3).itemView.performClick();
        assertEquals("#random", label(drawer, 4));
        row(drawer, 4).itemView.performClick();
        until("#random did not open", () -> "#random".equals(community.binding.toolbarTitle.getText().toString())
                && CommunityMember.channel(community) != null);
        assertEquals("Learners' lounge", community.binding.txtSubTitle.getText().toString());
        // #random has no messages yet: it shows its onboarding, until the first message sent there brings the list.
        MessageFragment[] random = new MessageFragment[1];
        // The onboarding viewer must sit in the channel fragment's own onboarding frame and be
        // visible. A fragment that is added but hidden does not end the wait.
        until("#random's onboarding did not show", () -> (random[0] = CommunityMember.channel(community)) != null
                && random[0].getChildFragmentManager().findFragmentById(ViewIds.frame_channels_onboarding) instanceof ChannelGroupViewer o
                && o.getView() != null && o.getView().isShown());
        assertEquals(0, messages(community).getItemCount());
        random[0].binding.messageInput.setText("Hello lounge");
        random[0].binding.buttonSend.performClick();
        until("the first message did not show", () -> message(messages(community), "Hello lounge") != null);
        // The sent text must be the first item, and the message list must then be shown in place
        // of the onboarding.
        assertEquals("Hello lounge", messages(community).getItems().get(0).getText());
        assertTrue(random[0].binding.recyclerMembers.isShown());
    }

    /**
     * Returns the count badge's text when it is visible and "" otherwise, so a hidden badge and an
     * empty one compare the same.
     */
    private static String unread(RecyclerView drawer, int position) {
        ChildViewHolder h = (ChildViewHolder) row(drawer, position);
        return h.getBinding().countText.getVisibility() == View.VISIBLE ? h.getBinding().countText.getText().toString() : "";
    }

    @Test
    public void aChannelCountsWhatCameSinceItWasLastRead() throws Exception {
        MessageActivity community = openCommunity("asha@example.com", "asha-pass1");
        RecyclerView drawer = drawer(community);
        assertEquals("#announcements", label(drawer, 2));
        // Before the channel is opened, its badge counts one message.
        assertEquals("1", unread(drawer, 2));
        row(drawer, 2).itemView.performClick();
        until("#announcements did not open", () -> message(messages(community), "Live class on Friday at 6 pm") != null);
        // Opening the channel clears its badge in the same activity.
        assertEquals("", unread(drawer, 2));

        // The read mark is the backend's: the community opened again counts nothing there, until a new post.
        MessageActivity again = open(MessageActivity.class, new Intent(community, MessageActivity.class));
        // The count must exceed 2 so that position 2 exists before unread() casts its holder.
        until("the drawer did not load", () -> drawer(again) != null && drawer(again).getAdapter() != null && drawer(again).getAdapter().getItemCount() > 2);
        assertEquals("", unread(drawer(again), 2));
        // A second member posts to the channel through their own token. Only a community opened
        // after that post is expected to count it.
        CommunityMember.say(CommunityMember.communityToken("ravi@example.com", "ravi-pass2"), "ch2", "Slides are up");
        MessageActivity later = open(MessageActivity.class, new Intent(community, MessageActivity.class));
        until("the drawer did not load", () -> drawer(later) != null && drawer(later).getAdapter() != null && drawer(later).getAdapter().getItemCount() > 2);
        assertEquals("1", unread(drawer(later), 2));
    }
}
