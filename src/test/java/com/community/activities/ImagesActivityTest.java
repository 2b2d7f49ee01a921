/*
 * Checks that a message's attachments open in ImagesActivity from the extras AssetFilter sends:
 * the asset list, a start position and the message. Of three assets, only the two images become
 * pages. The sender's name is shown, the next and previous buttons move the pager, and the back
 * button finishes the activity.
 */
package com.community.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.chat.model.Asset;
import app.chat.model.Mention;
import app.chat.model.Message2;

import com.galridex.kautilya.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import testing.AppTestRunner;

/** A message's pictures open in ImagesActivity, as AssetFilter opens them: only images, from the tapped one. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ImagesActivityTest {
    /**
     * Builds an asset whose type decides whether it is an image. The title is used as both title
     * and name and as the last part of its file link, and the other fields are left null.
     */
    private static Asset asset(String type, String title) {
        return new Asset(null, type, title, title, "https://reader-servers.example/readerapi/community/files/" + title, null, null, null, null, null);
    }

    @Test
    public void showsTheMessagesImagesAndPagesThroughThem() {
        Mention sender = new Mention();
        sender.setName("Ravi Menon");
        Message2 message = new Message2();
        message.setUser(sender);
        message.setCreatedAt("2024-03-01T08:00:00.000Z");
        // One of the three assets is not an image, so the pager below must hold 3 − 1 = 2 pages.
        ArrayList<Asset> files = new ArrayList<>(List.of(asset("image", "a.png"), asset("file", "notes.pdf"), asset("image", "b.jpg")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagesActivity.class)
                .putParcelableArrayListExtra("ASSETS", files).putExtra("POSITION", 0).putExtra("MESSAGE", message);
        // setup() takes the activity through create, start and resume, so its views are bound
        // before they are read.
        ImagesActivity activity = Robolectric.buildActivity(ImagesActivity.class, intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.viewPagerMain);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Ravi Menon", ((TextView) activity.findViewById(R.id.txt_name)).getText().toString());
        // With two pages, "next" moves from 0 to 1 and "previous" moves back to 0.
        activity.findViewById(R.id.ib_next).performClick();
        assertEquals(1, pager.getCurrentItem());
        activity.findViewById(R.id.ib_prev).performClick();
        assertEquals(0, pager.getCurrentItem());
        activity.findViewById(R.id.ib_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
