/*
 * Signs a user in with an email (or alternate id) and password, or through Google or Facebook,
 * stores the returned session data, reconciles download folders found on disk, then opens the next
 * screen. onCreate reads the routing extras and either hands off to the SSO activity at once or
 * builds the form and wires its buttons. A password login goes through attemptLogin and then
 * LoginTask. Google and Facebook sign-ins end in SocialLoginTask, and "forgot password" runs
 * ResetPasswordTask. All three tasks share the activity's progressDialog, preferences and
 * applicationLevel, and report back to their onPostExecute through short result strings.
 */
package com.galridex.reader.activity;

import androidx.activity.result.contract.ActivityResultContracts;
import app.home.HomeTab;
import app.network.ApiClient;
import app.network.HttpResponse;
import com.google.android.gms.tasks.Task;
import app.ui.FacebookLoginManager;
import app.ui.FacebookLoginResult;
import app.util.DownloadHelper;
import app.util.GoogleSignInHelper;
import app.util.KeyboardVisibilityListener;
import app.util.SessionManager;
import app.util.Utility;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.facebook.GraphRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The inner tasks read and write this activity's fields directly, so routing state such as
 * goToTab, cartReady, bookEntityFlag and courseWebUrl must be set (in onCreate) before any task
 * runs.
 */
public class LoginScreenActivity extends AppCompatActivity {

    /**
     * Holds an email or, when alternate login is on, another login id; attemptLogin,
     * onForgotPasswordClick and ResetPasswordTask all read its trimmed text.
     */
    private EditText emailField;

    private EditText passwordField;

    /**
     * Tab name forwarded to HomeActivity, the SSO screen and sign-up. It comes from the GO_TO_TAB
     * extra, but onCreate overwrites it for coaching organisations and fills it for course
     * platforms when it is empty.
     */
    private String goToTab;

    /**
     * When non-null, a successful login opens the course detail screen with this URL instead of
     * the cart or home routes.
     */
    private String courseWebUrl;

    private ApplicationLevel applicationLevel;
    /**
     * Set from the ERROR_MESSAGE extra and shown once in an alert at the end of onCreate. The
     * inner tasks declare their own errorMessage, which hides this field inside them.
     */
    private String errorMessage = null;

    /**
     * Intent extra kept as a String and may be null; only the exact text "true" sends a signed-in
     * user to BillingDetailsActivity.
     */
    private String cartReady;
    /**
     * When true, a successful login opens no home screen and the activity just finishes. In the
     * SSO hand-off it also decides whether COURSE_WEB_URL is forwarded.
     */
    private boolean bookEntityFlag;
    /**
     * Shared by LoginTask, SocialLoginTask and ResetPasswordTask. onPreExecute creates it lazily,
     * and onPostExecute dismisses it and sets it back to null so the next task builds a fresh one
     * with its own message.
     */
    private ProgressDialog progressDialog;
    /**
     * Organisation type read in onCreate; "coaching" makes a 403 login reply show a plain error
     * alert instead of the sign-up offer.
     */
    private String userType = "";

    private SessionManager preferences;

    /**
     * Empty unless the organisation enables alternate login, in which case it holds "<email
     * text>/<alt name>". Non-empty skips the email-format check, changes how LoginTask builds the
     * login id, and switches error texts to their parameterized forms.
     */
    private String emailLabel = "";
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    /**
     * Created only in setupFacebookLogin, so it stays null when Facebook login is off;
     * onActivityResult checks for that.
     */
    private CallbackManager facebookCallbackManager;
    private FacebookLoginManager facebookLoginManager;
    /**
     * Single read permission requested from Facebook in onFacebookLoginClick.
     */
    private String facebookPermission = "email";

