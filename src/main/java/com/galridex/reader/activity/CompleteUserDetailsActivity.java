/*
 * Collects the remaining sign-up details for a user who already has a session: name, password, an
 * optional phone number and the organisation's extra profile fields. It then posts them as a
 * profile update and opens the home screen. onCreate builds an input view for each profile field
 * marked for sign-up and tags it with the field key; submit later finds those views by the same
 * tags and copies their values into the shared userData JSON. When mobile verification is enabled,
 * submit first sends an OTP and shows a bottom sheet, and a matching code calls submit again with
 * verification off, which looks up IP info and runs SignUpTask. File fields pick an image, upload
 * a downsampled JPEG and keep the server's file name per key for submit to send.
 */
package com.galridex.reader.activity;

import app.util.Utility;
import app.util.SessionManager;
import app.util.StoreApi;
import app.network.ApiClient;
import app.network.HttpResponse;
import app.network2.ErrorInfo;
import app.fragments.OtpBottomSheetFragment;
import app.home.HomeTab;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.textfield.TextInputLayout;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteUserDetailsActivity extends AppCompatActivity implements OtpBottomSheetFragment.OtpListener {

    /**
     * Source of localized strings and of the session, user and organisation ids used in requests
     * and file URLs.
     */
    ApplicationLevel application;
    private SessionManager session;
    private EditText passwordEdt;
    private EditText nameEdt;
    private EditText referralEdt;
    private TextInputLayout nameLayout;
    private TextInputLayout passwordLayout;
    private int year;
    private int month;
    private int day;
    private LinearLayout innerContainer;
    private RequestManager requestManager;
    private ImageView uploadView;
    /**
     * Key of the file field whose image pick is in progress; kept so the permission callback can
     * restart the pick and onActivityResult knows which field to upload to.
     */
    private String uploadFieldKey;
    private CountryCodePicker countryCodePicker;
    private EditText phoneEdt;
    /**
     * Shared by the sign-up and upload tasks and created lazily by showProgress.
     */
    public ProgressDialog progressDialog;
    /**
     * Set only when the IP lookup in submit succeeds; while null, SignUpTask leaves ipInfo out of
     * the request.
     */
    private JSONObject ipInfo = null;
    private OtpBottomSheetFragment otpDialog;
    /**
     * Code returned by the send-OTP endpoint; onOtpSubmitted compares the user's input with it,
     * and while it is null every input is rejected.
     */
    private String otp;
    /**
     * Both flags are set while onCreate builds the dynamic fields, and submit relies on them to
     * decide which checks and fields apply.
     */
    private boolean hasProfileFields = false;
    private boolean hasPhoneField = false;
    /**
     * The most recent OTP request; showOtpDialog cancels it before starting a new one, and
     * AsyncTask then skips onPostExecute for the cancelled task.
     */
    private OtpSendTask otpSendTask;
    String privacyUrl = "", termsUrl = "";
    String phoneLabel = "";
    /**
     * Filled across calls: submit writes the profile fields and SignUpTask adds the account
     * fields. It is never replaced, so a value from an earlier attempt stays unless that key is
     * overwritten or removed.
     */
    private JSONObject userData = new JSONObject();
    /**
     * When true, the phone input is capped at 10 characters and submit rejects any other length.
     */
    private boolean requireTenDigitPhone = false;

    /**
     * The message is applied only when the dialog is first built. A later call with a different
     * text still shows the old message unless the dialog was set to null, which only the upload
     * task does.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(CompleteUserDetailsActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(message);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Maps each file-field key to the file name the server returned from the upload; submit sends
     * this name, not the local name shown in the field.
     */
    private HashMap<String, String> uploadedFileNames = new HashMap<>();

    /**
     * Attached to both the password and the name fields, but afterTextChanged acts only for the
     * password view, so the password is revalidated on every edit and name edits trigger nothing.
     */
    private class PasswordWatcher implements TextWatcher {

        private View view;

        private PasswordWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            if (view.getId() == R.id.signup_password) {
                validatePassword();
            }
        }
    }

    /**
     * Text made of whitespace only counts as empty; on error the field gets focus and the keyboard
     * is forced open.
     */
    private boolean validateName() {
        if (nameEdt.getText().toString().trim().isEmpty()) {
            nameLayout.setError(application.getLocalizedString(R.string.valid_name_alert, "valid_name_alert"));
            focusView(nameEdt);
            return false;
        } else {
            nameLayout.setError(null);
            nameLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Checks run in a fixed order (empty, then the strength policy if the session requires it,
     * then a minimum of 6 characters), and the first failure sets the error and returns false.
     */
    private boolean validatePassword() {
        String password = passwordEdt.getText().toString().trim();

        if (password.isEmpty()) {
            passwordLayout.setError(application.getLocalizedString(R.string.please_enter_password, "please_enter_password"));
            focusView(passwordEdt);
            return false;
        } else {
            // With the policy on, a weak password reports the strength error even if it is also
            // shorter than 6 characters.
            if (session.isPasswordPolicyRequired() && !Utility.isStrongPassword(password)) {
                passwordLayout.setError(application.getLocalizedString(R.string.error_password_character, "error_password_character"));
                focusView(passwordEdt);
                return false;
            }

            // Length is measured on the trimmed text, so "  abc  " fails as 3 characters; submit
            // itself sends the untrimmed text.
            if (password.length() < 6) {
                passwordLayout.setError(application.getLocalizedString(R.string.error_password_length, "error_password_length"));
                focusView(passwordEdt);
                return false;
            } else {
                passwordLayout.setError(null);
                passwordLayout.setErrorEnabled(false);
            }
        }

        return true;
    }

    /**
     * Set by onResendRequested so that the next OTP send, once it finishes, hides the resend
     * button on the new sheet.
     */
    boolean pendingSubmit = false;

    /**
     * Starts the OTP request in the background and shows the sheet at once; the task's result
     * later updates the sheet's status text or closes it.
     */
    private void showOtpDialog(String phone, String emailLP) {
        if(otpSendTask != null) {
            otpSendTask.cancel(true);
        }

        otpSendTask = new OtpSendTask();
        otpSendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phone, emailLP);

        // The same fragment instance is reused, and if it is still attached it is dismissed before
        // being shown again.
        if (otpDialog == null) {
            otpDialog = new OtpBottomSheetFragment();
        } else if (otpDialog.isAdded()) {
            otpDialog.dismiss();
        }
        otpDialog.setListener(this);
        otpDialog.setCancelable(false);
        otpDialog.show(getSupportFragmentManager(), otpDialog.getTag());
    }

    /**
     * Returns "true" when an OTP was issued, "false" for a non-200 status, or the server's message
     * when its response flag is false; onPostExecute switches on these strings.
     */
    private class OtpSendTask extends AsyncTask<String, Void, String> {

        String phone;

        @Override
        protected String doInBackground(String... params) {
            // If the request throws, the response keeps this default code, and the status check
            // below decides the outcome.
            HttpResponse response = new HttpResponse("", Utility.DEFAULT_RESPONSE_CODE);
            try {
                Map<String, String> bodyMap = new HashMap<>();
                // Kept with its country code and spaces so the status message shows the number as
                // entered.
                phone = params[0];
                bodyMap.put("phone", params[0].replaceAll(" ", ""));
                bodyMap.put("token", "YOUR_OTP_TOKEN");
                response = ApiClient.post("signup/mobile/sendotp", bodyMap);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            int code = response.getStatusCode();
            if (code == 200) {
                try {
                    JSONObject jsonObj = new JSONObject(response.getBody());
                    if (jsonObj.getBoolean("response")) {
                        // Written to the activity field from the background thread; onOtpSubmitted
                        // reads it on the main thread when a code is entered.
                        otp = jsonObj.getString("otp");
                        return "true";
                    } else {
                        return jsonObj.getString("message");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                return "false";
            }
            // Reached when a 200 body cannot be parsed as JSON, and the result is then handled as
            // a successful send.
            return "true";
        }

        @Override
        protected void onPostExecute(String result) {
            if (pendingSubmit) {
                pendingSubmit = false;
                otpDialog.hideResendButton();
            }

            if (result.equals("true")) {
                otpDialog.showStatus(application.getLocalizedFormat(R.string.otp_sent_on, "otp_sent_on", phone));
            } else {
                // On either failure the sheet is closed and otpDialog is cleared, so the next
                // showOtpDialog creates a new fragment.
                if (result.equals("false")) {
                    if ((otpDialog != null) && (otpDialog.getDialog() != null)) {
                        otpDialog.getDialog().dismiss();
                        otpDialog = null;
                    }
                    Toast.makeText(CompleteUserDetailsActivity.this, application.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                } else {
                    if ((otpDialog != null) && (otpDialog.getDialog() != null)) {
                        otpDialog.getDialog().dismiss();
                        otpDialog = null;
                    }
                    Toast.makeText(CompleteUserDetailsActivity.this, result, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // verifyPhone: send an OTP first when phone verification is enabled
    private void submit(boolean verifyPhone, boolean phoneVerified) {

        // Entry point for both passes: the first pass, from the button or a resend, runs with
        // verifyPhone true, and the pass after a correct OTP runs with verifyPhone false and
        // phoneVerified true. The checks below run again on each pass.
        if (!validateName()) {
            return;
        }

        if (!validatePassword()) {
            return;
        }

        // A blank phone number is rejected only when the organisation configures a phone field for
        // sign-up.
        if (hasPhoneField && phoneEdt.getText().toString().isEmpty()) {
            Toast.makeText(this, application.getLocalizedString(R.string.valid_phone_number_alert, "valid_phone_number_alert"), Toast.LENGTH_SHORT).show();
            return;
        }

        // Counts the raw characters of the field, so any spaces in it count toward the 10.
        if (requireTenDigitPhone && hasPhoneField) {
            if (phoneEdt.getText().length() != 10) {
                Toast.makeText(this, application.getLocalizedString(R.string.valid_10_digit_phone_number_alert, "valid_10_digit_phone_number_alert"), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Only the local part of the email is read here; SignUpTask prefixes it with the
        // organisation alias.
        final String emailLP = session.getUserEmailLocalPart();
        final String pass = passwordEdt.getText().toString();
        final String name = nameEdt.getText().toString();

        // Walks the same userProfileFields array that onCreate used, so each key matches the tag
        // of the view built for it.
        if (hasProfileFields) {
            try {
                JSONArray userProfileFields = session.getOrganisationResponse().getJSONArray("userProfileFields");
                String emptyRequired = "";

                for (byte i = 0; i < userProfileFields.length(); i++) {
                    JSONObject profileField = userProfileFields.getJSONObject(i);

                    // fname has no dynamic view and is sent from nameEdt by SignUpTask instead.
                    if( !profileField.optBoolean("isPartOfSignup", false)) {
                        continue;
                    }

                    String key = profileField.getString("key");
                    boolean isRequired = profileField.optBoolean("isRequired", false);

                    if( key.equalsIgnoreCase("fname")) {
                        continue;
                    }

                    // Stored with the selected country code and no spaces, for example "+44" and
                    // "7700 900123" give "+447700900123", along with the phoneVerified flag from
                    // this pass.
                    if( key.equalsIgnoreCase("phone")) {
                        if( !phoneEdt.getText().toString().isEmpty()) {
                            String value = countryCodePicker.getSelectedCountryCodeWithPlus()+phoneEdt.getText();
                            value = value.replaceAll(" ", "");
                            userData.put(key, value);
                            userData.put("phoneVerified", phoneVerified);
                        } else {
                            userData.put("phone", "");
                        }
                        continue;
                    }

                    // removeing the key first means a field emptied since an earlier attempt is
                    // not resent with its old value.
                    View v = innerContainer.findViewWithTag(key);
                    userData.remove(key);
                    // For file fields the EditText only shows the local file name; its being
                    // non-empty means an upload succeeded, and the server name stored by
                    // uploadFile is sent instead.
                    if (v instanceof EditText && profileField.has("type") && profileField.getString("type").equalsIgnoreCase("file")) {
                        EditText e = (EditText) v;
                        if (e.getText().length() <= 0) {
                            if(isRequired) {
                                emptyRequired += ", " + profileField.getString("displayName");
                            }
                            continue;
                        }

                        userData.put(key, uploadedFileNames.get(key));

                    } else if (v instanceof EditText) {
                        EditText e = (EditText) v;
                        if (e.getText().length() <= 0) {
                            if(isRequired) {
                                emptyRequired += ", " + profileField.getString("displayName");
                            }
                            continue;
                        }
                        userData.put(key, e.getText());

                    } else if (v instanceof Spinner) {
                        Spinner spn = (Spinner) v;

                        // The prompt equal to displayName sits at position 0 (prepended in
                        // onCreate), so having it selected means no real choice was made; for
                        // "Grade" with options A and B, leaving "Grade" selected marks a required
                        // field missing.
                        if(isRequired && spn.getSelectedItem().toString().equalsIgnoreCase(profileField.getString("displayName"))) {
                            emptyRequired += ", " + profileField.getString("displayName");
                            continue;
                        }
                        if (!spn.getSelectedItem().toString().equalsIgnoreCase(profileField.getString("displayName")))
                            userData.put(key, spn.getSelectedItem().toString());

                    } else if (v instanceof RadioGroup) {
                        RadioGroup radioGroup = (RadioGroup) v;
                        // With nothing checked the id is -1, findViewById returns null, and a
                        // required group is reported as missing.
                        RadioButton selectedRadioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());

                        if(selectedRadioButton != null) {
                            String selectedText = selectedRadioButton.getText().toString();
                            userData.put(key, selectedText);
                        } else {
                            if(isRequired) {
                                emptyRequired += ", " + profileField.getString("displayName");
                                continue;
                            }
                        }
                    }
                }

                // Each missing name was added with a leading ", ", and substring(1) drops only the
                // first comma, so ", City, Grade" becomes " City, Grade" in the alert.
                if( emptyRequired.length() != 0 ) {
                    String fieldList = emptyRequired.substring(1);
                    String error = application.getLocalizedFormat(R.string.please_enter_s, "please_enter_s", fieldList);
                    Utility.showAlert(this, application.getLocalizedString(R.string.error, "error"), error);
                    return;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // On the first pass with mobile verification on, this only sends an OTP and returns; the
        // profile is saved only after onOtpSubmitted calls submit again with verifyPhone false.
        if (verifyPhone && hasPhoneField && session.isOrgFeatureEnabled("userMobileVerify")) {
            String phone = phoneEdt.getText().toString();

            if (phone.isEmpty()) {
                Utility.showAlert(this, application.getLocalizedString(R.string.error, "error"), application.getLocalizedString(R.string.valid_phone_number_alert, "valid_phone_number_alert"));
            }else {
                phone = countryCodePicker.getSelectedCountryCodeWithPlus() + phone;
                showOtpDialog(phone, emailLP);
            }
        } else {
            // Both callbacks start the same sign-up, so a failed IP lookup only leaves ipInfo out.
            showProgress(application.getLocalizedString(R.string.update_user_details, "update_user_details"));
            StoreApi.INSTANCE.fetchIpInfo(new StoreApi.IpInfoCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    ipInfo = response;
                    new SignUpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, emailLP, pass, name);
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    new SignUpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, emailLP, pass, name);
                }
            });
        }
    }

    /**
     * The referral text is read when the task is constructed on the main thread, not inside
     * doInBackground.
     */
    private class SignUpTask extends AsyncTask<String, Void, String> {

        String referralCode = referralEdt.getText().toString();

        @Override
        protected String doInBackground(String... params) {
            // Stays "false" unless both the profile post and the user fetch return 200; any
            // exception also yields "false".
            String responseString = "false";
            Map<String, String> bodyMap = new HashMap<>();
            try {
                session.clearCourseValidity();

                // For example alias "org1" and local part "jo" give the email "org1-jo"; params
                // come in submit's order: local part, password, name.
                String prefix = session.getOrganisationAlias() + "-";

                userData.put("password", params[1]);
                userData.put("email", prefix + params[0]);
                userData.put("type", "external");
                userData.put("role", "student");
                userData.put("fname", params[2]);
                userData.put("signUp", "true");

                try {
                    if (ipInfo != null) {
                        userData.put("ipInfo", ipInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if( session.isReferralMarketing() && !referralCode.isEmpty()) {
                    userData.put("referralCode", referralCode);
                }

                String utm_src = session.getUtmSource();
                if( !utm_src.isEmpty()) {
                    userData.put("utmSource", utm_src);
                }

                // The whole userData object, including the fields submit collected, is sent as one
                // JSON string under the form key "userData".
                bodyMap.put("userData", userData.toString());

                HttpResponse response = ApiClient.post("/users/" + application.getUserId() + "/profile", bodyMap);
                int code = response.getStatusCode();
                if (code == 200) {
                    // Cleared so the follow-up GET carries no form parameters.
                    bodyMap.clear();
                    response = ApiClient.get("/user/getById", bodyMap);
                    if (response.getStatusCode() == 200) {
                        // The fresh user record and the password are cached in the session only
                        // after the profile update and this fetch both succeed.
                        session.setUserJson(response.getBody());
                        session.setPassword(params[1]);
                        responseString = "true";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return responseString;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is usually already showing from submit, and showProgress then neither
            // rebuilds nor re-shows it.
            showProgress(application.getLocalizedString(R.string.update_user_details, "update_user_details"));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismissed but kept, so the next showProgress reuses this instance and its message.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result.equals("true")) {
                View view = CompleteUserDetailsActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) CompleteUserDetailsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                Intent i = new Intent(CompleteUserDetailsActivity.this, HomeActivity.class);
                i.putExtra("GO_TO_TAB", HomeTab.LIBRARY.name());
                // CLEAR_TASK with NEW_TASK removes this activity and the back stack, so back from
                // the home screen cannot return to this form.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else {
                Toast.makeText(CompleteUserDetailsActivity.this, application.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Unchecking only hides the field; SignUpTask reads its text whatever its visibility, and
     * sends it only if referral marketing is on.
     */
    private void toggleReferralCode(View v) {
        CheckBox checkbox = (CheckBox) v;
        if( checkbox.isChecked()) {
            referralEdt.setVisibility(View.VISIBLE);
        } else {
            referralEdt.setVisibility(View.GONE);
        }
    }

    private void onUploadClick(String key, ImageView img, View v) {
        pickImage(key, img);
    }

    /**
     * DatePicker months start at 0, so one is added and month and day are zero-padded; month index
     * 2 and day 5 give "year-03-05".
     */
    private static void setDateText(EditText view, DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        int month = monthOfYear + 1;
        String monthS = (month < 10) ? "0" + month : "" + month;
        String dateS = (dayOfMonth < 10) ? "0" + dayOfMonth : "" + dayOfMonth;
        view.setText(year + "-" + monthS + "-" + dateS);
    }

    /**
     * Always opens at today's date rather than at the field's current value, and overwrites the
     * year, month and day fields each time.
     */
    private void showDatePicker(EditText view, View v) {
        final Calendar currentDate = Calendar.getInstance();
        year = currentDate.get(Calendar.YEAR);
        month = currentDate.get(Calendar.MONTH);
        day = currentDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog mDatePicker = new DatePickerDialog(this, (datepicker, selectedyear, selectedmonth, selectedday) -> setDateText(view, datepicker, selectedyear, selectedmonth, selectedday), year, month, day);
        mDatePicker.show();
    }

    /**
     * The keyboard is forced visible only when the view actually takes focus.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            Window window = this.getWindow();
            window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * The first pass from the button always asks for verification and marks the phone as not yet
     * verified.
     */
    private void onSubmitClick(View v) {
        submit(true, false);
    }

    /**
     * Key and preview view are stored first so the permission callback can call this again with
     * the same arguments. Between API M and TIRAMISU the write-storage permission is requested
     * (request code 1) and the pick waits for the grant; on other versions the picker opens at
     * once with request code 0.
     */
    private void pickImage(String key, ImageView img) {
        this.uploadFieldKey = key;
        uploadView = img;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            String writeExternal = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            String[] PERMS = {writeExternal};

            if (!Utility.hasPermissions(this, PERMS)) {
                ActivityCompat.requestPermissions(this, PERMS, 1);
                return;
            }

        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(intent, application.getLocalizedString(R.string.select_image, "select_image")), 0);
            return;
        }

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, application.getLocalizedString(R.string.select_image, "select_image")), 0);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 1 with its first permission granted restarts the pick; a denial does
        // nothing further.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickImage(uploadFieldKey, uploadView);
        }
    }

    @Override
    public void onOtpSubmitted(String providedOtp) {
        // The code is checked on the device against the one the send endpoint returned; a match
        // re-runs submit so the OTP step is skipped and phoneVerified is set to true.
        if ((otp != null) && otp.equals(providedOtp)) {
            submit(false, true);
        } else {
            Toast.makeText(this, application.getLocalizedString(R.string.invalid_otp, "invalid_otp"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResendRequested() {
        // Closes the current sheet and sets pendingSubmit, then submit re-runs every check and,
        // via showOtpDialog, sends a new code on a new sheet.
        if (otpDialog != null) {
            otpDialog.getDialog().dismiss();
            otpDialog = null;
        }
        pendingSubmit = true;
        submit(true, false);
    }

    public void limitPhoneLength() {
        // Replaces any filters already set on the phone field with a single 10-character cap.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(10);
        phoneEdt.setFilters(FilterArray);
    }

    /**
     * The field key is part of the upload path, and the one-element array carries the server's
     * file name from the background thread to onPostExecute.
     */
    public void uploadFile(final String key, final String fileName, final String contentType, final byte[] content) {
        final String[] editedFileName = {null};

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String resString = "false";

                try {
                    String path = "/users/" + key + "/uploadField";
                    HttpResponse response = ApiClient.uploadFile(path, new HashMap<String, String>(), content, fileName, contentType);

                    int code = response.getStatusCode();

                    if (code == 200) {
                        // The returned fileName is what submit later sends for this field.
                        editedFileName[0] = new JSONObject(response.getBody()).getString("fileName");
                        resString = "true";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return resString;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress(application.getLocalizedString(R.string.updating, "updating"));
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // Set to null as well, so the next showProgress builds a new dialog with its own
                // message.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (result.equalsIgnoreCase("true")) {
                    // The field shows the local name while the map keeps the server name; without
                    // an upload preview view, only these two updates happen.
                    uploadedFileNames.put(key, editedFileName[0]);
                    ((EditText) innerContainer.findViewWithTag(key)).setText(fileName);
                    if( uploadView == null) return;

                    // A server name that already has a "?v=" query gets the auth parameters after
                    // "&", otherwise a query starts with "?": "a.jpg" gives "a.jpg?authToken=…",
                    // "a.jpg?v=2" gives "a.jpg?v=2&authToken=…".
                    String fileUrl = editedFileName[0].contains("?v=") ? editedFileName[0] + "&authToken=" : editedFileName[0] + "?authToken=";
                    // Each session, user and organisation value is URL-encoded before it is added.
                    fileUrl += URLEncoder.encode(application.getSessionId()) + "&userId=" + URLEncoder.encode(application.getUserId()) + "&orgId=" + URLEncoder.encode(application.getOrganisationId()) + "&mobile=mobile";

                    fileUrl = "https://files.example/readerapi/profile/images/" + fileUrl;

                    // Integer.MIN_VALUE keeps the image's original size
                    requestManager
                            .load(fileUrl)
                            .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                            .override(Integer.MIN_VALUE)
                            .into(uploadView);
                    uploadView.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(CompleteUserDetailsActivity.this, application.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                }
            }
        };
        // Plain execute uses AsyncTask's serial executor, unlike the other tasks here, which use
        // the thread pool.
        task.execute(null, null, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any successful result that carries a URI is handled
        // as an image pick.
        super.onActivityResult(requestCode, resultCode, data);

        String photoPath = "";
        Bitmap bitmap = null;
        String mimeType = "";

        if (resultCode == Activity.RESULT_OK) {
            if (data.getData() != null) {
                Uri uri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // The URI is resolved to a file path through the media DATA column; without a
                // readable path no bitmap is decoded and the unsupported-file toast is shown.
                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                String fileName = "";
                if (null != cursor) {
                    int pathIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // getColumnIndex returns -1 when the column is absent, which leaves photoPath
                    // empty.
                    if (pathIndex >= 0 && cursor.moveToFirst())
                        photoPath = cursor.getString(pathIndex);
                    cursor.close();
                    if (null != photoPath && photoPath.length() > 0) {
                        fileName = photoPath.substring(photoPath.lastIndexOf("/") + 1);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first decode reads only the dimensions, which are used to pick a
                        // sample size for about 120 by 120. The cap keeps it at most 8, so a
                        // computed 16 becomes 8 and the image decodes at one eighth of each side.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(photoPath, options);
                        options.inSampleSize = Utility.calculateInSampleSize(options, 120, 120);
                        options.inSampleSize = options.inSampleSize > 8 ? 8 : options.inSampleSize;
                        options.inJustDecodeBounds = false;
                        bitmap = BitmapFactory.decodeFile(photoPath, options);
                    }
                }
                // Always JPEG because the bitmap is re-encoded with bitmapToJpeg before upload.
                mimeType = "image/jpeg";

                if (bitmap != null && !fileName.isEmpty()) {
                    if (uploadFieldKey != null && uploadFieldKey.length() > 0) {
                        // The regex drops the last extension, so "IMG_1.png" is uploaded as
                        // "IMG_1.jpg"; nothing is uploaded without a field key.
                        uploadFile(uploadFieldKey, fileName.replaceAll("\\.[^./]*$", "") + ".jpg", mimeType, Utility.bitmapToJpeg(bitmap, 100));
                    }
                }
            }

            // Also reached when the result carried no URI, since no bitmap was decoded.
            if (bitmap == null) {
                Toast.makeText(this, application.getLocalizedString(R.string.unsupported_file_alert, "unsupported_file_alert"), Toast.LENGTH_LONG).show();
            }
        }
    }
    @Override
    public void onBackPressed() {
            // super is not called, so back never leaves this screen; the user can only leave by
            // completing the profile.
            Toast.makeText(this, application.getLocalizedString(R.string.complete_profile_alert2, "complete_profile_alert2"), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the shared sign-up layout for completing a profile, then builds the
        // organisation's dynamic fields before the phone section, because hasPhoneField and
        // phoneLabel come from that loop.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_sign_up);

        application = ApplicationLevel.getInstance();
        session = SessionManager.getInstance(this.getApplicationContext());

        requestManager = Glide.with(CompleteUserDetailsActivity.this);
        passwordEdt = (EditText) findViewById(R.id.signup_password);
        nameEdt = (EditText) findViewById(R.id.fname);
        innerContainer = (LinearLayout) findViewById(R.id.inner_container);
        LinearLayout phoneLayout = (LinearLayout) findViewById(R.id.phone_number_container);
        phoneEdt = (EditText) findViewById(R.id.phone_number_edt);
        countryCodePicker = (CountryCodePicker) findViewById(R.id.ccp);
        TextView termsofuse = (TextView) findViewById(R.id.terms_of_use);
        Button submitButton = (Button) findViewById(R.id.signup_button);
        submitButton.setText(application.getLocalizedString(com.paytm.pgsdk.R.string.submit, "submit"));

        passwordEdt.setHint(application.getLocalizedString(R.string.choose_password, "choose_password"));

        // The sign-in link, divider and email input are hidden because the email comes from the
        // session here.
        findViewById(R.id.already_user_button).setVisibility(View.GONE);
        findViewById(R.id.divider).setVisibility(View.GONE);
        findViewById(R.id.input_layout_signup_email).setVisibility(View.GONE);

        TextView headerText = (TextView) findViewById(R.id.header);
        headerText.setText(application.getLocalizedString(R.string.signup_complete_details, "signup_complete_details"));

        LinearLayout referralLayout = (LinearLayout) findViewById(R.id.referral_code_layout);
        CheckBox checkbox = (CheckBox) findViewById(R.id.referral_checkbox);
        referralEdt = (EditText) findViewById(R.id.referral_code);

        nameLayout = (TextInputLayout) findViewById(R.id.input_layout_fname);
        passwordLayout = (TextInputLayout) findViewById(R.id.input_layout_signup_password);

        passwordEdt.addTextChangedListener(new PasswordWatcher(passwordEdt));
        nameEdt.addTextChangedListener(new PasswordWatcher(nameEdt));
        // The name is prefilled from the stored user record.
        nameEdt.setText(session.getUserField("fname"));

        // The 10-digit phone rule is switched on by a substring match on this string resource.
        String res = getResources().getString(R.string.packageName);

        if( res.contains("sampleinstitute")) {
            requireTenDigitPhone = true;
        }

        // An organisation with the "url" option uses its own configured links; otherwise both
        // pages are built from the app's domain with a "?mobile" query.
        if( session.getOrganisationOptionString("termsofuse").equalsIgnoreCase("url")) {
            termsUrl = session.getOrganisationOptionString("termsofuseURL");
            privacyUrl = session.getOrganisationOptionString("privacypolicyURL");
        } else {
            termsUrl = "https://" + application.getDomainName() + "/termsofuse?mobile";
            privacyUrl = "https://" + application.getDomainName() + "/privacypolicy?mobile";
        }

        // The span offsets below are tied to this exact sentence: 32 to 45 covers "Terms of use"
        // and the space after it, and 49 to 63 covers "Privacy Policy" to the end, so editing the
        // text means recomputing them.
        SpannableString termsOfUse = new SpannableString("By clicking Sign Up, I agree to Terms of use and Privacy Policy");
        ClickableSpan clickTerms = new ClickableSpan() {
            @Override
            public void onClick( View widget) {
                Intent i = new Intent(CompleteUserDetailsActivity.this, WebviewActivity.class);
                i.putExtra("TITLE", getString(R.string.termsofuse));
                i.putExtra("URL", termsUrl);
                startActivity(i);
            }
        };

        ClickableSpan clickPrivacy = new ClickableSpan() {
            @Override
            public void onClick( View widget) {
                Intent i = new Intent(CompleteUserDetailsActivity.this, WebviewActivity.class);
                i.putExtra("TITLE", getString(R.string.privacypolicy));
                i.putExtra("URL", privacyUrl);
                startActivity(i);
            }
        };

        termsOfUse.setSpan(clickTerms, 32, 45, 0);
        termsOfUse.setSpan(clickPrivacy, 49, 63, 0);
        termsOfUse.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.galridex_blue)), 32, 45, 0);
        termsOfUse.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.galridex_blue)), 49, 63, 0);
        termsOfUse.setSpan(new UnderlineSpan(), 32, 45, 0);
        termsOfUse.setSpan(new UnderlineSpan(), 49, 63, 0);

        if (termsofuse != null) {
            // LinkMovementMethod is needed for taps on the ClickableSpans to reach their onClick
            // handlers.
            termsofuse.setMovementMethod(LinkMovementMethod.getInstance());
            termsofuse.setText(termsOfUse, TextView.BufferType.SPANNABLE);
            termsofuse.setSelected(true);
        }

        // The checkbox listener is attached only when referral marketing is on, and the layout
        // stays hidden otherwise.
        if( session.isReferralMarketing()) {
            referralLayout.setVisibility(View.VISIBLE);
            checkbox.setOnClickListener(v -> {
                toggleReferralCode(v);
            });
        } else {
            referralLayout.setVisibility(View.GONE);
        }

        try {
            JSONObject organisationObj = session.getOrganisationResponse();

            // Only entries with isPartOfSignup get a view, and each view is tagged with the field
            // key for submit. The phone entry turns on the built-in phone section and fname uses
            // the built-in name field, so neither gets a view.
            if (organisationObj.has("userProfileFields")) {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                JSONArray userProfileFields = organisationObj.getJSONArray("userProfileFields");

                // Spinners get the configured width and a 40dp height; setMargins takes pixels, so
                // the top gap is 25px.
                LinearLayout.LayoutParams defaultEditboxParms = new LinearLayout.LayoutParams(
                        Utility.dpToPx(this, getResources().getInteger(R.integer.login_screen_editbox_width)),
                        Utility.dpToPx(this,  40));
                defaultEditboxParms.setMargins(0, 25, 0, 0);

                for (byte i = 0; i < userProfileFields.length(); i++) {
                    JSONObject profileField = userProfileFields.getJSONObject(i);

                    if( !profileField.optBoolean("isPartOfSignup", false)) {
                        continue;
                    }

                    // Set before the phone and fname skips, so an organisation whose only sign-up
                    // field is phone still counts as having profile fields.
                    hasProfileFields = true;

                    String key = profileField.getString("key");
                    if( key.equalsIgnoreCase("phone")) {
                        hasPhoneField = true;
                        phoneLabel = profileField.getString("displayName");
                        continue;
                    }

                    if( key.equalsIgnoreCase("fname")) {
                        continue;
                    }

                    if (profileField.has("type") && profileField.getString("type").equalsIgnoreCase("list")) {

                        LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.dynamic_spinner, null);
                        layout.setLayoutParams(defaultEditboxParms);

                        Spinner spinner = (Spinner) layout.findViewById(R.id.list_spinner);
                        spinner.setTag(key);

                        String prompt = profileField.getString("displayName");
                        // displayName is put first as a prompt, so position 0 is the placeholder
                        // that submit treats as no selection.
                        List<String> list = Utility.prependToList(prompt, profileField.getJSONArray("listValues"));
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(dataAdapter);

                        innerContainer.addView(layout);

                    } else if (profileField.has("type") && profileField.getString("type").equalsIgnoreCase("radio")) {

                        LinearLayout rbLayout = (LinearLayout) layoutInflater.inflate(R.layout.dynamic_radio_button_container, null);
                        LinearLayout.LayoutParams lParms = new LinearLayout.LayoutParams(
                                Utility.dpToPx(this, getResources().getInteger(R.integer.login_screen_editbox_width)), LinearLayout.LayoutParams.WRAP_CONTENT);
                        lParms.setMargins(10, 25, 0, 0);
                        rbLayout.setLayoutParams(lParms);

                        TextView signInButton = (TextView) rbLayout.findViewById(R.id.radio_button_label);
                        signInButton.setText(profileField.getString("displayName"));

                        RadioGroup rg = (RadioGroup) rbLayout.findViewById(R.id.radio_group);
                        rg.setTag(key);

                        JSONArray options = profileField.getJSONArray("listValues");
                        for (int k = 0; k < options.length(); k++) {
                            RadioButton rb = new RadioButton(this);
                            // Each button gets a unique generated id so that submit can resolve
                            // getCheckedRadioButtonId through findViewById.
                            rb.setId(View.generateViewId());
                            rb.setText(options.getString(k));
                            rg.addView(rb);
                        }
                        innerContainer.addView(rbLayout);

                    } else if (profileField.has("type") && profileField.getString("type").equalsIgnoreCase("file")) {
                        LinearLayout uploadLayout = (LinearLayout) layoutInflater.inflate(R.layout.dynamic_file_upload_container, null);
                        LinearLayout.LayoutParams lParms = new LinearLayout.LayoutParams(
                                Utility.dpToPx(this, getResources().getInteger(R.integer.login_screen_editbox_width)), LinearLayout.LayoutParams.WRAP_CONTENT);
                        lParms.setMargins(0, 25, 0, 20);
                        uploadLayout.setLayoutParams(lParms);

                        ImageView img = (ImageView) uploadLayout.findViewById(R.id.img_file);
                        EditText uploadEdt = (EditText) uploadLayout.findViewById(R.id.upload_button_label);
                        Button btnUpload = (Button) uploadLayout.findViewById(R.id.dynamic_upload_button);

                        uploadEdt.setHint(profileField.getString("displayName"));
                        // The tag sits on the label EditText, which both submit and uploadFile
                        // look up by key.
                        uploadEdt.setTag(key);

                        // The lambda captures this field's key and preview image, so a pick
                        // uploads to and previews the right field.
                        btnUpload.setOnClickListener(view -> onUploadClick(key, img, view));
                        innerContainer.addView(uploadLayout);
                    } else {
                        View eT = layoutInflater.inflate(R.layout.dynamic_edit_text, null);
                        EditText e = (EditText) eT.findViewById(R.id.edit_text_view);
                        e.setHint(profileField.getString("displayName"));
                        e.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                        e.setTag(key);
                        // A date field is neither, so it gets text input, then the next check
                        // makes it non-focusable.
                        if (profileField.optString("type").equalsIgnoreCase("number")) {
                            e.setInputType(InputType.TYPE_CLASS_NUMBER);
                        } else {
                            e.setInputType(InputType.TYPE_CLASS_TEXT);
                        }

                        if (profileField.optString("type").equalsIgnoreCase("date")) {
                            // Without focus the keyboard never opens, and a tap opens the date
                            // picker, which writes the year-month-day text.
                            e.setFocusable(false);
                            e.setOnClickListener(v -> showDatePicker(e, v));
                        }
                        innerContainer.addView(eT);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if( hasPhoneField) {
            // The picker is bound to the phone field and defaults to the device's country before
            // any stored number is split.
            countryCodePicker.registerPhoneNumberTextView(phoneEdt);
            countryCodePicker.setDefaultCountryUsingNameCodeAndApply(Utility.getCountryCode(this));
            String phoneNum = session.getUserField("phone");

            if (!phoneNum.isEmpty()) {
                String ccp = countryCodePicker.getSelectedCountryCodeWithPlus();
                // A stored number beginning with the selected code is shown without it, so
                // "+447700900123" with "+44" shows "7700900123"; otherwise it is shown whole.
                if (phoneNum.startsWith(ccp)) {
                    phoneEdt.setText(phoneNum.replace(ccp, ""));
                } else {
                    phoneEdt.setText(phoneNum);
                }
            } else {
                // The configured display name is used as a hint only when no number is stored.
                phoneEdt.setHint(phoneLabel);
            }

            phoneLayout.setVisibility(View.VISIBLE);

            // The 10-character cap matches the length check in submit.
            if( requireTenDigitPhone) {
                limitPhoneLength();
            }
        } else {
            phoneLayout.setVisibility(View.GONE);
        }

        submitButton.setOnClickListener( v -> onSubmitClick(v));
    }
}
