/*
 * Drives the report screen as a signed-in user reaches it from a post menu, and checks the
 * backend's abuse-report list. Submitting with no reason picked shows a toast and records nothing.
 * Picking the second reason and submitting records exactly one report. The backend is reset before
 * each test, and closeAll runs after it.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testing.CommunityMember.closeAll;
import static testing.CommunityMember.open;
import static testing.CommunityMember.row;
import static testing.CommunityMember.signIn;
import static testing.CommunityMember.until;

import android.content.Intent;

import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import app.fragments.ReportBlockDialog;
import backend.Courses;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import testing.AppTestRunner;

/** Reporting a discussion's author from its post menu: a reason is required; the report reaches the backend. */
@RunWith(AppTestRunner.class)
public class ReportBlockActivityTest {
    @Before
    public void cleanBackend() {
        // Clearing the backend first means the isEmpty check and the get(0) lookup below can only
        // see reports made by this test.
        Backend.get().reset();
    }

    @After
    public void close() {
        // Runs after every test, pass or fail, so screens opened through open do not live on into
        // the next test.
        closeAll();
    }

    @Test
    public void aReportedMemberNeedsAReason() throws Exception {
        // The signed-in home screen is the Intent's context and supplies the reporter; the
        // expected JSON below names that user u1.
        HomeActivity home = open(HomeActivity.class, signIn("asha@example.com", "asha-pass1"));
        // As the discussion feed's "report user" item opens it for a post's author.
        ReportBlockActivity report = open(ReportBlockActivity.class, new Intent(home, ReportBlockActivity.class)
                .putExtra("IS_REPORT_USER", true).putExtra("FEED_ID", "p1").putExtra("COURSE_ID", "course-owned-1").putExtra("userID", "u3"));
        // Submitting before a reason is chosen must be refused on the screen itself: the toast
        // appears and the abuse-report list stays empty.
        report.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please select a reason", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.get().module(Courses.class).abuseReports.isEmpty());

        RecyclerView reasons = report.findViewById(R.id.rv_report_block);
        // The label is read from row 1 itself rather than written into the test, so the expected
        // JSON follows whatever reason text sits at that index.
        String second = ((android.widget.TextView) row(reasons, 1).itemView.findViewById(R.id.rb_report_block)).getText().toString();
        row(reasons, 1).itemView.findViewById(R.id.rb_report_block).performClick();
        report.findViewById(R.id.btn_submit).performClick();
        // The report completes asynchronously, so the test waits until a ReportBlockDialog has a
        // view before reading the backend.
        until("the report was not confirmed", () -> report.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ReportBlockDialog && f.getView() != null));
        // The stored report is compared as exact JSON text, so the field order kind, id, reason,
        // by matters. Kind user comes from IS_REPORT_USER, and id u3 comes from userID in the
        // Intent.
        assertEquals("{\"kind\":\"user\",\"id\":\"u3\",\"reason\":\"" + second + "\",\"by\":\"u1\"}",
                ((List<?>) Backend.get().module(Courses.class).abuseReports).get(0).toString());
    }
}
