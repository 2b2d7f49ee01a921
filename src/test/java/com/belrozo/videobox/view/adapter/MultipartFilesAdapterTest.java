/*
 * Checks MultipartFilesAdapter, the strip of attachments and previews shown while a message is
 * written. Two tests drive it through the meeting chat: they attach files by feeding the chat a
 * picker result, type links, delete items and send. The last test builds an adapter directly over
 * a bare RecyclerView in a plain activity and checks its caps and repeat handling. In the chat
 * strip, files come first and link previews after them, so child 0 and child 1 are the two files
 * and child 2 is the first preview.
 */
package com.belrozo.videobox.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MeetingScreens.idle;
import static testing.MeetingScreens.join;
import static testing.MeetingScreens.leaveMeetings;
import static testing.MeetingScreens.openChat;
import static testing.MeetingScreens.pick;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.ptapp.ZMsgProtos;
import com.belrozo.videobox.view.mm.MMFilePreSendView;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testing.AppTestRunner;
import testing.Screens;
import us.zoom.libtools.ZmBaseApplication;
import us.zoom.proguard.ChatPreviewListener;
import us.zoom.proguard.LinkPreviewData;
import us.zoom.proguard.UploadCallback;
import us.zoom.videomeetings.R;

/** The attachment strip of a message being written: pictures, videos, link and chat-app previews, and its caps. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class MultipartFilesAdapterTest {
    /**
     * These callbacks do nothing, because the tests check only counts, views and toasts.
     */
    private final UploadCallback upload = new UploadCallback() { };
    private final MMFilePreSendView.ClickListener click = new MMFilePreSendView.ClickListener() { };
    private final ChatPreviewListener removed = (view, preview, index) -> { };
    private AppCompatActivity activity;
    private RecyclerView strip;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The bare activity also serves as the app-wide context for the directly built adapter.
        ZmBaseApplication.setAppContext(activity);
        strip = new RecyclerView(activity);
        activity.setContentView(strip);
    }

    private String file(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        // createNewFile returns false when the file already exists, so the isFile test keeps a
        // rerun from failing.
        assertTrue(file.createNewFile() || file.isFile());
        return file.getPath();
    }

    @After
    public void leave() {
        // The chat tests joined a meeting, so leaving here keeps that meeting out of the next
        // test.
        leaveMeetings();
    }

    /** Attaches the file from the chat's More button, as the system's picker hands it back. */
    private static void attach(SimpleActivity chat, File file) {
        chat.findViewById(R.id.btnChatActions).performClick();
        pick("Attach a picture or video");
        Intent request = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The chat must ask for content with ACTION_GET_CONTENT, and the reply below is delivered
        // to that same request.
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // The file's URI comes back as the picker's result with RESULT_OK, as the system picker
        // would return it.
        shadowOf(chat).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private static RecyclerView attachments(SimpleActivity chat) {
        // This runs the main looper's tasks due within the next second before the strip is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView strip = chat.findViewById(R.id.chatAttachments);
        strip.measure(0, 0);
        // Measuring and laying the strip out at 2000 by 300 makes the RecyclerView create its
        // child views; without it getChildAt has nothing to return.
        strip.layout(0, 0, 2000, 300);
        return strip;
    }

    @Test
    public void theChatAttachesPicturesAndVideosPreviewsTypedLinksOnceAndSendsThem() throws Exception {
        SimpleActivity chat = openChat(join("8345512", "Asha").get());
        File picked = new File(chat.getFilesDir(), "picked");
        assertTrue(picked.mkdirs() || picked.isDirectory());
        File board = new File(picked, "board.jpg");
        File lecture = new File(picked, "lecture.mp4");
        assertTrue(board.createNewFile() || board.isFile());
        assertTrue(lecture.createNewFile() || lecture.isFile());
        attach(chat, board);
        attach(chat, lecture);
        EditText compose = chat.findViewById(R.id.edtChatMessage);
        compose.setText("Notes: https://notes.example/ch1");
        // This first read lets ch1 be previewed before ch2 is typed, so the second text tests that
        // ch1 is not previewed twice.
        attachments(chat);
        compose.setText("Notes: https://notes.example/ch1 and https://notes.example/ch2");
        RecyclerView strip = attachments(chat);

        MultipartFilesAdapter adapter = (MultipartFilesAdapter) strip.getAdapter();
        assertEquals(2, adapter.getFileCount());
        assertEquals("a link previewed already is not previewed again", 2, adapter.getLinkPreviewCount());
        assertEquals(View.GONE, strip.getChildAt(0).findViewById(R.id.txtDuration).getVisibility());
        // The picture at child 0 has no duration shown and the video at child 1 does.
        assertEquals(View.VISIBLE, strip.getChildAt(1).findViewById(R.id.txtDuration).getVisibility());
        assertEquals("https://notes.example/ch1\n", Screens.texts(strip.getChildAt(2)));

        // Deleting the picture takes the file count from 2 to 1.
        strip.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        assertEquals(1, adapter.getFileCount());
        chat.findViewById(R.id.btnChatSend).performClick();
        idle();
        // Sending posts the remaining file as its own message before the text, and the links stay
        // only in the text.
        assertEquals("Asha: lecture.mp4\nAsha: Notes: https://notes.example/ch1 and https://notes.example/ch2\n",
                Screens.texts(chat.findViewById(R.id.chatMessages)));
        // After sending, the strip holds nothing.
        assertEquals(0, attachments(chat).getAdapter().getItemCount());
    }

    @Test
    public void aPictureTakenOffTheMessageCanBeAttachedAgain() throws Exception {
        SimpleActivity chat = openChat(join("8345512", "Asha").get());
        File board = new File(chat.getFilesDir(), "board.jpg");
        File lecture = new File(chat.getFilesDir(), "lecture.mp4");
        assertTrue(board.createNewFile() || board.isFile());
        assertTrue(lecture.createNewFile() || lecture.isFile());
        attach(chat, board);
        attach(chat, lecture);
        attachments(chat).getChildAt(0).findViewById(R.id.iv_delete).performClick();
        // The removed picture is accepted again, so deleting it also drops it from the repeat
        // check, and the count is back to 2.
        attach(chat, board);
        assertEquals(2, ((MultipartFilesAdapter) attachments(chat).getAdapter()).getFileCount());
    }

    @Test
    public void keepsToItsCapsAndSkipsRepeats() throws Exception {
        // The tests below expect 4 as the cap shared by files and link previews, and 2 as the
        // chat-card cap.
        MultipartFilesAdapter adapter = new MultipartFilesAdapter(activity, strip, 4, 2);
        adapter.addSelectedFiles(Collections.singletonList(file("a.jpg")), Glide.with(activity), 7, false, null, upload);
        adapter.addLinkPreview(new LinkPreviewData("https://notes.example/1"), click);
        // Traced: a.jpg and link 1 already fill 2 of the 4 places; link 1 is skipped as a repeat,
        // links 2 and 3 fill the last two, and link 4 is trimmed, leaving 3 previews and a full
        // strip.
        adapter.addLinkPreviews(Arrays.asList(new LinkPreviewData("https://notes.example/1"),
                new LinkPreviewData("https://notes.example/2"), new LinkPreviewData("https://notes.example/3"),
                new LinkPreviewData("https://notes.example/4")), click);
        // Idling shows the toast posted when the list was trimmed.
        ShadowLooper.idleMainLooper();
        assertEquals("the repeat is skipped and the rest trimmed to the room left", 3, adapter.getLinkPreviewCount());
        assertTrue(adapter.isFull());
        assertEquals("Up to 4 link previews", ShadowToast.getTextOfLatestToast());

        ZMsgProtos.ChatAppMessagePreview card = ZMsgProtos.ChatAppMessagePreview.newBuilder().setTitle("Quiz").build();
        // Clearing first keeps the files and links out of the chat-card checks.
        adapter.clear();
        // Three cards are over the cap of 2, so the whole batch is refused rather than cut down.
        adapter.addChatPreviews(Arrays.asList(card, card, card), true, removed);
        assertEquals("more chat cards than their cap are refused whole", 0, adapter.getChatPreviewCount());
        adapter.addChatPreview(card, true, removed);
        adapter.addChatPreview(card, true, removed);
        assertEquals("a card with the same title is added once", 1, adapter.getChatPreviewCount());
    }
}
