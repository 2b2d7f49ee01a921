/*
 * Shows one course item, or any given URL, in a WebView and reports the reader's time and
 * progress. Article items are fetched from the API or decrypted from a download, wrapped in HTML
 * with bundled scripts and styles, and loaded; form and activity items load a remote page; scorm
 * and plain URLs load directly. While an item is open, a Timer posts 60 seconds of reading time
 * each minute and onPause posts the remainder, with startTime as the shared mark of the current
 * window. Next and Prev send an in-process OPEN_COURSE_ITEM broadcast and finish; completion goes
 * through CompletionSyncTask, CompletionCheckTask or local marking, depending on item type and
 * connectivity. A lazily inflated settings panel restyles the page by calling JavaScript functions
 * inside it.
 */
package com.galridex.reader.activity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.browser.customtabs.CustomTabsIntent;
import app.ui2.ResultCallback;
import app.util.CompletionSyncTask;
import app.util.SessionManager;
import app.util.Utility;
import app.network.ApiClient;
import app.network.HttpResponse;
import androidx.documentfile.provider.DocumentFile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.customviews.NestedWebView;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.reciever.CustomTabsBottomBarManager;
import com.galridex.reader.utility.CourseDecryptManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to CompletionSyncTask as the ResultCallback, so onComplete, onMessage, onError and
 * onCancel below handle that task's outcome.
 */
public class WebviewActivity extends AppCompatActivity implements ResultCallback {
	private String itemTitle;
	private NestedWebView webView;
	private ProgressBar progressBar;

	/**
	 * These start as empty strings, so isFormOrActivityType and the itemType.length() check in
	 * onCreate still work when no ITEM_ID extra is given.
	 */
	private String itemId = "";
	private String courseId = "";
	private String itemType = "";

	private View settingsView;
	private ViewStub settingsStub;

	private CompletionSyncTask timeUpdateTask;
	private ApplicationLevel appLevel;

	/**
	 * A new Timer and TimerTask are made on every startTimer; stopTimer cancels the Timer and
	 * drops it.
	 */
	Timer timer;
	TimerTask timerTask;
	/**
	 * Toggled only by the settings menu item, to choose between showing and hiding the panel.
	 */
	public boolean settingsShown = false;
	/**
	 * True only when the intent carries ITEM_ID. It gates the timer, time saving, the menu and the
	 * bottom navigation.
	 */
	private boolean hasItem = false;

	/**
	 * Set from a non-empty ACTIVITY_DATA extra, or when the form page calls
	 * FormJsInterface.onSubmit. Next checks it to decide whether a form item is marked complete.
	 */
	private boolean hasFormData = false;
	private String courseType;
	/**
	 * completedOnServer is set once the server confirms completion, or once completion is recorded
	 * offline. After that, saveTimeOnPause sends no more time.
	 */
	private boolean isSample = false, isCompleted = false, allowDiscussion = true, completedOnServer = false;
	/**
	 * Start of the current timing window in milliseconds. It is reset by startTimer, by each timer
	 * tick and by submitTimeAndExit.
	 */
	long startTime = System.currentTimeMillis();
	private boolean isDownloaded;
	/**
	 * Created by ContentLoadTask for downloaded courses and read by interceptResource when the
	 * WebView asks for images and assets.
	 */
	private CourseDecryptManager decryptManager;
	/**
	 * Filled by loadDiscussionCount and shown as a badge in onPrepareOptionsMenu.
	 */
	private int discussionCount = 0;
	private SessionManager dataStore;

	/**
	 * Whole seconds since startTime, by integer division: 95,400 ms gives 95. Online, the time
	 * goes to a new CompletionSyncTask and the screen stays open until onMessage finishes it.
	 * Offline, completion and time are stored locally and the screen moves to the next item at
	 * once.
	 */
	private void submitTimeAndExit() {
		long timeSpent = (System.currentTimeMillis() - startTime) / 1000;
		// Resetting here keeps the onPause that follows from counting the same span again.
		startTime = System.currentTimeMillis();
		if (Utility.isNetworkConnected(this)) {
			if (timeUpdateTask != null) {
				// Cancels an earlier task that may still be running, so each press leaves one
				// completion request in flight.
				timeUpdateTask.cancel(true);
			}
			timeUpdateTask = new CompletionSyncTask(this, this, courseId, itemId, timeSpent);
			timeUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// Marking completion here makes saveTimeOnPause skip, because this time was already
			// stored with the completion.
			completedOnServer = true;
			dataStore.updateCourseCompletion(courseId, itemId, (int) timeSpent, true);
			sendOpenItemBroadcast(itemId, "next", true);
			finish();
		}
	}

	/**
	 * Prints whatever page the WebView now shows, using the app name plus " Document" as the job
	 * name and default print attributes. The menu item only shows when allowPrint is true.
	 */
	private void printDocument() {
		PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
		PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
		printManager.print(getString(com.razorpay.R.string.app_name) + " Document", printAdapter, new PrintAttributes.Builder().build());
	}

	private boolean allowPrint = false;

