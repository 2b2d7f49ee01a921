/*
 * Confirms a finished purchase, reports it to analytics, then signs the buyer in and sends them
 * on. onCreate reads the order details and a user JSON from the launching intent, fills the screen
 * and logs the purchase through three analytics calls. The continue button leads through
 * onContinueClicked and attemptLogin to LoginTask, which posts credentials, stores the returned
 * session data, fetches the user record and opens either the profile-completion screen or the home
 * library. The forgot-password link asks for confirmation before ResetPasswordTask posts a reset
 * request. Both tasks share the progressDialog field and the email field, and a reset answer can
 * overwrite email before the next login.
 */
package com.galridex.reader.activity;

import app.util.AnalyticsLogger;
import app.util.AnalyticsTracker;
import app.util.ParamKeys;
import app.util.SessionManager;
import app.util.SupportConfig;
import app.util.Utility;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;

import app.network.ApiClient;
import app.network.HttpResponse;

import app.home.HomeTab;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Shown after the payment of an item
public class SingleClickPostPaymentActivity extends AppCompatActivity {
    /**
     * Set in onCreate, before any click can start a task; both tasks read it on their worker
     * threads.
     */
    private SessionManager prefs;
    private ApplicationLevel appLevel;

    /**
     * Filled from the USER_JSON extra in onCreate. LoginTask receives it as params[0] and
     * ResetPasswordTask as its only param, and a reset response carrying "email" replaces it.
     */
    String email;
    /**
     * Set only when USER_JSON has a "password" key, or from the password field on continue; while
     * it is null the password field stays visible.
     */
    String password;
    /**
     * Set in onCreate from whether USER_JSON holds "password"; it picks the screen opened after
     * login and the reminder the back button shows. If parsing USER_JSON throws before that check,
     * it keeps this initial true.
     */
    private boolean showCompleteProfileAlert = true;
    /**
     * Shared by both tasks: each creates it lazily in onPreExecute, and onPostExecute nulls it
     * after dismissing, so the next task builds a fresh one with its own message.
     */
    private ProgressDialog progressDialog;
    private EditText passwordField;

