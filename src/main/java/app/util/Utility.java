/*
 * Gathers the app's static helpers in one class: parsers that turn server course, store, review
 * and discussion JSON into entity objects, a deep-link router that picks and starts the screen for
 * a URL, formatters for dates, durations and sizes, device identity and root checks, and logout,
 * file, image and permission helpers. Many methods stand alone. Shared state lives in the
 * SessionManager and ApplicationLevel singletons they read and write, plus the static flags and id
 * counter below. The library parsers read the remaining viewing time stored in SessionManager and
 * write the server's value back, so one parse can change what the next one shows. handleAppLink
 * calls parseStoreQuery, getCustomTabsHelper and getCourseDetailIntent to build its intents, and
 * getInstallId generates the device id on first use and caches it.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaDrm;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.CourseLandingPageActivity;
import com.galridex.reader.activity.LoginLogoutWebViewActivity;
import com.galridex.reader.activity.NewsDetailActivity;
import com.galridex.reader.activity.NewsLinkActivity;
import com.galridex.reader.activity.StoreAssessmentDetailActivity;
import com.galridex.reader.activity.StoreBookDetailActivity;
import com.galridex.reader.activity.StoreCategoryActivity;
import com.galridex.reader.activity.StoreCourseDetailActivity;
import com.galridex.reader.activity.StoreEndLevelItemListActivity;
import com.galridex.reader.activity.StorePackageDetailActivity;
import com.galridex.reader.activity.VerifyEmailActivity;
import com.galridex.reader.activity.WebviewActivity;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.CommentsEntity;
import com.galridex.reader.entities.DiscussionEntity;
import com.galridex.reader.entities.PackageEntity;
import com.galridex.reader.entities.ProductVariantOld;
import com.galridex.reader.entities.ReviewsEntity;
import com.galridex.reader.entities.StoreCategoryEntity;
import com.galridex.reader.entities.StoreHomeEntity;
import com.galridex.reader.entities.ValidityVariantOld;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.home.torvobex.TorvoBexCourseViewAllActivity;
import com.galridex.reader.models.CoursePackageItem;
import com.galridex.reader.models.OrganizationData;
import com.galridex.reader.models.StoreFilters;
import com.galridex.reader.models.StoreOffersItem;
import com.galridex.reader.onboarding.activities.LoginActivity;

import dalvik.system.DexClassLoader;

import app.fragments.ShoppingCartFragment;
import app.home.HomeTab;
import app.network.ApiClient;
import app.network.HttpResponse;
import app.storage.FileStore;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.RandomStringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {
    /**
     * Process-wide flags held in plain static fields. They last as long as the process and go back
     * to their initial values when it restarts, which restartApp forces through System.exit. Only
     * showSplash starts as true.
     */
    public static int retryCount;
    public static boolean isDebugMode;
    public static boolean isOffline;
    public static boolean showSplash = true;

    /**
     * Feeds generateUniqueId. getAndIncrement is atomic, so two ids built in the same millisecond
     * on different threads still end with different counter values.
     */
    private static final AtomicLong uniqueCounter = new AtomicLong();

    /**
     * Joins the counts above zero into one phrase, singular for 1 and plural above that. Example:
     * (2, 1, 0, 0, 3) builds " 2 videos 1 pdf 3 live classes" and returns it without the first
     * space. At least one count must be positive: with all five at zero or below, the builder
     * stays empty and substring(1) throws StringIndexOutOfBoundsException.
     */
    public static String buildContentSummary(int videoCount, int pdfCount, int articleCount, int quizCount, int liveClassCount) {
        StringBuilder videoStr = new StringBuilder();
        if (videoCount > 0) {
            videoStr.append(" ").append(videoCount).append(videoCount > 1 ? " videos" : " video");
        }
        if (pdfCount > 0) {
            videoStr.append(" ").append(pdfCount).append(pdfCount > 1 ? " pdfs" : " pdf");
        }
        if (articleCount > 0) {
            videoStr.append(" ").append(articleCount).append(articleCount > 1 ? " articles" : " article");
        }
        if (quizCount > 0) {
            videoStr.append(" ").append(quizCount).append(quizCount > 1 ? " quizzes" : " quiz");
        }
        if (liveClassCount > 0) {
            videoStr.append(" ").append(liveClassCount).append(liveClassCount > 1 ? " live classes" : " live class");
        }
        // Each part is appended with a leading space so no separator check is needed; dropping
        // index 0 removes only the first space.
        return videoStr.toString().substring(1);
    }

    /**
     * Builds a BookEntity for an enrolled course. Course settings sit under the nested
     * galridex:resource object, while id, counts, progress and validity sit at the top level. The
     * subject line carries the validity text. For viewing-hour courses it reconciles the server's
     * remaining seconds with the value SessionManager stored earlier, and writes the server value
     * back when that value is used. A missing _id or galridex:resource throws JSONException to the
     * caller.
     */
    public static BookEntity parseEnrolledBook(SessionManager prefs, JSONObject resourceJson, List<String> downloadedList) throws JSONException {
        GeneralUtils generalUtils = GeneralUtils.INSTANCE;
        generalUtils.getBaseUrl();
        BookEntity book = new BookEntity();
        ApplicationLevel applicationLevel = ApplicationLevel.getInstance();
        String validTillLabel = applicationLevel.getLocalizedString(R.string.validtill, "validtill");
        String timeLeftLabel = applicationLevel.getLocalizedString(R.string.timeleft, "timeleft");
        String image_url;
        JSONObject resource = resourceJson.getJSONObject("galridex:resource");
        // The cover version is kept as text and handed to parseIntOrNull below, so an absent key
        // gives null rather than a number.
        if (resource.has("galridex:coverVersion")) {
            image_url = resource.getString("galridex:coverVersion");
            resource.getString("galridex:coverVersion");
        } else {
            image_url = null;
        }

        String courseId = resourceJson.getString("_id");

        // Both counts are nested objects and only their live field is read; getInt throws if an
        // object lacks it.
        if (resourceJson.has("livetestcount")) {
            book.setLiveTestCount(resourceJson.getJSONObject("livetestcount").getInt("live"));
        }
        if (resourceJson.has("liveclasscount")) {
            book.setLiveClassCount(resourceJson.getJSONObject("liveclasscount").getInt("live"));
        }

        // An empty availability counts as available. Otherwise any of the substrings all, android
        // or mobile anywhere in the value makes it available, so "web,mobile" qualifies and "web"
        // does not.
        String availabilityValue = resource.optString("galridex:courseAvailability", "");
        book.setAvailableOnAndroid(availabilityValue.isEmpty() || availabilityValue.contains("all")
                || availabilityValue.contains("android") || availabilityValue.contains("mobile"));
        book.setAvailableForMembership(resource.optBoolean("galridex:availableForMembership", false));

        book.setCourseProgress(resourceJson.optInt("progress", 0));
        boolean certificateEnabled = resource.optBoolean("galridex:certificate", false);
        String certGenType = resource.optString("galridex:certificateGenType", "Automatic");
        // A certificate needs the feature on and no blacklistCertificate key. Manual generation
        // then counts only when certificateDetails exists, and any other type counts only when it
        // is Automatic in any case. So manual without details, or an unknown type, gives false.
        if (!resourceJson.has("blacklistCertificate") && certificateEnabled) {
            if (certGenType.equalsIgnoreCase("manual") && resourceJson.has("certificateDetails")) {
                book.setCertificate(true);
            } else {
                book.setCertificate(certGenType.equalsIgnoreCase("Automatic"));
            }
        } else {
            book.setCertificate(false);
        }

        // The whole top-level JSON, nested resource included, is kept on the entity as text.
        book.setBookJsonObject(resourceJson.toString());
        book.setShowValidity(resource.optBoolean("galridex:showValidity", true));
        book.setCourseType(resource.optString("galridex:courseType", ""));
        book.setIsAllowOffLine(resource.optBoolean("galridex:offlineUsageMobile", true));
        book.setBookId(courseId);
        book.setAvailableForMarket(resource.optBoolean("galridex:availableForMarket", true));
        book.setWebUrlId(resource.optString("galridex:courseUrl", ""));
        String courseUrlSuffix = resourceJson.getString("_id");
        String coverUrl = resourceJson.optString("coverUrl", "");
        // The cover URL is built from the course id, the numeric cover version (or null) and the
        // server's coverUrl, which defaults to an empty string.
        book.setThumbnailUrl(ImagePicker.INSTANCE.buildCourseCoverUrl(
                courseUrlSuffix,
                generalUtils.parseIntOrNull(image_url),
                coverUrl
        ));
        book.setTitle(resource.optString("galridex:title", ""));
        // These counts default to -1 rather than 0 when the server omits them, so a missing count
        // can be told apart from a real zero.
        book.setUserCount(resourceJson.optInt("usersCount", -1));
        book.setCoursesCountPackage(resourceJson.optInt("courses-count", -1));
        book.setDiscussionCount(resourceJson.optInt("discussionsCount", -1));
        // When true, the stored local time is ignored: the server value is saved and shown, and
        // the flag is also passed to saveCourseValidity.
        boolean offlineOverrideFlag = resourceJson.optBoolean("offlineOverrideFlag", false);
        // Three outcomes. With no isValid key there is no enrolment validity and the subject falls
        // back to the category. isValid true picks viewing hours, date or days. isValid false
        // marks the course expired.
        if (resourceJson.has("isValid")) {
            if (resourceJson.optBoolean("isValid")) {
                boolean timeRemaining = resourceJson.has("timeRemaining");
                if (timeRemaining) {
                    boolean validTill = resourceJson.has("validTill");
                    String date = null;
                    if (validTill) {
                        // validTill is epoch milliseconds, formatted as dd-MM-yyyy in the device's
                        // default time zone and locale. date stays null when the key is absent and
                        // is only used when validTill is true.
                        long time = resourceJson.getLong("validTill");
                        date = formatMillis(time, "dd-MM-yyyy");
                    }

                    int timeRemainingVal = resourceJson.getInt("timeRemaining");
                    // interval holds the remaining seconds SessionManager stored for this course,
                    // or null if none. The local value wins when the override is off and the
                    // server's value is not lower. Example: server 7200 and local 3600 show
                    // formatDuration(3600) = "1h ". Server 1800 and local 3600 take the else
                    // branch, which saves 1800 and shows "30m ".
                    Integer interval = prefs.getCourseValidity(courseId);

                    // prefer the locally stored remaining time when it is lower than the server value
                    if (!offlineOverrideFlag
                            && interval != null
                            && timeRemainingVal >= interval) {

                        // A stored value of zero or below means the time is used up; this includes
                        // the -1 written when the server reported the course invalid.
                        if (interval > 0) {

                            if (validTill) {
                                book.setSubject(
                                        validTillLabel
                                                + " : "
                                                + date
                                                + " | "
                                                + formatDuration(interval)
                                );
                            } else {
                                book.setSubject(
                                        timeLeftLabel
                                                + formatDuration(interval)
                                );
                            }

                        } else {

                            book.setExpired(true);

                            if (validTill) {
                                book.setSubject(
                                        validTillLabel
                                                + " : "
                                                + date
                                                + " | 0 hrs"
                                );
                            } else {
                                book.setSubject(
                                        timeLeftLabel + "0"
                                );
                            }
                        }
                    } else {

                        // The server's value replaces the stored one. The entity shows it only
                        // when the save reports success; otherwise the course is treated as
                        // expired.
                        boolean saved = prefs.saveCourseValidity(
                                courseId,
                                timeRemainingVal,
                                offlineOverrideFlag
                        );

                        if (saved) {

                            if (validTill) {
                                book.setSubject(
                                        validTillLabel
                                                + " : "
                                                + date
                                                + " | "
                                                + formatDuration(
                                                resourceJson.getInt("timeRemaining")
                                        )
                                );
                            } else {
                                book.setSubject(
                                        timeLeftLabel
                                                + formatDuration(
                                                resourceJson.getInt("timeRemaining")
                                        )
                                );
                            }

                        } else {

                            book.setExpired(true);

                            if (validTill) {
                                book.setSubject(
                                        validTillLabel
                                                + " : "
                                                + date
                                                + " | 0 hrs"
                                );
                            } else {
                                book.setSubject(
                                        timeLeftLabel + "0"
                                );
                            }
                        }
                    }

                    // Set in every timeRemaining case, whether the course shows as running or as
                    // expired.
                    book.setValidityType("viewingHours");

                } else if (resourceJson.has("validTill")) {

                    // Date-bound validity without viewing hours: the subject is the label, a space
                    // and the formatted date.
                    long time = resourceJson.getLong("validTill");
                    String date = formatMillis(time, "dd-MM-yyyy");

                    book.setSubject(
                            validTillLabel + " " + date
                    );

                    book.setValidityType("date");
                } else {
                    // Day-based validity leaves the subject unset.
                    book.setValidityType("days");
                }
            } else {
                // An invalid course is always expired; its subject depends on which validity keys
                // it still carries.
                book.setExpired(true);

                if (!resourceJson.has("validTill")) {
                    if (resourceJson.has("timeRemaining")) {
                        book.setSubject(timeLeftLabel + "0");
                        // After -1 is stored, later parses of this course take the local branch
                        // above for any server value of -1 or more, so the course keeps showing as
                        // expired unless offlineOverrideFlag is set.
                        prefs.saveCourseValidity(resourceJson.getString("_id"), -1, false);
                    } else {
                        // This fallback text is a literal and is not localized like the labels
                        // above.
                        book.setSubject("Days remaining : 0");
                    }

                } else {
                    long time = resourceJson.getLong("validTill");
                    String date = formatMillis(time, "dd-MM-yyyy");

                    book.setSubject(validTillLabel + " " + date);
                    book.setValidityType("date");
                }
            }
        } else {
            // With no validity information, the validity type is empty and the subject shows the
            // course's subject category instead.
            book.setValidityType("");
            book.setSubject(resource.optString("galridex:subject-category", ""));
        }
        book.setDisplayLanguage(resource.optString("galridex:language", ""));
        book.setPublisher(resource.optString("galridex:publisher", ""));
        // The download status is "remove" when the course id is in the downloaded list and
        // "download" otherwise.
        String status = (downloadedList.contains(resourceJson.getString("_id"))) ? "remove" : "download";
        book.setDonloadStatus(status);

        return book;
    }

    /**
     * Same mapping as parseEnrolledBook, except that every course field is read from the top level
     * of courseJson rather than a nested galridex:resource object. courses-count is not read, and
     * reports.progress overrides progress when present. The validity logic exists in both methods,
     * so a change in one is not seen by the other.
     */
    public static BookEntity parseLibraryBook(SessionManager prefs, JSONObject courseJson, List<String> downloadedList) throws JSONException {
        GeneralUtils generalUtils = GeneralUtils.INSTANCE;
        generalUtils.getBaseUrl();
        BookEntity book = new BookEntity();
        ApplicationLevel applicationLevel = ApplicationLevel.getInstance();
        String validTillLabel = applicationLevel.getLocalizedString(R.string.validtill, "validtill");
        String timeLeftLabel = applicationLevel.getLocalizedString(R.string.timeleft, "timeleft");
        String image_url;
        if (courseJson.has("galridex:coverVersion")) {
            image_url = courseJson.getString("galridex:coverVersion");
            courseJson.getString("galridex:coverVersion");
        } else {
            image_url = null;
        }

        String courseId = courseJson.getString("_id");

        if (courseJson.has("livetestcount")) {
            book.setLiveTestCount(courseJson.getJSONObject("livetestcount").getInt("live"));
        }
        if (courseJson.has("liveclasscount")) {
            book.setLiveClassCount(courseJson.getJSONObject("liveclasscount").getInt("live"));
        }

        String availabilityValue = courseJson.optString("galridex:courseAvailability", "");
        book.setAvailableOnAndroid(availabilityValue.isEmpty() || availabilityValue.contains("all")
                || availabilityValue.contains("android") || availabilityValue.contains("mobile"));
        book.setAvailableForMembership(courseJson.optBoolean("galridex:availableForMembership", false));

        book.setCourseProgress(courseJson.optInt("progress", 0));
        boolean certificateEnabled = courseJson.optBoolean("galridex:certificate", false);
        String certGenType = courseJson.optString("galridex:certificateGenType", "Automatic");
        if (!courseJson.has("blacklistCertificate") && certificateEnabled) {
            if (certGenType.equalsIgnoreCase("manual") && courseJson.has("certificateDetails")) {
                book.setCertificate(true);
            } else {
                book.setCertificate(certGenType.equalsIgnoreCase("Automatic"));
            }
        } else {
            book.setCertificate(false);
        }

        book.setBookJsonObject(courseJson.toString());
        book.setShowValidity(courseJson.optBoolean("galridex:showValidity", true));
        book.setCourseType(courseJson.optString("galridex:courseType", ""));
        book.setIsAllowOffLine(courseJson.optBoolean("galridex:offlineUsageMobile", true));
        book.setBookId(courseId);
        book.setAvailableForMarket(courseJson.optBoolean("galridex:availableForMarket", true));
        book.setWebUrlId(courseJson.optString("galridex:courseUrl", ""));
        String courseUrlSuffix = courseJson.getString("_id");
        String coverUrl = courseJson.optString("coverUrl", "");
        book.setThumbnailUrl(ImagePicker.INSTANCE.buildCourseCoverUrl(
                courseUrlSuffix,
                generalUtils.parseIntOrNull(image_url),
                coverUrl
        ));
        book.setTitle(courseJson.optString("galridex:title", ""));
        book.setUserCount(courseJson.optInt("usersCount", -1));
        book.setDiscussionCount(courseJson.optInt("discussionsCount", -1));
        boolean offlineOverrideFlag = courseJson.optBoolean("offlineOverrideFlag", false);
        if (courseJson.has("isValid")) {
            if (courseJson.optBoolean("isValid")) {
                if (courseJson.has("timeRemaining")) {
                    boolean validTill = courseJson.has("validTill");
                    String date = null;
                    if (validTill) {
                        long time = courseJson.getLong("validTill");
                        date = formatMillis(time, "dd-MM-yyyy");
                    }

                    int timeRemainingVal = courseJson.getInt("timeRemaining");
                    Integer interval = prefs.getCourseValidity(courseId);

                    // prefer the locally stored remaining time when it is lower than the server value
                    if (!offlineOverrideFlag
                            && interval != null
                            && timeRemainingVal >= interval) {

                        if (interval > 0) {
                            if (validTill) {
                                book.setSubject(validTillLabel + " : " + date + " | " + formatDuration(interval));
                            } else {
                                book.setSubject(timeLeftLabel + formatDuration(interval));
                            }
                        } else {
                            book.setExpired(true);
                            if (validTill) {
                                book.setSubject(validTillLabel + " : " + date + " | 0 hrs");
                            } else {
                                book.setSubject(timeLeftLabel + "0");
                            }
                        }
                    } else {
                        boolean saved = prefs.saveCourseValidity(courseId, timeRemainingVal, offlineOverrideFlag);

                        if (saved) {
                            if (validTill) {
                                book.setSubject(validTillLabel + " : " + date + " | "
                                        + formatDuration(courseJson.getInt("timeRemaining")));
                            } else {
                                book.setSubject(timeLeftLabel + formatDuration(courseJson.getInt("timeRemaining")));
                            }
                        } else {
                            book.setExpired(true);
                            if (validTill) {
                                book.setSubject(validTillLabel + " : " + date + " | 0 hrs");
                            } else {
                                book.setSubject(timeLeftLabel + "0");
                            }
                        }
                    }

                    book.setValidityType("viewingHours");

                } else if (courseJson.has("validTill")) {
                    long time = courseJson.getLong("validTill");
                    String date = formatMillis(time, "dd-MM-yyyy");
                    book.setSubject(validTillLabel + " " + date);
                    book.setValidityType("date");
                } else {
                    book.setValidityType("days");
                }
            } else {
                book.setExpired(true);

                if (!courseJson.has("validTill")) {
                    if (courseJson.has("timeRemaining")) {
                        book.setSubject(timeLeftLabel + "0");
                        prefs.saveCourseValidity(courseJson.getString("_id"), -1, false);
                    } else {
                        book.setSubject("Days remaining : 0");
                    }
                } else {
                    long time = courseJson.getLong("validTill");
                    String date = formatMillis(time, "dd-MM-yyyy");
                    book.setSubject(validTillLabel + " " + date);
                    book.setValidityType("date");
                }
            }
        } else {
            book.setValidityType("");
            book.setSubject(courseJson.optString("galridex:subject-category", ""));
        }
        book.setDisplayLanguage(courseJson.optString("galridex:language", ""));
        book.setPublisher(courseJson.optString("galridex:publisher", ""));
        String status = (downloadedList.contains(courseJson.getString("_id"))) ? "remove" : "download";
        book.setDonloadStatus(status);
        // Read last so that a reports object replaces the progress set earlier; a reports object
        // without progress gives optInt's 0.
        if (courseJson.has("reports")) {
            book.setCourseProgress(courseJson.getJSONObject("reports").optInt("progress"));
        }
        return book;
    }


    public static StoreHomeEntity parseStoreQuery(String homeItemsUrl, String appLink) {

        StoreHomeEntity storeHomeEntity = new StoreHomeEntity();
        try {
            String searchLink = appLink;
            // Query parameters come from the raw URL and are decoded one at a time in
            // parseQueryParams. The whole URL is decoded next only to get the path.
            HashMap<String, String> queryMap = parseQueryParams(homeItemsUrl);
            String queryUrl = URLDecoder.decode(homeItemsUrl, "UTF-8");
            String[] queryParts = queryUrl.split("\\?");
            if (queryParts.length > 1) {
                queryUrl = queryParts[0];
            }


            // The scheme-and-domain prefix is removed so that the path starts at /store/content/.
            // The four checks run in order. A URL that matches none keeps its prefix, and that
            // prefix then ends up in the segments split below.
            if (queryUrl.startsWith("learn://" + appLink)) {
                searchLink = "learn://" + appLink;
                queryUrl = queryUrl.replace(searchLink, "");
            } else if (queryUrl.startsWith("https://" + appLink)) {
                searchLink = "https://" + appLink;
                queryUrl = queryUrl.replace(searchLink, "");
            } else if (queryUrl.startsWith("http://" + appLink)) {
                searchLink = "http://" + appLink;
                queryUrl = queryUrl.replace(searchLink, "");
            } else if (queryUrl.startsWith(appLink)) {
                queryUrl = queryUrl.replace(searchLink, "");
            }

            // Removing /store/content/ leaves type/filter1/filter2..., which is split on slashes.
            String finalQuery = queryUrl.replace("/store/content/", "");
            String[] queryArray = finalQuery.split("/");

            storeHomeEntity.setTitle(queryArray[0]);
            storeHomeEntity.setType(queryArray[0]);

            byte finalLevel = 0;
            JSONObject queryObject = new JSONObject();
            // Each segment after the type becomes filterN, where N is its position. The level is
            // the last N used, or 0 when the link names only a type.
            for (byte j = 1; j < queryArray.length; j++) {

                queryObject.put("galridex:resource.galridex:filter" + j, queryArray[j]);
                finalLevel = j;
            }
            String sortBy = "createdDate";
            String sortDir = "-1";
            StringBuilder filterValue = new StringBuilder();
            // The map is a HashMap, so parameters are visited in no fixed order and the names in
            // the filter label can come out in a different order from the URL.
            for (Map.Entry<String, String> entry : queryMap.entrySet()) {
                JSONArray lang = new JSONArray(new ArrayList<String>());

                if (entry.getKey().equals("lang")) {
                    queryObject.put("galridex:resource.galridex:language", lang.put(entry.getValue().toString()));
                    filterValue.append(", Lang");
                }

                JSONArray author = new JSONArray(new ArrayList<String>());
                if (entry.getKey().equals("author")) {
                    queryObject.put("galridex:resource.galridex:authors.galridex:author", author.put(entry.getValue().toString()));
                    filterValue.append(", Author");
                }

                JSONArray publisher = new JSONArray(new ArrayList<String>());
                if (entry.getKey().equals("publisher")) {
                    queryObject.put("galridex:resource.galridex:publisher", publisher.put(entry.getValue().toString()));
                    filterValue.append(", Publisher");
                }

                // All whitespace is removed from the price range before it is stored as a plain
                // string.
                if (entry.getKey().equals("price")) {
                    String priceString = entry.getValue().toString();
                    priceString = priceString.replaceAll("\\s+", "");
                    queryObject.put("galridex:resource.galridex:price", priceString);
                    filterValue.append(", Price");
                }


                // The sort direction defaults to -1 (descending); only lowprice and title switch
                // it to 1. Unknown values fall back to createdDate.
                if (entry.getKey().equals("sortBy")) {
                    switch (entry.getValue().toString()) {
                        case "recommended": {
                            sortBy = "galridex:resource.galridex:recommendLevel";
                            break;
                        }
                        case "newlyadded": {
                            sortBy = "createdDate";
                            break;
                        }
                        case "lowprice": {
                            sortBy = "galridex:resource.galridex:price";
                            sortDir = "1";
                            break;
                        }
                        case "highprice": {
                            sortBy = "galridex:resource.galridex:price";
                            break;
                        }
                        case "title": {
                            sortBy = "galridex:resource.galridex:title";
                            sortDir = "1";
                            break;
                        }
                        default: {
                            sortBy = "createdDate";
                            break;
                        }
                    }
                }
            }

            // Each label part starts with ", ". substring(1) drops only the first comma, so the
            // label keeps one leading space, as in " Lang, Price".
            if (filterValue.length() > 0) {
                filterValue = new StringBuilder(filterValue.substring(1));
            }

            storeHomeEntity.setQueryData(queryObject.toString());
            storeHomeEntity.setLevel(finalLevel);
            storeHomeEntity.setSortBy(sortBy);
            storeHomeEntity.setFilterLabel(filterValue.toString());
            storeHomeEntity.setSortDir(sortDir);
            storeHomeEntity.setItemList(new ArrayList<>());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return storeHomeEntity;
    }

    /**
     * Opens the URL in a custom tab pinned to the app getCustomTabsHelper picks, or in any app
     * that handles ACTION_VIEW when it returns null. Returns false when launching throws, for
     * example when no app can open the link.
     */
    public static boolean openCustomTab(String url, Context context) {
        try {
            CustomTabsIntent builder = getCustomTabsHelper(context);
            if (builder != null) {
                builder.launchUrl(context, Uri.parse(url));
            } else {
                Intent customTabIntent = new Intent(Intent.ACTION_VIEW);
                customTabIntent.setData(Uri.parse(url));
                context.startActivity(customTabIntent);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Builds a StoreHomeEntity from one store home section. label becomes the title and url the
     * filter query. The url is parsed like parseStoreQuery but no domain is removed, so it is
     * expected to be a path. The type comes from the caller, not from the path.
     */
    public static StoreHomeEntity parseStoreHome(JSONObject homeEntity, String type) {
        StoreHomeEntity storeHomeEntity = new StoreHomeEntity();
        JSONObject queryObject = new JSONObject();
        try {
            storeHomeEntity.setTitle(homeEntity.getString("label"));
            storeHomeEntity.setType(type);
            // graphyCurated defaults to true when the section omits it.
            storeHomeEntity.setGraphyCurated(homeEntity.optBoolean("graphyCurated", true));
            // Example: /store/content/courses/Science?sortBy=title gives filter1 Science, level 1,
            // and a title sort with direction 1.
            String queryUrl = homeEntity.getString("url");
            HashMap<String, String> queryMap = parseQueryParams(queryUrl);
            String url = URLDecoder.decode(queryUrl, "UTF-8");
            String[] queryParts = url.split("\\?");
            if (queryParts.length > 1) {
                url = queryParts[0];
            }
            url = url.replace("/store/content/", "");
            String[] queryArray = url.split("/");

            byte finalLevel = 0;
            for (byte j = 1; j < queryArray.length; j++) {

                queryObject.put("galridex:resource.galridex:filter" + j, queryArray[j]);
                finalLevel = j;
            }
            String sortBy = "createdDate";
            String sortDir = "-1";
            StringBuilder filterValue = new StringBuilder();
            for (Map.Entry<String, String> entry : queryMap.entrySet()) {
                JSONArray lang = new JSONArray(new ArrayList<String>());

                if (entry.getKey().equals("lang")) {
                    queryObject.put("galridex:resource.galridex:language", lang.put(entry.getValue().toString()));
                    filterValue.append(", Lang");
                }

                JSONArray author = new JSONArray(new ArrayList<String>());
                if (entry.getKey().equals("author")) {
                    queryObject.put("galridex:resource.galridex:authors.galridex:author", author.put(entry.getValue().toString()));
                    filterValue.append(", Author");
                }

                JSONArray pub = new JSONArray(new ArrayList<String>());
                if (entry.getKey().equals("publisher")) {
                    queryObject.put("galridex:resource.galridex:publisher", pub.put(entry.getValue().toString()));
                    filterValue.append(", Publisher");
                }

                if (entry.getKey().equals("price")) {
                    String priceString = entry.getValue().toString();
                    priceString = priceString.replaceAll("\\s+", "");
                    queryObject.put("galridex:resource.galridex:price", priceString);
                    filterValue.append(", Price");
                }


                if (entry.getKey().equals("sortBy")) {
                    switch (entry.getValue().toString()) {
                        case "recommended": {
                            sortBy = "galridex:resource.galridex:recommendLevel";
                            break;
                        }
                        case "newlyadded": {
                            sortBy = "createdDate";
                            break;
                        }
                        case "lowprice": {
                            sortBy = "galridex:resource.galridex:price";
                            sortDir = "1";
                            break;
                        }
                        case "highprice": {
                            sortBy = "galridex:resource.galridex:price";
                            break;
                        }
                        case "title": {
                            sortBy = "galridex:resource.galridex:title";
                            sortDir = "1";
                            break;
                        }
                        default: {
                            sortBy = "createdDate";
                            break;
                        }
                    }
                }
            }

            if (filterValue.length() > 0) {
                filterValue = new StringBuilder(filterValue.substring(1));
            }
            storeHomeEntity.setFilterLabel(filterValue.toString());

            storeHomeEntity.setQueryData(queryObject.toString());
            storeHomeEntity.setLevel(finalLevel);
            storeHomeEntity.setSortBy(sortBy);
            storeHomeEntity.setSortDir(sortDir);
            storeHomeEntity.setItemList(new ArrayList<>());
            storeHomeEntity.setSkip(-12);
            storeHomeEntity.setIsLoading(false);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        return storeHomeEntity;
    }

    /**
     * Reports a connection only when the active network's state is CONNECTED; with no active
     * network it returns false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * Prefers the SIM's country and falls back to the default locale's country. getSimCountryIso
     * gives lowercase ISO codes and Locale.getCountry gives uppercase ones, which is why
     * getDeviceCountryCode and getPhoneNumber uppercase the result.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getSimCountryIso();
        if (countryCode == null || countryCode.isEmpty()) {
            countryCode = Locale.getDefault().getCountry();
        }
        return countryCode;
    }

    /**
     * Builds a store BookEntity for a course or package: pricing, discount, tax, cashback label,
     * product variants, and a cart JSON stored through setBookJsonObject. Prices come from
     * galridex:countryPricing for countryCode when a code is given and the resource has that map;
     * otherwise they come from the resource itself. A JSONException stops parsing and returns the
     * entity as filled so far.
     */
    public static BookEntity parsePackageBook(SessionManager sessionManager, JSONObject resourceJson, String countryCode, int globalGst) {
        // An empty tax label makes every price count as tax-inclusive, so no tax-free price is
        // computed.
        String taxLabel = sessionManager.getOrganisationOptionString("taxLabel");
        GeneralUtils generalUtils = GeneralUtils.INSTANCE;
        generalUtils.getBaseUrl();
        BookEntity book = new BookEntity();
        JSONObject bookJson = new JSONObject();
        DecimalFormat precision = new DecimalFormat("0.00");
        try {
            JSONObject resource = resourceJson.getJSONObject("galridex:resource");

            // A positive sample-certificate version is appended as ?v=N. Otherwise the path is
            // kept as it is, or set empty when absent.
            String sampleCertificatePath = resource.optString("galridex:sampleCertificatePath", "");
            if (sampleCertificatePath.length() > 0) {
                int sampleCertificateVersion = resource.optInt("galridex:sampleCertificateVersion", 0);
                book.setSampleCertificatePath(sampleCertificateVersion > 0 ? sampleCertificatePath + "?v=" + sampleCertificateVersion : sampleCertificatePath);
            } else {
                book.setSampleCertificatePath("");
            }
            book.setCoursesCountPackage(resourceJson.optInt("courses-count", 0));
            book.setUsersCountPackage(resourceJson.optInt("usersCount", 0));
            book.setDefaultCover(resourceJson.optString("coverUrl", null));
            // Each course included in a package adds its id, title, cover version and cover URL.
            // setCoursesPackage is called only when the courses array is present.
            JSONArray courses = resourceJson.optJSONArray("courses");
            ArrayList<CoursePackageItem> coursePackageItems = new ArrayList<>();

            if (courses != null) {
                for (int i = 0; i < courses.length(); i++) {
                    String fc_id = courses.optJSONObject(i).optString("_id");
                    String coverUrl = courses.optJSONObject(i).optString("coverUrl", null);
                    String fc_title = courses.optJSONObject(i).optJSONObject("galridex:resource").optString("galridex:title");
                    int coverVersionn = courses.optJSONObject(i).optJSONObject("galridex:resource").optInt("galridex:coverVersion");
                    coursePackageItems.add(new CoursePackageItem(fc_id, fc_title, coverVersionn, coverUrl));
                }
                book.setCoursesPackage(coursePackageItems);
            }

            // version becomes "?v=" plus the cover version, or stays just "?v=" when the resource
            // has none. It is appended only to absolute cover URLs below.
            String image_url = null;
            String version = "?v=";
            if (resource.has("galridex:coverVersion")) {
                image_url = resource.getString("galridex:coverVersion");
                version += resource.optString("galridex:coverVersion", "1");
            }

            // The filter1 categories are joined by appending a comma after each one and cutting
            // the last, so ["A","B"] becomes "A,B". An empty array leaves the category unset.
            JSONArray category = resource.optJSONArray("galridex:filter1");
            if (category != null) {
                StringBuilder filterString = new StringBuilder();

                for (byte i = 0; i < category.length(); i++) {
                    filterString.append(category.getString(i)).append(",");
                }
                String finalFilterString = filterString.toString();

                if (!finalFilterString.isEmpty())
                    book.setCategory(finalFilterString.substring(0, finalFilterString.length() - 1));

            }

            book.setHidePackageRibbon(resource.optBoolean("galridex:hidePackageRibbon", false));

            // With reviews allowed, the rating comes from rating.avgRating and the count from
            // rating.total; with no rating object the rating is "0" and the total 0. When reviews
            // are disallowed, neither is set.
            boolean allowReviews = resource.optBoolean("galridex:allowReviews", true);
            int totalReviews = 0;

            if (allowReviews) {
                book.setAllowReview(true);

                if (resourceJson.has("rating")) {
                    JSONObject ratingJson = resourceJson.getJSONObject("rating");
                    String rating = ratingJson.getString("avgRating");
                    // Longer ratings are cut to three characters, not rounded: "4.6667" shows as
                    // "4.6".
                    if (rating != null && rating.length() > 3) {
                        rating = rating.substring(0, 3);
                    }
                    book.setRating(rating);
                    totalReviews = ratingJson.getInt("total");
                } else {
                    book.setRating("0");
                }

                book.setTotalRatings(totalReviews);
            } else {
                book.setAllowReview(false);
            }

            // Sample data is stored only when a sample is available; missing section ids or TOC
            // items become empty strings.
            if (resourceJson.optBoolean("sampleAvailable", false)) {
                book.setIsSample(true);
                if (resourceJson.has("sampleSectionIds")) {
                    book.setSampleSectionJsonArray(resourceJson.getJSONArray("sampleSectionIds").toString());
                } else {
                    book.setSampleSectionJsonArray("");
                }
                if (resource.has("galridex:items")) {
                    book.setCourseTocItemsJsonArray(resource.optJSONArray("galridex:items").toString());
                } else {
                    book.setCourseTocItemsJsonArray("");
                }
            } else {
                book.setIsSample(false);
            }

            // Single-click checkout applies only when purchaseType equals singlecheckout, in any
            // case.
            boolean isSingleClickCheckout = resource.has("galridex:purchaseType") && resource.getString("galridex:purchaseType").equalsIgnoreCase("singlecheckout");
            book.setSingleClickCheckout(isSingleClickCheckout);


            String bid = resourceJson.getString("_id");
            // An absolute coverUrl is used directly with the ?v= suffix. Anything else, including
            // an empty value, goes through buildCourseCoverUrl.
            String thumbUrl = resourceJson.optString("coverUrl", "");
            if (thumbUrl.startsWith("http")) {
                thumbUrl = thumbUrl + version;
            } else {
                thumbUrl = ImagePicker.INSTANCE.buildCourseCoverUrl(
                        bid,
                        generalUtils.parseIntOrNull(image_url),
                        thumbUrl
                );
            }
            book.setThumbnailUrl(thumbUrl);
            book.setWebUrlId(resource.optString("galridex:courseUrl", ""));
            book.setUserCount(resourceJson.optInt("usersCount", 0));
            // Hiding learners overrides the count already set with 0.
            if (!resource.optBoolean("galridex:showLearners", true)) {
                book.setUserCount(0);
            }
            book.setDiscussionCount(resourceJson.optInt("discussionsCount", 0));
            book.setCourseType(resource.optString("galridex:courseType", "normal"));
            // Only courseType package, in any case, is treated as a package, for both the cart
            // type and the product type. The stored course type defaults to normal.
            if (resource.optString("galridex:courseType").equalsIgnoreCase("package")) {
                book.setCoursesCountPackage(resourceJson.optInt("courses-count", 0));
                bookJson.put("type", "package");
                book.setProductType("package");
            } else {
                bookJson.put("type", "course");
                book.setProductType("courses");
            }

            book.setDisplayLanguage(resource.optString("galridex:language", ""));
            book.setIsAllowOffLine(resource.optBoolean("galridex:offlineUsageMobile", true));
            book.setHasPhysicalGoods(resource.optBoolean("galridex:containPhysicalGoods", false));
            // The validity text depends on the type. Example: days,viewingHours with
            // galridex:validity 30 and galridex:validityHours 10 gives "30 days,10 hours". An
            // unknown type gives an empty string.
            String validityType = resource.optString("galridex:validityType", "days");
            book.setValidityType(validityType);
            if (validityType.equalsIgnoreCase("date")) {
                String validity = resource.optString("galridex:validityDate", "");
                book.setValidity(validity);
            } else if (validityType.equalsIgnoreCase("viewingHours")) {
                String validity = resource.optString("galridex:validityHours", "");
                book.setValidity(validity);
            } else if (validityType.equalsIgnoreCase("days")) {
                String validity = resource.optString("galridex:validity", "");
                book.setValidity(validity);
            } else if (validityType.equalsIgnoreCase("date,viewingHours")) {
                String validity = resource.optString("galridex:validityDate", "") + "," + resource.optString("galridex:validityHours", "") + " hours";
                book.setValidity(validity);
            } else if (validityType.equalsIgnoreCase("days,viewingHours")) {
                String validity = resource.optString("galridex:validity", "") + " days," + resource.optString("galridex:validityHours", "") + " hours";
                book.setValidity(validity);
            } else {
                book.setValidity("");
            }

            book.setTitle(resource.optString("galridex:title", ""));
            book.setPublisher(resource.optString("galridex:publisher", ""));
            book.setDescription(resource.optString("galridex:description", ""));
            book.setAvailableForMarket(resource.optBoolean("galridex:availableForMarket", false));
            book.setBookId(resourceJson.getString("_id"));
            book.setPricingPlanAdded(true);
            // A course-level GST rate of zero or below, or a missing one, falls back to the
            // organisation-wide rate passed in.
            int gstRate = resource.optInt("galridex:gstRate", 0);
            if (gstRate <= 0) {
                gstRate = globalGst;
            }
            boolean pricingIncludingTaxes = taxLabel.isEmpty() || resource.optBoolean("galridex:pricingIncludingTaxes", true);
            boolean learnerWallet = sessionManager.isOrgFeatureEnabled("learnerWallet");
            String coinAlias = sessionManager.getCreditsAlias();

            // If the map lacks this country, the product becomes unavailable on Android and its
            // price, MRP and discount stay unset.
            if (countryCode != null && resource.has("galridex:countryPricing")) {
                if (resource.getJSONObject("galridex:countryPricing").has(countryCode)) {
                    JSONObject countries = resource.getJSONObject("galridex:countryPricing").getJSONObject(countryCode);
                    // Each country says whether its prices include tax, defaulting to true; an
                    // empty tax label still forces true.
                    boolean pricingIncludingTaxesCountry = taxLabel.isEmpty() || countries.optBoolean("pricingIncludingTaxes", true);
                    String courseCredits, courseCreditsPercentage;

                    // Cashback settings come from the country entry when it has
                    // galridex:courseCredits, and otherwise from the organisation's
                    // walletSettings.
                    if (countries.has("galridex:courseCredits")) {
                        courseCredits = countries.optString("galridex:courseCredits", "");
                        courseCreditsPercentage = countries.optString("galridex:courseCreditsPercent", "");
                    } else {
                        courseCredits = sessionManager.getOrganisationString("walletSettings", "courseCredits");
                        courseCreditsPercentage = sessionManager.getOrganisationString("walletSettings", "courseCreditsPercent");
                    }
                    book.setProductVariant(false);
                    if (countries.has("galridex:productVariants")) {
                        // An empty variants array records that no pricing plan was added. The flag
                        // below then becomes true because the size is not 1.
                        if (countries.optJSONArray("galridex:productVariants").length() == 0) {
                            book.setPricingPlanAdded(false);
                        }
                        ArrayList<ProductVariantOld> variants = parseProductVariants(countries.optJSONArray("galridex:productVariants"),
                                gstRate, pricingIncludingTaxesCountry, learnerWallet, courseCredits, courseCreditsPercentage, coinAlias);

                        // Variant choice is offered unless there is exactly one product variant
                        // with exactly one validity option. Example: one variant with two validity
                        // options gives true.
                        book.setProductVariant(!(variants.size() == 1 && variants.get(0).getValidityVariants().size() == 1));
                        book.setProductVariants(variants);
                        // Subscriptions are allowed when any variant reports a pricing plan;
                        // parseProductVariants decides how that flag carries from one variant to
                        // the next.
                        for (ProductVariantOld variant : variants) {
                            if (variant.isHasPricingPlan()) {
                                book.setAllowSubscription(true);
                                break;
                            }
                        }
                    } else {
                        book.setProductVariant(false);
                        book.setAllowSubscription(false);
                    }

                    // Availability needs the country's Android flag or the resource's private
                    // flag; both default to false.
                    book.setAvailableOnAndroid(countries.optBoolean("galridex:availableForAndroid", false)
                            || resource.optBoolean("galridex:availableForPrivate", false));
                    book.setAvailableForMembership(countries.optBoolean("galridex:availableForMembership", false));
                    book.setPrice(countries.optString("galridex:price", "0"));
                    book.setMrp(countries.optString("galridex:mrp", "0"));
                    double intDiscount = 0;

                    // The discount percentage is 100 minus the price as a share of the MRP.
                    // Example: price 450 and MRP 600 give 100 - 75 = 25, stored as "25.00". Both
                    // keys must be present; otherwise it stays 0.
                    if (countries.has("galridex:price") && countries.has("galridex:mrp")) {
                        try {
                            intDiscount = 100 - ((countries.getDouble("galridex:price") * 100) / countries.getDouble("galridex:mrp"));
                        } catch (ArithmeticException exp) {
                            System.out.println("Division by zero not Possible!");
                        }
                    }
                    book.setDiscount(precision.format(intDiscount));
                    // For tax-exclusive pricing the tax is taken out of the price: price 118 at an
                    // 18% rate gives 118 * 100 / 118 = "100.00".
                    if (!pricingIncludingTaxesCountry && gstRate > 0 && countries.getDouble("galridex:price") > 0) {
                        book.setPriceWithoutTax(precision.format(countries.getDouble("galridex:price") * 100 / (100 + gstRate)));
                    }

                    book.setCourseCreditLabel("");

                    double productPrice = countries.optDouble("galridex:price", 0);
                    // A cashback label needs a positive price, the learner wallet feature, and
                    // neither setting equal to "0". Example: price 1000 at 10% gives 100 coins. A
                    // flat credit of 50 is below that and shows "50 <alias> as Cashback"; a credit
                    // of 200 shows the percentage text instead. A percentage with no flat credit
                    // gives no label, and a flat credit alone shows the flat text.
                    if (productPrice > 0 && learnerWallet && (courseCredits.isEmpty() || !courseCredits.equals("0")) && (courseCreditsPercentage.isEmpty() || !courseCreditsPercentage.equals("0"))) {
                        if (!courseCreditsPercentage.isEmpty()) {
                            double coins = (productPrice * Double.parseDouble(courseCreditsPercentage)) * 0.01;
                            if (!courseCredits.isEmpty()) {
                                if (Double.parseDouble(courseCredits) < coins) {
                                    book.setCourseCreditLabel(courseCredits + " " + coinAlias + " as Cashback");
                                } else {
                                    book.setCourseCreditLabel(courseCreditsPercentage + "% CASHBACK Against Payments made for this course.");
                                }
                            }
                        } else {
                            if (!courseCredits.isEmpty()) {
                                book.setCourseCreditLabel(courseCredits + " " + coinAlias + " as Cashback");
                            }
                        }
                    }

                    // The cart JSON carries price and MRP as numbers and the discount as the
                    // formatted text.
                    bookJson.put("price", countries.optDouble("galridex:price", 0));
                    bookJson.put("mrp", countries.optDouble("galridex:mrp", 0));
                    bookJson.put("discount", precision.format(intDiscount));

                } else {
                    // No entry for this country: the cart JSON gets no price fields, only the
                    // identity fields added below.
                    book.setAvailableOnAndroid(false);
                }

            } else {
                // Same pricing rules as the country branch, but read from the resource and its own
                // galridex:pricingIncludingTaxes.
                String courseCredits;
                String courseCreditsPercentage;
                if (resource.has("galridex:courseCredits")) {
                    courseCredits = resource.optString("galridex:courseCredits", "");
                    courseCreditsPercentage = resource.optString("galridex:courseCreditsPercent", "");
                } else {
                    courseCredits = sessionManager.getOrganisationString("walletSettings", "courseCredits");
                    courseCreditsPercentage = sessionManager.getOrganisationString("walletSettings", "courseCreditsPercent");
                }
                if (resource.has("galridex:productVariants")) {
                    if (resource.optJSONArray("galridex:productVariants").length() == 0) {
                        book.setPricingPlanAdded(false);
                    }
                    ArrayList<ProductVariantOld> variants = parseProductVariants(resource.optJSONArray("galridex:productVariants"),
                            gstRate, pricingIncludingTaxes, learnerWallet, courseCredits, courseCreditsPercentage, coinAlias);
                    book.setProductVariant(!(variants.size() == 1 && variants.get(0).getValidityVariants().size() == 1));
                    book.setProductVariants(variants);
                    for (ProductVariantOld variant : variants) {
                        if (variant.isHasPricingPlan()) {
                            book.setAllowSubscription(true);
                            break;
                        }
                    }
                } else {
                    book.setProductVariant(false);
                    book.setAllowSubscription(false);
                }
                book.setAvailableOnAndroid(resource.optBoolean("galridex:availableForAndroid", false)
                        || resource.optBoolean("galridex:availableForPrivate", false));
                book.setAvailableForMembership(resource.optBoolean("galridex:availableForMembership", false));

                book.setPrice(resource.optString("galridex:price", "0"));
                book.setMrp(resource.optString("galridex:mrp", "0"));
                double intDiscount = 0;
                if (resource.has("galridex:price") && resource.has("galridex:mrp")) {
                    try {
                        intDiscount = 100 - ((resource.getDouble("galridex:price") * 100) / resource.getDouble("galridex:mrp"));
                    } catch (ArithmeticException exp) {
                        System.out.println("Division by zero not Possible!");
                    }
                }
                book.setDiscount(precision.format(intDiscount));
                if (!pricingIncludingTaxes && gstRate > 0 && resource.getDouble("galridex:price") > 0) {
                    book.setPriceWithoutTax(precision.format(resource.getDouble("galridex:price") * 100 / (100 + gstRate)));
                }
                book.setCourseCreditLabel("");
                double productPrice = resource.optDouble("galridex:price", 0);
                if (productPrice > 0 && learnerWallet && (courseCredits.isEmpty() || !courseCredits.equals("0")) && (courseCreditsPercentage.isEmpty() || !courseCreditsPercentage.equals("0"))) {
                    if (!courseCreditsPercentage.isEmpty()) {
                        double coins = (productPrice * Double.parseDouble(courseCreditsPercentage)) * 0.01;
                        if (!courseCredits.isEmpty()) {
                            if (Double.parseDouble(courseCredits) < coins) {
                                book.setCourseCreditLabel(courseCredits + " " + coinAlias + " as Cashback");
                            } else {
                                book.setCourseCreditLabel(courseCreditsPercentage + "% CASHBACK Against Payments made for this course.");
                            }
                        }
                    } else {
                        if (!courseCredits.isEmpty()) {
                            book.setCourseCreditLabel(courseCredits + " " + coinAlias + " as Cashback");
                        }
                    }
                }
                bookJson.put("price", resource.optDouble("galridex:price", 0));
                bookJson.put("mrp", resource.optDouble("galridex:mrp", 0));
                // Here the discount goes into the cart JSON as the unformatted double's text, for
                // example "25.0", unlike the country branch.
                bookJson.put("discount", intDiscount + "");

            }


            book.setAuthor("");

            // These identity fields are written for courses and packages alike. galridex:title is
            // required here, so a resource without it ends parsing with no cart JSON set.
            bookJson.put("id", resourceJson.getString("_id"));
            bookJson.put("title", resource.getString("galridex:title"));
            bookJson.put("quantity", "1");
            bookJson.put("pubId", resource.optString("galridex:pubId", ""));
            bookJson.put("pubProductId", resource.optString("galridex:pubProductId", ""));
            book.setBookJsonObject(bookJson.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return book;
    }

    /**
     * Parses each product variant and its validity options into ProductVariantOld and
     * ValidityVariantOld objects, applying the same discount, tax-free price and cashback rules as
     * parsePackageBook to each option. id, productType, validityVariants, and each option's id,
     * mrp, price and label are required; a missing one throws JSONException to the caller.
     */
    private static ArrayList<ProductVariantOld> parseProductVariants(JSONArray variants, int gstRate,
                                                                     boolean pricingIncludingTaxes,
                                                                     boolean learnerWallet, String courseCredits,
                                                                     String courseCreditsPercentage, String coinAlias) throws JSONException {
        DecimalFormat precision = new DecimalFormat("0.00");
        ArrayList<ProductVariantOld> productVariants = new ArrayList<>();
        // Declared outside the variant loop and never reset. Once any validity option carries a
        // type, that variant and every later one are marked as having a pricing plan.
        boolean hasPricingPlan = false;
        for (byte i = 0; i < variants.length(); i++) {
            ProductVariantOld productVariant = new ProductVariantOld();
            JSONObject variant = variants.getJSONObject(i);
            productVariant.setId(variant.getString("id"));
            productVariant.setProductType(variant.getString("productType"));
            JSONArray validityVariants = variant.getJSONArray("validityVariants");
            ArrayList<ValidityVariantOld> vValues = new ArrayList<>();
            for (byte j = 0; j < validityVariants.length(); j++) {
                JSONObject validityVariant = validityVariants.getJSONObject(j);
                ValidityVariantOld vValue = new ValidityVariantOld();
                vValue.setId(validityVariant.getString("id"));
                vValue.setMrp(validityVariant.getString("mrp"));
                vValue.setPrice(validityVariant.getString("price"));
                // The payment-gateway charge percent is stored only when pgChargesLearner is true.
                if (validityVariant.optBoolean("pgChargesLearner", false)) {
                    vValue.setPgChargesLearner(true);
                    vValue.setPgChargesLearnerPercent(validityVariant.optDouble("pgChargesLearnerPercent", 2.124));
                }
                double intDiscount = 0;
                if (validityVariant.has("price") && validityVariant.has("mrp")) {
                    try {
                        intDiscount = 100 - ((validityVariant.getDouble("price") * 100) / validityVariant.getDouble("mrp"));
                    } catch (ArithmeticException exp) {
                        System.out.println("Division by zero not Possible!");
                    }
                }
                vValue.setDiscount(precision.format(intDiscount));
                vValue.setCourseCreditLabel("");

                double productPrice = validityVariant.optDouble("price", 0);
                if (productPrice > 0 && learnerWallet && (courseCredits.isEmpty() || !courseCredits.equals("0")) && (courseCreditsPercentage.isEmpty() || !courseCreditsPercentage.equals("0"))) {
                    if (!courseCreditsPercentage.isEmpty()) {
                        double coins = (Double.parseDouble(courseCreditsPercentage) * validityVariant.getDouble("price")) * 0.01;
                        if (!courseCredits.isEmpty()) {
                            if (Double.parseDouble(courseCredits) < coins) {
                                vValue.setCourseCreditLabel(courseCredits + " " + coinAlias + " as cashback");
                            } else {
                                vValue.setCourseCreditLabel(courseCreditsPercentage + "% cashback against payments made for this course.");
                            }
                        }
                    } else {
                        if (!courseCredits.isEmpty()) {
                            vValue.setCourseCreditLabel(courseCredits + " " + coinAlias + " as cashback");
                        }
                    }
                }

                if (!pricingIncludingTaxes && gstRate > 0 && validityVariant.getDouble("price") > 0) {
                    vValue.setPriceWithoutTax(precision.format(validityVariant.getDouble("price") * 100 / (gstRate + 100)));
                }
                vValue.setLabel(validityVariant.getString("label"));
                vValue.setValidityDays(validityVariant.optInt("validity", 0));
                vValue.setValidityHours(validityVariant.optInt("validityHours", 0));
                vValue.setValidityType(validityVariant.optString("validityType", "none"));

                // A type key marks a pricing plan. RECURRING plans also need recurPeriod, and
                // recurInterval defaults to 1.
                if (validityVariant.has("type")) {  // pricing plan
                    vValue.setPricingPlanType(validityVariant.getString("type"));
                    vValue.setFreeTrial(validityVariant.optBoolean("freeTrial", false));
                    vValue.setTrialDays(validityVariant.optInt("trialDays", 0));
                    vValue.setSetupFee(validityVariant.optString("setupFee", "0"));
                    if (validityVariant.getString("type").equals("RECURRING")) {
                        vValue.setRecurInterval(validityVariant.optInt("recurInterval", 1));
                        vValue.setRecurPeriod(validityVariant.getString("recurPeriod"));
                    }
                    hasPricingPlan = true;
                } else {
                    vValue.setPricingPlanType("");
                }
                vValues.add(vValue);
            }
            productVariant.setValidityVariants(vValues);
            productVariant.setHasPricingPlan(hasPricingPlan);
            productVariants.add(productVariant);
        }
        return productVariants;
    }

    /**
     * Scans a downloads directory laid out as course folders that hold section folders. Each
     * course folder's name is recorded as a downloaded course id, and each section folder inside
     * it as a DOWNLOADED entry. Returns true if at least one section folder was found. The
     * argument must be a readable directory, because listFiles returns null otherwise and the loop
     * would throw.
     */
    public static boolean markDownloadedFiles(File file) {
        File[] dirs = file.listFiles();
        boolean filesAvailable = false;
        for (File f : dirs) {
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                SessionManager.getInstance(ApplicationLevel.getInstance()).addDownloadedCourseId(f.getName());
                for (File subDir : files) {
                    if (subDir.isDirectory()) {
                        DownloadHelper.addDownloadEntry(SessionManager.getInstance(ApplicationLevel.getInstance()), f.getName(), subDir.getName(), "DOWNLOADED", -1);
                        filesAvailable = true;
                    }
                }
            }
        }
        return filesAvailable;
    }

    /**
     * Builds a BookEntity for a store item of type eBooks, packages, assessments, videos or
     * courses, matched ignoring case. Each type sets its own thumbnail, URL and type fields, then
     * the shared title, price, discount and cart JSON follow. A JSONException anywhere returns the
     * entity as filled so far.
     */
    public static BookEntity parseStoreBook(JSONObject resourceJson, String itemType, String countryCode) {
        String image_url;
        BookEntity book = new BookEntity();
        JSONObject bookJson = new JSONObject();
        GeneralUtils generalUtils = GeneralUtils.INSTANCE;
        generalUtils.getBaseUrl();
        String authorList = "";

        try {
            JSONObject resource = resourceJson.getJSONObject("galridex:resource");
            // Unlike parsePackageBook, an item without a cover version gets no ?v= suffix at all.
            String version = "";
            if (resource.has("galridex:coverVersion")) {
                image_url = resource.getString("galridex:coverVersion");
                version = "?v=" + image_url;
            } else
                image_url = null;
            book.setProductType(itemType);
            if (itemType.equalsIgnoreCase("eBooks")) {

                book.setThumbnailUrl("https://content.example/readerapi/books/" + resource.getString("id") + version);
                book.setBookIdExist(resource.getString("id"));
                Locale loc = new Locale(resource.optString("galridex:language"), "");
                String displayLanguage = loc.getDisplayLanguage();
                book.setDisplayLanguage(displayLanguage);
                String type = resource.optString("galridex:format", "");
                book.setBookType(type);
                book.setWebUrlId(resource.optString("galridex:bookUrl", ""));
                book.setIsSample(resourceJson.optBoolean("sampleAvailable", false));
                book.setSampleSectionJsonArray(resourceJson.optString("sampleSectionIds"));

                // galridex:downloadSize is divided by 1,024,000 and shown with one decimal:
                // 2048000 gives "2.0MB".
                if (resource.has("galridex:downloadSize")) {
                    double sizeKb = resource.getDouble("galridex:downloadSize");
                    double sizeMb = sizeKb / 1024000;
                    DecimalFormat df = new DecimalFormat("0.0");
                    String formatedValue = df.format(sizeMb);
                    String mbSize = formatedValue + "MB";
                    book.setSizeInMb(mbSize);
                }


            } else if (itemType.equalsIgnoreCase("packages")) {

                book.setThumbnailUrl("https://content.example/readerapi/packages/" + resourceJson.getString("_id") + version);
                book.setBookId("");
                book.setUserCount(resourceJson.optInt("usersCount", -1));
                book.setWebUrlId(resource.optString("galridex:packageUrl", ""));

            } else if (itemType.equalsIgnoreCase("assessments")) {

                book.setThumbnailUrl("https://content.example/readerapi/assessments/" + resourceJson.getString("_id") + version);

                book.setBookId("");
                book.setWebUrlId(resource.optString("galridex:assessmentUrl", ""));
                // Assessments need galridex:totalQuestions; without it, parsing stops here.
                book.setTotalQuestionCount(resource.getString("galridex:totalQuestions"));

            } else if (itemType.equalsIgnoreCase("videos")) {

                book.setBookType(resource.optString("galridex:type", ""));
                book.setWebUrlId(resource.optString("galridex:videoUrl", ""));

                // A YouTube link gives a thumbnail built from the extracted video id. Otherwise an
                // uploaded thumbnail key gives the content-server thumbnail and an HLS playlist
                // URL. A video with neither key gets no thumbnail or video URL.
                if (resource.has("galridex:youtubeLink")) {
                    String youTubeUrl = resource.getString("galridex:youtubeLink");

                    book.setThumbnailUrl(youtubeThumbnail(youTubeUrl));
                    book.setVideoUrl(resource.optString("galridex:youtubeLink"));

                } else if (resource.has("galridex:uploadVideoThumb")) {

                    book.setThumbnailUrl("https://content.example/readerapi/videos/" + resourceJson.getString("_id") + version);
                    String videoUrl = "https://content.example/readerapi/v1/videos/" + resourceJson.getString("_id") + "/index.m3u8";
                    book.setVideoUrl(videoUrl);
                }

                book.setSubject(resource.optString("galridex:subject-category", ""));
                book.setVideoDuration(resource.optInt("galridex:duration", 0));
                book.setDisplayLanguage(resource.optString("galridex:language", ""));

            } else if (itemType.equalsIgnoreCase("courses")) {

                String courseUrlSuffix = resourceJson.getString("_id");
                String coverUrl = resourceJson.optString("coverUrl", "");
                book.setThumbnailUrl(ImagePicker.INSTANCE.buildCourseCoverUrl(
                        courseUrlSuffix,
                        generalUtils.parseIntOrNull(image_url),
                        coverUrl
                ));

                book.setWebUrlId(resource.optString("galridex:courseUrl", ""));
                book.setUserCount(resourceJson.optInt("usersCount", -1));
                book.setDiscussionCount(resourceJson.optInt("discussionsCount", -1));
                book.setCourseType(resource.optString("galridex:courseType", "normal"));
                book.setDisplayLanguage(resource.optString("galridex:language", ""));
                book.setAvailableForMarket(resource.optBoolean("galridex:availableForMarket", true));
                book.setHasPhysicalGoods(resource.optBoolean("galridex:containPhysicalGoods", false));

                String validityType = resource.optString("galridex:validityType", "days");
                book.setValidityType(validityType);
                if (validityType.equalsIgnoreCase("date")) {
                    String validityDate = resource.optString("galridex:validityDate", "");
                    book.setValidity(validityDate);
                } else if (validityType.equalsIgnoreCase("viewingHours")) {
                    String viewingHours = resource.optString("galridex:validityHours", "");
                    book.setValidity(viewingHours);
                } else {
                    book.setValidity("");
                }
            }

            book.setTitle(resource.optString("galridex:title", ""));
            book.setPublisher(resource.optString("galridex:publisher", ""));
            book.setDescription(resource.optString("galridex:description", ""));
            // Runs after the type branches, so the empty ids set for packages and assessments are
            // replaced by _id.
            book.setBookId(resourceJson.getString("_id"));

            // comma separated author list
            if (itemType.equalsIgnoreCase("eBooks") || itemType.equalsIgnoreCase("assessments")) {
                if (resource.getJSONObject("galridex:authors").has("galridex:author")) {
                    JSONArray authors;
                    // galridex:author may be a single string or an array; both become a
                    // comma-separated list such as "A,B". A resource without galridex:authors
                    // throws JSONException here, which ends parsing.
                    if (resource.getJSONObject("galridex:authors").get("galridex:author") instanceof JSONArray) {
                        authors = resource.getJSONObject("galridex:authors").getJSONArray("galridex:author");
                    } else {
                        authors = new JSONArray();
                        authors.put(resource.getJSONObject("galridex:authors").getString("galridex:author"));
                    }
                    StringBuilder sb = new StringBuilder("");
                    for (byte j = 0; j < authors.length(); j++) {
                        sb.append(",").append(authors.getString(j));
                    }
                    sb = new StringBuilder(sb.length() > 0 ? sb.substring(1) : "");
                    authorList = sb.toString();
                }
            }

            book.setAuthor(authorList);

            if (countryCode != null && resource.has("galridex:countryPricing")) {
                if (resource.getJSONObject("galridex:countryPricing").has(countryCode)) {
                    JSONObject countries = resource.getJSONObject("galridex:countryPricing").getJSONObject(countryCode);
                    book.setAvailableOnAndroid(countries.optBoolean("galridex:availableForAndroid", false)
                            || resource.optBoolean("galridex:availableForPrivate", false));
                    book.setAvailableForMembership(countries.optBoolean("galridex:availableForMembership", false));

                    book.setPrice(countries.optString("galridex:price", "0"));
                    book.setMrp(countries.optString("galridex:mrp", "0"));


                    double intDiscount = 0;
                    if (countries.has("galridex:price") && countries.has("galridex:mrp")) {
                        try {
                            // Price and MRP are read as strings and parsed; the discount is stored
                            // as the raw double's text, so 450 and 600 give "25.0".
                            double discountPrice = (Double.parseDouble(countries.getString("galridex:price")) * 100) / Double.parseDouble(countries.getString("galridex:mrp"));
                            intDiscount = 100 - discountPrice;
                        } catch (ArithmeticException exp) {
                            System.out.println("Division by zero not Possible!");
                        }
                    }
                    book.setDiscount(intDiscount + "");
                    bookJson.put("price", Double.parseDouble(countries.getString("galridex:price")));
                    bookJson.put("mrp", Double.parseDouble(countries.getString("galridex:mrp")));
                    bookJson.put("discount", intDiscount + "");
                } else {
                    book.setAvailableOnAndroid(false);
                }

            } else {
                book.setAvailableOnAndroid(resource.optBoolean("galridex:availableForAndroid", false)
                        || resource.optBoolean("galridex:availableForPrivate", false));
                book.setAvailableForMembership(resource.optBoolean("galridex:availableForMembership", false));

                book.setPrice(resource.optString("galridex:price", "0"));
                book.setMrp(resource.optString("galridex:mrp", "0"));
                double intDiscount = 0;
                if (resource.has("galridex:price") && resource.has("galridex:mrp")) {
                    try {
                        double discountPrice = (Double.parseDouble(resource.getString("galridex:price")) * 100) / Double.parseDouble(resource.getString("galridex:mrp"));
                        intDiscount = 100 - discountPrice;
                    } catch (ArithmeticException exp) {
                        System.out.println("Division by zero not Possible!");
                    }
                }
                book.setDiscount(intDiscount + "");
                bookJson.put("price", Double.parseDouble(resource.getString("galridex:price")));
                bookJson.put("mrp", Double.parseDouble(resource.getString("galridex:mrp")));
                bookJson.put("discount", intDiscount + "");


            }

            // Unlike the earlier checks, this switch matches itemType exactly, so a type in
            // different case such as "EBOOKS" gets no type or eid in the cart JSON.
            switch (itemType) {
                case "eBooks":
                    bookJson.put("type", "book");
                    bookJson.put("eid", resource.optString("id", ""));
                    break;
                case "assessments":
                    bookJson.put("type", "assessment");
                    break;
                case "packages":
                    bookJson.put("type", "package");
                    break;
                case "videos":
                    bookJson.put("type", "video");
                    break;
                case "courses":
                    bookJson.put("type", "course");
                    break;
            }

            // Videos get only a type in their cart JSON.
            if (!itemType.equals("videos")) {
                bookJson.put("id", resourceJson.getString("_id"));
                bookJson.put("title", resource.getString("galridex:title"));
                bookJson.put("quantity", "1");
                bookJson.put("pubId", resource.optString("galridex:pubId", ""));
                bookJson.put("pubProductId", resource.optString("galridex:pubProductId", ""));
            }

            book.setBookJsonObject(bookJson.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return book;
    }

    /**
     * Computes the physical diagonal from pixels divided by dpi on each axis. Example: 1080 x 2400
     * pixels at 420 dpi give about 2.57 by 5.71 inches, a diagonal of about 6.27, so "Mobile".
     * 1600 x 2560 at 320 dpi give 5 by 8 inches, a diagonal of about 9.43, so "Tablet".
     */
    public static String getDeviceType(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float y = dm.heightPixels / dm.ydpi;
        float x = dm.widthPixels / dm.xdpi;
        double screenInches = Math.sqrt(x * x + y * y);
        if (screenInches >= 6.5) {
            return "Tablet";
        }
        return "Mobile";
    }

    /**
     * Returns the stored device id, generating and saving one on first use so that later calls get
     * the same value. A stored literal "null" counts as missing. Any exception gives an empty
     * string.
     */
    public static String getInstallId(Context context) {
        SessionManager sessionManager = SessionManager.getInstance(context);
        String deviceId = "";
        try {
            deviceId = sessionManager.getUserDeviceId();
            if (deviceId == null || deviceId.equals("null") || deviceId.length() <= 0) {
                deviceId = generateDeviceId(context);
                sessionManager.saveUserDeviceId(deviceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "";
        }

        return deviceId;
    }

    /**
     * Flattens an array of single-key objects into one object. Example: [{"a":[1]},{"b":[2]}]
     * gives {"a":[1],"b":[2]}. Only each element's first key is used, and its value must be an
     * array. A later duplicate key overwrites an earlier one, and an element with no keys throws
     * NoSuchElementException.
     */
    public static JSONObject mergeJsonArrays(JSONArray jsonArray) throws JSONException {
        JSONObject merged = new JSONObject();

        for (int j = 0; j < jsonArray.length(); j++) {
            JSONObject item = jsonArray.getJSONObject(j);

            String key = item.keys().next();

            // The lookup uses the trimmed key, while the merged object stores the key untrimmed.
            merged.put(key, jsonArray.getJSONObject(j).getJSONArray(key.trim()));
        }

        return merged;
    }

    /**
     * Puts headerValue first, then each array element as a string; an element that cannot be read
     * is skipped after its stack trace is printed.
     */
    public static List<String> prependToList(String headerValue, JSONArray enumArray) {
        List<String> toReturn = new ArrayList<>();
        toReturn.add(headerValue);
        for (int i = 0; i < enumArray.length(); i++) {
            try {
                toReturn.add(enumArray.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return toReturn;
    }

    /**
     * Returns the index of the first case-insensitive match, or 0 when nothing matches, which is
     * the header's position in lists built by prependToList. Example: "price" in [Sort, Title,
     * Price] gives 2; "rating" gives 0.
     */
    public static int indexOfIgnoreCase(String courseSortOption, List<String> options) {
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).equalsIgnoreCase(courseSortOption)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Updates one course's validity in the enrolled-courses JSON that FileStore caches for the
     * current user. Courses of type viewingHours or none get the new timeRemaining and an isValid
     * flag, and the file is rewritten. Other types instead drop the course's locally stored
     * validity. Returns true only when the file was written; an unknown course or a JSON error
     * returns false.
     */
    public static boolean updateValidity(Context context, String courseId, int timeRemaining) {
        String enrolledCoursesObject = FileStore.readData(ApplicationLevel.getInstance().getUserId(), context);
        boolean updated = false;
        try {
            JSONObject jsonObject = new JSONObject(enrolledCoursesObject);
            JSONArray coursesJsonArray = jsonObject.getJSONObject("data").getJSONArray("data");
            for (int i = 0; i < coursesJsonArray.length(); i++) {
                JSONObject cj = coursesJsonArray.getJSONObject(i);
                if (cj.getString("_id").equals(courseId)) {
                    String validityType = cj.getJSONObject("galridex:resource").getString("galridex:validityType");
                    if (validityType.equals("viewingHours") || validityType.equals("none")) {
                        // Zero remaining seconds marks the course invalid; 3600 keeps it valid.
                        cj.put("isValid", timeRemaining > 0);
                        cj.put("timeRemaining", timeRemaining);
                        updated = true;
                    } else {
                        SessionManager.getInstance(context).removeCourseValidity(courseId);
                    }
                    break;
                }
            }
            if (updated) {
                FileStore.writeData(ApplicationLevel.getInstance().getUserId(), context, jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return updated;
    }

    public static int indexOfIgnoreCaseArray(String courseSortOptionAsc, String[] options) {
        for (int i = 0; i < options.length; i++) {
            if (options[i].equalsIgnoreCase(courseSortOptionAsc)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Rounds through two-decimal text. Locale.US keeps a dot as the decimal separator, so
     * parseDouble can read the text back. Example: 1.234 gives 1.23.
     */
    public static double round2(double d) {
        return Double.parseDouble(String.format(Locale.US, "%.2f", d));
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at density
     * 2.625 is 26.25 + 0.5 = 26.75, so 26 px.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Describes how long ago a date string was, parsing it with the given formatter; an
     * unparseable string gives "". Examples: 3 days ago gives "3 day(s) ago", 36 hours gives "1
     * day(s) ago", 90 minutes gives "1 hour(s) ago", and 45 days gives "1 month(s) ago".
     */
    public static String timeAgo(String dateString, SimpleDateFormat formatter) {
        Date time = null;
        try {
            time = formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (time == null)
            return "";

        long now = System.currentTimeMillis();
        long diff = now - time.getTime();

        long inMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        long inHours = TimeUnit.MILLISECONDS.toHours(diff);
        long inDays = TimeUnit.MILLISECONDS.toDays(diff);

        // Months are counted as 30-day blocks. A date in the future gives negative counts, which
        // fall through to "Few seconds ago".
        if (inDays <= 30) {
            if (inDays > 1) {
                return inDays + " day(s) ago";
            }
            if (inHours > 24) {
                return ((int) (inHours / 24)) + " day(s) ago";
            }
            if (inHours > 1) {
                return inHours + " hour(s) ago";
            }
            if (inMinutes > 60) {
                return ((int) (inMinutes / 60)) + " hour(s) ago";
            }
            if (inMinutes <= 1) {
                return "Few seconds ago";
            }
            return inMinutes + " minute(s) ago";
        }
        return ((int) (inDays / 30)) + " month(s) ago";
    }


    /**
     * Maps a discussion post and its comments to a DiscussionEntity. Post and comment HTML go
     * through linkifyHashtags, and creation dates go through timeAgo with a formatter that reads
     * the server's UTC timestamps. A missing required key such as _id, ownerId, owner-info or
     * createdDate throws JSONException to the caller.
     */
    public static DiscussionEntity parseDiscussion(JSONObject feedObject) throws JSONException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        DiscussionEntity discussionEntity = new DiscussionEntity();
        // Only the first image is used, for posts and for comments alike.
        if (feedObject.has("images")) {
            JSONObject imageObject = feedObject.getJSONArray("images").getJSONObject(0);
            discussionEntity.setImgHeight(imageObject.getInt("height"));
            discussionEntity.setImgWidth(imageObject.getInt("width"));
            discussionEntity.setImgUrl("https://content.example/readerapi/activities/" + feedObject.getString("_id") + "/images/" + imageObject.getString("name"));
        }
        discussionEntity.setFeedId(feedObject.getString("_id"));
        if (feedObject.has("courseId")) {
            discussionEntity.setCourseId(feedObject.getString("courseId"));
        }
        discussionEntity.setPinned(feedObject.optBoolean("isPinned", false));
        discussionEntity.setPostHtml(linkifyHashtags(feedObject.getString("post-html-text")));
        discussionEntity.setOwnerId(feedObject.getString("ownerId"));
        discussionEntity.setCourseItemTitle(feedObject.optString("courseItemTitle", ""));

        discussionEntity.setProfileImageUrl("https://content.example/readerapi/profile/" + feedObject.getString("ownerId") + "/thumb");
        discussionEntity.setName(feedObject.getJSONObject("owner-info").optString("fname", "User"));
        // Any role other than student, compared ignoring case, counts as admin; a missing role
        // counts as student.
        discussionEntity.setIsAdmin(!feedObject.getJSONObject("owner-info").optString("role", "student").equalsIgnoreCase("student"));
        discussionEntity.setCreatedDate(timeAgo(feedObject.getJSONObject("createdDate").getString("$date"), formatter));
        ArrayList<CommentsEntity> commentsEntityArrayList = new ArrayList<>();

        if (feedObject.has("comments")) {
            JSONArray comments = feedObject.getJSONArray("comments");

            for (int i = 0; i < comments.length(); i++) {
                CommentsEntity commentsEntity = new CommentsEntity();
                JSONObject commentObject = comments.getJSONObject(i);
                // A comment without owner info falls back to "User" and non-admin instead of
                // failing the whole post.
                try {
                    commentsEntity.setName(commentObject.getJSONObject("comment-owner-info").optString("fname", "User"));
                    commentsEntity.setIsAdmin(!commentObject.getJSONObject("comment-owner-info").optString("role", "student").equalsIgnoreCase("student"));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    commentsEntity.setName("User");
                    commentsEntity.setIsAdmin(false);
                }
                commentsEntity.setCommentId(commentObject.getString("_id"));
                if (commentObject.has("images")) {
                    JSONObject imageObject = commentObject.getJSONArray("images").getJSONObject(0);
                    commentsEntity.setImgHeight(imageObject.getInt("height"));
                    commentsEntity.setImgWidth(imageObject.getInt("width"));
                    commentsEntity.setImgUrl("https://content.example/readerapi/activities/" + feedObject.getString("_id") + "/comments/" + commentObject.getString("_id") + "/images/" + imageObject.getString("name"));
                }

                commentsEntity.setCommentHtml(linkifyHashtags(commentObject.getString("comment-html-text")));
                commentsEntity.setTime(timeAgo(commentObject.getJSONObject("createdDate").getString("$date"), formatter));
                commentsEntity.setUserId(commentObject.getString("userId"));
                commentsEntity.setProfileUrl("https://content.example/readerapi/profile/" + commentObject.getString("userId") + "/pic?userId=" + Uri.encode(commentObject.getString("userId")));
                commentsEntityArrayList.add(commentsEntity);
            }

            // Comments are set only when the post has a comments key; otherwise setComments is not
            // called.
            discussionEntity.setComments(commentsEntityArrayList);

        }

        return discussionEntity;
    }

    /**
     * Wraps hashtags in deep links. A tag needs at least two lowercase letters or digits, must not
     * follow a word character, and must not run into symbols or more word text: 'learn #java101
     * now' is linked, '#Java' and 'a#bc' are not. &nbsp; becomes a space first so a tag after it
     * is still found.
     */
    private static String linkifyHashtags(String courseName) {
        courseName = courseName.replace("&nbsp;", " ");
        String regex = "\\B#([a-z0-9]{2,})(?![~!@#$%^&*()=+_`\\-\\|\\/'\\[\\]\\{\\}]|[?.,]*\\w)";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(courseName);
        StringBuffer sb = new StringBuffer(courseName.length());

        while (m.find()) {
            String text = m.group(1);
            String replaceString = "<a href='exampleapp://com.example.reader.activity/" + text + "'>#" + text + "</a>";
            m.appendReplacement(sb, replaceString);

        }
        m.appendTail(sb);
        return sb.toString();
    }


    /**
     * Maps a review to a ReviewsEntity. A JSONException stops the mapping and returns the entity
     * as filled so far, so fields after the missing key stay unset. The rating defaults to 0 and
     * the id to an empty string.
     */
    public static ReviewsEntity parseReview(JSONObject reviewObject, SimpleDateFormat formatter, boolean isMyReview) {
        ReviewsEntity reviewsEntity = new ReviewsEntity();
        try {
            reviewsEntity.setId(reviewObject.optString("_id", ""));
            reviewsEntity.setStatus(reviewObject.getString("status"));
            reviewsEntity.setReviewTextm(reviewObject.getString("reviewtext"));
            reviewsEntity.setRating(reviewObject.optInt("rating", 0));
            reviewsEntity.setOwnerId(reviewObject.getString("userId"));
            reviewsEntity.setOwnerName(reviewObject.getString("userName"));
            reviewsEntity.setFeatured(reviewObject.getBoolean("isFeatured"));
            reviewsEntity.setVerifiedPurchase(reviewObject.getBoolean("isVerifiedPurchase"));
            reviewsEntity.setMyReview(isMyReview);
            reviewsEntity.setCreatedDate(timeAgo(reviewObject.getJSONObject("createdDate").getString("$date"), formatter));
            reviewsEntity.setProfileImageUrl("https://content.example/readerapi/profile/" + reviewObject.getString("userId") + "/thumb");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return reviewsEntity;
    }

    /**
     * Whole minutes from now until startsAt, rounded down. Returns -1 when the string cannot be
     * parsed or the time has passed. Example: a start 90.5 minutes ahead gives 90.
     */
    public static long minutesUntil(String startsAt, SimpleDateFormat formatter) {
        Date date = null;
        try {
            date = formatter.parse(startsAt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) {
            return -1;
        }

        long now = System.currentTimeMillis();
        long diff = date.getTime() - now;
        if (diff < 0) {
            return -1;
        }
        return TimeUnit.MILLISECONDS.toMinutes(diff);
    }

    /**
     * Maps the organisation's androidOptions.landingScreen to a home tab name: mycourses gives
     * LIBRARY, blog gives BLOGS, and any other value, empty or null gives STORE.
     */
    public static String getLandingScreen(Context context) {
        SessionManager sessionManager = SessionManager.getInstance(context);
        String landingScreen = sessionManager.getOrganisationString("androidOptions", "landingScreen");

        HomeTab landingTab = HomeTab.STORE;
        if (landingScreen != null && !landingScreen.isEmpty()) {
            if (landingScreen.equalsIgnoreCase("mycourses")) {
                landingTab = HomeTab.LIBRARY;
            } else if (landingScreen.equalsIgnoreCase("blog")) {
                landingTab = HomeTab.BLOGS;
            } else {
                landingTab = HomeTab.STORE;
            }
        }
        return landingTab.name();
    }

    /**
     * Returns LIBRARY's name for every value of the defaultLibrary option.
     */
    public static String getDefaultLibrary(Context context) {
        SessionManager sessionManager = SessionManager.getInstance(context);
        String defaultLibrary = sessionManager.getOrganisationOptionString("defaultLibrary");
        if (!defaultLibrary.equalsIgnoreCase("assessments") && !defaultLibrary.equalsIgnoreCase("videos")) {
            defaultLibrary.equalsIgnoreCase("courses");
        }
        return HomeTab.LIBRARY.name();
    }

    /**
     * Sends the course report JSON to the server. When the server accepts it, the method fetches
     * the server's report and stores it locally under the course id with IS_REPORT_UPDATED false.
     * Any exception is logged and the local copy is left as it was.
     */
    public static void updateCourseReport(JSONObject jsonObject, String courseId, SessionManager sessionManager) {

        Map<String, String> data = new HashMap<>();
        data.put("data", jsonObject.toString());
        try {

            HttpResponse response = ApiClient.post("courses/" + courseId + "/report/update/v1", data);
            // A 409 is handled like a 200, so the server's copy is fetched and stored in both
            // cases.
            if (response.getStatusCode() == 409 || response.getStatusCode() == 200) {
                data.clear();
                HttpResponse httpResponse = ApiClient.get("courses/" + courseId + "/report/get", data);
                if (httpResponse.getStatusCode() == 200) {
                    JSONObject reportJson = new JSONObject();
                    reportJson.put("course_id", courseId);
                    reportJson.put("IS_REPORT_UPDATED", false);
                    reportJson.put("report", new JSONObject(httpResponse.getBody()));
                    sessionManager.saveCourseReport(courseId, reportJson);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the id that getInstallId saves. The prefix tells the source: "v2-" for the DRM device
     * id, and "v1-" for ANDROID_ID or, when that is unavailable, a random UUID that differs on
     * each call.
     */
    private static String generateDeviceId(Context context) {
        String deviceId = "";

        // Only builds whose packageName resource contains examplecustomer try the DRM id; an empty
        // DRM id falls through to the v1 path.
        if (context.getResources().getString(R.string.packageName).contains("examplecustomer")) {
            deviceId = getDrmDeviceId();
            if (deviceId != null && !deviceId.isEmpty()) {
                return "v2-" + deviceId;
            }
        }

        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null || deviceId.equals("null") || deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
        }
        return "v1-" + deviceId;
    }

    /**
     * Returns the DRM device unique id as Base64, or an empty string when the scheme is
     * unsupported or the property cannot be read.
     */
    public static String getDrmDeviceId() {
        String featureDeviceId = "";
        // Widevine DRM scheme id
        UUID WidevineUUID = new UUID(-1301668207276963122L, -6645017420763422227L);
        MediaDrm mediaDrm = null;
        try {
            mediaDrm = new MediaDrm(WidevineUUID);
            byte[] mWidevineId = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            return Base64.encodeToString(mWidevineId, Base64.DEFAULT);
        } catch (Exception e) {
            // no DRM id available on this device
        } finally {
            // close exists from Android P; older versions use release. Either way the MediaDrm is
            // freed, even after a failure.
            if (mediaDrm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    mediaDrm.close();
                } else {
                    mediaDrm.release();
                }
            }
        }
        return featureDeviceId;
    }

    /**
     * Returns an empty string when the package manager cannot find this package.
     */
    public static String getAppVersionName(Context context) {
        String appVersion = "";

        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appVersion;
    }

    /**
     * The long is epoch milliseconds handed to setTimeInMillis, then formatted with the pattern in
     * the default time zone and locale; this matches formatMillis.
     */
    public static String formatTimestamp(long sec, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(sec);
        return simpleDateFormat.format(calendar.getTime());
    }

    public static String formatMillis(long sec, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(sec);
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * The pattern is fixed at dd MMM yy, so the month name follows the default locale.
     */
    public static String formatShortDate(long sec) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(sec);
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Parses a UTC timestamp of the form yyyy-MM-ddTHH:mm:ss.SSS with a literal trailing Z and
     * formats it in the device's time zone as dd/MM/yyyy hh:mm with an AM/PM marker. Unparseable
     * text gives an empty string.
     */
    public static String formatUtcDate(String dateString) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        try {
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = formatter.parse(dateString);
            SimpleDateFormat localFormatter = new SimpleDateFormat("dd/MM/yyyy hh:mm aaa");
            localFormatter.setTimeZone(TimeZone.getDefault());
            // Everything from "GMT" on is cut off; this pattern never prints it, so the split
            // leaves the text whole.
            return localFormatter.format(date).split("GMT")[0];
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same as above, but the caller chooses the output pattern and the input must end in a numeric
     * offset such as +0000 instead of a literal Z. The GMT split trims any zone name the caller's
     * pattern prints.
     */
    public static String formatUtcDate(String dateString, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        try {
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = formatter.parse(dateString);
            SimpleDateFormat localFormatter = new SimpleDateFormat(pattern);
            localFormatter.setTimeZone(TimeZone.getDefault());
            return localFormatter.format(date).split("GMT")[0];
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Exact, case-sensitive string comparison; an element that cannot be read is skipped.
     */
    public static boolean arrayContains(JSONArray jsonArray, String str) {
        boolean contains = false;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                if (jsonArray.getString(i).equals(str)) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contains;
    }

    /**
     * The profile counts as incomplete when any organisation profile field flagged
     * isPartOfMyCourses is missing from the stored user JSON. It counts as complete when there are
     * no userProfileFields, or when a JSON error occurs before a missing field is found.
     */
    public static boolean isProfileComplete(Context context) {
        boolean isProfileComplete = true;
        JSONObject orgData = SessionManager.getInstance(context).getOrganisationResponse();
        if (orgData.has("userProfileFields")) {
            try {
                JSONObject userData = new JSONObject(SessionManager.getInstance(context).getUserJson());
                JSONArray userProfileFields = orgData.getJSONArray("userProfileFields");
                for (byte i = 0; i < userProfileFields.length(); i++) {
                    JSONObject userFields = userProfileFields.getJSONObject(i);
                    if (userFields.optBoolean("isPartOfMyCourses", false) && !userData.has(userFields.getString("key"))) {
                        isProfileComplete = false;
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return isProfileComplete;
    }

    /**
     * Unlike dpToPx, this keeps the fraction: 10 dp at density 2.625 gives 26.25.
     */
    public static float dimenToPx(Resources resources, float dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp, resources.getDisplayMetrics());
    }

    /**
     * Routes a URL to a screen. Links whose host matches neither the app's domain nor the current
     * site's domain go to an external app when they are listed social or messaging links, and to
     * WebviewActivity otherwise. Own-domain links are matched by path substrings in a fixed order,
     * so a URL containing /store/courses/description/ opens course detail even if it also contains
     * /s/store/courses/. A null or empty URL or a null context does nothing; any exception is
     * logged and no screen opens.
     */
    public static void handleAppLink(Context context, String mURL, boolean isBackStackClear) {
        if (mURL != null && context != null && !mURL.isEmpty()) {
            try {
                Intent intent = null;
                SessionManager sessionManager = SessionManager.getInstance(context);
                ApplicationLevel applicationLevel = ApplicationLevel.getInstance();
                String appLink = applicationLevel.getDomainName();
                String currSiteLink = sessionManager.getDomainName();

                if (!isLinkForDomain(mURL, appLink)
                        && !isLinkForDomain(mURL, currSiteLink)) {
                    if (mURL.startsWith("whatsapp://")
                            || mURL.startsWith("tg:join") || mURL.startsWith("tg://join")
                            || mURL.contains("youtube.com") || mURL.contains("tg:resolve")
                            || mURL.startsWith("https://t.me/") || mURL.contains("instagram.com")
                            || mURL.contains("linkedin.com") || mURL.contains("facebook.com")
                            || mURL.contains("twitter.com")) {
                        if (!mURL.startsWith("http") && !mURL.startsWith("https")) {
                            mURL = "https://" + mURL;
                        }
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mURL));
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        // Other external links open inside the app's web view with an empty title.
                        intent = new Intent(context, WebviewActivity.class);
                        intent.putExtra("TITLE", "");
                        intent.putExtra("URL", mURL);
                    }
                } else {
                    // Store content links are decoded by parseStoreQuery, and the results are
                    // passed as extras to the filtered item list.
                    if (mURL.contains("/store/content/")) {
                        StoreHomeEntity storeHomeEntity = parseStoreQuery(mURL, appLink);
                        intent = new Intent(context, StoreEndLevelItemListActivity.class);
                        intent.putExtra("HOME_ITEMS_JSON", "");
                        intent.putExtra("ITEMS_TYPE", storeHomeEntity.getType());
                        intent.putExtra("ITEMS_TITLE", storeHomeEntity.getTitle());
                        intent.putExtra("QUERY_DATA", storeHomeEntity.getQueryData());
                        intent.putExtra("ITEM_LEVEL", storeHomeEntity.getLevel());
                        intent.putExtra("SORT_BY", storeHomeEntity.getSortBy());
                        intent.putExtra("SORT_DIR", storeHomeEntity.getSortDir());
                        intent.putExtra("FILTER_LABEL", storeHomeEntity.getFilterLabel());

                    } else if (mURL.contains("/store/courses/description/")) {
                        // The detail screen class depends on the websiteV2 flag; the full link
                        // travels as the intent data.
                        intent = getCourseDetailIntent(context);
                        intent.setData(Uri.parse(mURL));
                        // When isBackStackClear is false, the detail screen starts a fresh task
                        // and the current one is cleared; when true, it is pushed onto the
                        // existing task.
                        if (!isBackStackClear) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                        // Returns early because the activity was already started here; falling
                        // through would start it a second time.
                        return;

                    } else if (mURL.contains("/s/store/courses/")) {
                        // Category links open the newer course list when the v2 home is enabled,
                        // and the older category screen otherwise. The title is the URL-decoded
                        // last path segment, so .../s/store/courses/Data%20Science gives "Data
                        // Science".
                        if (sessionManager.isHomeScreenV2Enabled()) {
                            ArrayList<String> breadCrum = new ArrayList<>();
                            StoreCategoryEntity storeCategoryEntity = new StoreCategoryEntity();
                            String decodedUrl = URLDecoder.decode(mURL.substring(mURL.lastIndexOf("/") + 1), "UTF-8");
                            breadCrum.add(decodedUrl);
                            storeCategoryEntity.setBreadCrum(breadCrum);
                            storeCategoryEntity.setTitle(decodedUrl);
                            storeCategoryEntity.setLevel(1);
                            storeCategoryEntity.setQueryData("");
                            intent = new Intent(context, TorvoBexCourseViewAllActivity.class);
                            intent.putExtra("store_category_entity", storeCategoryEntity);
                            context.startActivity(intent);
                            return;
                        } else {
                            intent = new Intent(context, StoreCategoryActivity.class);
                            intent.putExtra("ITEM_TYPE", "courses");
                            intent.putExtra("ITEM_LEVEL", "1");
                            try {
                                intent.putExtra("ITEM_TITLE", URLDecoder.decode(mURL.substring(mURL.lastIndexOf("/") + 1), "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            intent.putExtra("QUERY_DATA", "");
                            intent.putStringArrayListExtra("BREAD_CRUM", new ArrayList<String>());

                        }
                    } else if (mURL.contains("/blog/")) {
                        // The query string is dropped so that the last path segment is the blog id
                        // alone.
                        if (mURL.contains("?")) {
                            mURL = mURL.split("\\?")[0];
                        }
                        String blog_id = mURL.substring(mURL.lastIndexOf("/") + 1);
                        // For a logged-in user with membership enabled, the id carries the session
                        // token, user id and organisation id as encoded query parameters for the
                        // detail screen.
                        if (sessionManager.isMembershipEnabled() && sessionManager
                                .isLoggedIn()) {
                            blog_id = blog_id + "?authToken=" +
                                    Uri.encode(applicationLevel.getSessionId()) +
                                    "&userId=" + Uri.encode(applicationLevel.getUserId()) +
                                    "&orgId=" + Uri.encode(applicationLevel.getOrganisationId()) +
                                    "&mobile=mobile";
                        }
                        // Logs only the id part, before the appended query.
                        Log.d("mURL", "handleAppLinks: " + blog_id.split("\\?")[0]);
                        intent = new Intent(context, NewsDetailActivity.class);
                        intent.putExtra("blog_id", blog_id);

                    } else if (mURL.contains("/s/pages/")) {
                        // mobile=true is appended with & when the URL already has a query, and
                        // with ? otherwise. The page opens in a custom tab when a browsing app is
                        // found, returning at once; otherwise it falls back to the in-app web
                        // view.
                        String qPrefix = "?";
                        if (mURL.contains("?")) {
                            qPrefix = "&";
                        }
                        mURL = mURL + qPrefix + "mobile=true";
                        CustomTabsIntent builder = getCustomTabsHelper(context);
                        if (builder != null) {
                            builder.launchUrl(context, Uri.parse(mURL));
                            return;
                        } else {
                            intent = new Intent(context, WebviewActivity.class);
                            intent.putExtra("TITLE", "");
                            intent.putExtra("URL", mURL);
                        }
                    } else if (mURL.contains("/store/eBooks/description")) {
                        intent = new Intent(context, StoreBookDetailActivity.class);
                        intent.setData(Uri.parse(mURL));
                    } else if (mURL.contains("/store/assessments/description")) {
                        intent = new Intent(context, StoreAssessmentDetailActivity.class);
                        intent.setData(Uri.parse(mURL));
                    } else if (mURL.contains("/store/packages/description")) {
                        intent = new Intent(context, StorePackageDetailActivity.class);
                        intent.setData(Uri.parse(mURL));
                    } else if (mURL.contains("/password/reset")) {
                        // Password reset pages also get mobile=true, and they open in
                        // NewsLinkActivity with a localized title.
                        String qPrefix = "?";
                        if (mURL.contains("?")) {
                            qPrefix = "&";
                        }
                        mURL = mURL + qPrefix + "mobile=true";
                        intent = new Intent(context, NewsLinkActivity.class);
                        intent.putExtra("TITLE", ApplicationLevel.getInstance().getLocalizedString(R.string.reset_password, "reset_password"));
                        intent.setData(Uri.parse(mURL));
                    } else if (mURL.contains("play.google.com")) {
                        // Links containing play.google.com go to whichever app handles ACTION_VIEW
                        // for them.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mURL));
                    } else {
                        // The remaining own-domain links open a home tab, checked in this order.
                        // My courses, discussions and refer-and-earn require login and show a
                        // toast instead. about-us is used only when the aboutUs Android option is
                        // on (default true); otherwise such a link falls through to the later
                        // checks.
                        String goToTab;
                        if (mURL.contains("mycourses")) {
                            if (!sessionManager.isLoggedIn()) {
                                Toast.makeText(context, ApplicationLevel.getInstance().getLocalizedString(R.string.login_my_course_alert, "login_my_course_alert"),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            goToTab = HomeTab.LIBRARY.name();
                        } else if (mURL.contains("s/discussions")) {
                            if (!sessionManager.isLoggedIn()) {
                                Toast.makeText(context, ApplicationLevel.getInstance().getLocalizedString(R.string.login_discussion_alert, "login_discussion_alert"),
                                        Toast.LENGTH_SHORT).show();

                                return;
                            }
                            goToTab = HomeTab.COMMUNITY.name();
                        } else if (mURL.contains("contact-us")) {
                            goToTab = HomeTab.HELP.name();
                        } else if (mURL.contains("/s/referandearn")) {
                            if (!sessionManager.isLoggedIn()) {
                                Toast.makeText(context, ApplicationLevel.getInstance().getLocalizedString(R.string.default_login_alert, "default_login_alert"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            goToTab = HomeTab.REFERRERS.name();
                        } else if (mURL.contains("about-us") && sessionManager.getAndroidOption("aboutUs", true)) {
                            goToTab = HomeTab.ABOUT.name();
                        } else if (mURL.contains("/s/store")) {
                            goToTab = HomeTab.STORE.name();
                        } else {
                            goToTab = getLandingScreen(context);
                        }
                        intent = new Intent(context, HomeActivity.class);
                        // The home screen replaces the whole task, so back does not return to the
                        // previous screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("GO_TO_TAB", goToTab);
                    }
                }
                // Every branch that did not return early starts its screen here. intent is
                // non-null by this point because each of those branches assigns it.
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * True when the URL's host equals the domain's host or is a subdomain of it, ignoring case.
     * Example: learn.example.com matches example.com, but notexample.com does not, because the
     * check needs the dot. A null or blank domain, or a host that cannot be parsed, gives false.
     */
    private static boolean isLinkForDomain(String url, String domain) {
        if (url == null || domain == null || domain.trim().isEmpty()) {
            return false;
        }
        String host = hostOf(url);
        String domainHost = hostOf(domain);
        if (host == null || domainHost == null || domainHost.isEmpty()) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        domainHost = domainHost.toLowerCase(Locale.ROOT);
        return host.equals(domainHost) || host.endsWith("." + domainHost);
    }

    private static String hostOf(String link) {
        String trimmed = link.trim();
        String host = Uri.parse(trimmed).getHost();
        if (host == null || host.isEmpty()) {
            host = Uri.parse("https://" + trimmed).getHost();
        }
        return host;
    }

    /**
     * A URL with no recognizable id gives a thumbnail URL with an empty id.
     */
    private static String youtubeThumbnail(String url) {
        String youTubeId = extractYoutubeId(url);
        return buildYoutubeThumbUrl(youTubeId);
    }

    private static String buildYoutubeThumbUrl(String youTubeId) {
        return "http://i1.ytimg.com/vi/" + youTubeId + "/hqdefault.jpg";
    }

    public static String extractYoutubeId(String url) {
        String youTubeId = "";
        String pattern = "https?:\\/\\/(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w]*";
        Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(url);
        if (matcher.find()) {
            youTubeId = matcher.group(1);
        }
        return youTubeId;
    }


    /**
     * Empty or null input is invalid before the platform's email pattern is even tried.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Maps a currency code to its symbol; codes not listed, and AED, come back unchanged. A null
     * code throws NullPointerException from the string switch.
     */
    public static String getCurrencySymbol(String symbol) {
        switch (symbol) {
            case "INR":
                symbol = "\u20B9";
                break;
            case "USD":
                symbol = "$";
                break;
            case "GBP":
                symbol = "\u00a3";
                break;
            case "SGD":
                symbol = "S$";
                break;
            case "AUD":
                symbol = "A$";
                break;
            case "AED":
                symbol = "AED";
                break;
            case "NGN":
                symbol = "\u20A6";
                break;
            case "EUR":
                symbol = "\u20ac";
                break;
            case "ZAR":
                symbol = "R";
                break;
        }
        return symbol;
    }

    public static String getSdkVersion() {
        return Build.VERSION.SDK_INT + "";
    }

    /**
     * Doubles the sample size while both halved dimensions divided by it still exceed the request,
     * so the decoded image stays at least as large as requested. Example: 4000 x 3000 for 500 x
     * 500 halves to 2000 x 1500. At 2 this gives 1000 x 750, still above 500, so it doubles again.
     * At 4 it gives 500 x 375, which ends the loop, so the result is 4. outHeight and outWidth
     * must already be filled, as a decode with inJustDecodeBounds does.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Checks for a hooking framework. If its bridge jar exists at the fixed path, the jar is
     * loaded through a DexClassLoader and its static version method is called; a version of 0 or
     * more counts as installed. Any failure, including a missing class or method, counts as not
     * installed.
     */
    public static boolean isXposedInstalled(Context context) {
        //Check If Xposed installed
        try {

            // check if the Xposed Bridge jar is there
            File bridge = new File("/system/framework/XposedBridge.jar");
            if (bridge.exists()) {

                // The DexClassLoader writes its optimized output into the app-private dex
                // directory.
                File dexedBridge = context.getDir("dex", 0);

                ClassLoader cl = new DexClassLoader(bridge.getPath(),
                        dexedBridge.getPath(),
                        null,
                        ClassLoader.getSystemClassLoader());

                Class<?> clazz = cl.loadClass("de.robv.android.xposed.XposedBridge");

                Method bridgeProcYellsGetVersion = clazz.getDeclaredMethod("getXposedVersion");

                if (!bridgeProcYellsGetVersion.isAccessible())
                    bridgeProcYellsGetVersion.setAccessible(true);

                int bridgeVersion = ((Integer) bridgeProcYellsGetVersion.invoke(null)).intValue();

                return bridgeVersion < 0 ? false : true;

            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Recipient, subject and body are each URI-encoded into a mailto link, so ACTION_SENDTO offers
     * only email apps, shown in a chooser with the given title.
     */
    public static void sendEmail(Context context, String to, String subject, String body, String chooser) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        String uriText = "mailto:" + Uri.encode(to) +
                "?subject=" + Uri.encode(subject) +
                "&body=" + Uri.encode(body);
        Uri uri = Uri.parse(uriText);

        intent.setData(uri);
        context.startActivity(Intent.createChooser(intent, chooser));
    }


    /**
     * The checks run cheapest first and stop at the first hit. canExecuteSu starts a process, so
     * it runs only when the file checks find nothing.
     */
    public static boolean isDeviceRooted(Context context) {
        return hasTestKeys() || hasSuBinary() || isXposedInstalled(context) || canExecuteSu();
    }

    /**
     * test-keys in the build tags means the build was signed with test keys rather than release
     * keys.
     */
    public static boolean hasTestKeys() {
        String buildTags = android.os.Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    /**
     * True as soon as any listed su binary or superuser APK path exists.
     */
    public static boolean hasSuBinary() {
        // known locations of the su binary
        String[] pathsToCheck = new String[]{"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
                "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for (String path : pathsToCheck) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs which su and treats any output line as su being on the path. Any failure to run the
     * command gives false, and the process is destroyed in every case.
     */
    public static boolean canExecuteSu() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return in.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * True when the front task holds exactly one activity and that activity has the given
     * context's class, so the context must be that activity. Relies on getRunningTasks, which on
     * newer Android versions returns only the caller's own tasks.
     */
    public static boolean isSingleActivityRunning(Context context) {
        ActivityManager taskList = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = taskList.getRunningTasks(10);
        return runningTasks.get(0).numActivities == 1
                && runningTasks.get(0).topActivity.getClassName().equals(context.getClass().getName());
    }


    /**
     * Any configured default screen other than login, including an empty one, gives true.
     */
    public static boolean isDefaultScreenNotLogin(Context context) {
        SessionManager sessionManager = SessionManager.getInstance(context);
        String defaultScreenSettings = sessionManager.getOrganisationOptionString("defaultAppAuthScreen");
        return !defaultScreenSettings.equalsIgnoreCase("login");
    }

    /**
     * Converts grouped category results into StoreCategoryEntity items for the given level. Each
     * element's _id must hold the filter key for that level, and each element must have a count.
     * Entries whose name is empty, "{}" or "null" are skipped. An exception stops the loop and
     * returns the categories collected so far.
     */
    public static ArrayList<StoreCategoryEntity> parseCategories(JsonArray array, int level) {
        ArrayList<StoreCategoryEntity> categories = new ArrayList<>();

        try {
            JSONArray filters = new JSONArray(array.toString());

            for (int i = 0; i < filters.length(); i++) {
                String finalFilter = filters.getJSONObject(i).getJSONObject("_id").getString("galridex:resource.galridex:filter" + level);
                String defaultCourseForCover = filters.getJSONObject(i).optString("courseId");
                String defaultCourseForCoverVersion = filters.getJSONObject(i).optString("coverVersion");
                String defaultCourseForCoverUrl = filters.getJSONObject(i).optString("coverUrl");

                if (!finalFilter.isEmpty() && !finalFilter.equals("{}") && !finalFilter.equals("null")) {
                    ArrayList<String> breadCrum = new ArrayList<>();
                    breadCrum.add(finalFilter);

                    StoreCategoryEntity storeCategoryEntity = new StoreCategoryEntity();
                    storeCategoryEntity.setTitle(finalFilter);
                    storeCategoryEntity.setDefaultCover(defaultCourseForCoverUrl);
                    storeCategoryEntity.setCourseId(defaultCourseForCover);
                    storeCategoryEntity.setCourseCoverVersion(defaultCourseForCoverVersion);
                    storeCategoryEntity.setBreadCrum(breadCrum);
                    storeCategoryEntity.setQueryData("");
                    storeCategoryEntity.setLevel(level);
                    storeCategoryEntity.setCount(filters.getJSONObject(i).getInt("count"));

                    categories.add(storeCategoryEntity);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return categories;
    }

    /**
     * Splits the query after the first ? into decoded key/value pairs. Example: a=1&b=x%20y gives
     * {a=1, b=x y}. A parameter without a value is dropped, a value containing = keeps only its
     * first part (a=b=c gives a=b), and a repeated key keeps its last value.
     */
    public static HashMap<String, String> parseQueryParams(String url) {
        try {
            HashMap<String, String> map = new HashMap<>();
            String[] urlParts = url.split("\\?");

            if (urlParts.length > 1) {
                String query = urlParts[1];
                for (String param : query.split("&")) {
                    String[] pair = param.split("=");
                    String key = URLDecoder.decode(pair[0], "UTF-8");
                    if (pair.length > 1) {
                        map.put(key, URLDecoder.decode(pair[1], "UTF-8"));
                    }
                }
            }
            return map;
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is always supported, so this exception cannot occur.
            throw new AssertionError(ex);
        }
    }

    /**
     * Builds a custom tab intent with the app's primary toolbar colour and pins it to a browsing
     * app chosen below. Returns null when no app answers; callers then fall back to a plain
     * ACTION_VIEW or the in-app web view.
     */
    public static CustomTabsIntent getCustomTabsHelper(Context context) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(context.getResources().getColor(us.zoom.videomeetings.R.color.colorPrimary));

        CustomTabsIntent res = builder.build();
        PackageManager pm = context.getPackageManager();
        // A bare http URI with an empty host is enough to find the apps that claim browsable web
        // links.
        Intent activityIntent = new Intent()
                .setAction(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(Uri.fromParts("http", "", null));


        // apps that resolve a generic url
        List<ResolveInfo> infos;
        // From Android M, when no app is a default handler, MATCH_ALL widens the query to every
        // matching app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            infos = pm.queryIntentActivities(activityIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (infos.size() == 0) {
                infos = pm.queryIntentActivities(activityIntent, PackageManager.MATCH_ALL);
            }
        } else {
            infos = pm.queryIntentActivities(activityIntent, PackageManager.MATCH_DEFAULT_ONLY);
        }


        // prefer Chrome when it is the first match, otherwise use that first app

        boolean hasChrome = false;
        String packageName;
        Iterator<ResolveInfo> iterator = infos.iterator();
        // Only the first resolver is considered; every other app in the list is ignored.
        if (iterator.hasNext()) {
            packageName = iterator.next().activityInfo.packageName;
            if (TextUtils.equals(packageName, "com.android.chrome")) {
                hasChrome = true;
                res.intent.setPackage("com.android.chrome");
                packageName = null;
            }
        } else {
            packageName = null;
        }

        if (hasChrome) return res;

        if (packageName != null) {
            res.intent.setPackage(packageName);
            return res;
        }

        return null;
    }


    /**
     * True only when androidOptions.offerFields exists and is non-empty; a JSON error gives false.
     */
    public static boolean hasOfferFields(SessionManager sessionManager) {
        boolean hasOffer = false;
        try {
            JSONObject orgResponse = sessionManager.getOrganisationResponse();
            if (orgResponse.has("androidOptions")) {
                JSONObject androidOptions = orgResponse.getJSONObject("androidOptions");
                if (androidOptions.has("offerFields") && androidOptions.getJSONArray("offerFields").length() > 0) {
                    hasOffer = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hasOffer;
    }

    /**
     * Returns the same non-empty array that hasOfferFields checks for, or null.
     */
    public static JSONArray getOfferFields(SessionManager sessionManager) {
        try {
            JSONObject orgResponse = sessionManager.getOrganisationResponse();
            if (orgResponse != null && orgResponse.has("androidOptions")) {
                JSONObject androidOptions = orgResponse.getJSONObject("androidOptions");
                if (androidOptions.has("offerFields") && androidOptions.getJSONArray("offerFields").length() > 0) {
                    return androidOptions.getJSONArray("offerFields");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a region code, not a number: the stored phone number's country calling code is
     * mapped to its region, so a +91 number gives IN. The number is parsed without a default
     * region, so it must start with +. A parse failure or an empty result falls back to the device
     * country, uppercased.
     */
    public static String getPhoneNumber(Context context) {
        SessionManager baseSessionManager = SessionManager.getInstance(context);
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        String phoneNumber = null;
        try {
            phoneNumber = phoneNumberUtil.getRegionCodeForCountryCode(phoneNumberUtil.parse(baseSessionManager.getUserField("phone"), null).getCountryCode());
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            phoneNumber = getCountryCode(context).toUpperCase();
        }
        return phoneNumber;
    }

    /**
     * Serializes the filters with Gson and reads them as a store home section of type courses. The
     * filters therefore need label and url fields; without them parseStoreHome returns a partly
     * filled entity.
     */
    public static StoreHomeEntity buildCourseStoreHome(StoreFilters storeFilters) {
        StoreHomeEntity storeHomeEntity = new StoreHomeEntity();
        String odd = new Gson().toJson(storeFilters);
        try {
            JSONObject json = new JSONObject(odd);
            storeHomeEntity = parseStoreHome(json, "courses");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return storeHomeEntity;
    }

    /**
     * Accepts anything Double.parseDouble accepts, such as "12.5", "-3", "1e3" and "NaN"; "abc"
     * gives false.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Requires 8 to 30 characters with at least one lowercase letter, one uppercase letter and one
     * digit, drawn only from letters, digits, space and #$@!%&*?. Example: "Abcdefg1" passes,
     * "abcdefg1" lacks an uppercase letter, and "Abcdef1^" has a character outside the set.
     */
    public static boolean isStrongPassword(String str) {
        String pattern = "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[A-Za-z\\d#$@!%&*? ]{8,30}$";
        // Create a Pattern object
        Pattern r = Pattern.compile(pattern);
        // Now create matcher object.
        Matcher m = r.matcher(str);
        return m.matches();
    }

    /**
     * Rejects a whole insertion that contains any whitespace. Returning "" replaces the typed or
     * pasted text with nothing, so pasting "a b" inserts nothing, while returning null accepts the
     * text unchanged. getDisableWhiteSpaceInputFilter instead keeps the other characters.
     */
    public static InputFilter createNoWhitespaceFilter() {
        InputFilter noWhitespaceFilter;
        noWhitespaceFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int index = start; index < end; index++) {
                    if (Character.isWhitespace(source.charAt(index))) {
                        return "";
                    }
                }
                return null;
            }
        };
        return noWhitespaceFilter;
    }

    /**
     * Shows a dialog that cannot be cancelled and whose only button closes it; a null context
     * shows nothing.
     */
    public static void showAlert(Context context, String title, String message) {
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(us.zoom.core.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    /**
     * With showMsgBeforeLogout on, opens the organisation's message page in the logout web view
     * instead of logging out here; otherwise logs out at once.
     */
    public static void logoutWithMessage(Activity context) {
        SessionManager sessionManager = SessionManager.getInstance(ApplicationLevel.getInstance());
        if (sessionManager.isOrgFeatureEnabled("showMsgBeforeLogout")) {
            String url = sessionManager.getOrganisationOptionString("msgBeforeLogout");
            openLogoutWebView(context, url);
        } else {
            logoutUser(context);
        }
    }

    /**
     * Reaches the same two outcomes as logoutWithMessage. With the feature off it calls
     * logoutWithMessage, which checks again and logs out; with it on, it opens the message page.
     */
    public static void logout(Activity context) {
        SessionManager sessionManager = SessionManager.getInstance(ApplicationLevel.getInstance());
        if (!sessionManager.isOrgFeatureEnabled("showMsgBeforeLogout")) {
            logoutWithMessage(context);
        } else {
            String url = sessionManager.getOrganisationOptionString("msgBeforeLogout");
            openLogoutWebView(context, url);
        }
    }

    /**
     * Clears stored course validity, analytics data and the cart before redirecting to login, so
     * the next user starts without them, and then finishes the calling activity.
     */
    public static void logoutUser(Activity activity) {
        SessionManager sessionManager = SessionManager.getInstance(ApplicationLevel.getInstance());
        sessionManager.clearCourseValidity();
        AnalyticsTracker.INSTANCE.clearAnalyticsData();
        ShoppingCartFragment.getInstance().clearCart();
        sessionManager.redirectToLogin("");
        activity.finish();
    }

    /**
     * Skipped while the activity is finishing. The web view receives the URL and an is_logout
     * flag.
     */
    public static void openLogoutWebView(Activity context, String url) {
        if (!context.isFinishing()) {
            Intent intent = new Intent(context, LoginLogoutWebViewActivity.class);
            intent.putExtra("URL", url);
            intent.putExtra("is_logout", true);
            context.startActivity(intent);
        }
    }

    /**
     * Collects the values in the object's key iteration order and drops the keys.
     */
    public static JSONArray jsonValuesToArray(JSONObject json) throws JSONException {
        Iterator<String> keys = json.keys();
        JSONArray result = new JSONArray();
        while (keys.hasNext()) {
            result.put(json.get(keys.next()));
        }
        return result;
    }

    /**
     * Loads the image with one of six course placeholders, chosen at random on each call, and
     * Glide caches both original and transformed images on disk. A null view does nothing; a
     * loading exception is logged.
     */
    public static void loadPlaceholderImage(ImageView imageView, String imageUrl) {
        if (imageView == null) return;

        int index = new Random().nextInt(6) + 1; // To generate integer between 1 to 6
        int placeholderId;

        switch (index) {
            case 1:
                placeholderId = R.drawable.ic_placeholder_courses_1;
                break;
            case 2:
                placeholderId = R.drawable.ic_placeholder_courses_2;
                break;
            case 3:
                placeholderId = R.drawable.ic_placeholder_courses_3;
                break;
            case 4:
                placeholderId = R.drawable.ic_placeholder_courses_4;
                break;
            case 5:
                placeholderId = R.drawable.ic_placeholder_courses_5;
                break;
            case 6:
            // Case 6 shares the default branch, so placeholderId is assigned on every path.
            default:
                placeholderId = R.drawable.ic_placeholder_courses_6;
        }

        try {
            // The request is tied to the application context, so it is not paused or cleared with
            // the lifecycle of the view's activity.
            Glide.with(ApplicationLevel.getInstance())
                    .load(imageUrl)
                    .placeholder(placeholderId)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads androidOptions.offerFields through the typed Gson model; any exception, including a
     * missing part of the chain, gives null.
     */
    public static ArrayList<StoreOffersItem> getOfferItems(SessionManager sessionManager) {
        ArrayList<StoreOffersItem> offerItems = null;
        try {
            OrganizationData data = new Gson().fromJson(sessionManager.getOrganisationJson(), OrganizationData.class);
            offerItems = data.getResponse().getAndroidOptions().getOfferFields();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return offerItems;
    }

    /**
     * Sends the push token with platform ANDROID. Null or empty tokens are not sent, and network
     * failures are only logged.
     */
    public static void registerFcmToken(String token) {
        if (token != null && !token.isEmpty()) {
            Map<String, String> param = new HashMap<>();
            param.put("token", token);
            param.put("platform", "ANDROID");

            try {
                ApiClient.post("fcm/token", param);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works from the URL's file extension alone; an unknown or missing extension gives null.
     */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * Looks up a DownloadManager entry by id and returns its local URI, or an empty string when no
     * entry exists. downloadId must be a decimal long; otherwise Long.parseLong throws. The
     * finally block closes the cursor even when the method returns from inside the try.
     */
    public static String getDownloadedUri(Context context, String downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = Long.parseLong(downloadId);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = downloadManager.query(query);
        try {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                return cursor.getString(columnIndex);
            }
        } finally {
            cursor.close();
        }
        return "";
    }

    /**
     * Shows the second-login message and opens the login screen as a fresh task with no history,
     * passing IS_CART_READY as the string "false".
     */
    public static void showSecondLoginMessage(Context context) {
        Toast.makeText(context, context.getResources().getString(R.string.second_login_message), Toast.LENGTH_LONG).show();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("IS_CART_READY", "false");
        context.startActivity(intent);
    }

    /**
     * Orders by time_stamp descending, newest first. If either object lacks a readable time_stamp,
     * the pair compares as equal.
     */
    private static int compareTimestamps(JSONObject o1, JSONObject o2) {
        int time = 0;
        try {
            Long lx = o1.getLong("time_stamp");
            Long ly = o2.getLong("time_stamp");
            time = ly.compareTo(lx);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return time;
    }

    /**
     * Returns at most the 6 newest objects. Example: time stamps 5, 9, 1 give 9, 5, 1; eight
     * objects keep the first six after sorting.
     */
    public static JSONArray sortAndLimit(JSONArray jsonArray) throws JSONException {
        List<JSONObject> jsonValues = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonValues.add(jsonArray.getJSONObject(i));
        }

        Collections.sort(jsonValues, (o1, o2) ->
        {
            return compareTimestamps(o1, o2);
        });

        JSONArray sortedJsonArray = new JSONArray();
        for (int j = 0; j < jsonValues.size(); j++) {
            if (j < 6) {
                sortedJsonArray.put(jsonValues.get(j));
            }
        }
        return sortedJsonArray;
    }

    /**
     * Parses both strings as doubles, so "500" minus "350" gives 150.0. Non-numeric input throws
     * NumberFormatException.
     */
    public static double subtractDoubles(String minuend, String subtrahend) {
        double valueOne = Double.parseDouble(minuend);
        double valueTwo = Double.parseDouble(subtrahend);
        return valueOne - valueTwo;
    }

    /**
     * Concatenates five random letters, the current time in milliseconds and the process-wide
     * counter. The counter keeps ids distinct within one process even when the letters and the
     * time repeat.
     */
    public static String generateUniqueId() {
        Calendar calendar = Calendar.getInstance();
        long timeStamp = calendar.getTimeInMillis();

        return (RandomStringUtils.randomAlphabetic(5) + timeStamp) + "" + String.valueOf(uniqueCounter.getAndIncrement());
    }

    /**
     * Maps each cached store item through parsePackageBook, using the stored country and GST rate.
     * An item that is not a JSON object stops the loop and returns the items parsed so far.
     */
    public static ArrayList<BookEntity> toCachedBookEntities(SessionManager sessionManager, JsonArray jsonArray) {
        String countryCode = sessionManager.getCountryCode();
        int globalGst = sessionManager.getGstRate();

        ArrayList<BookEntity> bookEntities = new ArrayList<>();

        try {
            for (int j = 0; j < jsonArray.size(); j++) {
                bookEntities.add(parsePackageBook(sessionManager, new JSONObject(jsonArray.get(j).toString()), countryCode, globalGst));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bookEntities;
    }


    /**
     * Builds library entities for the current user. Courses whose id appears in the archived-id
     * string are skipped, and download status comes from the comma-separated downloaded list. A
     * null array gives an empty list; a JSONException stops at that item and returns the ones
     * before it.
     */
    public static ArrayList<BookEntity> toBookEntities(JsonArray jsonArray) {
        String userId = ApplicationLevel.getInstance().getUserId();
        List<String> downloadedCoursesIdList = new ArrayList<>();
        String acourseIds = null;
        SessionManager prefs = ApplicationLevel.getInstance().getPrefs();
        if (!prefs.getArchivedCourseIds(userId).isEmpty()) {
            acourseIds = prefs.getArchivedCourseIds(userId);
        }
        if (!prefs.getDownloadedCoursesIdList().isEmpty()) {
            // Splitting on commas with any surrounding whitespace turns "a, b ,c" into [a, b, c];
            // Arrays.asList returns a fixed-size list.
            downloadedCoursesIdList = Arrays.asList(prefs.getDownloadedCoursesIdList().split("\\s*,\\s*"));
        }

        ArrayList<BookEntity> bookEntities = new ArrayList<>();

        if (jsonArray != null) {


            try {

                if (acourseIds != null && !acourseIds.isEmpty()) {
                    for (int j = 0; j < jsonArray.size(); j++) {
                        JSONObject jsonObject = new JSONObject(jsonArray.get(j).toString());
                        if (!acourseIds.contains(jsonObject.getString("_id"))) {
                            bookEntities.add(parseLibraryBook(prefs, jsonObject, downloadedCoursesIdList));
                        }
                    }

                } else {
                    for (int j = 0; j < jsonArray.size(); j++) {
                        bookEntities.add(parseLibraryBook(ApplicationLevel.getInstance().getPrefs(), new JSONObject(jsonArray.get(j).toString()), downloadedCoursesIdList));
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bookEntities;
    }

    /**
     * Schedules the app's launch activity 100 ms ahead with AlarmManager, then ends the process
     * with System.exit(0), so the alarm relaunches the app in a fresh process. A missing context,
     * package manager or launch intent is only logged.
     */
    public static void restartApp(Context context) {
        String ts = "doRestart";
        try {
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    Intent mStartActivity = pm.getLaunchIntentForPackage(context.getPackageName());
                    if (mStartActivity != null) {
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        int mPendingIntentId = 223344;
                        PendingIntent mPendingIntent;
                        // From Android S a PendingIntent must state its mutability, so
                        // FLAG_IMMUTABLE is used there; older versions cancel any earlier pending
                        // intent with the same request code.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_IMMUTABLE);
                        } else {
                            mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                        }
                        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        // The alarm must be set before System.exit, because nothing in this
                        // process runs after that call.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        System.exit(0);
                    } else {
                        DebugLogger.logScreen(ts, "Was not able to restart application, mStartActivity null");
                    }
                } else {
                    DebugLogger.logScreen(ts, "Was not able to restart application, PM null");
                }
            } else {
                DebugLogger.logScreen(ts, "Was not able to restart application, Context null");
            }
        } catch (Exception ex) {
            DebugLogger.logScreen(ts, "Was not able to restart application");
        }
    }

    /**
     * Avoids repeating the maker when the model already starts with it. Example: maker acme with
     * model acme X1 gives "Acme X1", and maker acme with model Z9 gives "Acme Z9". The prefix
     * check is case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character; null or empty input gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Asks for write-storage permission only when it is not granted yet. The answer arrives in the
     * activity's onRequestPermissionsResult with request code 1.
     */
    public static void requestStoragePermission(Activity activity){
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!hasPermissions(activity, permissions)){
            ActivityCompat.requestPermissions(activity, permissions, 1);
        }
    }

    /**
     * Before Android M, permissions are granted at install, so this returns true; a null context
     * or permission array also returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions !=
                null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Copies in 2 KB chunks until end of stream. Errors are swallowed, so a failed copy is not
     * reported, and neither stream is flushed or closed here.
     */
    public static void copyStream(InputStream input, OutputStream output) {
        try {
            byte[] buffer = new byte[2048];

            int read;
            while ((read = input.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, read);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Compresses to JPEG in memory at a quality from 0 to 100.
     */
    public static byte[] bitmapToJpegBytes(Bitmap bitmap, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        return stream.toByteArray();
    }

    public static boolean isGamified(String level) {
        return level.equalsIgnoreCase("gamified");
    }
    public static boolean isNormalType(String level) {
        return level.equalsIgnoreCase("normal");
    }
    public static boolean isPackageType(String level) {
        return level.equalsIgnoreCase("package");
    }
    /**
     * True for normal, gamified or package course types, ignoring case; null throws
     * NullPointerException.
     */
    public static boolean isSpecialType(String level) {
        return isNormalType(level) || isGamified(level) || isPackageType(level);
    }

    public static boolean isSdCard(String storage){
        return storage.equalsIgnoreCase("sdcard");
    }

     /**
      * Lets the user pick any openable document type; the result arrives in the calling activity's
      * result callback.
      */
     public static Intent createFilePickerIntent() {
         Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
         intent.setType("*/*");
         intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /**
     * Values below 1024 show as plain bytes. Above that, the power of 1024 comes from the integer
     * part of the log. Example: 1536 gives exp 1 and "1.5 KiB", and 5000000 gives exp 2 and "4.8
     * MiB". The default locale decides the decimal separator.
     */
    public static String formatFileSize(long v) {
        if (v < 1024) return v + " B";
        double size = v;
        double base = 1024;
        int exp = (int) (Math.log(size) / Math.log(base));
        String prefix = "KMGTPE".charAt(exp - 1) + "i";
        return String.format("%.1f %sB", size / Math.pow(base, exp), prefix);
    }

    /**
     * Splits the seconds into hours, minutes and seconds and prints only the non-zero parts: 3725
     * gives "1h 2m 5s", 3600 gives "1h " with a trailing space, and 0 gives "0".
     */
    public static String formatDuration(int durationInSec){
        int hours = durationInSec / 3600;
        int minutes = (durationInSec % 3600) / 60;
        int seconds = durationInSec % 60;

        StringBuilder builder = new StringBuilder();

        if (hours >= 1) {
            builder.append(hours).append("h ");
        }

        if (minutes >= 1) {
            builder.append(minutes).append("m ");
        }
        if (seconds >= 1) {
            builder.append(seconds).append("s");
        }

        return builder.length() > 0 ? builder.toString() : "0";
    }

    /**
     * Below a minute the result is "00:" plus unpadded seconds, so 45 gives "00:45 sec" and 5
     * gives "00:5 sec". Up to 60 minutes it is mm:ss min, so 125 gives "02:05 min" and exactly
     * 3600 gives "60:00 min". Over 60 minutes it is hh:mm hr with the seconds dropped, so 3725
     * gives "01:02 hr".
     */
    public static String formatDurationLabel(int durationInSec) {
        if (durationInSec < 60) {
            return "00:" + durationInSec + " sec";
        }
        int minutes = durationInSec / 60;
        String label;
        if (minutes > 60) {
            int hours = minutes / 60;
            int remainingMinutes = minutes % 60;
            String minutesStr = remainingMinutes < 10 ? "0" + remainingMinutes : Integer.toString(remainingMinutes);
            String hoursStr = hours < 10 ? "0" + hours : Integer.toString(hours);
            label = hoursStr + ":" + minutesStr + " hr";
        } else {
            int seconds = durationInSec % 60;
            String secondsStr = seconds < 10 ? "0" + seconds : Integer.toString(seconds);
            String minutesStr = minutes < 10 ? "0" + minutes : Integer.toString(minutes);
            label = minutesStr + ":" + secondsStr + " min";
        }
        return label;
    }

    /**
     * Counts second-level folders, the same course and section layout that markDownloadedFiles
     * scans. dir and each child folder must be listable.
     */
    public static int countSubdirectories(File dir) {
        File[] files = dir.listFiles();
        int count = 0;
        for (File file: files) {
            if(file.isDirectory()){
                File[] directoryStructure = file.listFiles();
                for(File directory: directoryStructure){
                    if(directory.isDirectory()){
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Installs the layout's tool_bar as the action bar with up navigation. The title shows in the
     * toolbar's own txt_title view with navIcon at its start, and the built-in title is hidden.
     * The layout must contain both views.
     */
    public static void setupToolbar(AppCompatActivity activity, String title, int navIcon) {
        androidx.appcompat.widget.Toolbar toolBar = activity.findViewById(R.id.tool_bar);
        TextView txtTitle = toolBar.findViewById(R.id.txt_title);
        txtTitle.setText(title);
        txtTitle.setCompoundDrawablesWithIntrinsicBounds(navIcon, 0, 0, 0);

        activity.setSupportActionBar(toolBar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * The websiteV2 UI flag selects the course landing page over the older detail screen; callers
     * add the data or extras.
     */
    public static Intent getCourseDetailIntent(Context context) {
        return SessionManager.getInstance(context).getOrganisationFlag("UIConfig", "websiteV2", false)
                ? new Intent(context, CourseLandingPageActivity.class)
                : new Intent(context, StoreCourseDetailActivity.class);
    }

    /**
     * Copies a package's display fields, prices and cart JSON into a BookEntity of type packages,
     * with an empty author.
     */
    public static BookEntity packageToBook(PackageEntity packageObj) {
        BookEntity book = new BookEntity();
        book.setProductType("packages");
        book.setTitle(packageObj.getPackageTitle());
        book.setPrice(packageObj.getPrice());
        book.setMrp(packageObj.getMrp());
        book.setPublisher(packageObj.getPublisher());
        book.setDescription(packageObj.getDescription());
        book.setDiscount(packageObj.getDiscount());
        book.setBookId(packageObj.getPackageId());
        book.setThumbnailUrl(packageObj.getThumbnailUrl());
        book.setAuthor("");
        book.setBookJsonObject(packageObj.getPackageObject());
        book.setWebUrlId(packageObj.getWebUrlId());
        return book;
    }

    /**
     * Opens the verification screen only when the organisation requires verified emails, a user is
     * logged in, and that user is not yet verified.
     */
    public static void checkEmailVerification(Context context) {
        SessionManager sessionManager = SessionManager.getInstance(context);
        if (sessionManager.isOrgFeatureEnabled("userEmailVerify") && sessionManager.isLoggedIn()
                && !sessionManager.getUserBoolean("emailVerified")) {
            context.startActivity(new Intent(context, VerifyEmailActivity.class));
        }
    }

    /**
     * Logs a sign_up analytics event whose item id is the local part of the user's email.
     */
    public static void logSignUpEvent(Context context){//SignUp FireBase Event
        Log.d("Utility", "signUpEventFirebase: Email: "+SessionManager.getInstance(context).getUserEmailLocalPart());
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "User Sign");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, SessionManager.getInstance(context).getUserEmailLocalPart());
        mFirebaseAnalytics.logEvent("sign_up", bundle);
    }


    // The names other screens call the members above by, and the small helpers they call that had
    // no body here.

    /** The status a placeholder HttpResponse carries until a request is answered (0, as retryCount). */
    public static final int DEFAULT_STATUS_CODE = 0;
    public static final int DEFAULT_RESPONSE_CODE = 0;
    public static final int DEFAULT_STATUS = 0;
    public static final int DEFAULT_VALUE = 0;
    public static final int RETRY_COUNT = 0;
    public static final int ENCODING = 0;
    public static final int apiKey = 0;
    public static final int defaultBody = 0;
    public static final int defaultCharset = 0;
    public static final int defaultContent = 0;
    public static final int defaultEncoding = 0;
    public static final int defaultMessage = 0;
    public static final int defaultStatusCode = 0;
    public static final int defaultValue = 0;

    /**
     * Returns the same persistent id that getInstallId generates and caches.
     */
    public static String getDeviceId(Context context) {
        return getInstallId(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    /**
     * Uppercased with Locale.ROOT, so a SIM code such as in matches a locale code such as IN
     * whatever the device language.
     */
    public static String getDeviceCountryCode(Context context) {
        return getCountryCode(context).toUpperCase(Locale.ROOT);
    }

    public static CustomTabsIntent getBrowserLauncher(Context context) {
        return getCustomTabsHelper(context);
    }

    public static JSONArray getStoreOffers(SessionManager sessionManager) {
        return getOfferFields(sessionManager);
    }

    public static List<String> buildSpinnerList(String headerValue, JSONArray values) {
        return prependToList(headerValue, values);
    }

    /** The position of value in the list, ignoring case; 0 (the header) when it isn't there. */
    public static int indexInList(String value, List<String> values) {
        return indexOfIgnoreCase(value, values);
    }

    /**
     * Same matching as indexInList: 0 when the value is absent.
     */
    public static int indexInArray(String value, String[] values) {
        return indexOfIgnoreCase(value, Arrays.asList(values));
    }

    /** A package isn't downloaded as a whole; its courses are. */
    public static boolean isDownloadableCourseType(String courseType) {
        // Only package is excluded, ignoring case; null or any other type counts as downloadable.
        return !"package".equalsIgnoreCase(courseType);
    }

    /** The discount of a price against its MRP, as the cart JSON carries it. */
    public static double calculateDiscount(String mrp, String price) {
        // Returns the amount saved, not a percentage: MRP 600 and price 450 give 150.0.
        return subtractDoubles(mrp, price);
    }

    public static byte[] bitmapToJpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /**
     * Copies in 8 KB chunks and flushes the output. Unlike copyStream, it passes IOException up to
     * the caller, and it leaves closing the streams to the caller.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /** A duration such as "1:05" or "1:02:03". */
    public static String formatSeconds(int seconds) {
        // Example: 65 gives "1:05" and 3723 gives "1:02:03"; the minutes are unpadded when there
        // are no hours.
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /** An ISO-8601 time from the backend ("2024-05-01T10:00:00.000Z") as "01 May 2024"; unparseable text comes back as given. */
    public static String formatIsoDate(String isoDate) {
        // DateFormat.parse(String) reads from the start of the text and ignores what follows, so a
        // pattern without milliseconds still accepts the .000Z suffix. Parsing is done in UTC; the
        // output uses the device's time zone and locale.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = iso.parse(isoDate);
            return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);
        } catch (ParseException | NullPointerException e) {
            return isoDate;
        }
    }

    public static Intent getCourseWebIntent(Context context) {
        return getCourseDetailIntent(context);
    }

    public static Intent getCourseIntent(Context context) {
        return getCourseDetailIntent(context);
    }

    /** The tab the home screen opens on: the organisation's landing screen. */
    public static String getLastTab(Context context) {
        return getLandingScreen(context);
    }

    /**
     * isTaskRoot is true when this activity is the first one in its task.
     */
    public static boolean isOnlyActivityInStack(Activity activity) {
        return activity.isTaskRoot();
    }

    /** After a sign-in: the push token goes to the backend and analytics learns the user. */
    public static void onUserLoggedIn(HashMap<String, String> userDetails) {
        // Reads the push token stored in SessionManager and registers it with the backend before
        // notifying analytics.
        registerFcmToken(SessionManager.getInstance(ApplicationLevel.getInstance()).getFcmPushToken());
        AnalyticsTracker.onUserLogin();
    }

    /** After a sign-up: the sign-in's own work; the caller opens its next screen itself. */
    public static void onLoginSuccess(Activity activity) {
        // Runs the sign-in work with no user details.
        onUserLoggedIn(null);
    }

    /** Marks the courses the sign-in answer lists for this device as downloaded here. */
    public static void processDownloadedCourses(String downloadedCourses) {
        // Expects a JSON array of objects that each have a courseId and a deviceId array. Example:
        // [{"courseId":"c1","deviceId":["v1-x"]}] marks c1 as downloaded when this install's id is
        // v1-x. Objects without a deviceId array are skipped. Malformed JSON stops processing, so
        // only courses found before the error are marked.
        Context context = ApplicationLevel.getInstance();
        SessionManager sessionManager = SessionManager.getInstance(context);
        String deviceId = getDeviceId(context);
        try {
            JSONArray courses = new JSONArray(downloadedCourses);
            for (int i = 0; i < courses.length(); i++) {
                JSONObject course = courses.getJSONObject(i);
                JSONArray devices = course.optJSONArray("deviceId");
                for (int j = 0; devices != null && j < devices.length(); j++) {
                    if (deviceId.equals(devices.getString(j))) {
                        sessionManager.addDownloadedCourseId(course.getString("courseId"));
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as loadPlaceholderImage, including the random course placeholder.
     */
    public static void loadImage(ImageView imageView, String imageUrl) {
        loadPlaceholderImage(imageView, imageUrl);
    }

    public static boolean isNonDownloadableCourse(String courseType) {
        return !isDownloadableCourseType(courseType);
    }

    /**
     * Formats a millisecond time in the given pattern through formatMillis.
     */
    public static String formatDate(long millis, String pattern) {
        return formatMillis(millis, pattern);
    }

    /** A backend time ("2024-05-01T10:00:00.000+0000") in the given pattern; unparseable text comes back as given. */
    public static String formatDateWithPattern(String date, String pattern) {
        try {
            // The numeric zone letter Z reads the offset, so a +0530 input is converted correctly;
            // the output uses the device's time zone and locale.
            Date parsed = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse(date);
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(parsed);
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /** Drops every whitespace character typed into a field. */
    public static InputFilter getDisableWhiteSpaceInputFilter() {
        // Returns null when nothing was removed, so the framework keeps the text and its spans as
        // they are. Otherwise it returns the text without whitespace, so pasting "a b" inserts
        // "ab".
        return (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                if (!Character.isWhitespace(source.charAt(i))) {
                    kept.append(source.charAt(i));
                }
            }
            return kept.length() == end - start ? null : kept.toString();
        };
    }

    /** A password may hold printable ASCII characters other than spaces. */
    public static boolean hasValidPasswordCharacters(String password) {
        // The empty string matches, so an empty password passes; only null fails on its own.
        return password != null && password.matches("[\\x21-\\x7E]*");
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory; the result reports
     * only the top-level delete. A plain file is deleted directly, since listFiles returns null
     * for it.
     */
    public static boolean deleteDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        return dir.delete();
    }

    /**
     * Sums the lengths of all files under dir recursively. A plain file gives its own length, and
     * a directory that cannot be listed counts as 0.
     */
    public static long getDirectorySize(File dir) {
        if (!dir.isDirectory()) {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirectorySize(child);
            }
        }
        return size;
    }

    /** Removes what was downloaded under the path (a new account starts without the last one's files). */
    public static void cleanUpStorage(String path) {
        // Null or empty paths are ignored.
        if (path != null && !path.isEmpty()) {
            deleteDirectory(new File(path));
        }
    }
}
