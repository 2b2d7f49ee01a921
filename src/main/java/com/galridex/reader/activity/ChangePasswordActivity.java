/*
 * Lets a signed-in user change their password through a three-field form. Each field is
 * re-validated on every edit by a text watcher, and the save button runs the same checks in order.
 * It then requires the new and confirm entries to match and the typed current password to equal
 * the one stored in the session. Only after that does it post the old and new passwords on a
 * background task, which shows a blocking spinner; on a 200 status it stores the new password in
 * the session and closes the screen. The password fields are shared state: the click handler
 * writes them and the task reads them.
 */
package com.galridex.reader.activity;

import app.network.ApiClient;
import app.network.HttpResponse;
import app.util.SessionManager;
import app.util.Utility;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ChangePasswordActivity extends AppCompatActivity {

    private EditText currentPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private TextInputLayout currentPasswordLayout;
    private TextInputLayout newPasswordLayout;
    private TextInputLayout confirmPasswordLayout;

    /**
     * Raw, untrimmed text captured from the three inputs at save time; the background task reads
     * oldPassword and newPassword when it builds the request.
     */
    private String oldPassword = "";
    private String newPassword = "";
    private String confirmPassword = "";
    private ApplicationLevel applicationLevel;
    private HashMap<String, String> userData;

    /**
     * Created on the first submission and reused for later ones.
     */
    private ProgressDialog progressDialog;
    private SessionManager userSession;

    private void submitPasswordChange() {
        AsyncTask<Void,Void,String> networkTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // Fallback response kept when the request throws
                HttpResponse res = new HttpResponse("",Utility.retryCount);
                Map<String, String> postDataParams = new HashMap<>();
                postDataParams.put("oldPassword", oldPassword);
                postDataParams.put("newPassword", newPassword);
                try {
                    // The user id from ApplicationLevel is placed in the path, so id 42 gives
                    // /users/42/changePassword. The two passwords go as form parameters, and the
                    // confirm value is not sent.
                    res = ApiClient.post("/users/"+applicationLevel.getUserId()+"/changePassword",postDataParams);
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // Any status other than 200, including whatever the fallback response carries
                // after an exception, counts as failure. The outcome reaches onPostExecute as the
                // string "true" or "false".
                if(res.getStatusCode() == 200) {
                    return "true";
                } else {
                    return "false";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // The spinner is dismissed before either toast, so the screen becomes usable again
                // when the request fails and the user stays to retry.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if(result.equals("true")) {
                    // Updating the session copy keeps the local current-password check in
                    // onSaveClicked in step with the server for any later change.
                    userSession.setPassword(newPassword);
                    Toast.makeText(ChangePasswordActivity.this,applicationLevel.getLocalizedString(R.string.password_changes_msg,"password_changes_msg"),Toast.LENGTH_LONG).show();
                    ChangePasswordActivity.this.finish();
                } else {
                    Toast.makeText(ChangePasswordActivity.this,applicationLevel.getLocalizedString(R.string.somethingwentwrong,"somethingwentwrong"),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is built once, and it is non-cancelable so back presses and outside
                // taps cannot hide it while the request is in flight.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(ChangePasswordActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(applicationLevel.getLocalizedString(R.string.updating_password,"updating_password"));
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        };

        // The three null arguments are ignored by doInBackground.
        networkTask.execute((Void)null,(Void)null,(Void)null);
    }

    private void onSaveClicked(View view) {
        oldPassword = currentPasswordInput.getText().toString();
        newPassword = newPasswordInput.getText().toString();
        confirmPassword = confirmPasswordInput.getText().toString();

        // Validators run in field order and stop at the first failure, so each click shows at most
        // one new error and moves focus to that field.
        if (!(validateCurrentPassword())) {
            return;
        }

        if (!(validateNewPassword())) {
            return;
        }

        if (!(validateConfirmPassword())) {
            return;
        }

        // This is checked only after both entries pass the empty, policy and length checks, and it
        // compares the untrimmed text.
        if(!newPassword.equals(confirmPassword)) {
            confirmPasswordLayout.setError(applicationLevel.getLocalizedString(R.string.password_mismatch_alert,"password_mismatch_alert"));
            focusField(confirmPasswordInput);
            return;
        }

        // The typed current password must equal the one held in the session before any network
        // call is made, so a wrong entry is rejected without contacting the server.
        userData = userSession.getLoginCredentials();
        String currentPassword = userData.get("password");

        if(!currentPassword.equals(oldPassword)) {
            currentPasswordLayout.setError(applicationLevel.getLocalizedString(R.string.wrong_password,"wrong_password"));
            focusField(currentPasswordInput);
            return;
        }

        submitPasswordChange();
    }

    private void focusField(View view) {
        // The keyboard is forced visible only when the view actually took focus.
        if(view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * One instance is attached to each input. It keeps that input and uses its id to choose which
     * validator reruns after every edit, so errors appear and clear while the user types.
     */
    private class FieldTextWatcher implements TextWatcher {
        private View view;


        private FieldTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {
            // Views with ids other than the three inputs fall through with no validation.
            switch (view.getId()) {
                case R.id.current_password:
                    validateCurrentPassword();
                    break;
                case R.id.new_password:
                    validateNewPassword();
                    break;
                case R.id.confirm_new_password:
                    validateConfirmPassword();
                    break;
            }
        }
    }

    /**
     * Applies the same ordered checks as validateNewPassword to the confirm field: non-empty, then
     * the strength rule when the session requires a password policy, then at least 6 characters
     * after trimming. For example, "abc12" fails on length with 5 characters, while "abc123"
     * passes when no policy is required. It does not compare the entry with the new password;
     * onSaveClicked does that.
     */
    private boolean validateConfirmPassword() {
        String confirmNewPassword = confirmPasswordInput.getText().toString().trim();
        boolean patternCorrespondingToPolicy = true;
        if(confirmNewPassword.isEmpty()) {
            confirmPasswordLayout.setError(applicationLevel.getLocalizedString(R.string.validate_confirm_new_password,"validate_confirm_new_password"));
            focusField(confirmPasswordInput);
            return false;
        }
        if(userSession.isPasswordPolicyRequired()) {
            patternCorrespondingToPolicy = Utility.isStrongPassword(confirmNewPassword);
        }
        if(!patternCorrespondingToPolicy) {
            confirmPasswordLayout.setError(applicationLevel.getLocalizedString(R.string.error_password_character,"error_password_character"));
            focusField(confirmPasswordInput);
            return false;
        }
        if(confirmNewPassword.length() >= 6) {
            confirmPasswordLayout.setError(null);
            // Turning error display off also removes the space the layout keeps for error text.
            confirmPasswordLayout.setErrorEnabled(false);
            return true;
        } else {
            confirmPasswordLayout.setError(applicationLevel.getLocalizedString(R.string.error_password_length,"error_password_length"));
            focusField(confirmPasswordInput);
            return false;
        }
    }

    /**
     * Only checks that the current password is non-empty after trimming; whether it is correct is
     * decided in onSaveClicked.
     */
    private boolean validateCurrentPassword() {
        String oldPassword = currentPasswordInput.getText().toString().trim();
        if (oldPassword.isEmpty()) {
            currentPasswordLayout.setError(applicationLevel.getLocalizedString(R.string.validate_current_password,"validate_current_password"));
            focusField(currentPasswordInput);
            return false;
        } else {
            currentPasswordLayout.setError(null);
            currentPasswordLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * The policy check runs before the length check, so a short password that also fails the
     * strength rule shows the character error first.
     */
    private boolean validateNewPassword() {
        String newPassword = newPasswordInput.getText().toString().trim();
        boolean patternCorrespondingToPolicy = true;
        if (newPassword.isEmpty()) {
            newPasswordLayout.setError(applicationLevel.getLocalizedString(R.string.validate_new_password,"validate_new_password"));
            focusField(newPasswordInput);
            return false;
        }
        if(userSession.isPasswordPolicyRequired()) {
            patternCorrespondingToPolicy = Utility.isStrongPassword(newPassword);
        }
        if(!patternCorrespondingToPolicy) {
            newPasswordLayout.setError(applicationLevel.getLocalizedString(R.string.error_password_character,"error_password_character"));
            focusField(newPasswordInput);
            return false;
        }
        if(newPassword.length() >= 6) {
            newPasswordLayout.setError(null);
            newPasswordLayout.setErrorEnabled(false);
            return true;
        } else {
            newPasswordLayout.setError(applicationLevel.getLocalizedString(R.string.error_password_length,"error_password_length"));
            focusField(newPasswordInput);
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applicationLevel = ApplicationLevel.getInstance();
        // When needsRefresh reports true, the window is marked secure, which keeps its contents
        // out of screenshots and the recent-apps preview.
        if(applicationLevel.needsRefresh()) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_change_password);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(applicationLevel.getLocalizedString(R.string.changepassword,"changepassword"));
        }

        userSession = SessionManager.getInstance(this);

        currentPasswordInput = findViewById(R.id.current_password);
        newPasswordInput = findViewById(R.id.new_password);
        confirmPasswordInput = findViewById(R.id.confirm_new_password);

        Button saveButton = findViewById(R.id.save_password_button);

        currentPasswordInput.setHint(applicationLevel.getLocalizedString(R.string.current_password,"current_password"));
        newPasswordInput.setHint(applicationLevel.getLocalizedString(R.string.newpassword,"newpassword"));
        confirmPasswordInput.setHint(applicationLevel.getLocalizedString(R.string.confirmpassword,"confirmpassword"));

        saveButton.setText(applicationLevel.getLocalizedString(R.string.save_changes,"save_changes"));

        currentPasswordLayout = findViewById(R.id.input_layout_current_password);
        newPasswordLayout = findViewById(R.id.input_layout_new_password);
        confirmPasswordLayout = findViewById(R.id.input_layout_confirm_new_password);

        // The watchers are registered after the layouts are looked up, because each validator they
        // call writes its errors to those layouts.
        currentPasswordInput.addTextChangedListener(new FieldTextWatcher(currentPasswordInput));
        newPasswordInput.addTextChangedListener(new FieldTextWatcher(newPasswordInput));
        confirmPasswordInput.addTextChangedListener(new FieldTextWatcher(confirmPasswordInput));

        // Whitespace is filtered from the new and confirm fields only; the current-password field
        // accepts any character.
        newPasswordInput.setFilters(new InputFilter[]{Utility.createNoWhitespaceFilter()});
        confirmPasswordInput.setFilters(new InputFilter[]{Utility.createNoWhitespaceFilter()});
        saveButton.setOnClickListener(view -> ChangePasswordActivity.this.onSaveClicked(view));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu be shown, and nothing is inflated into it here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
