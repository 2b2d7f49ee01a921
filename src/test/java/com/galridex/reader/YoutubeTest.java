/*
 * Checks that the Youtube activity loads the embed address with autoplay into its WebView and
 * sizes that view to a third of the display height.
 */
package com.galridex.reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.galridex.kautilya.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;

@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class YoutubeTest {
    @Test
    public void playsTheEmbeddedVideoInAThirdOfTheScreen() {
        Youtube activity = Robolectric.buildActivity(Youtube.class).setup().get();
        // Running the main looper's pending work lets anything posted during setup, such as
        // loading the page or setting the height, happen before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = activity.findViewById(R.id.youtube_player_view);
        assertEquals("https://www.youtube.com/embed/VjBWJZL_eso?autoplay=1", shadowOf(webView).getLastLoadedUrl());
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // This is integer division, so a display 1920 pixels high gives a height of 640.
        assertEquals(height / 3, webView.getLayoutParams().height);
    }
}
