package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.AtHome;
import testing.Screens;

/** Job 5: a course item previewed on its own: the preview opens the item at once. */
public class PreviewIntermediateActivityTest extends AtHome {
    @Test
    public void aSampleItemIsOpenedAtOnce() throws Exception {
        // the course's sample contents, as the store opens them, load the course's contents
        Intent sample = new Intent(home, CourseTocActivity2.class)
                .putExtra("IS_DOWNLOADED", false).putExtra("TITLE", "Foundations of Physics").putExtra("COURSE_ID", "course-owned-1")
                .putExtra("COURSE_TYPE", "normal").putExtra("IS_SAMPLE", true).putExtra("SAMPLE_SECTIONS", "[\"i1\"]");
        CourseTocActivity2 toc = Robolectric.buildActivity(CourseTocActivity2.class, sample).setup().get();
        Screens.waitFor("the contents never showed", () -> {
            RecyclerView list = toc.findViewById(R.id.course_item_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });

        Intent intent = new Intent(home, PreviewIntermediateActivity.class)
                .putExtra("COURSE_ID", "course-owned-1").putExtra("TITLE", "Foundations of Physics").putExtra("COURSE_TYPE", "normal")
                .putExtra("SAMPLE_SECTIONS", "[\"i1\"]").putExtra("OPEN_ITEM", "i1");
        PreviewIntermediateActivity preview = Robolectric.buildActivity(PreviewIntermediateActivity.class, intent).setup().get();
        // the seed's only sample item is the course's welcome video: its player opens
        assertEquals(ExoPlayerActivity.class.getName(), Screens.nextScreen(preview).getComponent().getClassName());
    }
}
