/*
 * Exercises an item's discussion screens against the test backend, which is reset before each test
 * with a learner signed in. Tests open the discussion list with the extras its player uses and
 * find a post by polling a laid-out list for its text. From there they go to the ask screen, the
 * comment thread, the report screen or the block and unblock dialog. Each test checks both the
 * views and what the backend recorded. The polling helpers share one pattern: a one-element array
 * carries out what a lambda finds. report must get an intent for the report screen, and lastReport
 * reads the newest report the backend holds.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.fragments.ProfileEditFragmentTest;
import app.fragments.ReportBlockDialog;
import backend.Backend;
import backend.Courses;
import testing.AppTestRunner;
import testing.Screens;

/** An item's discussion: its posts, a new post (an empty one refused), comments, and reporting, blocking and the offer to unblock. */
@RunWith(AppTestRunner.class)
public class CourseItemDiscussionActivityTest {
    @Before
    public void signIn() throws Exception {
        Backend.get().reset();
        Screens.signIn("asha@example.com", "asha-pass1");
    }

    @Test
    public void askingAQuestionPostsItOnTheItem() throws Exception {
        Activity discussion = open();
        // Waiting for the post's row ensures the list has laid-out children before its first
        // child's ask container is tapped.
        row(discussion, "heavier pendulum");
        RecyclerView list = discussion.findViewById(R.id.discussion_vertical_list);
        list.getChildAt(0).findViewById(R.id.post_question_container).performClick();
        Activity ask = Screens.open(Screens.nextScreen(discussion, StartDiscussionActivity.class));

        shadowOf(ask).clickMenuItem(R.id.send_post);
        // Sending with no text is refused with this toast before anything is posted.
        assertEquals("Please write something.", ShadowToast.getTextOfLatestToast().toString());

        ((EditText) ask.findViewById(R.id.add_post_edit_text)).setText("What keeps a satellite in orbit?");
        shadowOf(ask).clickMenuItem(R.id.send_post);
        // The ask screen finishes once the post is accepted, so isFinishing signals that the
        // backend answered.
        Screens.waitFor("the question was not posted", ask::isFinishing);
        // The new post is read back from the backend to check both its text and that it is tied to
        // i6, the item the discussion was opened with.
        assertTrue(Backend.get().module(Courses.class).post("post1").get("post-html-text").getAsString().contains("satellite"));
        assertEquals("i6", Backend.get().module(Courses.class).post("post1").get("courseItemId").getAsString());
    }

    @Test
    public void aPostSentBeforeItsPickedPictureShowsFailsAndStaysToBeSentAgain() throws Exception {
        // as the item's discussion opens it
        Activity ask = Screens.open(new Intent(RuntimeEnvironment.getApplication(), StartDiscussionActivity.class)
                .putExtra("IS_FROM_COURSE", true).putExtra("COURSE_ID", "course-owned-1").putExtra("ITEM_ID", "i6"));
        ((EditText) ask.findViewById(R.id.add_post_edit_text)).setText("Why does the swing slow down?");

        // a gallery picture that has not loaded yet
        Robolectric.setupContentProvider(ProfileEditFragmentTest.Gallery.class, "gallery");
        // The add-image button starts a picker for a result; its intent is kept so the result can
        // answer that same request.
        ask.findViewById(R.id.add_image_button).performClick();
        Intent picker = shadowOf(ask).getNextStartedActivityForResult().intent;
        // Delivering this result attaches the gallery URI to the draft, as a gallery app's reply
        // would.
        shadowOf(ask).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/swing.jpg")));
        shadowOf(ask).clickMenuItem(R.id.send_post);
        // The failure message must show while the screen stays open, so the typed text remains to
        // be sent again.
        Screens.waitForMessage("Something went wrong");
        assertFalse(ask.isFinishing());
    }

    @Test
    public void aCommentJoinsThePostsThread() throws Exception {
        Activity discussion = open();
        row(discussion, "heavier pendulum").findViewById(R.id.btn_answer).performClick();
        Activity thread = Screens.open(Screens.nextScreen(discussion, CommentDetailActivity.class));
        RecyclerView comments = thread.findViewById(R.id.comment_vertical_list);
        Screens.waitFor("the post's comment never showed", () -> comments.getAdapter() != null && comments.getAdapter().getItemCount() >= 1);
        // The rows already in the thread are counted first, so the new comment can be checked as
        // exactly one more row.
        int before = comments.getAdapter().getItemCount();

        ((EditText) thread.findViewById(R.id.add_comment_edit_text)).setText("Only the length matters.");
        thread.findViewById(R.id.add_comment_btn).performClick();
        Screens.waitFor("the comment never showed", () -> comments.getAdapter().getItemCount() == before + 1);
        // The backend's post must now hold two comments, the one it already had and the new one.
        assertEquals(2, Backend.get().module(Courses.class).post("post-seed-1").getAsJsonArray("comments").size());

        // laidOut gives the list child views to tap. The first child is the comment whose report
        // must name comment-seed-1.
        Screens.laidOut(comments, 480, 1600).getChildAt(0).findViewById(R.id.report_comment).performClick();
        report(Screens.nextScreen(thread, ReportBlockActivity.class));
        assertEquals("comment", lastReport("comment-seed-1"));
    }

