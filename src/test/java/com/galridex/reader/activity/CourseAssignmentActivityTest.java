/*
 * Drives the assignment screen end to end against the in-process test backend. Each test starts
 * from a reset backend with a learner signed in. One test reaches the assignment through the
 * course contents and checks that an empty submission is refused. It then attaches a cached text
 * file through the chooser's result, adds a note, and checks both the history row and the stored
 * submission. The other test opens the screen straight on an item id that fails to load and checks
 * that the next-item control still finishes the screen once the error toast has shown.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import testing.AppTestRunner;
import testing.Screens;

/** Assignments: opened from the contents, submitted with a file and a note, then shown in the history under review. */
@RunWith(AppTestRunner.class)
public class CourseAssignmentActivityTest {
    @Before
    public void signIn() throws Exception {
        // The reset comes before sign-in so each test starts from the seeded data, which lets the
        // history count below expect exactly one submission.
        Backend.get().reset();
        Screens.signIn("asha@example.com", "asha-pass1");
    }

    @Test
    public void submittedFileAndNoteShowInTheHistory() throws Exception {
        CourseTocActivity2 toc = CourseTocActivity2Test.open("course-owned-1", "Foundations of Physics");
        RecyclerView contents = CourseTocActivity2Test.rows(toc);
        CourseTocActivity2Test.row(contents, "Motion").findViewById(R.id.title_container).performClick();
        // The section's items only appear after its row is expanded, so the child row is polled
        // for instead of looked up at once.
        Screens.waitFor("the section never opened", () -> CourseTocActivity2Test.row(contents, "Your first experiment") != null);
        CourseTocActivity2Test.row(contents, "Your first experiment").findViewById(R.id.title_container).performClick();
        Activity assignment = Screens.open(Screens.nextScreen(toc, CourseAssignmentActivity.class));
        Screens.waitFor("the assignment never showed", () -> assignment.findViewById(R.id.main_container).getVisibility() == View.VISIBLE);

        assignment.findViewById(R.id.submit_assignment_button).performClick();
        // With neither a file nor a note, the submit click is refused with this toast.
        assertEquals("Choose a file or write a note to submit.", ShadowToast.getTextOfLatestToast().toString());

        // The file goes into the screen's external cache and is exposed through the app's
        // FileProvider authority, so the chooser result carries a content URI as a real picker's
        // would.
        File notes = new File(assignment.getExternalCacheDir(), "pendulum.txt");
        Files.write(notes.toPath(), "ten swings in 20.1 s".getBytes());
        assignment.findViewById(R.id.upload_button).performClick();
        // The upload button starts the chooser for a result. Its intent is kept so that the result
        // can be delivered against that same request.
        Intent chooser = shadowOf(assignment).getNextStartedActivityForResult().intent;
        shadowOf(assignment).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(assignment, "com.galridex.kautilya.reader.provider", notes)));
        ((EditText) assignment.findViewById(R.id.assignment_note)).setText("The period is about two seconds.");
        assignment.findViewById(R.id.submit_assignment_button).performClick();

        RecyclerView history = assignment.findViewById(R.id.assignment_history_recycler_view);
        // The adapter may not exist until the submission's answer arrives, so the null check and
        // the count of one are polled together.
        Screens.waitFor("the submission never reached the history", () -> history.getAdapter() != null && history.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, assignment.findViewById(R.id.confirmation_message).getVisibility());
        // Measuring and laying out the list gives it child views; without this, getChildAt(0)
        // would have no row to read.
        history.measure(0, 0);
        history.layout(0, 0, 480, 800);
        // Only the start of the text is compared, so anything the row shows after the file name
        // does not matter.
        assertTrue(((TextView) history.getChildAt(0).findViewById(R.id.file_text_view)).getText().toString().startsWith("pendulum.txt"));
        // The note is checked where the backend stored it, not only in the view.
        assertEquals("The period is about two seconds.", Backend.get().module(backend.Courses.class).submissions("u1", "i5").get(0).getAsJsonObject().get("notes").getAsString());
    }

    @Test
    public void anAssignmentThatFailedToLoadStillMovesOnToTheNextItem() throws Exception {
        // The extras are those a player screen receives from the contents. ITEM_ID names an item
        // that cannot load, so the screen ends up on its error instead of its content.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseAssignmentActivity.class)
                .putExtra("TITLE", "Removed experiment").putExtra("INDEX", "middle").putExtra("ITEM_ID", "no-such-item")
                .putExtra("COURSE_ID", "course-owned-1").putExtra("IS_SAMPLE", false).putExtra("IS_COMPLETED", false);
        Activity assignment = Screens.open(intent);
        // Any toast counts as the error. The wait only makes sure the failed load has finished
        // before next is tapped.
        Screens.waitFor("no error was shown", () -> ShadowToast.getTextOfLatestToast() != null);
        assignment.findViewById(R.id.next_item_label).performClick();
        // Finishing shows the screen handed control on instead of staying on its error.
        assertTrue(assignment.isFinishing());
    }
}
