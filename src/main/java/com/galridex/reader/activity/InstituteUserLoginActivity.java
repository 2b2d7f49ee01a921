/*
 * Lets a user sign in through an institute of the current organisation. onCreate starts
 * InstituteListTask, which fills the shared institutes list, and only when that list ends up
 * non-empty does initViews build the form with the first institute's name in the spinner. The
 * login button runs attemptLogin, which validates the fields and starts LoginTask. LoginTask posts
 * the credentials with that institute's id, stores the returned tokens and login details, fetches
 * the user profile and then routes to billing or home, or just finishes. Both tasks share one
 * progressDialog field, creating it on demand and nulling it after dismissal.
 */
package com.galridex.reader.activity;

import app.util.DebugLogger;
import app.util.SessionManager;
import app.util.Utility;

import app.network.ApiClient;
import app.network.HttpResponse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for institute-based login; the form cannot be built until the institute list has loaded,
 * because initViews and LoginTask read element 0 of institutes.
 */
public class InstituteUserLoginActivity extends AppCompatActivity {

    private TextInputLayout emailInputLayout, passwordInputLayout;
    private EditText emailField, passwordField;
    private ProgressDialog progressDialog;
    ApplicationLevel applicationLevel;
    private SessionManager preferences;
    private Button loginButton;
    /**
     * Used as the field name in the empty-email error; while it is non-empty, attemptLogin skips
     * the email-format check, so a CLID without '@' is accepted.
     */
    private String emailHint = "Enter Email Id or CLID";
    /**
     * Filled only by InstituteListTask on its background thread; initViews and LoginTask read just
     * the first entry.
     */
    private ArrayList<Institute> institutes = new ArrayList<>();
    /**
     * Defaults to false; when true, a successful login finishes without opening HomeActivity, and
     * the value is handed back to LoginActivity on back press.
     */
    private boolean bookEntityFlag;
    /**
     * Raw intent extra, possibly null; only the exact string "true" sends a successful login to
     * BillingDetailsActivity.
     */
    private String cartReady;


