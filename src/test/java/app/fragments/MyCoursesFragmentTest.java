/*
 * Drives the home screen's library tab through Robolectric against an in-process backend that is
 * reset before each test and given one paid-course enrolment. Each test signs in, builds home on
 * the library tab and waits for the course list to reach an expected row count. It then clicks
 * rows or row menus and checks which screen starts next. The private helpers hold no state:
 * courses polls until the adapter count matches, row forces a layout so a view holder exists, and
 * pick opens a row's popup before choosing an entry.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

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

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.network.ApiClient;
import backend.Backend;
import backend.Orders;
import testing.AppTestRunner;
import testing.Screens;

/** My courses: the library tab of home lists the learner's courses, archives them and opens packages. */
@RunWith(AppTestRunner.class)
public class MyCoursesFragmentTest {
    /**
     * Resetting first keeps archive state or enrolments left by an earlier test from changing the
     * row counts the tests wait for. The paid course enrolled here is expected as row 1.
     */
    @Before
    public void enrol() {
        Backend.get().reset();
        Backend.get().module(Orders.class).enrol("u1", "course-paid-1", "course", "TEST1");
    }

    /**
     * Clicking row 1 must start the table-of-contents screen with that row's course id in the
     * COURSE_ID extra.
     */
    @Test
    public void libraryListsBothCoursesAndOpensOne() throws Exception {
        HomeActivity home = library();
        RecyclerView list = courses(home, 2);
        assertEquals("Foundations of Physics", title(list, 0));
        assertEquals("Paid course one", title(list, 1));

        row(list, 1).performClick();
        Intent toc = Screens.nextScreen(home, CourseTocActivity2.class);
        assertEquals("course-paid-1", toc.getStringExtra("COURSE_ID"));
    }

    /**
     * Archiving row 0 drops the count from 2 to 1 and leaves the paid course first. In the archive
     * screen the same menu entry unarchives it, and a freshly built library tab then shows both
     * courses again.
     */
    @Test
    public void archivedCourseLeavesTheListAndComesBackFromTheArchive() throws Exception {
        HomeActivity home = library();
        pick(row(courses(home, 2), 0), R.id.menu_remove_item);
        assertEquals("Paid course one", title(courses(home, 1), 0));

        home.findViewById(R.id.ib_archive).performClick();
        // The archive intent home started is replayed into a real ArchiveCoursesActivity, so
        // whatever extras home put on it reach that screen.
        Intent toArchive = Screens.nextScreen(home, ArchiveCoursesActivity.class);
        Activity archive = Robolectric.buildActivity(ArchiveCoursesActivity.class, toArchive).setup().get();
        RecyclerView archived = courses(archive, 1);
        assertEquals("Foundations of Physics", title(archived, 0));
        pick(row(archived, 0), R.id.menu_remove_item);
        // Polls the adapter of the list captured above, so it relies on the archive screen
        // updating that same list in place.
        Screens.waitFor("the course stayed in the archive", () -> archived.getAdapter().getItemCount() == 0);

        // A new home instance loads the list again, showing that the unarchive reached the backend
        // and not only the archive screen's own list.
        courses(libraryTab(), 2);
    }

    /**
     * Both courses are archived straight through the API so the archive screen opens with two
     * rows. They are then unarchived back to back with no wait between the picks, and both must
     * leave the list.
     */
    @Test
    public void twoCoursesUnarchivedOneRightAfterTheOtherBothLeaveTheArchive() throws Exception {
        // library() is called for its sign-in; the home it returns is not used.
        library();
        ApiClient.post("courses/course-owned-1/archive", new HashMap<>());
        ApiClient.post("courses/course-paid-1/archive", new HashMap<>());
        Activity archive = Robolectric.buildActivity(ArchiveCoursesActivity.class).setup().get();
        RecyclerView archived = courses(archive, 2);
        pick(row(archived, 0), R.id.menu_remove_item);
        // Row 1 is picked right after row 0, while the first request may still be pending.
        pick(row(archived, 1), R.id.menu_remove_item);
        Screens.waitFor("a course stayed in the archive", () -> archived.getAdapter().getItemCount() == 0);
    }

