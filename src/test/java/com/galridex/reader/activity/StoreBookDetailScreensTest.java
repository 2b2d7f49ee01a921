/*
 * Builds each "read more" screen directly with Robolectric from an intent that carries the book
 * page's extras, then reads back what the screen rendered. The contents test feeds a table of
 * contents with one nested section and checks the order and indentation of the lines shown. The
 * description test checks the HTML handed to the WebView. Both tests also check that the action
 * bar title comes from BOOK_TITLE. No backend is set up here, so each screen works from its
 * intent's extras alone.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.galridex.kautilya.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;

/** The book page's "read more" screens, opened with the extras the book page puts in. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class StoreBookDetailScreensTest {

    @Test
    public void contentsListEveryChapterWithSectionsUnderTheirChapter() {
        // The table of contents has two top-level chapters, and the second has one section in its
        // branch; chapterIds lists all three ids in tree order. A null branch marks a leaf.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreBookTocDetailActivity.class)
                .putExtra("BOOK_TITLE", "Algebra Basics")
                .putExtra("BOOK_TOC", "{\"toc\":[{\"id\":\"ch1\",\"label\":\"Numbers & Symbols\",\"branch\":null},"
                        + "{\"id\":\"ch2\",\"label\":\"Equations\",\"branch\":[{\"id\":\"ch2-1\",\"label\":\"Linear Equations\",\"branch\":null}]}],"
                        + "\"chapterIds\":[\"ch1\",\"ch2\",\"ch2-1\"]}");
        StoreBookTocDetailActivity activity = Robolectric.buildActivity(StoreBookTocDetailActivity.class, intent).setup().get();

        // The rendered text is split on newlines, so each chapter or section is one line. Three
        // lines are expected, in tree order: ch1, ch2, ch2-1.
        String[] lines = ((TextView) activity.findViewById(R.id.toc_text)).getText().toString().split("\n");
        assertEquals("Numbers & Symbols", lines[0]);
        assertEquals("Equations", lines[1]);
        // The nested section is indented with leading no-break spaces, so only its start and its
        // end are checked, not how wide the indent is.
        assertTrue(lines[2].endsWith("Linear Equations") && lines[2].startsWith("\u00a0"));
        assertEquals("Algebra Basics", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void descriptionShowsTheWholeText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreBookDescriptionDetailActivity.class)
                .putExtra("BOOK_TITLE", "Physics Formula Sheets")
                .putExtra("BOOK_DESCRIPTION", "<p>Every formula of the course.</p>");
        StoreBookDescriptionDetailActivity activity = Robolectric.buildActivity(StoreBookDescriptionDetailActivity.class, intent).setup().get();

        WebView web = activity.findViewById(R.id.webview);
        // getLastLoadDataWithBaseURL records the data given to the WebView, and the description
        // must arrive exactly as it was put in.
        assertEquals("<p>Every formula of the course.</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals("Physics Formula Sheets", activity.getSupportActionBar().getTitle());
    }
}
