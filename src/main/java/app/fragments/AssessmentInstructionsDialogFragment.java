/*
 * Shows assessment instructions in a full-screen, untitled dialog before the assessment begins.
 * onCreateView reads the instruction HTML and a timed flag from the fragment arguments, falls back
 * to a built-in list of rules when the supplied text is empty, puts a swipe hint with an asset
 * image in front of it and renders the result in a WebView. Pressing Start dismisses the dialog
 * and, for timed assessments, starts the shared countdown held statically on
 * AssessmentPlayerActivity2, so the timer only begins once the instructions are closed. The back
 * key finishes the whole host activity instead of just closing the dialog.
 */
package app.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.AssessmentPlayerActivity2;

public class AssessmentInstructionsDialogFragment extends DialogFragment {

	private String instructionHtml = "";
	private boolean isTimed = false;

	/**
	 * Returning true consumes the back key so the dialog is not simply cancelled; the host
	 * activity is finished instead. Every other key returns false and gets default handling.
	 */
	private boolean onBackKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getActivity().finish();
			return true;
		}
		return false;
	}

	private void onStartClicked(final View v) {
		getDialog().dismiss();
		if (isTimed)
			AssessmentPlayerActivity2.activeCountdown.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.assessment_instructions_dialog_fragment,
				container, false);

		// No title bar, and touches outside the dialog are ignored, so the only ways out are the
		// Start button and the back key.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setOnKeyListener(this::onBackKey);

		WebView webView = view.findViewById(R.id.assessment_instruction_web_view);
		Button btn = view.findViewById(R.id.assessment_instruction_diaog_button);

		Bundle bundle = getArguments();
		// When the key is absent, instructionHtml keeps its empty default, which selects the
		// built-in rules below. getBoolean returns false for a missing "is_timer", so the
		// countdown is not started in that case.
		if (bundle.containsKey("ASSESSMENT_INSTRUCTION")) {
			instructionHtml = bundle.getString("ASSESSMENT_INSTRUCTION");
		}
		isTimed = bundle.getBoolean("is_timer");

		if (instructionHtml != null && instructionHtml.isEmpty()) {
			instructionHtml = "<div><b>1.</b>Do not use calculators, log tables, dictionaries, or any printed or online reference material " +
					"while taking this test. <br/><b>2.</b>You may use rough paper for this test.<br/><b>3.</b> To maximize the usefulness of this test " +
					"it is strongly advised that you complete it in one sitting.<br/><b>4.</b>Click the Start button once you are ready! </div>";
		}

		// The swipe hint is prepended in every case, including to the built-in rules.
		instructionHtml = "<div><center><img src=\"file:///android_asset/swipe.gif\"></br><b>Swipe Left for Next question.</b></center></div>" + instructionHtml;
		WebSettings settings = webView.getSettings();
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAllowFileAccess(true);
		settings.setSupportZoom(false);
		settings.setMixedContentMode(0);
		settings.setLoadsImagesAutomatically(true);
		webView.setLongClickable(false);
		// Content is loaded with an https base URL, so relative links or images in the instruction
		// HTML resolve against that server.
		webView.loadDataWithBaseURL("https://api.example/readerapi/", instructionHtml, "text/html", "UTF-8", null);
		btn.setOnClickListener(this::onStartClicked);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// getDialog can be null when the fragment is not shown as a dialog. The layout is set here
		// in onStart, once the dialog window exists, so the dialog fills the screen.
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}
}