    /**
     * Enrolling a package adds a third row. Clicking it must open the package screen with
     * PACKAGE_ID set, and that screen lists the package's two courses in order.
     */
    @Test
    public void packageOpensItsCourses() throws Exception {
        Backend.get().module(Orders.class).enrol("u1", "package-1", "package", "TEST2");
        HomeActivity home = library();
        RecyclerView list = courses(home, 3);
        assertEquals("Science and numbers bundle", title(list, 2));
        row(list, 2).performClick();
        Intent toPackage = Screens.nextScreen(home, MyPackageCoursesActivity.class);
        assertEquals("package-1", toPackage.getStringExtra("PACKAGE_ID"));

        Activity inPackage = Robolectric.buildActivity(MyPackageCoursesActivity.class, toPackage).setup().get();
        RecyclerView packaged = courses(inPackage, 2);
        assertEquals("Foundations of Physics", title(packaged, 0));
        assertEquals("Paid course one", title(packaged, 1));
    }

    /**
     * Marks each listed item of the owned course as completed through the API, then builds a new
     * home so the list is fetched after the completions and row 0 offers the certificate entry.
     */
    @Test
    public void finishedCourseOpensItsCertificate() throws Exception {
        library();
        for (String item : new String[] {"i1", "i2", "i3", "i4", "i5", "i6", "yt1"}) {
            ApiClient.post("courses/course-owned-1/items/" + item + "/completed", new HashMap<>());
        }
        HomeActivity home = libraryTab();
        pick(row(courses(home, 2), 0), R.id.download_certificate);
        // One-element array so the lambda can hand the found intent out to the assert.
        Intent[] view = new Intent[1];
        Screens.waitFor("the certificate never opened", () -> {
            Intent started;
            // Each poll drains every activity home has started and keeps the ACTION_VIEW one, so
            // other screens started along the way are skipped.
            while ((started = shadowOf(home).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(started.getAction())) view[0] = started;
            }
            return view[0] != null;
        });
        // The certificate opens as a view intent on that course's certificate endpoint, followed
        // by a query string.
        assertTrue(view[0].getDataString().startsWith("https://api.example/readerapi/courses/course-owned-1/certificate?"));
    }

    /**
     * A second account with an empty library must see the store button in place of the course
     * list, and the list itself is GONE.
     */
    @Test
    public void learnerWithoutCoursesIsSentToTheStore() throws Exception {
        HomeActivity home = library("ravi@example.com", "ravi-pass2");
        Screens.waitFor("no way to the store was shown in place of the list", () -> home.findViewById(R.id.no_content_button2) != null
                && home.findViewById(R.id.no_content_button2).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.course_items_list).getVisibility() == View.GONE);
    }

    /**
     * Signs in the account used by every other test here.
     */
    private static HomeActivity library() throws InterruptedException {
        return library("asha@example.com", "asha-pass1");
    }

    /** Signs the user in from the launcher and opens home on its library tab. */
    private static HomeActivity library(String email, String password) throws InterruptedException {
        Screens.signIn(email, password);
        return libraryTab();
    }

    /**
     * Builds a fresh HomeActivity with GO_TO_TAB set to LIBRARY. It does not sign in, so it relies
     * on a session from an earlier signIn.
     */
    private static HomeActivity libraryTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("GO_TO_TAB", "LIBRARY");
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /**
     * Polls until the list exists, has an adapter and holds exactly count rows, then returns it. A
     * count that is never reached fails with a message naming that count.
     */
    private static RecyclerView courses(Activity screen, int count) throws InterruptedException {
        Screens.waitFor("the list never showed " + count + " courses", () -> {
            RecyclerView list = screen.findViewById(R.id.course_items_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
        });
        return screen.findViewById(R.id.course_items_list);
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) row(list, row).findViewById(R.id.course_item_title)).getText().toString();
    }

    /** The row at a position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // scrollToPosition only records the target. Measuring and laying out at a fixed 480 by 800
        // pixels makes the RecyclerView bind that row, so findViewHolderForAdapterPosition finds a
        // holder.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens a row's menu and picks an entry. */
    private static void pick(View row, int entry) throws Exception {
        // The row's archive icon opens its popup menu; Screens.pickFromPopup then chooses the
        // entry by its menu id.
        row.findViewById(R.id.archive_course_icon).performClick();
        Screens.pickFromPopup(entry);
    }
}
