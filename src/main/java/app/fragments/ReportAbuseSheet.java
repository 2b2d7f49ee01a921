/*
 * Provides a bottom sheet where the user types a report and submits it to a ReportListener
 * supplied by the caller. The submit button is enabled and coloured only while the field holds
 * text. A submit disables the button until the caller calls enableSubmit, and the sheet is forced
 * to the expanded state after layout passes.
 */
package app.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

public class ReportAbuseSheet extends BottomSheetDialogFragment {

    private Button submitButton;
    private EditText reportInput;
    /**
     * Must be set through setListener before a non-empty submit, because onSubmitClicked calls it
     * directly.
     */
    private ReportListener listener;

    public void setListener(ReportListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is applied in onCreate, before the dialog is created, so that it takes effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ApplicationLevel applicationLevel = ApplicationLevel.getInstance();

        View baseView = inflater.inflate(R.layout.report_abuse_bottom_sheet, container, false);
        reportInput = baseView.findViewById(R.id.report_abuse_edit_text);
        submitButton = baseView.findViewById(R.id.submit_error_button);

        // The button label comes from ApplicationLevel's localized strings under the "submit" key.
        submitButton.setText(applicationLevel.getLocalizedString(com.paytm.pgsdk.R.string.submit, "submit"));

        reportInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // This is recomputed after every edit. Typing a character enables the button in
                // the primary colour, and clearing the field disables it and turns it grey.
                if(reportInput.length()>0){
                    submitButton.setTextColor(getResources().getColor(us.zoom.videomeetings.R.color.colorPrimary));
                    submitButton.setEnabled(true);

                }else {
                    submitButton.setEnabled(false);
                    submitButton.setTextColor(getResources().getColor(R.color.imgColorGray));

                }

            }
        });

        submitButton.setOnClickListener(view -> onSubmitClicked(applicationLevel, view));

        return baseView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener fires on every global layout while the view is attached, so the sheet is
        // re-expanded each time, not just once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> expandSheet());
    }

    private void onSubmitClicked(ApplicationLevel applicationLevel, View view) {
        // An empty field shows a localized toast instead of reaching the listener, whatever state
        // the button is in.
        if(reportInput.getText().toString().isEmpty()){
            Toast.makeText(getActivity(), applicationLevel.getLocalizedString(R.string.report_error_alert, "report_error_alert"), Toast.LENGTH_SHORT).show();
        }else{

            // Disabling the button after a submit stops repeated taps from sending the report
            // again until the caller calls enableSubmit.
            submitButton.setTextColor(getResources().getColor(R.color.colorPrimaryLight));
            submitButton.setEnabled(false);

            listener.onReport(reportInput.getText().toString());
        }
    }

    private void expandSheet() {
        // Finds the material sheet container inside the dialog, which requires getDialog() to be
        // the BottomSheetDialog that BottomSheetDialogFragment creates.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((FrameLayout) (((BottomSheetDialog) getDialog()).findViewById(R.id.design_bottom_sheet)));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // With a peek height of 0 and the expanded state, the sheet has no partially visible
        // resting height.
        bottomSheetBehavior.setPeekHeight(0);
    }

    public interface ReportListener {
        void onReport(String messageToReport);
    }

    /**
     * Restores the same enabled look that afterTextChanged gives for non-empty text. It needs
     * submitButton, which is only set in onCreateView.
     */
    public void enableSubmit() {
        submitButton.setTextColor(getResources().getColor(us.zoom.videomeetings.R.color.colorPrimary));
        submitButton.setEnabled(true);
    }
}
