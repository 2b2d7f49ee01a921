/*
 * Holds process-wide state for the app. At start-up it sets up libraries and the download manager.
 * It also keeps the user's ids, tokens and organisation settings in fields that mirror the
 * preferences behind SessionManager. Most id and token getters return their field and, when it is
 * empty, load it from preferences, while setters such as setSessionToken write both, so values
 * survive a restart. Localized text comes from a lazily loaded map for the saved language, falling
 * back to string resources. Many later public methods only delegate to these members, and
 * launchCommunity gathers the stored credentials to open the community screen.
 */
package com.galridex.applicationlevel;

import app.util.AnalyticsTracker;
import app.util.LocaleHelper;
import app.util.SessionManager;
import app.util.Utility;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import app.facebook.FacebookLogger;

import com.community.activities.MessageActivity;
import com.facebook.FacebookSdk;
import com.facebook.stetho.Stetho;
import com.segment.analytics.Analytics;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.reciever.DownloadService;

import download.CustomFieldsIntent;
import download.DownloadItem;
import download.DownloadManager2;
import download.DownloadStatus;

import java.util.List;
import java.util.Map;

import com.google.android.exoplayer2.util.Util;
import app.core.AppCore;

public class ApplicationLevel extends MultiDexApplication {

    public static final String TAG = ApplicationLevel.class.getSimpleName();

    /**
     * Set to the running application in onCreate, so after start-up getInstance returns the object
     * the system created.
     */
    private static ApplicationLevel instance;

    /**
     * Set by checkQueuedDownloads when the download manager reports a QUEUED item; onCreate reads
     * it to decide whether to start the resume service.
     */
    private boolean queuedDownloads = false;
    /**
     * Passed to the community module by launchCommunity; only setNeedsRefresh changes it.
     */
    private boolean needsRefresh = false;

    /**
     * Starts true; only setReady changes it.
     */
    private boolean ready = true;

    /**
     * Turned on in onCreate when the organisation has an analytics key, or through
     * setAnalyticsEnabled.
     */
    private boolean analyticsEnabled = false;

    public static synchronized ApplicationLevel getInstance() {
        if (ApplicationLevel.instance == null)
            ApplicationLevel.instance = new ApplicationLevel();
        return ApplicationLevel.instance;
    }

    /**
     * Loaded from the "cloudfront_base" preference at the end of onCreate and saved again by
     * setCloudfrontBase.
     */
    public String cloudfrontBase = "";

    public String userId = "";
    /**
     * Cache of localized strings for the saved language. Null means not loaded yet, and both
     * lookup methods load it in that case.
     */
    private Map<String, String> localizedStrings;
    public String organisationId = "";
    public String sessionToken = "";


    public String microToken = "";

    public String communityToken = "";


    /**
     * An empty or null field is refilled from the "session_community_token" preference. A null
     * preference is returned as "", so callers never get null.
     */
    public String getCommunityToken() {
        if (communityToken == null || communityToken.equals("")) {
            communityToken = SessionManager.getInstance(this).getPrefString("session_community_token");
        }
        return communityToken != null ? communityToken : "";
    }



    public String deviceId = "";
    public String appVersion = "";
    public String deviceIdentifier = "";

    /**
     * Assigned in onCreate; getPrefs returns null if it is called before that.
     */
    SessionManager prefs;



    protected String playerCacheName;


    /**
     * The saved language is applied to the base context before super, so every resource lookup
     * made through this application already uses that locale. MultiDex.install runs only after the
     * base context is attached.
     */
    @Override
    protected void attachBaseContext(Context base) {
        // wrap the base context with the saved app language
        super.attachBaseContext(LocaleHelper.wrap(base, LocaleHelper.getSavedLanguage(base)));
        MultiDex.install(this);
    }

    /**
     * Computed on first use and cached in the field, so later calls skip Utility.
     */
    public String getDeviceId() {
        if (deviceId.isEmpty()) {
            deviceId = Utility.getDeviceId(this);
        }
        return deviceId;
    }

    public String getAppVersion() {
        if (appVersion.isEmpty()) {
            appVersion = Utility.getDeviceName();
        }
        return appVersion;
    }

    /**
     * Not cached: the membership id is read from preferences on every call.
     */
    public String getClientId() {
        return SessionManager.getInstance(this).getMembershipId();
    }

    /**
     * Same lazy pattern as getCommunityToken, keyed by "session_micro_token", and also never
     * returns null.
     */
    public String getMicroToken() {
        if (microToken == null || microToken.equals("")) {
            microToken = SessionManager.getInstance(this).getPrefString("session_micro_token");
        }
        return microToken != null ? microToken : "";
    }

    /**
     * A boolean resource chooses the source: when true, the domain saved in preferences for the
     * organisation; otherwise the fixed org_domain_name string resource.
     */
    public String getDomainName() {
        if(getResources().getBoolean(R.bool.is_galridex_app)){
            return SessionManager.getInstance(this).getGalridexAppOrgDomain();
        } else {
            return getString(R.string.org_domain_name);
        }
    }