    /**
     * Runs the presence checks for email, then password, then the optional format check, stopping
     * at the first failure so only one field shows an error and takes focus; with the network up
     * it starts LoginTask, otherwise it only shows a toast.
     */
    private void attemptLogin() {

        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        // Check for a valid email address.
        if (!validateEmail()) {
            return;
        }

        // Check for a non-empty password.
        if (!validatePassword()) {
            return;
        }

        // Format validation applies only when emailHint is empty, because a non-empty hint means
        // the field may also hold a CLID.
        if (emailHint.length() == 0) {
            if (!Utility.isValidEmail(email)) {
                emailInputLayout.setError(getString(R.string.valid_email_id_alert));
                focusView(emailField);
                return;
            }
        }

        if (Utility.isNetworkConnected(getApplicationContext())) {
            // Hides the soft keyboard before the progress dialog appears; getCurrentFocus can be
            // null, hence the guard.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // Order is fixed: LoginTask reads params[0] as the email or CLID and params[1] as the
            // password.
            String[] input = new String[2];
            input[0] = email;
            input[1] = password;
            LoginTask task = new LoginTask();
            task.execute(input);
        } else {
            Toast.makeText(InstituteUserLoginActivity.this, applicationLevel.getLocalizedString(R.string.no_internet_connection2,"no_internet_connection2"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Forces the soft keyboard visible only if the view actually took focus, so the user can
     * correct that field at once.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Sets the layout and wires the form; it is reached only after InstituteListTask succeeds, so
     * institutes.get(0) has an entry here.
     */
    private void initViews() {

        setContentView(R.layout.activity_institute_user_login);


        Intent intent = getIntent();
        // May be null when the extra is absent; later compared with "true".equals, which treats
        // null as not ready.
        cartReady = intent.getStringExtra("IS_CART_READY");

        // Without the extra the field keeps its default of false.
        if (intent.hasExtra("BOOK_ENTITY_FLAG")) {
            bookEntityFlag = intent.getBooleanExtra("BOOK_ENTITY_FLAG", false);
        }

        Spinner spinnerInstitutes = (Spinner) findViewById(R.id.institute_spinner);
        emailField = (EditText) findViewById(R.id.email_id);
        passwordField = (EditText) findViewById(R.id.password);
        CheckBox chkHideShow = (CheckBox) findViewById(R.id.chk_show_hide_password);
        loginButton = (Button) findViewById(R.id.login_button);
        emailInputLayout = (TextInputLayout) findViewById(R.id.input_layout_email_id);
        passwordInputLayout = (TextInputLayout) findViewById(R.id.input_layout_password);
        // Each edit re-runs the matching validator, so an error message clears as soon as the
        // field is no longer blank.
        emailField.addTextChangedListener(new FieldWatcher(emailField));
        passwordField.addTextChangedListener(new FieldWatcher(passwordField));

        // The spinner holds a single item, the first institute, which is also the one whose id
        // LoginTask sends.
        List<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add(institutes.get(0).getPublisherName());

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, spinnerArray);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerInstitutes.setAdapter(adapter);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        // Checked shows the password as plain text and unchecked masks it again; changing the
        // transformation method moves the cursor, so a posted runnable puts the caret back at the
        // end once the change has been applied.
        chkHideShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox c = (CheckBox) v;

                if (c.isChecked()) {

                    passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                } else {
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordField.post(new Runnable() {
                    @Override
                    public void run() {
                        passwordField.setSelection(passwordField.getText().length());
                    }
                });

            }
        });
    }

    /**
     * Rejects an email field that is blank after trimming, setting an error and focusing it;
     * otherwise it clears the error and collapses the error space. Called from attemptLogin and
     * from FieldWatcher on every edit.
     */
    private boolean validateEmail() {
        if (emailField.getText().toString().trim().isEmpty()) {
            // With a non-empty hint the message is formatted from it, for example with "Enter
            // Email Id or CLID"; with an empty hint the generic valid-email alert is used.
            String error = !(emailHint.length() == 0) ? getString(R.string.please_enter_post_parameter, emailHint) :
                    getString(R.string.valid_email_id_alert);
            emailInputLayout.setError(error);
            focusView(emailField);
            return false;
        } else {
            emailInputLayout.setError(null);
            emailInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Only a password that is blank after trimming is rejected; the untrimmed text is what
     * LoginTask sends.
     */
    private boolean validatePassword() {
        if (passwordField.getText().toString().trim().isEmpty()) {
            passwordInputLayout.setError("Please enter Password.");
            focusView(passwordField);
            return false;
        } else {
            passwordInputLayout.setError(null);
            passwordInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Reopens LoginActivity with both flags so the cart and book context carry over, then finishes
     * this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("IS_CART_READY", cartReady);
        intent.putExtra("BOOK_ENTITY_FLAG", bookEntityFlag);
        startActivity(intent);
        finish();
    }

    /**
     * A new instance starts with an empty institutes list, so the fetch runs first and the form is
     * built later from InstituteListTask.onPostExecute.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applicationLevel = ApplicationLevel.getInstance();
        preferences = SessionManager.getInstance(this);

        if (institutes.size() == 0) {
            InstituteListTask task = new InstituteListTask();
            task.execute();
        } else {
            initViews();
        }
    }


    /**
     * Returns "true" on full success, "false" when the profile fetch fails, "403" or "404" for
     * rejected logins, and null on an I/O or parse failure; onPostExecute branches on these
     * values.
     */
    private class LoginTask extends AsyncTask<String, String, String> {

        HttpResponse response = new HttpResponse("", Utility.retryCount);
        String email = "";
        String password = "";
        String errorMessage;
        /**
         * Set only on a 403 response; onPostExecute shows errorMessage in an alert.
         */
        int errorCode = 0;

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            password = params[1];
            // Email logins are prefixed with the organisation alias
            if (params[0].indexOf('@') > 0) {
                email = preferences.getOrganisationAlias() + "-" + params[0];
            } else {
                email = params[0];
            }
            param.put("email", email);
            param.put("password", params[1]);
            param.put("app", "android");
            param.put("deviceId", Utility.getInstallId(InstituteUserLoginActivity.this));
            param.put("model", applicationLevel.getAppVersion());
            param.put("osversion", applicationLevel.getDeviceIdentifier());

            // The login is always scoped to the first institute, matching the single spinner
            // entry.
            param.put("pubId", institutes.get(0).getId());
            try {
                response = ApiClient.post("login", param);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // An I/O failure on the login post ends the task with null, which shows the
                // generic error toast.
                return null;
            }
            try {
                // On 200 the server's userEmail replaces the typed value, so both saveLoginDetails
                // and the profile lookup use the server's form of the email.
                if (response.getStatusCode() == 200) {
                    JSONObject object = new JSONObject(response.getBody());
                    email = object.getString("userEmail");
                    DebugLogger.logError("email>>>>>", "" + email);
                    applicationLevel.setOrganisationId(object.getString("_id"));
                    applicationLevel.setUserId(object.getString("userId"));
                    applicationLevel.setSessionToken(object.getString("authToken"));
                    // optString yields an empty string when these tokens are absent, while missing
                    // required keys throw and end the task with null.
                    applicationLevel.setMicroToken(object.optString("microserviceAuthToken"));
                    applicationLevel.setCommunityToken(object.optString("communityToken"));
                    if (object.has("booksLastReadLocation")) {
                        preferences.setLastReadLocationOnline(object.getJSONObject("booksLastReadLocation").toString());
                    }
                    // Downloaded books take precedence; downloaded courses are stored only when
                    // the response has no downloadedBooks key.
                    if (object.has("downloadedBooks")) {
                        preferences.setDownloadedBooksCount(object.getJSONArray("downloadedBooks").toString());
                        preferences.syncDownloadedBooks(InstituteUserLoginActivity.this, object.getString("userId"));
                    } else if (object.has("downloadedCourses")) {
                        preferences.setDownloadedCoursesCount(object.getJSONArray("downloadedCourses").toString());
                    }
                    preferences.saveLoginDetails(email, password, object.optString("phone",""), institutes.get(0).getId(), object.getString("userId"), object.getString("authToken"));
                } else if (response.getStatusCode() == 403) {
                    errorMessage = new JSONObject(response.getBody()).getString("message");
                    errorCode = new JSONObject(response.getBody()).getInt("errorCode");
                    return "403";
                } else {
                    return "404";
                }
                // The second request reuses the cleared map with only the email; by this point the
                // login details are already saved, even if the profile fetch fails.
                param.clear();
                response = new HttpResponse("", Utility.retryCount);
                param.put("email", email);

                try {
                    response = ApiClient.get("user/get", param);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A non-200 profile response, including the placeholder left after a caught
                // exception, yields "false" and the generic toast.
                if (response.getStatusCode() == 200) {
                    JSONObject object = new JSONObject(response.getBody());
                    preferences.setUserJson(object.toString());
                } else
                    return "false";
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return "true";
        }

        /**
         * Dismisses and nulls the shared dialog so the next task creates a fresh one, then routes
         * on the result.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if ("true".equalsIgnoreCase(result)) {
                if (Utility.isDebugMode) {
                    HomeScreenActivity.logoutRequested = true;
                }
                // Cart ready goes to billing; otherwise, unless bookEntityFlag is set, it goes to
                // home marked as coming from login; in every success case this activity finishes.
                if ("true".equals(cartReady)) {
                    Intent intent = new Intent(InstituteUserLoginActivity.this, BillingDetailsActivity.class);
                    startActivity(intent);
                } else {
                    if (!bookEntityFlag) {
                        Intent intent = new Intent(InstituteUserLoginActivity.this, HomeActivity.class);
                        intent.putExtra("IS_FROM_LOGIN_REGISTER", true);
                        startActivity(intent);
                    }
                }
                InstituteUserLoginActivity.this.finish();
            } else {
                // "404" shows a wrong-credentials toast, "403" shows the server's message in an
                // alert, and "false" or null fall through to the generic toast.
                if (result == "404") {
                    Toast.makeText(InstituteUserLoginActivity.this, "Incorrect Email Id/CLID Or Password", Toast.LENGTH_LONG).show();
                } else if (result == "403") {
                    Utility.showAlert(InstituteUserLoginActivity.this, getString(R.string.error), errorMessage);
                } else {
                    Toast.makeText(InstituteUserLoginActivity.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Shows a non-cancellable spinner dialog, reusing an existing one, so the user cannot
         * interact while the request runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DebugLogger.logScreen("Login Task", "Task onPreExecute ");
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(InstituteUserLoginActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.loading));
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

        }
    }

    /**
     * Fetches the institutes of the current organisation id and appends each to the shared list;
     * the result is "true" only if the list ends up non-empty.
     */
    private class InstituteListTask extends AsyncTask<Void, String, String> {

        HttpResponse response = new HttpResponse("", Utility.retryCount);

        @Override
        protected String doInBackground(Void... g) {

            Map<String, String> param = new HashMap<String, String>();

            try {
                // I/O errors are only logged, so the placeholder response's status code decides
                // the outcome below.
                response = ApiClient.get("bs/organizations/" + applicationLevel.getOrganisationId() + "/institutes/list", param);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() == 200) {
                try {
                    JSONArray jsonArray = new JSONObject(response.getBody()).getJSONArray("data");
                    for (int count = 0; count < jsonArray.length(); count++) {
                        JSONObject json = jsonArray.getJSONObject(count);
                        Institute institute = new Institute();
                        // getString throws when any key is missing, which aborts the whole parse
                        // with "false"; entries added before the failure stay in the list.
                        institute.setAltLoginDispName(json.getString("altLoginDispName"));
                        institute.setId(json.getString("_id"));
                        institute.setPublisherName(json.getString("publisherName"));
                        institutes.add(institute);
                    }
                    return institutes.isEmpty() ? "false" : "true";
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "false";
                }
            } else
                return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // On failure only a toast appears and initViews never runs, so the form is not shown.
            if (result.equals("true"))
                initViews();
            else
                Toast.makeText(InstituteUserLoginActivity.this, getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
        }

        /**
         * Same dialog setup as LoginTask, so whichever task runs reuses or creates the single
         * shared dialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(InstituteUserLoginActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.loading));
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Holds one institute's id, publisher name and alternate login display name; the display name
     * is stored but has no getter.
     */
    private class Institute implements Serializable {
        String id;
        String publisherName;
        String altLoginDispName;

        public String getId() {
            return this.id;
        }

        public String getPublisherName() {
            return this.publisherName;
        }

        public void setAltLoginDispName(String altLoginDispName) {
            this.altLoginDispName = altLoginDispName;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPublisherName(String publisherName) {
            this.publisherName = publisherName;
        }
    }

    /**
     * Re-validates the field it was built for after each edit, choosing the validator by the
     * view's id.
     */
    private class FieldWatcher implements TextWatcher {
        private View view;

        private FieldWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.email_id:
                    validateEmail();
                    break;

                case R.id.password:
                    validatePassword();
                    break;
            }
        }
    }

}
