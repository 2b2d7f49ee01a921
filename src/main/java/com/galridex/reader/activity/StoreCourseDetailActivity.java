package com.galridex.reader.activity;

/**
 * The course store page used when the organisation has not switched to the new website layout
 * ("websiteV2"); it shows the same course page.
 */
public class StoreCourseDetailActivity extends CourseLandingPageActivity {

    /** Called by the reviews list after the learner's own review was deleted. */
    public void handleReviewDeleted() {
        onReviewDeleted();
    }
}
