/*
 * Adds one catalog item (video, book, course, assessment or package) to the signed-in user's
 * library on a background thread and reports the outcome on screen. onPreExecute shows a blocking
 * progress dialog. doInBackground may log in again with the saved credentials, then posts the add
 * request. onPostExecute closes the progress dialog and shows either a success dialog or an error
 * toast. actionType drives every stage: it picks the request parameter name, the endpoint suffix,
 * the progress and success text, and the screen goToLibrary opens. A successful add also logs
 * purchase events carrying the order id the server returned.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import app.network.ApiClient;
import app.network.HttpResponse;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.activity.HomeScreenActivity;
import com.galridex.reader.home.activities.HomeActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.home.HomeTab;

import org.json.JSONException;
import org.json.JSONObject;

public class AddItemTask extends AsyncTask<Void, Void, String> {
    /**
     * Held weakly so a closed screen can be collected while the request runs; each use reads it
     * again and may get null.
     */
    private WeakReference<Context> contextRef;
    /**
     * Expected values are addVideo, addBook, addCourse, addAssessment and addPackage. The whole
     * value becomes the endpoint suffix, and the text after its first three characters becomes the
     * item label.
     */
    public String actionType;

    /**
     * Filled from the ORDERID field of a successful add response, otherwise left empty, and passed
     * as the transaction id of the purchase events.
     */
    public String orderId = "";
    /**
     * When true and a session exists, doInBackground logs in again before posting the add.
     */
    private boolean loginFirst;
    private ProgressDialog progressDialog;
    private ApplicationLevel appLevel;
    private BookEntity book;
    private String itemLabel = "";
    private SessionManager session;


    public AddItemTask(Context context, boolean loginFirst, BookEntity book, String actionType) {
        this.contextRef = new WeakReference<>(context);
        this.loginFirst = loginFirst;
        this.appLevel = ApplicationLevel.getInstance();
        this.session = SessionManager.getInstance(context);
        this.book = book;
        this.actionType = actionType;
    }

    private String postAddItem() {
        // If the post below throws, this object is the one the status check reads.
        HttpResponse response = new HttpResponse("", Utility.retryCount);
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("userId", appLevel.getUserId());


        // Each type sends the item id under its own key, and an unrecognised type sends only
        // userId. Example: addCourse with book id 42 posts userId and courseId=42 to
        // /bs/users/addCourse.
        switch (actionType) {
            case "addVideo":
                requestParams.put("videoId", book.getBookId());
                break;
            case "addBook":
                requestParams.put("bookId", book.getBookId());
                break;
            case "addCourse":
                requestParams.put("courseId", book.getBookId());

                // Country is sent only when a default country is set and a code exists.
                if (session.isDefaultCountryCodeSet() && session.getCountryCode() != null) {
                    requestParams.put("country", session.getCountryCode());
                }

                // Variant courses also send pid and vid from the item's stored JSON. If vid is
                // missing, the exception is printed and pid stays in the parameters without vid.
                if (book.isProductVariant()) {
                    try {
                        JSONObject courseJsonObject = new JSONObject(book.getBookJsonObject());
                        requestParams.put("pid", courseJsonObject.getString("pid"));
                        requestParams.put("vid", courseJsonObject.getString("vid"));
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }

                // An empty string means no affiliate is stored, and the request goes out without
                // an affiliate code.
                String affJson = session.getAffiliateJson();
                if (!affJson.isEmpty()) {
                    try {
                        JSONObject affiliate = new JSONObject(affJson);

                        // Lifelong codes never expire; others expire after the given number of days
                        String affCode = null;
                        if (affiliate.has("type") && affiliate.getString("type").equalsIgnoreCase("lifelong")) {
                            affCode = affiliate.getString("affCode");
                        } else {
                            int days = affiliate.optInt("days", 1); // fallback = 1 if missing
                            // timeStamp is epoch milliseconds, and integer division floors the age
                            // to whole hours. Example: days 3 allows 72 hours, so a code stored
                            // 71.9 hours ago counts as 71 and is sent, while one stored 72 hours
                            // ago is cleared from the session and not sent.
                            long elapsedHours = (System.currentTimeMillis() - affiliate.getLong("timeStamp")) / (60 * 60 * 1000);

                            if (elapsedHours < days * 24) {
                                affCode = affiliate.getString("affCode");
                            } else {
                                session.clearAffiliateJson();
                            }
                        }

                        if (affCode != null) {
                            requestParams.put("affiliateCode", affCode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                break;
            case "addAssessment":
                requestParams.put("assessmentId", book.getBookId());
                break;
            case "addPackage":
                requestParams.put("packageId", book.getBookId());
                break;

        }

        try {
            // The path ends with the action type itself, for example /bs/users/addBook.
            response = ApiClient.postRequest("/bs/users/" + actionType, requestParams);
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        }

        // Only status 200 counts as success; onPostExecute compares the returned "true" or "false"
        // string.
        if (response.getStatusCode() == 200) {

            try {
                JSONObject jsonObject = new JSONObject(response.getBody());
                // orderId is read before trackPurchase runs so the purchase events can carry it.
                this.orderId = jsonObject.optString("ORDERID", "");
            } catch (JSONException je) {
                je.printStackTrace();
            }

            // Track the added item as a purchase
            trackPurchase();

            // Reached even when the body is not valid JSON; orderId then stays empty and the add
            // still reports success.
            return "true";
        } else {
            return "false";
        }
    }

    /**
     * Logs in again with the stored credentials or SSO token and refreshes the application-level
     * ids and tokens. It returns "true" only when login returns 200, the returned _id equals the
     * stored organisation id, a user fetch runs, and that fetch returns 200; in that case the user
     * JSON in the session is replaced. A JSONException from a missing login field propagates to
     * the caller.
     */
    private String loginAndFetchUser() throws JSONException {
        Utility.isOffline = false;
        appLevel.setOrganisationId(session.getOrganisationId());
        boolean ssoEnabled = false;

        HashMap<String, String> userDetail = session.getLoginCredentials();

        HttpResponse response = new HttpResponse("", Utility.retryCount);
        Map<String, String> requestBody = new HashMap<>();

        // These values replace the organisation id just taken from the session, using the stored
        // credential map.
        appLevel.setOrganisationId(userDetail.get("organisation_id"));
        appLevel.setUserId(userDetail.get("user_id"));

        if (session.getOrganisationBoolean("ssoEnabled", false)) {
            ssoEnabled = true;
            // With SSO on and no token stored, it returns before any request is sent.
            if (session.getSsoToken().isEmpty()) {
                return "false";
            } else {
                requestBody.put("email", session.getSsoToken());
                requestBody.put("password", "");
                requestBody.put("group", "SSOTOKEN");
            }
        } else {
            requestBody.put("email", userDetail.get("email"));
            requestBody.put("password", userDetail.get("password"));
        }

        requestBody.put("app", "android");
        requestBody.put("deviceId", Utility.getInstallId(appLevel.getApplicationContext()));
        requestBody.put("model", appLevel.getAppVersion());
        requestBody.put("osversion", appLevel.getDeviceIdentifier());

        // Include publisher id (pubid) if we have one
        String pubId = session.getInstitutePubId();
        // An empty pubId is left out of the request.
        if (pubId.length() > 0) {
            requestBody.put("pubId", pubId);
        }

        try {
            response = ApiClient.postRequest("login", requestBody);
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        }

        if (response.getStatusCode() == 200) {
            //Success
            String responseString = response.getBody();
            JSONObject jsonResponse = new JSONObject(responseString);

            String organisationIdResponse = jsonResponse.getString("_id");
            // The login counts only when the returned _id matches the stored organisation id; the
            // ids and tokens are set only in that case.
            if (organisationIdResponse.equals(userDetail.get("organisation_id"))) {
                appLevel.setOrganisationId(jsonResponse.getString("_id"));
                appLevel.setUserId(jsonResponse.getString("userId"));
                appLevel.setSessionToken(jsonResponse.getString("authToken"));
                appLevel.setMicroToken(jsonResponse.optString("microserviceAuthToken"));
                // The user record is fetched under SSO, or when the stored user's email differs
                // from the credential email. Otherwise the method returns "false", even though the
                // tokens above have already been set.
                if (ssoEnabled || !session.getUserField("email").equalsIgnoreCase(userDetail.get("email"))) {
                    requestBody.clear();
                    HttpResponse getUser = new HttpResponse("", Utility.retryCount);
                    if (ssoEnabled) {
                        // Under SSO the request carried a token instead of an email, so the email
                        // comes from the login response.
                        requestBody.put("email", jsonResponse.getString("userEmail"));
                    } else {
                        requestBody.put("email", userDetail.get("email"));
                    }

                    try {
                        getUser = ApiClient.getRequest("/user/get", requestBody);
                    } catch (IllegalStateException | IOException e) {
                        e.printStackTrace();
                    }

                    if (getUser.getStatusCode() == 200) {
                        JSONObject jsonObject = new JSONObject(getUser.getBody());
                        session.setUserJson(jsonObject.toString());
                        return "true";
                    } else {
                        return "false";
                    }
                } else {
                    return "false";
                }
            } else {
                return "false";
            }


        } else {
            return "false";
        }

    }

    /**
     * Finishes the current screen and restarts home as the root of a new task, opening the
     * library tab (HomeActivity's, or HomeScreenActivity's e-books).
     */
    private void goToLibrary(DialogInterface dialog, int which) {
        ((Activity) contextRef.get()).finish();
        // The finish call above casts the context to Activity, so this handler needs an Activity
        // context.
        dialog.dismiss();
        Intent intenthome = new Intent(contextRef.get(), HomeActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK.
        intenthome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intenthome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String gotoTab = "GO_TO_TAB";
        String gotoTabName = HomeTab.LIBRARY.name();
        // Video, course and assessment send GO_TO_TAB only. Every other type opens the home that
        // lists e-books, on its "My eBooks" section (the title it reads), with GO_TO_SUB_TAB set to "All eBooks".
        switch (actionType) {
            case "addVideo":
            case "addCourse":
            case "addAssessment":
                break;
            default:
                intenthome.setClass(contextRef.get(), HomeScreenActivity.class);
                intenthome.putExtra(gotoTab, "My eBooks");
                gotoTab = "GO_TO_SUB_TAB";
                gotoTabName = "All eBooks";
                break;
        }
        // Writes whichever key and value the switch left. Example: addVideo starts HomeActivity
        // with GO_TO_TAB=LIBRARY, while addBook starts HomeScreenActivity with GO_TO_TAB="My
        // eBooks" and GO_TO_SUB_TAB="All eBooks".
        intenthome.putExtra(gotoTab, gotoTabName);
        contextRef.get().startActivity(intenthome);
    }

    /**
     * Handler for the Later button; it only closes the dialog.
     */
    private static void dismissAlert(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Logs the added item as a purchase event.
     */
    private void trackPurchase() {
        // Tracking is skipped when there is no book.
        if (book == null || contextRef == null) return;

        String currencyCode = session.getOrganisationCountryCode();

        // Create item bundle in the format expected by tracker
        Bundle item = new Bundle();
        // This one item bundle, with quantity 1, goes both to the tracker call and into the items
        // array of the plain purchase event below.
        item.putString("item_id", book.getBookId());
        item.putString("item_name", book.getTitle());
        item.putString("item_category", book.getCategory());
        // getPrice must hold a number; otherwise parseDouble throws NumberFormatException, and
        // nothing in this class catches it.
        item.putDouble("price", Double.parseDouble(book.getPrice()));
        item.putString("currency", currencyCode);
        item.putInt("quantity", 1);


        // Track purchase event with the item bundles
        AnalyticsTracker.instance.logPurchase(
            new Bundle[]{item}, // Passing an array of Bundles
            currencyCode,
            String.valueOf(book.getPrice()),
            null,
            orderId,
            true,
            null, null, null, null, null, null, null, null, null, null
        );

        // Also track with standard purchase event
        Bundle purchaseParams = new Bundle();
        purchaseParams.putString("currency", currencyCode);
        purchaseParams.putParcelableArray("items", new Bundle[]{item});
        purchaseParams.putDouble("value", Double.parseDouble(book.getPrice()));
        purchaseParams.putString("transaction_id", orderId);

        // The plain purchase event carries the same currency, price and order id as the tracker
        // call.
        AnalyticsLogger.logEvent(contextRef.get(), purchaseParams, "purchase");
    }

    @Override
    protected String doInBackground(Void... params) {
        // The re-login runs only when it was requested and a session exists. Its result is not
        // checked, so the add is posted either way, and a JSONException from the login response is
        // printed and ignored.
        if (loginFirst && session.isLoggedIn()) {
            try {
                loginAndFetchUser();
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
        return postAddItem();
    }

    @Override
    protected void onPostExecute(final String result) {
        try {
            // Dismissing a dialog whose window is already gone can throw IllegalArgumentException,
            // which is swallowed; the field is cleared in every case.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // Ignore
        } finally {
            progressDialog = null;
        }

        if (result.equals("true")) {
            Context successCtx = contextRef.get();
            // No dialog is shown when the screen is gone or finishing, because an AlertDialog
            // needs a live window.
            if (successCtx == null || (successCtx instanceof Activity && ((Activity) successCtx).isFinishing())) {
                return;
            }
            String successMessage = "";
            // Case order has no effect here: default covers addPackage and any unknown type with
            // the Package label, and addBook keeps an empty message.
            switch (actionType) {
                case "addAssessment":
                    successMessage = appLevel.getLocalizedFormat(R.string.adding_item_to_library_msg,
                            "adding_item_to_library_msg", "Assessment");
                    break;
                case "addBook":
                    break;
                default:
                    successMessage = appLevel.getLocalizedFormat(R.string.adding_item_to_library_msg,
                            "adding_item_to_library_msg", "Package");
                    break;

                case "addVideo":
                    successMessage = appLevel.getLocalizedFormat(R.string.adding_item_to_library_msg,
                            "adding_item_to_library_msg", "Video");
                    break;
                case "addCourse":
                    // Courses use the localized course label, matching the progress text set in
                    // onPreExecute.
                    successMessage = appLevel.getLocalizedFormat(R.string.adding_item_to_library_msg,
                            "adding_item_to_library_msg", contextRef.get().getString(R.string.course_label));
                    break;

            }
            String dialogMessage = successMessage;
            // The positive button opens the library through goToLibrary; the negative button only
            // closes the dialog.
            new AlertDialog.Builder(contextRef.get())
                    .setTitle(appLevel.getLocalizedString(R.string.success,"success"))
                    .setMessage(dialogMessage)
                    .setCancelable(true)
                    .setPositiveButton(appLevel.getLocalizedString(R.string.gotolibrary,"gotolibrary"), (dialog, which) -> goToLibrary(dialog, which))
                    .setNegativeButton(appLevel.getLocalizedString(R.string.later,"later"), (dialog, which) -> dismissAlert(dialog, which))
                    .show();

        } else {
            // The failure path only needs a live context to show the toast.
            Context ctx = contextRef.get();
            if (ctx != null) {
                Toast.makeText(ctx, appLevel.getLocalizedString(R.string.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
        }

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Drops the first three characters, so addCourse gives Course and addVideo gives Video. An
        // actionType shorter than three characters throws StringIndexOutOfBoundsException.
        itemLabel = actionType.substring(3);

        // The dialog cannot be cancelled, so the user stays on it until onPostExecute closes it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(contextRef.get());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // Course shows the localized course label; every other type shows the raw label taken from
        // actionType.
        if (itemLabel.equalsIgnoreCase("course")) {
            progressDialog.setMessage(appLevel.getLocalizedFormat(R.string.adding_item_to_library,
                    "adding_item_to_library", contextRef.get().getString(R.string.course_label)));
        } else {
            progressDialog.setMessage(appLevel.getLocalizedFormat(R.string.adding_item_to_library,
                    "adding_item_to_library", itemLabel));
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
}
