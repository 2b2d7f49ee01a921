/*
 * Checks that VideoActivity plays the link from its RESOURCE_LINK extra unchanged and that tapping
 * the card container finishes it.
 */
package com.community.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.VideoView;

import com.galridex.kautilya.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;

/** A video attachment plays in VideoActivity, opened as AssetFilter opens it. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class VideoActivityTest {
    @Test
    public void playsTheAttachedVideoAndClosesOnTap() {
        String url = "https://reader-servers.example/readerapi/community/files/k1/clip.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("RESOURCE_LINK", url);
        // setup() runs the lifecycle through resume, so playback is expected to have started by
        // the time the view is read.
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        VideoView video = activity.findViewById(R.id.videoView);
        // The video URI must equal the extra exactly, with no rewriting of the link.
        assertEquals(url, shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        // The card container is the tap target that closes the screen.
        activity.binding.cardContainer.performClick();
        assertTrue(activity.isFinishing());
    }
}
