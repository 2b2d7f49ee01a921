package com.belrozo.videobox.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.ptapp.ZMsgProtos;
import com.belrozo.videobox.view.mm.MMFilePreSendView;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testing.AppTestRunner;
import us.zoom.libtools.ZmBaseApplication;
import us.zoom.proguard.ChatPreviewListener;
import us.zoom.proguard.LinkPreviewData;
import us.zoom.proguard.UploadCallback;
import us.zoom.videomeetings.R;

/** The attachment strip of a message being written: pictures, videos, link and chat-app previews, and its caps. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class MultipartFilesAdapterTest {
    private final UploadCallback upload = new UploadCallback() { };
    private final MMFilePreSendView.ClickListener click = new MMFilePreSendView.ClickListener() { };
    private final ChatPreviewListener removed = (view, preview, index) -> { };
    private AppCompatActivity activity;
    private RecyclerView strip;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ZmBaseApplication.setAppContext(activity);
        strip = new RecyclerView(activity);
        activity.setContentView(strip);
    }

    private String file(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        assertTrue(file.createNewFile() || file.isFile());
        return file.getPath();
    }

    private void layout() {
        ShadowLooper.idleMainLooper();
        strip.measure(0, 0);
        strip.layout(0, 0, 2000, 300);
    }

    @Test
    public void attachesPicturesVideosAndLinksAndRemovesAPicture() throws Exception {
        MultipartFilesAdapter adapter = new MultipartFilesAdapter(activity, strip);
        adapter.attachRecyclerView(strip);
        adapter.addSelectedFiles(Arrays.asList(file("board.jpg"), file("lecture.mp4")), Glide.with(activity), 7, false, null, upload);
        adapter.addLinkPreview(new LinkPreviewData("https://notes.example/ch1"), click);
        adapter.notifyDataSetChanged();
        layout();

        assertEquals(3, strip.getChildCount());
        assertTrue(adapter.isUploadPending());
        assertEquals(View.GONE, strip.getChildAt(0).findViewById(R.id.txtDuration).getVisibility());
        assertEquals(View.VISIBLE, strip.getChildAt(1).findViewById(R.id.txtDuration).getVisibility());

        strip.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        layout();
        assertEquals(2, strip.getChildCount());
        assertEquals(1, adapter.getFileCount());
        assertEquals(1, adapter.getLinkPreviewCount());
    }

    @Test
    public void keepsToItsCapsAndSkipsRepeats() throws Exception {
        MultipartFilesAdapter adapter = new MultipartFilesAdapter(activity, strip, 4, 2);
        adapter.addSelectedFiles(Collections.singletonList(file("a.jpg")), Glide.with(activity), 7, false, null, upload);
        adapter.addLinkPreview(new LinkPreviewData("https://notes.example/1"), click);
        adapter.addLinkPreviews(Arrays.asList(new LinkPreviewData("https://notes.example/1"),
                new LinkPreviewData("https://notes.example/2"), new LinkPreviewData("https://notes.example/3"),
                new LinkPreviewData("https://notes.example/4")), click);
        ShadowLooper.idleMainLooper();
        assertEquals("the repeat is skipped and the rest trimmed to the room left", 3, adapter.getLinkPreviewCount());
        assertTrue(adapter.isFull());
        assertEquals("Up to 2 link previews", ShadowToast.getTextOfLatestToast());

        ZMsgProtos.ChatAppMessagePreview card = ZMsgProtos.ChatAppMessagePreview.newBuilder().setTitle("Quiz").build();
        adapter.clear();
        adapter.addChatPreviews(Arrays.asList(card, card, card), true, removed);
        assertEquals("more chat cards than their cap are refused whole", 0, adapter.getChatPreviewCount());
        adapter.addChatPreview(card, true, removed);
        adapter.addChatPreview(card, true, removed);
        assertEquals("a card with the same title is added once", 1, adapter.getChatPreviewCount());
    }
}
