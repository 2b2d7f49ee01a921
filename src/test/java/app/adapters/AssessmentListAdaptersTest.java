/*
 * Robolectric tests of three assessment adapters, each built on a plain set-up activity. The
 * subject card adapter gets its data from AssessmentCategoryEntity setters and reports a tapped
 * card through a listener. The chapter adapter is a list adapter asked directly for one row view.
 * The recent-attempts adapter binds two attempts one after the other into the same holder.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.AssessmentCategoryEntity;
import com.galridex.reader.entities.AssessmentChaptersEntity;
import com.galridex.reader.entities.AssessmentGoalsEntity;
import com.galridex.reader.entities.AssessmentRecentEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;

/** The assessments tab's subject cards and a subject's chapter list. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class AssessmentListAdaptersTest {

    /**
     * The counts are set as strings, as the entity takes them. Only the subject name, the test
     * count and the completion percentage are checked on the card.
     */
    @Test
    public void subjectCardShowsItsCountsAndOpensTheSubject() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AssessmentCategoryEntity maths = new AssessmentCategoryEntity();
        maths.setSubjectName("Mathematics");
        maths.setAssessmentCount("2");
        maths.setGoalsCount("3");
        maths.setChapterCount("1");
        maths.setCompletedCount("33");
        ArrayList<AssessmentCategoryEntity> subjects = new ArrayList<>();
        subjects.add(maths);
        List<AssessmentCategoryEntity> opened = new ArrayList<>();
        // The listener is the add method of a plain list, so a click leaves the tapped entity in
        // opened.
        AssessmentCategoryAdapter adapter = new AssessmentCategoryAdapter(activity, subjects, opened::add);

        // The parent frame only supplies layout params for inflation, and view type 0 is the only
        // type used here.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        View card = holder.itemView;
        assertEquals("Mathematics", ((TextView) card.findViewById(R.id.assessment_subject_title)).getText().toString());
        // The test count is shown with a suffix, so "2" becomes "2 Test(s)".
        assertEquals("2 Test(s)", ((TextView) card.findViewById(R.id.assessment_count)).getText().toString());
        // The completed count is shown as a percentage with a space before the sign, so "33"
        // becomes "33 %".
        assertEquals("33 %", ((TextView) card.findViewById(R.id.assessment_completed_count)).getText().toString());
        card.performClick();
        // The listener must get the same entity instance that was bound, not a copy.
        assertSame(maths, opened.get(0));
    }

    /**
     * A chapter holding two goals checks the title, the joined goal titles and the chapter number.
     */
    @Test
    public void chapterRowNumbersTheChapterAndListsItsGoals() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AssessmentChaptersEntity algebra = new AssessmentChaptersEntity();
        algebra.setChapterName("Algebra");
        ArrayList<AssessmentGoalsEntity> goals = new ArrayList<>();
        for (String title : new String[] {"Linear equations", "Identities"}) {
            AssessmentGoalsEntity goal = new AssessmentGoalsEntity();
            goal.setGoalTitle(title);
            goals.add(goal);
        }
        algebra.setGoalList(goals);
        ArrayList<AssessmentChaptersEntity> chapters = new ArrayList<>();
        chapters.add(algebra);

        // Passing a null convertView makes the adapter build a fresh row view rather than reuse
        // one.
        View row = new AssessmentChapterAdapter(activity, chapters).getView(0, null, new FrameLayout(activity));
        assertEquals("Algebra", ((TextView) row.findViewById(R.id.assessment_chapter_title)).getText().toString());
        // Goal titles are joined in list order with a bare comma and no space.
        assertEquals("Linear equations,Identities", ((TextView) row.findViewById(R.id.assessment_goals_titles)).getText().toString());
        // The row at position 0 shows chapter number 1, so the number is one more than the
        // position.
        assertEquals("1", ((TextView) row.findViewById(R.id.chapter_count)).getText().toString());
    }

    /**
     * Both attempts have 10 questions and 18 marks. They differ only in title and type, so type
     * alone decides what the card offers.
     */
    @Test
    public void aRecycledRecentCardOffersTheRetakeOfAPracticeTest() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArrayList<AssessmentRecentEntity> recent = new ArrayList<>();
        for (String type : new String[] {"live", "practice"}) {
            AssessmentRecentEntity attempt = new AssessmentRecentEntity();
            attempt.setAssessmentTitle(type + " test");
            attempt.setAssessmentType(type);
            attempt.setTotalQuestions(10);
            attempt.setMarksObtained(18);
            recent.add(attempt);
        }
        AssessmentRecentAdapter adapter = new AssessmentRecentAdapter(activity, recent);

        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        // Binding the live attempt first and then the practice attempt into the same holder checks
        // the recycled case. The second bind must set the retake button's visibility itself, not
        // keep whatever the first bind left.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.asmt_take_test_button).getVisibility());
    }
}
