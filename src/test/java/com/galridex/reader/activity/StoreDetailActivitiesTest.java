/*
 * Opens each store detail screen from an intent built the way a search result builds it, and
 * checks that the title and the price are shown. A second test opens pages whose item the backend
 * does not have. It checks that an error message appears and that tapping share afterwards reports
 * the same message instead of crashing. shows waits for the title and then checks that the same
 * text holds the price.
 */
package com.galridex.reader.activity;

import static app.membership.StoreFragment2Test.shownWhen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.galridex.kautilya.reader.R;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.network.ApiClient;
import app.util.Utility;
import testing.AtHome;
import testing.Buyer;
import testing.Screens;

/** Product details: the pages of a book, video, package and assessment, opened as the store's search results open them. */
public class StoreDetailActivitiesTest extends AtHome {

    @Test
    public void eachItemPageShowsItsTitleAndPrice() throws Exception {
        shows(new Intent(home, StoreBookDetailActivity.class).putExtra("BOOK_WEB_URL", "physics-formula-sheets"),
                "Physics Formula Sheets", "149");
        shows(new Intent(home, StoreVideoDetailActivity.class).putExtra("VIDEO_WEB_URL", "video-2"),
                "Solving quadratic equations", "99");
        shows(new Intent(home, StorePackageDetailActivity.class).putExtra("PACKAGE_URL", "readers-starter-pack"),
                "Reader's starter pack", "Buy at ₹299");
        // The assessment page takes a parsed entity rather than a slug, so the test fetches the
        // assessment's description from the API and parses the first item of its data, as the
        // store does.
        JSONObject test = new JSONObject(ApiClient.get("assessments/description/assess-3", new HashMap<>()).getBody())
                .getJSONArray("data").getJSONObject(0);
        shows(new Intent(home, StoreAssessmentDetailActivity.class).putExtra("BOOK_Entity", Utility.parseStoreBook(test, "assessments", null)),
                "Physics mock test", "199");
    }

    @Test
    public void aPageWhoseItemIsGoneSaysSoAndShareDoesNotCrash() throws Exception {
        Activity book = failsThenShares(new Intent(home, StoreBookDetailActivity.class).putExtra("BOOK_WEB_URL", "withdrawn-book"));
        // After the failure, the book page's loading spinner is hidden.
        assertEquals(View.GONE, book.findViewById(R.id.book_description_progress_bar).getVisibility());
        failsThenShares(new Intent(home, StorePackageDetailActivity.class).putExtra("PACKAGE_URL", "withdrawn-pack"));
        // This assessment page is reached through a data URI, whose last path segment names the
        // test that no longer exists.
        failsThenShares(new Intent(home, StoreAssessmentDetailActivity.class)
                .setData(Uri.parse("https://demo.example/store/assessments/description/withdrawn-test")));
    }

    /** Opens a page whose item the store no longer has, waits for its message, then taps share. */
    private static Activity failsThenShares(Intent intent) throws InterruptedException {
        Activity page = Screens.open(intent);
        Buyer.waitForMessage("Something went wrong");
        // Toasts are reset so that the second wait can only be met by a message raised by the
        // share tap, not by the earlier one.
        ShadowToast.reset();
        shadowOf(page).clickMenuItem(R.id.share);
        Buyer.waitForMessage("Something went wrong");
        return page;
    }

    private static void shows(Intent intent, String title, String price) throws InterruptedException {
        Activity page = Screens.open(intent);
        String shown = shownWhen(page.getWindow().getDecorView(), title);
        // The whole shown text is the failure message, so a missing price reports what was on
        // screen.
        assertTrue(shown, shown.contains(price));
    }
}
