/*
 * Walks from a store course page through its more-reviews button to the reviews list. It then
 * opens the write-review sheet and checks that the post button stays disabled until a star rating
 * is set by touch. Finally it checks that the posted review appears next to the one already
 * listed. The home screen comes from AtHome, and the screen is configured as 400 by 2000 dp.
 */
package com.galridex.reader.activity;

import static app.membership.StoreFragment2Test.shownWhen;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.galridex.kautilya.reader.R;
import com.idlestar.ratingstar.RatingStarView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;

import testing.AtHome;
import testing.Screens;

/** Reviews: the course page's "more reviews" lists the learners' reviews; a review needs stars before it is sent. */
@Config(qualifiers = "w400dp-h2000dp")
public class ReviewDetailActivityTest extends AtHome {

    @Test
    public void readReviewsAndWriteOneOnlyWithStars() throws Exception {
        // The course is picked by its COURSE_WEB_URL slug; shownWhen then waits until the page
        // text contains the course title before its button is used.
        StoreCourseDetailActivity course = (StoreCourseDetailActivity) Screens.open(
                new Intent(home, StoreCourseDetailActivity.class).putExtra("COURSE_WEB_URL", "foundations-of-physics"));
        shownWhen(course.binding.getRoot(), "Foundations of Physics");
        course.binding.btnViewMoreReviews.performClick();
        // The reviews screen is whatever the course page started next, opened in turn.
        ReviewDetailActivity reviews = (ReviewDetailActivity) Screens.open(Screens.nextScreen(course));
        shownWhen(reviews.findViewById(R.id.rv_vertical_list), "Clear explanations and good examples.");

        reviews.findViewById(R.id.btn_write_a_review).performClick();
        // Idling the main looper lets the dialog fragment attach and build its dialog before its
        // views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet's root is reached through the post button's root view, and every later lookup
        // goes through that root.
        View sheet = ((DialogFragment) reviews.getSupportFragmentManager().getFragments().get(0)).getDialog().findViewById(R.id.post_review_button).getRootView();
        View post = sheet.findViewById(R.id.post_review_button);
        ((EditText) sheet.findViewById(R.id.add_review_edit_text)).setText("Worked examples helped a lot.");
        // Review text alone is not enough; with no rating the button must stay disabled.
        assertFalse("a review without stars can be sent", post.isEnabled());

        RatingStarView stars = sheet.findViewById(R.id.add_user_rating_bar);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at 70% of the bar's width, 5 px from its top, form a tap
        // inside the bar away from its starting edge.
        float x = stars.getWidth() * 0.7f;
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
        // Advancing the looper 300 ms lets delayed rating callbacks run before the button's state
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(post.isEnabled());
        post.performClick();

        // Both the new review and the earlier one must be listed, showing that posting adds a
        // review rather than replacing the list.
        String shown = shownWhen(reviews.findViewById(R.id.rv_vertical_list), "Worked examples helped a lot.");
        assertTrue(shown, shown.contains("Clear explanations and good examples."));
    }
}
