/*
 * Drives an assessment end to end: the chapters screen for a subject is opened, its one chapter
 * and first assessment are tapped, and the player activity is built from the intent that tap
 * starts. Each test then dismisses the instructions dialog through start, works the question pages
 * it finds through option, and reads the results back from the fake backend. Work posted to the
 * main looper runs only when the looper is idled, so idle or idleFor follows any click whose
 * effect the next lookup depends on. The backend reset and sign-in in signIn run before every
 * test.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.adapters.QuestionPagerAdapter;
import app.fragments.AssessmentInstructionsDialogFragment;
import app.fragments.ReportAbuseSheet;

import com.galridex.kautilya.reader.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Assessments;
import backend.Backend;
import backend.Orders;
import backend.Organisation;
import testing.AppTestRunner;
import testing.Start;

/** Taking an assessment: its instructions, answering, skipping, the submit summary and the timer. */
@RunWith(AppTestRunner.class)
public class AssessmentPlayerActivity2Test {
    @Before
    public void signIn() throws Exception {
        // Clears the backend state an earlier test left, before any setting is written.
        Backend.get().reset();
        // an organisation that is no course platform shows the instructions before the test
        Backend.get().module(Organisation.class).set("org1", "type", "\"coaching\"");
        // Enrols u1 in pack-1; u1 is the account the sign-in below lands on, as the attempts later
        // read under u1 show.
        Backend.get().module(Orders.class).enrol("u1", "pack-1", "packages", "T1");
        Start.signIn("asha@example.com", "asha-pass1");
    }

    @Test
    public void anAssessmentPickedFromItsChapterIsAnsweredSkippedAndSubmitted() throws Exception {
        AssessmentPlayerActivity2 player = startFromChapter();
        // The title comes from the assessment picked in the chapter's dialog, so this checks that
        // the intent carried the right item.
        assertEquals("Algebra quiz", player.assessmentTitle);
        start(player);

        // Answers the first page (position 0) by tapping its second option.
        option(player, 0, 1).performClick();
        player.findViewById(R.id.next_button).performClick();
        idle();
        // A second Next with page 1 unanswered leaves that page skipped; the idle lets the pager
        // build the next page before option looks it up.
        player.findViewById(R.id.next_button).performClick();
        idle();
        option(player, 2, 1).performClick();
        // Submitting from the last page opens the summary dialog rather than finishing at once.
        player.findViewById(R.id.submit_button_main).performClick();

        Dialog summary = ShadowDialog.getLatestDialog();
        // Counts for three pages: pages 0 and 2 answered, page 1 skipped, none left untouched.
        assertEquals("2", text(summary.findViewById(R.id.answered_text_count)));
        assertEquals("1", text(summary.findViewById(R.id.skipped_text_count)));
        assertEquals("0", text(summary.findViewById(R.id.unattempted_text_count)));
        summary.findViewById(R.id.submit_test).performClick();

        // Confirming starts the analytics screen for the same assessment, and the stored attempt
        // holds the marks the backend gave the two answers.
        Intent report = Start.nextScreen(player);
        assertEquals(AssessmentAnalyticsActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("assess-1", report.getStringExtra("ASSESSMENT_id"));
        assertEquals(2.0, Backend.get().module(Assessments.class).attempts("u1", "assess-1").get(0)
                .get("marksObtained").getAsDouble(), 0);
    }

    @Test
    public void whenTheTimeIsUpOnlySubmitClosesTheSummary() throws Exception {
        AssessmentPlayerActivity2 player = startFromChapter();
        start(player);
        option(player, 0, 1).performClick();

        // Moving the clock on ten minutes runs the timer out, so this assessment's time must fit
        // within that span; the player then shows zero and opens the summary by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals("00:00:00", text(player.findViewById(R.id.assessment_timer)));
        Dialog summary = ShadowDialog.getLatestDialog();
        // Once time is up, the continue button must leave the dialog showing.
        summary.findViewById(R.id.continue_test).performClick();
        assertTrue(summary.isShowing());
        summary.findViewById(R.id.submit_test).performClick();

        Start.nextScreen(player);
        // Exactly one attempt is stored, holding the single answer given before the timer ran out.
        assertEquals(1, Backend.get().module(Assessments.class).attempts("u1", "assess-1").size());
    }

    @Test
    public void anErrorReportSentFromTheSheetAfterARotationReachesTheServer() throws Exception {
        // The controller is kept, not just the activity, so the screen can be recreated as on
        // rotation.
        ActivityController<AssessmentPlayerActivity2> player = playerFromChapter();
        start(player.get());
        player.get().findViewById(R.id.report_question_icon).performClick();
        idle();

        // Recreation destroys the activity, so the sheet must come back as a restored fragment; it
        // is looked up again in the new instance's fragment manager.
        player.recreate();
        idle();
        ReportAbuseSheet sheet = null;
        for (Fragment f : player.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ReportAbuseSheet) sheet = (ReportAbuseSheet) f;
        }
        ((EditText) sheet.requireView().findViewById(R.id.report_abuse_edit_text)).setText("Option B is right too");
        sheet.requireView().findViewById(R.id.submit_error_button).performClick();
        // The report does not reach the backend at once, so the test polls until it appears.
        Start.waitFor("the report never reached the server",
                () -> Backend.get().module(Assessments.class).errorReports.size() == 1);
        assertEquals("Option B is right too",
                Backend.get().module(Assessments.class).errorReports.get(0).get("description").getAsString());
        // Copied into a final local for the lambda, because sheet is reassigned in the loop.
        ReportAbuseSheet sent = sheet;
        Start.waitFor("the sheet stayed open", () -> !sent.isAdded());
    }

