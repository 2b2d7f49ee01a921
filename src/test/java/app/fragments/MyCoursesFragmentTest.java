package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.ArchiveCoursesActivity;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.MyPackageCoursesActivity;
import com.galridex.reader.home.activities.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Orders;
import testing.AppTestRunner;
import testing.Learner;

/** My courses: the library tab of home lists the learner's courses, archives them and opens packages. */
@RunWith(AppTestRunner.class)
public class MyCoursesFragmentTest {
    @Before
    public void signIn() throws Exception {
        Backend.get().reset();
        Backend.get().module(Orders.class).enrol("u1", "course-paid-1", "course", "TEST1");
        Learner.signIn();
    }

    @After
    public void signOut() throws Exception {
        Learner.signOut();
    }

    @Test
    public void libraryListsBothCoursesAndOpensOne() throws Exception {
        HomeActivity home = library();
        RecyclerView list = courses(home, 2);
        assertEquals("Foundations of Physics", title(list, 0));
        assertEquals("Paid course one", title(list, 1));

        Learner.forgetStarted(home);
        row(list, 1).performClick();
        Intent toc = Learner.awaitNextScreen(home);
        assertEquals(CourseTocActivity2.class.getName(), toc.getComponent().getClassName());
        assertEquals("course-paid-1", toc.getStringExtra("COURSE_ID"));
    }

    @Test
    public void archivedCourseLeavesTheListAndComesBackFromTheArchive() throws Exception {
        HomeActivity home = library();
        pick(row(courses(home, 2), 0), R.id.menu_remove_item);
        assertEquals("Paid course one", title(courses(home, 1), 0));

        Learner.forgetStarted(home);
        home.findViewById(R.id.ib_archive).performClick();
        Intent toArchive = Learner.awaitNextScreen(home);
        assertEquals(ArchiveCoursesActivity.class.getName(), toArchive.getComponent().getClassName());
        Activity archive = Robolectric.buildActivity(ArchiveCoursesActivity.class, toArchive).setup().get();
        RecyclerView archived = courses(archive, 1);
        assertEquals("Foundations of Physics", title(archived, 0));
        pick(row(archived, 0), R.id.menu_remove_item);
        Learner.until(() -> archived.getAdapter().getItemCount() == 0, "the course stayed in the archive");

        courses(library(), 2);
    }

    @Test
    public void packageOpensItsCourses() throws Exception {
        Backend.get().module(Orders.class).enrol("u1", "package-1", "package", "TEST2");
        HomeActivity home = library();
        RecyclerView list = courses(home, 3);
        assertEquals("Science and numbers bundle", title(list, 2));
        Learner.forgetStarted(home);
        row(list, 2).performClick();
        Intent toPackage = Learner.awaitNextScreen(home);
        assertEquals(MyPackageCoursesActivity.class.getName(), toPackage.getComponent().getClassName());
        assertEquals("package-1", toPackage.getStringExtra("PACKAGE_ID"));

        Activity inPackage = Robolectric.buildActivity(MyPackageCoursesActivity.class, toPackage).setup().get();
        RecyclerView packaged = courses(inPackage, 2);
        assertEquals("Foundations of Physics", title(packaged, 0));
        assertEquals("Paid course one", title(packaged, 1));
    }

    @Test
    public void learnerWithoutCoursesIsSentToTheStore() throws Exception {
        Backend.get().reset();
        Learner.signIn("ravi@example.com", "ravi-pass2");
        HomeActivity home = library();
        Learner.until(() -> home.findViewById(R.id.no_content_button2) != null
                && home.findViewById(R.id.no_content_button2).getVisibility() == View.VISIBLE, "no way to the store was shown");
        assertEquals(View.GONE, home.findViewById(R.id.course_items_list).getVisibility());
    }

    private static HomeActivity library() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("GO_TO_TAB", "LIBRARY");
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private static RecyclerView courses(Activity screen, int count) throws InterruptedException {
        Learner.until(() -> {
            RecyclerView list = screen.findViewById(R.id.course_items_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
        }, "the list never showed " + count + " courses");
        return screen.findViewById(R.id.course_items_list);
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) row(list, row).findViewById(R.id.course_item_title)).getText().toString();
    }

    /** The row at a position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens a row's menu and picks an entry. */
    private static void pick(View row, int entry) throws Exception {
        row.findViewById(R.id.archive_course_icon).performClick();
        Learner.pickFromPopup(entry);
    }
}
