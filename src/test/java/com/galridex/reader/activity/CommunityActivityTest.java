package com.galridex.reader.activity;

import static org.junit.Assert.assertNotNull;
import static testing.CommunityMember.closeAll;
import static testing.CommunityMember.message;
import static testing.CommunityMember.open;
import static testing.CommunityMember.signIn;
import static testing.CommunityMember.until;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.channels.ChannelListFragment;
import app.community.chat.MessageAdapter;
import backend.Backend;
import com.galridex.reader.home.activities.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import testing.AppTestRunner;

/** The members' community screen (home opens it when the organisation has members' chat but no club): its channel list opens the first channel. */
@RunWith(AppTestRunner.class)
public class CommunityActivityTest {
    @Before
    public void cleanBackend() {
        Backend.get().reset();
    }

    @After
    public void close() {
        closeAll();
    }

    private static ChannelListFragment channels(CommunityActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (f instanceof ChannelListFragment c) return c;
        return null;
    }

    @Test
    public void theChannelListOpensTheFirstChannelsMessages() throws Exception {
        HomeActivity home = open(HomeActivity.class, signIn("asha@example.com", "asha-pass1"));
        CommunityActivity screen = open(CommunityActivity.class, new Intent(home, CommunityActivity.class));
        MessageAdapter[] list = new MessageAdapter[1];
        until("the first channel's messages did not show", () -> {
            ChannelListFragment c = channels(screen);
            if (c == null || c.getContentFragment() == null || c.getContentFragment().getView() == null) return false;
            list[0] = (MessageAdapter) c.getContentFragment().binding.recyclerMembers.getAdapter();
            return message(list[0], "Welcome to the course channel!") != null;
        });
        assertNotNull(message(list[0], "Hi all, where are the formula sheets?"));
    }
}
