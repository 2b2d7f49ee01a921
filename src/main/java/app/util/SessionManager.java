/*
 * Keeps the app's session, user profile, organisation settings and offline course and book state
 * in one private SharedPreferences file, reached through a single process-wide instance. Most
 * values are strings, and many of them hold JSON: the signed-in user under "user_json", the
 * organisation under "organisation_json", plus course reports, course validity, analytics, recent
 * books and download lists. The organisation's "response" object is parsed lazily into a cached
 * field, and most organisation getters read from that cache. Every writer shares one Editor; most
 * commit at once, while the shopping cart uses apply. Server calls for logout and for releasing
 * offline downloads run in AsyncTasks, and the logout methods wipe the session keys and then start
 * the login or organisation-switch screen.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.SwitchOrgActivity;
import com.galridex.reader.entities.MemberShipConfig;
import com.galridex.reader.entities.ShoppingCartOrderEntity;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.galridex.reader.utility.CourseDecryptManager;

import app.core.AppCore;
import app.fragments.ShoppingCartFragment;
import app.network.ApiClient;
import app.network.HttpResponse;
import app.storage.FileStore;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * There is one instance per process, obtained through getInstance. Every getter reads the same
 * preferences file, so a value written by one method is visible to every other method as soon as
 * it is committed or applied.
 */
public class SessionManager {
    /**
     * The store behind every value in this class. It is opened once in the constructor and never
     * replaced.
     */
    SharedPreferences prefs;
    /**
     * A single Editor shared by all setters. Puts pile up on it until the next commit or apply, so
     * a put that one method leaves uncommitted is written by whichever method commits next.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * This is always the application context, because getInstance passes getApplicationContext. It
     * is used to start activities from the logout flows and to read the installed version code,
     * and it outlives any screen.
     */
    private Context context;
    /**
     * Holds the cached "response" object of the stored organisation JSON. It stays null until
     * saveOrganisation sets it or a getter parses "organisation_json" on first use. Only
     * loadOrganisation and refresh set it back to null.
     */
    private JSONObject organisationResponse;
    private static SessionManager instance;
    int pendingFetchCount = 0;

