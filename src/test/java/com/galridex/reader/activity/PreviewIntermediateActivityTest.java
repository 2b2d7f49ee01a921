package com.galridex.reader.activity;

import static com.galridex.reader.activity.CourseTocActivity2Test.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import testing.AppTestRunner;
import testing.Screens;

/** A course's sample item previewed from its course page: the preview opens the item at once; an item outside the sample is refused. */
@RunWith(AppTestRunner.class)
public class PreviewIntermediateActivityTest {
    @Test
    public void aVisitorPreviewsASampleItemFromTheCoursePage() throws Exception {
        Backend.get().reset();
        // a visitor, on the sign-in screen the launcher opens, goes to a course's page
        Activity signIn = Screens.fromLauncher();
        CourseLandingPageActivity page = (CourseLandingPageActivity) Screens.open(
                new Intent(signIn, CourseLandingPageActivity.class).putExtra("COURSE_WEB_URL", "foundations-of-physics"));
        RecyclerView modules = page.binding.rvCourseToc;
        Screens.waitFor("the modules never showed", () -> modules.getAdapter() != null && modules.getAdapter().getItemCount() > 0);
        row(modules, "Getting started").findViewById(R.id.title_container).performClick();

        row(modules, "Units and measures").findViewById(R.id.title_container).performClick();
        assertEquals("No preview is available for this item.", ShadowToast.getTextOfLatestToast().toString());
        assertNull(Screens.startedScreen(page));

        // Taps within a second of the last are ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(modules, "Welcome to the course").findViewById(R.id.title_container).performClick();
        Intent previewing = Screens.nextScreen(page);
        assertEquals(PreviewIntermediateActivity.class.getName(), previewing.getComponent().getClassName());
        Activity preview = Screens.open(previewing);
        // the sample's item is the course's welcome video: its player opens and the preview closes
        assertEquals(ExoPlayerActivity.class.getName(), Screens.nextScreen(preview).getComponent().getClassName());
        assertTrue(preview.isFinishing());
    }
}
