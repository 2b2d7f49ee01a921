/*
 * Modal dialog that asks the user to accept updated terms of use and privacy policy. Its message
 * gets two clickable, colored, underlined ranges. They open the terms and privacy pages of the
 * organisation's domain in a custom tab, or in WebviewActivity when no custom tab helper is
 * available. Accept dismisses the dialog at once and posts the consent on the thread-pool
 * executor. The task's callback copies the organisation's terms version into the user's session
 * record only after a 200 reply.
 */
package app.fragments;

import app.util.Utility;
import app.util.SessionManager;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.WebviewActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

import androidx.browser.customtabs.CustomTabsIntent;

import app.network.ApiClient;
import app.network.HttpResponse;

/**
 * Prompts the user to accept the updated Terms of Use / Privacy Policy.
 * On accept, stores the organisation's terms version for the user once the server has recorded
 * the consent.
 */
public class TermsUpdatedDialog extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Applied in onStart, when the dialog's window exists, so the dialog spans the screen
            // width.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_terms_updated, container, false);
        // requestWindowFeature must run before the dialog's content is set, which happens after
        // onCreateView returns. Taps outside do not close the dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        TermsUpdatedDialog dialog = this;
        MaterialButton btnAccept = rootView.findViewById(R.id.btn_accept);

        btnAccept.setOnClickListener(dialog::onAcceptClicked);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        populateTermsText();
    }

    private void onAcceptClicked(View v) {
        // Course admins store the Graphy terms version, everyone else the regular one.
        SessionManager sp = SessionManager.getInstance(requireActivity());
        String role = sp.getUserField("role");
        // Only the exact role course-admin selects the other key.
        String versionKey = role.equals("course-admin")
                ? "graphyTermsOfUseVersion"
                : "termsOfUseVersion";
        // Copies the organisation's current version into the user's record once the server has
        // recorded the consent; a failed request leaves it, so the prompt shows again. 0 is stored
        // when the organisation has none.
        int orgVersion = sp.getOrganisationInt(versionKey, 0);
        // The lambda captures the session manager, key and version rather than any view, so it can
        // still run after the dialog is gone.
        new AcceptTermsTask(() -> sp.putUserInt(versionKey, orgVersion)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Dismissing does not wait for the request; the task keeps running on its own.
        dismiss();
    }

    private void populateTermsText() {
        AppCompatTextView txtTermsDesc = getView().findViewById(R.id.txt_terms_desc);
        SessionManager sp = SessionManager.getInstance(requireActivity());

        String DOMAIN_NAME = sp.getDomainName();
        if (!DOMAIN_NAME.startsWith("http"))
            DOMAIN_NAME = "https://" + sp.getDomainName();

        // Both page paths carry the same mobile query flag.
        String tosUrl = DOMAIN_NAME + "/termsofuse?mobile";
        String ppUrl = DOMAIN_NAME + "/privacypolicy?mobile";
        String localeName = getString(R.string.terms_updated_message);
        SpannableString ss = new SpannableString(localeName);
        // Each span opens its page in a custom tab when Utility provides a helper. Otherwise it
        // starts WebviewActivity with a title and the URL as extras.
        ClickableSpan tosClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CustomTabsIntent mCustomTabsHelper = Utility.getCustomTabsHelper(requireActivity());
                if (mCustomTabsHelper != null)
                    mCustomTabsHelper.launchUrl(requireActivity(), Uri.parse(tosUrl));
                else {
                    Intent mIntent = new Intent(requireActivity(), WebviewActivity.class);
                    mIntent.putExtra("TITLE", getString(R.string.termsofuse));
                    mIntent.putExtra("URL", tosUrl);
                    startActivity(mIntent);
                }
            }
        };
        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CustomTabsIntent mCustomTabsHelper = Utility.getCustomTabsHelper(requireActivity());
                if (mCustomTabsHelper != null)
                    mCustomTabsHelper.launchUrl(requireActivity(), Uri.parse(ppUrl));
                else {
                    Intent mIntent = new Intent(requireActivity(), WebviewActivity.class);
                    mIntent.putExtra("TITLE", getString(R.string.privacypolicy));
                    mIntent.putExtra("URL", ppUrl);
                    startActivity(mIntent);
                }
            }
        };
        // The offsets are character positions in the terms_updated_message string, with an
        // exclusive end. 18 to 38 links the terms and 43 to 57 the privacy policy. They must fit
        // the wording of every translation of that string, and an end past its length makes
        // setSpan throw.
        ss.setSpan(tosClick, 18, 38, 0);
        ss.setSpan(privacyClick, 43, 57, 0);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.galridex_blue)), 18, 38, 0);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.galridex_blue)), 43, 57, 0);
        ss.setSpan(new UnderlineSpan(), 18, 38, 0);
        ss.setSpan(new UnderlineSpan(), 43, 57, 0);
        // LinkMovementMethod is needed for the clickable spans to receive taps.
        txtTermsDesc.setMovementMethod(LinkMovementMethod.getInstance());
        txtTermsDesc.setText(ss, TextView.BufferType.SPANNABLE);
        txtTermsDesc.setSelected(true);
    }

    private class AcceptTermsTask extends AsyncTask<String, Void, String> {
        private final Runnable onAccepted;

        AcceptTermsTask(Runnable onAccepted) {
            this.onAccepted = onAccepted;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // This placeholder is checked when the request throws.
            HttpResponse response = new HttpResponse("", Utility.retryCount);
            HashMap<String, String> data = new HashMap<>();
            try {
                response = ApiClient.post("users/giveConsent", data);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            // Only a 200 status yields "200", and onPostExecute runs the stored callback for that
            // value alone; any other status skips the callback.
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                return "200";
            } else {
                return "failure";
            }
        }

        @Override
        protected void onPostExecute(String status) {
            if (status.equals("200")) onAccepted.run();
        }
    }
}