    /**
     * The constructor is private, so instances come only from getInstance. The preferences file is
     * opened with MODE_PRIVATE, and the shared editor is created once here.
     */
    private SessionManager(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("kautilyaPreference", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    /**
     * The first call builds the instance from that caller's application context. Every later call
     * returns the same object and ignores its argument.
     */
    public static SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * saveLoginDetails and saveGroupLoginDetails set this flag to true, and both logout methods
     * set it to false. When the key is absent, the result is false.
     */
    public boolean isLoggedIn() {
        return prefs.getBoolean("Is_logged_in", false);
    }

    /**
     * The token is stored as its own preference. getString("loginToken") reaches it only when
     * neither the user JSON nor the organisation response has a non-empty value for that key.
     */
    public void setLoginToken(String token) {
        prefsEditor.putString("loginToken", token);
        prefsEditor.commit();
    }

    /**
     * A flag with an explicit setter and clearer. It reads false until setFirstLoggedIn runs.
     */
    public boolean isFirstLoggedIn() {
        return prefs.getBoolean("Is_first_logged_in", false);
    }

    public void clearFirstLoggedIn() {
        prefsEditor.putBoolean("Is_first_logged_in", false);
        prefsEditor.commit();
    }

    public void setFirstLoggedIn() {
        prefsEditor.putBoolean("Is_first_logged_in", true);
        prefsEditor.commit();
    }

    /**
     * Holds the alias-prefixed e-mail written by setUserEmail, or whatever setEmail2 and its
     * wrappers pass. The logout methods put null, which removes the key, so this getter then
     * returns the "" default.
     */
    public String getEmail2() {
        return prefs.getString("email_2", "");
    }

    public void setEmail2(String email) {
        prefsEditor.putString("email_2", email);
        prefsEditor.commit();
    }

    /**
     * Builds a new map on each call from six stored keys, and any missing key becomes "". The
     * password is read in its stored form and passed through CourseDecryptManager.decrypt, the
     * counterpart of the encrypt call in setPassword and saveLoginDetails. saveGroupLoginDetails
     * does not write "password", so after such a sign-in the decrypt receives whatever an earlier
     * login left, or "".
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> userDetails = new HashMap<>();
        userDetails.put("password", new CourseDecryptManager().decrypt(prefs.getString("password", "")));
        userDetails.put("email", prefs.getString("email", ""));
        userDetails.put("session_auth_tocken", prefs.getString("session_auth_tocken", ""));
        userDetails.put("phone", prefs.getString("phone", ""));
        userDetails.put("user_id", prefs.getString("user_id", ""));
        userDetails.put("organisation_id", prefs.getString("organisation_id", ""));
        return userDetails;
    }

    /**
     * Only the output of CourseDecryptManager.encrypt is stored. A new CourseDecryptManager is
     * created on each call.
     */
    public void setPassword(String password) {
        CourseDecryptManager courseDecryptManager = new CourseDecryptManager();
        String encrypted = courseDecryptManager.encrypt(password);
        prefsEditor.putString("password", encrypted);
        prefsEditor.commit();
    }

    public String getPhone() {
        return prefs.getString("phone", "");
    }

    public String getUtmSource() {
        return prefs.getString("utm_source", "");
    }

    /**
     * Parses the organisation answer, caches its "response" object, and derives flags and payment
     * fields from it, all committed together at the end. getString on "type", "_id", "name" or
     * "alias" throws JSONException when that key is missing. Because the commit comes last, this
     * method then writes nothing itself, although the cache is already replaced and the earlier
     * puts remain on the shared editor.
     */
    public boolean saveOrganisation(String organisationJson, int appVersion) throws JSONException {
        // Stays false on every path except the multi-currency branch that finds no stored country
        // code. In that case no gateway, currency or country code is written here.
        boolean cantGetCountryCode = false;
        String loginRes = organisationJson;
        JSONObject result = new JSONObject(loginRes);
        organisationResponse = result.getJSONObject("response");
        prefsEditor.putString("organisation_json", organisationJson);
        prefsEditor.putInt("app_version", appVersion);
        // This uses equals, so the type must be exactly "publisher-store", including case.
        // isCoursePlatform, by contrast, compares its type ignoring case.
        prefsEditor.putBoolean("is_publisher_store", organisationResponse.getString("type").equals("publisher-store"));
        prefsEditor.putBoolean("is_news_update", organisationResponse.optBoolean("newsUpdate", false));
        // Referral marketing is on only when learnerWallet and referralMarketing are both true. A
        // missing key counts as false, so the wallet alone never turns referral on.
        prefsEditor.putBoolean("is_referral_marketing", organisationResponse.optBoolean("learnerWallet", false) && organisationResponse.optBoolean("referralMarketing", false));
        prefsEditor.putBoolean("is_wallet", organisationResponse.optBoolean("learnerWallet", false));

        prefsEditor.putString("organisation_id", organisationResponse.getString("_id"));
        prefsEditor.putString("organisation_name", organisationResponse.getString("name"));
        prefsEditor.putString("organisation_type", organisationResponse.getString("type"));
        prefsEditor.putString("organisation_alias", organisationResponse.getString("alias"));
        // Multi-currency needs both enabling flags set to true and a "multiCurrencyValues" entry.
        // If any of these is missing, the else branch copies the organisation's top-level gateway,
        // currency and currency code instead.
        if (organisationResponse.optBoolean("multipleCurrencySupportEnabled", false) && organisationResponse.optBoolean("multiCurrencySupport", false) && organisationResponse.has("multiCurrencyValues")) {
            prefsEditor.putBoolean("is_multi_currency_support", true);
            // getCountryCode returns null rather than "" when no country was ever stored, and this
            // null test depends on that.
            String countryCode = getCountryCode();
            if (countryCode != null) {
                try {
                    JSONObject jsonObject = organisationResponse.getJSONObject("multiCurrencyValues");
                    // The entry is looked up by the stored country code. For example, with "US"
                    // stored and multiCurrencyValues {"US":{...}}, that entry's three fields are
                    // copied and the default-country flag is set. If the stored code has no entry,
                    // nothing payment-related is written, and any earlier values remain.
                    if (jsonObject.has(countryCode)) {
                        prefsEditor.putString("organisation_payment_gateway", jsonObject.getJSONObject(countryCode).optString("paymentGateway", ""));
                        prefsEditor.putString("organisation_currency_code", jsonObject.getJSONObject(countryCode).optString("currency", ""));
                        // The entry's "currencyCode" is stored under organisation_country_code,
                        // defaulting to "INR". getCurrencyCode later returns this value.
                        prefsEditor.putString("organisation_country_code", jsonObject.getJSONObject(countryCode).optString("currencyCode", "INR"));
                        prefsEditor.putBoolean("is_default_country_code", true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                cantGetCountryCode = true;
            }
        } else {
            // is_default_country_code is not reset on this branch. isDefaultCountryCodeSet still
            // reads false, because it also requires is_multi_currency_support, which is written as
            // false just above.
            prefsEditor.putBoolean("is_multi_currency_support", false);
            prefsEditor.putString("organisation_payment_gateway", organisationResponse.optString("paymentGateway", ""));
            prefsEditor.putString("organisation_currency_code", organisationResponse.optString("currency", ""));
            prefsEditor.putString("organisation_country_code", organisationResponse.optString("currencyCode", "INR"));
        }
        prefsEditor.commit();
        return cantGetCountryCode;

    }

    public void setArchivedCourseFlag() {
        prefsEditor.putBoolean("archived_course_flag", true);
        prefsEditor.commit();
    }

    public boolean isArchivedCourseFlag() {
        return prefs.getBoolean("archived_course_flag", false);
    }

    public String getSsoToken() {
        return prefs.getString("sso_token", "");
    }

    public void setSsoToken(String ssoToken) {
        prefsEditor.putString("sso_token", ssoToken);
        prefsEditor.commit();
    }

    public String getLastSyncedDate() {
        return prefs.getString("last_synced_date", "");
    }

    /**
     * Stores the current time in milliseconds as a decimal string. The old value is replaced only
     * when now is later than it, so a clock moved backwards keeps the earlier, larger stamp. A
     * stored value that is not a number makes Long.parseLong throw NumberFormatException, which is
     * not caught here.
     */
    public void updateLastSyncedDate() {
        String pastTimeStamp = prefs.getString("last_synced_date", "");
        long currentTimeMillis = System.currentTimeMillis();
        if (pastTimeStamp.isEmpty()) {
            prefsEditor.putString("last_synced_date", currentTimeMillis + "");
            prefsEditor.commit();
        } else {
            if (currentTimeMillis > Long.parseLong(pastTimeStamp)) {
                prefsEditor.putString("last_synced_date", currentTimeMillis + "");
                prefsEditor.commit();
            }
        }
    }

    public void setUserEmail(String email) {
        String aliasWithHiphen = getOrganisationAlias() + "-" + email;
        try {
            JSONObject user = new JSONObject();
            // An empty user JSON starts from a new object instead of failing to parse. An
            // unparsable non-empty value throws here, before any put is made.
            if (!TextUtils.isEmpty(prefs.getString("user_json", ""))) {
                user = new JSONObject(prefs.getString("user_json", ""));
            }
            user.put("email", aliasWithHiphen);
            prefsEditor.putString("user_json", user.toString());
            prefsEditor.putString("email", aliasWithHiphen);
            setEmail2(aliasWithHiphen);
            prefsEditor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDefaultDownloadQuality() {
        return prefs.getString("default_download_quality", "");
    }


    public void setDefaultDownloadQuality(String quality) {
        prefsEditor.putString("default_download_quality", quality);
        prefsEditor.commit();
    }

    /**
     * An empty or unparsable user JSON throws inside new JSONObject and the method returns "". A
     * missing "fname" also gives "".
     */
    public String getUserFirstName() {
        try {
            JSONObject user = new JSONObject(getUserJson());
            return user.optString("fname", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Keeps a JSON map from user id to device id under user_device_id. The first id recorded for a
     * user is kept, and later calls for the same user return without writing. Nothing happens
     * without a non-empty user id from ApplicationLevel, and unparsable stored JSON throws
     * JSONException to the caller.
     */
    public void saveUserDeviceId(String deviceId) throws JSONException {
        String userId = ApplicationLevel.getInstance().getUserId();
        if (userId != null && !userId.equals("")) {
            String userDeviceIdString = prefs.getString("user_device_id", "");
            JSONObject userDeviceId;
            if (userDeviceIdString.length() > 0) {
                userDeviceId = new JSONObject(userDeviceIdString);
                if (userDeviceId.has(userId)) {
                    return;
                }
            } else {
                userDeviceId = new JSONObject();
            }
            userDeviceId.put(userId, deviceId);
            prefsEditor.putString("user_device_id", userDeviceId.toString());
            prefsEditor.commit();
        }
    }

    public void setUserGuideShownOnCourse(boolean flag) {
        prefsEditor.putBoolean("is_user_guide_shown_on_course", flag);
        prefsEditor.commit();
    }

    /**
     * Marks the session as logged in and stores credentials and ids in a single commit. The keys
     * do not follow the parameter names: the first argument goes to "email" and the third to
     * "phone". The password is encrypted before it is stored.
     */
    public void saveLoginDetails(String number, String passwrod, String group,
                                 String instPubId, String userId, String sessionTocken) {
        prefsEditor.putBoolean("Is_logged_in", true);
        CourseDecryptManager courseDecryptManager = new CourseDecryptManager();
        String encryptedPwd = courseDecryptManager.encrypt(passwrod);

        prefsEditor.putString("password", encryptedPwd);
        prefsEditor.putString("email", number);
        prefsEditor.putString("phone", group);
        prefsEditor.putString("user_id", userId);
        prefsEditor.putString("institute_login_pub_id", instPubId);
        prefsEditor.putString("session_auth_tocken", sessionTocken);
        prefsEditor.commit();
    }

    /**
     * Works like saveLoginDetails, but stores its second argument unencrypted under "group" and
     * leaves "password" untouched. getLoginType and getGroup read that "group" value back.
     */
    public void saveGroupLoginDetails(String number,
                                      String password, String group, String instPubId,
                                      String userId, String sessionTocken) {
        prefsEditor.putBoolean("Is_logged_in", true);
        prefsEditor.putString("group", password);
        prefsEditor.putString("email", number);
        prefsEditor.putString("phone", group);
        prefsEditor.putString("user_id", userId);
        prefsEditor.putString("institute_login_pub_id", instPubId);
        prefsEditor.putString("session_auth_tocken", sessionTocken);
        prefsEditor.commit();
    }

    public String getGroup() {
        return prefs.getString("group", "");
    }

    public String getInstitutePubId() {
        return prefs.getString("institute_login_pub_id", "");
    }

    public void setDownloadBasePath(String path, String source) {
        if (path == null || path.isEmpty()) {
            return;
        }
        String existedBasePath = prefs.getString("downloaded_books_base_path", "");
        // The existing default path is copied, not moved. The default slot keeps it unless this
        // same call overwrites it.
        if (!existedBasePath.isEmpty() && existedBasePath.startsWith("content")) {
            String sdPath = prefs.getString("sd_card_course_path", "");
            if (sdPath.isEmpty()) {
                prefsEditor.putString("sd_card_course_path", existedBasePath);
            }
        }
        if (source.equalsIgnoreCase("sdcard")) {
            prefsEditor.putString("sd_card_course_path", path);
        } else {
            prefsEditor.putString("downloaded_books_base_path", path);
        }
        prefsEditor.commit();
    }

    /**
     * For "sdcard", the SD path is preferred, falling back to the default path when it is empty.
     * Any other source reads only the default path. The result is "" only when every key consulted
     * is empty, and source must not be null.
     */
    public String getDownloadBasePath(String source) {
        String basePath = null;
        if (source.equalsIgnoreCase("sdcard")) {
            basePath = prefs.getString("sd_card_course_path", "");
        }
        if (basePath == null || basePath.isEmpty()) {
            basePath = prefs.getString("downloaded_books_base_path", "");
        }
        return basePath;
    }

    /**
     * Keeps one JSON object mapping book id to location, and putting an existing id replaces its
     * location. Unparsable stored JSON throws JSONException to the caller before anything is
     * written.
     */
    public void saveLastReadLocationOffline(String bookId, String lastLocation) throws JSONException {
        String lastReadLocations = prefs.getString("last_read_location_offline", "");
        JSONObject locations;
        if (lastReadLocations.length() > 0) {
            locations = new JSONObject(lastReadLocations);
        } else {
            locations = new JSONObject();
        }
        locations.put(bookId, lastLocation);
        prefsEditor.putString("last_read_location_offline", locations.toString());
        prefsEditor.commit();
    }

    /**
     * Returns "" when nothing is stored or the book is unknown. A stored value that is not a JSON
     * object throws to the caller.
     */
    public String getLastReadLocationOffline(String bookId) throws JSONException {
        String lastReadLocations = prefs.getString("last_read_location_offline", "");
        if (lastReadLocations.length() > 0) {
            JSONObject locations = new JSONObject(lastReadLocations);
            return locations.optString(bookId, "");
        } else
            return "";
    }

    /**
     * Replaces the whole value. getLastReadLocationOnline parses it as a JSON object keyed by book
     * id, so callers such as setBooksLastReadLocation must pass such an object.
     */
    public void setLastReadLocationOnline(String location) {
        prefsEditor.putString("last_read_location_online", location);
        prefsEditor.commit();
    }

    public String getLastReadLocationOnline(String bookId) throws JSONException {
        String lastReadLocation = prefs.getString("last_read_location_online", "");
        if (lastReadLocation.length() > 0) {
            JSONObject locations = new JSONObject(lastReadLocation);
            return locations.optString(bookId, "");
        } else
            return "";
    }

    public void setNewDownloadPath() {
        prefsEditor.putBoolean("new_download_path", true);
        prefsEditor.commit();
    }

    public boolean isNewDownloadPath() {
        return prefs.getBoolean("new_download_path", false);
    }

    public String getOrganisationId() {
        return prefs.getString("organisation_id", "");
    }

    public String getOrganisationAlias() {
        return prefs.getString("organisation_alias", "");
    }

    public String getOrganisationType() {
        return prefs.getString("organisation_type", "");
    }

    /**
     * Compares ignoring case, unlike the exact "publisher-store" test in saveOrganisation.
     */
    public boolean isCoursePlatform() {
        return getOrganisationType().equalsIgnoreCase("course-platform");
    }

    public boolean isNewsUpdate() {
        return prefs.getBoolean("is_news_update", false);
    }

    public String getFcmPushToken() {
        return prefs.getString("fcm_push_token", "");
    }

    public void setFcmPushToken(String token) {
        prefsEditor.putString("fcm_push_token", token);
        prefsEditor.commit();
    }

    /**
     * Shows the lazy pattern most organisation getters share. An empty or unparsable
     * "organisation_json" makes new JSONObject throw. The exception is caught, the cache stays
     * null, and the next getter tries again. The result is true only when
     * affiliateSettings.allowLearnerAsAffiliate is true.
     */
    public boolean isAffiliateAllowed() {
        try {
            if (organisationResponse == null) {
                String orgJson = getOrganisationJson();
                JSONObject result = new JSONObject(orgJson);
                organisationResponse = result.getJSONObject("response");
            }
            if (organisationResponse.has("affiliateSettings")) {
                JSONObject affiliateSettings = organisationResponse.getJSONObject("affiliateSettings");
                return affiliateSettings.optBoolean("allowLearnerAsAffiliate", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isPublisherStore() {
        return prefs.getBoolean("is_publisher_store", false);
    }

    public boolean isReferralMarketing() {
        return prefs.getBoolean("is_referral_marketing", false);
    }

    public boolean isWallet() {
        return prefs.getBoolean("is_wallet", false);
    }

    /**
     * getOrganisationBoolean catches JSON errors itself and returns its default, which is true
     * here, so with no organisation stored this method still returns true. The false fallback is
     * reached only if some other exception escapes.
     */
    public Boolean isPoweredByShown() {
        try {
            return getOrganisationBoolean("showPoweredBy", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getAffiliateJson() {
        return prefs.getString("affiliate_json", "");
    }

    /**
     * Stores the code, the type, the expiry in days and the current time in milliseconds as one
     * JSON object, replacing any earlier one. Nothing here checks whether the entry has expired;
     * clearAffiliateJson and both logout methods empty it.
     */
    public void saveAffiliateJson(String affCode, String type, int noOfDaysToExpire) {
        JSONObject affliateJson = new JSONObject();
        try {
            affliateJson.put("affCode", affCode);
            affliateJson.put("type", type);
            affliateJson.put("days", noOfDaysToExpire);
            affliateJson.put("timeStamp", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefsEditor.putString("affiliate_json", affliateJson.toString());
        prefsEditor.commit();
    }

    public void clearAffiliateJson() {
        prefsEditor.putString("affiliate_json", "");
        prefsEditor.commit();
    }

    /**
     * This is the only country getter with a null default: null means no country was ever set.
     * saveOrganisation, getTaxLabel, getGstRate, isCountryPgEnabled and hasCountry all test for
     * it.
     */
    public String getCountryCode() {
        return prefs.getString("country_code", null);
    }

    public String getOrganisationCountryCode() {
        return prefs.getString("organisation_country_code", "");
    }

    public String getOrganisationCurrencyCode() {
        return prefs.getString("organisation_currency_code", "");
    }

    public boolean isMultiCurrencySupported() {
        return prefs.getBoolean("is_multi_currency_support", false);
    }

    /**
     * True only when multi-currency is on and a per-country entry has been copied.
     * saveOrganisation and setCountryCode only ever write is_default_country_code as true, so the
     * multi-currency flag is what turns this result off.
     */
    public boolean isDefaultCountryCodeSet() {
        return isMultiCurrencySupported() && prefs.getBoolean("is_default_country_code", false);
    }

    public String getOrganisationPaymentGateway() {
        return prefs.getString("organisation_payment_gateway", "");
    }

    /**
     * Chooses the payment gateway, currency and currency code for the country. It uses that
     * country's entry in multiCurrencyValues when one exists, and otherwise the organisation's
     * top-level fields. If the organisation has no multiCurrencyValues, getJSONObject throws
     * before any payment put, and only country_code is committed.
     */
    public void setCountryCode(String countryCode) {
        if (organisationResponse == null) {
            try {
                String orgJson = getOrganisationJson();
                JSONObject result = new JSONObject(orgJson);
                organisationResponse = result.getJSONObject("response");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject countryPgJson = organisationResponse.getJSONObject("multiCurrencyValues");
            if (countryPgJson.has(countryCode)) {
                prefsEditor.putString("organisation_payment_gateway", countryPgJson.getJSONObject(countryCode).optString("paymentGateway", ""));
                prefsEditor.putString("organisation_currency_code", countryPgJson.getJSONObject(countryCode).optString("currency", ""));
                prefsEditor.putString("organisation_country_code", countryPgJson.getJSONObject(countryCode).optString("currencyCode", "INR"));
                prefsEditor.putBoolean("is_default_country_code", true);

            } else {
                prefsEditor.putString("organisation_payment_gateway", organisationResponse.optString("paymentGateway", ""));
                prefsEditor.putString("organisation_currency_code", organisationResponse.optString("currency", ""));
                prefsEditor.putString("organisation_country_code", organisationResponse.optString("currencyCode", "INR"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs outside the try, so the country code is stored even when the lookup above
        // threw.
        prefsEditor.putString("country_code", countryCode);
        prefsEditor.commit();
    }

    public String getUserDefaultLang() {
        return prefs.getString("user_default_lang", "");
    }

    public void setUserDefaultLang(String lang) {
        prefsEditor.putString("user_default_lang", lang);
        prefsEditor.commit();
    }

    /**
     * With multilanguageSupport on, which is the default when the key is absent, a user choice
     * wins only if canChooseLang is true and a choice is stored. Otherwise the organisation's
     * defaultLang is used, then the device locale. For example, canChooseLang false, defaultLang
     * "" and a French device give "fr". With multilanguageSupport false, the device locale is
     * used.
     */
    public String getAppLanguage() {
        if (getOrganisationBoolean("multilanguageSupport", true)) {
            if (getOrganisationBoolean("canChooseLang", false) && !getUserDefaultLang().isEmpty()) {
                return getUserDefaultLang();
            }
            String lang = getOrganisationOptionString("defaultLang");
            return lang.isEmpty() ? Locale.getDefault().getLanguage() : lang;
        }
        return Locale.getDefault().getLanguage();
    }

    /**
     * Compares the language getAppLanguage would choose with LocaleHelper's current one, ignoring
     * case. It returns false whenever multilanguageSupport is false.
     */
    public boolean isLanguageChanged(Context context) {
        if (getOrganisationBoolean("multilanguageSupport", true)) {
            String currentLang = LocaleHelper.getCurrentLanguage(context);
            if (getOrganisationBoolean("canChooseLang", false)) {
                if (!getUserDefaultLang().isEmpty()) {
                    return !getUserDefaultLang().equalsIgnoreCase(currentLang);
                }
            } else {
                // A side effect: when users may not choose, any stored choice is cleared, so
                // turning canChooseLang on later starts with no choice.
                setUserDefaultLang("");
            }
            String lang = getOrganisationOptionString("defaultLang");
            String defaultLang = lang.isEmpty() ? Locale.getDefault().getLanguage() : lang;
            return !defaultLang.equalsIgnoreCase(currentLang);
        }
        return false;
    }

    /**
     * Returns the key/value pairs under mlangs[targetLang]. When mlangs is absent, or it has no
     * entry for targetLang (getJSONObject throws and the exception is caught), the returned map is
     * empty.
     */
    public Map<String, String> getMlangs(String targetLang) {
        Map<String, String> mlangMap = new HashMap<>();
        try {
            JSONObject response = getOrganisationResponse();
            if (response.has("mlangs")) {
                JSONObject mlangsJSON = response.getJSONObject("mlangs");
                JSONObject targetLangJSON = mlangsJSON.getJSONObject(targetLang);
                Iterator<String> keys = targetLangJSON.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    mlangMap.put(key, targetLangJSON.getString(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mlangMap;
    }

    /**
     * Unlike the other lazy getters, a parse failure here returns a new empty object rather than
     * null or a default. Callers can therefore call has or opt on the result without a null check,
     * while the cache stays null so the next call parses again.
     */
    public JSONObject getOrganisationResponse() {
        if (organisationResponse == null) {
            try {
                String orgJson = getOrganisationJson();
                JSONObject result = new JSONObject(orgJson);
                organisationResponse = result.getJSONObject("response");
            } catch (JSONException e) {
                e.printStackTrace();
                return new JSONObject();
            }
        }
        return organisationResponse;
    }

    public String getOrganisationJson() {
        return prefs.getString("organisation_json", "");
    }

    /**
     * Uses a strict comparison: 4 courses gives false and 5 gives true.
     */
    public boolean isAboveRatingThreshold(int noOfCourses) {
        return noOfCourses > 4;
    }

    /**
     * A missing key gives "". A present non-string value is turned into its string form by
     * optString; for example, true gives "true".
     */
    public String getOrganisationOptionString(String key) {
        try {
            if (organisationResponse == null) {
                String orgJson = getOrganisationJson();
                JSONObject result = new JSONObject(orgJson);
                organisationResponse = result.getJSONObject("response");
            }
            return organisationResponse.optString(key, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * optInt coerces values: the string "5" gives 5, and 5.9 is cast to 5. A missing or
     * non-numeric value gives defaultValue.
     */
    public int getOrganisationInt(String key, int defaultValue) {
        try {
            if (organisationResponse == null) {
                String orgJson = getOrganisationJson();
                JSONObject result = new JSONObject(orgJson);
                organisationResponse = result.getJSONObject("response");
            }
            return organisationResponse.optInt(key, defaultValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;

    }

    /**
     * optBoolean accepts true/false and the strings "true"/"false" in any case. Anything else,
     * including a missing key or an unreadable organisation, gives defaultValue.
     */
    public boolean getOrganisationBoolean(String key, boolean defaultValue) {
        try {
            if (organisationResponse == null) {
                String orgJson = getOrganisationJson();
                JSONObject result = new JSONObject(orgJson);
                organisationResponse = result.getJSONObject("response");
            }
            return organisationResponse.optBoolean(key, defaultValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Reads a flag nested inside androidOptions. The default covers a missing object, a missing
     * key and an unreadable organisation. If androidOptions holds something other than an object,
     * getJSONObject throws and the default is returned.
     */
    public boolean getAndroidOption(String key, boolean defaultValue) {
        try {
            if (organisationResponse == null) {
                String orgJson = getOrganisationJson();
                JSONObject result = new JSONObject(orgJson);
                organisationResponse = result.getJSONObject("response");
            }
            if (organisationResponse.has("androidOptions")) {
                JSONObject androidOptions = organisationResponse.getJSONObject("androidOptions");
                return androidOptions.optBoolean(key, defaultValue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Returns 1 until saveOrganisation has stored the version it was given.
     */
    public int getAppVersion() {
        return prefs.getInt("app_version", 1);
    }

    /**
     * parentKey must hold an object. Any other type makes getJSONObject throw, and "" is returned,
     * just as for a missing parent or key.
     */
    public String getOrganisationString(String parentKey, String key) {
        try {
            if (organisationResponse == null) {
                String orgJson = getOrganisationJson();
                JSONObject result = new JSONObject(orgJson);
                organisationResponse = result.getJSONObject("response");
            }
            if (organisationResponse.has(parentKey)) {
                JSONObject option = organisationResponse.getJSONObject(parentKey);
                return option.optString(key, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Uses the same lookup as getOrganisationString, but the default covers a missing parent, a
     * missing key, a wrong type and an unreadable organisation.
     */
    public boolean getOrganisationFlag(String parent, String key, boolean defaultValue) {
        try {
            if (organisationResponse == null) {
                String orgJson = getOrganisationJson();
                JSONObject result = new JSONObject(orgJson);
                organisationResponse = result.getJSONObject("response");
            }
            if (organisationResponse.has(parent)) {
                JSONObject option = organisationResponse.getJSONObject(parent);
                return option.optBoolean(key, defaultValue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Stores a JSON array of wrapper objects {course_id, report, IS_REPORT_UPDATED}, and the
     * argument is the whole wrapper. The wrapper replaces, in place, the first element whose
     * course_id equals the parameter; otherwise it is appended, so courses keep the order in which
     * they were first saved. A stored element without a course_id string makes getString throw,
     * and the caught exception means nothing is saved.
     */
    public void saveCourseReport(String course_id, JSONObject report) {
        try {
            JSONArray courseDataJsonArray;
            String allCoursesData = prefs.getString("course_report_json_array", "");
            if (allCoursesData.length() > 0) {
                courseDataJsonArray = new JSONArray(allCoursesData);
                boolean isCourseExist = false;
                for (int i = 0; i < courseDataJsonArray.length(); i++) {
                    if (courseDataJsonArray.getJSONObject(i).getString("course_id").equals(course_id)) {
                        courseDataJsonArray.put(i, report);
                        isCourseExist = true;
                        break;
                    }
                }
                if (!isCourseExist) {
                    courseDataJsonArray.put(report);
                }
            } else {
                courseDataJsonArray = new JSONArray();
                courseDataJsonArray.put(report);
            }
            prefsEditor.putString("course_report_json_array", courseDataJsonArray.toString());
            prefsEditor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the inner "report" of the matching wrapper, not the wrapper itself, parsed afresh
     * from the stored string. Changes made to it persist only once a new wrapper is passed to
     * saveCourseReport, as the update methods do. Returns null when nothing is stored, no wrapper
     * matches, or parsing fails.
     */
    public JSONObject getCourseReport(String courseId) {
        String courseReport = prefs.getString("course_report_json_array", "");
        if (courseReport.isEmpty()) {
            return null;
        }
        JSONObject report = null;
        try {
            JSONArray jsonArray = new JSONArray(courseReport);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (jsonArray.getJSONObject(i).getString("course_id").equals(courseId)) {
                        report = jsonArray.getJSONObject(i).getJSONObject("report");
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return report;
    }

    /**
     * Returns null both when nothing is stored and when the stored text is not a JSON array.
     */
    public JSONArray getCourseReportJsonArray() {
        String courseReport = prefs.getString("course_report_json_array", "");
        if (courseReport.isEmpty()) {
            return null;
        }
        JSONArray report = null;
        try {
            report = new JSONArray(courseReport);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return report;
    }

    /**
     * Marks one item complete inside a course's stored report. A course with no report is left
     * unchanged, so its report must first arrive through saveCourseReport. courseItems may be an
     * array of {id,...} items or an object keyed by item id, and a new item is built with
     * completed true and the given androidTime. Only the array form recomputes "progress".
     */
    public void updateCourseCompletion(String courseId, String itemId, int androidTime, boolean update) {
        try {
            JSONObject report = getCourseReport(courseId);
            if (report == null) {
                return;
            }
            if (!report.has("courseItems")) {
                JSONObject courseItems = new JSONObject();
                JSONObject courseItem = buildCourseItem(itemId, androidTime, true, 0);
                courseItems.put(itemId, courseItem);
                report.put("courseItems", courseItems);
            } else {
                // In the array form, every element needs "id" and "completed"; otherwise getString
                // or getBoolean throws, and the catch drops the whole update.
                if (report.get("courseItems") instanceof JSONArray) {
                    JSONArray courseItemsArray = report.getJSONArray("courseItems");
                    boolean contains = false;
                    int completedCount = 0;
                    for (int i = 0; i < courseItemsArray.length(); i++) {
                        if (courseItemsArray.getJSONObject(i).getString("id").equals(itemId)) {
                            courseItemsArray.getJSONObject(i).put("completed", true);
                            contains = true;
                        }
                        // The count is taken in the same pass, after the matching item is set to
                        // completed, so that item is included. For example, two items already
                        // completed plus the newly marked third out of four gives 3, and 75 after
                        // the division below.
                        if (courseItemsArray.getJSONObject(i).getBoolean("completed")) {
                            completedCount = completedCount + 1;
                        }
                    }

                    if (!contains) {
                        JSONObject courseItem = buildCourseItem(itemId, androidTime, true, 0);
                        courseItemsArray.put(courseItem);
                        completedCount = completedCount + 1;
                    }
                    report.put("courseItems", courseItemsArray);

                    // The integer division truncates: 2 completed of 3 items gives 66.
                    // completedCount includes any newly appended item, and it is divided by the
                    // length after that item was appended.
                    int progress = completedCount * 100 / courseItemsArray.length();
                    report.put("progress", progress);

                } else {
                    // In the object form, an existing item only gains completed true and keeps its
                    // times. No progress is computed for this form.
                    JSONObject courseItems = report.getJSONObject("courseItems");
                    if (courseItems.has(itemId)) {
                        JSONObject courseItem = courseItems.getJSONObject(itemId);
                        courseItem.put("completed", true);
                    } else {
                        JSONObject courseItem = buildCourseItem(itemId, androidTime, true, 0);
                        courseItems.put(itemId, courseItem);
                    }
                }
            }
            // A new wrapper is built rather than reusing the stored one, so any extra keys the old
            // wrapper carried are gone once saveCourseReport replaces it.
            JSONObject reportOuterJson = new JSONObject();
            reportOuterJson.put("course_id", courseId);
            reportOuterJson.put("report", report);
            reportOuterJson.put("IS_REPORT_UPDATED", update);
            saveCourseReport(courseId, reportOuterJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the playback position for an item and adds androidTime to its accumulated time:
     * seekTime replaces the old value, while androidTime accumulates. For example, an item holding
     * androidTime 120, updated with 30 and seekTime 450, ends with androidTime 150 and seekTime
     * 450. IS_REPORT_UPDATED is saved as true on every path except the array form when the item
     * was new.
     */
    public void updateCourseSeekTime(String courseId, String itemId,
                                     long seekTime, int androidTime) {
        try {
            JSONObject report = getCourseReport(courseId);
            if (report == null) {
                return;
            }
            boolean isUpdated = false;
            if (!report.has("courseItems")) {
                JSONObject courseItems = new JSONObject();
                JSONObject courseItem = buildCourseItem(itemId, androidTime, false, seekTime);
                courseItems.put(itemId, courseItem);
                report.put("courseItems", courseItems);
                isUpdated = true;
            } else {
                if (report.get("courseItems") instanceof JSONArray) {
                    JSONArray courseItemsArray = report.getJSONArray("courseItems");

                    for (int i = 0; i < courseItemsArray.length(); i++) {
                        if (courseItemsArray.getJSONObject(i).getString("id").equals(itemId)) {
                            // An existing androidTime is read as a long and summed with the new
                            // value. An item without one simply takes the value from this call.
                            if (courseItemsArray.getJSONObject(i).has("androidTime")) {
                                long existingAndroidTime = courseItemsArray
                                        .getJSONObject(i).getLong("androidTime");
                                courseItemsArray.getJSONObject(i).put("androidTime", existingAndroidTime + androidTime);
                            } else {
                                courseItemsArray.getJSONObject(i).put("androidTime", androidTime);
                            }
                            courseItemsArray.getJSONObject(i).put("seekTime", seekTime);
                            isUpdated = true;
                            break;
                        }
                    }

                    if (!isUpdated) {
                        JSONObject courseItem = buildCourseItem(itemId, androidTime, false, seekTime);
                        courseItemsArray.put(courseItem);
                    }
                    report.put("courseItems", courseItemsArray);

                } else {
                    JSONObject courseItems = report.getJSONObject("courseItems");
                    if (courseItems.has(itemId)) {
                        JSONObject courseItem = courseItems.getJSONObject(itemId);
                        if (courseItem.has("androidTime")) {
                            long existingAndroidTime = courseItem.getLong("androidTime");
                            courseItem.put("androidTime", existingAndroidTime + androidTime);
                        } else {
                            courseItem.put("androidTime", androidTime);
                        }
                        courseItem.put("seekTime", seekTime);
                        report.put("courseItems", courseItems);
                    } else {
                        JSONObject courseItem = buildCourseItem(itemId, androidTime, false, seekTime);
                        courseItems.put(itemId, courseItem);
                    }
                    isUpdated = true;
                }
            }
            JSONObject reportOuterJson = new JSONObject();
            reportOuterJson.put("course_id", courseId);
            reportOuterJson.put("report", report);
            reportOuterJson.put("IS_REPORT_UPDATED", isUpdated);
            saveCourseReport(courseId, reportOuterJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds elapsed time to one item without touching its completion or seek position; new items
     * start with completed false and seek 0. The long is narrowed with (int) only when a new item
     * is built, so a value above 2,147,483,647 wraps there, while existing items sum as longs. The
     * wrapper is always flagged as updated.
     */
    public void addCourseAndroidTime(String courseId, String itemId, long androidTime) {
        try {
            JSONObject report = getCourseReport(courseId);
            if (report == null) {
                return;
            }

            if (!report.has("courseItems")) {
                JSONObject courseItems = new JSONObject();
                JSONObject courseItem = buildCourseItem(itemId, (int) androidTime, false, 0);
                courseItems.put(itemId, courseItem);
                report.put("courseItems", courseItems);
            } else {
                if (report.get("courseItems") instanceof JSONArray) {
                    JSONArray courseItemsArray = report.getJSONArray("courseItems");
                    boolean contains = false;
                    for (int i = 0; i < courseItemsArray.length(); i++) {
                        if (courseItemsArray.getJSONObject(i).getString("id").equals(itemId)) {
                            if (courseItemsArray.getJSONObject(i).has("androidTime")) {
                                long existingAndroidTime = courseItemsArray.getJSONObject(i).getLong("androidTime");
                                courseItemsArray.getJSONObject(i).put("androidTime", existingAndroidTime + androidTime);
                            } else {
                                courseItemsArray.getJSONObject(i).put("androidTime", androidTime);
                            }
                            contains = true;
                            break;
                        }
                    }
                    if (!contains) {
                        JSONObject courseItem = buildCourseItem(itemId, (int) androidTime, false, 0);
                        courseItemsArray.put(courseItem);
                    }
                    report.put("courseItems", courseItemsArray);
                } else {
                    JSONObject courseItems = report.getJSONObject("courseItems");
                    if (courseItems.has(itemId)) {
                        JSONObject courseItem = courseItems.getJSONObject(itemId);
                        if (courseItem.has("androidTime")) {
                            long existingAndroidTime = courseItem.getLong("androidTime");
                            courseItem.put("androidTime", existingAndroidTime + androidTime);
                        } else {
                            courseItem.put("androidTime", androidTime);
                        }
                    } else {
                        JSONObject courseItem = buildCourseItem(itemId, (int) androidTime, false, 0);
                        courseItems.put(itemId, courseItem);
                    }

                }
            }
            JSONObject reportOuterJson = new JSONObject();
            reportOuterJson.put("course_id", courseId);
            reportOuterJson.put("report", report);
            reportOuterJson.put("IS_REPORT_UPDATED", true);
            saveCourseReport(courseId, reportOuterJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums the item's totalTime and androidTime, each counting as 0 when absent; for example, 300
     * + 45 gives 345. A report without courseItems makes get throw and gives 0. In the object
     * form, an unknown item makes getJSONObject throw and also gives 0, while in the array form an
     * unknown item leaves totalTime at 0.
     */
    public int getCourseItemTime(String courseId, String itemId) {
        try {
            JSONObject courseReport = getCourseReport(courseId);
            int totalTime = 0;
            if (courseReport == null) {
                return 0;
            }
            if (courseReport.get("courseItems") instanceof JSONArray) {
                JSONArray courseItemsArray = courseReport.getJSONArray("courseItems");
                for (int i = 0; i < courseItemsArray.length(); i++) {
                    JSONObject cItem = courseItemsArray.getJSONObject(i);
                    if (cItem.getString("id").equals(itemId)) {
                        totalTime = cItem.optInt("totalTime", 0) + cItem.optInt("androidTime", 0);
                        break;
                    }
                }
            } else {
                JSONObject courseItems = courseReport.getJSONObject("courseItems");
                JSONObject courseItem = courseItems.getJSONObject(itemId);
                totalTime = courseItem.optInt("totalTime", 0)
                        + courseItem.optInt("androidTime", 0);
            }

            return totalTime;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;

    }

    /**
     * Marks completion with zero time and IS_REPORT_UPDATED false. The time is used only if the
     * item has to be created.
     */
    public void markItemCompleted(String courseid, String itemId) {
        updateCourseCompletion(courseid, itemId, 0, false);
    }

    /**
     * Every new item starts from these four fields. totalTime is not among them, so
     * getCourseItemTime counts it as 0 until a report saved from elsewhere provides it.
     */
    private JSONObject buildCourseItem(String itemId, int androidTime, boolean completed, long seekTime) throws JSONException {
        JSONObject courseItem = new JSONObject();
        courseItem.put("id", itemId);
        courseItem.put("androidTime", androidTime);
        courseItem.put("completed", completed);
        courseItem.put("seekTime", seekTime);
        return courseItem;
    }

    /**
     * Read, add one, commit. Neither logout method resets the count, but getNotificationCount
     * reports 0 while no one is logged in.
     */
    public void incrementNotificationCount() {
        int count = prefs.getInt("notification_count", 0);
        count += 1;
        prefsEditor.putInt("notification_count", count);
        prefsEditor.commit();
    }

    public int getNotificationCount() {
        if (!isLoggedIn()) {
            return 0;
        }
        return prefs.getInt("notification_count", 0);
    }

    public void resetNotificationCount() {
        prefsEditor.putInt("notification_count", 0);
        prefsEditor.commit();
    }

    /**
     * Builds a node {user_id, book_id, book_json, time_stamp} for the current user and adds it to
     * the list from getRecentBooks, which already discards a list belonging to another user. If
     * the book was present, its old entry is left out, so it appears once with the new stamp. The
     * list then passes through Utility.sortAndLimit, except when it is the first book of an empty
     * store.
     */
    public void saveRecentBook(JSONObject bookDataJson, String bookId, long timeStamp) throws JSONException {
        String recentBooksJson = getRecentBooks();
        JSONArray finalRecentBooksArray;
        JSONObject bookNode = new JSONObject();
        if (recentBooksJson.length() > 0) {
            JSONArray recentBooksArray = new JSONArray(recentBooksJson);
            finalRecentBooksArray = new JSONArray();
            boolean isBookExist = false;
            for (byte i = 0; i < recentBooksArray.length(); i++) {
                JSONObject recentBook = recentBooksArray.getJSONObject(i);
                String _bookId = recentBook.getString("book_id");
                if (_bookId.equals(bookId)) {
                    isBookExist = true;
                } else {
                    //Add the existing book
                    finalRecentBooksArray.put(recentBook);
                }
            }
            bookNode.put("user_id", ApplicationLevel.getInstance().getUserId());
            bookNode.put("book_id", bookId);
            bookNode.put("book_json", bookDataJson);
            bookNode.put("time_stamp", timeStamp);
            // With no match, both arrays hold the same entries, so the original array is used as
            // the base.
            if (!isBookExist) {
                finalRecentBooksArray = recentBooksArray;
            }
            finalRecentBooksArray.put(bookNode);
            finalRecentBooksArray = Utility.sortAndLimit(finalRecentBooksArray);
        } else {
            finalRecentBooksArray = new JSONArray();
            bookNode.put("user_id", ApplicationLevel.getInstance().getUserId());
            bookNode.put("book_id", bookId);
            bookNode.put("book_json", bookDataJson);
            bookNode.put("time_stamp", timeStamp);
            finalRecentBooksArray.put(bookNode);
        }
        prefsEditor.putString("recent_books", finalRecentBooksArray.toString());
        prefsEditor.commit();
    }

    public void setGroup(String group) {
        prefsEditor.putString("group", group);
        prefsEditor.commit();
    }

    /**
     * Ownership is judged only by the first entry's user_id. When a user id is known and the list
     * is an empty array or starts with another user's book, the store is wiped and "" returned.
     * With no user id, the stored string is returned unchecked, and unparsable JSON throws to the
     * caller.
     */
    public String getRecentBooks() throws JSONException {
        String recentBooksString = prefs.getString("recent_books", "");
        if (recentBooksString.length() > 0) {
            JSONArray recoentBooksJSON = new JSONArray(recentBooksString);
            String userId = ApplicationLevel.getInstance().getUserId();
            if (userId != null && userId.length() > 0) {
                if (recoentBooksJSON.length() > 0) {
                    JSONObject jRecentBook_1 = recoentBooksJSON.getJSONObject(0);
                    if (jRecentBook_1.getString("user_id").equals(userId)) {
                        return recentBooksString;
                    }
                }
                // Recent books belong to another user (or none stored), so reset them
                prefsEditor.putString("recent_books", "");
                prefsEditor.commit();
                return "";
            }
        }
        return recentBooksString;
    }

    /**
     * Stores an empty list through saveShoppingCart, which serializes it as "[]" and writes it
     * with apply.
     */
    public void clearShoppingCart() {
        ArrayList<ShoppingCartOrderEntity> shoppingCart = new ArrayList<>();
        saveShoppingCart(shoppingCart);
    }

    /**
     * Appends without checking for an existing item with the same id. updateCartItem and
     * removeFromCart then act only on the first match. apply updates the in-memory preferences at
     * once and writes the file in the background.
     */
    public void addToCart(ShoppingCartOrderEntity cartObj) {
        ArrayList<ShoppingCartOrderEntity> shoppingCart = getShoppingCart();
        shoppingCart.add(cartObj);
        Gson gson = new Gson();
        String jsonShoppingCart = gson.toJson(shoppingCart);
        prefsEditor.putString("shopping_cart_list", jsonShoppingCart);
        prefsEditor.apply();
    }

    /**
     * Replaces the first item with the same itemId, keeping its position. No match means nothing
     * is written. Stored items need a non-null getItemId, because equals is called on it.
     */
    public void updateCartItem(ShoppingCartOrderEntity cartObj) {
        ArrayList<ShoppingCartOrderEntity> shoppingCart = getShoppingCart();
        for (int i = 0; i < shoppingCart.size(); i++) {
            ShoppingCartOrderEntity it = shoppingCart.get(i);
            if (it.getItemId().equals(cartObj.getItemId())) {
                shoppingCart.remove(i);
                shoppingCart.add(i, cartObj);
                saveShoppingCart(shoppingCart);
                break;
            }
        }
    }

    /**
     * Removes only the first item with the same itemId and saves. No match means nothing is
     * written.
     */
    public void removeFromCart(ShoppingCartOrderEntity cartObj) {
        ArrayList<ShoppingCartOrderEntity> shoppingCart = getShoppingCart();
        for (int i = 0; i < shoppingCart.size(); i++) {
            ShoppingCartOrderEntity it = shoppingCart.get(i);
            if (it.getItemId().equals(cartObj.getItemId())) {
                shoppingCart.remove(i);
                saveShoppingCart(shoppingCart);
                break;
            }
        }

    }

    /**
     * Gson returns null for an empty string, so a cart that was never saved comes back as a new
     * empty list. Each call deserializes a new list, so changes made to it persist only when
     * passed to saveShoppingCart.
     */
    public ArrayList<ShoppingCartOrderEntity> getShoppingCart() {
        String shoppingCartString = prefs.getString("shopping_cart_list", "");
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<ShoppingCartOrderEntity>>() {
        }.getType();
        ArrayList<ShoppingCartOrderEntity> shoppingCart = gson.fromJson(shoppingCartString, type);
        if (shoppingCart == null) {
            return new ArrayList<ShoppingCartOrderEntity>();
        } else
            return shoppingCart;
    }

    /**
     * Uses apply, like addToCart, so the call returns before the file is written. A following read
     * still sees the new list, because apply updates memory first.
     */
    public void saveShoppingCart(ArrayList<ShoppingCartOrderEntity> cartList) {
        Gson gson = new Gson();
        String jsonShoppingCart = gson.toJson(cartList);
        prefsEditor.putString("shopping_cart_list", jsonShoppingCart);
        prefsEditor.apply();
    }

    /**
     * Keeps a JSON object from course id to a comma-separated list of book ids, and the very first
     * entry is written directly. After that, a book id the course's list already contains, tested
     * with contains on the string, is skipped; otherwise it is appended. For example, {"c1":"b1"}
     * plus (c1, b2) gives {"c1":"b1,b2"}.
     */
    public void addArchivedCourse(String courseId, String bookId) throws JSONException {
        String downloadedIds = prefs.getString("archived_courses_id_list", "");

        if (downloadedIds != null && !downloadedIds.isEmpty()) {
            JSONObject downloadedJSON = new JSONObject(downloadedIds);
            downloadedIds = downloadedJSON.optString(courseId, "");
        } else {
            JSONObject downloadedJSON = new JSONObject();
            downloadedJSON.put(courseId, bookId);
            prefsEditor.putString("archived_courses_id_list", downloadedJSON.toString());
            prefsEditor.commit();
            return;
        }
        if (downloadedIds.contains(bookId)) {
            return;
        }

        if (downloadedIds.length() > 0) {
            downloadedIds = downloadedIds + "," + bookId;
        } else {
            downloadedIds = bookId;
        }

        // The stored object is parsed again here, because the one built earlier existed only
        // inside the if branch. Other courses' entries are kept, and only this course's list is
        // replaced.
        JSONObject downloadedJSON = new JSONObject(prefs.getString("archived_courses_id_list", ""));
        downloadedJSON.put(courseId, downloadedIds);
        prefsEditor.putString("archived_courses_id_list", downloadedJSON.toString());
        prefsEditor.commit();
    }

    /**
     * The first parameter names the JSON key and the second is the id removed from that key's
     * comma list. ",id" is removed when present, otherwise the bare id, and then a leading comma
     * is dropped; for example, "a,b" minus a gives ",b" and then "b". A missing key makes
     * getString throw, and nothing changes.
     */
    public void removeArchivedCourse(String bookId, String archiveCourseId) {
        String archivedCourseIds = prefs.getString("archived_courses_id_list", "");
        if (archivedCourseIds.isEmpty()) {
            return;
        }
        try {

            JSONObject archiveJsonObj = new JSONObject(archivedCourseIds);
            String articleIds = archiveJsonObj.getString(bookId);

            if (articleIds.contains("," + archiveCourseId)) {
                String test = "," + archiveCourseId;
                articleIds = articleIds.replace(test, "");
            } else {
                articleIds = articleIds.replace(archiveCourseId, "");
            }
            if (articleIds.length() > 0 && articleIds.charAt(0) == ',') {
                articleIds = articleIds.substring(1);
            }

            archiveJsonObj.put(bookId, articleIds);
            prefsEditor.putString("archived_courses_id_list", archiveJsonObj.toString());
            prefsEditor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A stored value that does not start with "{" is wiped and "" returned. An unparsable object
     * falls through to "", leaving the store as it was.
     */
    public String getArchivedCourseIds(String bookId) {
        String downloadedIds = prefs.getString("archived_courses_id_list", "");
        if (downloadedIds.isEmpty()) {
            return "";
        }
        if (downloadedIds.startsWith("{")) {
            JSONObject downloadedJSON = null;
            try {
                downloadedJSON = new JSONObject(downloadedIds);
                return downloadedJSON.optString(bookId, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            prefsEditor.putString("archived_courses_id_list", "");
            prefsEditor.commit();
            return "";
        }
        return "";
    }

    /**
     * Appends an open entry with date set to now in milliseconds and time "0".
     * updateReadAnalyticsTitle later closes the first open entry for that id. Every call appends,
     * so repeated calls leave several open entries.
     */
    public void addReadAnalytics(String existId, String klid) {
        try {
            JSONObject course = new JSONObject();
            course.put("date", System.currentTimeMillis());
            course.put("existId", existId);
            course.put("bookTitle", klid);
            course.put("time", "0");
            JSONArray courseAnalyticsArray;
            String courseAnalyticsJson = prefs.getString("read_analytics_json_array", "");
            if (courseAnalyticsJson.length() > 0) {
                courseAnalyticsArray = new JSONArray(courseAnalyticsJson);
            } else {
                courseAnalyticsArray = new JSONArray();
            }
            courseAnalyticsArray.put(course);
            prefsEditor.putString("read_analytics_json_array", courseAnalyticsArray.toString());
            prefsEditor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the first entry for existId whose time is still "0", storing the elapsed whole
     * seconds as a string along with the new title. For example, a date of 1,000,000 and a current
     * time of 1,065,500 give 65. Under one second the method returns without writing, and the
     * entry stays open.
     */
    public void updateReadAnalyticsTitle(String existId, String klid) {
        try {
            String courseAnalyticsJson = prefs.getString("read_analytics_json_array", "");
            if (courseAnalyticsJson.length() > 0) {
                JSONArray courseAnalyticsArray = new JSONArray(courseAnalyticsJson);
                for (int i = 0; i < courseAnalyticsArray.length(); i++) {
                    JSONObject c = courseAnalyticsArray.getJSONObject(i);
                    if (c.getString("existId").equals(existId)
                            && c.getString("time").equals("0")) {

                        long endTimeStamp = System.currentTimeMillis();
                        long startTimeStamp = Long.parseLong(c.getString("date"));
                        long timeDiff = endTimeStamp - startTimeStamp;
                        timeDiff /= 1000; // seconds
                        if (timeDiff <= 0L) {
                            return;
                        }
                        c.put("time", timeDiff + "");
                        c.put("bookTitle", klid);
                        courseAnalyticsArray.put(i, c);
                        break;
                    }
                }
                // The array is written back even when no open entry matched, in which case it is
                // unchanged.
                prefsEditor.putString("read_analytics_json_array", courseAnalyticsArray.toString());
                prefsEditor.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void clearReadAnalytics() {
        prefsEditor.putString("read_analytics_json_array", "");
        prefsEditor.commit();
    }

    public String getReadAnalyticsJson() {
        return prefs.getString("read_analytics_json_array", "");
    }

    /**
     * The user's own affiliateRate overrides the organisation's affiliateSettings.affiliateRate.
     * If both are empty, Double.parseDouble("") throws NumberFormatException to the caller.
     */
    public double getAffiliateRate() {
        String affiliateRate = getUserField("affiliateRate");
        return Double.parseDouble(affiliateRate == null || affiliateRate.isEmpty()
                ? getOrganisationString("affiliateSettings", "affiliateRate") : affiliateRate);
    }


    /**
     * A book id already contained in the list string is skipped; otherwise it is appended after a
     * comma. The first id is stored with no comma.
     */
    public void addDownloadedBookId(String bookId) {
        String downloadedBookId = prefs.getString("downloaded_books_id_list", "");

        if (downloadedBookId.contains(bookId)) {
            return;
        }

        if (downloadedBookId.length() > 0) {
            downloadedBookId = downloadedBookId + "," + bookId;
        } else {
            downloadedBookId = bookId;
        }
        prefsEditor.putString("downloaded_books_id_list", downloadedBookId);
        prefsEditor.commit();
    }

    /**
     * Splits on commas, trimming spaces around them, removes the first exact match, and rejoins
     * with bare commas. For example, "a, b,c" minus b gives "a,c". Nothing is written when the
     * list is empty, and a missing id only normalizes the spacing.
     */
    public void removeBookId(String bookId) {
        String downloadedBookId = prefs.getString("downloaded_books_id_list", "");

        if (downloadedBookId.length() > 0) {
            List<String> myList = new LinkedList<>(Arrays.asList(downloadedBookId.split("\\s*,\\s*")));
            try {
                myList.remove(bookId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            StringBuilder actualIds = new StringBuilder();
            if (myList.size() > 0) {
                for (int i = 0; i < myList.size(); i++) {
                    if (i != 0) {
                        actualIds.append(",");
                    }
                    actualIds.append(myList.get(i));
                }
            }

            prefsEditor.putString("downloaded_books_id_list", actualIds.toString());
            prefsEditor.commit();
        }
    }

    /**
     * True when the stored comma-separated list contains the URL anywhere as a substring.
     */
    public boolean isVideoDownloaded(String videoUrl) {
        String downloadedVideoId = prefs.getString("downloaded_video_id_list", "");
        return downloadedVideoId.contains(videoUrl);
    }

    /**
     * Appends every call, without checking whether the id is already present.
     */
    public void addDownloadedVideoId(String bookId) {
        String downloadedBookId = prefs.getString("downloaded_video_id_list", "");
        if (downloadedBookId.length() > 0) {
            downloadedBookId = downloadedBookId + "," + bookId;
        } else {
            downloadedBookId = bookId;
        }
        prefsEditor.putString("downloaded_video_id_list", downloadedBookId);
        prefsEditor.commit();
    }

    /**
     * Removes every occurrence of ",id" if there is one, otherwise every bare occurrence of id,
     * and then drops a leading comma. For example, "u1,u2" minus u1 gives ",u2" and then "u2".
     */
    public void removeDownloadedVideoId(String bookId) {
        String downloadedBookId = prefs.getString("downloaded_video_id_list", "");

        String ids = "," + bookId;
        if (downloadedBookId.contains(ids)) {
            downloadedBookId = downloadedBookId.replace(ids, "");
        } else {
            downloadedBookId = downloadedBookId.replace(bookId, "");
        }
        if (downloadedBookId.length() > 0 && downloadedBookId.charAt(0) == ',') {
            downloadedBookId = downloadedBookId.substring(1);
        }

        prefsEditor.putString("downloaded_video_id_list", downloadedBookId);
        prefsEditor.commit();

    }

    /**
     * Reads the server list [{bookId, deviceId:[...]}] stored by setDownloadedBooksIdCount.
     * Returns true only when the book's entry lists exactly this device id; the extra id that
     * syncDownloadedBooks also accepts is not checked here.
     */
    public boolean isBookDownloadedOnDevice(String existsKlId, String deviceId) {
        String bookCount = prefs.getString("downloaded_books_id_count", "");
        if (bookCount.length() <= 0) {
            return false;
        }
        try {
            JSONArray downloadedBooksArray = new JSONArray(bookCount);
            for (int i = 0; i < downloadedBooksArray.length(); i++) {
                JSONObject dbook = downloadedBooksArray.getJSONObject(i);
                if (dbook.getString("bookId").equals(existsKlId)) {
                    JSONArray deviceIdIds = dbook.getJSONArray("deviceId");
                    for (int j = 0; j < deviceIdIds.length(); j++) {
                        if (deviceIdIds.getString(j).equals(deviceId)) {
                            return true;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getDownloadedBooksIdList() {
        return prefs.getString("downloaded_books_id_list", "");
    }

    /**
     * Stores the JSON array of {bookId, deviceId[]} that isBookDownloadedOnDevice,
     * getDownloadedBookDeviceCount and syncDownloadedBooks read. removeOfflineDownload also writes
     * it with the server's answer.
     */
    public void setDownloadedBooksIdCount(String downloadedBooks) {
        prefsEditor.putString("downloaded_books_id_count", downloadedBooks);
        prefsEditor.commit();
    }

    public void setDownloadedCoursesIdCount(String downloadedCourses) {
        prefsEditor.putString("downloaded_courses_id_count", downloadedCourses);
        prefsEditor.commit();
    }

    /**
     * Reconciles the locally stored books with the server's per-device download list:
     * books downloaded on this device and present locally are kept, server entries
     * without a local copy are released, and local copies unknown to the server are deleted.
     */
    public void syncDownloadedBooks(Context context, String path) {
        // The local list comes from FileStore.listFiles on path. The pending download is removed
        // from it first, so a book still downloading is neither deleted as unknown nor kept as
        // finished.
        String deviceId = Utility.getDeviceId(context);
        ArrayList<String> localBookIds = FileStore.listFiles(path, context);
        String downloadedBooksCount = prefs.getString("downloaded_books_id_count", "");
        StringBuilder bookIds = new StringBuilder();
        String pendingBookId = "";
        if (localBookIds.size() > 0) {
            String pendingDownload = getPendingDownloadId();
            if (pendingDownload.length() > 0) {
                try {
                    // The pending download is stored as JSON with a book_id_exist field. An
                    // unparsable value counts as no pending book.
                    pendingBookId = new JSONObject(pendingDownload).getString("book_id_exist");
                } catch (JSONException e) {
                    e.printStackTrace();
                    pendingBookId = "";
                }
                if (pendingBookId.length() > 0 && localBookIds.contains(pendingBookId)) {
                    localBookIds.remove(pendingBookId);
                }
            }
        }
        boolean hasBooks = false;
        if (downloadedBooksCount.length() > 0) {
            try {
                JSONArray downloadedBooksArray = new JSONArray(downloadedBooksCount);
                for (int i = 0; i < downloadedBooksArray.length(); i++) {
                    JSONObject dbook = downloadedBooksArray.getJSONObject(i);
                    String bookId = dbook.getString("bookId");
                    JSONArray deviceIds = dbook.getJSONArray("deviceId");
                    for (byte j = 0; j < deviceIds.length(); j++) {
                        // Entries listing this device's id, or the literal "02:00:00:00:00:00",
                        // both count as this device. A match with a local copy keeps the book. A
                        // match without one, unless it is the pending download, asks the server
                        // to release it through removeOfflineDownload.
                        if (deviceIds.getString(j).equals(deviceId) || deviceIds.getString(j).equals("02:00:00:00:00:00")) {
                            if (localBookIds.contains(bookId)) {
                                hasBooks = true;
                                bookIds.append(",");
                                bookIds.append(bookId);
                                // Removing the id marks this local copy as accounted for. Whatever
                                // remains in localBookIds after the loop has no server entry for
                                // this device.
                                localBookIds.remove(bookId);
                            } else if (!bookId.equals(pendingBookId)) {
                                removeOfflineDownload(bookId, context, false);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Each remaining local book is deleted through deleteBook. Its result is not checked, so a
        // book that cannot be deleted stays on disk without any record here.
        if (localBookIds.size() > 0) {
            for (String bookId : localBookIds) {
                deleteBook(bookId, context);
            }
        }
        // bookIds starts with a comma, as in ",b1,b2", so substring(1) gives "b1,b2". The list is
        // rebuilt from scratch, so ids added by addDownloadedBookId but not confirmed here are
        // dropped.
        if (hasBooks) {
            prefsEditor.putString("downloaded_books_id_list", bookIds.substring(1));
        } else {
            prefsEditor.putString("downloaded_books_id_list", "");
        }
        prefsEditor.commit();
    }

    /**
     * Looks under <base>/<userId>/ first for a <bookId>.spk file, then for a <bookId> directory. A
     * true result for the file means it existed; for the directory it means
     * Utility.deleteDirectory reported success. With no default base path, the result is false
     * straight away.
     */
    private boolean deleteDownloadedFile(String bookId) {
        String basePath = getDownloadBasePath("");
        if (basePath.length() > 0) {
            String filePath = basePath + "/" + ApplicationLevel.getInstance().getUserId() + "/" + bookId + ".spk";
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
                return true;
            }
            String dirPath = basePath + "/" + ApplicationLevel.getInstance().getUserId() + "/" + bookId;
            File dir = new File(dirPath);
            if (dir.exists() && Utility.deleteDirectory(dir)) {
                return true;
            }
        }
        return false;
    }

    // Removes a book's package file, or else its stored toc, css and chapters
    private boolean deleteBook(String bookId, Context context) {
        // Falls back to FileStore records when no package file or directory was found. A "" from
        // readFile gives false. An info record whose chapterIds cannot be read, or an unreadable
        // chapter id, stops part way and returns false, leaving the records deleted so far gone.
        if (deleteDownloadedFile(bookId)) {
            return true;
        }
        String bookInfo = FileStore.readFile(bookId, context);
        if (bookInfo.length() > 0) {
            JSONArray chapterIds;
            try {
                chapterIds = new JSONObject(bookInfo).getJSONArray("chapterIds");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            FileStore.deleteFile(bookId + "_toc", context);
            FileStore.deleteFile(bookId + "_css", context);
            for (int i = 0; i < chapterIds.length(); i++) {
                String chapterId;
                try {
                    chapterId = chapterIds.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
                FileStore.deleteFile(chapterId, context);
            }
            return true;
        }
        return false;
    }

    // Tells the server the book or course is no longer downloaded on this device
    private void removeOfflineDownload(String id, Context context, boolean isCourse) {
        // The POST runs in doInBackground. On status 200, the body's downloadedCourses or
        // downloadedBooks array replaces the stored list in onPostExecute, so later checks see the
        // server's view. Courses also send the user id.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String result = "";
                // Starts as a response with an empty body and Utility.DEFAULT_STATUS_CODE, which
                // is what the 200 check sees when the post throws.
                HttpResponse response = new HttpResponse("", Utility.DEFAULT_STATUS_CODE);
                Map<String, String> map = new HashMap<>();
                map.put("deviceId", Utility.getDeviceId(context));
                String url;
                if (isCourse) {
                    url = "/offline/courses/" + id + "/remove";
                    map.put("studentUserId", ApplicationLevel.getInstance().getUserId());
                } else {
                    url = "/offline/bookId/" + id + "/remove";
                }
                try {
                    response = ApiClient.post(url, map);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (response.getStatusCode() == 200) {
                    try {
                        result = (isCourse ? new JSONObject(response.getBody()).getJSONArray("downloadedCourses")
                                : new JSONObject(response.getBody()).getJSONArray("downloadedBooks")).toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // An empty result, from a failed call or a body without the array, leaves the
                // stored list unchanged.
                if (result.length() > 0) {
                    if (isCourse) {
                        setDownloadedCoursesIdCount(result);
                    } else {
                        setDownloadedBooksIdCount(result);
                    }
                }
            }
        }.execute(new Void[]{null, null, null});
    }

    public void setGalridexAppOrgDomain(String domain) {
        prefsEditor.putString("galridex_app_org_domain", domain);
        prefsEditor.commit();
    }

    public String getGalridexAppOrgDomain() {
        return prefs.getString("galridex_app_org_domain", "");
    }

    public void setCommonAppFirebaseJson(String completeJsonStr) {
        prefsEditor.putString("common_app_firebase_json", completeJsonStr);
        prefsEditor.commit();
    }

    public String getCommonAppFirebaseJson() {
        return prefs.getString("common_app_firebase_json", "");
    }

    public void setUserRegistrationMode(String mode) {
        prefsEditor.putString("user_registration_mode", mode);
        prefsEditor.commit();
    }

    /**
     * Returns "loggedIn" until a mode has been stored.
     */
    public String getUserRegistrationMode() {
        return prefs.getString("user_registration_mode", "loggedIn");
    }

    /**
     * A generic write to any key, committed at once. Several wrappers below use it for their own
     * keys, with "" standing for a cleared value.
     */
    public void putString(String key, String value) {
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }

    public String getPrefString(String key) {
        return prefs.getString(key, "");
    }

    public void setLiveClassDownloadJson(String json) {
        prefsEditor.putString("live_class_download_json", json);
        prefsEditor.commit();
    }

    public String getLiveClassDownloadJson() {
        return prefs.getString("live_class_download_json", "");
    }

    /**
     * Defaults to true both when the key is absent and when no organisation can be read.
     */
    public boolean isPasswordPolicyRequired() {
        try {
            if (organisationResponse == null) {
                String orgJson = getOrganisationJson();
                JSONObject result = new JSONObject(orgJson);
                organisationResponse = result.getJSONObject("response");
            }
            return organisationResponse.optBoolean("passwordPolicyRequired", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Prompts when no time has been recorded (0) or when more than 7 whole days have passed since
     * setLastInAppUpdateShownAt. With 86,400,000 ms per day, 8.5 days counts as 8 and gives true,
     * while 7.9 days counts as 7 and gives false.
     */
    public boolean shouldPromptAppUpdate() {
        Long lastUpdateShownAt = prefs.getLong("last_in_app_update_show_at", 0);
        if (lastUpdateShownAt != null && lastUpdateShownAt != 0) {
            Date today = new Date();
            long diff = today.getTime() - lastUpdateShownAt;
            long diffInDays = diff / (86400 * 1000);
            long diffInHrs = diff / 60;
            return diffInDays > 7;
        }
        return true;
    }

    public void setLastInAppUpdateShownAt(Long millis) {
        prefsEditor.putLong("last_in_app_update_show_at", millis);
        prefsEditor.commit();
    }

    /**
     * Rebuilds a Bundle from the JSON that savePostCheckoutBundle wrote. The result always has
     * IS_POST_PAYMENT true and copies at most four named keys, each null when absent; other saved
     * keys are not carried over. EMAIL_ID is copied only when UIConfig.websiteV2 is on. Returns
     * null when nothing is stored or the JSON is unreadable.
     */
    public Bundle getPostCheckoutBundle() {
        String postCheckoutBundle = prefs.getString("KEY_POST_CHECKOUT_V2_INTENT_BUNDLES", "");
        if (!TextUtils.isEmpty(postCheckoutBundle)) {
            try {
                JSONObject json = new JSONObject(postCheckoutBundle);
                Bundle bundle = new Bundle();
                bundle.putBoolean("IS_POST_PAYMENT", true);
                bundle.putString("PHONE_NUMBER", json.optString("PHONE_NUMBER", null));
                bundle.putString("COURSE_ID", json.optString("COURSE_ID", null));
                bundle.putString("GO_TO_TAB", json.optString("GO_TO_TAB", null));
                if (getOrganisationFlag("UIConfig", "websiteV2", false)) {
                    bundle.putString("EMAIL_ID", json.optString("EMAIL_ID", null));
                }
                return bundle;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Each value is passed through JSONObject.wrap. A value it cannot wrap becomes null, which put
     * treats as removing that key, and JSON errors skip the key silently. A null bundle stores
     * null, which removes the preference, so getPostCheckoutBundle then finds "" and returns null.
     */
    public void savePostCheckoutBundle(Bundle bundle) {
        String bundleInJsonStr = null;
        if (bundle != null) {
            JSONObject json = new JSONObject();
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                try {
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (JSONException e) {
                }
            }
            bundleInJsonStr = json.toString();
        }

        prefsEditor.putString("KEY_POST_CHECKOUT_V2_INTENT_BUNDLES", bundleInJsonStr);
        prefsEditor.commit();
    }

    public JSONObject getPostCheckoutUserJson() {
        String postCheckoutUserJson = prefs.getString("KEY_POST_CHECKOUT_V2_USER_JSON", "");
        if (!TextUtils.isEmpty(postCheckoutUserJson)) {
            try {
                return new JSONObject(postCheckoutUserJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Putting null removes the key, so getPostCheckoutUserJson then returns null.
     */
    public void savePostCheckoutUserJson(JSONObject userJson) {
        if (userJson == null) {
            prefsEditor.putString("KEY_POST_CHECKOUT_V2_USER_JSON", null);
        } else {
            prefsEditor.putString("KEY_POST_CHECKOUT_V2_USER_JSON", userJson.toString());
        }
        prefsEditor.commit();
    }

    /**
     * Reads the course list that setDownloadedCoursesIdCount stored. Returns true only when the
     * course's entry lists this exact device id.
     */
    public boolean isCourseDownloadedOnDevice(String courseId, String deviceId) {
        String downloadedCoursesIdCount = prefs.getString("downloaded_courses_id_count", "");
        if (downloadedCoursesIdCount.length() > 0) {
            try {
                JSONArray downloadedCoursesArray = new JSONArray(downloadedCoursesIdCount);
                for (int i = 0; i < downloadedCoursesArray.length(); i++) {
                    JSONObject dbook = downloadedCoursesArray.getJSONObject(i);
                    if (dbook.getString("courseId").equals(courseId)) {
                        JSONArray deviceIdids = dbook.getJSONArray("deviceId");
                        for (int j = 0; j < deviceIdids.length(); j++) {
                            if (deviceIdids.getString(j).equals(deviceId)) {
                                return true;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns the number of devices listed for the first matching book, or 0 when the book is not
     * listed or the store cannot be read.
     */
    public int getDownloadedBookDeviceCount(String bookId) {
        String downloadedBooksIdCount = prefs.getString("downloaded_books_id_count", "");
        if (downloadedBooksIdCount.length() > 0) {
            try {
                JSONArray downloadedBooksArray = new JSONArray(downloadedBooksIdCount);
                for (byte i = 0; i < downloadedBooksArray.length(); i++) {
                    JSONObject dbook = downloadedBooksArray.getJSONObject(i);
                    if (dbook.getString("bookId").equals(bookId)) {
                        JSONArray deviceIds = dbook.getJSONArray("deviceId");
                        return (byte) deviceIds.length();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int getDownloadedCourseDeviceCount(String courseId) {
        String downloadedCoursesIdCount = prefs.getString("downloaded_courses_id_count", "");
        if (downloadedCoursesIdCount.length() > 0) {
            try {
                JSONArray downloadedCoursesArray = new JSONArray(downloadedCoursesIdCount);
                for (byte i = 0; i < downloadedCoursesArray.length(); i++) {
                    JSONObject dcourse = downloadedCoursesArray.getJSONObject(i);
                    if (dcourse.getString("courseId").equals(courseId)) {
                        JSONArray deviceIds = dcourse.getJSONArray("deviceId");
                        return (byte) deviceIds.length();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public String getDownloadedCoursesIdList() {
        return prefs.getString("downloaded_courses_id_list", "");
    }

    public void addDownloadedCourseId(String courseId) {
        String downloadedCoursesId = prefs.getString("downloaded_courses_id_list", "");

        if (downloadedCoursesId.contains(courseId)) {
            return;
        }
        if (downloadedCoursesId.length() > 0) {
            downloadedCoursesId = downloadedCoursesId + "," + courseId;
        } else {
            downloadedCoursesId = courseId;
        }
        prefsEditor.putString("downloaded_courses_id_list", downloadedCoursesId);
        prefsEditor.commit();
    }

    /**
     * Returns early when the list string does not contain the id. Otherwise it uses the same
     * split, remove and rejoin as removeBookId.
     */
    public void removeDownloadedCourseId(String courseId) {
        String downloadedCoursesId = prefs.getString("downloaded_courses_id_list", "");
        if (downloadedCoursesId.length() > 0) {
            if (!downloadedCoursesId.contains(courseId)) {
                return;
            }
            List<String> myList = new LinkedList<>(Arrays.asList(downloadedCoursesId.split("\\s*,\\s*")));
            try {
                myList.remove(courseId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            StringBuilder actualIds = new StringBuilder();
            if (myList.size() > 0) {
                for (int i = 0; i < myList.size(); i++) {
                    if (i != 0) {
                        actualIds.append(",");
                    }
                    actualIds.append(myList.get(i));
                }
            }
            prefsEditor.putString("downloaded_courses_id_list", actualIds.toString());
            prefsEditor.commit();
        }
    }

    /**
     * Every user getter parses "user_json" afresh. An empty store fails to parse and gives "", and
     * a missing key also gives "".
     */
    public String getUserField(String key) {
        try {
            JSONObject user = new JSONObject(getUserJson());
            return user.optString(key, "");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Copies only string values from the change into the stored user; numbers, booleans, nested
     * objects and JSON nulls are left out. Throws JSONException when either side fails to parse,
     * including when no user JSON is stored.
     */
    public void mergeUserJson(String userJson) throws JSONException {
        JSONObject user = new JSONObject(getUserJson());
        JSONObject userJsonChange = new JSONObject(userJson);
        Iterator<String> keys = userJsonChange.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = userJsonChange.get(key);
            if (value instanceof String) {
                user.put(key, userJsonChange.get(key));
            }
        }
        setUserJson(user.toString());
    }

    /**
     * A missing version counts as 1, so the first call stores 2.
     */
    public void incrementProfilePicVersion() {
        try {
            JSONObject user = new JSONObject(getUserJson());
            user.put("profilePicVersion", user.optInt("profilePicVersion", 1) + 1);
            setUserJson(user.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setAffiliate() {
        try {
            JSONObject user = new JSONObject(getUserJson());
            user.put("isAffiliate", true);
            setUserJson(user.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of these helpers re-reads the whole user JSON, changes one key and commits it back.
     * With no user JSON stored, the parse fails and nothing is written.
     */
    public void putUserString(String key, String value) {
        try {
            JSONObject user = new JSONObject(getUserJson());
            user.put(key, value);
            setUserJson(user.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putUserInt(String key, int value) {
        try {
            JSONObject user = new JSONObject(getUserJson());
            user.put(key, value);
            setUserJson(user.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putUserBoolean(String key, boolean value) {
        try {
            JSONObject user = new JSONObject(getUserJson());
            user.put(key, value);
            setUserJson(user.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getUserInt(String key, int defaultValue) {
        try {
            JSONObject user = new JSONObject(getUserJson());
            return user.optInt(key, defaultValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public boolean getUserBoolean(String key) {
        try {
            JSONObject user = new JSONObject(getUserJson());
            return user.optBoolean(key, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public Boolean isMarketingConsentRequired() {
        return prefs.getBoolean("IS_MARKETING_CONSENT_REQUIRED", true);
    }

    public void setMarketingConsentRequired(Boolean marketingConsentRequired) {
        prefsEditor.putBoolean("IS_MARKETING_CONSENT_REQUIRED", marketingConsentRequired);
        prefsEditor.commit();
    }

    /**
     * Any status other than "Stopped", ignoring case, counts as active. No membership object, or
     * no status, counts as inactive. This does not consult isMembershipEnabled.
     */
    public boolean hasActiveMembership() {

        MemberShipConfig memberShipConfig = getMembershipConfig();
        if (memberShipConfig == null) {
            return false;
        }
        if (memberShipConfig.getStatus() == null) {
            return false;
        }
        return !memberShipConfig.getStatus().equalsIgnoreCase("Stopped");
    }

    /**
     * When membership is disabled for the organisation, this always returns false. When it is
     * enabled, a missing membership or missing status counts as expired, which is the opposite
     * default to hasActiveMembership.
     */
    public boolean isMembershipExpired() {
        if (isMembershipEnabled()) {
            MemberShipConfig memberShipConfig = getMembershipConfig();
            if (memberShipConfig == null) {
                return true;
            }
            if (memberShipConfig.getStatus() == null) {
                return true;
            }
            return memberShipConfig.getStatus().equalsIgnoreCase("Stopped");

        }
        return false;
    }

    /**
     * Gson maps the user's "membership" object onto MemberShipConfig. Any exception, including an
     * unreadable user JSON or a Gson mismatch, gives null.
     */
    public MemberShipConfig getMembershipConfig() {
        try {
            JSONObject user = new JSONObject(getUserJson());
            JSONObject membershipJson = user.optJSONObject("membership");
            if (membershipJson != null) {
                Gson gson = new Gson();
                return gson.fromJson(membershipJson.toString(), MemberShipConfig.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * optBoolean without a default gives false when isValid is missing, and every error also gives
     * false.
     */
    public boolean isDeletionRequested() {
        try {
            JSONObject user = new JSONObject(getUserJson());
            if (user.has("deletionRequest")) {
                JSONObject deletionRequest = user.getJSONObject("deletionRequest");
                return deletionRequest.optBoolean("isValid");
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns the first entry of the domainName array. An empty array makes getString(0) throw,
     * which gives "".
     */
    public String getDomainName() {
        try {
            if (organisationResponse == null) {
                String orgJson = getOrganisationJson();
                JSONObject result = new JSONObject(orgJson);
                organisationResponse = result.getJSONObject("response");
            }
            if (organisationResponse.has("domainName")) {
                JSONArray domainNameArray = organisationResponse.getJSONArray("domainName");
                return domainNameArray.getString(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * membershipEnabled true with no subscription status counts as enabled. When a status is
     * present, only exactly "active" does. A missing membershipEnabled gives false.
     */
    public boolean isMembershipEnabled() {
        try {
            if (organisationResponse == null) {
                String orgJson = getOrganisationJson();
                JSONObject result = new JSONObject(orgJson);
                organisationResponse = result.getJSONObject("response");
            }
            if (organisationResponse.has("membershipEnabled")) {
                boolean membershipEnabled = organisationResponse.optBoolean("membershipEnabled", false);
                if (membershipEnabled) {
                    if (organisationResponse.has("membershipSubscriptionStatus")) {
                        String subStatus = organisationResponse.getString("membershipSubscriptionStatus");
                        return subStatus.equals("active");
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null rather than "" when the key is absent or the organisation is unreadable.
     */
    public String getMembershipId() {
        try {
            if (organisationResponse == null) {
                String orgJson = getOrganisationJson();
                JSONObject result = new JSONObject(orgJson);
                organisationResponse = result.getJSONObject("response");
            }
            if (organisationResponse.has("membershipId")) {
                return organisationResponse.optString("membershipId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * getBoolean throws for values that are neither booleans nor "true"/"false" strings, and that
     * case returns false, as a missing key does.
     */
    public boolean isMemberChatEnabled() {
        try {
            if (organisationResponse == null) {
                String orgJson = getOrganisationJson();
                JSONObject result = new JSONObject(orgJson);
                organisationResponse = result.getJSONObject("response");
            }
            if (organisationResponse.has("memberChatEnabled")) {
                return organisationResponse.getBoolean("memberChatEnabled");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The key's presence is enough, whatever its value, so even false gives true. An empty store
     * returns false before parsing, so no exception is logged in that case.
     */
    public boolean isCommunityDiscussionEnabled() {
        try {
            if (organisationResponse == null) {
                String orgJson = getOrganisationJson();
                if (orgJson.isEmpty()) return false;
                JSONObject result = new JSONObject(orgJson);
                organisationResponse = result.getJSONObject("response");
            }
            if (organisationResponse.has("communityCourseItemDiscussions")) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isOrgCommunityEnabled() {
        try {
            if (organisationResponse == null) {
                String orgJson = getOrganisationJson();
                JSONObject result = new JSONObject(orgJson);
                organisationResponse = result.getJSONObject("response");
            }
            if (organisationResponse.has("orgCommunityEnabled")) {
                return organisationResponse.getBoolean("orgCommunityEnabled");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A missing key or unreadable user makes getBoolean throw, which gives false.
     */
    public boolean hasCommunityChatAccess() {
        try {
            JSONObject user = new JSONObject(getUserJson());
            return user.getBoolean("userCommunityChatAccess");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * An empty store returns false without attempting a parse. Otherwise optBoolean applies, with
     * a default of false.
     */
    public boolean isOrgFeatureEnabled(String key) {
        try {
            if (organisationResponse == null) {
                String orgJson = getOrganisationJson();
                if (orgJson.isEmpty()) return false;
                JSONObject result = new JSONObject(orgJson);
                organisationResponse = result.getJSONObject("response");
            }
            return organisationResponse.optBoolean(key, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isStoreCoursesEnabled() {
        return isCoursePlatform() || isOrgFeatureEnabled("storeCourses");
    }

    /**
     * True when any one of three sources is true: the course-platform type, storeCourses, or
     * library-courses.
     */
    public boolean isCourseAccessEnabled() {
        return isCoursePlatform() || isOrgFeatureEnabled("storeCourses") || isOrgFeatureEnabled("library-courses");
    }

    public boolean isPendingDownload() {
        return prefs.getBoolean("is_pending_download", false);
    }

    public void setPendingDownload(boolean flag) {
        prefsEditor.putBoolean("is_pending_download", flag);
        prefsEditor.commit();
    }

    /**
     * The id is stored as given. syncDownloadedBooks reads it back as JSON with a book_id_exist
     * field.
     */
    public void setPendingDownloadId(String existId) {
        prefsEditor.putString("pending_download_id", existId);
        prefsEditor.commit();
    }

    public boolean isUserGuideShownOnStore() {
        return prefs.getBoolean("is_user_guide_shown_on_store", false);
    }

    public void setUserGuideShownOnStore(boolean flag) {
        prefsEditor.putBoolean("is_user_guide_shown_on_store", flag);
        prefsEditor.commit();
    }

    public boolean isUserGuideShownOnCourse() {
        return prefs.getBoolean("is_user_guide_shown_on_course", false);
    }

    public void setUserGuideShownOnReader(boolean flag) {
        prefsEditor.putBoolean("is_user_guide_shown_on_reader", flag);
        prefsEditor.commit();
    }

    public boolean isUserGuideShownOnReader() {
        return prefs.getBoolean("is_user_guide_shown_on_reader", false);
    }

    public String getPendingDownloadId() {
        return prefs.getString("pending_download_id", "");
    }

    /**
     * An option is hidden when its string is empty or absent. With no footerOptions, or no
     * readable organisation, every option counts as hidden.
     */
    public boolean isFooterOptionHidden(String footerOption) {
        try {
            if (organisationResponse == null) {
                String orgJson = getOrganisationJson();
                JSONObject result = new JSONObject(orgJson);
                organisationResponse = result.getJSONObject("response");
            }
            if (organisationResponse.has("footerOptions")) {
                JSONObject footerOptions = organisationResponse.getJSONObject("footerOptions");
                return footerOptions.optString(footerOption, "").isEmpty();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    public void setDeviceIntegrityFlag() {
        prefsEditor.putBoolean("device_intigrity_flag", true);
        prefsEditor.commit();
    }

    public boolean isDeviceIntegrityOk() {
        return prefs.getBoolean("device_intigrity_flag", false);
    }

    /**
     * Adds the duration to today's entry, keyed "<courseId>-dd-MM-yyyy" just as
     * startCourseAnalytics builds it. For example, an entry time of 60000 plus 15000 gives 75000.
     * When the course has a stored validity, it is also copied as text into timeRemaining. With no
     * entry for today, nothing changes.
     */
    public void updateCourseAnalyticsTime(String courseId, long durationMillis) {
        String key = courseId + "-" + Utility.formatTimestamp(System.currentTimeMillis(), "dd-MM-yyyy");
        try {
            String courseAnalyticsJson = prefs.getString("course_analytics_json_array", "");
            // An empty value, or one starting with "[", fails to parse here, and the catch skips
            // the update.
            JSONObject courseJsonObject = new JSONObject(courseAnalyticsJson);
            if (courseJsonObject.has(key)) {
                JSONObject c = courseJsonObject.getJSONObject(key);
                if (c.getString("courseId").equals(courseId)) {
                    Integer courseValidityFetchedValue = getCourseValidity(courseId);
                    if (courseValidityFetchedValue != null)
                        c.put("timeRemaining", courseValidityFetchedValue + "");
                    c.put("time", c.getLong("time") + durationMillis);
                    courseJsonObject.put(key, c);

                    prefsEditor.putString("course_analytics_json_array", courseJsonObject.toString());
                    prefsEditor.commit();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCourseAnalyticsJson() {
        return prefs.getString("course_analytics_json_array", "");
    }

    public void clearCourseAnalytics() {
        prefsEditor.putString("course_analytics_json_array", "");
        prefsEditor.commit();
    }

    /**
     * Opens one entry per course per day. A second call on the same day keeps the first title and
     * offline flag. A stored JSON array is discarded and replaced by a new object holding only
     * today's entry.
     */
    public void startCourseAnalytics(String courseId, String klid, boolean isOfflineCourse) {

        String klidWithHiphen = courseId + "-" + Utility.formatTimestamp(System.currentTimeMillis(), "dd-MM-yyyy");
        try {
            String courseAnalyticsJson = prefs.getString("course_analytics_json_array", "");
            JSONObject courseJsonObject;

            if (!courseAnalyticsJson.isEmpty() && courseAnalyticsJson.startsWith("[")) {
                courseJsonObject = new JSONObject();
            } else if (courseAnalyticsJson.isEmpty()) {
                courseJsonObject = new JSONObject();
            } else {
                courseJsonObject = new JSONObject(courseAnalyticsJson);
                if (courseJsonObject.has(klidWithHiphen)) {
                    return; // already tracked for today
                }
            }
            JSONObject course = new JSONObject();
            course.put("date", System.currentTimeMillis());
            course.put("courseId", courseId);
            course.put("courseTitle", klid);
            course.put("time", 0);
            course.put("isOffline", isOfflineCourse);

            courseJsonObject.put(klidWithHiphen, course);
            prefsEditor.putString("course_analytics_json_array", courseJsonObject.toString());
            prefsEditor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole user JSON. The user put helpers read, change and pass the full object
     * here.
     */
    public void setUserJson(String userJson) {
        prefsEditor.putString("user_json", userJson);
        prefsEditor.commit();
    }

    public String getUserJson() {
        return prefs.getString("user_json", "");
    }

    /**
     * Clears the tokens in ApplicationLevel, wipes FileStore storage, and resets the session,
     * identity and download-list keys in one commit. The organisation, cart, course reports,
     * analytics, validity and language settings are kept.
     */
    public void logout() {
        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        appLevel.setSessionToken("");
        appLevel.setMicroToken("");
        appLevel.setCommunityToken("");
        FileStore.clearStorage(appLevel.getApplicationContext());
        prefsEditor.putString("affiliate_json", "");
        prefsEditor.putString("sso_token", "");

        // Putting null removes the key, so getters such as getEmail return their "" default
        // afterwards.
        prefsEditor.putString("password", null);
        prefsEditor.putString("email", null);
        prefsEditor.putString("group", null);
        prefsEditor.putString("email_2", null);
        prefsEditor.putString("session_auth_tocken", null);
        prefsEditor.putString("user_id", null);
        prefsEditor.putBoolean("Is_logged_in", false);
        prefsEditor.putString("phone", null);
        prefsEditor.putString("user_json", "");
        prefsEditor.putString("downloaded_books_id_count", "");
        prefsEditor.putString("downloaded_courses_id_count", "");
        prefsEditor.putString("downloaded_books_id_list", "");
        prefsEditor.putString("downloaded_courses_id_list", "");
        prefsEditor.commit();
    }

    /**
     * Starts the server logout only when a user id is set, clearing the id first. It then drops
     * the tokens, the organisation id and the push token, and wipes the logout keys plus
     * organisation_json and the organisation domain. Finally it empties the cart through
     * ShoppingCartFragment and opens SwitchOrgActivity. Unlike logout, it does not clear FileStore
     * storage.
     */
    public void logoutAndSwitchOrg() {
        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        if (appLevel.getUserId() != null && appLevel.getUserId().length() > 0) {
            String userId = appLevel.getUserId();
            appLevel.setUserId("");
            LogoutTask logoutTask = new LogoutTask();
            // The push token is read here, before setFcmPushToken("") below empties it, so the
            // task receives the real token.
            logoutTask.execute(userId, getFcmPushToken());
        }

        appLevel.setSessionToken("");
        appLevel.setMicroToken("");
        appLevel.setCommunityToken("");
        appLevel.setOrganisationId("");
        FirebaseMessaging.getInstance().deleteToken();
        setFcmPushToken("");
        prefsEditor.putString("affiliate_json", "");
        prefsEditor.putString("sso_token", "");

        prefsEditor.putString("password", null);
        prefsEditor.putString("email", null);
        prefsEditor.putString("group", null);
        prefsEditor.putString("email_2", null);
        prefsEditor.putString("session_auth_tocken", null);
        prefsEditor.putString("user_id", null);
        prefsEditor.putBoolean("Is_logged_in", false);
        prefsEditor.putString("phone", null);
        prefsEditor.putString("user_json", "");
        prefsEditor.putString("organisation_json", "");
        prefsEditor.putString("downloaded_books_id_count", "");
        prefsEditor.putString("downloaded_courses_id_count", "");

        prefsEditor.putString("downloaded_books_id_list", "");
        prefsEditor.putString("downloaded_courses_id_list", "");
        prefsEditor.putString("galridex_app_org_domain", "");

        prefsEditor.commit();

        ShoppingCartFragment.getInstance().clearCart();

        // FLAG_ACTIVITY_NEW_TASK is needed because context is the application context, not an
        // Activity.
        Intent i = new Intent(context, SwitchOrgActivity.class);
        i.putExtra("IS_FROM_HOME", true);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);


    }

    /**
     * Runs the same server logout as logoutAndSwitchOrg, then logout() for local state, then
     * starts the login screen. username must not be null. AppCore.holder.release runs after
     * startActivity has been called.
     */
    public void redirectToLogin(String username) {
        ApplicationLevel appLevel = ApplicationLevel.getInstance();


        if (appLevel.getUserId() != null && appLevel.getUserId().length() > 0) {
            String userId = appLevel.getUserId();
            appLevel.setUserId("");
            LogoutTask logoutTask = new LogoutTask();
            logoutTask.execute(userId, getFcmPushToken());
        }


        logout();
        Intent i = new Intent(context, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("IS_CART_READY", "false");
        // The value "bg_sso_login" opens the screen with is_logout false and no ERROR_MESSAGE. Any
        // other non-empty value is passed as ERROR_MESSAGE, with is_logout true.
        if (username.equals("bg_sso_login")) {
            i.putExtra("is_logout", false);
            username = "";
        } else {
            i.putExtra("is_logout", true);
        }
        if (username.length() > 0) {
            i.putExtra("ERROR_MESSAGE", username);
        }
        context.startActivity(i);
        AppCore.holder.release();
    }

    /**
     * params[0] is the user id and params[1] the push token. Both posts are in one try block, so
     * an exception from the logout post skips the token post.
     */
    private class LogoutTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            Map<String, String> map = new HashMap<>();
            try {
                ApiClient.post("/users/" + params[0] + "/logout", map);

                // The same map is reused, so only the second post carries token and platform; the
                // logout post was sent with an empty map.
                map.put("token", params[1]);
                map.put("platform", "ANDROID");
                ApiClient.post("fcm/token", map);

            } catch (IllegalStateException ex2) {
                ex2.printStackTrace();
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }

            return null;
        }
    }

    public boolean isHomeScreenV2Enabled() {
        try {
            if (organisationResponse == null) {
                String orgJson = getOrganisationJson();
                JSONObject result = new JSONObject(orgJson);
                organisationResponse = result.getJSONObject("response");
            }
            if (organisationResponse.has("UIConfig")) {
                JSONObject uiConfig = organisationResponse.getJSONObject("UIConfig");
                return uiConfig.optBoolean("mobileHomeScreenV2", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setReaderSettings(String readerSettingsJson) {
        prefsEditor.putString("reader_settings", readerSettingsJson);
        prefsEditor.commit();
    }

    public String getReaderSettings() {
        return prefs.getString("reader_settings", "");
    }

    /**
     * Stores a remaining-time value per course. An existing value is replaced only when overWrite
     * is true or the new value is not larger: stored 500 with fetched 480 saves, while fetched 520
     * is refused and the method returns false. The JSON is committed even when the value is
     * refused.
     */
    public boolean saveCourseValidity(String courseId, int fetchedValue,
                                      boolean overWrite) {

        JSONObject courseJsonObject;
        boolean isSaved = true;
        try {
            String courseValidityJson = prefs.getString("course_validity_json", "");
            if (courseValidityJson.length() > 0) {
                courseJsonObject = new JSONObject(courseValidityJson);

                if (courseJsonObject.has(courseId)) {
                    int localTimeRemaining = courseJsonObject.getInt(courseId);
                    // Without overWrite, the stored time can only go down or stay the same.
                    if (overWrite || fetchedValue <= localTimeRemaining) {
                        courseJsonObject.put(courseId, fetchedValue);
                    } else {
                        isSaved = false;
                    }
                } else {
                    courseJsonObject.put(courseId, fetchedValue);
                }
            } else {
                courseJsonObject = new JSONObject();
                courseJsonObject.put(courseId, fetchedValue);
            }
            prefsEditor.putString("course_validity_json", courseJsonObject.toString());
            prefsEditor.commit();
            // Only an accepted value is copied into the course report.
            if (isSaved) {
                reportTimeRemaining(courseId, fetchedValue);
            }

        } catch (JSONException e) {
            isSaved = false;
            e.printStackTrace();
        }
        return isSaved;

    }

    /**
     * Sets timeRemaining on the report and saves it back in a new wrapper. When the course has no
     * report, nothing is saved.
     */
    private void reportTimeRemaining(String courseId, int fetchedValue) {
        try {
            JSONObject courseJsonObject = getCourseReport(courseId);
            if (courseJsonObject == null) {
                return;
            }
            courseJsonObject.put("timeRemaining", fetchedValue);

            //saving
            JSONObject reportOuterJson = new JSONObject();
            reportOuterJson.put("course_id", courseId);
            reportOuterJson.put("report", courseJsonObject);
            // Carries over the stored IS_REPORT_UPDATED. putOpt skips a null value, so a wrapper
            // that had no flag still has none.
            reportOuterJson.putOpt("IS_REPORT_UPDATED", storedReportUpdatedFlag(courseId));
            saveCourseReport(courseId, reportOuterJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the flag exactly as stored in the matching wrapper, or null when there is no wrapper
     * or no flag.
     */
    private Object storedReportUpdatedFlag(String courseId) {
        JSONArray reports = getCourseReportJsonArray();
        if (reports != null) {
            for (int i = 0; i < reports.length(); i++) {
                JSONObject wrapper = reports.optJSONObject(i);
                if (wrapper != null && courseId.equals(wrapper.optString("course_id"))) {
                    return wrapper.opt("IS_REPORT_UPDATED");
                }
            }
        }
        return null;
    }

    /**
     * Returning null distinguishes "no stored value" from a stored 0, a difference that
     * updateCourseAnalyticsTime checks.
     */
    public Integer getCourseValidity(String courseId) {

        JSONObject courseJsonObject;

        try {
            String courseValidityJson = prefs.getString("course_validity_json", "");
            if (courseValidityJson.length() > 0) {
                courseJsonObject = new JSONObject(courseValidityJson);
                if (courseJsonObject.has(courseId)) {
                    return courseJsonObject.optInt(courseId);
                } else {
                    return null;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Writes the object back even when the course was absent; an empty store is left untouched.
     */
    public void removeCourseValidity(String courseId) {
        String courseValidityJson = prefs.getString("course_validity_json", "");
        try {
            if (courseValidityJson.length() > 0) {
                JSONObject courseJsonObject = new JSONObject(courseValidityJson);
                if (courseJsonObject.has(courseId)) {
                    courseJsonObject.remove(courseId);
                }
                prefsEditor.putString("course_validity_json", courseJsonObject.toString());
                prefsEditor.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void clearCourseValidity() {
        prefsEditor.putString("course_validity_json", "");
        prefsEditor.commit();
    }

    /**
     * Returns the device id that saveUserDeviceId first recorded for the current user, or "".
     * Unparsable stored JSON throws to the caller.
     */
    public String getUserDeviceId() throws JSONException {
        String userId = ApplicationLevel.getInstance().getUserId();
        String userDeviceIdJson = prefs.getString("user_device_id", "");
        if (!userDeviceIdJson.isEmpty()) {
            JSONObject userDeviceIdObj = new JSONObject(userDeviceIdJson);
            if (userDeviceIdObj.has(userId)) {
                return userDeviceIdObj.getString(userId);
            }
        }
        return "";
    }

    public String getUserEmailLocalPart() {
        String userEmail = getUserField("email");
        String orgInfo = getOrganisationAlias();
        int startPoint = orgInfo.length() + 1;
        if (!userEmail.isEmpty()) {
            userEmail = userEmail.substring(startPoint);
        }
        return userEmail;
    }

    /**
     * Works like updateLastSyncedDate but reports whether it wrote. It returns true on first use,
     * and otherwise only when now is later than the stored time.
     */
    public boolean checkLastOpenedDate() {
        String pastTimeStamp = prefs.getString("last_opened_date", "");
        long currentTimeMillis = System.currentTimeMillis();
        if (pastTimeStamp.isEmpty()) {
            prefsEditor.putString("last_opened_date", currentTimeMillis + "");
            prefsEditor.commit();
            return true;
        } else {
            if (currentTimeMillis > Long.parseLong(pastTimeStamp)) {
                prefsEditor.putString("last_opened_date", currentTimeMillis + "");
                prefsEditor.commit();
                return true;
            }
        }
        return false;
    }

    public String getReferCode() {
        return prefs.getString("refer_code", "");
    }

    public void setReferCode(String affCode) {
        prefsEditor.putString("refer_code", affCode);
        prefsEditor.commit();
    }

    /**
     * Reads from the per-country entry under countryPG when a default country is set, and from the
     * top level otherwise. Note that countryPG is separate from the multiCurrencyValues used for
     * gateways. "GST" is returned when the label is absent, or when countryPG or the country's
     * entry is missing and getJSONObject throws.
     */
    public String getTaxLabel() {
        try {
            String countryCode = getCountryCode();
            JSONObject resJson;
            if (isDefaultCountryCodeSet() && countryCode != null) {
                resJson = getOrganisationResponse().getJSONObject("countryPG").getJSONObject(countryCode);
            } else {
                resJson = getOrganisationResponse();
            }
            return resJson.optString("taxLabel", "GST");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "GST";
    }

    /**
     * Uses the same source choice as getTaxLabel, defaulting to 0 in the same failure cases.
     */
    public int getGstRate() {
        try {
            String countryCode = getCountryCode();
            JSONObject resJson;
            if (isDefaultCountryCodeSet() && countryCode != null) {
                resJson = getOrganisationResponse().getJSONObject("countryPG").getJSONObject(countryCode);
            } else {
                resJson = getOrganisationResponse();
            }
            return resJson.optInt("gstRate", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns "credits" when the key is absent or no organisation can be read.
     */
    public String getCreditsAlias() {
        try {
            if (organisationResponse == null) {
                String orgJson = getOrganisationJson();
                JSONObject result = new JSONObject(orgJson);
                organisationResponse = result.getJSONObject("response");
            }
            return organisationResponse.optString("creditsAlias", "credits");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "credits";
    }

    // The names other screens call the members above by, and the few values they read that had
    // no reader.

    public HashMap<String, String> getSavedCredentials() {
        return getUserDetails();
    }

    public HashMap<String, String> getLoginCredentials() {
        return getUserDetails();
    }

    public String getEmail() {
        return prefs.getString("email", "");
    }

    /**
     * A setting by name, wherever it was saved: the signed-in user's field ("fname", "role",
     * "loginToken"), else the organisation's option ("paymentGateway", "downloadsPerCourse"), else
     * a stored preference; "" when none has it.
     */
    public String getString(String key) {
        // Each lookup parses its source again. An empty string at one level falls through to the
        // next, so an empty user field does not hide an organisation value.
        String value = getUserField(key);
        if (value.isEmpty()) {
            value = getOrganisationOptionString(key);
        }
        return value.isEmpty() ? prefs.getString(key, "") : value;
    }

    /** The organisation's flag when it sets one ("checkoutV2"), else a stored preference. */
    public boolean getBoolean(String key, boolean defaultValue) {
        // has decides the source, so an organisation key holding a non-boolean still takes
        // precedence and getOrganisationBoolean returns the default. Because
        // getOrganisationResponse returns an empty object when nothing is readable, the stored
        // preference is used in that case.
        if (getOrganisationResponse().has(key)) {
            return getOrganisationBoolean(key, defaultValue);
        }
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefsEditor.putBoolean(key, value);
        prefsEditor.commit();
    }

    /** How the user signed in ("otp" for a phone code); what saveGroupLoginDetails stored. */
    public String getLoginType() {
        return getGroup();
    }

    public String getPubId() {
        return getInstitutePubId();
    }

    public String getUserName() {
        return getUserField("fname");
    }

    /**
     * An update is forced when the organisation says so ("androidAppUpdateType" "forceUpdate")
     * and the store offers a version newer than the one installed.
     */
    public boolean isForceUpdateRequired(Integer availableVersionCode) {
        if (availableVersionCode == null || !"forceUpdate".equals(getOrganisationOptionString("androidAppUpdateType"))) {
            return false;
        }
        try {
            // versionCode is the installed version. For example, an available 42 against an
            // installed 40 gives true, and 40 against 40 gives false.
            return availableVersionCode > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String getUserEmail() {
        return getUserField("email");
    }

    public String getFcmToken() {
        return getFcmPushToken();
    }

    public String getCreditsName() {
        return getCreditsAlias();
    }

    /** The organisation's currency as shown ("currency", e.g. the rupee sign). */
    public String getCurrencySymbol() {
        return getOrganisationCurrencyCode();
    }

    public String getPaymentGateway() {
        return getOrganisationPaymentGateway();
    }

    public String getDefaultPaymentGateway() {
        return getOrganisationPaymentGateway();
    }

    public boolean isCoursesApp() {
        return isCoursePlatform();
    }

    public boolean hasCountryCode() {
        return isDefaultCountryCodeSet();
    }

    public String getOrgSetting(String key) {
        return getOrganisationOptionString(key);
    }

    /** The organisation's payment settings: the organisation response, with its "countryPG" entries. */
    public JSONObject getPaymentConfig() {
        return getOrganisationResponse();
    }

    /**
     * getOrganisationResponse returns an empty object when parsing fails, so a length of 0 means
     * no readable organisation or an empty response.
     */
    public boolean hasPaymentConfig() {
        return getOrganisationResponse().length() > 0;
    }

    /** Multi-currency with a per-country payment entry for the stored country. */
    public boolean isCountryPgEnabled() {
        // Requires multi-currency, a stored country, and a countryPG object that has that country.
        // Any of these missing gives false.
        String country = getCountryCode();
        return isMultiCurrencySupported() && country != null
                && getOrganisationResponse().optJSONObject("countryPG") != null
                && getOrganisationResponse().optJSONObject("countryPG").has(country);
    }

    public void setDownloadedBooksCount(String downloadedBooks) {
        setDownloadedBooksIdCount(downloadedBooks);
    }

    public void setDownloadedCoursesCount(String downloadedCourses) {
        setDownloadedCoursesIdCount(downloadedCourses);
    }

    /** The organisation settings a screen reads limits from ("minCharLimitDiscussion"). */
    public JSONObject getAppSettings() {
        return getOrganisationResponse();
    }

    public String getDownloadPath(String source) {
        return getDownloadBasePath(source);
    }

    /** Where a course imported from the SD card lives ("sdcard") or the default download path. */
    public void saveImportPath(String path, String source) {
        setDownloadBasePath(path, source);
    }

    public void updateCourseItem(String courseId, String courseItemId) {
        markItemCompleted(courseId, courseItemId);
    }

    public boolean isDownloadedOnDevice(String courseId, String deviceId) {
        return isCourseDownloadedOnDevice(courseId, deviceId);
    }

    public int getDownloadCount(String courseId) {
        return getDownloadedCourseDeviceCount(courseId);
    }

    public String getUserInfoByStringKey(String key) {
        return getUserField(key);
    }

    public String getUseremailWithoutAlias() {
        return getUserEmailLocalPart();
    }

    /** The organisation's currency code ("currencyCode", e.g. INR). */
    public String getCurrencyCode() {
        return getOrganisationCountryCode();
    }

    public String getHost() {
        return getDomainName();
    }

    public String getOrgDomainName() {
        return getDomainName();
    }

    /** Reads the stored organisation settings again. */
    public void loadOrganisation() {
        // Drops the cache and then parses the stored JSON at once. If the parse fails, the cache
        // stays null.
        organisationResponse = null;
        getOrganisationResponse();
    }

    /**
     * Follows saveLoginDetails' argument order: the third argument is stored under "phone" and the
     * password is encrypted.
     */
    public void saveUserDetails(String email, String password, String phone, String instPubId, String userId,
                                String sessionToken) {
        saveLoginDetails(email, password, phone, instPubId, userId, sessionToken);
    }

    public void setUserProfile(String userJson) {
        setUserJson(userJson);
    }

    public void setBooksLastReadLocation(String locationsJson) {
        setLastReadLocationOnline(locationsJson);
    }

    /** The login answer's downloadedBooks: [{bookId, deviceId[]}], what syncDownloadedBooks reads. */
    public void setDownloadedBooks(String downloadedBooks) {
        setDownloadedBooksIdCount(downloadedBooks);
    }

    public void setDownloadedCourses(String downloadedCourses) {
        setDownloadedCoursesIdCount(downloadedCourses);
    }

    public String getDownloadedCourses() {
        return prefs.getString("downloaded_courses_id_count", "");
    }

    /** A message the sign-in screen shows once ("" clears it). */
    public void setLoginMessage(String message) {
        putString("login_message", message);
    }

    /** The organisation-wide community. */
    public boolean isClubEnabled() {
        return isOrgCommunityEnabled();
    }

    /** The members' community of a membership. */
    public boolean isCommunityEnabled() {
        return isMemberChatEnabled();
    }

    public boolean isCommunityUnlocked() {
        return hasActiveMembership();
    }

    public boolean hasCommunityPackage() {
        return hasCommunityChatAccess();
    }

    /** The members' community's channels, open to a user whose plan or package gives chat access. */
    public boolean isChannelsEnabled() {
        return isMemberChatEnabled() && hasCommunityChatAccess();
    }

    public boolean isNewStoreEnabled() {
        return isHomeScreenV2Enabled();
    }

    public void markAffiliate() {
        setAffiliate();
    }

    public boolean hasCountry() {
        String country = getCountryCode();
        return country != null && !country.isEmpty();
    }

    public String getCountry() {
        return getCountryCode();
    }

    public boolean getBooleanSetting(String key, boolean defaultValue) {
        return getOrganisationBoolean(key, defaultValue);
    }

    public String getStringSetting(String key) {
        return getOrganisationOptionString(key);
    }

    public String getUserValue(String key) {
        return getUserField(key);
    }

    public void saveOfflineCompletion(String courseId, String itemId, int seconds, boolean update) {
        updateCourseCompletion(courseId, itemId, seconds, update);
    }

    public void addItemTime(String courseId, String itemId, long seconds) {
        addCourseAndroidTime(courseId, itemId, seconds);
    }

    /**
     * Converts to milliseconds before adding, so 90 seconds adds 90000 to today's entry.
     */
    public void addCourseTime(String courseId, long seconds) {
        updateCourseAnalyticsTime(courseId, seconds * 1000);
    }

    /** Where the courses of that source ("sdcard" or the default) are downloaded. */
    public String getCourseDirectory(String courseType) {
        return getDownloadBasePath(courseType);
    }

    /** The organisation alias that prefixes its users' login e-mails ("<alias>-<email>"). */
    public String getCompanyCode() {
        return getOrganisationAlias();
    }

    public String getClientPrefix() {
        return getOrganisationAlias();
    }

    public String getEmailDomain() {
        return getOrganisationAlias();
    }

    public JSONObject getCartJson() {
        return getOrganisationResponse();
    }

    public JSONObject getOrgResponseJson() {
        return getOrganisationResponse();
    }

    public String getConfigValue(String key) {
        return getOrganisationOptionString(key);
    }

    public String getConfigString(String key) {
        return getOrganisationOptionString(key);
    }

    public boolean isFeatureEnabled(String key) {
        return getOrganisationBoolean(key, false);
    }

    public boolean isFlagEnabled(String key) {
        return getOrganisationBoolean(key, false);
    }

    public boolean isUserMobileVerify(String key) {
        return getOrganisationBoolean(key, false);
    }

    public boolean isReferralEnabled() {
        return isReferralMarketing();
    }

    public boolean isPasswordPolicyEnabled() {
        return isPasswordPolicyRequired();
    }

    public boolean isGamified() {
        return getOrganisationBoolean("gamification", false);
    }

    public boolean isMembershipV1() {
        return isMembershipEnabled();
    }

    /** The organisation opens on its store rather than the sign-in screen. */
    public boolean isStoreLanding() {
        // True unless defaultAppAuthScreen is "login" in any case. An absent setting gives "", and
        // so true.
        return !"login".equalsIgnoreCase(getOrganisationOptionString("defaultAppAuthScreen"));
    }

    public boolean isRStore() {
        return isPublisherStore();
    }

    public boolean isStoreEnabled() {
        return isStoreCoursesEnabled();
    }

    public String getLanguageCode() {
        return getAppLanguage();
    }

    /** Forgets the cached organisation settings, so the next read parses the stored ones. */
    public void refresh() {
        organisationResponse = null;
    }

    /**
     * Stores the session of a sign-in answer ({_id, userId, authToken, microserviceAuthToken,
     * communityToken, userEmail, phone}, with the user under "data"), as the e-mail sign-in does.
     */
    public void setUserResponse(String response) {
        // userId and authToken are read with getString, so a response lacking either throws before
        // saveLoginDetails and nothing is stored. ApplicationLevel may already hold the
        // organisation id by then, since that is set first.
        try {
            JSONObject job = new JSONObject(response);
            ApplicationLevel app = ApplicationLevel.getInstance();
            app.setOrganisationId(job.optString("_id", getOrganisationId()));
            app.setUserId(job.getString("userId"));
            app.setSessionToken(job.getString("authToken"));
            app.setMicroToken(job.optString("microserviceAuthToken"));
            app.setCommunityToken(job.optString("communityToken"));
            // The e-mail falls back to the stored "email" and the phone to "". The password and
            // institute pub id are passed as "", and the password goes through encryption like any
            // other.
            saveLoginDetails(job.optString("userEmail", getEmail()), "", job.optString("phone", ""), "",
                    job.getString("userId"), job.getString("authToken"));
            // The user and its loginToken are stored only when "data" is an object. A missing
            // loginToken is stored as "".
            JSONObject user = job.optJSONObject("data");
            if (user != null) {
                setUserJson(user.toString());
                setLoginToken(user.optString("loginToken"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setUserData(com.google.gson.JsonObject user) {
        if (user != null) {
            setUserJson(user.toString());
        }
    }

    public void setUserModel(user.UserModel user) {
        if (user != null && user.getToken() != null) {
            setLoginToken(user.getToken());
        }
    }

    public void setUserToken(String token) {
        setLoginToken(token);
    }

    public void saveLoginResponse(String userJson) {
        setUserJson(userJson);
    }

    public void setUserObj(String userJson) {
        setUserJson(userJson);
    }

    /**
     * Arguments are passed straight through to saveGroupLoginDetails: the second is stored under
     * "group" and the third under "phone".
     */
    public void saveOtpLogin(String email, String group, String phone, String instPubId, String userId, String token) {
        saveGroupLoginDetails(email, group, phone, instPubId, userId, token);
    }

    /**
     * Arguments are passed straight through to saveLoginDetails: the third is stored under "phone"
     * and the password is encrypted.
     */
    public void savePasswordLogin(String email, String password, String phone, String instPubId, String userId,
                                  String token) {
        saveLoginDetails(email, password, phone, instPubId, userId, token);
    }

    public void saveSocialLoginDetails(String email, String group, String phone, String instPubId, String userId,
                                       String token) {
        saveGroupLoginDetails(email, group, phone, instPubId, userId, token);
    }

    public String getEmailKey() {
        return getEmail2();
    }

    public void setEmailKey(String email) {
        setEmail2(email);
    }

    /** The signed-in e-mail without the organisation alias. */
    public String getSavedEmail() {
        String email = getEmail2();
        String prefix = getOrganisationAlias() + "-";
        return email.startsWith(prefix) ? email.substring(prefix.length()) : email;
    }

    /**
     * Writes only the user JSON's "email", without the alias, leaving the "email" and email_2
     * preferences that setUserEmail also updates.
     */
    public void saveVerifiedEmail(String email) {
        putUserString("email", email);
    }

    public void setLoginType(String type) {
        setGroup(type);
    }

    public void setLoginGroup(String group) {
        setGroup(group);
    }

    public void setSocialLogin(boolean social) {
        putBoolean("social_login", social);
    }

    public void setSignUpInitiated(boolean initiated) {
        putBoolean("sign_up_initiated", initiated);
    }

    public void setLoginEmail(String email) {
        setEmail2(email);
    }

    public void savePassword(String password) {
        setPassword(password);
    }

    public String getProfileValue(String key) {
        return getUserField(key);
    }

    public String getLocalValue(String key) {
        return getUserField(key);
    }

    public String getPreference(String key) {
        return getPrefString(key);
    }

    public String getValue(String key) {
        return getPrefString(key);
    }

    public String getStringPreference(String key) {
        return getPrefString(key);
    }

    public JSONObject getPostCheckoutV2UserJson() {
        return getPostCheckoutUserJson();
    }

    /**
     * A null argument stores "" instead of removing the key. getPostCheckoutUserJson treats both
     * the same way and returns null.
     */
    public void setPostCheckoutV2UserJson(JSONObject userJson) {
        if (userJson == null) {
            putString("KEY_POST_CHECKOUT_V2_USER_JSON", "");
        } else {
            savePostCheckoutUserJson(userJson);
        }
    }

    public Bundle getPostCheckoutV2Bundle() {
        return getPostCheckoutBundle();
    }

    /**
     * A null bundle stores "", which getPostCheckoutBundle treats like a missing key and answers
     * with null.
     */
    public void setPostCheckoutV2Bundle(Bundle bundle) {
        if (bundle == null) {
            putString("KEY_POST_CHECKOUT_V2_INTENT_BUNDLES", "");
        } else {
            savePostCheckoutBundle(bundle);
        }
    }

    /** The order a sign-up interrupted, kept for after it ("null" clears it). */
    public void setPendingOrder(String order) {
        putString("pending_order", order == null ? "" : order);
    }

    public void setPendingOrderResponse(String response) {
        putString("pending_order_response", response == null ? "" : response);
    }

    public String getPendingTab() {
        return getPrefString("pending_tab");
    }

    public void setPendingTab(String tab) {
        putString("pending_tab", tab == null ? "" : tab);
    }

    public String getPendingUrl() {
        return getPrefString("pending_url");
    }

    public void setPendingUrl(String url) {
        putString("pending_url", url == null ? "" : url);
    }

    public void setDownloadPath(String path, String source) {
        setDownloadBasePath(path, source);
    }

    public void setDownloadPaths(String path, String source) {
        setDownloadBasePath(path, source);
    }

    /**
     * Clears both slots in one commit, after which getDownloadBasePath returns "" for any source.
     */
    public void clearDownloadPath() {
        prefsEditor.putString("downloaded_books_base_path", "");
        prefsEditor.putString("sd_card_course_path", "");
        prefsEditor.commit();
    }

    /**
     * Uses two separate commits, one for each list.
     */
    public void clearDownloads() {
        setDownloadedBooksIdCount("");
        setDownloadedCoursesIdCount("");
    }

    public void markDownloadPathMigrated() {
        setNewDownloadPath();
    }

    /**
     * An empty source reads only the default download path, never the SD path.
     */
    public String getStoragePath() {
        return getDownloadBasePath("");
    }

    public Boolean getMarketingConsentRequired() {
        return isMarketingConsentRequired();
    }

    public boolean getOrganisationBoolean(String key) {
        return getOrganisationBoolean(key, false);
    }

    public String getDomain() {
        return getDomainName();
    }
}
