/*
 * Collects a one-time code in a bottom sheet and forwards the user's actions to the registered
 * OtpListener: Submit passes the trimmed text, and Resend asks for a new code. The host must call
 * setListener before either button is tapped. showStatus and hideResendButton let the host update
 * the sheet after its view exists. A global layout listener keeps the sheet fully expanded.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

public class OtpBottomSheetFragment extends BottomSheetDialogFragment {

    private EditText otpInput;
    private ProgressBar progressBar;
    private Button resendButton;
    private TextView statusText;
    private OtpListener listener;

    public void setListener(OtpListener l) {
        this.listener = l;
    }

    /**
     * Runs on every global layout pass, so the sheet is expanded again whenever the layout
     * changes, for example when the keyboard opens. A peek height of 0 means a collapsed sheet
     * shows nothing.
     */
    private void expandSheet() {
        FrameLayout sheet = ((BottomSheetDialog) getDialog()).findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior<FrameLayout> behaviour = BottomSheetBehavior.from(sheet);
        behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
        behaviour.setPeekHeight(0);
    }

    private void onResendClicked(View v) {
        listener.onResendRequested();
    }

    /**
     * The text is trimmed, and an empty code is passed on as it is, so checking it is left to the
     * listener.
     */
    private void onSubmitClicked(View v) {
        String otp = otpInput.getText().toString().trim();
        listener.onOtpSubmitted(otp);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.otp_bottom_sheet_dialog, container, false);
        statusText = view.findViewById(R.id.otp_status_textview);
        otpInput = view.findViewById(R.id.otp_edittext);
        progressBar = view.findViewById(R.id.otp_progress_bar);
        resendButton = view.findViewById(R.id.resend_otp_button);
        Button submitButton = view.findViewById(R.id.submit_otp_button);

        final ApplicationLevel app = ApplicationLevel.getInstance();
        // Labels come from ApplicationLevel's localized strings, with the key name as the second
        // argument. The submit button gets both its text and its hint from the same string.
        submitButton.setText(app.getLocalizedString(com.paytm.pgsdk.R.string.submit, "submit"));
        otpInput.setHint(app.getLocalizedString(com.paytm.pgsdk.R.string.enter_otp,"enter_otp"));
        resendButton.setHint(app.getLocalizedString(R.string.resend_otp,"resend_otp"));
        submitButton.setHint(app.getLocalizedString(com.paytm.pgsdk.R.string.submit,"submit"));

        resendButton.setOnClickListener(this::onResendClicked);
        submitButton.setOnClickListener(this::onSubmitClicked);

    return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.getViewTreeObserver().addOnGlobalLayoutListener(this::expandSheet);
    }

    /**
     * Replaces the spinner with the status text. It needs the views from onCreateView.
     */
    public void showStatus(final String status) {
        statusText.setText(status);
        statusText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    public void hideResendButton() {
        // Before onCreateView, resendButton is null, so a call at that point does nothing.
        if (resendButton != null)
            resendButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Callbacks for the host: onOtpSubmitted gets the trimmed input, and onResendRequested fires
     * on each Resend tap.
     */
    public interface OtpListener {
        void onOtpSubmitted(final String otp);
        void onResendRequested();
    }
}
