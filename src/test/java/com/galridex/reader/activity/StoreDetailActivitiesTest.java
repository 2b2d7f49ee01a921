package com.galridex.reader.activity;

import static app.membership.StoreFragment2Test.shownWhen;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;

import app.network.ApiClient;
import app.util.Utility;
import testing.AtHome;
import testing.Screens;

/** Product details (job 4): the pages of a book, video, package and assessment, opened as the store's search results open them. */
public class StoreDetailActivitiesTest extends AtHome {

    @Test
    public void eachItemPageShowsItsTitleAndPrice() throws Exception {
        shows(new Intent(home, StoreBookDetailActivity.class).putExtra("BOOK_WEB_URL", "physics-formula-sheets"),
                "Physics Formula Sheets", "149");
        shows(new Intent(home, StoreVideoDetailActivity.class).putExtra("VIDEO_WEB_URL", "video-2"),
                "Solving quadratic equations", "99");
        shows(new Intent(home, StorePackageDetailActivity.class).putExtra("PACKAGE_URL", "readers-starter-pack"),
                "Reader's starter pack", "Buy at ₹299");
        JSONObject test = new JSONObject(ApiClient.get("assessments/description/assess-3", new HashMap<>()).getBody())
                .getJSONArray("data").getJSONObject(0);
        shows(new Intent(home, StoreAssessmentDetailActivity.class).putExtra("BOOK_Entity", Utility.parseStoreBook(test, "assessments", null)),
                "Physics mock test", "199");
    }

    private static void shows(Intent intent, String title, String price) throws InterruptedException {
        Activity page = Screens.open(intent);
        String shown = shownWhen(page.getWindow().getDecorView(), title);
        assertTrue(shown, shown.contains(price));
    }
}
