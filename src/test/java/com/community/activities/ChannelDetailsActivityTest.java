/*
 * Drives the channel details screen under Robolectric, from the moment a signed-in member taps the
 * channel header. The details activity is built from the intent that tap started. Its title and
 * description are checked first. The test then waits for the members page to list three rows, taps
 * the third to open its member sheet, switches the pager to the files page and reads the first
 * entry of its adapter. Pages are looked up in the fragment manager on each poll, because they
 * only count once their view exists.
 */
package com.community.activities;

import static org.junit.Assert.assertEquals;
import static testing.CommunityMember.closeAll;
import static testing.CommunityMember.open;
import static testing.CommunityMember.openCommunity;
import static testing.CommunityMember.row;
import static testing.CommunityMember.started;
import static testing.CommunityMember.until;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters2.FilesAdapter;
import app.attachments.ChannelMemberDialog;
import app.attachments.MembersFragment;
import app.attachments.RecentFilesFragment;
import backend.Backend;
import com.galridex.kautilya.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import testing.AppTestRunner;

/** A channel's details, opened from its header: what it is, its members (a tap shows one) and its recent files. */
@RunWith(AppTestRunner.class)
public class ChannelDetailsActivityTest {
    @Before
    public void cleanBackend() {
        // Runs before every test so state one test left in the shared Backend, such as posts or
        // read marks, does not leak into the next.
        Backend.get().reset();
    }

    @After
    public void close() {
        // Closes the activities the CommunityMember helpers opened, so the next test starts with
        // none left over.
        closeAll();
    }

    /**
     * Returns the first fragment of the given type that already has a view, or null, so callers
     * can keep polling through until() until the pager has built that page.
     */
    private static <T extends Fragment> T page(ChannelDetailsActivity details, Class<T> type) {
        for (Fragment f : details.getSupportFragmentManager().getFragments()) if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        return null;
    }

    @Test
    public void theHeaderOpensTheChannelsMembersAndFiles() throws Exception {
        MessageActivity community = openCommunity("asha@example.com", "asha-pass1");
        community.binding.navigationButton.performClick();
        // The details screen is opened from the intent the header tap started, so it receives
        // whatever channel extras that tap sent.
        ChannelDetailsActivity details = open(ChannelDetailsActivity.class, started(community));
        assertEquals("#general", details.binding.txtTitle.getText().toString());
        assertEquals("Say hello and talk about the course", details.binding.txtDescription.getText().toString());

        // page() is called again inside the same check because it returns null until the members
        // page exists. The count of 3 guards the loop below, which reads rows 0 to 2.
        until("no members", () -> page(details, MembersFragment.class) != null
                && page(details, MembersFragment.class).binding.rvMembers.getAdapter().getItemCount() == 3);
        RecyclerView members = page(details, MembersFragment.class).binding.rvMembers;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) names.add(((TextView) row(members, i).itemView.findViewById(R.id.txt_name)).getText().toString());
        assertEquals(List.of("Asha Rao", "Ravi Menon", "Meera Das"), names);
        // The sheet is matched by its tag and by showing the tapped row's name, so a sheet for
        // another member would not satisfy the wait.
        row(members, 2).itemView.performClick();
        until("the member sheet did not open", () -> details.getSupportFragmentManager().findFragmentByTag("tag_sheet_transaction_fragment")
                instanceof ChannelMemberDialog d && d.getView() != null && "Meera Das".equals(d.binding.textView.getText().toString()));

        // Moving the pager to index 1 builds the files page. Its list gets an adapter later, so
        // the test waits for a non-null adapter before casting it.
        details.binding.viewPager.setCurrentItem(1);
        until("no files", () -> page(details, RecentFilesFragment.class) != null
                && page(details, RecentFilesFragment.class).binding.recyclerList.getAdapter() != null);
        FilesAdapter files = (FilesAdapter) page(details, RecentFilesFragment.class).binding.recyclerList.getAdapter();
        assertEquals("notes.pdf", files.getFilesList().get(0).getTitle());
    }
}
