/*
 * A Robolectric test through the community screens. It signs in and opens a channel, finds the
 * message "Thanks for the notes" among the adapter's items, and taps the first file attached to
 * it. The resource viewer that opens is expected to load the file through an embedded
 * document-viewer address.
 */
package app.adapters2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.CommunityMember.channel;
import static testing.CommunityMember.closeAll;
import static testing.CommunityMember.message;
import static testing.CommunityMember.messages;
import static testing.CommunityMember.open;
import static testing.CommunityMember.openCommunity;
import static testing.CommunityMember.row;
import static testing.CommunityMember.started;

import android.webkit.WebView;

import app.community.chat.MessageAdapter;
import backend.Backend;
import com.community.activities.MessageActivity;
import com.community.activities.ResourceWebViewActivity;
import com.galridex.kautilya.reader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import testing.AppTestRunner;

/** A document sent in a channel opens in the resource viewer. */
@RunWith(AppTestRunner.class)
public class FileListAdapterTest {
    @Before
    public void cleanBackend() {
        // The backend is reset before each test, so the seeded channel and its messages start the
        // same every time.
        Backend.get().reset();
    }

    @After
    public void close() {
        // Activities opened by the helpers are closed after each test, so none carries over into
        // the next one.
        closeAll();
    }

    @Test
    public void aMessagesDocumentOpensInTheResourceViewer() throws Exception {
        MessageActivity community = openCommunity("asha@example.com", "asha-pass1");
        MessageAdapter list = messages(community);
        // The message's index in the adapter's items is also its position in the channel's
        // recycler, so the row found there belongs to that message.
        MessageAdapter.MessageViewHolder shown = (MessageAdapter.MessageViewHolder) row(channel(community).binding.recyclerMembers,
                list.getItems().indexOf(message(list, "Thanks for the notes")));
        // Each message row has its own list of files, and the document is the first one in it.
        FileListAdapter.FileViewHolder file = (FileListAdapter.FileViewHolder) row(shown.getBinding().filesList, 0);
        assertEquals("notes.pdf", file.getBinding().thirdText.getText().toString());
        file.getBinding().thirdCard.performClick();
        // The activity that the tap started is taken from the community screen and brought up as
        // the resource viewer.
        ResourceWebViewActivity viewer = open(ResourceWebViewActivity.class, started(community));
        assertEquals("https://docs.google.com/gview?embedded=true&url=https://reader-servers.example/readerapi/community/files/seed/notes.pdf",
                shadowOf((WebView) viewer.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