    @Test
    public void aPostIsReportedWithAReasonAndItsAuthorBlocked() throws Exception {
        Activity discussion = open();
        // The drop-down icon opens a popup menu, from which pickFromPopup chooses the report
        // entry.
        row(discussion, "heavier pendulum").findViewById(R.id.drop_down_icon).performClick();
        Screens.pickFromPopup(R.id.report_post);
        report(Screens.nextScreen(discussion, ReportBlockActivity.class));
        assertEquals("post", lastReport("post-seed-1"));

        row(discussion, "heavier pendulum").findViewById(R.id.drop_down_icon).performClick();
        Screens.pickFromPopup(R.id.block_user);
        // Blocking asks first in a ReportBlockDialog whose arguments set IS_BLOCK_USER. Its submit
        // confirms, and the backend's block state is then polled.
        confirmation(discussion, "IS_BLOCK_USER").findViewById(R.id.btn_submit).performClick();
        Screens.waitFor("the author was not blocked", () -> Backend.get().module(Courses.class).isBlocked("u1", "u2"));

        // opened again, the hidden post offers to unblock its author, whom the question names
        Activity again = open();
        // The list is reopened, and the row only matches once its unblock view is visible, which
        // is how a post by a blocked author shows here.
        row(again, "heavier pendulum", R.id.txt_unblock).findViewById(R.id.txt_unblock).performClick();
        View unblock = confirmation(again, "IS_UNBLOCK_USER");
        assertEquals("Unblock Ravi Menon?", ((TextView) unblock.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Ravi will see your posts again.", ((TextView) unblock.findViewById(R.id.txt_description)).getText().toString());
    }

    /** Waits for the block or unblock confirmation (its argument flag) and returns its view. */
    private static View confirmation(Activity discussion, String flag) throws InterruptedException {
        // A one-element array lets the polling lambda hand back the view it found, since a lambda
        // cannot assign a local variable.
        View[] shown = new View[1];
        Screens.waitFor("no confirmation with " + flag, () -> {
            for (Fragment f : ((FragmentActivity) discussion).getSupportFragmentManager().getFragments()) {
                // A dialog counts only if its view exists and its arguments hold the flag as true,
                // which tells the block and unblock dialogs apart. If several match, the last one
                // checked is kept.
                if (f instanceof ReportBlockDialog && f.getView() != null && f.requireArguments().getBoolean(flag)) shown[0] = f.getView();
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    /** On the report screen: sending without a reason is refused; with the second reason the report goes. */
    private static void report(Intent toReport) throws InterruptedException {
        ReportBlockActivity report = (ReportBlockActivity) Screens.open(toReport);
        // This first submit has no reason selected, so it must be refused with a toast.
        report.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please select a reason", ShadowToast.getTextOfLatestToast().toString());
        // The list is laid out so it has child views. Index 1 then picks the second reason, so at
        // least two reasons must be listed.
        Screens.laidOut((RecyclerView) report.findViewById(R.id.rv_report_block), 480, 1600).getChildAt(1).findViewById(R.id.rb_report_block).performClick();
        report.findViewById(R.id.btn_submit).performClick();
        // A non-empty list only proves that some report arrived; lastReport then checks that it is
        // the right one. This works because the reset leaves the list empty.
        Screens.waitFor("the report was not sent", () -> !Backend.get().module(Courses.class).abuseReports.isEmpty());
    }

    /** The kind of the last abuse report, which must be of the given post, comment or user. */
    private static String lastReport(String id) {
        List<JsonObject> reports = Backend.get().module(Courses.class).abuseReports;
        // The newest report is the last in the list. report's wait ensures the list is not empty
        // here.
        JsonObject last = reports.get(reports.size() - 1);
        assertEquals(id, last.get("id").getAsString());
        return last.get("kind").getAsString();
    }

    /** The item's discussion as its player opens it (WebviewActivity.openDiscussion). */
    private static Activity open() {
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), CourseItemDiscussionActivity.class)
                .putExtra("ITEM_ID", "i6").putExtra("ITEM_TITLE", "Ask about motion")
                .putExtra("COURSE_ID", "course-owned-1").putExtra("IS_SAMPLE", false));
    }

    /** Waits for the post whose text holds the words and returns its row. */
    private static View row(Activity discussion, String words) throws InterruptedException {
        return row(discussion, words, 0);
    }

    /** Waits for the post whose text holds the words, with the view (0: any) visible, and returns its row. */
    private static View row(Activity discussion, String words, int shown) throws InterruptedException {
        View[] found = new View[1];
        Screens.waitFor("no post says \"" + words + "\"", () -> {
            RecyclerView list = discussion.findViewById(R.id.discussion_vertical_list);
            // The list is measured and laid out again on every poll, so rows that arrived since
            // the last poll get child views to search.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 3000);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.txt_question);
                // A row matches when its question text contains the words and, unless shown is 0,
                // the view with that id is visible.
                if (text != null && text.getText().toString().contains(words)
                        && (shown == 0 || list.getChildAt(i).findViewById(shown).getVisibility() == View.VISIBLE)) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }
}
