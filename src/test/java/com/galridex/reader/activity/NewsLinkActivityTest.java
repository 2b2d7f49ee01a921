/*
 * Checks that the link screen titles its toolbar from the TITLE extra and loads the intent's data
 * URI into its web view unchanged, including the query string.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.galridex.kautilya.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;

/**
 * Swaps the manifest's application class for the plain Android one, so the screen must set itself
 * up without it.
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class NewsLinkActivityTest {
    @Test
    public void showsTheLinkedPageUnderItsTitle() {
        // The URL is passed as the intent's data, not as an extra, and must come back verbatim
        // from getLastLoadedUrl.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsLinkActivity.class)
                .putExtra("TITLE", "Reset password")
                .setData(Uri.parse("https://demo.example/password/reset?mobile=true"));
        NewsLinkActivity activity = Robolectric.buildActivity(NewsLinkActivity.class, intent).setup().get();
        assertEquals("Reset password", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("https://demo.example/password/reset?mobile=true",
                shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
