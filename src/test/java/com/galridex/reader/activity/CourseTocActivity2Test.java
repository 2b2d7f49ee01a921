package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import testing.AppTestRunner;
import testing.Screens;

/** A course's table of contents: its sections and items, and each item opening its player. */
@RunWith(AppTestRunner.class)
public class CourseTocActivity2Test {
    @Before
    public void signIn() throws Exception {
        Backend.get().reset();
        Screens.signIn("asha@example.com", "asha-pass1");
    }

    @Test
    public void contentsListSectionsAndItemsOpenTheirPlayers() throws Exception {
        CourseTocActivity2 toc = open("course-owned-1", "Foundations of Physics");
        RecyclerView list = rows(toc);
        assertNotNull(row(list, "Getting started"));
        assertNotNull(row(list, "Motion"));
        assertNotNull(row(list, "Welcome to the course"));

        row(list, "Units and measures").findViewById(R.id.title_container).performClick();
        Intent article = Screens.nextScreen(toc);
        assertEquals(WebviewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("i2", article.getStringExtra("ITEM_ID"));
        assertEquals("course-owned-1", article.getStringExtra("COURSE_ID"));

        // Taps within a second of the last are ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(list, "Formula sheet").findViewById(R.id.title_container).performClick();
        Intent file = Screens.nextScreen(toc);
        assertEquals(CourseFileDownloaderActivity.class.getName(), file.getComponent().getClassName());
        assertEquals("i3", file.getStringExtra("ITEM_ID"));
    }

    @Test
    public void aSampleOpensOnlyItsSampleItems() throws Exception {
        // As the store's BookListAdapter opens a course's sample.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseTocActivity2.class)
                .putExtra("IS_DOWNLOADED", false).putExtra("TITLE", "Foundations of Physics").putExtra("COURSE_ID", "course-owned-1")
                .putExtra("COURSE_TYPE", "normal").putExtra("IS_SAMPLE", true).putExtra("SAMPLE_SECTIONS", "[\"i1\"]");
        CourseTocActivity2 toc = Robolectric.buildActivity(CourseTocActivity2.class, intent).setup().get();
        RecyclerView list = rows(toc);
        row(list, "Units and measures").findViewById(R.id.title_container).performClick();
        assertEquals("No preview is available for this item.", ShadowToast.getTextOfLatestToast().toString());
        assertNull(Screens.startedScreen(toc));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(list, "Welcome to the course").findViewById(R.id.title_container).performClick();
        assertEquals("i1", Screens.nextScreen(toc).getStringExtra("ITEM_ID"));
    }

    static CourseTocActivity2 open(String courseId, String title) {
        // As MyCoursesFragment.openCourseToc builds it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseTocActivity2.class)
                .putExtra("IS_DOWNLOADED", false).putExtra("IS_ITEM_DOWNLOADABLE", true).putExtra("TITLE", title)
                .putExtra("COURSE_ID", courseId).putExtra("COURSE_TYPE", "normal").putExtra("IS_SAMPLE", false)
                .putExtra("VALIDITY_TYPE", "date");
        return Robolectric.buildActivity(CourseTocActivity2.class, intent).setup().get();
    }

    static RecyclerView rows(CourseTocActivity2 toc) throws InterruptedException {
        Screens.waitFor("the contents never showed", () -> {
            RecyclerView list = toc.findViewById(R.id.course_item_list);
            return list != null && list.getAdapter() != null && list.getChildCount() > 0;
        });
        return toc.findViewById(R.id.course_item_list);
    }

    /** The shown row whose title is the given one, or null. */
    static View row(RecyclerView list, String title) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.course_toc_title);
            if (t != null && title.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }
}