    public String getOrganisationId() {
        if (TextUtils.isEmpty(organisationId)) {
            organisationId = SessionManager.getInstance(this).getPrefString("organisation_id");
        }
        return organisationId;
    }

    public String getDeviceIdentifier() {
        if (deviceIdentifier.isEmpty()) {
            deviceIdentifier = Utility.getSdkVersion();
        }
        return deviceIdentifier;
    }

    /**
     * TextUtils.isEmpty covers both null and "", so a cleared token is reloaded from the
     * "session_auth_tocken" key that setSessionToken writes.
     */
    public String getSessionId() {
        Log.d(TAG, "getSessionId");
        if (TextUtils.isEmpty(sessionToken)) {
            sessionToken = SessionManager.getInstance(this).getPrefString("session_auth_tocken");
            Log.d(TAG, "getSessionId");
        }
        return sessionToken != null ? sessionToken : "";
    }



    public SessionManager getPrefs() {
        return prefs;
    }

    /**
     * Example: if the map holds "welcome" mapped to "Hola", a call with name "welcome" returns
     * "Hola" whatever the id. A name missing from the map falls back to the string resource for
     * id.
     */
    public String getLocalizedString(int id, String name) {
        if (localizedStrings == null) {
            localizedStrings = SessionManager.getInstance(this).getMlangs(LocaleHelper.getSavedLanguage(this));
        }
        if (localizedStrings.containsKey(name)) {
            return localizedStrings.get(name);
        }
        return getString(id);
    }

    /**
     * The map entry is used as the pattern for String.format; otherwise getString(id, args)
     * formats the resource, so both paths take the same arguments.
     */
    public String getLocalizedFormat(int id, String name, Object... args) {
        if (localizedStrings == null) {
            localizedStrings = SessionManager.getInstance(this).getMlangs(LocaleHelper.getSavedLanguage(this));
        }
        if (localizedStrings.containsKey(name)) {
            return String.format(localizedStrings.get(name), args);
        }
        return getString(id, args);
    }



