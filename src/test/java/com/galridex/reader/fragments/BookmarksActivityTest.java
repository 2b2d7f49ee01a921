/*
 * Checks the bookmarks screen against the backend. The list is empty at first. After two bookmarks
 * are posted through ApiClient, they are listed with the newest at the top, and a tap on a row
 * opens the assessment player. bookmark is public and static so other tests can create bookmarks
 * the same way. A token the backend refuses sends the user to sign in.
 */
package com.galridex.reader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.AssessmentPlayerActivity2;
import com.galridex.reader.onboarding.activities.LoginActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.network.ApiClient;
import testing.Screens;
import testing.AtHome;

/** Bookmarked assessment questions listed on the My Bookmarks screen of the library. */
public class BookmarksActivityTest extends AtHome {
    /** Bookmarks a question as the assessment player does. */
    public static void bookmark(String assessmentId, String questionId) throws Exception {
        // courseId is sent empty, and the status assertion stops the test at the post if the
        // server refuses it, rather than later on an empty list.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("courseId", "");
        parameters.put("assessmentId", assessmentId);
        parameters.put("questionId", questionId);
        assertEquals(200, ApiClient.post("bookmark/assessment/question/add", parameters).getStatusCode());
    }

    private RecyclerView myBookmarks() {
        // the library's My Bookmarks card
        BookmarksActivity screen = Robolectric.buildActivity(BookmarksActivity.class, new Intent(home, BookmarksActivity.class)).setup().get();
        return screen.findViewById(R.id.course_items_list);
    }

    @Test
    public void bookmarkedQuestionsAreListedNewestFirstAndOpen() throws Exception {
        RecyclerView none = myBookmarks();
        // The empty message is a sibling of the list, so it is found through the list's parent.
        View empty = ((View) none.getParent()).findViewById(R.id.no_data_text);
        Screens.waitFor("no empty message", () -> empty.getVisibility() == View.VISIBLE);

        bookmark("assess-1", "q1");
        bookmark("assess-1", "q2");
        RecyclerView list = myBookmarks();
        Screens.waitFor("the bookmarks never loaded", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // Child 0 is the newest bookmark, q2, which was posted second, so its HTML must carry the
        // quiz title and that question's text.
        WebView row = list.getChildAt(0).findViewById(R.id.webview);
        String newest = shadowOf(row).getLastLoadDataWithBaseURL().data;
        assertTrue(newest, newest.contains("Algebra quiz") && newest.contains("What is (x + 1)(x - 1)?"));

        // a tap on the question (the page's onclick calls the "bookmark" interface) opens it in the assessment player
        Object page = shadowOf(row).getJavascriptInterface("bookmark");
        // The interface comes back typed as Object, so performClick is found by reflection;
        // setAccessible lets the call through even where the method's class is not public.
        java.lang.reflect.Method tap = page.getClass().getMethod("performClick");
        tap.setAccessible(true);
        tap.invoke(page);
        Intent opened = Screens.nextScreen((Activity) list.getContext());
        assertEquals(AssessmentPlayerActivity2.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aSessionTheServerRefusesLeadsToSignIn() throws Exception {
        // Replacing the token with one the backend does not know makes the list request fail.
        ApplicationLevel.getInstance().setAuthToken("stale");
        Screens.nextScreen((Activity) myBookmarks().getContext(), LoginActivity.class);
    }
}
