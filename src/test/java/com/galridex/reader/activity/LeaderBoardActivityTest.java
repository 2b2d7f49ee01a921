/*
 * Checks a live test's leaderboard in two places: the analytics report's short list and the full
 * board screen opened from the report's button. Setup resets the backend, marks the organisation
 * as a course platform, enrols u1 in assess-3 and signs in, so the test starts from the same
 * seeded learners each time. After one attempt, ranks, names and marks are read from rows that are
 * laid out first, because RecyclerView children exist only after layout.
 */
package com.galridex.reader.activity;

import static app.fragments.AssessmentListFragmentTest.attempt;
import static app.fragments.AssessmentListFragmentTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import backend.Backend;
import backend.Orders;
import backend.Organisation;
import testing.AppTestRunner;
import testing.Screens;
import testing.Start;

/** A live test's leaderboard: its top learners on the report, then the whole board headed by the learner's own row. */
@RunWith(AppTestRunner.class)
public class LeaderBoardActivityTest {
    @Before
    public void signIn() throws Exception {
        Backend.get().reset();
        Backend.get().module(Organisation.class).set("org1", "type", "\"course-platform\"");
        Backend.get().module(Orders.class).enrol("u1", "assess-3", "assessments", "T1");
        Start.signIn("asha@example.com", "asha-pass1");
    }

    @Test
    public void theLiveTestsLeaderboardRanksTheLearnersByMarks() throws Exception {
        attempt("assess-3", "{\"p1\":[\"b\"]}");
        CourseAssessmentAnalyticsActivity report = CourseAssessmentAnalyticsActivityTest.open("assess-3", "livetest", false);
        RecyclerView top = Screens.laidOut(report.findViewById(R.id.leader_board_recycler_view), 1080, 1920);
        assertEquals(3, top.getAdapter().getItemCount());
        assertEquals("Meera Das", text(top.getChildAt(2), R.id.leaderboard_name));
        // "view more" shows from five learners on; its click opens the whole board
        assertEquals(View.GONE, report.findViewById(R.id.view_leaderboard_button).getVisibility());
        report.findViewById(R.id.view_leaderboard_button).performClick();

        LeaderBoardActivity board = Screens.openStarted(report, LeaderBoardActivity.class).get();
        RecyclerView rows = board.findViewById(R.id.discussion_vertical_list);
        Start.waitFor("no leaderboard", () -> rows.getAdapter().getItemCount() == 4);
        Screens.laidOut(rows, 1080, 1920);
        // Four rows for three learners: the learner's own row heads the board, so Asha Rao appears
        // twice. Tied marks share rank 1, and the next score takes rank 3, not 2.
        String[][] expected = {{"1", "Asha Rao", "1.00"}, {"1", "Ravi Menon", "1.00"}, {"1", "Asha Rao", "1.00"}, {"3", "Meera Das", "0.00"}};
        for (int i = 0; i < expected.length; i++) {
            View row = rows.getChildAt(i);
            assertEquals(expected[i][0], text(row, R.id.leaderboard_rank));
            assertEquals(expected[i][1], text(row, R.id.leaderboard_name));
            assertEquals(expected[i][2], text(row, R.id.leaderboard_marks));
        }
    }
}
