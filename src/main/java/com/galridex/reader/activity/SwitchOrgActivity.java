/*
 * Lets the user enter an organisation's website code, looks it up over the network, and switches
 * the app to that organisation. onCreate wires up the input field, the submit button with its
 * progress animation, and a label whose two clickable ranges open the terms and privacy pages.
 * submitWebsiteCode validates the input and checks connectivity before starting ConfigFetchTask.
 * That task's background step returns the organisation's first domain and fills firebaseConfig,
 * and its UI step stores both in SessionManager and relaunches the splash screen. When the launch
 * intent carries IS_FROM_HOME, that relaunch also ends the process.
 */
package com.galridex.reader.activity;

import app.util.SessionManager;
import app.util.Utility;

import app.network.ApiClient;
import app.network.HttpResponse;

import androidx.browser.customtabs.CustomTabsIntent;
import app.storage.FileStore;
import kotlin.Unit;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.razir.progressbutton.ButtonTextAnimatorExtensionsKt;
import com.github.razir.progressbutton.DrawableButton;
import com.github.razir.progressbutton.DrawableButtonExtensionsKt;
import com.github.razir.progressbutton.ProgressButtonHolderKt;
import com.google.android.material.textfield.TextInputLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchOrgActivity extends AppCompatActivity {
    private TextInputLayout websiteCodeLayout;
    private EditText websiteCodeField;
    private Button submitButton;
    private ApplicationLevel app;
    /**
     * Set in onCreate when the launching intent has an IS_FROM_HOME extra; only the presence of
     * the extra matters, not its value.
     */
    private boolean isFromHome = false;
    private SessionManager preferences;

    /**
     * Rejects an empty code with an inline error and refocuses the field. Otherwise it starts the
     * lookup only when a network connection is reported, and shows a short toast if there is none.
     * A whitespace-only code passes this check, because it is trimmed only later, when the request
     * path is built.
     */
    private void submitWebsiteCode() {
        String code = websiteCodeField.getText().toString();
        if (code.isEmpty()) {
            websiteCodeLayout.setError(app.getLocalizedString(R.string.valid_website_code_alert, "valid_website_code_alert"));
            focusAndShowKeyboard(websiteCodeField);
            return;
        }
        boolean isNetworkAvailable = Utility.isNetworkConnected(SwitchOrgActivity.this);
        if (isNetworkAvailable) {
            ConfigFetchTask task = new ConfigFetchTask();
            // Runs on the shared thread pool rather than AsyncTask's default serial executor, and
            // passes the entered code as the task's single parameter.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, code);
        } else {
            Toast.makeText(this, getString(R.string.no_internet_connection2), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void onSubmitClicked(View v) {
        submitWebsiteCode();
    }

    private void focusAndShowKeyboard(View v) {
        // The keyboard mode is changed only if the view actually took focus.
        if (v.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = ApplicationLevel.getInstance();
        setContentView(R.layout.activity_switch_org);
        websiteCodeLayout = (TextInputLayout) findViewById(R.id.input_layout_website_code);
        websiteCodeField = (EditText) findViewById(R.id.website_code);
        submitButton = (Button) findViewById(R.id.submit_button);
        TextView mTermsPrivacy = (TextView) findViewById(R.id.terms_and_privacy_label);
        preferences = SessionManager.getInstance(this);
        String label = getString(R.string.terms_and_privacy_label);
        SpannableString termsPrivacyLabel = new SpannableString(label);
        // Opens the terms page in a Custom Tab when the helper returns one. Otherwise it falls
        // back to the in-app WebviewActivity, passing TITLE and URL extras.
        ClickableSpan term = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                CustomTabsIntent launcher = Utility.getCustomTabsHelper(SwitchOrgActivity.this);
                if (launcher != null) {
                    launcher.launchUrl(SwitchOrgActivity.this, Uri.parse("https://portal.example/legal/terms"));
                }
                else {
                    Intent intent = new Intent(SwitchOrgActivity.this, WebviewActivity.class);
                    intent.putExtra("TITLE", getString(R.string.termsofuse));
                    intent.putExtra("URL", "https://portal.example/legal/terms");
                    startActivity(intent);
                }
            }
        };
        // Uses the same Custom Tab or WebviewActivity fallback as the terms link, for the privacy
        // page.
        ClickableSpan privacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                CustomTabsIntent launcher = Utility.getCustomTabsHelper(SwitchOrgActivity.this);
                if (launcher != null) {
                    launcher.launchUrl(SwitchOrgActivity.this, Uri.parse("https://portal.example/legal/privacy"));
                }
                else {
                    Intent intent = new Intent(SwitchOrgActivity.this, WebviewActivity.class);
                    intent.putExtra("TITLE", getString(R.string.privacypolicy));
                    intent.putExtra("URL", "https://portal.example/legal/privacy");
                    startActivity(intent);
                }
            }
        };
        // Character ranges of the terms and privacy links inside the label text
        termsPrivacyLabel.setSpan(term, 54, 70, 0);
        // The offsets are fixed, so they line up only with the wording of the label they were
        // counted against, and the label must be at least 89 characters long or setSpan throws.
        termsPrivacyLabel.setSpan(privacyPolicy, 75, 89, 0);
        // Colour and underline are applied to the same two ranges as the click spans, so the
        // clickable text looks like a link.
        termsPrivacyLabel.setSpan(new ForegroundColorSpan(getResources().getColor(us.zoom.videomeetings.R.color.colorPrimary)), 54, 70, 0);
        termsPrivacyLabel.setSpan(new ForegroundColorSpan(getResources().getColor(us.zoom.videomeetings.R.color.colorPrimary)), 75, 89, 0);
        termsPrivacyLabel.setSpan(new UnderlineSpan(), 54, 70, 0);
        termsPrivacyLabel.setSpan(new UnderlineSpan(), 75, 89, 0);
        if (mTermsPrivacy != null) {
            // LinkMovementMethod is what lets the ClickableSpans react to taps.
            mTermsPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
            mTermsPrivacy.setText(termsPrivacyLabel, TextView.BufferType.SPANNABLE);
            mTermsPrivacy.setSelected(true);
        }
        if (getIntent().hasExtra("IS_FROM_HOME")) {
            isFromHome = true;
        }
        // Binding to this lifecycle owner and attaching the text animator prepare the button for
        // the showProgress and hideProgress calls made by ConfigFetchTask.
        ProgressButtonHolderKt.bindProgressButton(this, submitButton);
        ButtonTextAnimatorExtensionsKt.attachTextChangeAnimator(submitButton);
        submitButton.setOnClickListener(view -> onSubmitClicked(view));
    }

    /**
     * As an inner class, this task reads and writes the activity's views and preferences directly.
     * It returns null on a transport failure, the literal "false" when the organisation can't be
     * used, or the organisation's default domain on success.
     */
    private class ConfigFetchTask extends AsyncTask<String, Void, String> {
        /**
         * Written on the worker thread, and non-null whenever doInBackground returns a domain,
         * because both branches assign it before that return.
         */
        JSONObject firebaseConfig = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            submitButton.setPressed(true);
            // Show the progress indicator on the submit button
            DrawableButtonExtensionsKt.showProgress(submitButton, params -> {
                params.setProgressColor(Color.WHITE);
                params.setGravity(DrawableButton.GRAVITY_CENTER);
                return Unit.INSTANCE;
            });
            // Disabling the button while the lookup runs stops a second tap from starting a
            // parallel task.
            submitButton.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... websiteCode) {
            int retryCount = Utility.retryCount;
            HttpResponse response = new HttpResponse("", retryCount);
            HashMap<String, String> headers = new HashMap<>();
            try {
                // The code is trimmed and appended to the public organisation path, with an empty
                // header map. An IOException or IllegalStateException returns null, which
                // onPostExecute reports as no internet.
                response = ApiClient.get("t/api/public/v3/org/" + websiteCode[0].trim(), headers);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
                return null;
            }
            // A non-200 status, an empty body or malformed JSON all fall through to "false". For a
            // body such as {"domainName":["first","second"]}, "first" becomes the returned domain;
            // an empty array makes getString throw, which also yields "false".
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                if (!response.getBody().isEmpty()) {
                    try {
                        JSONObject organizationJson = new JSONObject(response.getBody());
                        JSONArray domainName = organizationJson.getJSONArray("domainName");
                        String defaultDomain = domainName.getString(0);
                        // A missing useDefaultFirebase flag counts as true, so the bundled string
                        // resources supply the config. Only an explicit false reads fmcWebConfig
                        // from the response, and if that object is absent the lookup throws into
                        // the catch.
                        if (organizationJson.optBoolean("useDefaultFirebase", true)) {
                            firebaseConfig = new JSONObject();
                            firebaseConfig.put("apiKey", getString(R.string.apiKey));
                            firebaseConfig.put("authDomain", getString(R.string.authDomain));
                            firebaseConfig.put("databaseURL", getString(R.string.databaseURL));
                            firebaseConfig.put("projectId", getString(R.string.projectId));
                            firebaseConfig.put("storageBucket", getString(R.string.storageBucket));
                            firebaseConfig.put("messagingSenderId", getString(R.string.messagingSenderId));
                            firebaseConfig.put("appId", getString(R.string.appId));
                        } else {
                            firebaseConfig = organizationJson.getJSONObject("fmcWebConfig");
                        }
                        return defaultDomain;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Re-enables the button and restores the submit label while removing the progress
            // drawable, so it can be used again whatever the result.
            submitButton.setEnabled(true);
            DrawableButtonExtensionsKt.hideProgress(submitButton, getString(com.paytm.pgsdk.R.string.submit));
            submitButton.setPressed(false);
            submitButton.setEnabled(true);
            if (result == null) {
                Toast.makeText(SwitchOrgActivity.this, getString(R.string.no_internet_connection2), Toast.LENGTH_SHORT).show();
            } else if (!result.equalsIgnoreCase("false")) {
                View view = SwitchOrgActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Clears stored files, cached localized strings and the push token before the new
                // domain and config are saved.
                FileStore.clear(SwitchOrgActivity.this);
                app.clearLocalizedStrings();
                preferences.setFcmPushToken("");
                preferences.setGalridexAppOrgDomain(result);
                preferences.setCommonAppFirebaseJson(firebaseConfig.toString());
                // When coming from home, the splash screen is started in a new task before the
                // exit below. Otherwise the splash screen simply replaces this screen.
                if (isFromHome) {
                    Intent intent = new Intent(SwitchOrgActivity.this, SplashScreenActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                    // Restart the process so the new organisation is loaded from scratch
                    Runtime.getRuntime().exit(0);
                }
                else {
                    Intent intent = new Intent(SwitchOrgActivity.this, SplashScreenActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                // Reached for a "false" result: a non-200 status, an empty body or organisation
                // data that could not be parsed.
                Utility.showAlert(SwitchOrgActivity.this, app.getLocalizedString(R.string.website_not_found, "website_not_found"), app.getLocalizedString(R.string.error_website_not_found, "error_website_not_found"));
            }
        }
    }


}
