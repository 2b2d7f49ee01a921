/*
 * Buys free store items from the home screen set up by AtHome. BookPurchaseHelper.purchase is
 * given a parsed store item, the test waits for the confirmation message, and then the Orders
 * backend module must list user u1 as enrolled.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.galridex.reader.home.activities.HomeActivity;

import java.util.HashMap;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import app.network.ApiClient;
import backend.Backend;
import backend.Orders;
import testing.AtHome;
import testing.Buyer;
import testing.Start;

/** A free store course: a signed-in learner gets it in her library without paying. */
public class BookPurchaseHelperTest extends AtHome {
    @Test
    public void aFreeCourseEnrolsWithoutPaymentAndLeadsToTheLibrary() throws Exception {
        BookPurchaseHelper.purchase(Buyer.storeCourse("course-free-1"), home, true);
        Buyer.waitForMessage("The Course has been added to your library.");
        assertTrue(Backend.get().module(Orders.class).isEnrolled("u1", "course-free-1"));

        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button starts the next screen: the home screen opened on the
        // LIBRARY tab through GO_TO_TAB.
        Intent library = Start.nextScreen(home);
        assertEquals(HomeActivity.class.getName(), library.getComponent().getClassName());
        assertEquals("LIBRARY", library.getStringExtra("GO_TO_TAB"));
    }

    @Test
    public void aFreeVideoIsCalledAVideoOnceAdded() throws Exception {
        // The video's description is fetched through ApiClient, and its first "data" element is
        // parsed as a "videos" item. That is why the message says Video rather than Course.
        JSONObject answer = new JSONObject(ApiClient.get("videos/description/video-1", new HashMap<>()).getBody());
        BookPurchaseHelper.purchase(Utility.parseStoreBook(answer.getJSONArray("data").getJSONObject(0), "videos", null), home, true);
        Buyer.waitForMessage("The Video has been added to your library.");
        assertTrue(Backend.get().module(Orders.class).isEnrolled("u1", "video-1"));
    }

}
