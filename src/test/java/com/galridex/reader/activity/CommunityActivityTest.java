/*
 * Exercises CommunityActivity as reached through home's community tab, with the CommunityMember
 * helpers signing in, opening screens and polling. Each test gives a user some access in the
 * backend, opens the screen as that user, then polls the screen's fragment manager through shown
 * until the expected fragment appears. The backend is reset before each test, and closeAll runs
 * after each one, whether it passed or failed.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static testing.CommunityMember.closeAll;
import static testing.CommunityMember.message;
import static testing.CommunityMember.open;
import static testing.CommunityMember.signIn;
import static testing.CommunityMember.until;

import androidx.fragment.app.Fragment;

import app.channels.ChannelListFragment;
import app.community.chat.MessageAdapter;
import app.membership.CommunityLockedFragment;
import backend.Accounts;
import backend.Backend;
import backend.Organisation;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import testing.AppTestRunner;
import testing.Screens;

/** The members' community screen (home opens it when the organisation has members' chat but no club): its channel list opens the first channel; a member whose plan has no channels sees the locked page. */
@RunWith(AppTestRunner.class)
public class CommunityActivityTest {
    @Before
    public void cleanBackend() {
        Backend.get().reset();
        // orgCommunityEnabled is set to false, and the tests rely on the community tab then
        // opening CommunityActivity.
        Backend.get().module(Organisation.class).set("org1", "orgCommunityEnabled", "false");
    }

    @After
    public void close() {
        closeAll();
    }

    /**
     * Returns the first fragment in the manager that is an instance of type, subclasses included,
     * or null when there is none.
     */
    private static <F extends Fragment> F shown(CommunityActivity screen, Class<F> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** Signs in and taps home's community tab; returns the community screen it opens. */
    private static CommunityActivity fromCommunityTab(String email, String password) throws InterruptedException {
        // Selecting the nav item the way a tap would makes home start the community screen, and
        // that intent is then opened as an activity.
        HomeActivity home = open(HomeActivity.class, signIn(email, password));
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.community);
        return open(CommunityActivity.class, Screens.nextScreen(home, CommunityActivity.class));
    }

    @Test
    public void theChannelListOpensTheFirstChannelsMessages() throws Exception {
        // u1 gets userCommunityChatAccess, so the channel list is expected rather than the locked
        // page.
        Backend.get().module(Accounts.class).user("u1").addProperty("userCommunityChatAccess", true);
        CommunityActivity screen = fromCommunityTab("asha@example.com", "asha-pass1");
        // A one-element array, so that the polling lambda can hand the adapter out.
        MessageAdapter[] list = new MessageAdapter[1];
        until("the first channel's messages did not show", () -> {
            ChannelListFragment c = shown(screen, ChannelListFragment.class);
            // The list fragment, its content fragment and that fragment's view each come into
            // being at different times, so each one is checked before it is used.
            if (c == null || c.getContentFragment() == null || c.getContentFragment().getView() == null) return false;
            list[0] = (MessageAdapter) c.getContentFragment().binding.recyclerMembers.getAdapter();
            return message(list[0], "Welcome to the course channel!") != null;
        });
        // The second message is checked without polling, in the same adapter that already holds
        // the first.
        assertNotNull(message(list[0], "Hi all, where are the formula sheets?"));
    }

    @Test
    public void aMemberWhosePlanHasNoChannelsSeesTheLockedPage() throws Exception {
        // A running membership, with no userCommunityChatAccess flag set on this user.
        JsonObject membership = new JsonObject();
        membership.addProperty("status", "Running");
        Backend.get().module(Accounts.class).user("u2").add("membership", membership);
        CommunityActivity screen = fromCommunityTab("ravi@example.com", "ravi-pass2");
        until("no locked page", () -> shown(screen, CommunityLockedFragment.class) != null);
        // The locked page is shown in place of the channel list, not beside it.
        assertNull(shown(screen, ChannelListFragment.class));
    }
}
