/*
 * Checks the reader's two-page guide: the first button flips to the second page and keeps the
 * screen open, and the second button closes it. The test runs with the plain Android Application
 * class, and Robolectric's setup takes the activity through create, start and resume.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ViewFlipper;

import com.galridex.kautilya.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;

@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ReaderScreenOverlayActivityTest {
    @Test
    public void guideShowsEachPageThenCloses() {
        ReaderScreenOverlayActivity activity = Robolectric.buildActivity(ReaderScreenOverlayActivity.class).setup().get();
        ViewFlipper flipper = activity.findViewById(R.id.readerGuidelineFlipper);
        assertEquals(0, flipper.getDisplayedChild());
        activity.findViewById(R.id.guideLineGotItButton).performClick();
        // Child indices start at 0, so 1 is the guide's second page.
        assertEquals(1, flipper.getDisplayedChild());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.guideLineGotItButton2).performClick();
        assertTrue(activity.isFinishing());
    }
}
