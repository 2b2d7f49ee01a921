/*
 * Runs a signed-in learner through two attempts of one assessment, opens the latest attempt's
 * report from the Recent tab, checks its score, counts, rank, goals and chart, then follows the
 * solution link into the question player. The reset-then-sign-in in @Before runs ahead of each
 * test. attemptTwice and assertReport are public and static, so other test classes can call them;
 * solution is the private probe the test polls until the player shows the first question's
 * solution.
 */
package app.fragments;

import static app.fragments.AssessmentListFragmentTest.attempt;
import static app.fragments.AssessmentListFragmentTest.tab;
import static app.fragments.AssessmentListFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapters.QuestionPagerAdapter;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.AssessmentAnalyticsActivity;
import com.galridex.reader.activity.AssessmentPlayerActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import backend.Backend;
import testing.AppTestRunner;
import testing.Screens;
import testing.Start;

/** The report of an attempt, opened from the recent attempts: score, each answer's count, goals, attempts, then the solutions. */
@RunWith(AppTestRunner.class)
public class AssessmentReportFragmentTest {
    @Before
    public void signIn() throws Exception {
        // The backend is reset before signing in, so the sign-in and the two attempts run against
        // the state the reset leaves.
        Backend.get().reset();
        Start.signIn("asha@example.com", "asha-pass1");
    }

    @Test
    public void theLastAttemptsReportShowsItsScoreGoalsAndAttemptsAndOpensTheSolutions() throws Exception {
        attemptTwice();
        AppCompatActivity recentTab = tab("Recent");
        RecyclerView recent = recentTab.findViewById(R.id.org_assessments_category_gridview);
        // Two items are expected, one for each attempt made by attemptTwice.
        Start.waitFor("no recent attempts", () -> recent.getAdapter().getItemCount() == 2);
        // Laying the list out at 1080x1920 makes it create and bind rows, so getChildAt(0) returns
        // a row rather than null.
        Screens.laidOut(recent, 1080, 1920);
        // The report checked below is the second attempt's (1.0/3.00), so the first row must be
        // the newer attempt.
        recent.getChildAt(0).findViewById(R.id.asmt_show_report_button).performClick();

        AssessmentAnalyticsActivity analytics = Screens.openStarted(recentTab, AssessmentAnalyticsActivity.class).get();
        ViewPager pager = analytics.findViewById(R.id.report_pager);
        Start.waitFor("no report", () -> pager.getAdapter() != null);
        // One attempt's report gives the pager a single page.
        assertEquals(1, pager.getAdapter().getCount());
        Screens.laidOut(pager, 1080, 1920);
        View page = null;
        // If no AssessmentReportFragment is attached, page stays null and assertReport fails on
        // it.
        for (Fragment f : analytics.getSupportFragmentManager().getFragments()) {
            if (f instanceof AssessmentReportFragment) page = f.requireView();
        }
        assertReport(page, "1.0/3.00", "1");

        page.findViewById(R.id.view_solution_label).performClick();
        // The click on the solution label starts the player; the intent it started is built here
        // with setup so the player runs through its lifecycle.
        AssessmentPlayerActivity2 review = Robolectric.buildActivity(AssessmentPlayerActivity2.class, Start.nextScreen(analytics)).setup().get();
        // solution returns null until the first question's solution is visible, so this keeps
        // polling until then.
        Start.waitFor("no solution", () -> solution(review) != null);
        assertEquals("2x = 4, so x = 2.", solution(review));
    }

    /** All right, then one right, one wrong and one skipped. */
    public static void attemptTwice() throws Exception {
        // Answers map each question id to the chosen options; the second attempt leaves q3 out,
        // which makes it the skipped question.
        attempt("assess-1", "{\"q1\":[\"b\"],\"q2\":[\"a\"],\"q3\":[\"b\"]}");
        attempt("assess-1", "{\"q1\":[\"b\"],\"q2\":[\"b\"]}");
    }

    /** The last attempt's marks, counts, accuracy, rank among three learners, its three goals, and the chart of both attempts. */
    public static void assertReport(View report, String marks, String rank) {
        // For the second attempt q1 is right, q2 wrong and q3 skipped: one of each count, 1 mark
        // of 3, and accuracy 1 right of 2 answered = 50.00 %.
        assertEquals(marks, text(report, R.id.marks_obtained));
        assertEquals("1", text(report, R.id.correct_questions_label));
        assertEquals("1", text(report, R.id.incorrect_questions_label));
        assertEquals("1", text(report, R.id.skipped_questions_label));
        assertEquals("50.00 %", text(report, R.id.accuracy_textview));
        assertEquals(rank, text(report, R.id.rank_textview));
        assertEquals("33.33", text(report, R.id.percentile_textview));
        assertEquals(3, ((RecyclerView) report.findViewById(R.id.goals_recycler_view)).getAdapter().getItemCount());
        // The comparison chart is one view in its container, and its legend must carry the "D2: "
        // label.
        assertEquals(1, ((LinearLayout) report.findViewById(R.id.comparision_chart_container)).getChildCount());
        assertTrue(text(report, R.id.chart_legends_text).contains("D2: "));
    }

    /** The solution shown on the first question's page. */
    private static String solution(AssessmentPlayerActivity2 player) {
        for (Fragment f : player.getSupportFragmentManager().getFragments()) {
            // A fragment counts only with a view, the POSITION argument 0 and a visible solution
            // text; if none matches, the method returns null.
            if (f instanceof QuestionPagerAdapter.QuestionFragment && f.getView() != null
                    && f.requireArguments().getInt("POSITION") == 0
                    && f.requireView().findViewById(R.id.question_solution_text).getVisibility() == View.VISIBLE) {
                return text(f.requireView(), R.id.question_solution_text);
            }
        }
        return null;
    }
}
