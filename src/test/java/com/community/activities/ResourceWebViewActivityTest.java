/*
 * Checks how ResourceWebViewActivity loads the link passed in its RESOURCE_LINK extra. A PDF link
 * is wrapped into the document viewer's embed address, with its space encoded. A link without a
 * scheme is loaded with https added. Tapping the title finishes the activity, and a missing link
 * finishes it during creation.
 */
package com.community.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.galridex.kautilya.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;

/** A file or link opens in ResourceWebViewActivity: PDFs through the document viewer, pages as they are. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ResourceWebViewActivityTest {
    /**
     * Builds and fully starts the activity with only the RESOURCE_LINK extra set.
     */
    private ResourceWebViewActivity open(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceWebViewActivity.class).putExtra("RESOURCE_LINK", link);
        return Robolectric.buildActivity(ResourceWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void pdfGoesThroughTheDocumentViewerAndBareLinksGetHttps() {
        ResourceWebViewActivity pdf = open("https://reader-servers.example/files/course notes.pdf");
        // The space in "course notes.pdf" must become "%20" inside the embedded url parameter,
        // while the rest of the link is kept as given.
        assertEquals("https://docs.google.com/gview?embedded=true&url=https://reader-servers.example/files/course%20notes.pdf",
                shadowOf((WebView) pdf.findViewById(R.id.webview)).getLastLoadedUrl());
        ResourceWebViewActivity page = open("demo.example/aboutus");
        assertEquals("https://demo.example/aboutus", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.findViewById(R.id.txt_title).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void noLinkClosesAtOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceWebViewActivity.class);
        // Only create() is run, because the activity is expected to finish there with no link. The
        // finishing flag is read straight after creation.
        assertTrue(Robolectric.buildActivity(ResourceWebViewActivity.class, intent).create().get().isFinishing());
    }
}
