package com.galridex.reader.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.galridex.kautilya.reader.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import backend.Backend;
import testing.AppTestRunner;
import testing.Start;

/** The organisation's own pages that the drawer opens: about us, contact us and FAQ. */
@RunWith(AppTestRunner.class)
public class AboutUsActivityTest {
    @Before
    public void cleanBackend() {
        Backend.get().reset();
    }

    @Test
    public void aboutContactAndFaqShowTheOrganisationsPages() throws Exception {
        Start.signIn("asha@example.com", "asha-pass1");
        assertPage(Robolectric.buildActivity(AboutUsActivity.class).setup().get(), R.string.aboutus, "/aboutus", "teaches school subjects");
        assertPage(Robolectric.buildActivity(ContactUsActivity.class).setup().get(), R.string.contactus, "/contactus", "help@demo.example");
        assertPage(Robolectric.buildActivity(FaqActivity.class).setup().get(), R.string.faqs, "/faqs", "reset my password");
    }

    /** The screen's title, and the page its web view loads as the backend answers it. */
    private static void assertPage(Activity screen, int title, String path, String text) throws Exception {
        assertEquals(screen.getString(title), ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
        String url = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("https://demo.example" + path + "?mobile", url);
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("Demo Academy") && page.contains(text));
        }
    }
}
