/*
 * Checks the drawer's web pages after a sign-in, with the backend reset before each test.
 * assertPage ties each screen's title string to the URL its web view loads. It then fetches that
 * URL itself, so the page content is checked from the backend's answer. The two contact tests
 * drive the page's file input through the WebChromeClient with IMAGE_INPUT. One returns a gallery
 * pick through the activity result. The other writes a shot through the content address offered in
 * the chooser and reads the file that reaches the callback.
 */
package com.galridex.reader.home.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.galridex.kautilya.reader.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import testing.AppTestRunner;
import testing.Start;

/** The organisation's own pages that the drawer opens: about us, contact us and FAQ. */
@RunWith(AppTestRunner.class)
public class AboutUsActivityTest {
    @Before
    public void cleanBackend() {
        // The reset keeps state posted by one test, such as a session, from reaching the next.
        Backend.get().reset();
    }

    @Test
    public void aboutContactAndFaqShowTheOrganisationsPages() throws Exception {
        Start.signIn("asha@example.com", "asha-pass1");
        assertPage(Robolectric.buildActivity(AboutUsActivity.class).setup().get(), R.string.aboutus, "/aboutus", "teaches school subjects");
        assertPage(Robolectric.buildActivity(ContactUsActivity.class).setup().get(), R.string.contactus, "/contactus", "help@demo.example");
        assertPage(Robolectric.buildActivity(FaqActivity.class).setup().get(), R.string.faqs, "/faqs", "reset my password");
    }

    @Test
    public void aFileChosenForTheContactFormReachesThePage() throws Exception {
        Start.signIn("asha@example.com", "asha-pass1");
        // Both permissions are granted up front, so the screen goes straight to its chooser
        // instead of asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        WebView page = contact.findViewById(R.id.webview);
        // A one-slot array lets the callback lambda keep the Uris it is handed, because a lambda
        // can capture only effectively final locals.
        Uri[][] given = new Uri[1][];
        // the page's file input asks for an image
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> given[0] = uris, IMAGE_INPUT));
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The result is delivered for the very intent the screen started, which is how the
        // activity matches it; the picked Uri comes back as the result's data.
        shadowOf(contact).receiveResult(shadowOf(contact).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, given[0]);
    }

    @Test
    public void aPhotoTakenForTheContactFormReachesThePage() throws Exception {
        Start.signIn("asha@example.com", "asha-pass1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // A camera app is registered with an ACTION_IMAGE_CAPTURE filter in the DEFAULT category,
        // so a capture intent resolves to it and the chooser can offer a camera option.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        WebView page = contact.findViewById(R.id.webview);
        Uri[][] given = new Uri[1][];
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> given[0] = uris, IMAGE_INPUT);
        Intent chooser = shadowOf(contact).getNextStartedActivityForResult().intent;
        // The capture intent is the first of the chooser's initial intents, and its EXTRA_OUTPUT
        // names where the shot must be written.
        Uri output = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera, another app, can write the shot only through a content address the app grants it
        assertEquals("content", output.getScheme());
        // The test writes the bytes through the resolver as the camera would, then replies
        // RESULT_OK with no data intent, so the screen must take the shot from the output address.
        try (OutputStream shot = contact.getContentResolver().openOutputStream(output)) {
            shot.write("jpeg".getBytes(StandardCharsets.UTF_8));
        }
        shadowOf(contact).receiveResult(chooser, Activity.RESULT_OK, null);
        // The Uri the page gets is read as a file path, so it must point at the same storage the
        // content address wrote to.
        assertEquals("jpeg", Files.readString(Paths.get(given[0][0].getPath())));
    }

    /** A page's file input that asks for an image. */
    private static final WebChromeClient.FileChooserParams IMAGE_INPUT = new WebChromeClient.FileChooserParams() {
        // Only the mode and the accepted types carry values; createIntent returns null, so any
        // chooser the tests read is one the screen builds itself.
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return null; }
    };

    /** The screen's title, and the page its web view loads as the backend answers it. */
    private static void assertPage(Activity screen, int title, String path, String text) throws Exception {
        assertEquals(screen.getString(title), ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
        String url = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
        // Each page is the organisation's address plus the path, with a trailing ?mobile query.
        assertEquals("https://demo.example" + path + "?mobile", url);
        // The test fetches the page again so its content can be checked for the organisation's
        // name and the page's own text.
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("Demo Academy") && page.contains(text));
        }
    }
}
