/*
 * Sets the organisation's offer banner to six links, builds the offer pager adapter on a bare
 * AppCompatActivity, and taps each offer's image to see where link routing sends it. Web links
 * open WebviewActivity, and a page on the organisation's own site also gets mobile=true added. A
 * video site link leaves the app through ACTION_VIEW, and the store link opens home at the STORE
 * tab. The my-courses link is refused with a toast for a signed-out user, and an empty link starts
 * nothing. A third test checks that the form page's WebView grants a capture request from one
 * origin and denies one from another.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.adapters.OffersPagerAdapter;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Organisation;
import testing.AppTestRunner;
import testing.Start;

/** Links the app hands to its link routing (Utility.handleAppLink): a web page opens in WebviewActivity. */
@RunWith(AppTestRunner.class)
public class WebviewActivityTest {
    /**
     * A host activity that only carries the offer fragments and records the screens they start.
     */
    private AppCompatActivity store;
    private OffersPagerAdapter offers;

    @Before
    public void offersWithLinks() throws Exception {
        // The backend is reset before setting the options, so only these six offers exist.
        Backend.get().reset();
        // The offers take positions 0 to 5 in the order listed here, and tapOffer uses those
        // positions.
        Backend.get().module(Organisation.class).set("org1", "androidOptions",
                "{\"landingScreen\": \"store\", \"offerFields\": ["
                + "{\"imageUrl\": \"/offers/news.png\", \"url\": \"https://news.example/summer-courses\"},"
                + "{\"imageUrl\": \"/offers/page.png\", \"url\": \"https://demo.example/s/pages/scholarship?lang=en\"},"
                + "{\"imageUrl\": \"/offers/video.png\", \"url\": \"https://www.youtube.com/watch?v=intro\"},"
                + "{\"imageUrl\": \"/offers/store.png\", \"url\": \"https://demo.example/s/store\"},"
                + "{\"imageUrl\": \"/offers/mine.png\", \"url\": \"https://demo.example/s/mycourses\"},"
                + "{\"imageUrl\": \"/offers/none.png\", \"url\": \"\"}]}");
        Start.launcher();
        // the store's offer banner, as HomeScreenActivity and the store fragment build it
        store = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        offers = new OffersPagerAdapter(store.getSupportFragmentManager(), store, 1f);
    }

    /** Taps the offer's picture and returns the screen it opened (null when none). */
    private Intent tapOffer(int position) {
        Fragment offer = offers.getItem(position);
        // commitNow attaches the fragment at once, so its image exists to be clicked.
        store.getSupportFragmentManager().beginTransaction().add(android.R.id.content, offer).commitNow();
        offer.requireView().findViewById(R.id.offer_image).performClick();
        // Idling the main looper runs any work the click posted before the started screen is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent out of the queue, so each tap sees only what it
        // started itself, or null when it started nothing.
        return shadowOf(store).getNextStartedActivity();
    }

    @Test
    public void anOfferLinkingToAWebPageOpensItInTheApp() {
        Intent page = tapOffer(0);
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, page).setup().get();
        // The WebView loads the offer's URL unchanged.
        assertEquals("https://news.example/summer-courses", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        Intent sitePage = tapOffer(1);
        assertEquals(WebviewActivity.class.getName(), sitePage.getComponent().getClassName());
        // The site page already has a query, so mobile=true is joined to it with &.
        assertEquals("https://demo.example/s/pages/scholarship?lang=en&mobile=true", sitePage.getStringExtra("URL"));
    }

    @Test
    public void otherLinksGoToTheirAppOrTabAndAnEmptyOneNowhere() {
        Intent video = tapOffer(2);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // Without a component, the intent is left for another app to handle.
        assertNull("a video site's link leaves the app", video.getComponent());
        Intent storeTab = tapOffer(3);
        assertEquals(HomeActivity.class.getName(), storeTab.getComponent().getClassName());
        assertEquals("STORE", storeTab.getStringExtra("GO_TO_TAB"));
        // Position 4 starts nothing because no user is signed in, and a toast explains why.
        assertNull("my courses need a signed-in user", tapOffer(4));
        assertEquals(store.getString(R.string.login_my_course_alert), ShadowToast.getTextOfLatestToast());
        // The offer with an empty URL starts nothing.
        assertNull(tapOffer(5));
    }

    @Test
    public void onlyTheFormsOwnPageGetsTheMicrophoneOrCamera() {
        // a course's form item, as its contents open it; its page holds a frame of another site
        Intent form = new Intent(store, WebviewActivity.class).putExtra("TITLE", "Feedback").putExtra("URL", "").putExtra("ITEM_ID", "f1")
                .putExtra("ITEM_TYPE", "form").putExtra("COURSE_ID", "course-owned-1").putExtra("INDEX", "").putExtra("IS_SAMPLE", true);
        WebView page = Robolectric.buildActivity(WebviewActivity.class, form).setup().get().findViewById(R.id.webview);
        // Permission requests are answered by the WebChromeClient that the screen installs on its
        // WebView.
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        // The audio request from this origin is granted with exactly the resource it asked for.
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE},
                ask(chrome, "https://content.example/", PermissionRequest.RESOURCE_AUDIO_CAPTURE));
        // The camera request from this origin is denied, which ask reports as an empty array.
        assertArrayEquals(new String[0], ask(chrome, "https://quiz.example/", PermissionRequest.RESOURCE_VIDEO_CAPTURE));
    }

    /** The page at origin asks for the resource; returns what the screen granted (none when it denied). */
    private static String[] ask(WebChromeClient chrome, String origin, String resource) {
        // A one-slot array lets the anonymous request write back its answer, because captured
        // locals must be effectively final.
        String[][] granted = new String[1][];
        chrome.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(origin); }
            public String[] getResources() { return new String[]{resource}; }
            public void grant(String[] resources) { granted[0] = resources; }
            public void deny() { granted[0] = new String[0]; }
        });
        // The answer is read right after the call, so a client that neither granted nor denied
        // before returning yields null.
        return granted[0];
    }
}
