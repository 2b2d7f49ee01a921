/*
 * Shows a bottom sheet with next and previous labels whose texts come from the fragment arguments.
 * Taps on the labels and the sheet's dismissal are passed to a NavigationListener set from outside
 * through setNavigationListener. After layout the sheet is forced fully expanded, and any
 * configuration change dismisses it.
 */
package app.fragments;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galridex.kautilya.reader.R;

public class NextPrevBottomSheet extends BottomSheetDialogFragment {

    private NavigationListener navigationListener;

    /**
     * Callbacks for the two labels and for the sheet closing.
     */
    public interface NavigationListener {
        public void onNext();

        public void onPrev();

        public void onDismissed();
    }

    /**
     * Calls the listener without a null check, so setNavigationListener must be called before a
     * label can be tapped.
     */
    private void onNextClicked(View view) {
        navigationListener.onNext();
    }

    private void onPrevClicked(View view) {
        navigationListener.onPrev();
    }

    /**
     * Looks up the material sheet container inside the dialog and expands it. A peek height of 0
     * means a collapsed sheet shows nothing instead of a partial strip.
     */
    private void expandBottomSheet() {
        View bottomSheet = ((BottomSheetDialog) getDialog()).findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setPeekHeight(0);
    }


    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (this.getDialog() != null) {
            this.getDialog().dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.next_prev_bottom_shteet, container, false);

        TextView nextLabel = (TextView) contentView.findViewById(R.id.next_item_label);
        TextView prevLabel = (TextView) contentView.findViewById(R.id.prev_item_label);

        Bundle dataBundle = getArguments();

        // Without arguments the labels keep the texts from the layout.
        if (dataBundle != null) {
            nextLabel.setText(dataBundle.getString("NEXT_LABEL"));
            prevLabel.setText(dataBundle.getString("PREV_LABEL"));
        }

        nextLabel.setOnClickListener(this::onNextClicked);
        prevLabel.setOnClickListener(this::onPrevClicked);

        return contentView;
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        if (this.navigationListener != null) {
            this.navigationListener.onDismissed();
        }
        super.onDismiss(dialog);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Expansion waits for a layout pass so that the dialog and its sheet container exist; the
        // listener is not removed and so runs on every later layout pass too.
        view.getViewTreeObserver().addOnGlobalLayoutListener(this::expandBottomSheet);
    }

    public void setNavigationListener(NavigationListener listener) {
        this.navigationListener = listener;
    }

}
