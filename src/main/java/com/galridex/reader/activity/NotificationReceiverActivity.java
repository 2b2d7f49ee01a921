/*
 * Turns a tapped push notification into a screen launch. onCreate parses the JSON string extra
 * "data" for the title, category, link, subLink and course fields, reports the tap and its delay
 * to analytics when analytics is enabled, then switches on category to build an Intent carrying
 * the extras each destination reads. A category that is unknown, or whose conditions (such as
 * being logged in) are not met, leaves the intent null, and the splash screen is launched instead.
 * The activity finishes right after starting the target, so it does not stay in the back stack.
 */
package com.galridex.reader.activity;

import app.home.HomeTab;
import app.util.ParamKeys;
import app.util.SessionManager;
import app.util.Utility;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.home.activities.HomeActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiverActivity extends AppCompatActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Intent targetIntent = null;

        // Every value starts empty so that a payload missing these keys still reaches the switch
        // below, where an empty category matches no case and ends at the splash screen.
        String title = "";
        String courseId = "";
        String website_redirect_url = "";
        String courseType = "";
        String subLink = "";
        long timeToTap = 0;
        String category = "";

        try {

            JSONObject jsonObject = new JSONObject(intent.getStringExtra("data"));

            // optString keeps the given default when a key is absent, so none of these lines
            // throws a JSONException.
            title = jsonObject.optString("title", "");
            courseId = jsonObject.optString("courseId", "");
            website_redirect_url = jsonObject.optString("link", "");
            category = jsonObject.optString("category", "");
            subLink = jsonObject.optString("subLink", "");
            courseType = jsonObject.optString("courseType", "");

            // getLong throws when timeInMillis is missing; the string fields above are already set
            // by then, so routing still works and timeToTap stays 0.
            timeToTap = jsonObject.getLong("timeInMillis");
            // Example: sent at 1,000,000 ms and tapped at 1,045,500 ms gives 45,500 ms, which
            // toSeconds truncates to 45.
            timeToTap = System.currentTimeMillis() - timeToTap;
            timeToTap = (long) TimeUnit.MILLISECONDS.toSeconds(timeToTap);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (ApplicationLevel.getInstance().isAnalyticsEnabled()) {
            Analytics analytics = Analytics.with(this);
            if (null != analytics) {
                // userId, notification_title and notification_id come from the top-level intent
                // extras, not from the JSON payload.
                Bundle extras = intent.getExtras();
                Properties properties = new Properties()
                        .putValue("userId", extras.getString("userId"))
                        .putValue("deviceCategory", SessionManager.getInstance(this).getPrefString("device_category"))
                        .putValue("deviceType", "Android")
                        .putValue("time_to_tap", timeToTap)
                        .putValue("notification_title", extras.getString("notification_title"))
                        .putValue("notification_id", extras.getString("notification_id"));

                analytics.track("notification_clicked", properties);
            }
        }

        final SessionManager sPrefs = SessionManager.getInstance(this);
		final ApplicationLevel appLevel = ApplicationLevel.getInstance();

		switch (category) {

            case "BLOG_PAGE": {

                // subLink wins when non-empty; otherwise the last path segment of the link is
                // used, e.g. ".../blog/my-post" gives "my-post". With no '/', lastIndexOf returns
                // -1, so +1 keeps the whole string.
                String blogId = subLink.length() > 0 ? subLink : website_redirect_url.substring(website_redirect_url.lastIndexOf('/') + 1);

                if (sPrefs.isMembershipEnabled() && sPrefs.isLoggedIn()) {
                    // Session values are URL-encoded so characters such as '&' or '=' inside them
                    // cannot split the appended query.
                    blogId += "?authToken=" + URLEncoder.encode(appLevel.getSessionId()) +
                            "&userId=" + URLEncoder.encode(appLevel.getUserId()) +
                            "&orgId=" + URLEncoder.encode(appLevel.getOrganisationId()) +
                            "&mobile=mobile";
                }

                targetIntent = new Intent(this, NewsDetailActivity.class);
                targetIntent.putExtra("blog_id", blogId);
            }
            break;

            case "COURSE": {

                targetIntent = Utility.getCourseDetailIntent(this);

                if (subLink.length() > 0) {
                    targetIntent.putExtra("COURSE_WEB_URL", subLink);
                } else {
                    // Same last-segment rule as the blog case, e.g. ".../courses/abc" gives "abc".
                    targetIntent.putExtra("COURSE_WEB_URL", website_redirect_url.substring(website_redirect_url.lastIndexOf('/') + 1));
                }

                // Any courseType other than "normal" (ignoring case), including an empty one,
                // marks the course as a package.
                if (!courseType.equalsIgnoreCase("normal")) {
                    targetIntent.putExtra("IS_PACKAGE_COURSE", true);
                }
            }
            break;

            case "CATEGORY": {
                targetIntent = new Intent(this, StoreCategoryActivity.class);
                targetIntent.putExtra("ITEM_TYPE", "courses");
                targetIntent.putExtra("ITEM_LEVEL", "1");
                // The category title shown is the link's last path segment.
                String url = website_redirect_url.substring(website_redirect_url.lastIndexOf('/') + 1);
                targetIntent.putExtra("ITEM_TITLE", url);
                targetIntent.putExtra("QUERY_DATA", "");
                targetIntent.putStringArrayListExtra("BREAD_CRUM", new ArrayList<String>());

            }
            break;

            case "LINK":
            case "CUSTOM_PAGE":
            case "CUSTOM": {
                String customUrl = "";
                String itemId = "";

                // Store links open the store app. The text after "id=" becomes the package id,
                // e.g. "...details?id=x.y" gives "x.y".
                if (website_redirect_url.contains("play.google.com") && website_redirect_url.contains("?id=")) {
                    itemId = website_redirect_url.split("id=")[1];
                    targetIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + itemId));
                } else {
                    customUrl = website_redirect_url;

                    targetIntent = new Intent(this, WebviewActivity.class);
                    targetIntent.putExtra("TITLE", title);

                    // Pages under "/s/pages/" get mobile=true, joined with '&' when a query
                    // already exists, else with '?': ".../s/pages/about" becomes
                    // ".../s/pages/about?mobile=true".
                    if (website_redirect_url.contains("/s/pages/")) {
                        customUrl += website_redirect_url.contains("?") ? "&mobile=true" : "?mobile=true";
                    }

                    targetIntent.putExtra("URL", customUrl);
                    targetIntent.putExtra("IS_TAB", true);
                }
            }
            break;

            case "COURSE_PLAYER": {

                // When the user is not logged in, targetIntent stays null and the splash screen
                // opens.
                if (sPrefs.isLoggedIn()) {
                    if (courseType.equalsIgnoreCase("package")) {
                        targetIntent = new Intent(this, MyPackageCoursesActivity.class);
                    } else {
                        targetIntent = new Intent(this, CourseTocActivity2.class);
                    }

                    // The branches run from most to least specific, so a discussion link is never
                    // taken by the generic "/take#" branch. If none matches, courseId keeps the
                    // value read from the JSON payload.
                    if (website_redirect_url.endsWith("/take")) {
                        String url = website_redirect_url.replace("/take", "");
                        courseId = url.substring(url.lastIndexOf('/') + 1);
                    } else if (website_redirect_url.contains("/take#high=")) {
                        if (website_redirect_url.endsWith("/take#high=")) {
                            String url = website_redirect_url.replace("/take#high=", "");
                            courseId = url.substring(url.lastIndexOf('/') + 1);
                        } else {
                            // Example ".../course/abc/take#high=57": split on '=' gives "57" as
                            // ITEMS_ADDED, and the part before "/take#high=" yields courseId
                            // "abc".
                            String itemId = website_redirect_url.split("=")[1];
                            String url = website_redirect_url.substring(0, website_redirect_url.indexOf("/take#high="));
                            courseId = url.substring(url.lastIndexOf('/') + 1);
                            targetIntent.putExtra("ITEMS_ADDED", itemId);
                        }
                    } else if (website_redirect_url.endsWith("/take#discussions")) {
                        String url = website_redirect_url.replace("/take#discussions", "");
                        courseId = url.substring(url.lastIndexOf('/') + 1);
                        targetIntent.putExtra("OPEN_DISCUSSION", true);
                    } else if (website_redirect_url.contains("/take#discussions-")) {
                        // The post id is the text after the last '-':
                        // ".../course/abc/take#discussions-42" gives "42". Removing
                        // "/take#discussions-42" then leaves "abc" as courseId.
                        String itemId = website_redirect_url.substring(website_redirect_url.lastIndexOf('-') + 1);
                        String url = website_redirect_url.replace("/take#discussions-" + itemId, "");
                        courseId = url.substring(url.lastIndexOf('/') + 1);
                        targetIntent.putExtra("OPEN_DISCUSSION", true);
                        targetIntent.putExtra("POST_ID", itemId);
                    } else if (website_redirect_url.contains("/take#")) {
                        // The fragment becomes the item to open: ".../course/abc/take#lesson-7"
                        // gives OPEN_ITEM "lesson-7" and courseId "abc".
                        String itemId = website_redirect_url.split("#")[1];
                        String url = website_redirect_url.substring(0, website_redirect_url.indexOf("/take#"));
                        courseId = url.substring(url.lastIndexOf('/') + 1);
                        targetIntent.putExtra("OPEN_ITEM", itemId);
                    }

                    // Package targets only need the id. Course targets get fixed defaults: not
                    // downloaded, not a sample, normal type.
                    if (courseType.equalsIgnoreCase("package")) {
                        targetIntent.putExtra("PACKAGE_ID", courseId);
                        targetIntent.putExtra("PACKAGE_TITLE", "");
                    } else {
                        targetIntent.putExtra("IS_DOWNLOADED", false);
                        targetIntent.putExtra("IS_ITEM_DOWNLOADABLE", false);
                        targetIntent.putExtra("TITLE", "");
                        targetIntent.putExtra("COURSE_ID", courseId);
                        targetIntent.putExtra("COURSE_TYPE", "normal");
                        targetIntent.putExtra("IS_SAMPLE", false);
                    }
                }
            }
            break;

            case "COURSE_DISCUSSION": {
                // Only logged-in users with a "/take#discussions" link get here; anything else
                // falls back to the splash screen. A link such as "/take#discussionsX" matches
                // neither branch below and keeps the JSON courseId.
                if (sPrefs.isLoggedIn() && website_redirect_url.contains("/take#discussions")) {
                    targetIntent = new Intent(this, CourseTocActivity2.class);
                    targetIntent.putExtra("IS_DOWNLOADED", false);
                    targetIntent.putExtra("IS_ITEM_DOWNLOADABLE", false);
                    targetIntent.putExtra("TITLE", "");
                    targetIntent.putExtra("COURSE_TYPE", "normal");
                    targetIntent.putExtra("IS_SAMPLE", false);

                    if (website_redirect_url.endsWith("/take#discussions")) {
                        String url = website_redirect_url.replace("/take#discussions", "");
                        courseId = url.substring(url.lastIndexOf('/') + 1);
                        targetIntent.putExtra("OPEN_DISCUSSION", true);
                    } else if (website_redirect_url.contains("/take#discussions-")) {
                        String itemId = website_redirect_url.substring(website_redirect_url.lastIndexOf('-') + 1);
                        String url = website_redirect_url.replace("/take#discussions-" + itemId, "");
                        courseId = url.substring(url.lastIndexOf('/') + 1);
                        targetIntent.putExtra("OPEN_DISCUSSION", true);
                        targetIntent.putExtra("POST_ID", itemId);
                    }

                    targetIntent.putExtra("COURSE_ID", courseId);
                }
            }
            break;

            case "DISCUSSION": {
                // The bare discussions page opens the community tab through the splash screen.
                if (website_redirect_url.endsWith("/s/discussions")) {
                    targetIntent = new Intent(this, SplashScreenActivity.class);
                    targetIntent.putExtra("GO_TO_TAB", HomeTab.COMMUNITY.name());
                } else if (website_redirect_url.contains("/s/discussions#")) {
                    // The limit -1 keeps trailing empty strings, so a link ending in "#" yields an
                    // empty post id instead of an index error.
                    String postId = website_redirect_url.split("#", -1)[1];

                    targetIntent = new Intent(this, CommentDetailActivity.class);
                    targetIntent.putExtra("post_id", postId);
                    targetIntent.putExtra("item_type", "");
                    targetIntent.putExtra("comment_id", "");
                }
            }
            break;

            case "WALLET": {
                // Logged-out users fall through to the splash screen.
                if (sPrefs.isLoggedIn()) {
                    targetIntent = new Intent(this, WalletTransactionsActivity.class);
                }
            }
            break;

            case "NOTIFICATION": {
                targetIntent = new Intent(this, NotificationActivity.class);
            }
            break;

            case "MEMBERSHIP": {
                targetIntent = new Intent(this, HomeActivity.class);
                targetIntent.putExtra(ParamKeys.instance.getIsMembershipNotification(), true);
            }
            break;
        }

        // Reached for unknown categories and for any case whose conditions left no intent.
        if (targetIntent == null) {
            targetIntent = new Intent(this, SplashScreenActivity.class);
        }

        // CLEAR_TOP drops activities above an existing instance of the target. NEW_TASK lets the
        // target start in a task of its own when needed.
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(targetIntent);
        // Finishing here keeps Back on the target from returning to this screen, which has no
        // layout.
        finish();
	}

}
