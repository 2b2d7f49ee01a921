/*
 * Opens CourseAssessmentAnalyticsActivity directly, with the extras the course contents pass,
 * after attempts have been stored through helpers from other tests; then checks the report and
 * where its buttons lead. Before each test the organisation is made a course platform and the user
 * is signed in. open waits for the main container to become visible, which marks the report as
 * loaded, and labels are read only after that.
 */
package com.galridex.reader.activity;

import static app.fragments.AssessmentListFragmentTest.attempt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.fragments.AssessmentListFragmentTest;
import app.fragments.AssessmentReportFragmentTest;

import com.galridex.kautilya.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Catalogue;
import backend.Organisation;
import testing.AppTestRunner;
import testing.Start;

/** The report of a course's assessment: marks, counts, rank, goals, the attempts chart, then on to the next item or a re-attempt. */
@RunWith(AppTestRunner.class)
public class CourseAssessmentAnalyticsActivityTest {
    @Before
    public void signIn() throws Exception {
        Backend.get().reset();
        Backend.get().module(Organisation.class).set("org1", "type", "\"course-platform\"");
        Start.signIn("asha@example.com", "asha-pass1");
    }

    @Test
    public void aPassedAssessmentsReportChartsTheAttemptsAndLeadsToTheNextItem() throws Exception {
        // Two stored attempts produce a report of 1.00 out of 3.00 marks and 1 of 3 correct.
        AssessmentReportFragmentTest.attemptTwice();
        CourseAssessmentAnalyticsActivity report = open("assess-1", "assessment", false);
        AssessmentReportFragmentTest.assertReport(report.getWindow().getDecorView(), "1.00/3.00", "1/3");

        // The receiver is registered before the click, so the broadcast that next sends is
        // captured.
        List<Intent> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(report).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("OPEN_COURSE_ITEM"));
        report.findViewById(R.id.next_item_label).performClick();
        // LocalBroadcastManager delivers a sendBroadcast on the main looper, so the looper must be
        // idled before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast asks for the next item, with that item enabled, and the report then closes
        // itself.
        assertEquals("next", sent.get(0).getStringExtra("ACTION"));
        assertTrue(sent.get(0).getBooleanExtra("ENABLE_NEXT_ITEM", false));
        assertTrue(report.isFinishing());
    }

    @Test
    public void belowThePassingMarksAControlledCourseOffersOnlyAReAttempt() throws Exception {
        // A passing percentage of 60 on the assessment's resource: on the 3-mark total the other
        // test's report shows, 60 percent is the 1.80 checked below.
        Backend.get().module(Catalogue.class).product("assess-1").getAsJsonObject("galridex:resource")
                .addProperty("galridex:passingPercentage", 60);
        // A single attempt that answers b to q1, which stays below that mark.
        attempt("assess-1", "{\"q1\":[\"b\"]}");
        CourseAssessmentAnalyticsActivity report = open("assess-1", "assessment", true);

        assertTrue(text(report, R.id.pre_course_textview).contains("1.80"));
        // In a controlled flow below the pass mark, the next-item label is hidden and the solution
        // label becomes Re-attempt, which starts the instructions screen.
        assertEquals(View.GONE, report.findViewById(R.id.next_item_label).getVisibility());
        assertEquals("Re-attempt", text(report, R.id.view_solution_label));
        report.findViewById(R.id.view_solution_label).performClick();
        assertEquals(AssessmentInstructionActivity.class.getName(), Start.nextScreen(report).getComponent().getClassName());
    }

    /** The report as the course's contents open an attempted item (CourseTocFragment.openAssessmentAnalytics). */
    static CourseAssessmentAnalyticsActivity open(String assessmentId, String type, boolean controlledFlow) throws Exception {
        // IS_LIVE_TEST is true only when type is livetest; the other extras are fixed for
        // course-owned-1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseAssessmentAnalyticsActivity.class)
                .putExtra("ASSESSMENT_id", assessmentId)
                .putExtra("ASSESSMENT_TITLE", "A course test")
                .putExtra("IS_COURSE_DOWNLOADED", false)
                .putExtra("IS_CONTROLLED_FLOW", controlledFlow)
                .putExtra("COURSE_ID", "course-owned-1")
                .putExtra("COURSE_TYPE", "normal")
                .putExtra("INDEX", "1")
                .putExtra("IS_COMPLETED", false)
                .putExtra("ASSESSMENT_TYPE", type)
                .putExtra("BOOKMARK_SUPPORT", true)
                .putExtra("IS_LIVE_TEST", type.equals("livetest"));
        CourseAssessmentAnalyticsActivity report = Robolectric.buildActivity(CourseAssessmentAnalyticsActivity.class, intent).setup().get();
        Start.waitFor("no report", () -> report.findViewById(R.id.main_container).getVisibility() == View.VISIBLE);
        return report;
    }

    /**
     * Reads a TextView's text by id from the activity's decor view, through the list test's
     * helper.
     */
    private static String text(android.app.Activity activity, int id) {
        return AssessmentListFragmentTest.text(activity.getWindow().getDecorView(), id);
    }
}
