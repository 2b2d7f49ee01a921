/*
 * Runs a sign-up screen that builds extra profile inputs from the organisation's
 * "userProfileFields" JSON, validates them, and registers the user. When the org feature
 * "userMobileVerify" is on and a phone was entered, it first sends an OTP through SendOtpTask and
 * shows OtpBottomSheetFragment. A matching code re-enters submitSignUp with the OTP step skipped.
 * SignUpTask then posts to "users", logs in through "login", fetches "/user/getById", stores the
 * session and routes to the next screen. Field values gather in the shared signUpRequest object,
 * and uploaded images are tracked in uploadedFileNames between picking and submitting.
 */
package com.galridex.reader.activity;

import app.util.Utility;
import app.util.SessionManager;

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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;

import app.fragments.OtpBottomSheetFragment;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiClient;
import app.network.HttpResponse;

import app.home.HomeTab;
import androidx.browser.customtabs.CustomTabsIntent;

public class UserSignUpActivity extends AppCompatActivity implements OtpBottomSheetFragment.OtpListener {

    /**
     * Shared by the upload task and SignUpTask: each creates it only when it is null and shows it
     * only when it is hidden. The upload task nulls it after dismissing; SignUpTask only dismisses
     * it.
     */
    public ProgressDialog progressDialog;
    private EditText passwordEdt;
    private EditText emailEdt;
    private EditText nameEdt;
    /**
     * True when the launching intent carries a "group" extra. It turns off the name, email and
     * password checks and makes SignUpTask take identity data from intent extras instead of the
     * form.
     */
    private Boolean isSocialSignUp = false;
    /**
     * Set in onCreate when at least one profile field has isPartOfSignup; submitSignUp walks the
     * profile fields again only when this is true.
     */
    private boolean hasProfileFields = false;
    private LinearLayout innerContainer;
    /**
     * Set when the organisation lists a "phone" field for sign-up. It controls whether the phone
     * row is shown and whether the phone checks and the OTP step apply.
     */
    private boolean hasPhoneField = false;
    private EditText phoneEdt;
    private CountryCodePicker countryCodePicker;
    private SessionManager prefs;
    private String isCartReady;
    private boolean isBookEntity;
    private String goToTab;
    private String courseWebUrl;
    String privacyPolicyUrl = "", termsOfUseUrl = "", phoneDisplayName = "";
    private SignUpTask signUpTask;
    private SendOtpTask otpTask;
    /**
     * Request body kept for the life of the activity. Every submit adds keys to the same object,
     * so values from an earlier attempt stay unless a later pass removes or replaces them.
     */
    JSONObject signUpRequest = new JSONObject();
    private ApplicationLevel application;
    private EditText referralCodeEdt;
    private TextInputLayout emailLayout, nameLayout, passwordLayout;
    /**
     * Set in onCreate from a substring of the packageName resource. It caps the phone input at 10
     * characters and requires exactly 10 on submit.
     */
    private boolean isTenDigitPhone = false;
    /**
     * Copied from the phone field's "isRequired" flag. It makes an empty phone block submission,
     * both before the OTP step and inside it.
     */
    private boolean isPhoneRequired = false;
    /**
     * Maps a profile field key to the file name the upload endpoint returned. The label EditText
     * for that field shows the local file name instead.
     */
    private final HashMap<String, String> uploadedFileNames = new HashMap<>();
    /**
     * Key of the file field whose image picker was opened last. onRequestPermissionsResult and
     * onActivityResult read it, so it has to be set before the permission request or the picker
     * starts.
     */
    private String pendingUploadTag;
    private OtpBottomSheetFragment otpDialog;
    /**
     * Written by SendOtpTask from the server's "otp" value and compared in onOtpSubmitted. It
     * stays null until a send succeeds, so any code entered before then is rejected.
     */
    private String expectedOtp;
    /**
     * Overwritten with today's date each time showDatePicker runs and used as the picker's
     * starting date.
     */
    private int year, month, day;
    private CheckBox termsCheckBox;
    private CheckBox marketingCheckBox;

    /**
     * Checks only that the trimmed email is non-empty; submitSignUp runs the format check with
     * Utility.isValidEmail. On failure it sets the layout error and moves focus to the field.
     */
    private boolean validateEmail() {
        if (!emailEdt.getText().toString().trim().isEmpty()) {
            emailLayout.setError(null);
            emailLayout.setErrorEnabled(false);
            return true;
        } else {
            emailLayout.setError(application.getLocalizedString(R.string.valid_email_id_alert, "valid_email_id_alert"));
            focusAndShowKeyboard(emailEdt);
            return false;
        }
    }

    /**
     * Passes when the trimmed name has at least one character. On failure it shows the localized
     * error and focuses the name field.
     */
    private boolean validateName() {
        if (!nameEdt.getText().toString().trim().isEmpty()) {
            nameLayout.setError(null);
            nameLayout.setErrorEnabled(false);
            return true;
        } else {
            nameLayout.setError(application.getLocalizedString(R.string.valid_name_alert, "valid_name_alert"));
            focusAndShowKeyboard(nameEdt);
            return false;
        }
    }