    /** Chapters of a subject, as the subject card opens them; the chapter's assessment picked. */
    private static AssessmentPlayerActivity2 startFromChapter() throws Exception {
        return playerFromChapter().get();
    }

    /**
     * Starts from the subject's chapters list, waits for its single chapter to load, taps it, then
     * taps the first entry in the dialog that lists the chapter's tests; the player is built from
     * the intent that tap started and taken through setup.
     */
    private static ActivityController<AssessmentPlayerActivity2> playerFromChapter() throws Exception {
        Intent subject = new Intent(RuntimeEnvironment.getApplication(), AssessmentChaptersActivity.class)
                .putExtra("SUBJECT_NAME", "Mathematics");
        AssessmentChaptersActivity chapters = Robolectric.buildActivity(AssessmentChaptersActivity.class, subject).setup().get();
        ListView list = chapters.findViewById(R.id.chapters_list);
        Start.waitFor("no chapters", () -> list.getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ListView tests = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        tests.performItemClick(tests.getAdapter().getView(0, null, tests), 0, 0);
        return Robolectric.buildActivity(AssessmentPlayerActivity2.class, Start.nextScreen(chapters)).setup();
    }

    /**
     * Finds the instructions dialog fragment and taps its button, then idles so the first question
     * page shows; the test fails when no instructions are shown.
     */
    private static void start(AssessmentPlayerActivity2 player) {
        for (Fragment f : player.getSupportFragmentManager().getFragments()) {
            if (f instanceof AssessmentInstructionsDialogFragment) {
                f.requireView().findViewById(R.id.assessment_instruction_diaog_button).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no instructions");
    }

    /**
     * Returns the option view at the given index on the question page whose POSITION argument
     * matches; pages whose view is null are passed over, and the test fails when no built page
     * matches.
     */
    private static View option(AssessmentPlayerActivity2 player, int question, int option) {
        for (Fragment f : player.getSupportFragmentManager().getFragments()) {
            if (f instanceof QuestionPagerAdapter.QuestionFragment && f.getView() != null
                    && f.requireArguments().getInt("POSITION") == question) {
                return ((android.view.ViewGroup) f.getView().findViewById(R.id.question_options_list)).getChildAt(option);
            }
        }
        throw new AssertionError("no page " + question);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Runs every task already due on the main looper without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
