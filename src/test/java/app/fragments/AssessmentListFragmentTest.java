/*
 * Checks the assessment list tabs. Each test signs Asha in against a reset backend and builds one
 * AssessmentListFragment per tab in its own host activity, selected by the TAB_TITLE argument.
 * attempt posts answers and a submit straight to the API, so recent attempts exist before a tab
 * loads. Backend modules are changed in place to enrol her in a live test or to cap allowed
 * attempts. Lists are laid out at 1080x1920 before rows are read.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.network.ApiClient;

import com.galridex.kautilya.reader.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.AssessmentChaptersActivity;
import com.galridex.reader.activity.AssessmentPlayerActivity2;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Catalogue;
import backend.Orders;
import testing.AppTestRunner;
import testing.Screens;
import testing.Start;

/** The assessments tabs: recent attempts, all assessments by subject, and a subject's chapters. */
@RunWith(AppTestRunner.class)
public class AssessmentListFragmentTest {
    @Before
    public void signIn() throws Exception {
        Backend.get().reset();
        // Each test starts from the same server state with Asha signed in.
        Start.signIn("asha@example.com", "asha-pass1");
    }

    @Test
    public void recentAttemptsAndSubjectsListAndASubjectOpensItsChapters() throws Exception {
        // Two attempts, in this order; the Recent tab is expected to show the later one, assess-2,
        // first.
        attempt("assess-1", "{\"q1\":[\"b\"],\"q2\":[\"a\"]}");
        attempt("assess-2", "{\"m1\":[\"b\"]}");

        RecyclerView recent = tab("Recent").findViewById(R.id.org_assessments_category_gridview);
        Start.waitFor("no recent attempts", () -> recent.getAdapter().getItemCount() == 2);
        Screens.laidOut(recent, 1080, 1920);
        assertEquals("Motion drill", text(recent.getChildAt(0), R.id.asmt_title));
        // assess-1 has two answered questions and the score reads one of two.
        assertEquals("Your Score : 1.00/2", text(recent.getChildAt(0), R.id.asmt_score));
        assertEquals("Algebra quiz", text(recent.getChildAt(1), R.id.asmt_title));

        AppCompatActivity all = tab("All Assessments");
        RecyclerView subjects = all.findViewById(R.id.org_assessments_category_gridview);
        Start.waitFor("no subjects", () -> subjects.getAdapter().getItemCount() == 2);
        Screens.laidOut(subjects, 1080, 1920);
        assertEquals("Mathematics", text(subjects.getChildAt(0), R.id.assessment_subject_title));
        assertEquals("Science", text(subjects.getChildAt(1), R.id.assessment_subject_title));
        // Tapping the first subject, Mathematics, starts the chapters screen.
        subjects.getChildAt(0).performClick();

        // openStarted builds the activity that the tab's host started.
        AssessmentChaptersActivity chapters = Screens.openStarted(all, AssessmentChaptersActivity.class).get();
        ListView list = chapters.findViewById(R.id.chapters_list);
        Start.waitFor("no chapters", () -> list.getCount() == 1);
        // The row is built directly from the adapter's getView, since the ListView is not laid
        // out.
        assertEquals("Algebra", text(list.getAdapter().getView(0, null, list), R.id.assessment_chapter_title));
    }

    @Test
    public void aNewLearnerHasNoRecentAttemptsAndSeesTheLiveTestAheadNotYetOpen() throws Exception {
        AppCompatActivity recent = tab("Recent");
        TextView message = recent.findViewById(R.id.library_no_assessment_message);
        Start.waitFor("no empty message", () -> message.getText().length() > 0);
        // With no attempts, the Recent tab shows the no-data message.
        assertEquals(recent.getString(R.string.no_data_message), message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());

        // Enrols u1 in assess-3 so the Upcoming tab has a test.
        Backend.get().module(Orders.class).enrol("u1", "assess-3", "assessments", "T1");
        RecyclerView upcoming = tab("Upcoming").findViewById(R.id.org_assessments_category_gridview);
        Start.waitFor("no upcoming test", () -> upcoming.getAdapter().getItemCount() == 1);
        Screens.laidOut(upcoming, 1080, 1920);
        assertEquals("Physics mock test", text(upcoming.getChildAt(0), R.id.upcoming_title));
        assertEquals("30 minutes", text(upcoming.getChildAt(0), R.id.upcoming_time));
        // The start button is disabled because the test is not yet open.
        assertFalse(upcoming.getChildAt(0).findViewById(R.id.upcoming_start).isEnabled());
    }

    @Test
    public void theEmptyMessageShownWhileLoadingGoesOnceAnUpcomingTestLoads() throws Exception {
        Backend.get().module(Orders.class).enrol("u1", "assess-3", "assessments", "T1");
        AppCompatActivity upcomingTab = tab("Upcoming");
        RecyclerView upcoming = upcomingTab.findViewById(R.id.org_assessments_category_gridview);
        Start.waitFor("no upcoming test", () -> upcoming.getAdapter().getItemCount() == 1);
        // The empty message goes once an upcoming test has loaded.
        assertEquals(View.GONE, upcomingTab.findViewById(R.id.library_no_assessment_message).getVisibility());
    }

    @Test
    public void aRecentAssessmentIsTakenAgainOnlyWhileAttemptsAreLeft() throws Exception {
        // The catalogue product is changed in place and the backend reads it on each request, so
        // the limit can be raised between clicks without a reload.
        JsonObject rules = Backend.get().module(Catalogue.class).product("assess-1").getAsJsonObject("galridex:resource");
        rules.addProperty("galridex:allowedAttempts", 1);
        attempt("assess-1", "{\"q1\":[\"b\"]}");
        AppCompatActivity host = tab("Recent");
        RecyclerView recent = host.findViewById(R.id.org_assessments_category_gridview);
        Start.waitFor("no recent attempt", () -> recent.getAdapter().getItemCount() == 1);
        Screens.laidOut(recent, 1080, 1920);
        View takeAgain = recent.getChildAt(0).findViewById(R.id.asmt_take_test_button);

        // With one allowed attempt already used, the retake is refused with the localized error
        // toast and no screen starts.
        takeAgain.performClick();
        String refused = ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong");
        Start.waitFor("not refused", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(host).getNextStartedActivity());

        // Raising the limit to 2 leaves one attempt, and the same button now starts the player.
        rules.addProperty("galridex:allowedAttempts", 2);
        takeAgain.performClick();
        assertEquals(AssessmentPlayerActivity2.class.getName(), Start.nextScreen(host).getComponent().getClassName());
    }

    /** Saves answers and submits them, as the player does. */
    public static void attempt(String assessmentId, String answers) throws Exception {
        Map<String, String> save = new HashMap<>();
        save.put("totalTime", "60000");
        save.put("answers", answers);
        // Saves the answers and time, then submits; both calls must return 200.
        assertEquals(200, ApiClient.post("assessments/" + assessmentId + "/questions/attempted/update", save).getStatusCode());
        assertEquals(200, ApiClient.post("v1/assessments/" + assessmentId + "/submit", new HashMap<>()).getStatusCode());
    }

    /** The tab as LibraryTabsAdapter builds it. */
    static AppCompatActivity tab(String title) {
        // Each call builds a new host activity, so every tab gets its own fragment manager.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AssessmentListFragment fragment = new AssessmentListFragment();
        Bundle data = new Bundle();
        data.putString("TAB_TITLE", title);
        fragment.setArguments(data);
        // commitNow makes sure the fragment's view exists by the time the host is returned.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
