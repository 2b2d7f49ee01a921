/*
 * Signs in a buyer and checks the home screen's tabs. The library must list her courses with
 * titles, and the community tab must show a community fragment nesting the forum, whose All tab
 * lists a question while her Mine tab shows its empty state. A second test posts a channel-message
 * push through the notification helper and opens the intent it carries. The locked community page
 * it leads to must offer the membership plans. Two helpers walk fragment trees: find searches
 * recursively, and feed reads one forum tab.
 */
package app.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.fragments.DiscussionsFeedFragment;
import app.fragments.MyCoursesFragment;
import app.ids.ViewIds;
import app.util.NotificationHelper;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.CommunityActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import backend.Backend;
import backend.Organisation;
import testing.AppTestRunner;
import testing.Buyer;
import testing.Screens;

/** Home's library and community tabs, and the community page of a plan without members' chat. */
@RunWith(AppTestRunner.class)
public class CommunityFragmentTest {
    @Before
    public void fresh() {
        Backend.get().reset();
    }

    @Test
    public void libraryListsHerCoursesAndWithoutTheClubCommunityShowsTheForum() throws Exception {
        // With this setting "false" the community tab is expected to show the forum.
        Backend.get().module(Organisation.class).set("org1", "orgCommunityEnabled", "false");
        FragmentActivity home = (FragmentActivity) Buyer.home();

        home.findViewById(R.id.library).performClick();
        // Waits for a first row with a non-empty title, so a list bound without data does not
        // pass.
        Screens.waitFor("the library lists no course", () -> {
            Fragment courses = find(home.getSupportFragmentManager().getFragments(), MyCoursesFragment.class);
            RecyclerView list = courses == null || courses.getView() == null ? null : courses.getView().findViewById(R.id.course_items_list);
            return list != null && list.getChildCount() > 0
                    && ((TextView) list.getChildAt(0).findViewById(R.id.course_item_title)).getText().length() > 0;
        });

        home.findViewById(R.id.community).performClick();
        // instanceof is false while the container is still empty, so this also waits for the tab
        // to open.
        Screens.waitFor("the community tab shows no community", () -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof CommunityFragment);
        Fragment community = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // The forum sits in the community fragment's child manager, under the same container id as
        // the activity's.
        Screens.waitFor("the community shows no forum", () -> community.getChildFragmentManager().findFragmentById(R.id.frame_container) instanceof DiscussionsFeedFragment);
        assertEquals(home.getString(R.string.community), ((TextView) community.requireView().findViewById(ViewIds.txt_title)).getText().toString());

        // the forum's All tab lists another learner's question; her own (Mine) has none yet
        Fragment forum = community.getChildFragmentManager().findFragmentById(R.id.frame_container);
        // The forum's tabs load on their own, so both checks poll until the expected text appears.
        Screens.waitFor("the forum lists no question", () -> feed(forum, "All").contains("heavier pendulum"));
        Screens.waitFor("her own feed is not empty", () -> feed(forum, "Mine").equals("empty"));
    }

    /** The question texts a forum tab lists, or "empty" once it shows that it has none. */
    private static String feed(Fragment forum, String type) {
        // Picks the child tab whose FEED_TYPE argument equals type, skipping tabs that have no
        // view yet.
        for (Fragment tab : forum.getChildFragmentManager().getFragments()) {
            if (tab.getView() == null || !type.equals(tab.requireArguments().getString("FEED_TYPE"))) continue;
            // A visible no-data view takes precedence over whatever the list holds.
            if (tab.requireView().findViewById(R.id.no_data_view).getVisibility() == View.VISIBLE) return "empty";
            RecyclerView list = tab.requireView().findViewById(R.id.discussion_vertical_list);
            StringBuilder texts = new StringBuilder();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView question = list.getChildAt(i).findViewById(R.id.txt_question);
                // Rows without a question view are skipped; each question ends with a newline.
                if (question != null) texts.append(question.getText()).append('\n');
            }
            return texts.toString();
        }
        // Returns "" when no matching tab has a view yet, which is distinct from "empty", so the
        // waits keep polling.
        return "";
    }

    @Test
    public void aChannelNotificationWithoutMembersChatShowsTheLockedPageThatOffersMembership() throws Exception {
        Organisation org = Backend.get().module(Organisation.class);
        org.set("org1", "orgCommunityEnabled", "false");
        // Both community features are off, which the test expects to lead to the locked page.
        org.set("org1", "memberChatEnabled", "false");
        Activity home = Buyer.home();

        // A data-only message whose category is channelMessage; the helper posts it to the system
        // notification manager.
        NotificationHelper.INSTANCE.showRemoteNotification(home, new RemoteMessage.Builder("demo@fcm")
                .addData("title", "Ravi Menon").addData("body", "See you at the session").addData("category", "channelMessage").build());
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric's shadow records every posted notification; the first one is this message's.
        Notification posted = Shadows.shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Ravi Menon", Shadows.shadowOf(posted).getContentTitle().toString());
        // The shadow of the pending intent exposes the intent it would launch, without firing it.
        android.content.Intent opens = Shadows.shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(CommunityActivity.class.getName(), opens.getComponent().getClassName());

        // Starts the community screen directly with that intent, as tapping the notification
        // would.
        FragmentActivity community = Robolectric.buildActivity(CommunityActivity.class, opens).setup().get();
        Screens.waitFor("no locked page", () -> find(community.getSupportFragmentManager().getFragments(), CommunityLockedFragment.class) != null);
        View page = find(community.getSupportFragmentManager().getFragments(), CommunityLockedFragment.class).requireView();
        page.findViewById(ViewIds.btn_become_member).performClick();
        Screens.waitFor("no membership offer", () -> find(community.getSupportFragmentManager().getFragments(), MembershipPlanDialog.class) != null);
        assertTrue(((TextView) page.findViewById(ViewIds.txt_title)).getText().length() > 0);
    }

    /**
     * Depth first: tests each fragment, then recurses into its children, and returns the first
     * match in that order, or null if none. Only added fragments are descended into, since an
     * unattached fragment's child manager throws.
     */
    private static <F extends Fragment> F find(Iterable<Fragment> fragments, Class<F> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
            F inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }
}