    /**
     * Runs two checks on the trimmed text: empty text fails first, then text that
     * Utility.isStrongPassword rejects. Each failure sets its own message. On success the error is
     * cleared and disabled, so the layout drops the space it kept for the message.
     */
    private boolean validatePassword() {
        if (passwordEdt.getText().toString().trim().isEmpty()) {
            passwordLayout.setError(application.getLocalizedString(R.string.please_enter_password, "please_enter_password"));
            focusAndShowKeyboard(passwordEdt);
            return false;
        } else if (!Utility.isStrongPassword(passwordEdt.getText().toString().trim())) {
            passwordLayout.setError(application.getLocalizedString(R.string.error_password_character, "error_password_character"));
            focusAndShowKeyboard(passwordEdt);
            return false;
        } else {
            passwordLayout.setError(null);
            passwordLayout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Cancels any send still running so only the latest request updates the dialog, then starts a
     * new send with phone and email as params[0] and params[1].
     */
    private void startOtpFlow(String phone, String email) {
        if (otpTask != null)
            otpTask.cancel(true);

        otpTask = new SendOtpTask();
        otpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phone, email);

        // A dialog that is already attached is dismissed before show is called again. A null
        // dialog, for example after onResendRequested or a failed send cleared it, is created
        // fresh.
        if (otpDialog == null)
            otpDialog = new OtpBottomSheetFragment();
        else if (otpDialog.isAdded())
            otpDialog.dismiss();

        otpDialog.setListener(this);
        otpDialog.setCancelable(false);
        // The sheet cannot be dismissed by the user, so it leaves only through onOtpSubmitted,
        // onResendRequested or SendOtpTask dismissing it on failure.
        otpDialog.show(getSupportFragmentManager(), otpDialog.getTag());
    }

    /**
     * flowStatus true allows the OTP step: it is true from the button and from a resend, and false
     * from onOtpSubmitted after a correct code. isOtpDone is written as "phoneVerified" in the
     * request. Checks run in a fixed order and stop at the first failure: name, email, password,
     * phone presence, phone length, email format, profile fields, terms box, then the OTP step.
     */
    private void submitSignUp(boolean flowStatus, boolean isOtpDone) {

        // Social sign-up fills the name and email from the intent and hides the password, so these
        // three checks are skipped.
        if (!isSocialSignUp && !validateName()) return;
        if (!isSocialSignUp && !validateEmail()) return;
        if (!isSocialSignUp && !validatePassword()) return;

        // Only the trimmed-free raw text is tested here, so a phone made only of spaces passes
        // this check.
        if (hasPhoneField && isPhoneRequired && phoneEdt.getText().toString().isEmpty()) {
            Toast.makeText(UserSignUpActivity.this, application.getLocalizedString(R.string.valid_phone_number_alert,
                    "valid_phone_number_alert"), Toast.LENGTH_SHORT).show();
            return;
        }

        // Compares the raw length, so with the 10-character input filter a number such as "12345
        // 678" (9 characters) fails.
        if (isTenDigitPhone && hasPhoneField && phoneEdt.getText().length() != 10) {
            Toast.makeText(UserSignUpActivity.this, application.getLocalizedString(R.string.valid_10_digit_phone_number_alert,
                    "valid_10_digit_phone_number_alert"), Toast.LENGTH_SHORT).show();
            return;
        }

        String email = emailEdt.getText().toString().trim();
        // The password is sent untrimmed, although validatePassword tested its trimmed form.
        String password = passwordEdt.getText().toString();
        String fname = nameEdt.getText().toString();
        StringBuilder missingFields = new StringBuilder("");
        // Format check done once the non-empty check has passed. A failure puts the same message
        // on the email layout and focuses the field.
        if (!isSocialSignUp && !Utility.isValidEmail(email)) {
            emailLayout.setError(application.getLocalizedString(R.string.valid_email_id_alert, "valid_email_id_alert"));
            focusAndShowKeyboard(emailEdt);
            return;
        }

        // Walks the same "userProfileFields" array that onCreate used to build the views, and
        // finds each view by the key it was tagged with.
        if (hasProfileFields) {
            try {
                JSONObject organisation = prefs.getOrganisationResponse();
                JSONArray profileFields = organisation.getJSONArray("userProfileFields");
                for (byte i = 0; i < profileFields.length(); i++) {
                    JSONObject tmpObj = profileFields.getJSONObject(i);
                    if (tmpObj.optBoolean("isPartOfSignup", false)) {
                        String key = tmpObj.getString("key");
                        boolean isInputRequired = tmpObj.optBoolean("isRequired", false);
                        // The name is handled by its own fixed field and sent as "fname" by
                        // SignUpTask, so the profile pass ignores it.
                        if (key.equalsIgnoreCase("fname"))
                            continue;
                        // The phone is sent with the picker's country code, and spaces are
                        // removed: "+1" plus "234 567" becomes "+1234567". An empty phone is sent
                        // as an empty string, and no "phoneVerified" key is added in that case.
                        if (key.equalsIgnoreCase("phone")) {
                            if (!phoneEdt.getText().toString().isEmpty()) {
                                String phone = countryCodePicker.getSelectedCountryCodeWithPlus() + phoneEdt.getText();
                                signUpRequest.put(key, phone.replaceAll(" ", ""));
                                signUpRequest.put("phoneVerified", isOtpDone);
                            } else {
                                signUpRequest.put("phone", "");
                            }
                            continue;
                        }
                        // Removes the key first so a field emptied since an earlier submit is not
                        // sent with its old value.
                        View view = innerContainer.findViewWithTag(key);
                        signUpRequest.remove(key);

                        if (view instanceof EditText) {
                            EditText edt = (EditText) view;
                            String type = tmpObj.has("type") ? tmpObj.getString("type") : "input";
                            // For file fields the label only shows that an upload finished. The
                            // value sent is the server-side name that uploadFile stored under the
                            // same key.
                            if (type.equalsIgnoreCase("file")) {
                                if (edt.getText().length() > 0) {
                                    // When the label text is present but the map has no entry for
                                    // the key, null is passed to put, which removes the key from
                                    // the JSON object.
                                    signUpRequest.put(key, uploadedFileNames.get(key));
                                } else if (isInputRequired) {
                                    missingFields.append(", ").append(tmpObj.getString("displayName"));
                                }

                            } else {
                                if (edt.getText().length() > 0) {
                                    signUpRequest.put(key, edt.getText());
                                } else if (isInputRequired) {
                                    missingFields.append(", ").append(tmpObj.getString("displayName"));
                                }
                            }
                        } else if (view instanceof Spinner) {
                            Spinner spinner = (Spinner) view;
                            // The spinner counts as unset while its selection equals the field's
                            // displayName, the value passed to Utility.prependToList when the
                            // spinner was built. An unset required spinner is reported as missing;
                            // an unset optional one sends nothing.
                            if (isInputRequired && spinner.getSelectedItem().toString().equalsIgnoreCase(tmpObj.getString("displayName"))) {
                                missingFields.append(", ").append(tmpObj.getString("displayName"));
                            } else if (!spinner.getSelectedItem().toString().equalsIgnoreCase(tmpObj.getString("displayName"))) {
                                signUpRequest.put(key, spinner.getSelectedItem().toString());
                            }
                        } else if (view instanceof RadioGroup) {
                            RadioGroup radioGroup = (RadioGroup) view;
                            // Looks up the checked button among the group's children. With nothing
                            // checked the id is -1 and no view is found, so the field is treated
                            // as unanswered.
                            RadioButton selectedRadioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                            if (selectedRadioButton != null) {
                                String selectedValue = selectedRadioButton.getText().toString();
                                signUpRequest.put(key, selectedValue);
                            } else if (isInputRequired) {
                                missingFields.append(", ").append(tmpObj.getString("displayName"));
                            }
                        }
                    }
                }
                // Each missing name was appended as ", Name", so substring(1) drops only the
                // leading comma. For example ", Gender, City" becomes " Gender, City" before it
                // goes into the format string.
                if (missingFields.length() != 0) {
                    StringBuilder msg = new StringBuilder(application.getLocalizedFormat(R.string.please_enter_s,
                            "please_enter_s", missingFields.substring(1)));
                    Utility.showAlert(UserSignUpActivity.this, application.getLocalizedString(R.string.error, "error"),
                            msg.toString());
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        // The terms box is checked after the profile fields, so a user with missing fields sees
        // that alert first.
        if (!termsCheckBox.isChecked()) {
            Toast.makeText(this, application.getLocalizedString(R.string.accept_terms_and_privacy,
                    "accept_terms_and_privacy"), Toast.LENGTH_SHORT).show();
            return;
        }

        // The OTP step applies only on the first pass. With a phone present it starts the OTP flow
        // and returns, and SignUpTask runs later from onOtpSubmitted. With the phone empty and
        // optional, it falls through and signs up without verification.
        if (flowStatus && hasPhoneField && prefs.isOrgFeatureEnabled("userMobileVerify")) {
            String number = phoneEdt.getText().toString();

            if (!number.isEmpty()) {
                String phone = countryCodePicker.getSelectedCountryCodeWithPlus() + number;
                startOtpFlow(phone, email);
                return;
            } else if (isPhoneRequired && number.isEmpty()) {
                Utility.showAlert(UserSignUpActivity.this, application.getLocalizedString(R.string.error, "error"),
                        application.getLocalizedString(R.string.valid_phone_number_alert, "valid_phone_number_alert"));
                return;
            }
        }

        // The three params are read positionally as params[0] email, params[1] password and
        // params[2] name in SignUpTask.doInBackground.
        signUpTask = new SignUpTask();
        signUpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email, password, fname);
    }

    /**
     * Click handler for the referral checkbox: it shows or hides the code input to match the box's
     * checked state. The code text is kept either way, and SignUpTask reads it even while the
     * input is hidden.
     */
    private void toggleReferralCode(View view) {
        if (((CheckBox) view).isChecked()) {
            referralCodeEdt.setVisibility(View.VISIBLE);
        } else {
            referralCodeEdt.setVisibility(View.GONE);
        }
    }

    private void onUploadClicked(String fieldName, View view) {
        openImagePicker(fieldName);
    }

    /**
     * Builds a yyyy-MM-dd style string with zero-padded month and day. Calendar months start at 0,
     * so monthOfYear 8 and dayOfMonth 7 produce "-09-07" after the year.
     */
    private static void onDateSet(EditText edt, DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        String str_date = year + "-" + ((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : "" + (monthOfYear + 1))
                + "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth);

        edt.setText(str_date);
    }

    /**
     * Opens the picker at today's date each time, not at the date already in the field. The chosen
     * value is written back through onDateSet.
     */
    private void showDatePicker(EditText edt, View v) {
        final Calendar cldr = Calendar.getInstance();
        year = cldr.get(Calendar.YEAR);
        month = cldr.get(Calendar.MONTH);
        day = cldr.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog picker = new DatePickerDialog(UserSignUpActivity.this, (view, year, monthOfYear, dayOfMonth) -> onDateSet(edt, view, year, monthOfYear, dayOfMonth), year, month, day);


        picker.show();
    }

    /**
     * A button tap always starts a fresh submission with the OTP step allowed and the phone not
     * yet verified.
     */
    private void onSignUpClicked(View view) {
        submitSignUp(true, false);
    }

    /**
     * Passes the same routing extras this screen received to the login screen, so the post-login
     * destination is kept, then closes the sign-up screen.
     */
    private void openLogin(View v) {
        Intent loginPage = new Intent(UserSignUpActivity.this, LoginActivity.class);
        loginPage.putExtra("IS_CART_READY", isCartReady);
        loginPage.putExtra("BOOK_ENTITY_FLAG", isBookEntity);
        if (goToTab != null)
            loginPage.putExtra("GO_TO_TAB", goToTab);
        if (courseWebUrl != null)
            loginPage.putExtra("COURSE_WEB_URL", courseWebUrl);
        startActivity(loginPage);
        finish();
        // Called after finish so the switch to the login screen uses these enter and exit
        // animations.
        overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
    }

    /**
     * The soft keyboard is forced visible only when the view actually took focus; otherwise the
     * window's input mode is left unchanged.
     */
    private void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * On API levels from M up to but not including TIRAMISU the storage permission is required
     * first. Without it, the permission is requested with code 1 and the method returns, and
     * onRequestPermissionsResult re-enters here using pendingUploadTag.
     */
    private void openImagePicker(String fieldName) {
        pendingUploadTag = fieldName;

        Intent intent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            String[] writeExternalPermission = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (!Utility.hasPermissions(UserSignUpActivity.this, writeExternalPermission)) {
                ActivityCompat.requestPermissions(UserSignUpActivity.this, writeExternalPermission, 1);
                return;
            }
            intent = new Intent();
        } else {
            intent = new Intent();
        }

        // Picks from any image source through a chooser. The result comes back to onActivityResult
        // under request code 0.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent,
                application.getLocalizedString(R.string.select_image, "select_image")), 0);
    }

    /**
     * Request code 1 is used both by onCreate and by openImagePicker. The picker reopens only when
     * an upload was pending and the first permission was granted, so the grant that follows the
     * onCreate request opens nothing on its own.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && pendingUploadTag != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openImagePicker(pendingUploadTag);
        }
    }

    /**
     * Compares the entered code with the one stored from the last successful send. A match re-runs
     * submitSignUp with the OTP step off and phoneVerified true; a mismatch keeps the sheet open
     * and shows a toast.
     */
    @Override
    public void onOtpSubmitted(String otp) {
        if (expectedOtp != null && expectedOtp.equals(otp)) {
            submitSignUp(false, true);
        } else {
            Toast.makeText(UserSignUpActivity.this, application.getLocalizedString(R.string.invalid_otp, "invalid_otp"), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Replaces any existing filters on the phone input with a single 10-character length limit.
     */
    public void limitPhoneLength() {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(10);
        phoneEdt.setFilters(FilterArray);
    }

    /**
     * Uploads the JPEG bytes to "/myprofile/upload/" plus the field key. The background step
     * returns the string "true" only on HTTP 200 with a "fileName" in the body, and returns
     * "false" for any other status or any exception.
     */
    public void uploadFile(final String fieldName, final String fileName, final String contentType, final byte[] uploadFileData) {

        new AsyncTask<Void, Void, String>() {

            String uploadedName;

            @Override
            protected String doInBackground(Void... params) {
                String response = "false";

                try {
                    // An empty map is passed as the extra request parameters; the field key
                    // travels only in the path.
                    HttpResponse httpResponse = ApiClient.upload("/myprofile/upload/" + fieldName,
                            new HashMap<>(), uploadFileData, fileName, contentType);

                    if (httpResponse.getStatusCode() == 200) {
                        JSONObject jsonObject = new JSONObject(httpResponse.getBody());
                        uploadedName = jsonObject.getString("fileName");
                        response = "true";
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return response;
            }

            // Runs on the UI thread. The shared progress dialog is dismissed and cleared first, so
            // the next task builds a new one with its own message.
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (!result.equalsIgnoreCase("true")) {
                    Toast.makeText(UserSignUpActivity.this, application.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                } else {
                    // Stores the server name for submitSignUp and puts the local file name into
                    // the label. A non-empty label is what makes submitSignUp treat the field as
                    // filled.
                    uploadedFileNames.put(fieldName, uploadedName);
                    ((EditText) innerContainer.findViewWithTag(fieldName)).setText(fileName);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is built only when none exists. A dialog left by SignUpTask, which
                // does not clear the field, keeps its sign-up message.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(UserSignUpActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(application.getLocalizedString(R.string.updating, "updating"));
                }
                if (!progressDialog.isShowing())
                    progressDialog.show();

            }

        }.execute((Void) null, null, null);
    }

    /**
     * Turns a picked image into a file name and a downscaled bitmap by reading the file path from
     * MediaStore's DATA column. It then uploads the bitmap as JPEG for the field in
     * pendingUploadTag.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bitmap originalBitmap = null;
            String filename = "";
            String contentType = "";
            // A result without a data Uri skips decoding, so originalBitmap stays null and the
            // unsupported-file toast below is shown.
            if (null != data.getData()) {
                Uri uri = data.getData();
                // Asks the content resolver for the file-system path of the picked item. When the
                // provider offers no such column, the index is negative and no path is read.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null,
                        null);
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String picPath = null;
                    if (columnIndex >= 0 && cursor.moveToFirst())
                        picPath = cursor.getString(columnIndex);
                    cursor.close();
                    if (picPath != null && picPath.length() > 0) {
                        // Keeps only the text after the last slash; a path with no slash is used
                        // whole.
                        filename = picPath.substring(picPath.lastIndexOf("/") + 1);
                        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                        // The first decode with inJustDecodeBounds reads only the image size into
                        // the options so the sample size can be chosen before the real decode.
                        bitmapOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(picPath, bitmapOptions);
                        int scale = Utility.calculateInSampleSize(bitmapOptions, 120, 120);
                        // The sample size is capped at 8, so a value of 16 from
                        // Utility.calculateInSampleSize is lowered to 8 and the image decodes at
                        // one eighth of its width and height.
                        bitmapOptions.inSampleSize = (scale > 8) ? 8 : scale;
                        bitmapOptions.inJustDecodeBounds = false;
                        originalBitmap = BitmapFactory.decodeFile(picPath, bitmapOptions);
                    }
                }

                contentType = "image/jpeg";
                // An upload starts only when all three are present: a decoded bitmap, a file name
                // and a target field. The regex replaces the last extension, so "photo.png"
                // becomes "photo.jpg" and "scan" becomes "scan.jpg".
                if (originalBitmap != null && !filename.isEmpty() && pendingUploadTag != null && pendingUploadTag.length() > 0)
                    uploadFile(pendingUploadTag, filename.replaceAll("\\.[^./]*$", "") + ".jpg", contentType,
                            Utility.bitmapToJpeg(originalBitmap, 100));
            }

            // Any successful result that did not yield a bitmap, whether from no Uri, no path or a
            // failed decode, ends with this toast.
            if (originalBitmap == null) {
                Toast.makeText(UserSignUpActivity.this, application.getLocalizedString(R.string.unsupported_file_alert,
                        "unsupported_file_alert"), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Lifecycle entry point. It reads the routing extras, may hand off to SSO, binds the fixed
     * views, sets localized texts, builds one input per sign-up profile field, and wires the
     * buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = SessionManager.getInstance(getApplicationContext());
        application = ApplicationLevel.getInstance();
        // FLAG_SECURE marks the window as secure, which blocks screenshots and display on
        // non-secure outputs. It is applied only when application.needsRefresh() returns true.
        if (application.needsRefresh()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        Intent intent = getIntent();
        // The presence of a "group" extra alone selects social mode; its value is read later by
        // SignUpTask as the sign-up type.
        isSocialSignUp = (intent.getStringExtra("group") != null);
        isCartReady = intent.getStringExtra("IS_CART_READY");
        if (intent.hasExtra("BOOK_ENTITY_FLAG"))
            isBookEntity = getIntent().getBooleanExtra("BOOK_ENTITY_FLAG", false);
        if (intent.hasExtra("COURSE_WEB_URL"))
            courseWebUrl = intent.getStringExtra("COURSE_WEB_URL");
        if (intent.hasExtra("GO_TO_TAB"))
            goToTab = intent.getStringExtra("GO_TO_TAB");

        // When the organisation uses SSO, sign-up moves to SSOActivity with the same routing
        // extras, and this activity finishes before its layout is set. No view field here is
        // initialized on that path.
        if (prefs.getOrganisationBoolean("ssoEnabled", false)) {
            Intent newIntent = new Intent(UserSignUpActivity.this, SSOActivity.class);
            newIntent.putExtra("IS_CART_READY", isCartReady);
            newIntent.putExtra("GO_TO_TAB", goToTab);
            newIntent.putExtra("URL", prefs.getOrganisationOptionString("ssoSignupUrl"));
            if (isBookEntity && intent.hasExtra("COURSE_WEB_URL"))
                newIntent.putExtra("COURSE_WEB_URL", intent.getStringExtra("COURSE_WEB_URL"));
            startActivity(newIntent);
            finish();
            return;
        }
        // Every findViewById call below depends on this layout being set first.
        setContentView(R.layout.activity_user_sign_up);

        // Asks for storage permission at start-up using the same request code 1 as the image
        // picker.
        String[] writeExternalPermission = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!Utility.hasPermissions(UserSignUpActivity.this, writeExternalPermission)) {
            ActivityCompat.requestPermissions(UserSignUpActivity.this, writeExternalPermission, 1);
        }

        passwordEdt = findViewById(R.id.signup_password);
        emailEdt = findViewById(R.id.signup_email);
        nameEdt = findViewById(R.id.fname);
        innerContainer = findViewById(R.id.inner_container);
        LinearLayout phoneNumberContainer = findViewById(R.id.phone_number_container);
        phoneEdt = findViewById(R.id.phone_number_edt);
        countryCodePicker = findViewById(R.id.ccp);
        termsCheckBox = findViewById(R.id.terms_of_use);
        marketingCheckBox = findViewById(R.id.marketing_consent);

        Button singUpButton = findViewById(R.id.signup_button);
        Button alreadyUserButton = findViewById(R.id.already_user_button);
        LinearLayout referralCodeContainer = findViewById(R.id.referral_code_layout);
        CheckBox referralCodeCheckBox = findViewById(R.id.referral_checkbox);
        referralCodeEdt = findViewById(R.id.referral_code);
        emailLayout = findViewById(R.id.input_layout_signup_email);
        nameLayout = findViewById(R.id.input_layout_fname);
        passwordLayout = findViewById(R.id.input_layout_signup_password);
        TextView referralCodeLabel = findViewById(R.id.referral_label);
        TextView header = findViewById(R.id.header);

        emailEdt.setHint(application.getLocalizedString(R.string.email, "email"));
        passwordEdt.setHint(application.getLocalizedString(R.string.createpassword, "createpassword"));
        nameEdt.setHint(application.getLocalizedString(R.string.name, "name"));
        phoneEdt.setHint(application.getLocalizedString(R.string.phone, "phone"));
        referralCodeEdt.setHint(application.getLocalizedString(R.string.signup_ref_code, "signup_ref_code"));
        singUpButton.setText(application.getLocalizedString(R.string.sign_up, "sign_up"));
        alreadyUserButton.setText(application.getLocalizedString(R.string.alreadyuser, "alreadyuser"));
        referralCodeLabel.setText(application.getLocalizedString(R.string.signup_have_code, "signup_have_code"));
        header.setText(application.getLocalizedString(R.string.signup, "signup"));
        passwordEdt.addTextChangedListener(new ValidationWatcher(passwordEdt));
        emailEdt.addTextChangedListener(new ValidationWatcher(emailEdt));
        nameEdt.addTextChangedListener(new ValidationWatcher(nameEdt));

        // Only the package-name check decides the 10-digit phone rule; it is applied to the input
        // further down, once the phone field is known to exist.
        String packageName = getResources().getString(R.string.packageName);
        if (packageName.contains("exampleinstitute")) {
            isTenDigitPhone = true;
        }
        // For social sign-up, the name and email are filled from the intent and locked, the
        // password is hidden, and the login switch is removed. SignUpTask sends the same intent
        // values, not the field text.
        if (isSocialSignUp) {
            nameEdt.setText(getIntent().getStringExtra("FNAME"));
            emailEdt.setText(getIntent().getStringExtra("EMAIL_ID"));
            emailEdt.setEnabled(false);
            nameEdt.setEnabled(false);
            passwordLayout.setVisibility(View.GONE);
            header.setText("Complete your profile");
            findViewById(R.id.divider).setVisibility(View.GONE);
            findViewById(R.id.already_user_button).setVisibility(View.GONE);
            singUpButton.setText("Continue");
        }
        String domainName = prefs.getDomainName();
        if (!domainName.startsWith("http")) {
            domainName = "https://" + prefs.getDomainName();

        }
        termsOfUseUrl = domainName + "/termsofuse" + "?" + "mobile";
        privacyPolicyUrl = domainName + "/privacypolicy" + "?" + "mobile";

        // Builds the terms label with two clickable ranges. Each opens its URL in a Custom Tab
        // when Utility.getCustomTabsHelper returns a launcher, and falls back to WebviewActivity
        // otherwise.
        SpannableString str = new SpannableString(getString(R.string.terms_and_condition_lable));
        ClickableSpan tcClickableSpan = new ClickableSpan() {
            public void onClick(View textView) {
                CustomTabsIntent browserLauncher = Utility.getCustomTabsHelper(UserSignUpActivity.this);

                if (browserLauncher != null) {
                    browserLauncher.launchUrl(UserSignUpActivity.this, Uri.parse(termsOfUseUrl));
                } else {
                    Intent intent = new Intent(UserSignUpActivity.this, WebviewActivity.class);
                    intent.putExtra("TITLE", getString(R.string.termsofuse));
                    intent.putExtra("URL", termsOfUseUrl);
                    startActivity(intent);
                }

            }
        };

        ClickableSpan ppClickableSpan = new ClickableSpan() {
            public void onClick(View textView) {
                CustomTabsIntent browserLauncher = Utility.getCustomTabsHelper(UserSignUpActivity.this);

                if (browserLauncher != null) {
                    browserLauncher.launchUrl(UserSignUpActivity.this, Uri.parse(privacyPolicyUrl));
                } else {
                    Intent intent = new Intent(UserSignUpActivity.this, WebviewActivity.class);
                    intent.putExtra("TITLE", getString(R.string.privacypolicy));
                    intent.putExtra("URL", privacyPolicyUrl);
                    startActivity(intent);
                }

            }
        };

        // The offsets are character positions in the terms_and_condition_lable string. Each range
        // gets a click span, a colour and an underline, so changing that string's wording requires
        // updating these numbers.
        str.setSpan(tcClickableSpan, 15, 27, 0);
        str.setSpan(ppClickableSpan, 32, 46, 0);
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.galridex_blue)), 15, 27, 0);
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.galridex_blue)), 32, 46, 0);
        str.setSpan(new UnderlineSpan(), 15, 27, 0);
        str.setSpan(new UnderlineSpan(), 32, 46, 0);
        // LinkMovementMethod is needed for the clickable spans to receive taps inside the checkbox
        // text.
        if (termsCheckBox != null) {
            termsCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
            termsCheckBox.setText(str, TextView.BufferType.SPANNABLE);
            termsCheckBox.setSelected(true);
        }

        // A stored refer code pre-fills the input and ticks the box. After a successful sign-up
        // that used a code, SignUpTask clears the stored code.
        if (prefs.isReferralMarketing()) {
            referralCodeContainer.setVisibility(View.VISIBLE);
            referralCodeCheckBox.setOnClickListener(this::toggleReferralCode);
            if (!prefs.getReferCode().isEmpty()) {
                String referCode = prefs.getReferCode();
                referralCodeEdt.setText(referCode);
                referralCodeCheckBox.setChecked(true);
                referralCodeEdt.setVisibility(View.VISIBLE);
            }
        } else {
            referralCodeContainer.setVisibility(View.GONE);
        }

        // Builds one view per field marked isPartOfSignup and tags it with the field key, which
        // submitSignUp uses to find it. "phone" only flags the fixed phone row; "fname" uses the
        // fixed name field. Types "list", "radio" and "file" get spinners, radio groups and upload
        // rows; anything else becomes an EditText.
        try {
            JSONObject organisation = prefs.getOrganisationResponse();
            if (organisation.has("userProfileFields")) {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                JSONArray profileFieldsJson = organisation.getJSONArray("userProfileFields");
                // Shared size for spinner and upload rows: the configured editbox width converted
                // from dp to pixels, a 40dp height, and a 25px top margin.
                LinearLayout.LayoutParams fields = new LinearLayout.LayoutParams(Utility.dpToPx(this, getResources().getInteger(R.integer.login_screen_editbox_width)), Utility.dpToPx(this, 40));
                fields.setMargins(0, 25, 0, 0);
                for (byte i = 0; i < profileFieldsJson.length(); i++) {
                    JSONObject tmpObj = profileFieldsJson.getJSONObject(i);
                    if (tmpObj.optBoolean("isPartOfSignup", false)) {
                        // Set for any field in sign-up, including phone or fname alone, so the
                        // submit pass runs whenever at least one such field exists.
                        hasProfileFields = true;
                        String key = tmpObj.getString("key");
                        if (key.equalsIgnoreCase("phone")) {
                            hasPhoneField = true;
                            isPhoneRequired = tmpObj.optBoolean("isRequired", false);
                            phoneDisplayName = tmpObj.getString("displayName");
                        } else if (key.equalsIgnoreCase("fname")) {
                            // the name has its own fixed input field
                        } else if (tmpObj.has("type") && tmpObj.getString("type").equalsIgnoreCase("list")) {
                            LinearLayout dynamicSpinnerLayout = (LinearLayout) layoutInflater.inflate(R.layout.dynamic_spinner, null);
                            dynamicSpinnerLayout.setLayoutParams(fields);
                            Spinner spinner = dynamicSpinnerLayout.findViewById(R.id.list_spinner);
                            spinner.setTag(key);
                            // The field's displayName becomes the first entry and acts as the
                            // placeholder that submitSignUp treats as "nothing selected".
                            List<String> listValues = Utility.prependToList(tmpObj.getString("displayName"), tmpObj.getJSONArray("listValues"));
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listValues);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner.setAdapter(dataAdapter);
                            innerContainer.addView(dynamicSpinnerLayout);
                        } else if (tmpObj.has("type") && tmpObj.getString("type").equalsIgnoreCase("radio")) {
                            LinearLayout radioButtonContainer = (LinearLayout) layoutInflater.inflate(R.layout.dynamic_radio_button_container, null);
                            LinearLayout.LayoutParams radioParams = new LinearLayout.LayoutParams(Utility.dpToPx(this, getResources().getInteger(R.integer.login_screen_editbox_width)), LinearLayout.LayoutParams.WRAP_CONTENT);
                            radioParams.setMargins(10, 25, 0, 0);
                            radioButtonContainer.setLayoutParams(radioParams);

                            TextView radioButtonLabel = radioButtonContainer.findViewById(R.id.radio_button_label);
                            radioButtonLabel.setText(tmpObj.getString("displayName"));

                            RadioGroup radioGroup = radioButtonContainer.findViewById(R.id.radio_group);
                            // The group carries the key tag, so submitSignUp finds the group
                            // itself and then the checked button inside it.
                            radioGroup.setTag(key);

                            JSONArray radioValuesJson = tmpObj.getJSONArray("listValues");
                            for (int j = 0; j < radioValuesJson.length(); j++) {
                                RadioButton radioButton = new RadioButton(this);
                                // Each button needs a unique id so the group can track which one
                                // is checked and getCheckedRadioButtonId can resolve it.
                                radioButton.setId(View.generateViewId());
                                radioButton.setText(radioValuesJson.getString(j));
                                radioGroup.addView(radioButton);
                            }
                            innerContainer.addView(radioButtonContainer);

                        } else if (tmpObj.has("type") && tmpObj.getString("type").equalsIgnoreCase("file")) {

                            LinearLayout dynamicUploadButtonLayout = (LinearLayout) layoutInflater.inflate(R.layout.dynamic_file_upload_container, null);
                            dynamicUploadButtonLayout.setLayoutParams(fields);
                            EditText dynamicUploadLabel = dynamicUploadButtonLayout.findViewById(R.id.upload_button_label);
                            Button dynamicUploadButton = dynamicUploadButtonLayout.findViewById(R.id.dynamic_upload_button);

                            dynamicUploadLabel.setHint(tmpObj.getString("displayName"));
                            // The tag sits on the label EditText, so submitSignUp sees a file
                            // field as an EditText and checks the label's text. uploadFile finds
                            // the label through this same tag.
                            dynamicUploadLabel.setTag(key);
                            dynamicUploadButton.setOnClickListener(v -> onUploadClicked(key, v));
                            innerContainer.addView(dynamicUploadButtonLayout);
                        } else {
                            View view = layoutInflater.inflate(R.layout.dynamic_edit_text, null);
                            EditText editText = view.findViewById(R.id.edit_text_view);
                            editText.setHint(tmpObj.getString("displayName"));
                            editText.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                            editText.setTag(key);
                            // A "number" type gets numeric input; every other type, including
                            // "date", gets plain text input.
                            if (tmpObj.optString("type").equalsIgnoreCase("number")) {
                                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                            } else {
                                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                            }
                            // Date fields cannot take focus, so a tap goes to the click listener
                            // and opens the date picker instead of the keyboard.
                            if (tmpObj.optString("type").equalsIgnoreCase("date")) {
                                editText.setFocusable(false);
                                editText.setOnClickListener(view1 -> showDatePicker(editText, view1));
                            }
                            innerContainer.addView(view);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after the field loop because hasPhoneField, phoneDisplayName and isTenDigitPhone
        // are known only once it finishes.
        if (hasPhoneField) {
            countryCodePicker.registerPhoneNumberTextView(phoneEdt);
            countryCodePicker.setDefaultCountryUsingNameCodeAndApply(Utility.getCountryCode(this));
            phoneEdt.setHint(phoneDisplayName);
            phoneNumberContainer.setVisibility(View.VISIBLE);
            if (isTenDigitPhone) {
                limitPhoneLength();
            }
        } else {
            phoneNumberContainer.setVisibility(View.GONE);
        }

        singUpButton.setOnClickListener(this::onSignUpClicked);

        alreadyUserButton.setOnClickListener(this::openLogin);

        // The consent box is shown only with the org feature on. SignUpTask checks the same
        // feature before sending the box's state.
        marketingCheckBox.setVisibility(prefs.isOrgFeatureEnabled("marketingConsentRequired") ? View.VISIBLE : View.GONE);
    }

    /**
     * Does the network work for one submission. The background step returns "200" after register,
     * login and profile fetch all succeed; "202" when the profile fetch fails; "400" with the
     * server body on a rejected registration; and "failure" otherwise. onPostExecute routes or
     * shows a toast based on that string.
     */
    private class SignUpTask extends AsyncTask<String, Void, String> {
        /**
         * referralCode is read from the input in onPreExecute on the UI thread. errorMessage holds
         * the body of a 400 response for the toast.
         */
        String errorMessage = "", referralCode = "";

        @Override
        protected String doInBackground(String... params) {
            // A default response is created so the status checks below still work when the post
            // throws and no response is received.
            HttpResponse httpResponse = new HttpResponse("", Utility.retryCount);
            HashMap<String, String> postData = new HashMap<>();
            String organizationId = "", organizationPrefix = "";
            try {
                prefs.loadOrganisation();
                organizationId = prefs.getOrganisationId();
                // user emails are stored with the organisation alias as prefix
                organizationPrefix = prefs.getOrganisationAlias() + "-";
                if (prefs.isOrgFeatureEnabled("marketingConsentRequired"))
                    signUpRequest.put("provideMarketingConsent", marketingCheckBox.isChecked());

                // Form sign-up sends the typed values with type "external". Social sign-up sends
                // the provider in "group" and "type", plus either the "fb" access token and userID
                // or an id_token for any other group.
                if (!isSocialSignUp) {
                    signUpRequest.put("password", params[1]);
                    signUpRequest.put("email", organizationPrefix + params[0]);
                    signUpRequest.put("fname", params[2]);
                    signUpRequest.put("type", "external");
                } else {
                    signUpRequest.put("type", getIntent().getStringExtra("group"));
                    signUpRequest.put("email", organizationPrefix + getIntent().getStringExtra("EMAIL_ID"));
                    signUpRequest.put("fname", getIntent().getStringExtra("FNAME"));
                    signUpRequest.put("group", getIntent().getStringExtra("group"));
                    if (getIntent().getStringExtra("group").equals("fb")) {
                        signUpRequest.put("accessToken", getIntent().getStringExtra("accessToken"));
                        signUpRequest.put("userID", getIntent().getStringExtra("userID"));
                    } else {
                        signUpRequest.put("id_token", getIntent().getStringExtra("id_token"));
                    }
                }
                signUpRequest.put("role", "student");
                // The referral code is sent only when referral marketing is on and the input text
                // is non-empty.
                if (prefs.isReferralMarketing() && !referralCode.isEmpty())
                    signUpRequest.put("referralCode", referralCode);

                if (!prefs.getUtmSource().isEmpty())
                    signUpRequest.put("utmSource", prefs.getUtmSource());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The whole user object is sent as a JSON string inside a form field, together with
            // the email flag and the install id.
            postData.put("user", signUpRequest.toString());
            postData.put("SendEmail", "true");
            postData.put("deviceId", Utility.getInstallId(UserSignUpActivity.this));
            // The organisation id is set before the request, and replaced with the login
            // response's "_id" once login succeeds.
            application.setOrganisationId(organizationId);
            try {
                httpResponse = ApiClient.post("users", postData);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            // Registration succeeded, so the code logs in at once with the same credentials. The
            // login body reuses the cleared postData map.
            if (httpResponse.getStatusCode() == 200) {
                if (prefs.isReferralMarketing() && !referralCode.isEmpty()) {
                    prefs.setReferCode("");
                }
                // The stored email uses params[0], which for social sign-up is the disabled email
                // field that onCreate filled from the intent.
                prefs.setEmail2(organizationPrefix + params[0]);
                postData.clear();
                // Form users log in with the prefixed email and password. Social users log in with
                // the same provider token fields that were used to register.
                if (!isSocialSignUp) {
                    postData.put("email", organizationPrefix + params[0]);
                    postData.put("password", params[1]);
                } else {
                    postData.put("email", organizationPrefix + getIntent().getStringExtra("EMAIL_ID"));
                    postData.put("fname", getIntent().getStringExtra("FNAME"));
                    postData.put("group", getIntent().getStringExtra("group"));
                    if (getIntent().getStringExtra("group").equals("fb")) {
                        postData.put("accessToken", getIntent().getStringExtra("accessToken"));
                        postData.put("userID", getIntent().getStringExtra("userID"));
                    } else
                        postData.put("id_token", getIntent().getStringExtra("id_token"));
                }
                postData.put("app", "android");
                postData.put("deviceId", Utility.getInstallId(UserSignUpActivity.this));
                postData.put("model", application.getAppVersion());
                postData.put("osversion", application.getDeviceIdentifier());
                if (prefs.getInstitutePubId().length() > 0)
                    postData.put("pubId", prefs.getInstitutePubId());
                try {
                    httpResponse = ApiClient.post("login", postData);
                    // Any login status other than 200, or any exception in this block, falls
                    // through to "failure".
                    if (httpResponse.getStatusCode() == 200) {
                        JSONObject loginResponse = new JSONObject(httpResponse.getBody());
                        // Prefers the email the server reports, and falls back to the prefixed
                        // address that was registered.
                        String email = loginResponse.has("userEmail") ? loginResponse.getString("userEmail") : organizationPrefix + params[0];
                        application.setOrganisationId(loginResponse.getString("_id"));
                        application.setUserId(loginResponse.getString("userId"));
                        application.setSessionToken(loginResponse.getString("authToken"));
                        application.setMicroToken(loginResponse.optString("microserviceAuthToken"));
                        application.setCommunityToken(loginResponse.optString("communityToken"));

                        if (loginResponse.has("downloadedBooks")) {
                            prefs.setDownloadedBooksCount(loginResponse.getJSONArray("downloadedBooks").toString());
                            prefs.syncDownloadedBooks(UserSignUpActivity.this, loginResponse.getString("userId"));
                        } else if (loginResponse.has("downloadedCourses"))
                            prefs.setDownloadedCoursesCount(loginResponse.getJSONArray("downloadedCourses").toString());

                        // For social sign-up params[1] is the hidden password field's text, which
                        // is saved as the password.
                        prefs.saveLoginDetails(email, params[1], loginResponse.optString("phone", ""),
                                "", loginResponse.getString("userId"), loginResponse.getString("authToken"));

                        // For form sign-up the intent has no "group" extra, so null is stored as
                        // the group.
                        prefs.setGroup(getIntent().getStringExtra("group"));
                        Utility.registerFcmToken(prefs.getFcmToken());
                        postData.clear();
                        HttpResponse httpResponse1 = new HttpResponse("", Utility.retryCount);
                        try {
                            // The profile fetch sends no parameters and relies on the session set
                            // just above.
                            httpResponse1 = ApiClient.get("/user/getById", postData);
                        } catch (IllegalStateException | IOException e) {
                            e.printStackTrace();
                        }

                        // The session is already stored at this point, so "202" means the user is
                        // logged in but the profile was not fetched; onPostExecute treats that
                        // like a generic failure.
                        if (httpResponse1.getStatusCode() == 200) {
                            JSONObject response = new JSONObject(httpResponse1.getBody());
                            if (response.has("loginToken")) {
                                prefs.setLoginToken(response.getString("loginToken"));
                            }
                            prefs.setUserJson(response.toString());
                            return "200";

                        } else
                            return "202";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (httpResponse.getStatusCode() == 400) {
                // Only a 400 keeps the server body for display; any other failing status returns
                // "failure".
                errorMessage = httpResponse.getBody();
                return "400";
            }
            return "failure";
        }

        /**
         * Runs on the UI thread. On "200" it sends the sign-up analytics, hides the keyboard and
         * routes to the next screen; any other result shows a toast and leaves the form open for
         * another try.
         */
        protected void onPostExecute(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The analytics values are read back from the saved user JSON and session, not from
            // the form.
            if (result.equals("200")) {

                String fname = prefs.getUserField("fname");
                String email = prefs.getUserEmailLocalPart();
                String phone = prefs.getUserField("phone");
                String createdAt = Utility.formatTimestamp(System.currentTimeMillis(), "dd/MM/yyyy hh:mm aaa");
                String utmSource = prefs.getUtmSource();

                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(UserSignUpActivity.this);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "User Sign");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, email);
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
                // Segment identify and track are sent only when application analytics are on. The
                // Firebase SIGN_UP event above is logged either way.
                if (application.isAnalyticsEnabled()) {
                    Analytics.with(UserSignUpActivity.this).identify(application.getUserId(),
                            new Traits()
                                    .putName(fname)
                                    .putEmail(email).putPhone(phone).putCreatedAt(createdAt),
                            null);
                    Analytics.with(UserSignUpActivity.this).track("user_sign_up",
                            new Properties().putValue("name", fname)
                                    .putValue("phone", phone)
                                    .putValue("email", email)
                                    .putValue("createdAt", createdAt)
                                    .putValue("deviceCategory", prefs.getPrefString("device_category"))
                                    .putValue("utmSource", utmSource)
                                    .putValue("deviceType", "Android"));
                }

                View view = UserSignUpActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) UserSignUpActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Routing order: a pending course URL opens the course detail screen; a ready cart
                // opens billing; otherwise, when this is not a book flow, Home opens. Finish is
                // called only in the non-course branch, including the book-flow case where no new
                // screen is started.
                if (courseWebUrl != null) {
                    Intent intent = Utility.getCourseDetailIntent(UserSignUpActivity.this);
                    intent.putExtra("COURSE_WEB_URL", courseWebUrl);
                    startActivity(intent);
                } else {
                    if (isCartReady != null && isCartReady.equals("true")) {
                        Intent billingDetailsIntent = new Intent(UserSignUpActivity.this, BillingDetailsActivity.class);
                        startActivity(billingDetailsIntent);
                    } else if (!isBookEntity) {
                        Intent intent = new Intent(UserSignUpActivity.this, HomeActivity.class);
                        // The tab is chosen in this order: an explicit GO_TO_TAB; then the landing
                        // screen when course access is on; then STORE for a publisher store; then
                        // the default library.
                        intent.putExtra("GO_TO_TAB", goToTab != null ? goToTab :
                                prefs.isCourseAccessEnabled() ?
                                        Utility.getLandingScreen(UserSignUpActivity.this) :
                                        prefs.isPublisherStore() ?
                                                HomeTab.STORE.name() :
                                                Utility.getDefaultLibrary(UserSignUpActivity.this));
                        intent.putExtra("IS_FROM_LOGIN_REGISTER", true);
                        startActivity(intent);
                    }
                    finish();
                }
            } else if (result.equalsIgnoreCase("400") && !errorMessage.isEmpty()) {
                // The server's 400 body is shown as-is; an empty body falls through to the generic
                // message.
                Toast.makeText(UserSignUpActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            } else {
                String somethingwentwrong = application.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong");
                Toast.makeText(UserSignUpActivity.this, somethingwentwrong, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reads the referral input here because view access has to happen on the UI thread,
            // before doInBackground runs.
            referralCode = referralCodeEdt.getText().toString();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(UserSignUpActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(application.getLocalizedString(R.string.signing_up_message, "signing_up_message"));
            }
            if (!progressDialog.isShowing())
                progressDialog.show();
        }

    }

    /**
     * Requests an OTP for the phone in params[0] and the email in params[1]. The background step
     * returns "true" after a 200 response, the server message when the response flag is false, or
     * "false" for a non-200 status. onPostExecute updates or closes the OTP sheet based on that.
     */
    private class SendOtpTask extends AsyncTask<String, Void, String> {
        String mobileNumber;

        @Override
        protected String doInBackground(String... params) {
            HttpResponse httpResponse = new HttpResponse("", Utility.retryCount);
            HashMap<String, String> postData = new HashMap<>();
            // The number is kept as entered, spaces included, for the status message; the request
            // body gets it with the spaces removed.
            mobileNumber = params[0];
            postData.put("email", params[1]);
            postData.put("phone", params[0].replaceAll(" ", ""));
            postData.put("token", "YOUR_OTP_API_TOKEN");
            try {
                httpResponse = ApiClient.post("signup/mobile/sendotp", postData);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            // On success the server's code is kept in expectedOtp for onOtpSubmitted to compare
            // against.
            if (httpResponse.getStatusCode() == 200) {
                try {
                    JSONObject response = new JSONObject(httpResponse.getBody());
                    boolean isSuccess = response.getBoolean("response");
                    if (!isSuccess) {
                        return response.getString("message");
                    } else {
                        expectedOtp = response.getString("otp");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "true";
            } else {
                return "false";
            }
        }

        /**
         * Runs on the UI thread. A send started by onResendRequested hides the resend button on
         * the new sheet and resets the flag.
         */
        protected void onPostExecute(String result) {
            if (otpSkipped) {
                otpSkipped = false;
                otpDialog.hideResendButton();
            }

            // A successful send shows the "sent on" status with the number as entered.
            if (result.equals("true")) {
                otpDialog.showStatus(application.getLocalizedFormat(R.string.otp_sent_on, "otp_sent_on", mobileNumber));
            } else if (result.equals("false")) {
                // A failed send closes the sheet and clears the reference, so the next attempt
                // builds a new one in startOtpFlow.
                if (otpDialog != null && otpDialog.getDialog() != null) {
                    otpDialog.getDialog().dismiss();
                    otpDialog = null;
                }
                Toast.makeText(UserSignUpActivity.this, application.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            } else {
                if (otpDialog != null && otpDialog.getDialog() != null) {
                    otpDialog.getDialog().dismiss();
                    otpDialog = null;
                }
                Toast.makeText(UserSignUpActivity.this, result, Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Cancels a running sign-up task before teardown; cancel(true) also interrupts its background
     * thread.
     */
    @Override
    public void onDestroy() {
        if (signUpTask != null) {
            signUpTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * Set by onResendRequested and read once by the next SendOtpTask.onPostExecute, which hides
     * the resend button and resets it.
     */
    boolean otpSkipped = false;

    /**
     * Resending closes the current sheet and re-runs the whole submission with the OTP step on.
     * The form checks run again, then a new send and a new sheet are started.
     */
    @Override
    public void onResendRequested() {
        if (otpDialog != null) {
            otpDialog.getDialog().dismiss();
            otpDialog = null;
        }
        otpSkipped = true;
        submitSignUp(true, false);
    }

    /**
     * Re-runs the matching validator after each edit so errors clear as the user types. The
     * watcher attached to the name field matches neither case, so it has no effect.
     */
    private class ValidationWatcher implements TextWatcher {
        private View view;

        private ValidationWatcher(View view) {
            this.view = view;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Dispatches on the id of the view passed to the constructor; only the email and password
         * ids trigger validation.
         */
        public void afterTextChanged(Editable s) {
            switch (view.getId()) {
                case R.id.signup_email:
                    validateEmail();
                    break;
                case R.id.signup_password:
                    validatePassword();
                    break;
            }
        }
    }
}
