/*
 * Shows a bottom sheet where the user picks a star rating and writes a review, then hands both to
 * a ReviewSubmitListener. Each rating tap schedules a check that enables the submit button for a
 * rating above zero and disables it otherwise. Submitting disables the button and shows a progress
 * bar until the caller resets it with enableSubmit or disableSubmit. The sheet is forced open at
 * full height on each layout pass.
 */
package app.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.idlestar.ratingstar.RatingStarView;
import com.galridex.applicationlevel.ApplicationLevel;

import com.galridex.kautilya.reader.R;

public class ReviewBottomSheet extends BottomSheetDialogFragment {

    private RatingStarView ratingBar;
    private AppCompatEditText reviewEditText;
    private MaterialButton postButton;
    private ProgressBar progressBar;
    /**
     * Must be set through setReviewListener before submitting. With none set, a submit tap does
     * nothing.
     */
    private ReviewSubmitListener reviewSubmitListener;
    private ApplicationLevel mApplicationLevel;

    public void setReviewListener(ReviewSubmitListener listener){
        this.reviewSubmitListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 is DialogFragment.STYLE_NORMAL, so only the theme changes.
        setStyle(0, R.style.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.add_review_bottom_sheet, container, false);

        ratingBar = (RatingStarView) view.findViewById(R.id.add_user_rating_bar);
        reviewEditText = (AppCompatEditText) view.findViewById(R.id.add_review_edit_text);
        postButton = (MaterialButton) view.findViewById(R.id.post_review_button);
        progressBar = (ProgressBar) view.findViewById(R.id.button_progress_bar);
        progressBar.setVisibility(View.GONE);

        mApplicationLevel = ApplicationLevel.getInstance();
        postButton.setText(mApplicationLevel.getLocalizedString(com.paytm.pgsdk.R.string.submit, "submit"));
        // In builds whose packageName resource contains exampleorg, the button label is shown in
        // capitals.
        if (getString(R.string.packageName).contains("exampleorg")) {
            postButton.setAllCaps(true);
        }
        reviewEditText.setHint(mApplicationLevel.getLocalizedString(R.string.write_a_review_hint, "write_a_review_hint"));

        ratingBar.setOnClickListener(v -> onRatingTapped(v));
        postButton.setOnClickListener(v -> onSubmitClicked(v));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is never removed, so the sheet is expanded again on each layout pass, not
        // only the first.
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> expandBottomSheet());
    }

    private void expandBottomSheet() {
        FrameLayout bottomSheet = (FrameLayout)
                ((com.google.android.material.bottomsheet.BottomSheetDialog) this.getDialog())
                        .findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // A peek height of 0 leaves the sheet with no partly shown collapsed state.
        behavior.setPeekHeight(0);
    }
    private void onRatingTapped(View view){
        // The rating is read 200 ms later on the main thread, after this click handler has
        // returned, not inside it.
        new Handler().postDelayed(() -> refreshSubmitState(), 200);
    }

    private void refreshSubmitState(){
        // A rating of 0 keeps submit disabled, and any positive rating enables it.
        if (ratingBar.getRating() > 0){
            enableSubmit();
        }else {
            disableSubmit();
        }
    }

    private void onSubmitClicked(View view) {
        if (reviewSubmitListener == null) return;
        postButton.setTextColor(getResources().getColor(us.zoom.videomeetings.R.color.colorPrimary));
        // Disabling the button blocks a second submit. The blank label leaves room for the
        // progress bar shown over it. Nothing in this class restores the button except
        // enableSubmit or disableSubmit.
        postButton.setEnabled(false);
        postButton.setText("    ");
        progressBar.setVisibility(View.VISIBLE);
        // The (int) cast truncates a fractional rating, so 3.5 is passed as 3.
        reviewSubmitListener.onSubmit(reviewEditText.getText().toString(), (int) ratingBar.getRating());
    }

    public void disableSubmit(){
        postButton.setTextColor(getResources().getColor(R.color.gray2));
        postButton.setBackgroundColor(getResources().getColor(R.color.gray));
        postButton.setEnabled(false);
        postButton.setText(mApplicationLevel.getLocalizedString(com.paytm.pgsdk.R.string.submit,"submit"));
    }

    public void enableSubmit(){
        postButton.setTextColor(getResources().getColor(com.paytm.pgsdk.R.color.white));
        postButton.setBackgroundColor(getResources().getColor(us.zoom.videomeetings.R.color.colorPrimary));
        postButton.setEnabled(true);
        postButton.setText(mApplicationLevel.getLocalizedString(com.paytm.pgsdk.R.string.submit,"submit"));
    }

    public interface ReviewSubmitListener{
        /**
         * Callback when the user submits a review.
         * @param review The String message left by the user with the review.
         * @param ratingValue The int value of the rating.
         */
        void onSubmit(String review, int ratingValue);
    }

}