	/**
	 * Asks for one activity record filtered by course and item, only to read the "total" count. On
	 * a 200 reply that parses, discussionCount takes total (0 if missing), and the menu is redrawn
	 * so the badge updates. Request exceptions are printed, and the default response object is
	 * checked instead.
	 */
	private void loadDiscussionCount() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... voids) {
				HttpResponse response = new HttpResponse("", Utility.defaultContent);
				Map<String, String> params = new HashMap<>();
				params.put("limit", "1");
				params.put("skip", "0");
				params.put("courseId", courseId);
				params.put("courseItemId", itemId);

				try {
					response = ApiClient.getAuthenticated("activities/organization/" + appLevel.getOrganisationId(), params, true);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (response.getStatusCode() == 200) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response.getBody());
						discussionCount = jsonObject.optInt("total", 0);
					} catch (JSONException e) {
						e.printStackTrace();
						return null;
					}

					return "true";
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.equalsIgnoreCase("true")) {
						// discussion count has been updated
						invalidateOptionsMenu();
					}
				}
			}
		}.execute(new Void[]{null, null, null});
	}

	/**
	 * Only hides the panel; the inflated view is kept so showSettings can show it again.
	 */
	private void hideSettings() {
		if (settingsView != null && settingsView.getVisibility() == View.VISIBLE) {
			settingsView.setVisibility(View.GONE);
		}
	}

	/**
	 * Compares case-insensitively, so "Form" and "ACTIVITY" match too.
	 */
	private boolean isFormOrActivityType() {
		return itemType.equalsIgnoreCase("activity") || itemType.equalsIgnoreCase("form");
	}

	/**
	 * Items that are already completed, samples, or from an SD-card course move on without
	 * completion. Form and activity items move on at once, and are marked complete locally only if
	 * form data exists. All other items go through submitTimeAndExit, which reports completion
	 * with the time spent.
	 */
	private void onNextClicked(View view) {
		boolean markItemCompleted = false;
		String id = itemId;

		if (isCompleted || isSample || Utility.isSdCard(courseType)) {
			sendOpenItemBroadcast(id, "next", markItemCompleted);
			stopTimer();
			finish();
		} else {
			if (isFormOrActivityType()) {
				if (!hasFormData) {
					sendOpenItemBroadcast(id, "next", markItemCompleted);
					stopTimer();
					finish();
					return;
				} else {
					// Completion is recorded locally with no server call. The broadcast's true
					// flag lets the receiver enable the next item.
					dataStore.markItemCompleted(courseId, id);
					markItemCompleted = true;
					sendOpenItemBroadcast(id, "next", markItemCompleted);
					stopTimer();
					finish();
					return;
				}
			}

			// Reached only by non-form items that are not completed, not samples and not from an
			// SD card.
			submitTimeAndExit();
		}


	}

	/**
	 * Going back never marks the item complete. The timer is stopped before finishing so no tick
	 * fires after leaving.
	 */
	private void onPrevClicked(View view) {
		sendOpenItemBroadcast(itemId, "prev", false);
		stopTimer();
		finish();
	}

	/**
	 * Returns false so the WebView still gets the touch for scrolling; the only side effect is
	 * closing the settings panel.
	 */
	private boolean onWebViewTouched(View view, MotionEvent event) {
		if (settingsView != null && settingsView.getVisibility() == View.VISIBLE) {
			settingsView.setVisibility(View.GONE);
		}
		return false;
	}

	/**
	 * Passes the item identity and the sample flag to the discussion screen.
	 */
	private void openDiscussion(View view) {

		Intent intent = new Intent(this, CourseItemDiscussionActivity.class);
		intent.putExtra("ITEM_ID", itemId);
		intent.putExtra("ITEM_TITLE", itemTitle);
		intent.putExtra("COURSE_ID", courseId);
		intent.putExtra("IS_SAMPLE", isSample);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	/**
	 * Each alignment handler highlights its own button, greys the other two, then sends the
	 * matching style name to the page.
	 */
	private void setJustifyCenter(ImageView justifyTextBtn, ImageView justifyCenter, ImageView justifyLeft, View view) {
		justifyTextBtn.setBackgroundResource(R.drawable.bg_image_gray);
		justifyCenter.setBackgroundResource(R.drawable.bg_image_enabled);
		justifyLeft.setBackgroundResource(R.drawable.bg_image_gray);

		WebviewActivity.this.changeTextAlignment("justify-center");
	}

	private void setJustify(ImageView justifyTextBtn, ImageView justifyCenter, ImageView justifyLeft, View view) {
		justifyTextBtn.setBackgroundResource(R.drawable.bg_image_enabled);
		justifyCenter.setBackgroundResource(R.drawable.bg_image_gray);
		justifyLeft.setBackgroundResource(R.drawable.bg_image_gray);
		WebviewActivity.this.changeTextAlignment("justify");

	}

	/**
	 * The line-height handlers work the same way: highlight one of three buttons and send a fixed
	 * style name to the page.
	 */
	private void setLineHeightSmall(ImageView lineHeightSmall, ImageView lineHeightMedium, ImageView lineHeightLarge, View view) {
		lineHeightSmall.setBackgroundResource(R.drawable.bg_image_enabled);
		lineHeightMedium.setBackgroundResource(R.drawable.bg_image_gray);
		lineHeightLarge.setBackgroundResource(R.drawable.bg_image_gray);
		WebviewActivity.this.changeLineHeight("line-height-small");
	}

	private void setLineHeightMedium(ImageView lineHeightSmall, ImageView lineHeightMedium, ImageView lineHeightLarge, View view) {
		lineHeightSmall.setBackgroundResource(R.drawable.bg_image_gray);
		lineHeightMedium.setBackgroundResource(R.drawable.bg_image_enabled);
		lineHeightLarge.setBackgroundResource(R.drawable.bg_image_gray);
		WebviewActivity.this.changeLineHeight("line-height-medium");
	}

	private void setLineHeightLarge(ImageView lineHeightSmall, ImageView lineHeightMedium, ImageView lineHeightLarge, View view) {
		lineHeightSmall.setBackgroundResource(R.drawable.bg_image_gray);
		lineHeightMedium.setBackgroundResource(R.drawable.bg_image_gray);
		lineHeightLarge.setBackgroundResource(R.drawable.bg_image_enabled);
		WebviewActivity.this.changeLineHeight("line-height-large");
	}

	/**
	 * The current size is read back from the label text. The floor is 15: at 16, a press applies
	 * 15; at 15, a press only disables the button and sends nothing.
	 */
	private void decreaseFontSize(TextView textSizeLabel, Button decreaseBtn, Button increaseBtn, View view) {
		int textSize = Integer.parseInt(textSizeLabel.getText().toString());
		if (textSize <= 15) {
			decreaseBtn.setEnabled(false);
		} else {
			textSize = textSize - 1;
			increaseBtn.setEnabled(true);
			textSizeLabel.setText(String.valueOf(textSize));
			WebviewActivity.this.updateFontSize(textSize);
		}
	}

	/**
	 * The ceiling is 22: at 21, a press applies 22; at 22, a press disables the button without
	 * changing the size.
	 */
	private void increaseFontSize(TextView textSizeLabel, Button increaseBtn, Button decreaseBtn, View view) {
		int textSize = Integer.parseInt(textSizeLabel.getText().toString());
		if (textSize >= 22) {
			increaseBtn.setEnabled(false);
		} else {
			textSize = textSize + 1;
			decreaseBtn.setEnabled(true);
			textSizeLabel.setText(String.valueOf(textSize));
			WebviewActivity.this.updateFontSize(textSize);
		}
	}

	/**
	 * Themes mark the chosen swatch with a check image and clear the others to transparent. The
	 * night swatch uses a different check drawable from white and sepia.
	 */
	private void setThemeWhite(ImageView whiteBackgroundRight, ImageView blackBackgroundRight, ImageView sepiaBackgroundRight, View view) {
		whiteBackgroundRight.setImageResource(R.drawable.ic_right_gray);
		blackBackgroundRight.setImageResource(android.R.color.transparent);
		sepiaBackgroundRight.setImageResource(android.R.color.transparent);

		WebviewActivity.this.changeTheme("white");
	}

	private void setThemeNight(ImageView whiteBackgroundRight, ImageView blackBackgroundRight, ImageView sepiaBackgroundRight, View view) {
		whiteBackgroundRight.setImageResource(android.R.color.transparent);
		blackBackgroundRight.setImageResource(R.drawable.ic_right);
		sepiaBackgroundRight.setImageResource(android.R.color.transparent);

		WebviewActivity.this.changeTheme("night");
	}

	private void setThemeSepia(ImageView whiteBackgroundRight, ImageView blackBackgroundRight, ImageView sepiaBackgroundRight, View view) {
		whiteBackgroundRight.setImageResource(android.R.color.transparent);
		blackBackgroundRight.setImageResource(android.R.color.transparent);
		sepiaBackgroundRight.setImageResource(R.drawable.ic_right_gray);

		WebviewActivity.this.changeTheme("sepia");
	}

	private void setJustifyLeft(ImageView justifyTextBtn, ImageView justifyCenter, ImageView justifyLeft, View view) {
		justifyTextBtn.setBackgroundResource(R.drawable.bg_image_gray);
		justifyCenter.setBackgroundResource(R.drawable.bg_image_gray);
		justifyLeft.setBackgroundResource(R.drawable.bg_image_enabled);
		WebviewActivity.this.changeTextAlignment("justify-left");
	}

	/**
	 * Sent through LocalBroadcastManager, so it reaches only receivers in this process that
	 * registered for OPEN_COURSE_ITEM. ACTION is "next" or "prev", and ENABLE_NEXT_ITEM says
	 * whether this item now counts as complete.
	 */
	private void sendOpenItemBroadcast(String lastItemId, String action, boolean itemCompleted) {
		Intent intent = new Intent("OPEN_COURSE_ITEM");
		intent.putExtra("CURRENT_ITEM_ID", lastItemId);
		intent.putExtra("ACTION", action);

		intent.putExtra("ENABLE_NEXT_ITEM", itemCompleted);

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * A ViewStub can be inflated only once, so later calls only make the panel visible. The
	 * listeners are bound again on every call, replacing the earlier ones, and each lambda holds
	 * all the related widgets so one tap updates the whole group.
	 */
	private void showSettings() {
		if (settingsView == null) {
			settingsView = settingsStub.inflate();
		} else {
			settingsView.setVisibility(View.VISIBLE);
		}

		final Button decreaseFontBtn = (Button) settingsView.findViewById(R.id.decrease_font_btn);
		final Button increaseFontBtn = (Button) settingsView.findViewById(R.id.increase_font_btn);
		final TextView settingLabel = (TextView) settingsView.findViewById(R.id.setting_label);

		final TextView articleSizeTxt = (TextView) settingsView.findViewById(R.id.text_size_label);
		settingLabel.setText(appLevel.getLocalizedString(R.string.settings, "settings"));

		// The two font handlers take their buttons in opposite order: decrease takes (decrease,
		// increase) and increase takes (increase, decrease).
		decreaseFontBtn.setOnClickListener(view -> WebviewActivity.this.decreaseFontSize(articleSizeTxt, decreaseFontBtn, increaseFontBtn, view));

		increaseFontBtn.setOnClickListener(view -> WebviewActivity.this.increaseFontSize(articleSizeTxt, increaseFontBtn, decreaseFontBtn, view));

		final ImageView whiteBackground = (ImageView) settingsView.findViewById(R.id.white_background);
		final ImageView blackBackground = (ImageView) settingsView.findViewById(R.id.black_background);
		final ImageView sepiaBackground = (ImageView) settingsView.findViewById(R.id.sepia_background);

		final ImageView lineHeightSmall = (ImageView) settingsView.findViewById(R.id.line_height_small);
		final ImageView lineHeightMedium = (ImageView) settingsView.findViewById(R.id.line_height_medium);
		final ImageView lineHeightLarge = (ImageView) settingsView.findViewById(R.id.line_height_large);

		final ImageView justifyTextLeft = (ImageView) settingsView.findViewById(R.id.justify_left);
		final ImageView justifyTextCenter = (ImageView) settingsView.findViewById(R.id.justify_center);
		final ImageView justifyTextBtn = (ImageView) settingsView.findViewById(R.id.justify);

		whiteBackground.setOnClickListener(view -> WebviewActivity.this.setThemeWhite(whiteBackground, blackBackground, sepiaBackground, view));

		blackBackground.setOnClickListener(view -> WebviewActivity.this.setThemeNight(whiteBackground, blackBackground, sepiaBackground, view));

		sepiaBackground.setOnClickListener(view -> WebviewActivity.this.setThemeSepia(whiteBackground, blackBackground, sepiaBackground, view));

		justifyTextLeft.setOnClickListener(view -> WebviewActivity.this.setJustifyLeft(justifyTextBtn, justifyTextCenter, justifyTextLeft, view));

		justifyTextCenter.setOnClickListener(view -> WebviewActivity.this.setJustifyCenter(justifyTextBtn, justifyTextCenter, justifyTextLeft, view));

		justifyTextBtn.setOnClickListener(view -> WebviewActivity.this.setJustify(justifyTextBtn, justifyTextCenter, justifyTextLeft, view));

		lineHeightSmall.setOnClickListener(view -> WebviewActivity.this.setLineHeightSmall(lineHeightSmall, lineHeightMedium, lineHeightLarge, view));

		lineHeightMedium.setOnClickListener(view -> WebviewActivity.this.setLineHeightMedium(lineHeightSmall, lineHeightMedium, lineHeightLarge, view));

		lineHeightLarge.setOnClickListener(view -> WebviewActivity.this.setLineHeightLarge(lineHeightSmall, lineHeightMedium, lineHeightLarge, view));

	}

	/**
	 * Called only from background threads, the pause AsyncTask and the Timer thread, because
	 * ApiClient.post does network I/O. Offline, time is kept locally only for downloaded courses;
	 * otherwise it is dropped. Request errors are printed and not retried.
	 */
	private void sendTimeUpdate(final int timespent) {

		if (Utility.isNetworkConnected(this)) {
			Map<String, String> params = new HashMap<>();
			params.put("itemId", itemId);
			params.put("time", String.valueOf(timespent));
			params.put("apiVersion", "2");
			try {
				ApiClient.post("/courses/" + courseId + "/time/update", params);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			if (isDownloaded) {
				dataStore.addCourseAndroidTime(courseId, itemId, timespent);
			}
		}
	}

	/**
	 * Skipped for samples and after completion. Because each timer tick posts 60 s and resets
	 * startTime, a pause 150 s after resume finds ticks at 60 and 120 s already sent and posts
	 * only the remaining 30 s.
	 */
	private void saveTimeOnPause() {
		if (isSample || completedOnServer) {
			return;
		}

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				long endTime = System.currentTimeMillis();
				long timeSpent = (endTime - startTime) / 1000;
				sendTimeUpdate((int) timeSpent);
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});

	}

	/**
	 * A new TimerTask is built on every start, because a TimerTask that was scheduled or cancelled
	 * cannot be scheduled again.
	 */
	public void initTimerTask() {
		if (isSample) {
			return;
		}
		timerTask = new TimerTask() {

			private void resetStartTime() {
				startTime = System.currentTimeMillis();
			}

			@Override
			public void run() {
				// The reset is posted to the main thread, where the other writes to startTime
				// happen; the 60-second update is sent from the Timer thread.
				runOnUiThread(() -> resetStartTime());
				sendTimeUpdate(60);
			}

		};
	}

	@Override
	public void onComplete() {
		// Called through ResultCallback; shows the progress bar.
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Also reached from CompletionCheckTask when there is no connection: it hides the progress bar
	 * and shows a no-internet toast.
	 */
	@Override
	public void onCancel() {
		progressBar.setVisibility(View.GONE);
		Toast.makeText(this,
				appLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Opens the link in a custom tab with a bottom bar built for this course item, or in
	 * NewsLinkActivity if no tab intent could be built. The screen finishes either way. The local
	 * itemTitle holds the localized next-item label and hides the field of the same name.
	 */
	void openCustomTab(String url) {
		CustomTabsIntent br = null;
		boolean reload = true;
		String itemTitle = appLevel.getLocalizedString(R.string.next_item, "next_item");
		br = CustomTabsBottomBarManager.buildCustomTabsIntent(this, courseId, itemId, reload, itemTitle, isSample);

		if (br != null) {
			br.launchUrl(this, Uri.parse(url));
		} else {
			openNewsLink(url);
		}

		finish();
	}

	/**
	 * Opens the URL inside the app in NewsLinkActivity, titled with the item's title field.
	 */
	void openNewsLink(String url) {
		Intent intent = new Intent(this, NewsLinkActivity.class);
		intent.putExtra("TITLE", itemTitle);
		intent.setData(Uri.parse(url));
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	/**
	 * Called from onResume. The first tick comes 60 s after start and then every 60 s; startTime
	 * is reset so the window begins at resume.
	 */
	public void startTimer() {
		if (isSample) {
			return;
		}

		timer = new Timer();
		startTime = System.currentTimeMillis();
		initTimerTask();
		timer.schedule(timerTask, 60000, 60000);
	}

	/**
	 * Cancelling throws away the scheduled task, and the null check makes repeated calls harmless.
	 * It is called from onPause, onDestroy, back, Next and Prev.
	 */
	public void stopTimer() {
		if (isSample) {
			return;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

	}


	/**
	 * These four methods run functions defined in the page's injected scripts through a
	 * javascript: URL. The value is placed between single quotes as it is; every caller passes an
	 * int or a fixed style name.
	 */
	public void updateFontSize(final int fontsize) {
		webView.loadUrl("javascript: updateFontSize('" + fontsize + "');");
	}

	public void changeTheme(final String theme) {
		webView.loadUrl("javascript: changeTheme('" + theme + "');");
	}

	public void changeLineHeight(final String lineHeight) {
		webView.loadUrl("javascript: changeLineHeight('" + lineHeight + "');");
	}

	public void changeTextAlignment(final String style) {
		webView.loadUrl("javascript: changeTextAlignment('" + style + "');");
	}

	// quotes and escapes a value for use as a JavaScript string literal
	private static String toJsString(Object value) {
		// String.valueOf turns a null field into the text null, so the script gets the string
		// "null" rather than a JavaScript null.
		return JSONObject.quote(String.valueOf(value));
	}


	/**
	 * The one pending file-chooser callback. It is cleared after onActivityResult delivers a
	 * result, or when no chooser can be started.
	 */
	public ValueCallback<Uri[]> filePathCallback;

	/**
	 * Results for other ids are ignored; the comparison is case-insensitive. A match records
	 * completion locally, tells the receiver to enable and open the next item, and closes this
	 * screen.
	 */
	@Override
	public void onMessage(String table, String id) {
		if (!id.equalsIgnoreCase(itemId))
			return;
		progressBar.setVisibility(View.GONE);
		completedOnServer = true;
		dataStore.markItemCompleted(courseId, itemId);
		sendOpenItemBroadcast(itemId, "next", true);
		finish();
	}

	/**
	 * Used for link items that are not yet completed. It posts completion with time 0 and returns
	 * "no_internet", "false", or "true". With "true", completedOnServer tells apart an accepted
	 * completion, which opens the link, from a refusal, which shows the server's message.
	 */
	private class CompletionCheckTask extends AsyncTask<Void, Void, String> {
		String message;
		String url;

		public CompletionCheckTask(String url) {
			this.url = url;
		}

		@Override
		protected String doInBackground(Void... voids) {

			if (!Utility.isNetworkConnected(WebviewActivity.this)) {
				return "no_internet";
			}

			HttpResponse response = new HttpResponse("", Utility.defaultContent);
			Map<String, String> params = new HashMap<>();

			params.put("time", "0");

			try {
				response = ApiClient.post("courses/" + courseId + "/items/" + itemId + "/completed", params);
			} catch (IOException e) {
				e.printStackTrace();
			}

			JSONObject resp;
			if (response.getStatusCode() == 200) {
				try {
					resp = new JSONObject(response.getBody());
					// Written on the background thread into the activity's field. If the
					// "response" key is missing, getBoolean throws and the task returns "false".
					completedOnServer = resp.getBoolean("response");
					if (!completedOnServer) {
						message = resp.getString("message");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return "false";
				}
			} else {
				return "false";
			}

			return "true";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equalsIgnoreCase("true")) {
				if (completedOnServer) {
					// course is completed
					dataStore.markItemCompleted(courseId, itemId);
					openCustomTab(url);
				} else {
					onError(message);
				}
			} else if (result.equalsIgnoreCase("no_internet")) {
				onCancel();
			} else {
				onError(appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
			}
		}
	}

	/**
	 * Does nothing when the permission is already granted. When a rationale should be shown, it
	 * only shows a toast and asks for nothing; otherwise it asks the system with the given request
	 * code.
	 */
	public void requestPermission(final String origin, String permission, int requestCode) {
		if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				Toast.makeText(this, "shouldShowRequestPermissionRationale", Toast.LENGTH_LONG).show();
			} else {
				ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
			}
		}
	}

	@Override
	public void onError(String errMsg) {
		// Hides the progress bar and shows the message as a long toast; it is used both for server
		// messages and for localized failures.
		progressBar.setVisibility(View.GONE);
		Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// Code 100 matches the startActivityForResult call in onShowFileChooser. The callback
			// is cleared after use so a later chooser starts fresh.
			case 100:
				if (filePathCallback == null)
					return;
				filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
				filePathCallback = null;
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Stops the timer before leaving so no tick fires after the screen closes.
		if (hasItem) {

			stopTimer();
		}

		// When this is the only activity running, HomeActivity is started on the landing tab
		// first, so back leads to the home screen.
		if (Utility.isSingleActivityRunning(this)) {
			Intent intent = new Intent(this, HomeActivity.class);
			String tabToSelect = Utility.getLandingScreen(this);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("GO_TO_TAB", tabToSelect);
			startActivity(intent);
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		if (intent.hasExtra("IS_TAB")) {
			CustomTabsIntent br = Utility.getCustomTabsHelper(this);
			if (br != null) {
				String url = intent.getStringExtra("URL");
				if (!url.startsWith("https://") && !url.startsWith("http://")) {
					url = "http://" + url;
				}
				br.launchUrl(this, Uri.parse(url));
				finish();
			}
		}

		dataStore = SessionManager.getInstance(this);
		appLevel = ApplicationLevel.getInstance();
		// FLAG_SECURE also blocks screenshots and screen recording of this window.
		if (appLevel.isReady()) {
			// setting screen shot as blank in recent apps screen
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}

		setContentView(R.layout.activity_webview2);
		webView = (NestedWebView) findViewById(R.id.webview);

		final LinearLayout bottomContainer = (LinearLayout) findViewById(R.id.bottom_container);
		settingsStub = (ViewStub) findViewById(R.id.stub_settings);

		final TextView nextItemLabel = (TextView) findViewById(R.id.next_item_label);
		final TextView prevItemLabel = (TextView) findViewById(R.id.prev_item_label);
		final View viewSeperator = findViewById(R.id.view_seperator);
		progressBar = (ProgressBar) findViewById(R.id.webview_progress_bar);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		itemTitle = intent.getStringExtra("TITLE");
		getSupportActionBar().setTitle(itemTitle);

		// An ITEM_ID extra switches on course-item mode; without it the screen only shows the
		// given URL and hides the bottom bar.
		if (intent.hasExtra("ITEM_ID")) {
			hasItem = true;
			isSample = intent.getBooleanExtra("IS_SAMPLE", false);
			itemId = intent.getStringExtra("ITEM_ID");
			courseId = intent.getStringExtra("COURSE_ID");
			itemType = intent.getStringExtra("ITEM_TYPE");
			String fromAction = intent.getStringExtra("INDEX");
			isDownloaded = intent.getBooleanExtra("IS_DOWNLOADED", false);

			courseType = intent.getStringExtra("COURSE_TYPE");
			isCompleted = intent.getBooleanExtra("IS_COMPLETED", false);

			if (intent.hasExtra("ALLOW_DISCUSSION")) {
				allowDiscussion = intent.getBooleanExtra("ALLOW_DISCUSSION", true);
			}

			if (isFormOrActivityType()) {
				if (intent.hasExtra("ACTIVITY_DATA")) {
					String activityDataJson = intent.getStringExtra("ACTIVITY_DATA");
					// Only a non-null, non-empty ACTIVITY_DATA string counts as existing form
					// data.
					hasFormData = activityDataJson == null ? false : (activityDataJson.length() > 0);
				}
			}

			// Items that Next will not complete through the server get the plain next-item label;
			// the rest say complete and continue.
			if (isCompleted || isSample || isFormOrActivityType() || Utility.isSdCard(courseType)) {
				nextItemLabel.setText(appLevel.getLocalizedString(R.string.next_item, "next_item"));
			} else {
				nextItemLabel.setText(appLevel.getLocalizedString(R.string.complete_and_continue, "complete_and_continue"));
			}

			prevItemLabel.setText(appLevel.getLocalizedString(R.string.prev_item, "prev_item"));
			// Samples hide all navigation. The first item of a sequence hides only Prev and its
			// separator.
			if (isSample) {
				prevItemLabel.setVisibility(View.INVISIBLE);
				viewSeperator.setVisibility(View.INVISIBLE);
				nextItemLabel.setVisibility(View.INVISIBLE);
			} else if (fromAction.equals("first")) {
				prevItemLabel.setVisibility(View.GONE);
				viewSeperator.setVisibility(View.GONE);
			}

			nextItemLabel.setOnClickListener(view -> WebviewActivity.this.onNextClicked(view));

			prevItemLabel.setOnClickListener(view -> WebviewActivity.this.onPrevClicked(view));
		} else {
			bottomContainer.setVisibility(View.GONE);
		}

		// JavaScript is needed for the reader functions and the form bridge. File access lets the
		// page load the MathJax script from the app's assets.
		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowFileAccessFromFileURLs(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setMediaPlaybackRequiresUserGesture(false);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		// Cookies, including third-party cookies in this WebView, are accepted so scorm content
		// and embedded players can keep their sessions.
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setAcceptThirdPartyCookies(webView, true);

		webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		// Forms and activities load a remote page. Other non-scorm types go through
		// ContentLoadTask. Scorm loads the given URL with auth cookies for its host. No item type
		// means a plain URL load with default clients.
		if (itemType.length() > 0) {
			if (isFormOrActivityType()) {
				FormJsInterface formJsInterface = new FormJsInterface();
				webView.setWebViewClient(new ReaderWebViewClient());
				webView.setWebChromeClient(new CustomChromeClient());
				webView.addJavascriptInterface(formJsInterface, "FormJsInterface");
				// The sample URL carries only the organisation id; the normal URL also carries the
				// session token and user id, each URL-encoded.
				String url = isSample ? "https://content.example/readerapi/preview/courses/mobile/" + courseId + "/activities/" + itemId + "/get?orgId=" + URLEncoder.encode(appLevel.getOrganisationId()) : "https://content.example/readerapi//courses/mobile/" + courseId + "/activities/" + itemId + "/get?apiVersion=2&authToken=" + URLEncoder.encode(appLevel.getSessionId()) + "&userId=" + URLEncoder.encode(appLevel.getUserId()) + "&orgId=" + URLEncoder.encode(appLevel.getOrganisationId());
				webView.loadUrl(url);
			} else if (!itemType.equalsIgnoreCase("scorm")) {
				ArticleJsInterface jsInterface = new ArticleJsInterface();
				webView.setWebViewClient(new ReaderWebViewClient());
				webView.setWebChromeClient(new CustomChromeClient());
				webView.addJavascriptInterface(jsInterface, "JsInterface");
				// For course C1 and item I9 this gives "preview/courses/C1/articles/I9/get" for a
				// sample and "v1/courses/C1/articles/I9/get" otherwise.
				String itemUrl = isSample ? "preview/courses/" : "v1/courses/";
				itemUrl += courseId + "/articles/" + itemId + "/get";
				new ContentLoadTask().execute(itemUrl);
				webView.setOnTouchListener((v, event) -> WebviewActivity.this.onWebViewTouched(v, event));
			} else {
				// domainName stays null when the URL does not parse. The three cookies are set on
				// that host with Path=/.
				String domainName = null;
				try {
					URL url = new URL(intent.getStringExtra("URL"));
					domainName = url.getHost();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

				webView.setWebViewClient(new ReaderWebViewClient());
				webView.setWebChromeClient(new WebChromeClient());
				cookieManager.setCookie(domainName, "userId=" + appLevel.getUserId() + "; Path=/;");
				cookieManager.setCookie(domainName, "orgId=" + appLevel.getOrganisationId() + "; Path=/;");
				cookieManager.setCookie(domainName, "authToken=" + appLevel.getSessionId() + "; Path=/;");

				webView.loadUrl(intent.getStringExtra("URL"));
			}
		} else {
			progressBar.setVisibility(View.GONE);
			webView.setWebViewClient(new WebViewClient());
			webView.setWebChromeClient(new WebChromeClient());
			webView.loadUrl(intent.getStringExtra("URL"));
		}

		// The discussion badge is loaded only for article items, when logged in, online and with
		// discussion allowed.
		if (hasItem && itemType.equals("article") && dataStore.isLoggedIn() && Utility.isNetworkConnected(this)) {
			if (allowDiscussion)
				loadDiscussionCount();
		}
	}

	private static class ArticleJsInterface {
		@JavascriptInterface
		public void submitFormData(String itemId, String formData) {

		}
	}

	private class FormJsInterface {
		@JavascriptInterface
		public void onSubmit() {
			Toast.makeText(WebviewActivity.this,
					appLevel.getLocalizedString(R.string.data_saved_successfully, "data_saved_successfully"),
					Toast.LENGTH_SHORT).show();
			hasFormData = true;
		}
	}

	/**
	 * Hides the progress bar when a page finishes, serves images and assets from the content host
	 * for non-scorm items, and sends link clicks away by item type.
	 */
	private class ReaderWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}

		/**
		 * Returning null lets the WebView load the URL itself. Downloaded items are decoded and
		 * named by their last path segment: ".../images/a%20b.png" becomes file "a b.png", then
		 * decrypted. Online, "/s/articles" URLs are fetched as they are; other URLs get every
		 * "articles" replaced by "readerapi/articles" plus auth query parameters; URLs without
		 * "articles" become null.
		 */
		private WebResourceResponse interceptResource(String url) {


			if (isDownloaded && decryptManager != null) {
				try {
					url = URLDecoder.decode(url, "UTF-8");
					int pos = url.lastIndexOf('/');
					String fileName = url.substring(pos + 1);
					return decryptManager.decryptResource(url, itemId, fileName);
				} catch (IOException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException e) {
					e.printStackTrace();
				}
			} else {
				if (!url.contains("/s/articles")) {
					if (url.contains("articles")) {
						url = url.replace("articles", "readerapi/articles");
						url += "?authToken=" + URLEncoder.encode(appLevel.getSessionId()) + "&userId=" + URLEncoder.encode(appLevel.getUserId()) + "&orgId=" + URLEncoder.encode(appLevel.getOrganisationId());
					} else {
						url = null;
					}
				}

				HttpsURLConnection connection;
				try {
					// A null url makes new URL throw MalformedURLException, an IOException, so the
					// catch below returns null.
					URL httpsUrl = new URL(url);
					connection = (HttpsURLConnection) httpsUrl.openConnection();

					// Only the connect timeout is set, at 5 s; reads use the connection default.
					connection.setConnectTimeout(5000);
					connection.setRequestMethod("GET");
					connection.setRequestProperty("Accept-Charset", "UTF-8");

					final String requestHost = httpsUrl.getHost();
					final String apiHost = Uri.parse("https://content.example/readerapi/").getHost();
					connection.setHostnameVerifier((hostname, session) -> {
						// the host is accepted if it is the host of the request URL or the API URL,
						// or if it is the media host, and its certificate matches that host
						boolean knownHost = hostname.equalsIgnoreCase(requestHost) ||
								hostname.equalsIgnoreCase(apiHost) ||
								hostname.equalsIgnoreCase("media-bucket.example");
						return knownHost && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					});

					connection.connect();
					InputStream reader = connection.getInputStream();
					// The stream is handed to the WebView only on a 200 status. getInputStream
					// already throws for error statuses of 400 and above, which the catch turns
					// into null.
					if (connection.getResponseCode() == 200) {
						return new WebResourceResponse(Utility.getMimeType(url), "UTF-8", reader);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			String url = request.getUrl().toString();
			// Dropping "/readerapi/" from the base URL leaves scheme and host, so any path on the
			// content host matches.
			String compareUrl = "https://content.example/readerapi/".replace("/readerapi/", "");
			if (url.startsWith(compareUrl)) {
				// Only non-scorm requests whose URL contains "images" or "assets" are intercepted;
				// the rest load normally.
				if (!itemType.equals("scorm")) {
					if (url.contains("images") || url.contains("assets"))
						return interceptResource(request.getUrl().toString());
				}
			}
			return super.shouldInterceptRequest(view, request);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			String compareUrl = "https://content.example/readerapi/".replace("/readerapi/", "");
			if (url.startsWith(compareUrl)) {
				if (!itemType.equals("scorm")) {
					if (url.contains("images") || url.contains("assets"))
						return interceptResource(url);
				}
			}
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (itemType.equals("link") || itemType.equals("scorm")) {
				return false;
			} else if (isFormOrActivityType()) {
				String compareUrl = "https://content.example/readerapi//courses/mobile/";

				if (url.startsWith(compareUrl)) {
					return false;
				}

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				return true;
			} else {
				if (!url.startsWith("https://") && !url.startsWith("http://")) {
					url = "http://" + url;
				}
				// zoom links are opened in Chrome
				if (url.contains("zoom")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setPackage("com.android.chrome");
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						// Chrome browser presumably not installed so allow user choice
						intent.setPackage(null);
						startActivity(intent);
					}
				} else {
					// When the app's packageName resource contains a set token, or no custom tab
					// is available, links open in NewsLinkActivity.
					String packageName = getResources()
							.getString(R.string.packageName);
					CustomTabsIntent br = Utility.getCustomTabsHelper(WebviewActivity.this);
					// custom tab is not available disabling custom tab
					if (packageName.contains("esaral") || br == null) {
						openNewsLink(url);
					} else {
						br.launchUrl(WebviewActivity.this, Uri.parse(url));
					}
				}
				return true;
			}
		}
	}

	/**
	 * Builds the page for an article-style item. doInBackground returns "true", "not_availabe",
	 * "no_data" or "false". With "true", content holds the full HTML, or, for link items, the link
	 * URL itself.
	 */
	private class ContentLoadTask extends AsyncTask<String, Void, String> {
		String content;
		String availableFrom;
		String availableTo;

		@Override
		protected String doInBackground(String... params) {

			String body = "";
			// The download base path is a tree URI when it starts with "content", a path when it
			// starts with "file", and otherwise a plain directory with a user-id subfolder.
			if (isDownloaded) {
				try {
					String basePath = dataStore.getDownloadBasePath(courseType);
					if (basePath.startsWith("content")) {
						Uri treeUri = Uri.parse(basePath);
						DocumentFile docTree = DocumentFile.fromTreeUri(WebviewActivity.this, treeUri);
						// The course folder is looked up by exact name first, then as the first
						// child whose name contains the course id.
						DocumentFile courseFolder = docTree.findFile(courseId);
						if (courseFolder == null) {
							DocumentFile[] children = docTree.listFiles();
							if (children != null) {
								for (DocumentFile child : children) {
									if (child.getName().contains(courseId)) {
										courseFolder = docTree.findFile(child.getName());
										break;
									}
								}
							}
						}
						decryptManager = CourseDecryptManager.fromDocument(WebviewActivity.this, courseId, courseFolder);
					} else if (basePath.startsWith("file")) {
						String coursePath = basePath + File.separator + courseId;
						File file = new File(coursePath);
						if (!file.exists()) {
							File baseDir = new File(basePath);
							File[] children = baseDir.listFiles();
							if (children != null) {
								for (File child : children) {
									if (child.getName().contains(courseId)) {
										coursePath = basePath + File.separator + child.getName();
										break;
									}
								}
							}
						}
						decryptManager = CourseDecryptManager.fromPath(courseId, coursePath);
					} else {
						String coursePath = dataStore.getDownloadBasePath(courseType) + File.separator + appLevel.getUserId() + File.separator + courseId;
						decryptManager = CourseDecryptManager.fromPath(courseId, coursePath);
					}


					// The article body sits under the resource and content keys. Any failure while
					// decrypting or parsing is printed and leaves body empty, which gives
					// "no_data".
					String dat = decryptManager.getItemJson(itemId);
					JSONObject item = new JSONObject(dat);
					body = item.getJSONObject("galridex:resource").getString("galridex:content");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				HttpResponse response = new HttpResponse("", Utility.defaultContent);
				Map<String, String> params1 = new HashMap<>();
				if (!isSample) {
					params1.put("apiVersion", "2");
				}

				try {
					response = ApiClient.get(params[0], params1);
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				JSONObject jsonObject;
				if (response.getStatusCode() == 200) {
					// Sample responses are used raw; for sample links, the raw body is the link
					// URL.
					if (isSample) {
						if (itemType.equals("link")) {
							content = response.getBody();
							return "true";
						}
						body = response.getBody();
					} else {
						try {
							jsonObject = new JSONObject(response.getBody());

							if (jsonObject.has("galridex:availability")) {
								// Time-based items count as available unless isAvailable is
								// present and false. In that case the start and end millis are
								// formatted as "dd/MM/yyyy hh:mm aaa" for the dialog. The local
								// startTime hides the activity field.
								if (jsonObject.getString("galridex:availability").equalsIgnoreCase("timebased")) {
									boolean isAvailable = jsonObject.optBoolean("galridex:isAvailable", true);
									if (!isAvailable) {
										// not availabe
										long startTime = jsonObject.getLong("galridex:startTime");
										long endTime = jsonObject.getLong("galridex:endTime");
										availableFrom = Utility.formatMillis(startTime, "dd/MM/yyyy hh:mm aaa");
										availableTo = Utility.formatMillis(endTime, "dd/MM/yyyy hh:mm aaa");
										return "not_availabe";
									}
								}
							}
							body = jsonObject.optString("galridex:content", "");
							// Printing can only be turned on here, so only non-sample online
							// articles enable it.
							allowPrint = jsonObject.optBoolean("galridex:allowPrint", false);

							if (itemType.equals("link")) {
								content = body;
								return "true";
							}
						} catch (JSONException e) {
							return "false";
						}
					}
				} else {
					return "false";
				}
			}


			if (body.isEmpty()) {
				return "no_data";
			}

			String courseJS = "", jQueryJS = "", mathJaxJS = "", courseActivityCss = "";
			try {
				InputStream courseActivityJsStream = getResources().openRawResource(R.raw.course_activity_js);

				// available() is used as the full length of each raw resource. If any read fails,
				// the parts not yet read stay empty, the error is printed, and the page is still
				// built.
				byte[] buffer = new byte[courseActivityJsStream.available()];
				courseActivityJsStream.read(buffer);
				courseJS = "\n<script type=\"text/javascript\">\n" + new String(buffer) + "\n</script>\n";
				courseActivityJsStream.close();

				buffer = null;
				InputStream jQuerym = getResources().openRawResource(R.raw.jquery_min);
				buffer = new byte[jQuerym.available()];
				jQuerym.read(buffer);
				jQueryJS = "\n<script type=\"text/javascript\">\n" + new String(buffer) + "\n</script>\n";
				jQuerym.close();

				buffer = null;
				InputStream mathJaxStream = getResources().openRawResource(R.raw.mathjax);
				buffer = new byte[mathJaxStream.available()];
				mathJaxStream.read(buffer);
				mathJaxJS = "\n<script type=\"text/javascript\">\n" + new String(buffer) + "\n</script>\n";
				mathJaxStream.close();
				buffer = null;

				buffer = null;
				InputStream courseActivityCssStream = getResources().openRawResource(R.raw.course_activity_css);
				buffer = new byte[courseActivityCssStream.available()];
				courseActivityCssStream.read(buffer);
				courseActivityCssStream.close();
				courseActivityCss = "<style type=\"text/css\">\n\n" + new String(buffer) + "\n\n</style>";
				// The Java literal is the regex \\", which matches a backslash followed by a
				// quote, so a\"b in the CSS becomes a&quot;b.
				String s = "\\\\\"";
				courseActivityCss = courseActivityCss.replaceAll(s, "&quot;");
				buffer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			String mathJaxCDN = "file:///android_asset/mathjax/MathJax.js?config=TeX-AMS-MML_HTMLorMML";
			// Exposes a SPUSER object to page scripts with first name, type, segment and the local
			// part of the email, each quoted as a JavaScript string.
			String userJS = "\n<script>var SPUSER = {name: " + toJsString(dataStore.getUserField("fname")) + ",type: " + toJsString(dataStore.getUserField("type")) + ",segment: " + toJsString(dataStore.getUserField("segment")) + ", email: " + toJsString(dataStore.getUserEmailLocalPart()) + "};</script>";
			// Form items also get a form wrapper and a Submit button carrying the item id in
			// data-id; articles get only the articleHtml div.
			if (isFormOrActivityType()) {
				content = "<html> <head>\n\n" + "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">\n" + courseActivityCss + "\n" + jQueryJS + courseJS + userJS + "\n\n<script type=\"text/javascript\" src=\"" + mathJaxCDN + "\"></script>\n\n" + "\n</head><body><form><div id=\"articleHtml\">" + body + "</div>\n<div style=\"text-align:center\"><button id=\"submitBtn\" class=\"btn\" data-id='" + itemId + "'>Submit</button></div></form>" + mathJaxJS + "</body></html>";
			} else {
				content = "<html> <head>\n\n" + "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">\n" + courseActivityCss + "\n" + jQueryJS + courseJS + userJS + "\n\n<script type=\"text/javascript\" src=\"" + mathJaxCDN + "\"></script>\n\n" + "\n</head><body><div id=\"articleHtml\">" + body + "</div>" + mathJaxJS + "</body></html>";
			}

			return "true";
		}

		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			switch (result) {
				case "true":
					// Redraws the menu so the print item appears for printable articles.
					if (allowPrint) {
						invalidateOptionsMenu();
					}

					if (itemType.equals("link")) {
						// For link items, content is the URL: completed links open directly,
						// others are confirmed with the server first.
						if (isCompleted) {
							openCustomTab(content);
						} else {
							// load itemCompletionCheck Task and on its success trigger openCustomTab method.
							new CompletionCheckTask(content).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						return;
					}

					// The base URL sets the page origin used for relative URLs and by
					// onPermissionRequest. Pages that embed the player URL use the site's domain;
					// all others use the content API base.
					if (content.contains("https://player.vimeo.com")) {
						String baseUrl = "https://" + dataStore.getDomainName() + "/";
						webView.loadDataWithBaseURL(baseUrl, content, "text/html", "UTF-8", null);
					} else {
						webView.loadDataWithBaseURL("https://content.example/readerapi/", content, "text/html", "UTF-8", null);
					}

					break;
				case "not_availabe":
					// OK closes the screen; because the dialog can be cancelled, dismissing it
					// another way leaves the screen open.
					progressBar.setVisibility(View.GONE);

					String message = appLevel.getLocalizedFormat(R.string.item_availability_alert, "item_availability_alert", availableFrom, availableTo);

					new AlertDialog.Builder(WebviewActivity.this).setMessage(message).setCancelable(true).setPositiveButton(appLevel.getLocalizedString(us.zoom.core.R.string.ok, "ok"), (dialog, which) -> finishOnDismiss(dialog, which)).show();

					break;
				case "no_data":
					progressBar.setVisibility(View.GONE);
					Toast.makeText(WebviewActivity.this,
							appLevel.getLocalizedString(R.string.no_data_found, "no_data_found"), Toast.LENGTH_SHORT).show();
					break;
				default:
					progressBar.setVisibility(View.GONE);
					Toast.makeText(WebviewActivity.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
					break;
			}
		}

		private void finishOnDismiss(DialogInterface dialog, int which) {
			dialog.dismiss();
			finish();
		}
	}

	/**
	 * Handles full-screen video by adding the player view over the decor view, filters the page's
	 * camera and microphone requests, and opens the file chooser for upload inputs.
	 */
	public class CustomChromeClient extends WebChromeClient {
		private View customView;
		private CustomViewCallback customViewCallback;
		private int originalOrientation;
		private int originalUiVisibility;

		private CustomChromeClient() {
		}

		@Override
		public Bitmap getDefaultVideoPoster() {
			return BitmapFactory.decodeResource(WebviewActivity.this.getResources(), 2130837573);
		}

		@Override
		public void onHideCustomView() {
			((FrameLayout) getWindow().getDecorView()).removeView(this.customView);
			this.customView = null;
			getWindow().getDecorView().setSystemUiVisibility(this.originalUiVisibility);
			setRequestedOrientation(this.originalOrientation);
			this.customViewCallback.onCustomViewHidden();
			this.customViewCallback = null;
		}

		@SuppressLint("NewApi")
		@Override
		public void onPermissionRequest(PermissionRequest request) {
			// only the pages this screen loads itself (from the content host, or the site's domain
			// for articles with a video player) get the camera or microphone; other frames are denied
			String host = request.getOrigin().getHost();
			if (!Uri.parse("https://content.example/readerapi/").getHost().equals(host) && !dataStore.getDomainName().equals(host)) {
				request.deny();
				return;
			}
			// All requested resources are granted together. For audio capture, the app also asks
			// for the Android RECORD_AUDIO runtime permission with request code 101, after the
			// grant.
			request.grant(request.getResources());

			for (String permission : request.getResources()) {
				if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(permission))
					requestPermission(request.getOrigin().toString(), android.Manifest.permission.RECORD_AUDIO, 101);
			}
		}

		@Override
		public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback) {
			if (this.customView != null) {
				onHideCustomView();
				return;
			}
			this.customView = paramView;
			this.originalUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
			this.originalOrientation = getRequestedOrientation();
			this.customViewCallback = paramCustomViewCallback;
			((FrameLayout) getWindow().getDecorView()).addView(this.customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
		}

		@SuppressLint("NewApi")
		@Override
		public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

			if (WebviewActivity.this.filePathCallback != null) {
				WebviewActivity.this.filePathCallback.onReceiveValue(null);
				WebviewActivity.this.filePathCallback = null;
			}

			WebviewActivity.this.filePathCallback = filePathCallback;

			Intent intent = fileChooserParams.createIntent();
			try {
				startActivityForResult(intent, 100);
			} catch (ActivityNotFoundException e) {
				WebviewActivity.this.filePathCallback = null;
				Toast.makeText(WebviewActivity.this, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
				return false;
			}
			return true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		if (hasItem) {
			getMenuInflater().inflate(R.menu.course_article_menu, menu);
		}
		return true;

	}

	@Override
	public void onDestroy() {
		if (hasItem) {
			stopTimer();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.settings:
				if (!settingsShown) {

					showSettings();
					settingsShown = true;
				} else {
					hideSettings();
					settingsShown = false;
				}

				return true;
			case R.id.print_article:
				printDocument();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (hasItem) {
			saveTimeOnPause();
			stopTimer();
			// clearing this flag as activity is paused
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (hasItem) {
			menu.findItem(R.id.print_article).setVisible(allowPrint);
			if (itemType.equals("scorm") || itemType.equals("link") || isFormOrActivityType()) {
				menu.findItem(R.id.settings).setVisible(false);
			}

			if (hasItem && itemType.equals("article") && allowDiscussion) {
				menu.findItem(R.id.discussion_action_button).setVisible(true);

				View view = menu.findItem(R.id.discussion_action_button).getActionView();
				TextView countLabel = (TextView) view.findViewById(R.id.discussion_count);
				ImageView discussionIcon = (ImageView) view.findViewById(R.id.discussion_icom);
				discussionIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_chat_white));
				if (discussionCount > 0) {
					countLabel.setVisibility(View.VISIBLE);
					countLabel.setText(String.valueOf(discussionCount));
				} else {
					countLabel.setVisibility(View.GONE);
				}

				view.setOnClickListener(v -> WebviewActivity.this.openDiscussion(v));

			} else {
				menu.findItem(R.id.discussion_action_button).setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (hasItem) {
			startTimer();
		}
	}

}
