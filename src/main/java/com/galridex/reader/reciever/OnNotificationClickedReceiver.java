/*
 * Handles a tap on a notification. It parses the JSON in the "data" extra and reports a
 * "notification_clicked" event with the seconds elapsed since the stored timeInMillis. It then
 * opens a screen chosen by the category field. Each category case reads the link and subLink
 * fields to build an activity intent and its extras, often cutting a course id, post id or item id
 * out of the link path. A case that builds no intent, such as WALLET when logged out, falls back
 * to SplashScreenActivity, and the final intent is started as a new task.
 */
package com.galridex.reader.reciever;

import app.util.SessionManager;
import app.util.Utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.NewsDetailActivity;
import com.galridex.reader.activity.NotificationActivity;
import com.galridex.reader.activity.CommentDetailActivity;
import com.galridex.reader.activity.SplashScreenActivity;
import com.galridex.reader.activity.StoreCategoryActivity;
import com.galridex.reader.activity.WalletTransactionsActivity;
import com.galridex.reader.activity.WebviewActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.home.HomeTab;

import org.json.JSONException;
import org.json.JSONObject;

public class OnNotificationClickedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// These defaults let the analytics call and the category switch run even when parsing
		// fails. An empty category reaches the default branch and opens the splash screen.
		long durationInSecs = 0;
		String title = "";
		String courseId = "";
		String category = "";
		String subLink = "";
		String link = "";
		String courseType = "";
		try {
			JSONObject o = new JSONObject(intent.getStringExtra("data"));
			title = o.optString("title", "");
			courseId = o.optString("courseId", "");
			category = o.optString("category", "");
			subLink = o.optString("subLink", "");
			link = o.optString("link", "");
			courseType = o.optString("courseType", "");
			long startMilli = o.getLong("timeInMillis");
			// toSeconds truncates, so a timestamp 90,500 ms old reports time_to_tap 90.
			long duration = System.currentTimeMillis() - startMilli;
			durationInSecs = TimeUnit.MILLISECONDS.toSeconds(duration);
		} catch (JSONException e1) {
			// A missing timestamp keeps the fields already parsed
			e1.printStackTrace();
		}
		if (ApplicationLevel.getInstance().isAnalyticsEnabled()) {
			final Analytics analytics = Analytics.with(context);
			if (analytics != null) {
				Bundle bundle = intent.getExtras();
				analytics.track("notification_clicked",
						new Properties().putValue("userId", bundle.getString("userId"))
								.putValue("deviceCategory", SessionManager.getInstance(context).getPrefString("device_category"))
								.putValue("deviceType", "Android")
								.putValue("time_to_tap", durationInSecs)
								.putValue("notification_title", bundle.getString("notification_title"))
								.putValue("notification_id", bundle.getString("notification_id"))
				);
			}
		}

		ApplicationLevel appLevel = ApplicationLevel.getInstance();
		Intent newIntent = null;
		SessionManager p = SessionManager.getInstance(context);

		switch (category) {
			case "LINK":
			case "CUSTOM":
			case "CUSTOM_PAGE":
				if (link.contains("play.google.com") && link.contains("?id=")) {
					String split1 = link.split("id=")[1];
					newIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + split1));
				} else {
					newIntent = new Intent(context, WebviewActivity.class);
					newIntent.putExtra("TITLE", title);
					// Site pages get mobile=true added with "&" or "?", depending on whether the
					// link already has a query. For example, ".../s/pages/about" becomes
					// ".../s/pages/about?mobile=true".
					if (link.contains("/s/pages/")) {
						if (link.contains("?")) {
							link = link + "&mobile=true";
						} else {
							link = link + "?mobile=true";
						}
					}
					newIntent.putExtra("URL", link);
					newIntent.putExtra("IS_TAB", true);
				}
				break;
			case "WALLET":
				if (p.isLoggedIn()) {
					newIntent = new Intent(context, WalletTransactionsActivity.class);
				}
				break;
			case "BLOG_PAGE":
				// Without a subLink, the last path segment of the link becomes the blog id, e.g.
				// ".../blog/my-post" gives "my-post".
				if ((subLink == null || subLink.length() <= 0)) {
					subLink = link.substring(link.lastIndexOf("/") + 1);
				}


				if (p.isMembershipEnabled() && p.isLoggedIn()) {
					// Logged-in members get session, user and organisation ids appended as a
					// query, so blog_id then carries both the id and these parameters.
					subLink += "?authToken=" + URLEncoder.encode(appLevel.getSessionId()) + "&userId=" + URLEncoder.encode(appLevel.getUserId()) + "&orgId=" + URLEncoder.encode(appLevel.getOrganisationId()) + "&" + "mobile=" + "mobile";
				}


				newIntent = new Intent(context, NewsDetailActivity.class);
				newIntent.putExtra("blog_id", subLink);
				break;
			case "DISCUSSION":
				if (link == null) {
					break;
				}
				// The bare discussions page opens the community tab, and "/s/discussions#abc"
				// opens post "abc". Any other link leaves newIntent null and ends on the splash
				// screen.
				if (link.endsWith("/s/discussions")) {
					newIntent = new Intent(context, SplashScreenActivity.class);
					newIntent.putExtra("GO_TO_TAB", HomeTab.COMMUNITY.name());
				} else if (link.contains("/s/discussions#")) {
					String[] vs = link.split("#", -1);
					String post_id = vs[1];
					newIntent = new Intent(context, CommentDetailActivity.class);
					newIntent.putExtra("post_id", post_id);
					newIntent.putExtra("item_type", "");
					newIntent.putExtra("comment_id", "");
				}
				break;
			case "COURSE":
				newIntent = Utility.getCourseDetailIntent(context);
				if (subLink != null && subLink.length() > 0) {
					newIntent.putExtra("COURSE_WEB_URL", subLink);
				} else {
					String courseName = link.substring(link.lastIndexOf("/") + 1);
					newIntent.putExtra("COURSE_WEB_URL", courseName);
				}
				// Any courseType other than "normal", including a missing one, marks the course as
				// a package course.
				if (!courseType.equalsIgnoreCase("normal")) {
					newIntent.putExtra("IS_PACKAGE_COURSE", true);
				}
				break;
			case "COURSE_PLAYER":
				if (link != null && p.isLoggedIn()) {
					newIntent = new Intent(context, CourseTocActivity2.class);
					// The tests run from most to least specific. The high and discussions
					// fragments are checked before the general "/take#" branch, which would
					// otherwise treat "discussions-99" or "high=7" as an item id. When no pattern
					// matches, courseId keeps the value from the JSON.
					if (link.endsWith("/take")) {
						String path = link.replace("/take", "");
						courseId = path.substring(path.lastIndexOf("/") + 1);
					} else if (link.contains("/take#high=")) {
						if (link.endsWith("/take#high=")) {
							String path = link.replace("/take#high=", "");
							courseId = path.substring(path.lastIndexOf("/") + 1);
						} else {
							// For ".../courses/42/take#high=7", itemsAdded is "7" and courseId is
							// the segment before "/take", "42".
							String itemsAdded = link.split("=")[1];
							link = link.substring(0, link.indexOf("/take#high="));
							courseId = link.substring(link.lastIndexOf("/") + 1);
							newIntent.putExtra("ITEMS_ADDED", itemsAdded);
						}
					} else if (link.endsWith("/take#discussions")) {
						String path = link.replace("/take#discussions", "");
						courseId = path.substring(path.lastIndexOf("/") + 1);
						newIntent.putExtra("OPEN_DISCUSSION", true);
					} else if (link.contains("/take#discussions-")) {
						// For ".../courses/42/take#discussions-99", the post id is "99", and
						// removing the fragment leaves ".../courses/42".
						String post_id = link.substring(link.lastIndexOf("-") + 1);
						link = link.replace("/take#discussions-" + post_id, "");
						courseId = link.substring(link.lastIndexOf("/") + 1);
						newIntent.putExtra("OPEN_DISCUSSION", true);
						newIntent.putExtra("POST_ID", post_id);
					} else if (link.contains("/take#")) {
						// For ".../courses/42/take#item5", OPEN_ITEM is "item5" and courseId is
						// "42".
						String[] vs = link.split("#");
						String itemId = vs[1];
						link = link.substring(0, link.indexOf("/take#"));
						courseId = link.substring(link.lastIndexOf("/") + 1);
						newIntent.putExtra("OPEN_ITEM", itemId);
					}
					newIntent.putExtra("IS_DOWNLOADED", false);
					newIntent.putExtra("IS_ITEM_DOWNLOADABLE", false);
					newIntent.putExtra("TITLE", "");
					newIntent.putExtra("COURSE_ID", courseId);
					newIntent.putExtra("COURSE_TYPE", "normal");
					newIntent.putExtra("IS_SAMPLE", false);
				}
				break;
			case "COURSE_DISCUSSION":
				// Unlike COURSE_PLAYER, this case builds an intent only for discussion links and a
				// logged-in user; anything else ends on the splash screen.
				if (link != null && p.isLoggedIn() && link.contains("/take#discussions")) {
					newIntent = new Intent(context, CourseTocActivity2.class);
					newIntent.putExtra("IS_DOWNLOADED", false);
					newIntent.putExtra("IS_ITEM_DOWNLOADABLE", false);
					newIntent.putExtra("TITLE", "");
					newIntent.putExtra("COURSE_TYPE", "normal");
					newIntent.putExtra("IS_SAMPLE", false);
					if (link.endsWith("/take#discussions")) {
						String path = link.replace("/take#discussions", "");
						courseId = path.substring(path.lastIndexOf("/") + 1);
						newIntent.putExtra("OPEN_DISCUSSION", true);
					} else if (link.contains("/take#discussions-")) {
						String post_id = link.substring(link.lastIndexOf("-") + 1);
						link = link.replace("/take#discussions-" + post_id, "");
						courseId = link.substring(link.lastIndexOf("/") + 1);
						newIntent.putExtra("OPEN_DISCUSSION", true);
						newIntent.putExtra("POST_ID", post_id);
					}
					newIntent.putExtra("COURSE_ID", courseId);
				}
				break;
			case "NOTIFICATION":
				newIntent = new Intent(context, NotificationActivity.class);
				break;
			case "CATEGORY":
				newIntent = new Intent(context, StoreCategoryActivity.class);
				final String STORE_ITEM_TYPE = "courses";
				final String STORE_ITEM_LEVEL = "1";
				// The category title is the last path segment of the link. The category opens at
				// level 1 of the courses store with an empty query and an empty breadcrumb.
				String categoryName = link.substring(link.lastIndexOf("/") + 1);
				newIntent.putExtra("ITEM_TYPE", STORE_ITEM_TYPE);
				newIntent.putExtra("ITEM_LEVEL", STORE_ITEM_LEVEL);
				newIntent.putExtra("ITEM_TITLE", categoryName);
				newIntent.putExtra("QUERY_DATA", "");
				newIntent.putStringArrayListExtra("BREAD_CRUM", new ArrayList<String>());
				break;
			default:
				newIntent = new Intent(context, SplashScreenActivity.class);
				break;
		}
		if (newIntent == null) {
			newIntent = new Intent(context, SplashScreenActivity.class);
		}
		// NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP removes
		// activities above an existing instance of the target.
		newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(newIntent);
	}
}