    /**
     * Assigned only in setupGoogleLogin, which runs only when the Google button is made visible,
     * so onGoogleLoginClick relies on that button being hidden otherwise.
     */
    private com.google.android.gms.auth.api.signin.GoogleSignInClient googleSignInClient;
    /**
     * Registered as a field initialiser, so it exists before the activity starts, as the Activity
     * Result API requires. The Google sign-in result comes back here and goes on to
     * onGoogleResult.
     */
    androidx.activity.result.ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onGoogleResult(result));

    /**
     * Runs the email/password login off the main thread with params {loginId, password}. It
     * returns "true", "false", "403" or "404", which onPostExecute turns into navigation or an
     * error message.
     */
    private class LoginTask extends AsyncTask<String, String, String> {

        /**
         * Placeholder response built with Utility.retryCount; if the POST below throws, this
         * object is what the status checks read.
         */
        HttpResponse response = new HttpResponse("", Utility.retryCount);
        /**
         * Filled from a 403 body for the dialog in onPostExecute.
         */
        String errorMessage;

        /**
         * Login id saved with the login details; replaced by the server's userEmail when the reply
         * has one.
         */
        String email = "";
        String password = "";
        /**
         * Server errorCode from a 403 reply; 0 when none was read.
         */
        int errorCode = 0;

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> apiParams = new HashMap<>();
            if (emailLabel.length() != 0 && params[0].indexOf('@') <= 0) {
                apiParams.put("email", params[0]);
                preferences.setEmail2(params[0]);
            } else {
                email = preferences.getOrganisationAlias() + '-' + params[0];
                preferences.setEmail2(email);
                apiParams.put("email", email);
            }
            password = params[1];
            apiParams.put("password", password);
            apiParams.put("app", "android");
            apiParams.put("model", applicationLevel.getAppVersion());
            apiParams.put("deviceId", Utility.getInstallId(LoginScreenActivity.this));
            apiParams.put("osversion", applicationLevel.getDeviceIdentifier());
            // pubId is only sent when the institute publication id is non-empty.
            if (preferences.getInstitutePubId().length() > 0) {
                apiParams.put("pubId", preferences.getInstitutePubId());
            }

            // A network or state failure is only logged; the placeholder response is then
            // evaluated below and normally ends in "false".
            try {
                response = ApiClient.post("login", apiParams);
            } catch (IllegalStateException | IOException e1) {
                e1.printStackTrace();
            }
            try {
                // On 200 the ids and tokens go into applicationLevel before the follow-up
                // user/getById request is made.
                if (HttpURLConnection.HTTP_OK == response.getStatusCode()) {
                    JSONObject job = new JSONObject(response.getBody());

                    // In the raw-id branch email is still empty here, so saveLoginDetails gets the
                    // server's userEmail if there is one and an empty string otherwise.
                    if (job.has("userEmail")) {
                        email = job.getString("userEmail");
                    }

                    // getString throws when _id, userId or authToken is missing, and the outer
                    // catch turns that into "false"; optString gives "" for the two optional
                    // tokens.
                    applicationLevel.setOrganisationId(job.getString("_id"));
                    applicationLevel.setUserId(job.getString("userId"));
                    applicationLevel.setSessionToken(job.getString("authToken"));
                    applicationLevel.setMicroToken(job.optString("microserviceAuthToken"));
                    applicationLevel.setCommunityToken(job.optString("communityToken"));
                    if (job.has("booksLastReadLocation")) {
                        preferences.setLastReadLocationOnline(job.getJSONObject("booksLastReadLocation").toString());
                    }

                    // downloadedBooks wins when both keys are present; downloadedCourses is only
                    // read when the books key is absent.
                    if (job.has("downloadedBooks")) {
                        preferences.setDownloadedBooksCount(job.getJSONArray("downloadedBooks").toString());
                        preferences.syncDownloadedBooks(LoginScreenActivity.this, job.getString("userId"));
                    } else if (job.has("downloadedCourses")) {
                        preferences.setDownloadedCoursesCount(job.getJSONArray("downloadedCourses").toString());
                    }
                    // The typed password, untrimmed, is stored together with the id, optional
                    // phone, user id and auth token.
                    preferences.saveLoginDetails(email, password, job.optString("phone", ""), "",
                            job.getString("userId"), job.getString("authToken"));
                    Utility.registerFcmToken(preferences.getFcmToken());
                    // The map is reused with nothing in it, so user/getById is called with no
                    // parameters. The response is reset first so that a thrown GET does not leave
                    // the 200 login reply in place to be parsed as the user object.
                    apiParams.clear();
                    response = new HttpResponse("", Utility.retryCount);
                    try {
                        response = ApiClient.get("user/getById", apiParams);
                    } catch (IllegalStateException | IOException e1) {
                        e1.printStackTrace();
                    }
                    // "true" needs both calls to return 200. A failed second call returns "false"
                    // even though the session data above has already been saved.
                    if (HttpURLConnection.HTTP_OK == response.getStatusCode()) {
                        JSONObject userObj = new JSONObject(response.getBody());
                        if (userObj.has("loginToken")) {
                            preferences.setLoginToken(userObj.getString("loginToken"));
                        }
                        preferences.setUserJson(userObj.toString());
                        return "true";
                    }
                    return "false";
                } else if (HttpURLConnection.HTTP_FORBIDDEN == response.getStatusCode()) {
                    errorMessage = new JSONObject(response.getBody()).getString("message");
                    errorCode = new JSONObject(response.getBody()).getInt("errorCode");
                    return "403";
                } else if (HttpURLConnection.HTTP_NOT_FOUND == response.getStatusCode()) {
                    return "404";
                }
                return "false";

            } catch (Exception e) {
                e.printStackTrace();
                return "false";
            }
        }

        /**
         * Reuses an existing dialog if one is still referenced; otherwise it builds a
         * non-cancelable spinner, so the user cannot dismiss it while the request runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(LoginScreenActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(applicationLevel.getLocalizedString(R.string.loading, "loading"));
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Clearing the reference lets the next task create a new dialog with its own message.
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            Intent intent;
            if (result.equals("true")) {
                // finish() only asks the activity to close; the rest of this method still runs, so
                // analytics, download reconciliation and the next screen all happen after it.
                finish();
                // Segment identify and track calls stamp the current time in a 12-hour "dd/MM/yyyy
                // hh:mm aaa" format.
                if (applicationLevel.isAnalyticsEnabled()) {
                    Analytics.with(LoginScreenActivity.this).identify(applicationLevel.getUserId(),
                            new Traits()
                                    .putEmail(preferences.getUserEmailLocalPart())
                                    .putName(preferences.getUserField("fname"))
                                    .putPhone(preferences.getUserField("phone"))
                                    .putCreatedAt(Utility.formatMillis(System.currentTimeMillis(), "dd/MM/yyyy hh:mm aaa")), null);
                    Analytics.with(LoginScreenActivity.this).track("user_sign_in", new Properties()
                            .putValue("userId", applicationLevel.getUserId())
                            .putValue("createdAt", Utility.formatMillis(System.currentTimeMillis(), "dd/MM/yyyy hh:mm aaa"))
                            .putValue("deviceCategory", preferences.getPrefString("device_category"))
                            .putValue("deviceType", "Android")
                    );
                }
                // With no stored download base path, the user's folder is looked up under the
                // default download directory with "Download" switched to ".Download".
                // String.replace changes every occurrence, e.g. "/s/Download" becomes
                // "/s/.Download/<userId>".
                if (preferences.getDownloadBasePath("").isEmpty()) {
                    String path = DownloadHelper.getDownloadDirectory(LoginScreenActivity.this);
                    if (!path.contains(".Download")) {
                        path = path.replace("Download", ".Download");
                    }
                    path = path + "/" + applicationLevel.getUserId();
                    File downloadDir = new File(path);
                    if (downloadDir.exists()) {
                        boolean alteredDownload = registerDownloadedContent(downloadDir);
                        if (alteredDownload) {
                            // Only when registration found content is the base path stored, cut
                            // back to the part before the last '/', e.g. "/s/.Download/u1" is
                            // stored as "/s/.Download".
                            preferences.setDownloadBasePath(path.substring(0, path.lastIndexOf("/")), "");
                            preferences.setNewDownloadPath();
                        }
                    }
                } else {
                    // A base path is already known, so the number of entries on record is compared
                    // with what is on disk before anything is re-registered.
                    int downloadCount = DownloadHelper.countDownloads(preferences);
                    String path = preferences.getDownloadBasePath("");
                    // contains is a substring test, so a base path that already includes the user
                    // id anywhere is used as is; otherwise "/<userId>" is appended.
                    if (!path.contains(applicationLevel.getUserId())) {
                        path = preferences.getDownloadBasePath("") + "/" + applicationLevel.getUserId();
                    }
                    File downloadDir = new File(path);

                    if (downloadDir.exists()) {
                        int oldCount = countDownloadedBooks(downloadDir);
                        // Re-registration happens only when the disk holds more second-level
                        // folders than countDownloads reports, e.g. 5 on disk against 3 recorded;
                        // equal or fewer leaves the records unchanged.
                        if (oldCount > downloadCount) {
                            registerDownloadedContent(downloadDir);
                        }
                    }
                }
                // Routing priority: a pending course URL first, then a ready cart, then the home
                // screen unless bookEntityFlag is set.
                if (courseWebUrl != null) {
                    intent = Utility.getCourseDetailIntent(LoginScreenActivity.this);
                    intent.putExtra("COURSE_WEB_URL", courseWebUrl);
                    startActivity(intent);
                } else {
                    if ("true".equals(cartReady)) {
                        intent = new Intent(LoginScreenActivity.this, BillingDetailsActivity.class);
                        startActivity(intent);
                    } else {
                        if (!bookEntityFlag) {
                            intent = new Intent(LoginScreenActivity.this, HomeActivity.class);
                            // NEW_TASK together with CLEAR_TASK drops the existing back stack, so
                            // HomeActivity becomes the root and Back does not return to login.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("IS_FROM_LOGIN_REGISTER", true);
                            intent.putExtra("GO_TO_TAB", goToTab);
                            // The order page that asked for the sign-in opens again with its item.
                            if (HomeTab.ORDER_DETAILS.name().equals(goToTab)) intent.putExtras(getIntent());
                            startActivity(intent);
                        }
                    }
                    // Reached for both the cart and home routes, and also when bookEntityFlag
                    // suppresses the home screen.
                    finish();
                }

            } else if (result.equals("404")) {
                String msg = "";
                // With alternate login on, the message names the combined label instead of just
                // email.
                if (emailLabel.length() == 0) {
                    msg = applicationLevel.getLocalizedString(R.string.wrong_email_or_password_msg, "wrong_email_or_password_msg");
                } else {
                    msg = applicationLevel.getLocalizedFormat(R.string.wrong_email_or_password_parameterized_msg, "wrong_email_or_password_parameterized_msg", emailLabel);
                }
                Toast.makeText(LoginScreenActivity.this, msg, Toast.LENGTH_LONG).show();
            } else if (result.equals("403")) {
                // Dialogs are only built while the activity is not finishing, so none is attached
                // to a window that is going away; otherwise a toast is shown.
                if (!isFinishing()) {
                    // Error codes 100 and 102, and every coaching organisation, get a plain error
                    // alert; other 403s offer sign-up alongside retry.
                    if (errorCode == 100 || errorCode == 102 || userType.equals("coaching")) {
                        Utility.showAlert(LoginScreenActivity.this, applicationLevel.getLocalizedString(R.string.error, "error"), errorMessage);
                    } else {
                        new AlertDialog.Builder(LoginScreenActivity.this).setTitle(applicationLevel.getLocalizedString(R.string.authentication_error, "authentication_error"))
                                .setMessage(errorMessage)
                                .setCancelable(true)
                                .setPositiveButton(applicationLevel.getLocalizedString(R.string.signup, "signup"), (dialog, which) -> {
                                    dialog.dismiss();
                                    // Sign-up receives the same routing extras so it can continue
                                    // to the same destination after registration.
                                    Intent signUpIntent = new Intent(LoginScreenActivity.this, UserSignUpActivity.class);
                                    signUpIntent.putExtra("IS_CART_READY", cartReady);
                                    signUpIntent.putExtra("BOOK_ENTITY_FLAG", bookEntityFlag);
                                    signUpIntent.putExtra("GO_TO_TAB", goToTab);
                                    if (courseWebUrl != null) {
                                        signUpIntent.putExtra("COURSE_WEB_URL", courseWebUrl);
                                    }
                                    startActivity(signUpIntent);
                                })
                                .setNegativeButton(applicationLevel.getLocalizedString(R.string.try_again, "try_again"), (dialog, which) -> {
                                    dialog.dismiss();
                                })
                                .show();
                    }
                } else {
                    Toast.makeText(LoginScreenActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                }

            } else {
                // Covers "false" and any other result string.
                Toast.makeText(LoginScreenActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
        }

    }

    // Counts the second-level sub-directories of the given directory.
    private int countDownloadedBooks(File dir) {
        int count = 0;
        File[] dirs = dir.listFiles();
        // Counts directories exactly two levels down, e.g. dir/c1/{s1,s2} and dir/c2/{s3} give 3;
        // plain files at either level are ignored.
        for (File folder : dirs) {
            if (folder.isDirectory()) {
                for (File sampleFile : folder.listFiles()) {
                    if (sampleFile.isDirectory()) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Social login off the main thread. params are {"fb", userID, accessToken} for Facebook or
     * {group, idToken} for any other group. It returns "true", "false", "403" or
     * "status_new_account".
     */
    private class SocialLoginTask extends AsyncTask<String, String, String> {

        HttpResponse response = new HttpResponse("", Utility.retryCount);
        String errorMessage;
        int errorCode = 0;

        /**
         * These values are kept so onPostExecute can pass the social credentials and profile on to
         * sign-up when the account is new.
         */
        String email = "";
        String firstName = "";
        String loginGroup = "";
        String facebookUserId = "";
        String facebookAccessToken = "";
        String idToken = "";

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> apiParams = new HashMap<>();
            loginGroup = params[0];
            apiParams.put("group", params[0]);
            // Any group other than "fb" is treated as an id-token login; this screen only sends
            // "google".
            if (params[0].equals("fb")) {
                apiParams.put("userID", params[1]);
                apiParams.put("accessToken", params[2]);
                facebookUserId = params[1];
                facebookAccessToken = params[2];
            } else {
                idToken = params[1];
                apiParams.put("id_token", params[1]);
            }
            apiParams.put("app", "android");
            apiParams.put("model", applicationLevel.getAppVersion());
            apiParams.put("deviceId", Utility.getInstallId(LoginScreenActivity.this));
            apiParams.put("osversion", applicationLevel.getDeviceIdentifier());
            if (preferences.getInstitutePubId().length() > 0) {
                apiParams.put("pubId", preferences.getInstitutePubId());
            }

            try {
                response = ApiClient.post("login", apiParams);
            } catch (IllegalStateException | IOException e1) {
                e1.printStackTrace();
            }
            try {
                if (HttpURLConnection.HTTP_OK == response.getStatusCode()) {
                    JSONObject job = new JSONObject(response.getBody());
                    // For a new account, only the email and first name are read and no session is
                    // stored; onPostExecute sends the user to sign-up.
                    if (job.has("newAccount") && job.getBoolean("newAccount")) {
                        if (job.has("email")) {
                            email = job.getString("email");
                        }
                        if (job.has("fname")) {
                            firstName = job.getString("fname");
                        }
                        return "status_new_account";
                    }

                    if (job.has("userEmail")) {
                        email = job.getString("userEmail");
                    }

                    // Same session setup as LoginTask: required keys throw into the outer catch,
                    // and optional tokens default to "".
                    applicationLevel.setOrganisationId(job.getString("_id"));
                    applicationLevel.setUserId(job.getString("userId"));
                    applicationLevel.setSessionToken(job.getString("authToken"));
                    applicationLevel.setMicroToken(job.optString("microserviceAuthToken"));
                    applicationLevel.setCommunityToken(job.optString("communityToken"));

                    if (job.has("booksLastReadLocation")) {
                        preferences.setLastReadLocationOnline(job.getJSONObject("booksLastReadLocation").toString());
                    }

                    if (job.has("downloadedBooks")) {
                        preferences.setDownloadedBooksCount(job.getJSONArray("downloadedBooks").toString());
                        preferences.syncDownloadedBooks(LoginScreenActivity.this, job.getString("userId"));
                    } else if (job.has("downloadedCourses")) {
                        preferences.setDownloadedCoursesCount(job.getJSONArray("downloadedCourses").toString());
                    }
                    // The group name goes where the password flow puts the password, and the email
                    // (possibly still empty) is stored via setEmail2 as well.
                    preferences.saveGroupLoginDetails(email, params[0], job.optString("phone", ""), "",
                            job.getString("userId"), job.getString("authToken"));
                    preferences.setEmail2(email);
                    Utility.registerFcmToken(preferences.getFcmToken());
                    apiParams.clear();
                    // Reset so a thrown user/getById call cannot leave the earlier 200 login reply
                    // to be parsed as user data.
                    response = new HttpResponse("", Utility.retryCount);
                    try {
                        response = ApiClient.get("user/getById", apiParams);
                    } catch (IllegalStateException | IOException e1) {
                        e1.printStackTrace();
                    }
                    if (HttpURLConnection.HTTP_OK == response.getStatusCode()) {
                        JSONObject userObj = new JSONObject(response.getBody());
                        if (userObj.has("loginToken")) {
                            preferences.setLoginToken(userObj.getString("loginToken"));
                        }
                        preferences.setUserJson(userObj.toString());
                        return "true";
                    }
                    return "false";
                } else if (HttpURLConnection.HTTP_FORBIDDEN == response.getStatusCode()) {
                    // These contains checks look at raw body text, so a missing key leaves
                    // errorMessage null and errorCode 0 instead of failing. With errorCode 0, a
                    // non-coaching user then gets the sign-up dialog.
                    if (response.getBody().contains("message")) {
                        errorMessage = new JSONObject(response.getBody()).getString("message");
                    }
                    if (response.getBody().contains("errorCode")) {
                        errorCode = new JSONObject(response.getBody()).getInt("errorCode");
                    }
                    return "403";
                }
                return "false";

            } catch (Exception e) {
                e.printStackTrace();
                return "false";
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(LoginScreenActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(applicationLevel.getLocalizedString(R.string.loading, "loading"));
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            Intent intent;
            // A new social account goes to sign-up with a cleared task, carrying the group, name,
            // email and either the Facebook pair or the id token.
            if (result.equals("status_new_account")) {
                intent = new Intent(LoginScreenActivity.this, UserSignUpActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("group", loginGroup);
                intent.putExtra("FNAME", firstName);
                intent.putExtra("EMAIL_ID", email);
                if (loginGroup.equals("fb")) {
                    intent.putExtra("userID", facebookUserId);
                    intent.putExtra("accessToken", facebookAccessToken);
                } else {
                    intent.putExtra("id_token", idToken);
                }
                startActivity(intent);
                finish();
            } else if (result.equals("true")) {
                finish();
                // Analytics uses the same identify and track calls and timestamp format as the
                // password flow.
                if (applicationLevel.isAnalyticsEnabled()) {
                    Analytics.with(LoginScreenActivity.this).identify(applicationLevel.getUserId(),
                            new Traits()
                                    .putEmail(preferences.getUserEmailLocalPart())
                                    .putName(preferences.getUserField("fname"))
                                    .putPhone(preferences.getUserField("phone"))
                                    .putCreatedAt(Utility.formatMillis(System.currentTimeMillis(), "dd/MM/yyyy hh:mm aaa")), null);
                    Analytics.with(LoginScreenActivity.this).track("user_sign_in", new Properties()
                            .putValue("userId", applicationLevel.getUserId())
                            .putValue("createdAt", Utility.formatMillis(System.currentTimeMillis(), "dd/MM/yyyy hh:mm aaa"))
                            .putValue("deviceCategory", preferences.getPrefString("device_category"))
                            .putValue("deviceType", "Android")
                    );
                }
                // Reconciles download folders on disk with the records, using the same path rules
                // and examples as the password flow.
                if (preferences.getDownloadBasePath("").isEmpty()) {
                    String path = DownloadHelper.getDownloadDirectory(LoginScreenActivity.this);
                    if (!path.contains(".Download")) {
                        path = path.replace("Download", ".Download");
                    }
                    path = path + "/" + applicationLevel.getUserId();
                    File downloadDir = new File(path);
                    if (downloadDir.exists()) {
                        boolean alteredDownload = registerDownloadedContent(downloadDir);
                        if (alteredDownload) {
                            preferences.setDownloadBasePath(path.substring(0, path.lastIndexOf("/")), "");
                            preferences.setNewDownloadPath();
                        }
                    }
                } else {
                    int downloadCount = DownloadHelper.countDownloads(preferences);
                    String path = preferences.getDownloadBasePath("");
                    if (!path.contains(applicationLevel.getUserId())) {
                        path = preferences.getDownloadBasePath("") + "/" + applicationLevel.getUserId();
                    }
                    File downloadDir = new File(path);
                    if (downloadDir.exists()) {
                        int oldCount = countDownloadedBooks(downloadDir);
                        if (oldCount > downloadCount) {
                            registerDownloadedContent(downloadDir);
                        }
                    }
                }
                // Course URL, then cart, then home unless bookEntityFlag; the cart and home routes
                // finish the activity here.
                if (courseWebUrl != null) {
                    intent = Utility.getCourseDetailIntent(LoginScreenActivity.this);
                    intent.putExtra("COURSE_WEB_URL", courseWebUrl);
                    startActivity(intent);
                } else {
                    if ("true".equals(cartReady)) {
                        intent = new Intent(LoginScreenActivity.this, BillingDetailsActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        if (!bookEntityFlag) {
                            intent = new Intent(LoginScreenActivity.this, HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("IS_FROM_LOGIN_REGISTER", true);
                            intent.putExtra("GO_TO_TAB", goToTab);
                            // The order page that asked for the sign-in opens again with its item.
                            if (HomeTab.ORDER_DETAILS.name().equals(goToTab)) intent.putExtras(getIntent());
                            startActivity(intent);
                        }
                        finish();
                    }
                }

            } else if (result.equals("404")) {
                String msg;
                if (emailLabel.length() == 0) {
                    msg = applicationLevel.getLocalizedString(R.string.wrong_email_or_password_msg, "wrong_email_or_password_msg");
                } else {
                    msg = applicationLevel.getLocalizedFormat(R.string.wrong_email_or_password_parameterized_msg, "wrong_email_or_password_parameterized_msg", emailLabel);
                }
                Toast.makeText(LoginScreenActivity.this, msg, Toast.LENGTH_LONG).show();
            } else if (result.equals("403")) {
                // Shows a dialog only while the activity is not finishing; codes 100 and 102 and
                // coaching organisations get a plain alert.
                if (!isFinishing()) {
                    if (errorCode == 100 || errorCode == 102 || userType.equals("coaching")) {
                        Utility.showAlert(LoginScreenActivity.this, applicationLevel.getLocalizedString(R.string.error, "error"), errorMessage);
                    } else {
                        new AlertDialog.Builder(LoginScreenActivity.this).setTitle(applicationLevel.getLocalizedString(R.string.authentication_error, "authentication_error"))
                                .setMessage(errorMessage)
                                .setCancelable(true)
                                .setPositiveButton(applicationLevel.getLocalizedString(R.string.signup, "signup"), (dialog, which) -> {
                                    dialog.dismiss();
                                    Intent signUpIntent = new Intent(LoginScreenActivity.this, UserSignUpActivity.class);
                                    signUpIntent.putExtra("IS_CART_READY", cartReady);
                                    signUpIntent.putExtra("BOOK_ENTITY_FLAG", bookEntityFlag);
                                    signUpIntent.putExtra("GO_TO_TAB", goToTab);
                                    if (courseWebUrl != null) {
                                        signUpIntent.putExtra("COURSE_WEB_URL", courseWebUrl);
                                    }
                                    startActivity(signUpIntent);
                                })
                                .setNegativeButton(applicationLevel.getLocalizedString(R.string.try_again, "try_again"), (dialog, which) -> {
                                    dialog.dismiss();
                                })
                                .show();
                    }
                } else {
                    Toast.makeText(LoginScreenActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                }

            } else
                Toast.makeText(LoginScreenActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();

        }

    }

    // Registers every second-level sub-directory as a downloaded entry; returns whether any was found.
    private boolean registerDownloadedContent(File dir) {
        // Becomes true only once a second-level directory is registered.
        boolean alteredDownload = false;
        File[] dirs = dir.listFiles();
        for (File folder : dirs) {
            if (folder.isDirectory()) {
                File[] sampleDirs = folder.listFiles();
                // Every first-level directory is recorded as a course id, even one with no
                // sub-directories. E.g. dir/c1/{} and dir/c2/{s} add ids c1 and c2 and one entry
                // (c2, s), and return true.
                preferences.addDownloadedCourseId(folder.getName());
                for (File sampleFile : sampleDirs) {
                    if (sampleFile.isDirectory()) {
                        // Each nested directory is recorded as an entry with status "DOWNLOADED"
                        // under its parent folder's name.
                        DownloadHelper.addDownloadEntry(preferences, folder.getName(), sampleFile.getName(), "DOWNLOADED", -1);
                        alteredDownload = true;
                    }
                }
            }
        }
        return alteredDownload;
    }

    /**
     * Facebook login results arrive through this callback, while Google results come through
     * activityLauncher.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forward result to the Facebook callback manager
        if (facebookCallbackManager != null)
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Singletons are fetched first because the SSO check and the extras below need
        // preferences.
        applicationLevel = ApplicationLevel.getInstance();
        preferences = SessionManager.getInstance(this);
        // When needsRefresh() is true the window is marked FLAG_SECURE, which keeps its contents
        // out of screenshots and non-secure displays.
        if (applicationLevel.needsRefresh()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        Intent intent = getIntent();
        // May be null when the caller sent no cart flag; later comparisons use
        // "true".equals(cartReady) to allow that.
        cartReady = intent.getStringExtra("IS_CART_READY");
        if (intent.hasExtra("ERROR_MESSAGE")) {
            errorMessage = intent.getStringExtra("ERROR_MESSAGE");
        }

        if (intent.hasExtra("COURSE_WEB_URL")) {
            courseWebUrl = intent.getStringExtra("COURSE_WEB_URL");
        }

        if (intent.hasExtra("GO_TO_TAB")) {
            goToTab = intent.getStringExtra("GO_TO_TAB");
        }

        if (intent.hasExtra("BOOK_ENTITY_FLAG")) {
            bookEntityFlag = intent.getBooleanExtra("BOOK_ENTITY_FLAG", false);
        }

        // With SSO on, the routing extras are handed to SSOActivity and this activity finishes
        // before any layout is set. The return is needed because the code below looks up views
        // that would not exist.
        if (preferences.getOrganisationBoolean("ssoEnabled", false)) {
            Intent loginIntent = new Intent(LoginScreenActivity.this, SSOActivity.class);
            loginIntent.putExtra("IS_CART_READY", cartReady);
            loginIntent.putExtra("GO_TO_TAB", goToTab);
            // The logout URL is only added when the caller explicitly flagged a logout.
            if (intent.hasExtra("is_logout") && intent.getBooleanExtra("is_logout", false)) {
                loginIntent.putExtra("LOGOUT_URL", preferences.getOrganisationOptionString("ssoLogoutUrl"));
            }
            // COURSE_WEB_URL is forwarded to SSO only together with bookEntityFlag.
            if (bookEntityFlag && intent.hasExtra("COURSE_WEB_URL")) {
                loginIntent.putExtra("COURSE_WEB_URL", intent.getStringExtra("COURSE_WEB_URL"));
            }
            loginIntent.putExtra("URL", preferences.getOrganisationOptionString("ssoLoginUrl"));
            startActivity(loginIntent);
            finish();
            return;
        }
        applicationLevel = ApplicationLevel.getInstance();
        setContentView(R.layout.activity_login_screen);
        // Asks for storage and phone-state permissions, with request code 1, when
        // Utility.hasPermissions reports them as not granted.
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        if (!Utility.hasPermissions(LoginScreenActivity.this, permissions))
            androidx.core.app.ActivityCompat.requestPermissions(LoginScreenActivity.this, permissions, 1);

        TextView loginLabel = findViewById(R.id.loginLabel);
        loginLabel.setText(applicationLevel.getLocalizedString(R.string.log_in, "log_in"));

        MaterialButton loginButton = findViewById(R.id.loginButton);

        LinearLayoutCompat signUpLayout = findViewById(R.id.ll_signup);
        AppCompatTextView signUpLabel = findViewById(R.id.signUpLabel);
        AppCompatTextView signUpText = findViewById(R.id.signUp_text);
        TextView instituteLogin = findViewById(R.id.institute_login_button);
        TextView recoverPassword = findViewById(R.id.forgotPassword);
        LinearLayout socialLoginSignUpSeparator = findViewById(R.id.login_signup_seperator);
        passwordField = findViewById(R.id.password);
        emailField = findViewById(R.id.emailId);
        emailLayout = findViewById(R.id.input_layout_email);
        passwordLayout = findViewById(R.id.input_layout_password);

        LinearLayoutCompat socialLoginLayout = findViewById(R.id.ll_social_login);
        ImageButton googleLogin = findViewById(R.id.googleLoginButton);
        ImageButton facebookLogin = findViewById(R.id.fbLoginButton);

        // Keyboard action id 6 on the password field submits the form; returning false for other
        // actions leaves them to default handling.
        passwordField.setOnEditorActionListener((v, id, event) -> {
            if (id == 6) {
                attemptLogin();
                return true;
            }
            return false;
        });

        // The social login row is hidden while the soft keyboard is up and shown again when it
        // closes.
        KeyboardVisibilityListener.register(LoginScreenActivity.this, (visible) -> {
            updateSocialLoginVisibility(socialLoginLayout, visible);
        });

        loginButton.setText(applicationLevel.getLocalizedString(R.string.login, "login"));
        signUpLabel.setText(applicationLevel.getLocalizedString(R.string.signup_label, "signup_label"));
        signUpText.setText(applicationLevel.getLocalizedString(R.string.signup_, "signup_"));
        passwordField.setHint(applicationLevel.getLocalizedString(R.string.password, "password"));
        recoverPassword.setText(applicationLevel.getLocalizedString(R.string.forgotpassword, "forgotpassword"));
        emailField.setHint(applicationLevel.getLocalizedString(R.string.email, "email"));

        // Each edit re-runs the matching validator, so an error shown by attemptLogin clears as
        // soon as the field is fixed.
        emailField.addTextChangedListener(new FieldTextWatcher(emailField));
        passwordField.addTextChangedListener(new FieldTextWatcher(passwordField));

        String alternateLoginSupport = preferences.getOrganisationOptionString("alternateLoginSupport");
        // Alternate login replaces the email hint and sets emailLabel, which changes validation
        // and the login id format.
        if (alternateLoginSupport.equalsIgnoreCase("true")) {
            emailLabel = applicationLevel.getLocalizedString(R.string.email, "email") + "/" + preferences.getOrganisationOptionString("altLoginDispName");
            emailField.setHint(emailLabel);
        }
        // The separator starts hidden and is shown only when Google (flag plus a non-empty client
        // id) or Facebook login is enabled.
        socialLoginSignUpSeparator.setVisibility(View.GONE);
        if (preferences.getOrganisationOptionString("loginWithGoogle").equalsIgnoreCase("true")) {
            if (!TextUtils.isEmpty(preferences.getOrganisationOptionString("googleLoginClientIdAndroid"))) {
                googleLogin.setVisibility(View.VISIBLE);
                setupGoogleLogin();
                socialLoginSignUpSeparator.setVisibility(View.VISIBLE);
            }
        }
        if (preferences.getOrganisationOptionString("loginWithFb").equalsIgnoreCase("true")) {
            facebookLogin.setVisibility(View.VISIBLE);
            socialLoginSignUpSeparator.setVisibility(View.VISIBLE);
            setupFacebookLogin();
        }
        // The institute login entry is hidden here even though its click handler is wired below.
        instituteLogin.setVisibility(View.GONE);

        TextView additionalRemarks = findViewById(R.id.additional_remark);
        // The extra remark is shown only when the packageName resource contains the given marker
        // text.
        if(getResources().getString(R.string.packageName).contains("sampletutors")){
            additionalRemarks.setVisibility(View.VISIBLE);
        }else {
            additionalRemarks.setVisibility(View.GONE);
        }
        userType = preferences.getOrganisationType();
        // Coaching organisations get no sign-up link and always land on the default library,
        // overriding any GO_TO_TAB extra. Course platforms fall back to the landing screen only
        // when no tab was given.
        if (preferences.getOrganisationType().equals("coaching")) {
            signUpLayout.setVisibility(View.GONE);
            socialLoginSignUpSeparator.setVisibility(View.GONE);
            goToTab = Utility.getDefaultLibrary(this);
        } else {
            if ((goToTab == null || goToTab.isEmpty()) && preferences.isCoursePlatform())
                goToTab = Utility.getLandingScreen(this);
        }

        loginButton.setOnClickListener(this::onLoginClick);
        googleLogin.setOnClickListener(this::onGoogleLoginClick);
        facebookLogin.setOnClickListener(this::onFacebookLoginClick);
        instituteLogin.setOnClickListener(this::onInstituteLoginClick);
        recoverPassword.setOnClickListener(this::onForgotPasswordClick);
        signUpLayout.setOnClickListener(this::onSignUpClick);

        // Shows an error passed in by the caller, for example from a screen that sent the user
        // back to log in.
        if (errorMessage != null && errorMessage.length() > 0) {
            Utility.showAlert(LoginScreenActivity.this, applicationLevel.getLocalizedString(R.string.error, "error"), errorMessage);
        }
    }

    /**
     * Static because it only touches the view it is given; GONE also frees the row's space while
     * typing.
     */
    private static void updateSocialLoginVisibility(LinearLayoutCompat socialLoginLayout, boolean isKeyboardVisible) {
        Log.d("keyboard", "keyboard visible: " + isKeyboardVisible);
        socialLoginLayout.setVisibility(isKeyboardVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * The chooser's result returns through activityLauncher to onGoogleResult.
     */
    private void onGoogleLoginClick(View view) {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        activityLauncher.launch(signInIntent);
    }

    /**
     * The outcome reaches the callback registered in setupFacebookLogin through onActivityResult.
     */
    private void onFacebookLoginClick(View view) {
        facebookLoginManager.logInWithReadPermissions(this,
                Arrays.asList(facebookPermission));
    }

    /**
     * Forwards the cart and book flags, but not goToTab or the course URL, and closes this screen.
     */
    private void onInstituteLoginClick(View view) {
        Intent intent = new Intent(LoginScreenActivity.this, InstituteUserLoginActivity.class);
        intent.putExtra("IS_CART_READY", cartReady);
        intent.putExtra("BOOK_ENTITY_FLAG", bookEntityFlag);
        startActivity(intent);
        finish();
    }

    private void onLoginClick(View view) {
        attemptLogin();
    }

    /**
     * Checks connectivity before starting the reset request; without a connection only a toast is
     * shown.
     */
    private void sendPasswordReset(String email, DialogInterface dialog, int which) {
        if (Utility.isNetworkConnected(this)) {
            new ResetPasswordTask().execute(email);
        } else {
            Toast.makeText(LoginScreenActivity.this, applicationLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reset always needs a well-formed email, even when alternate login is enabled, because this
     * check ignores emailLabel.
     */
    private void onForgotPasswordClick(View view) {
        String email = emailField.getText().toString().trim();
        String errMsg = "";
        if (email.length() == 0 || !Utility.isValidEmail(email)) {
            errMsg = applicationLevel.getLocalizedString(R.string.valid_email_id_alert, "valid_email_id_alert");
        }
        if (errMsg.length() != 0) {
            Utility.showAlert(LoginScreenActivity.this, applicationLevel.getLocalizedString(R.string.error, "error"), errMsg);
            return;
        }

        // The dialog's single neutral button sends the reset; closing it with Back or by tapping
        // outside sends nothing.
        new AlertDialog.Builder(this).setTitle(applicationLevel.getLocalizedString(R.string.reset_password, "reset_password"))
                .setMessage(applicationLevel.getLocalizedString(R.string.resetpasswordconfmsg, "resetpasswordconfmsg"))
                .setCancelable(true)
                .setNeutralButton(applicationLevel.getLocalizedString(us.zoom.core.R.string.ok, "ok"), (dialog, which) -> {
                    sendPasswordReset(email, dialog, which);
                })
                .show();
    }

    /**
     * Carries all routing extras to sign-up, finishes, and plays the bottom-in/top-out transition.
     */
    private void onSignUpClick(View view) {
        Intent intent = new Intent(LoginScreenActivity.this, UserSignUpActivity.class);
        intent.putExtra("IS_CART_READY", cartReady);
        intent.putExtra("BOOK_ENTITY_FLAG", bookEntityFlag);
        intent.putExtra("GO_TO_TAB", goToTab);
        if (courseWebUrl != null) {
            intent.putExtra("COURSE_WEB_URL", courseWebUrl);
        }
        LoginScreenActivity.this.startActivity(intent);
        finish();
        overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
    }

    /**
     * Requests a password reset for the alias-prefixed email and returns "true", "500" or "false"
     * for onPostExecute.
     */
    private class ResetPasswordTask extends AsyncTask<String, Void, String> {
        String resolvedEmail = "";
        String message = "";

        @Override
        protected String doInBackground(String... params) {
            HttpResponse response = new HttpResponse("", Utility.retryCount);

            Map apiParams = new HashMap<>();

            // Course platforms use the v2 endpoint, others v1.
            String apiName = "";
            if (preferences.isCoursePlatform())
                apiName = "users/resetPassword/v2";
            else
                apiName = "users/resetPassword/v1";

            String email = preferences.getOrganisationAlias() + '-' + params[0];

            apiParams.put("email", email);

            // Unlike the login tasks, a thrown request returns "false" at once.
            try {
                response = ApiClient.post(apiName, apiParams);
            } catch (IllegalStateException | IOException e1) {
                e1.printStackTrace();
                return "false";
            }
            // Every non-200 status is reported as "500", which the UI shows as a "no user exists"
            // message.
            if (HttpURLConnection.HTTP_OK == response.getStatusCode()) {
                try {
                    JSONObject resultJson = new JSONObject(response.getBody());
                    // A status of "123" picks the valid_user_alert text, but a "message" key read
                    // later overrides it.
                    if (resultJson.has("status") && resultJson.getString("status").equals("123")) {
                        message = applicationLevel.getLocalizedString(R.string.valid_user_alert, "valid_user_alert");
                    }
                    if (resultJson.has("email")) {
                        resolvedEmail = resultJson.getString("email");
                    }
                    if (resultJson.has("message")) {
                        message = resultJson.getString("message");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "true";
            } else
                return "500";
        }

        /**
         * An existing dialog keeps its earlier message; only a newly built one shows the
         * resetting_password text.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(LoginScreenActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(applicationLevel.getLocalizedString(R.string.resetting_password, "resetting_password"));
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            String title;
            String msg;
            if (result.equals("true")) {
                if (resolvedEmail.isEmpty()) {
                    resolvedEmail = emailField.getText().toString().trim();
                }
                if (message.isEmpty()) {
                    message = applicationLevel.getLocalizedFormat(R.string.reset_password_success_msg, "reset_password_success_msg", resolvedEmail);
                }
                // If the activity is closing, the success text is shown as a toast instead of an
                // alert.
                if (isFinishing()) {
                    Toast.makeText(LoginScreenActivity.this, message, Toast.LENGTH_LONG).show();
                    return;
                }
                title = applicationLevel.getLocalizedString(R.string.reset_password, "reset_password");
                msg = message;
            } else if (result.equals("500")) {
                title = applicationLevel.getLocalizedString(R.string.error, "error");
                msg = applicationLevel.getLocalizedString(R.string.no_user_exist_msg, "no_user_exist_msg");
            } else {
                title = applicationLevel.getLocalizedString(R.string.error, "error");
                msg = applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong");
            }
            Utility.showAlert(LoginScreenActivity.this, title, msg);

        }

    }

    /**
     * Forces the soft keyboard visible for the whole window, but only when the view actually took
     * focus.
     */
    private void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Wires the Facebook flow: on success a Graph "me" request fetches only the id field, and its
     * callback starts SocialLoginTask with {"fb", id, token}.
     */
    private void setupFacebookLogin() {
        GoogleSignInHelper.logoutUser();
        facebookCallbackManager = CallbackManager.Factory.create();
        facebookLoginManager = FacebookLoginManager.getInstance();
        facebookLoginManager.registerCallback(facebookCallbackManager, new FacebookCallback<FacebookLoginResult>() {
            @Override
            public void onSuccess(FacebookLoginResult loginResult) {
                Log.d("LoginScreenActivity", "onSuccess: " + loginResult.toString());
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        (json, response) -> {
                            // A missing id or an unreadable Graph reply is only logged, so no
                            // login task starts and no message is shown.
                            try {
                                String[] params = new String[]{"fb", response.getJSONObject().getString("id"), loginResult.getAccessToken().getToken()};
                                new SocialLoginTask().execute(params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id");
                request.setParameters(parameters);
                request.executeAsync();
            }

            // Cancelling only logs; an error shows the "log in via email" toast.
            @Override
            public void onCancel() {
                Log.d("LoginScreenActivity", "onCancel: ");
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(LoginScreenActivity.this, applicationLevel.getLocalizedString(R.string.please_login_via_email, "please_login_via_email"), Toast.LENGTH_LONG).show();
                error.printStackTrace();
            }
        });

    }

    /**
     * Signs out any earlier Google session for this client id, then builds options asking for the
     * email and an id token. That id token is what SocialLoginTask sends to the server.
     */
    private void setupGoogleLogin() {
        GoogleSignInHelper.signOutGoogle(preferences.getOrganisationOptionString("googleLoginClientIdAndroid"));

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(preferences.getOrganisationOptionString("googleLoginClientIdAndroid"))
                .build();
        googleSignInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this, gso);
    }

    /**
     * Validates email and then password, checks the email format only when alternate login is off,
     * and needs a network connection. It hides the keyboard before starting LoginTask.
     */
    private void attemptLogin() {
        if (!validateEmail()) {
            return;
        }
        if (!validatePassword()) {
            return;
        }

        String email = emailField.getText().toString().trim();
        // The password is sent untrimmed, even though validatePassword checks its trimmed form.
        String password = passwordField.getText().toString();

        if (emailLabel.isEmpty() && !Utility.isValidEmail(email)) {
            emailLayout.setError(applicationLevel.getLocalizedString(R.string.valid_email_id_alert, "valid_email_id_alert"));
            focusAndShowKeyboard(emailField);
        } else if (Utility.isNetworkConnected(getApplicationContext())) {

            // Hides the keyboard from whichever view has focus; nothing is hidden when no view has
            // focus.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // perform the user login attempt.
            String[] params = new String[]{email, password};
            new LoginTask().execute(params);
        } else {
            Toast.makeText(LoginScreenActivity.this, applicationLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * An empty or whitespace-only field sets an error naming the alternate label when there is
     * one; otherwise the error is cleared and its space removed.
     */
    private boolean validateEmail() {
        if (emailField.getText().toString().trim().trim().isEmpty()) {
            String msg = "";
            if (emailLabel.length() == 0) {
                msg = applicationLevel.getLocalizedString(R.string.valid_email_id_alert, "valid_email_id_alert");
            } else {
                msg = applicationLevel.getLocalizedFormat(R.string.please_enter_post_parameter, "please_enter_post_parameter", emailLabel);
            }
            emailLayout.setError(msg);
            focusAndShowKeyboard(emailField);
            return false;
        } else {
            emailLayout.setError(null);
            emailLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Whitespace-only input counts as empty; a valid field has its error cleared and its space
     * removed.
     */
    private boolean validatePassword() {
        if (passwordField.getText().toString().trim().isEmpty()) {
            passwordLayout.setError(applicationLevel.getLocalizedString(R.string.please_enter_password, "please_enter_password"));
            focusAndShowKeyboard(passwordField);
            return false;
        } else {
            passwordLayout.setError(null);
            passwordLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Dismisses without clearing the reference, so a later task's onPreExecute finds the old
     * dialog and shows it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Drops the dialog reference so a task finishing after destruction skips the dismiss branch.
     */
    @Override
    public void onDestroy() {
        this.progressDialog = null;
        super.onDestroy();

    }

    /**
     * A result other than RESULT_OK, including the user cancelling, shows the "log in via email"
     * toast.
     */
    private void onGoogleResult(androidx.activity.result.ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK)
            handleGoogleAccount(com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(result.getData()));
        else
            Toast.makeText(LoginScreenActivity.this, applicationLevel.getLocalizedString(R.string.please_login_via_email, "please_login_via_email"), Toast.LENGTH_LONG).show();
    }

    /**
     * getResult throws ApiException when sign-in failed, and that is only logged. A missing id
     * token shows a toast; otherwise SocialLoginTask starts with {"google", token}.
     */
    private void handleGoogleAccount(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(com.google.android.gms.common.api.ApiException.class);
            String token = account.getIdToken();
            if (token == null) {
                Toast.makeText(LoginScreenActivity.this, applicationLevel.getLocalizedString(R.string.please_login_via_email, "please_login_via_email"), Toast.LENGTH_LONG).show();
            } else {
                String[] params = new String[]{"google", token};
                new SocialLoginTask().execute(params);
            }
        } catch (com.google.android.gms.common.api.ApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * One watcher per field, picking its validator by the watched view's id; only afterTextChanged
     * does any work.
     */
    private class FieldTextWatcher implements TextWatcher {

        private View view;

        private FieldTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any other id is ignored, so attaching this watcher to another field has no effect.
            int id = view.getId();
            if (id == R.id.emailId) {
                validateEmail();
            } else if (id == R.id.password) {
                validatePassword();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {

        }

    }

}