    /**
     * Stops at the first QUEUED item; it only ever sets the flag to true.
     */
    private void checkQueuedDownloads(List<DownloadItem> downloadItems) {
        for (DownloadItem downloadItem : downloadItems) {
            if (downloadItem.getStatus() == DownloadStatus.QUEUED) {
                queuedDownloads = true;
                break;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Util.getUserAgent combines the given name with the app's version and platform details.
        playerCacheName = Util.getUserAgent(this, "ExoPlayerDemo");

        prefs = SessionManager.getInstance(this);

        Stetho.initializeWithDefaults(this);

        // Download settings: at most three downloads run at once, and a failing download is
        // retried up to ten times.
        CustomFieldsIntent customFieldsIntent = new CustomFieldsIntent.Builder(this)
                .setConcurrentLimit(3)
                .setRetryEnabled(true).setMaxRetries(10)
                .build();

        DownloadManager2.Companion companion = DownloadManager2.Companion;
        // The configuration is registered before the default instance is requested below.
        companion.setDefaultConfig(customFieldsIntent);

        // The callback receives the stored downloads and marks queuedDownloads when any is
        // waiting.
        companion.getDefaultInstance().getDownloads(downloadItems -> checkQueuedDownloads(downloadItems));

        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        FacebookLogger.init(this);


        // initialise analytics
        String segmentSnippet = prefs.getOrganisationString("segmentSnippet", "androidId");
        // An empty key leaves analyticsEnabled false, and no Segment client is built.
        if (!segmentSnippet.isEmpty()) {
            // init segment
            analyticsEnabled = true;
            Analytics analytics = new Analytics.Builder(this, segmentSnippet)
                    .trackApplicationLifecycleEvents() // record certain application events automatically
                    .recordScreenViews() // record screen views automatically
                    .build();
            // Registering the singleton lets Analytics.with(context) elsewhere return this
            // configured client.
            Analytics.setSingletonInstance(analytics);
        }
        // resume downloads that were queued or left pending
        if (queuedDownloads || prefs.isPendingDownload()) {
            // Clearing the flag first means each pending mark leads to one resume request, whether
            // or not the start succeeds.
            prefs.setPendingDownload(false);
            // startService throws IllegalStateException when the app may not start a background
            // service; the failure is logged and start-up goes on.
            try {
                Intent downloadService = new Intent(this, DownloadService.class);
                downloadService.putExtra("RESUME_DOWNLOAD", true);
                startService(downloadService);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }
        AnalyticsTracker.INSTANCE.init(this);


        // Restores the base address saved by setCloudfrontBase.
        cloudfrontBase = prefs.getPrefString("cloudfront_base");
    }

    /**
     * Updates the cached field and the "user_id" preference together, so getUserId returns the
     * same value after a restart.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        SessionManager.getInstance(this).putString("user_id", this.userId);
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
        SessionManager.getInstance(this).putString("session_auth_tocken", this.sessionToken);
    }

    public void setAnalyticsEnabled(boolean enabled) {
        analyticsEnabled = enabled;
    }



    /**
     * Like setAppVersion, this changes only the in-memory field, so after a restart
     * getDeviceIdentifier computes the value again.
     */
    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public void setOrganisationId(String organisationId) {
        this.organisationId = organisationId;
        SessionManager.getInstance(this).putString("organisation_id", this.organisationId);
    }

    public void setMicroToken(String microToken) {
        this.microToken = microToken;
        SessionManager.getInstance(this).putString("session_micro_token", this.microToken);
    }

    public void setCommunityToken(String communityToken) {
        this.communityToken = communityToken;
        SessionManager.getInstance(this).putString("session_community_token", this.communityToken);
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * An empty or null field is refilled from the "user_id" preference that setUserId writes.
     */
    public String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            userId = SessionManager.getInstance(this).getPrefString("user_id");
        }
        return userId;
    }


/**
 * Passes the stored organisation, tokens, device and client ids, user id, role, name and
 * needsRefresh flag to the community module. The lambda opens the message screen when that module
 * calls back.
 */
public void launchCommunity() {
    AppCore.AppCoreHolder.launch(this, getOrganisationId(), getSessionId(), getMicroToken(), this.getDeviceId(),
            "https://reader-servers.example/readerapi/", this.getClientId(), getCommunityToken(), getUserId(), SessionManager.getInstance(this).getUserField("role"), SessionManager.getInstance(this).getUserName(), needsRefresh(), () -> openCommunity());
}

    private void openCommunity() {
        Log.d(TAG, "openCommunity: ");
        Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an activity. REORDER_TO_FRONT brings an existing
        // MessageActivity forward instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_FROM_BACKGROUND);
        startActivity(intent);
    }

    public boolean needsRefresh() {
        return needsRefresh;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    /**
     * The next localized lookup then loads the map again for the current saved language.
     */
    public void clearLocalizedStrings() {
        localizedStrings = null;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setCloudfrontBase(String base) {
        cloudfrontBase = base;
        // Saved so that onCreate can restore the value on the next start.
        SessionManager.getInstance(this).putString("cloudfront_base", cloudfrontBase);
    }

    // The names other screens call the members above by.

    public String getLabel(int id, String name) {
        return getLocalizedString(id, name);
    }

    public String getSpString(int id, String name) {
        return getLocalizedString(id, name);
    }

    public String getFormattedLabel(int id, String name, Object... args) {
        return getLocalizedFormat(id, name, args);
    }

    public String getFormattedString(int id, String name, Object... args) {
        return getLocalizedFormat(id, name, args);
    }

    public String getLocalizedFormattedString(int id, String name, Object... args) {
        return getLocalizedFormat(id, name, args);
    }

    public String getOrgId() {
        return getOrganisationId();
    }

    public String getOrganizationId() {
        return getOrganisationId();
    }

    public String getAuthToken() {
        return getSessionId();
    }

    public void setAuthToken(String authToken) {
        setSessionToken(authToken);
    }

    public void setMicroserviceAuthToken(String token) {
        setMicroToken(token);
    }

    /** The login answer's "_id": the user's record id at the backend. */
    public void setUserRecordId(String id) {
        // Kept only in preferences; no field caches it.
        SessionManager.getInstance(this).putString("user_record_id", id);
    }

    public void setId(String id) {
        setUserRecordId(id);
    }

    /**
     * getDomain, getHost, getOrgDomain and getOrgRootUrl all return the same value from
     * getDomainName.
     */
    public String getDomain() {
        return getDomainName();
    }

    public String getHost() {
        return getDomainName();
    }

    public String getOrgDomain() {
        return getDomainName();
    }

    public String getOrgRootUrl() {
        return getDomainName();
    }

    public SessionManager getSessionUtility() {
        return SessionManager.getInstance(this);
    }

    public String getDeviceName() {
        return Utility.getDeviceName();
    }

    /**
     * Returns the same value as getDeviceName.
     */
    public String getDeviceModel() {
        return Utility.getDeviceName();
    }

    public String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /** The signed-in user's folder under the download path. */
    public String getFolderName() {
        return getUserId();
    }

    /** The organisation turns this on to keep its content out of screenshots and recordings. */
    public boolean isScreenCaptureBlocked() {
        return SessionManager.getInstance(this).isOrgFeatureEnabled("blockScreenCapture");
    }

    public boolean isSecureScreenEnabled() {
        return isScreenCaptureBlocked();
    }

    public void setOrgId(String organisationId) {
        setOrganisationId(organisationId);
    }

    public void setSessionId(String sessionToken) {
        setSessionToken(sessionToken);
    }

    public void setRole(String role) {
        // Written as a user field; launchCommunity reads the role through getUserField("role").
        SessionManager.getInstance(this).putUserString("role", role);
    }

    /** The user's language: applied to resources and its localised strings read again. */
    public void setLanguageCode(String language) {
        LocaleHelper.setLocale(this, language);
        clearLocalizedStrings();
    }
}
