/*
 * Runs a two-step verification screen for either the user's email address or phone number. The
 * first flipper page collects the contact and requests a code, and the second page accepts the
 * code and confirms it. An "IS_MOBILE" intent extra selects phone mode: SendOtpTask posts the
 * number and keeps the OTP the server returns in serverOtp, then verifyCode compares the typed
 * code against it on the device before PhoneVerifyTask writes phoneVerified and the number to the
 * user profile. In email mode SendEmailTask asks the server to mail a code, and VerifyCodeTask
 * sends the typed code back for the server to check. All tasks share one progressDialog field, and
 * sendCode stores the contact that later steps display and save.
 */
package com.galridex.reader.activity;

import app.network.ApiClient;
import app.network.HttpResponse;
import app.util.Utility;
import app.util.SessionManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyEmailActivity extends AppCompatActivity {

    private TextInputLayout emailLayout;
    private ApplicationLevel app;
    private EditText emailInput;
    private EditText phoneInput;
    private TextInputLayout codeLayout;
    private EditText codeInput;
    /**
     * Lets a repeated send in phone mode cancel the previous OTP request before a new one starts;
     * email sends are not tracked in any field.
     */
    private VerifyEmailActivity.SendOtpTask sendOtpTask;
    /**
     * Shared by all four tasks. Each onPreExecute creates it only when it is null, so the message
     * comes from whichever task created it, and it stays set until some task's onPostExecute
     * dismisses and nulls it.
     */
    private ProgressDialog progressDialog;
    /**
     * OTP string from the last successful phone send; null until then, and verifyCode rejects
     * every code while it is null.
     */
    private String serverOtp;
    private TextView statusText;
    /**
     * The first page holds contact entry and the send button; showNext moves to the code-entry
     * page once a code has been sent.
     */
    private ViewFlipper flipper;
    /**
     * Email address, or phone number with its dial code prefixed, set by sendCode. It is read by
     * SendEmailTask, by the status messages and by the success handlers that save it to the
     * session.
     */
    private String contact;
    private CountryCodePicker countryPicker;
    private SessionManager session;
    /**
     * When true, back presses are ignored and both skip buttons are hidden. Phone mode always sets
     * it; email mode takes it from an organisation feature flag.
     */
    private boolean mustVerify = false;
    /**
     * Fixed in onCreate from the intent and used afterwards to pick the branch in sending,
     * validating and verifying.
     */
    private boolean mobileMode = false;

    /**
     * Hides the soft keyboard of whichever view holds focus; does nothing when no view is focused.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        // hideKeyboard runs before this check, so a blocked back press still closes the keyboard.
        if (mustVerify) return;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = ApplicationLevel.getInstance();
        // FLAG_SECURE blocks screenshots and display on non-secure screens for as long as this
        // activity is shown.
        if (app.needsRefresh())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_verify_email);

        flipper = findViewById(R.id.verify_email_view_flipper);
        Button skip1 = findViewById(R.id.skip_button);
        Button skip2 = findViewById(R.id.skip_button2);
        Button sendButton = findViewById(R.id.send_code_button);
        Button verifyButton = findViewById(R.id.verify_code_button);
        statusText = findViewById(R.id.text_label);
        TextView label = findViewById(R.id.label);
        TextView remark = findViewById(R.id.remark);
        codeInput = findViewById(R.id.verification_code);
        emailInput = findViewById(R.id.email_id);
        phoneInput = findViewById(R.id.phone_number_edit);
        countryPicker = findViewById(R.id.ccp);
        emailLayout = findViewById(R.id.input_layout_email);
        LinearLayout phoneContainer = findViewById(R.id.phone_number_container);
        codeLayout = findViewById(R.id.input_layout_verify_code);

        emailInput.setHint(app.getLocalizedString(R.string.enter_email_id, "enter_email_id"));
        phoneInput.setHint(app.getLocalizedString(R.string.enter_phone_number, "enter_phone_number"));
        skip1.setText(app.getLocalizedString(R.string.skip, "skip"));
        skip2.setText(app.getLocalizedString(R.string.skip, "skip"));
        sendButton.setText(app.getLocalizedString(R.string.send_code, "send_code"));
        verifyButton.setText(app.getLocalizedString(com.paytm.pgsdk.R.string.submit, "submit"));

        // Both watchers validate on every edit, so clearing either field shows its error message
        // straight away.
        emailInput.addTextChangedListener(new VerifyEmailActivity.FieldWatcher(emailInput));
        codeInput.addTextChangedListener(new VerifyEmailActivity.FieldWatcher(codeInput));

        session = SessionManager.getInstance(this);

        Intent intent = getIntent();
        // Only the presence of the extra matters; its value is never read.
        if (intent.hasExtra("IS_MOBILE")) {
            mobileMode = true;
        }

        if (mobileMode) {
            mustVerify = true;
            label.setText(app.getLocalizedString(R.string.verify_phone_label,
                    "verify_phone_label"));
            remark.setText(app.getLocalizedString(R.string.verify_phone_remark,
                    "verify_phone_remark"));
            countryPicker.registerPhoneNumberTextView(phoneInput);
            // Picks the default country from the device phone number that Utility.getPhoneNumber
            // returns.
            countryPicker.setDefaultCountryUsingNameCodeAndApply(Utility.getPhoneNumber(this));
            String existingPhone = session.getUserField("phone");
            // A non-empty stored phone prefills the field; an empty one leaves it blank.
            if (false == existingPhone.isEmpty()) {
                String code = countryPicker.getSelectedCountryCodeWithPlus();
                // Removes the selected dial code from the stored number so that sendCode does not
                // prefix it twice. For example, a stored "+919876543210" with "+91" selected is
                // shown as "9876543210".
                if (existingPhone.startsWith(code)) {
                    phoneInput.setText(existingPhone.replace(code, ""));
                } else {
                    phoneInput.setText(existingPhone);
                }
            }
            codeInput.setHint(app.getLocalizedString(R.string.enter_otp_alert,
                    "enter_otp_alert"));
            // Shows a numeric keypad for the OTP, while the email code uses plain text input.
            codeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            emailInput.setVisibility(View.GONE);
            phoneContainer.setVisibility(View.VISIBLE);
        } else {
            label.setText(app.getLocalizedString(R.string.verify_email_label,
                    "verify_email_label"));
            remark.setText(app.getLocalizedString(R.string.verify_email_remark,
                    "verify_email_remark"));
            // Prefills the field with the email local part held by the session.
            emailInput.setText(session.getUserEmailLocalPart());
            codeInput.setHint(app.getLocalizedString(R.string.enter_verification_code,
                    "enter_verification_code"));
            codeInput.setInputType(InputType.TYPE_CLASS_TEXT);
            emailInput.setVisibility(View.VISIBLE);
            phoneContainer.setVisibility(View.GONE);
            // In email mode, skipping is allowed unless the organisation feature
            // "userEmailVerifyCompulsory" is enabled.
            mustVerify = session.isOrgFeatureEnabled("userEmailVerifyCompulsory");
        }

        if (mustVerify) {
            skip1.setVisibility(View.GONE);
            skip2.setVisibility(View.GONE);
        }

        // Skipping only closes the activity; no verified flag or contact is saved.
        skip1.setOnClickListener(v -> {
            hideKeyboard();
            finish();
        });

        skip2.setOnClickListener(v -> {
            hideKeyboard();
            finish();
        });

        sendButton.setOnClickListener(v -> {
            sendCode();
        });

        verifyButton.setOnClickListener(v -> {
            // Passes the raw field text; it is not trimmed before comparison or posting.
            verifyCode(codeInput.getText().toString());
        });
    }

    /**
     * Moves focus to the view and, only if it accepts focus, asks the window to keep the soft
     * keyboard visible.
     */
    private void focusField(final View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Reads the contact for the current mode, checks it and starts the matching send task. On
     * invalid input it shows an error and starts no task.
     */
    private void sendCode() {
        if (mobileMode) {
            contact = phoneInput.getText().toString();
            if (contact.isEmpty()) {
                Utility.showAlert(this,
                        app.getLocalizedString(R.string.error,
                                "error"), app.getLocalizedString(R.string.valid_phone_number_alert,
                                "valid_phone_number_alert"));
            } else {
                // Prepends the picker's dial code. For example, "+91" and "98765 43210" give
                // "+9198765 43210", and SendOtpTask removes the space before posting.
                contact = countryPicker.getSelectedCountryCodeWithPlus() + contact;
                if (null != sendOtpTask) sendOtpTask.cancel(true);
                sendOtpTask = new SendOtpTask();
                sendOtpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        contact);
            }
        } else {
            contact = emailInput.getText().toString();
            // The send path checks the address format with Utility.isValidEmail, whereas
            // validateEmail, which runs on every edit, checks only for emptiness.
            if (!Utility.isValidEmail(contact)) {
                emailLayout.setError(app.getLocalizedString(R.string.valid_email_id_alert,
                        "valid_email_id_alert"));
                focusField(emailInput);
            } else {
                // No argument is passed; SendEmailTask reads the contact field directly.
                new VerifyEmailActivity.SendEmailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Sets an error on the email layout when the trimmed text is empty and clears and disables it
     * otherwise; returns whether the field has text.
     */
    private boolean validateEmail() {
        String emailID = emailInput.getText().toString().trim();
        if (emailID.isEmpty()) {
            emailLayout.setError(mobileMode ? app.getLocalizedString(R.string.valid_phone_number_alert, "valid_phone_number_alert") :
                    app.getLocalizedString(R.string.valid_email_id_alert, "valid_email_id_alert"));
            focusField(emailInput);
            return false;
        } else {
            emailLayout.setError(null);
            emailLayout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Same pattern for the code field, with OTP wording in phone mode and verification-code
     * wording in email mode.
     */
    private boolean validateCode() {
        String code = codeInput.getText().toString().trim();
        if (code.isEmpty()) {
            codeLayout.setError(mobileMode ? app.getLocalizedString(R.string.enter_otp_alert,
                    "enter_otp_alert") : app.getLocalizedString(R.string.please_enter_verification_code,
                    "please_enter_verification_code"));
            focusField(codeInput);
            return false;
        } else {
            codeLayout.setError(null);
            codeLayout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * In phone mode the typed code must equal serverOtp exactly, and only a match starts
     * PhoneVerifyTask with the full number. In email mode the code goes to the server with no
     * local check.
     */
    private void verifyCode(final String code) {
        if (mobileMode) {
            if (null != serverOtp && serverOtp.equals(code)) {
                new PhoneVerifyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contact);
            } else {
                Toast.makeText(this,
                        app.getLocalizedString(R.string.invalid_otp,
                                "invalid_otp"), Toast.LENGTH_LONG).show();
            }
        } else {
            new VerifyCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, code);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the options menu has no entries.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Only drops the reference; onPause, which runs before onDestroy, has already dismissed
        // any showing dialog.
        progressDialog = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses without nulling, so a task started after resume reuses this dialog and keeps
        // its original message.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sends every text change to the validator of the wrapped view, chosen by view id; views with
     * other ids are ignored.
     */
    private class FieldWatcher implements TextWatcher {

        private final View view;

        private FieldWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            int id = view.getId();
            if (id == R.id.email_id) {
                validateEmail();
            } else if (id == R.id.verification_code) {
                validateCode();
            }
        }
    }

    /**
     * Posts the typed email code together with the device install id and turns the reply into a
     * status string: "true", "ERROR", "409", "false", "no_internet", the auth-mismatch text, or ""
     * when parsing fails.
     */
    private class VerifyCodeTask extends AsyncTask<String, String, String> {

        /**
         * Holds the server message for the "ERROR" result and is read by onPostExecute on the main
         * thread.
         */
        String errorMessage = "";

        @Override
        protected String doInBackground(String... code) {
            String result = "";
            if (Utility.isNetworkConnected(VerifyEmailActivity.this)) {
                // Kept if the post throws, so the status checks below still have an object to
                // read.
                HttpResponse httpResponse = new HttpResponse("", Utility.retryCount);
                Map<String, String> postParams = new HashMap<>();
                postParams.put("code", code[0]);
                postParams.put("deviceId", Utility.getInstallId(VerifyEmailActivity.this));
                try {
                    String url = "/users/emailVerify/verifyCode";
                    httpResponse = ApiClient.post(url, postParams);
                } catch (IOException | IllegalStateException e) {
                    e.printStackTrace();
                }
                try {
                    // The server reports a session conflict as a plain-text 200 body, so that body
                    // is checked before any JSON parsing.
                    if (httpResponse.getStatusCode() == 200
                            && httpResponse.getBody().trim().equals("Auth token do not match")) {
                        return httpResponse.getBody().trim();
                    }
                    // Parsing comes before the status checks, so a non-JSON body on any status
                    // goes to the catch and leaves the result as "". onPostExecute then shows the
                    // generic error.
                    JSONObject object = new JSONObject(httpResponse.getBody());
                    if (httpResponse.getStatusCode() == 200) {
                        // A 200 reply without a "response" key counts as success, because
                        // optBoolean defaults to true here.
                        if (object.optBoolean("response", true)) {
                            result = "true";
                        } else {
                            result = "ERROR";
                            errorMessage = object.optString("message", app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
                        }
                    } else if (httpResponse.getStatusCode() == 500) {
                        result = "ERROR";
                        errorMessage = object.optString("message", app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
                    } else if (httpResponse.getStatusCode() == 409) {
                        // Reported to the user as the email already being in use.
                        result = "409";
                    } else {
                        result = "false";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                result = "no_internet";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // The auth-mismatch text shows the second-login message and then reaches finish at the
            // end.
            if (result.equals("Auth token do not match")) {
                cancel(true);
                Utility.showSecondLoginMessage(VerifyEmailActivity.this);
            } else {
                if (result.equals("409")) {
                    Toast.makeText(VerifyEmailActivity.this, app.getLocalizedString(R.string.email_already_exists_alert, "email_already_exists_alert"), Toast.LENGTH_SHORT).show();
                    return;
                } else if (result.equals("ERROR")) {
                    Toast.makeText(VerifyEmailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    return;
                } else if (result.equals("true") && null != contact && (!contact.isEmpty())) {
                    hideKeyboard();
                    // Saves the verified flag and the address the code was sent to, then falls
                    // through to finish.
                    session.putUserBoolean("emailVerified", true);
                    session.setUserEmail(contact);
                    Toast.makeText(VerifyEmailActivity.this,
                            app.getLocalizedString(R.string.email_verified_successfully,
                                    "email_verified_successfully"), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(VerifyEmailActivity.this, result.equals("no_internet") ?
                            app.getLocalizedString(R.string.nointernet, "nointernet") : app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Reached only on the auth-mismatch and success paths; every other branch returns and
            // leaves the screen open for a retry.
            finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Creates and configures the dialog only if no earlier task left one, then shows it
            // unless it is already showing.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(VerifyEmailActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(app.getLocalizedString(R.string.verifying_your_email, "verifying_your_email"));
            }
            if (!progressDialog.isShowing())
                progressDialog.show();
        }
    }

    /**
     * Saves the phone number to the user's profile after the OTP has matched on the device; the
     * full number arrives as the first argument.
     */
    private class PhoneVerifyTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... code) {
            String result = "false";
            if (Utility.isNetworkConnected(VerifyEmailActivity.this)) {
                Map<String, String> postParams = new HashMap<>();
                // Sends the profile update as a single "userData" form field that holds JSON, for
                // example {"phoneVerified":true,"phone":"+919876543210"}.
                JSONObject object = new JSONObject();
                try {
                    object.put("phoneVerified", true);
                    object.put("phone", code[0]);
                    postParams.put("userData", object.toString());
                    HttpResponse response = ApiClient.post("/users/" +
                            app.getUserId() + "/profile", postParams);
                    // Any non-200 status, and any exception caught below, leaves the result as
                    // "false".
                    if (response.getStatusCode() == 200) result = "true";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                result = "no_internet";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (result.equals("true")) {
                hideKeyboard();
                // Stores the verified flag and the number locally, mirroring what was posted to
                // the profile.
                session.putUserBoolean("phoneVerified", true);
                session.putUserString("phone", contact);
                Toast.makeText(VerifyEmailActivity.this,
                        app.getLocalizedString(R.string.phone_verified_successfully,
                                "phone_verified_successfully"), Toast.LENGTH_LONG).show();
                finish();
            } else {
                // A failure leaves the activity open; with mustVerify set in phone mode, back and
                // skip stay blocked until a retry succeeds.
                Toast.makeText(VerifyEmailActivity.this, result.equals("no_internet") ?
                        app.getLocalizedString(R.string.nointernet,
                                "nointernet") : app.getLocalizedString(R.string.somethingwentwrong,
                        "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(VerifyEmailActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(app.getLocalizedString(R.string.verifying_your_phone,
                        "verifying_your_phone"));
            }
            if (!progressDialog.isShowing())
                progressDialog.show();
        }
    }

    /**
     * Asks the server to email a code to contact, adding the institute pubId only when the
     * session's pubId is non-empty.
     */
    private class SendEmailTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = "false";
            if (Utility.isNetworkConnected(VerifyEmailActivity.this)) {
                HttpResponse httpResponse = new HttpResponse("", Utility.retryCount);
                Map<String, String> postParams = new HashMap<>();
                postParams.put("email", contact);
                if (session.getInstitutePubId().length() > 0) {
                    postParams.put("pubId", session.getInstitutePubId());
                }
                try {
                    String url = "/users/emailVerify/sendEmail";
                    httpResponse = ApiClient.post(url, postParams);
                } catch (IOException | IllegalStateException e) {
                    e.printStackTrace();
                }
                // A 200 body is not parsed; any content except the auth-mismatch text counts as
                // sent.
                if (httpResponse.getStatusCode() == 200) {
                    result = httpResponse.getBody();
                    if (result.trim().equals("Auth token do not match")) {
                        return result;
                    }
                    result = "true";
                } else if (httpResponse.getStatusCode() == 409) {
                    result = "409";
                } else {
                    result = "false";
                }
            } else {
                result = "no_internet";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Maps each status string to its UI effect. Only "true" moves to the code page, and
            // the auth mismatch also closes the activity.
            switch (result) {
                case "Auth token do not match":
                    cancel(true);
                    Utility.showSecondLoginMessage(VerifyEmailActivity.this);
                    finish();
                    break;
                case "true":
                    Toast.makeText(VerifyEmailActivity.this,
                            app.getLocalizedString(R.string.code_sent,
                                    "code_sent"), Toast.LENGTH_SHORT).show();
                    // Html.fromHtml renders the address in bold and the inbox note in italics.
                    String msg = mobileMode ? app.getLocalizedFormat(R.string.otp_sent_on,
                            "otp_sent_on", contact) :
                            "<p>The 5 digit code has been sent to <b>" + contact + "</b>.</p>" +
                                    "<p><i>In case you didn't find in INBOX, please check in SPAM and other\n" +
                                    "                folders.</i></p>";
                    statusText.setText(Html.fromHtml(msg));
                    // Advances to the code-entry page, where verifyButton reads the code.
                    flipper.showNext();
                    break;
                case "409":
                    Toast.makeText(VerifyEmailActivity.this,
                            app.getLocalizedString(R.string.email_already_exists_alert,
                                    "email_already_exists_alert"), Toast.LENGTH_SHORT).show();
                    break;
                case "no_internet":
                    Toast.makeText(VerifyEmailActivity.this,
                            app.getLocalizedString(R.string.nointernet,
                                    "nointernet"), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(VerifyEmailActivity.this,
                            app.getLocalizedString(R.string.somethingwentwrong,
                                    "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(VerifyEmailActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(app.getLocalizedString(R.string.sending_verification_code
                        , "sending_verification_code"));
            }
            if (!progressDialog.isShowing())
                progressDialog.show();
        }
    }

    /**
     * Posts the number with its spaces removed. On a positive JSON reply it keeps the returned OTP
     * in serverOtp for verifyCode; otherwise it returns a status string for onPostExecute.
     */
    private class SendOtpTask extends AsyncTask<String, Void, String> {

        String errorMessage;

        @Override
        protected String doInBackground(String... phone) {
            if (Utility.isNetworkConnected(VerifyEmailActivity.this)) {
                HttpResponse httpResponse = new HttpResponse("", Utility.retryCount);
                Map<String, String> postParams = new HashMap<>();
                // Removes spaces so that a formatted entry such as "+91 98765 43210" is posted as
                // "+919876543210".
                postParams.put("phone", phone[0].replaceAll(" ", ""));
                postParams.put("token", "YOUR_SIGNUP_TOKEN");
                try {
                    String url = "signup/mobile/sendotp";
                    httpResponse = ApiClient.post(url, postParams);
                } catch (IOException | IllegalStateException e) {
                    e.printStackTrace();
                }
                if (httpResponse.getStatusCode() == 200) {
                    try {
                        JSONObject object = new JSONObject(httpResponse.getBody());
                        // Here optBoolean defaults to false, so a reply without a "response" key
                        // is treated as a refusal and its message is shown.
                        if (object.optBoolean("response")) {
                            // Written on the background thread and read later on the main thread
                            // when the user submits the code; a new send overwrites it.
                            serverOtp = object.getString("otp");
                            return "true";
                        } else {
                            errorMessage = object.optString("message",
                                    app.getLocalizedString(R.string.somethingwentwrong,
                                            "somethingwentwrong"));
                            // "123" is an internal marker for a refusal that carries a server
                            // message; onPostExecute shows errorMessage for it.
                            return "123";
                        }
                    } catch (JSONException e) {
                        // A parse failure drops out of the branch to the final return of "false",
                        // which is shown as the generic error.
                        e.printStackTrace();
                    }
                } else {
                    return "false";
                }
            } else {
                return "no_internet";
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            // Unlike the other tasks, this method does not call super first; it dismisses and
            // clears the shared dialog before handling the result.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            switch (result) {
                case "Auth token do not match":
                    cancel(true);
                    Utility.showSecondLoginMessage(VerifyEmailActivity.this);
                    finish();
                    break;
                case "true":
                    Toast.makeText(VerifyEmailActivity.this,
                            app.getLocalizedString(R.string.code_sent,
                                    "code_sent"), Toast.LENGTH_SHORT).show();
                    // Uses the localized otp_sent_on format with the full number, including its
                    // dial code, as the argument.
                    statusText.setText(app.getLocalizedFormat(R.string.otp_sent_on,
                            "otp_sent_on", contact));
                    // Shows the code page, where verifyCode compares the typed OTP against
                    // serverOtp.
                    flipper.showNext();
                    break;
                case "123":
                    Toast.makeText(VerifyEmailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    break;
                case "no_internet":
                    Toast.makeText(VerifyEmailActivity.this,
                            app.getLocalizedString(R.string.nointernet,
                                    "nointernet"), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(VerifyEmailActivity.this,
                            app.getLocalizedString(R.string.somethingwentwrong,
                                    "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same dialog reuse as the other tasks: it is built only when absent, so a dialog kept
            // from onPause keeps its earlier message.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(VerifyEmailActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(app.getLocalizedString(R.string.sending_verification_code
                        , "sending_verification_code"));
            }
            if (!progressDialog.isShowing())
                progressDialog.show();
        }
    }
}