    /**
     * Hides the soft keyboard from whichever view holds focus, then starts LoginTask with email
     * and password as its two params. When offline it only shows a toast and sends no request.
     */
    private void attemptLogin() {
        if (Utility.isNetworkConnected(getApplicationContext())) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
            new LoginTask().execute(email, password);
        } else {
            Toast.makeText(this, appLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appLevel = ApplicationLevel.getInstance();
        // When needsRefresh is true the window gets FLAG_SECURE, which Android uses to keep its
        // contents out of screenshots and non-secure displays. It is set before setContentView, so
        // it covers the screen from its first frame.
        if (appLevel.needsRefresh())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_single_click_post_payment);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.green_button));
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(appLevel.getLocalizedString(R.string.payment_successful, "payment_successful"));
        }
        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.green_button_dark));

        prefs = SessionManager.getInstance(this);

        final TextView status = findViewById(R.id.pos_payment_status);
        final TextView msg = findViewById(R.id.payment_remark);
        TextView forgotPassword = findViewById(R.id.forgot_password);
        Button continueButton = findViewById(R.id.continue_button);
        passwordField = findViewById(R.id.password);
        final TextView orderId = findViewById(R.id.orderIdText);
        final TextView subTotal = findViewById(R.id.subTotalText);
        final TextView subTotalLabel = findViewById(R.id.subTotalLabel);

        subTotalLabel.setText(appLevel.getLocalizedString(R.string.amount, "amount"));
        continueButton.setText(appLevel.getLocalizedString(R.string.continue_label, "continue_label"));
        forgotPassword.setHint(appLevel.getLocalizedString(R.string.forgotpassword, "forgotpassword"));

        Intent incomingIntent = getIntent();
        final String orderIdStr = incomingIntent.getStringExtra("ORDER_ID");
        final String subTotalStr = incomingIntent.getStringExtra("SUB_TOTAL");
        orderId.setText(orderIdStr);
        subTotal.setText(subTotalStr);
        status.setText(incomingIntent.getStringExtra("MESSAGE"));

        try {
            JSONObject userObject = new JSONObject(incomingIntent.getStringExtra("USER_JSON"));

            // Prefers "email" and falls back to "userEmail". If neither exists, getString throws
            // and the catch below runs before password is read, so email and password stay null
            // and showCompleteProfileAlert keeps its initial true.
            email = userObject.has("email") ? userObject.getString("email") : userObject.getString("userEmail");

            if (userObject.has("password")) {
                showCompleteProfileAlert = true;
                password = userObject.getString("password");
            } else {
                showCompleteProfileAlert = false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The organisation's supportEmailBCC option, when non-empty, overrides the built-in
        // support address shown in the message.
        String supportEmail = prefs.getOrganisationOptionString("supportEmailBCC");

        if (supportEmail.isEmpty())
            supportEmail = SupportConfig.supportEmail;

        msg.setText(appLevel.getLocalizedFormat(R.string.post_payment_support_msg2, "post_payment_support_msg2", email, supportEmail));
        // A password from USER_JSON means no prompt is needed: the field and the forgot link are
        // hidden and the button relabelled, and onContinueClicked then skips reading the field
        // because it is no longer visible.
        if (password != null) {
            forgotPassword.setVisibility(View.GONE);
            passwordField.setVisibility(View.GONE);
            continueButton.setText(appLevel.getLocalizedString(R.string.click_to_continue, "click_to_continue"));
        }
        continueButton.setOnClickListener(v -> onContinueClicked(v));

        forgotPassword.setOnClickListener(view -> {
            showResetPasswordDialog(view);
        });

        // The single ITEMS bundle is wrapped in a one-element array, and the payable amount is
        // passed as a string of the double, so 499.0 becomes "499.0". Missing double extras
        // default to 0.0 and missing boolean extras to false.
        AnalyticsTracker.instance.trackPurchase(new Bundle[]{incomingIntent.getBundleExtra("ITEMS")},
                prefs.getOrganisationCountryCode(),
                String.valueOf(incomingIntent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0)),
                null,
                orderIdStr,
                Boolean.TRUE,
                null,
                getIntent().getStringExtra(ParamKeys.instance.getMembershipId()),
                getIntent().getStringExtra(ParamKeys.instance.getCourseId()),
                getIntent().getStringExtra(ParamKeys.instance.getPackageId()),
                getIntent().getStringExtra(ParamKeys.instance.getItemPurchasedType()),
                getIntent().getDoubleExtra(ParamKeys.instance.getFinalPrice(), 0.0),
                getIntent().getDoubleExtra(ParamKeys.instance.getAmountSaved(), 0.0),
                getIntent().getBooleanExtra(ParamKeys.instance.getWalletCoinsApplied(), false),
                getIntent().getBooleanExtra(ParamKeys.instance.getPromoCodeApplied(), false),
                getIntent().getStringExtra(ParamKeys.instance.getPlanType())
        );


        // The same purchase in the logEvent parameter shape: currency from the organisation's
        // country code, the items array, value as a double and the order id as transaction_id.
        Bundle bundle = new Bundle();
        bundle.putString("currency", prefs.getOrganisationCountryCode());
        bundle.putParcelableArray("items", new Bundle[]{incomingIntent.getBundleExtra("ITEMS")});//array of items
        bundle.putDouble("value", incomingIntent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0));
        bundle.putString("transaction_id", orderIdStr);

        AnalyticsLogger.logEvent(this, bundle, "purchase");

        // Converts the one item bundle into a one-element JSON array for the Segment event,
        // renaming item_id to courseId, item_name to courseName and price to value.
        Bundle singleItemBundle = incomingIntent.getBundleExtra("ITEMS");
        JSONArray itemsArray = new JSONArray();
        try {
            JSONObject itemObj = new JSONObject();
            itemObj.put("courseId", singleItemBundle.getString("item_id"));
            itemObj.put("courseName", singleItemBundle.getString("item_name"));
            itemObj.put("value", singleItemBundle.getDouble("price"));
            itemsArray.put(itemObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The Segment event is sent only when analytics is enabled in appLevel; the two purchase
        // reports above it are sent regardless.
        if (appLevel.isAnalyticsEnabled()) {
            Analytics.with(this).track("purchase_completed", new Properties().putValue("items", itemsArray).putValue
                    ("transaction_id", orderIdStr));
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back never leaves this screen. It only shows a
        // reminder: the profile text when a password came with the order, and the enter-password
        // text otherwise.
        if (showCompleteProfileAlert) {
            Toast.makeText(this, appLevel.getLocalizedString(R.string.complete_profile_alert, "complete_profile_alert"), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, appLevel.getLocalizedString(R.string.enter_password_alert, "enter_password_alert"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts a password-reset request for the email given as its single param and reports the
     * outcome in a dialog. doInBackground returns "true" on HTTP 200, "500" on any other status
     * and "false" when the request throws.
     */
    private class ResetPasswordTask extends AsyncTask<String, Void, String> {

        /**
         * Text for the success dialog. When it is empty, onPostExecute falls back to the localized
         * success message built from email.
         */
        String message = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog is created only when none is held, so an instance still held keeps its
            // earlier message. Cancel is disabled so the spinner stays up while the request runs.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(SingleClickPostPaymentActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(appLevel.getLocalizedString(R.string.resetting_password, "resetting_password"));
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            HttpResponse httpResponse = new HttpResponse("", Utility.ENCODING);
            Map<String, String> queryParams = new HashMap<>();

            String urlSuffix;
            // Course platforms use the v2 endpoint and all others v1.
            if (prefs.isCoursePlatform())
                urlSuffix = "users/resetPassword/v2";
            else
                urlSuffix = "users/resetPassword/v1";

            final String alias = prefs.getOrganisationAlias() + "-";
            queryParams.put("email", alias + params[0]);

            try {
                httpResponse = ApiClient.post(urlSuffix, queryParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
                return "false";
            }

            // On 200 the body is optional: parse failures are only printed and the result is still
            // "true". A status of "123" selects the valid-user text, but a "message" key is read
            // afterwards and replaces it. An "email" key replaces the activity's email, which the
            // success text and later logins use.
            if (httpResponse.getStatusCode() == 200) { //success
                try {
                    JSONObject responseObj = new JSONObject(httpResponse.getBody());
                    if (responseObj.has("status") && responseObj.getString("status").equals("123")) {
                        message = appLevel.getLocalizedString(R.string.valid_user_alert, "valid_user_alert");
                    }
                    if (responseObj.has("email")) {
                        email = responseObj.getString("email");
                    }
                    if (responseObj.has("message")) {
                        message = responseObj.getString("message");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return "true";
            } else {
                // Any non-200 status, server errors included, maps to "500" and is shown as the
                // no-user message.
                return "500";
            }
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);

            // Dismisses and clears the shared dialog only if it is showing; a held but hidden
            // dialog stays referenced.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

            String dialogTitle;
            String dialogMsg;

            if (res.equals("true")) {
                dialogTitle = appLevel.getLocalizedString(R.string.reset_password, "reset_password");
                if (message.isEmpty()) {
                    message = appLevel.getLocalizedFormat(R.string.reset_password_success_msg, "reset_password_success_msg", email);
                }
                dialogMsg = message;

                // When the activity is finishing, a toast replaces the alert, since an alert needs
                // a live activity window.
                if (!isFinishing()) {
                    Utility.showAlert(SingleClickPostPaymentActivity.this, dialogTitle, dialogMsg);
                } else {
                    Toast.makeText(SingleClickPostPaymentActivity.this, message, Toast.LENGTH_LONG).show();
                }
            } else {
                // Both branches pick the same error title; only the message differs: "500" gives
                // the no-user text and "false" the generic failure text.
                if (res.equals("500"))
                    dialogTitle = appLevel.getLocalizedString(R.string.error, "error");
                else
                    dialogTitle = appLevel.getLocalizedString(R.string.error, "error");

                if (res.equals("500"))
                    dialogMsg = appLevel.getLocalizedString(R.string.no_user_exist_msg, "no_user_exist_msg");
                else
                    dialogMsg = appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong");

                Utility.showAlert(SingleClickPostPaymentActivity.this, dialogTitle, dialogMsg);
            }

        }
    }

    /**
     * Closes the reset confirmation when No is pressed.
     */
    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * When the field is visible it requires a non-empty typed password and stores it in password
     * before logging in. An empty field shows a toast and stops.
     */
    private void onContinueClicked(View view) {
        // The field shows unless the order's answer carried the password; what is typed in it is read on every try.
        if (passwordField.getVisibility() == View.VISIBLE) {
            String pwd = passwordField.getText().toString();
            if (pwd.isEmpty()) {
                Toast.makeText(this, appLevel.getLocalizedString(R.string.please_enter_password, "please_enter_password"), Toast.LENGTH_SHORT).show();
                return;
            } else {
                password = pwd;
            }
        }
        attemptLogin();
    }

    /**
     * Yes on the reset confirmation: when online it closes the dialog and starts ResetPasswordTask
     * with the current email; offline it only shows a toast.
     */
    private void onResetConfirmed(DialogInterface dialog, int id) {
        if (Utility.isNetworkConnected(this)) {
            dialog.dismiss();
            new ResetPasswordTask().execute(email);
        } else {
            Toast.makeText(this, appLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Cancelable confirmation: No goes to dismissDialog and Yes to onResetConfirmed, so no reset
     * request is sent without confirmation.
     */
    private void showResetPasswordDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(appLevel.getLocalizedString(R.string.reset_password, "reset_password"))
                .setMessage(appLevel.getLocalizedString(R.string.resetpasswordconfmsg, "resetpasswordconfmsg"))
                .setCancelable(true)
                .setNegativeButton(appLevel.getLocalizedString(R.string.no, "no"), (dialog, id) -> dismissDialog(dialog, id))
                .setPositiveButton(appLevel.getLocalizedString(R.string.yes, "yes"), (dialog, id) -> onResetConfirmed(dialog, id));
        builder.show();
    }

    /**
     * Signs in with either the stored SSO token or the alias-prefixed email and password, then
     * loads the user record. doInBackground returns "true", "false", "403", "404" or "login", and
     * onPostExecute maps each one to navigation or a message.
     */
    private class LoginTask extends AsyncTask<String, String, String> {

        /**
         * Starts as an empty response, so the status checks below still have an object to read
         * when the login post throws.
         */
        HttpResponse httpResponse = new HttpResponse("", Utility.ENCODING);
        String errorMessage;
        String userEmail = "";
        String loginPassword = "";
        /**
         * errorCode and errorMessage are filled only from a 403 body.
         */
        int errorCode = 0;
        boolean ssoEnabled = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(SingleClickPostPaymentActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(appLevel.getLocalizedString(R.string.loading, "loading"));
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            Map<String, String> queryParams = new HashMap<>();

            // With the organisation's ssoEnabled option, the stored SSO token goes in the email
            // slot with a blank password and group SSOTOKEN, and params are ignored. An empty
            // token returns "login", which onPostExecute handles with the generic failure toast.
            if (prefs.getOrganisationBoolean("ssoEnabled", false)) {
                ssoEnabled = true;
                loginPassword = "";
                if (prefs.getSsoToken().isEmpty()) {
                    return "login";
                }
                queryParams.put("email", prefs.getSsoToken());
                queryParams.put("password", "");
                queryParams.put("group", "SSOTOKEN");
            } else {
                // Prefixes the alias the same way as the reset request. setEmail2 stores the
                // prefixed address before the request is sent, so it is saved even if the login
                // fails.
                final String alias = prefs.getOrganisationAlias() + "-";
                userEmail = alias + params[0];
                prefs.setEmail2(userEmail);
                loginPassword = params[1];
                queryParams.put("email", userEmail);
                queryParams.put("password", params[1]);
            }

            // Device details sent with every login, as passed here: model carries the app version
            // and osversion the device identifier. pubId is added only when the institute has one.
            queryParams.put("app", "android");
            queryParams.put("model", appLevel.getAppVersion());
            queryParams.put("deviceId", Utility.getInstallId(SingleClickPostPaymentActivity.this));
            queryParams.put("osversion", appLevel.getDeviceIdentifier());
            if (prefs.getInstitutePubId().length() > 0) {
                queryParams.put("pubId", prefs.getInstitutePubId());
            }

            try {
                httpResponse = ApiClient.post("login", queryParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            try {
                // getString throws for a missing "_id", "userId" or "authToken", which lands in
                // the catch that returns "false". microserviceAuthToken uses optString, so a
                // missing value becomes an empty string.
                if (httpResponse.getStatusCode() == 200) { //success
                    JSONObject responseObj = new JSONObject(httpResponse.getBody());
                    if (responseObj.has("userEmail")) {
                        userEmail = responseObj.getString("userEmail");
                    }
                    appLevel.setOrganisationId(responseObj.getString("_id"));
                    appLevel.setUserId(responseObj.getString("userId"));
                    appLevel.setSessionToken(responseObj.getString("authToken"));
                    appLevel.setMicroToken(responseObj.optString("microserviceAuthToken"));
                    if (responseObj.has("communityToken")) {
                        appLevel.setCommunityToken(responseObj.optString("communityToken"));
                    }
                    if (responseObj.has("booksLastReadLocation"))
                        prefs.setLastReadLocationOnline(responseObj.getJSONObject("booksLastReadLocation").toString());
                    // Books take precedence: downloadedCourses is read only when the response has
                    // no downloadedBooks.
                    if (responseObj.has("downloadedBooks")) {
                        prefs.setDownloadedBooksCount(responseObj.getJSONArray("downloadedBooks").toString());
                        prefs.syncDownloadedBooks(SingleClickPostPaymentActivity.this, responseObj.getString("userId"));
                    } else if (responseObj.has("downloadedCourses")) {
                        prefs.setDownloadedCoursesCount(responseObj.getJSONArray("downloadedCourses").toString());
                    }

                    // Under SSO the saved email comes only from the response, or is empty, and
                    // loginPassword is blank.
                    if (ssoEnabled) {
                        if (responseObj.has("userEmail")) {
                            userEmail = responseObj.getString("userEmail");
                        } else {
                            userEmail = "";
                        }
                    }

                    prefs.saveLoginDetails(userEmail, loginPassword, responseObj
                            .optString("phone", ""), "", appLevel.getUserId(),
                            appLevel.getSessionId());

                    // Runs on this worker thread before the user fetch. Its failures are only
                    // printed, so login continues without a registered token.
                    registerFcmToken(prefs.getFcmToken());

                    // Cleared so the user/getById request carries none of the login fields. The
                    // response is replaced so that a throwing get leaves a fresh empty object
                    // rather than the login reply.
                    queryParams.clear();
                    httpResponse = new HttpResponse("", Utility.ENCODING);

                    try {
                        httpResponse = ApiClient.get("user/getById", queryParams);
                    } catch (IllegalStateException | IOException e) {
                        e.printStackTrace();
                    }

                    // "true" needs both calls to succeed. If the login worked but the user fetch
                    // failed, the result is "false", although the session data above is already
                    // saved.
                    if (httpResponse.getStatusCode() == 200) {
                        JSONObject userResObj = new JSONObject(httpResponse.getBody());
                        prefs.setUserJson(userResObj.toString());
                        return "true"; //the case of login success and api call get user success
                    } else {
                        return "false";
                    }
                } else if (httpResponse.getStatusCode() == 403) {
                    // Reads message and errorCode from the body. A body lacking either throws into
                    // the catch and becomes "false".
                    JSONObject responseObj = new JSONObject(httpResponse.getBody());
                    errorMessage = responseObj.getString("message");
                    errorCode = new JSONObject(httpResponse.getBody()).getInt("errorCode");
                    return "403";
                } else if (httpResponse.getStatusCode() == 404) {
                    return "404";
                } else {
                    return "false";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);

            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

            // On success it opens profile completion when a password came with the order.
            // Otherwise it opens the home screen on the library tab with NEW_TASK and CLEAR_TASK,
            // removing earlier screens. This screen finishes in both cases.
            if (res.equals("true")) {
                Intent intent = null;
                if (showCompleteProfileAlert)
                    intent = new Intent(SingleClickPostPaymentActivity.this, CompleteUserDetailsActivity.class);
                else {
                    intent = new Intent(SingleClickPostPaymentActivity.this, HomeActivity.class);
                    intent.putExtra("GO_TO_TAB", HomeTab.LIBRARY.name());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }

                startActivity(intent);
                finish();
            } else {
                // 404 shows the wrong-password toast. For 403, an alert appears only for error
                // codes 100, 101 or 102 and only while the activity is not finishing. Any other
                // result, "false" and "login" included, gives the generic toast.
                if (res.equals("404"))
                    Toast.makeText(SingleClickPostPaymentActivity.this, appLevel.getLocalizedString(R.string.wrong_password2, "wrong_password2"), Toast.LENGTH_LONG).show();
                else if (res.equals("403") && !isFinishing()) {
                    if (errorCode == 100 || errorCode == 101 || errorCode == 102)
                        Utility.showAlert(SingleClickPostPaymentActivity.this, appLevel.getLocalizedString(R.string.error, "error"), errorMessage);
                } else {
                    Toast.makeText(SingleClickPostPaymentActivity.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Posts the FCM token with platform ANDROID; the response is ignored and exceptions are only
     * printed. It is called from LoginTask.doInBackground, so it runs off the main thread.
     */
    private void registerFcmToken(String fcmToken) {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("token", fcmToken);
        queryParams.put("platform", "ANDROID");
        try {
            ApiClient.post("fcm/token", queryParams);
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }


}
