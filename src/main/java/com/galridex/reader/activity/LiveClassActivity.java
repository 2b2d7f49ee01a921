/*
 * Shows one live class item and runs its whole lifecycle: a pre-live countdown or polling screen,
 * the live stream in a WebView, and a post-live screen that offers the recording for streaming or
 * download. onCreate reads the launching intent, lets saved state override it after recreation,
 * and picks one display branch. fetchLiveClassStatus polls the class endpoint every five seconds
 * until the class is live or ended, and the countdown timer hands over to that poll when it
 * reaches zero. Download state is read from the session store's live-class JSON and updated by a
 * local broadcast from the download service; both paths feed updateDownloadState. A
 * java.util.Timer posts watched time every minute while the activity is started, and the remainder
 * is posted on stop.
 */
package com.galridex.reader.activity;

import app.network.ApiClient;
import app.network.HttpResponse;
import app.util.DownloadHelper;
import app.util.SessionManager;
import app.util.Utility;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.reciever.DownloadService;
import com.galridex.reader.utility.CourseDecryptManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * Keeps mode flags (isLive, streamEnded, showRecording, showRecordingAfterLive,
 * recordingInProgress) that onCreate, the status poll, the status tasks and the lifecycle methods
 * all read and rewrite. Which group of views is visible follows from these flags.
 */
public class LiveClassActivity extends AppCompatActivity
{
   private WebView webView;
   private TextView timerText;
   private TextView downloadStatusText;
   private ImageView thumbnailView;
   private TextView timerLabel;
   private TextView messageText;
   private Button viewRecordingButton;
   private LinearLayout timerView;
   private CountDownTimer countDownTimer;
   private SessionManager dataManager;
   /**
    * onCreate overwrites this with the ITEM_ID extra. It names the live class in every API path,
    * in the download key courseId-itemId, and in the cover image URL.
    */
   private String itemId = "";
   /**
    * Holds a status string from the download store or from the service's broadcasts, for example
    * DOWNLOADED, QUEUED, or empty when there is no entry. The click listeners are attached only by
    * updateDownloadIcon, and that runs only after this field has been assigned.
    */
   private String downloadStatus;
   private String courseId = "";
   private String itemTitle = "";
   private String preLiveMessage;
   private String postLiveMessage;
   private String startDate;
   private ImageView downloadIconView;
   private boolean itemDownloadable;
   private boolean itemCompleted;
   /**
    * Marks the start of the period whose watched time has not been reported yet. Each minute tick
    * and each startUpdateTimer reset it, so sendTimeUpdateOnStop reports only the seconds since
    * the last reset.
    */
   long lastUpdateTime = System.currentTimeMillis();
   Timer updateTimer;
   TimerTask updateTimerTask;
   /**
    * HLS playlist URL built by fetchRecordingAndPlay. Its query string carries the session
    * parameters and it is handed to the player as the intent data.
    */
   Uri recordingUri;
   /**
    * Read from the intent only when showRecordingAfterLive is set at launch, and null otherwise.
    * It forms the last segment of every recording API path.
    */
   String recordingId;
   /**
    * Page loaded into the WebView for the live class or the recording. It is also the origin that
    * WebView permission requests are checked against. The status poll replaces it with the url
    * field of the server reply.
    */
   private String streamUrl;
   String itemDescription;
   private FrameLayout downloadIconContainer;
   private LinearLayout viewRecordingContainer;
   private LinearLayout downloadStatusLayout;
   private ApplicationLevel applicationLevel;
   /**
    * Seconds until the class starts. LiveCountDownTimer subtracts one on each tick, so the value
    * saved in onSaveInstanceState stays close to the time really left.
    */
   private long timeToLive;
   /**
    * Fullscreen video view supplied by the WebView. This field and the three below hold what
    * onShowCustomView saved so that onHideCustomView can undo it.
    */
   private View customView;
   private WebChromeClient.CustomViewCallback customViewCallback;
   private int originalSystemUiVisibility;
   private int originalOrientation;
   boolean isLive;
   boolean streamEnded;
   boolean showRecording;
   /**
    * When true, the activity shows only the post-live screen, and onPause and onResume leave the
    * WebView untouched.
    */
   boolean showRecordingAfterLive;
   /**
    * Keeps the recording row hidden on the post-live screen until CheckStatusTask(true) reports
    * the recording ready and clears this flag.
    */
   boolean recordingInProgress;

   /**
    * Used as the Cancel listener of the delete dialog; it only closes the dialog.
    */
   private static void onDeleteCancelled(DialogInterface dialog, int which)
   {
      dialog.dismiss();
   }

   private static void onDialogDismiss(DialogInterface dialog, int which)
   {
      dialog.dismiss();
   }

   /**
    * Compares scheme and host without regard to case, and port exactly. Uri.getPort returns -1
    * when no port is written, so a URL with no explicit port and one that names the default port
    * count as different origins.
    */
   private static boolean isSameOrigin(Uri origin, Uri page)
   {
      return origin != null && page != null
         && origin.getScheme() != null && origin.getScheme().equalsIgnoreCase(page.getScheme())
         && origin.getHost() != null && origin.getHost().equalsIgnoreCase(page.getHost())
         && origin.getPort() == page.getPort();
   }

   /**
    * Plays the local copy when the status is DOWNLOADED and streams the recording otherwise. The
    * local root is the stored base path, or the helper's download directory when none is stored,
    * followed by user id and course id. CourseDecryptManager then resolves the recording's URI
    * under that root.
    */
   private void onViewRecordingClick(View view)
   {
      if (this.downloadStatus.equals("DOWNLOADED")) {
         String basePath = this.dataManager.getDownloadBasePath("");
         if (basePath.isEmpty()) {
            basePath = DownloadHelper.getDownloadDirectory(this) + "/" + applicationLevel.getUserId() + "/" + this.courseId;
         } else {
            basePath += "/" + applicationLevel.getUserId() + "/" + this.courseId;
         }
         playDownloadedVideo(CourseDecryptManager.getInstance(this.courseId, basePath).getVideoUri(recordingId), true);
      } else {
         fetchRecordingAndPlay();
      }
   }

   /**
    * Starts a new download only from a status where nothing is running or kept: empty, FAILED,
    * ERROR, CANCELLED or REMOVED. In-flight statuses such as QUEUED or DOWNLOADING are ignored,
    * and DOWNLOADED opens the delete dialog.
    */
   private void onDownloadIconClick(View view)
   {
      String status = this.downloadStatus;
      if (!status.equals("DOWNLOADED")) {
         if (status.equals("") || status.equals("FAILED") || status.equals("ERROR") || status.equals("CANCELLED") || status.equals("REMOVED")) {
            // CheckStatusTask(false) first asks the server whether the recording is ready, and
            // only its true result starts the download service.
            new CheckStatusTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
         }
      } else {
         this.showDeleteDialog();
      }
   }

   /**
    * Calls super.onBackPressed directly and so skips this class's override, which would otherwise
    * show the leave dialog again while isLive is set.
    */
   private void onLeaveConfirmed(DialogInterface dialog, int which)
   {
      dialog.dismiss();
      super.onBackPressed();
   }

   /**
    * Clears the id from the downloaded list, deletes the files and the store entry, and resets the
    * icon and label. It then reads the status back from the store so that the next icon click acts
    * on the stored value.
    */
   private void onDeleteConfirmed(DialogInterface dialog, int which)
   {
      dataManager.removeDownloadedVideoId(recordingId);
      DownloadHelper.deleteDownload(this.courseId, this.itemId, this);
      DownloadHelper.removeDownloadEntry(this.dataManager, this.courseId, this.itemId);
      this.downloadIconView.setBackgroundResource(R.drawable.stat_sys_download_anim0);
      this.viewRecordingButton.setText(applicationLevel.getLocalizedString(R.string.view_recording, "view_recording"));
      this.downloadStatus = this.getDownloadStatus(this.courseId, this.itemId);
   }

   /**
    * Runs on the UI thread when a background time update gets the session-mismatch reply.
    */
   private void logoutAndFinish()
   {
      Utility.showSecondLoginMessage(this);
      this.finish();
   }

   /**
    * Builds the post-live screen. The recording row appears only when the recording is meant to be
    * shown and is no longer in progress; otherwise the post-live message is shown. In the
    * recording branch it reloads the download status from the store before drawing the icon.
    */
   private void showPostLiveState()
   {
      this.thumbnailView.setVisibility(View.VISIBLE);
      this.timerView.setVisibility(View.VISIBLE);
      this.timerText.setVisibility(View.GONE);
      timerLabel.setText(applicationLevel.getLocalizedString(R.string.post_live_class_message, "post_live_class_message"));
      this.timerLabel.setVisibility(View.VISIBLE);
      if (showRecordingAfterLive && !recordingInProgress) {
         this.viewRecordingContainer.setVisibility(View.VISIBLE);
         // The download icon is shown only for downloadable items; viewing the recording is
         // offered either way.
         if (itemDownloadable) {
            this.downloadIconContainer.setVisibility(View.VISIBLE);
         } else {
            this.downloadIconContainer.setVisibility(View.GONE);
         }
         this.messageText.setVisibility(View.GONE);
         // This must be assigned before updateDownloadState, because that method switches on this
         // field.
         downloadStatus = getDownloadStatus(courseId, itemId);
         // -1 stands for no known progress. It is displayed only if the stored status is
         // DOWNLOADING.
         updateDownloadState(-1);
         updateDownloadIcon();
      } else {
         this.messageText.setText(postLiveMessage);
         this.viewRecordingContainer.setVisibility(View.GONE);
      }
   }

   /**
    * Asks the recording endpoint whether the video is ready and, on success, opens it in
    * ExoPlayerActivity as a remote stream. doInBackground returns a status string and
    * onPostExecute turns it into a toast, a logout or the player. The results underProcess and
    * not_completed match no branch and show nothing.
    */
   private void fetchRecordingAndPlay()
   {
      new AsyncTask<Void, Void, String>() {
         @Override
         protected String doInBackground(Void... params)
         {
            if (Utility.isNetworkConnected(LiveClassActivity.this)) {
               Map<String, String> query = new HashMap();
               HttpResponse response = null;
               try {
                  response = ApiClient.getAuthenticated("courses/" + courseId + "/liveclasses/" + itemId + "/videos/" + recordingId + "/get", query, true);
               } catch (IllegalStateException | IOException e) {
                  e.printStackTrace();
                  return "false";
               }
               // The session-mismatch body is checked before the status code, so it takes effect
               // whatever status comes with it.
               if (response.getBody().equals("Auth token do not match")) {
                  return "Auth token do not match";
               }
               if (response.getStatusCode() == 200) {
                  try {
                     JSONObject object = new JSONObject(response.getBody());
                     JSONObject resource = object.getJSONObject("galridex:resource");
                     boolean underProcessing = resource.optBoolean("galridex:underProcess", false);
                     if (underProcessing) {
                        return "underProcess";
                     }
                     // A missing completed flag counts as completed; only an explicit false is
                     // reported as not_completed.
                     boolean completed = resource.optBoolean("galridex:completed", true);
                     if (!completed) {
                        return "not_completed";
                     }
                     // These fields are written on the background thread and read in
                     // onPostExecute, which AsyncTask runs only after doInBackground has returned.
                     showRecordingAfterLive = true;
                     itemDescription = resource.optString("galridex:description", "");
                     // Session id, user id and organisation id are URL-encoded into the playlist
                     // query string. The one-argument URLEncoder.encode uses the platform default
                     // charset.
                     recordingUri = Uri.parse("https://servers.example/readerapi/courses/" + courseId + "/liveclasses/" + itemId + "/videos/" + recordingId + "/index.m3u8" +
                        "?authToken=" + URLEncoder.encode(applicationLevel.getSessionId()) +
                        "&userId=" + URLEncoder.encode(applicationLevel.getUserId()) +
                        "&orgId=" + URLEncoder.encode(applicationLevel.getOrganisationId()) +
                        "&mobile=mobile");
                     return "true";
                  } catch (JSONException e) {
                     e.printStackTrace();
                     return "false";
                  }
               } else {
                  return "false";
               }
            } else {
               return "no_internet";
            }
         }

         @Override
         protected void onPostExecute(String result)
         {
            super.onPostExecute(result);
            // Skips all UI work once the activity is finishing, because the task can outlive it.
            if (isFinishing()) {
               return;
            }
            if (result.equals("Auth token do not match")) {
               cancel(true);
               Utility.showSecondLoginMessage(LiveClassActivity.this);
               finish();
               return;
            }
            if (result.equals("false")) {
               Toast.makeText(LiveClassActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
               return;
            }
            if (result.equals("no_internet")) {
               Toast.makeText(LiveClassActivity.this, applicationLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
               return;
            }
            // Every extra here marks a streamed, non-downloaded item, and IS_COMPLETED passes on
            // the flag the screen was launched with.
            if (result.equals("true")) {
               Intent intent = new Intent(LiveClassActivity.this, ExoPlayerActivity.class);
               intent.setData(recordingUri);
               intent.putExtra("IS_ITEM_DOWNLOADED", false);
               intent.putExtra("IS_ITEM_DOWNLOADABLE", false);
               intent.putExtra("IS_DOWNLOADED", false);
               intent.putExtra("IS_COMPLETED", itemCompleted);
               intent.putExtra("COURSE_ID", courseId);
               intent.putExtra("COURSE_TYPE", "normal");
               intent.putExtra("SEEK_TO", 0L);
               intent.putExtra("ITEM_TITLE", itemTitle);
               intent.putExtra("IS_SAMPLE", false);
               intent.putExtra("ALLOW_DISCUSSION", false);
               intent.putExtra("ITEM_DESCRIPTION", itemDescription);
               intent.putExtra("INDEX", "");
               intent.putExtra("LIVE_CLASS_ITEM_ID", itemId);
               // LIVE_CLASS_ITEM_ID carries the class and ITEM_ID carries the recording.
               // playDownloadedVideo instead passes the class id as ITEM_ID.
               intent.putExtra("ITEM_ID", recordingId).setAction("com.google.android.exoplayer.demo.action.VIEW");
               startActivity(intent);
            }
         }
      }.execute(null, null, null);
   }

   /**
    * Maps the status string to an index and then the index to UI. For example, QUEUED gives 2 and
    * shows the starting-download text with the sand-timer icon, while DOWNLOADED (3) and empty (5)
    * both go through updateDownloadIcon. A status that is not listed leaves the index at -1, which
    * matches no case and changes nothing.
    */
   private void updateDownloadState(int progress)
   {
      int index = -1;
      switch (downloadStatus) {
         case "DELETED":
            index = 0;
            break;
         case "PAUSED":
            index = 1;
            break;
         case "QUEUED":
            index = 2;
            break;
         case "DOWNLOADED":
            index = 3;
            break;
         case "CANCELLED":
            index = 4;
            break;
         case "":
            index = 5;
            break;
         case "NONE":
            index = 6;
            break;
         case "ERROR":
            index = 7;
            break;
         case "PROCESSING":
            index = 8;
            break;
         case "DOWNLOADING":
            index = 9;
            break;
         case "REMOVED":
            index = 10;
            break;
         case "FAILED":
            index = 11;
            break;
      }
      switch (index) {
         // DELETED, ERROR, REMOVED and FAILED all reset the icon and label and show the generic
         // error toast.
         case 0:
         case 7:
         case 10:
         case 11:
            this.showDownloadError(this.applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
            break;
         case 1:
            this.downloadIconView.setBackgroundResource(us.zoom.videomeetings.R.drawable.exo_icon_play);
            this.downloadStatusText.setText(this.applicationLevel.getLocalizedString(R.string.download_paused, "download_paused"));
            break;
         case 2:
         // QUEUED and NONE are both shown as a download that is starting. NONE is what
         // startDownloadService writes before the service reports.
         case 6:
            this.downloadStatusLayout.setVisibility(View.VISIBLE);
            this.downloadStatusText.setText(this.applicationLevel.getLocalizedString(R.string.starting_download, "starting_download"));
            this.downloadIconView.setBackgroundResource(R.drawable.ic_timer_sand_white);
            break;
         case 3:
         case 5:
            this.updateDownloadIcon();
            break;
         case 4:
            this.showDownloadError(this.applicationLevel.getLocalizedString(R.string.download_cancelled, "download_cancelled"));
            break;
         case 8:
            this.downloadStatusLayout.setVisibility(View.VISIBLE);
            // The cast depends on this drawable being an animation list; start() makes the arrow
            // animate.
            this.downloadIconView.setBackgroundResource(android.R.drawable.stat_sys_download);
            ((AnimationDrawable) this.downloadIconView.getBackground()).start();
            this.downloadStatusText.setText(this.applicationLevel.getLocalizedString(com.paytm.pgsdk.R.string.processing, "processing"));
            break;
         case 9:
            this.downloadStatusLayout.setVisibility(View.VISIBLE);
            // DOWNLOADING shows the percentage through showDownloadProgress, which also disables
            // the icon.
            this.showDownloadProgress(progress);
      }
   }

   /**
    * Resets the icon and button label and shows the toast. downloadStatus is left unchanged, so
    * the icon click's retry check sees the failing status.
    */
   private void showDownloadError(String errorMessage)
   {
      this.downloadIconView.setBackgroundResource(R.drawable.stat_sys_download_anim0);
      this.viewRecordingButton.setText(applicationLevel.getLocalizedString(R.string.view_recording, "view_recording"));
      Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
   }

   /**
    * With progress 42 the row reads "Downloading... 42%". The icon stays disabled until
    * updateDownloadIcon runs for a later status.
    */
   private void showDownloadProgress(int progress)
   {
      this.downloadIconView.setBackgroundResource(android.R.drawable.stat_sys_download);
      ((AnimationDrawable) this.downloadIconView.getBackground()).start();
      this.downloadStatusLayout.setVisibility(View.VISIBLE);
      this.downloadStatusText.setText("Downloading... " + progress + "%");
      this.downloadIconView.setEnabled(false);
   }

   /**
    * OK is placed on the neutral button and Cancel on the negative one; only OK deletes.
    */
   private void showDeleteDialog()
   {
      new AlertDialog.Builder(this).setTitle(applicationLevel.getLocalizedString( R.string.delete_item_label, "delete_item_label"))
         .setMessage(applicationLevel.getLocalizedString(R.string.delete_course_item_alert, "delete_course_item_alert")).setCancelable(true).setNeutralButton(applicationLevel.getLocalizedString(us.zoom.core.R.string.ok, "ok"), (dialog, which) -> onDeleteConfirmed(dialog, which))
         .setNegativeButton(applicationLevel.getLocalizedString(us.zoom.core.R.string.cancel, "cancel"), (dialog, which) -> onDeleteCancelled(dialog, which)).show();
   }

   /**
    * Builds a new TimerTask for every start, because a java.util.TimerTask cannot be scheduled
    * twice. Each run posts the lastUpdateTime reset to the UI thread and then sends 60 seconds
    * from the timer thread, so the network call stays off the main thread.
    */
   public void createUpdateTimerTask()
   {
      this.updateTimerTask = new TimerTask() {
         private void refresh()
         {
            lastUpdateTime = System.currentTimeMillis();
         }

         @Override
         public void run()
         {
            LiveClassActivity.this.runOnUiThread(this::refresh);
            LiveClassActivity.this.sendTimeUpdate(60);
         }
      };
   }

   /**
    * The first run fires 60 s after start and then every 60 s after that. The baseline is reset
    * here so that a stop before the first run reports only the time since start. For example,
    * stopping after 150 s reports 60 at 60 s, 60 at 120 s and 30 on stop.
    */
   public void startUpdateTimer()
   {
      this.updateTimer = new Timer();
      this.lastUpdateTime = System.currentTimeMillis();
      this.createUpdateTimerTask();
      this.updateTimer.schedule(this.updateTimerTask, 60000L, 60000L);
   }

   /**
    * Timer.cancel drops all pending runs, and a cancelled Timer cannot be restarted, so onStart
    * builds a new one. Setting the field to null makes a second stop do nothing.
    */
   public void stopUpdateTimer()
   {
      if (this.updateTimer != null) {
         this.updateTimer.cancel();
         this.updateTimer = null;
      }
   }

   /**
    * While the class is live, back asks for confirmation first, and onLeaveConfirmed then performs
    * the real back. Outside a live class, back leaves at once.
    */
   @Override
   public void onBackPressed()
   {
      if (isLive) {
         AlertDialog dialog = new AlertDialog.Builder(this).setTitle(applicationLevel.getLocalizedString(R.string.leave_class_title, "leave_class_title")).setMessage(applicationLevel.getLocalizedString(R.string.leave_class_alert,
            "leave_class_alert")).setCancelable(true).setNeutralButton(applicationLevel.getLocalizedString(R.string.leave_class_button_label, "leave_class_button_label"),
            (dialog1, which) -> onLeaveConfirmed(dialog1, which)).setNegativeButton(applicationLevel.getLocalizedString(R.string.no, "no"), (dialog1, which) -> onDialogDismiss(dialog1, which)).create();
         // The dialog is shown before its buttons are fetched, because AlertDialog creates its
         // buttons when it is shown.
         dialog.show();
         dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
         dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
      } else {
         super.onBackPressed();
      }
   }

   /**
    * Reads the launch extras and wires up the views, the WebView and its clients, and the download
    * receiver. It then picks one screen in this order: post-live recording, recording playback,
    * countdown, live stream, stream ended, or waiting with polling. Camera and microphone
    * permissions are requested only on the paths that do not return early.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_live_class);
      // The screen is kept on from creation; onPause clears the flag and onResume sets it again.
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      this.dataManager = SessionManager.getInstance(this);
      this.applicationLevel = ApplicationLevel.getInstance();
      // FLAG_SECURE blocks screenshots and non-secure displays of the window whenever
      // applicationLevel.isReady() returns true.
      if (applicationLevel.isReady()) {
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
      }
      this.getWindow().setStatusBarColor(getResources().getColor(R.color.live_class_bg_color));
      this.webView = (WebView) this.findViewById(R.id.webview);
      Intent intent = this.getIntent();
      this.itemId = intent.getStringExtra("ITEM_ID");
      this.itemCompleted = intent.getBooleanExtra("IS_COMPLETED", false);
      this.courseId = intent.getStringExtra("COURSE_ID");
      this.itemTitle = intent.getStringExtra("ITEM_TITLE");
      String courseName = intent.getStringExtra("TITLE");
      this.timeToLive = intent.getLongExtra("TIME_TO_LIVE", 0L);
      this.preLiveMessage = intent.getStringExtra("PRE_LIVE_MESSAGE");
      this.postLiveMessage = intent.getStringExtra("POST_LIVE_MESSAGE");
      this.startDate = intent.getStringExtra("START_DATE");
      this.isLive = intent.getBooleanExtra("IS_LIVE", false);
      this.itemDownloadable = intent.getBooleanExtra("IS_ITEM_DOWNLOADABLE", false);
      this.streamEnded = intent.getBooleanExtra("IS_STREAM_ENDED", false);
      this.showRecordingAfterLive = intent.getBooleanExtra("SHOW_RECORDING2", false);
      // Defaults to true, so when the caller omits the extra the post-live screen starts without
      // the recording row until CheckStatusTask confirms the recording.
      this.recordingInProgress = intent.getBooleanExtra("IS_RECORDING_IN_PROGRESS", true);
      this.showRecording = intent.getBooleanExtra("SHOW_RECORDING", false);
      this.streamUrl = intent.getStringExtra("URL");
      // The recording id is read only in this mode; in every other mode recordingId stays null.
      if (this.showRecordingAfterLive) {
         this.recordingId = intent.getStringExtra("RECORDING_ID");
      }
      this.timerText = (TextView) this.findViewById(R.id.timer_text);
      this.messageText = (TextView) this.findViewById(R.id.message_text);
      this.downloadStatusText = (TextView) this.findViewById(R.id.download_status);
      this.timerLabel = (TextView) this.findViewById(R.id.timer_label);
      this.timerView = (LinearLayout) this.findViewById(R.id.timer_view);
      this.thumbnailView = (ImageView) this.findViewById(R.id.thumbnail);
      this.viewRecordingButton = (Button) this.findViewById(R.id.view_recording_button);
      this.viewRecordingContainer = (LinearLayout) this.findViewById(R.id.view_recording_container);
      this.downloadStatusLayout = (LinearLayout) this.findViewById(R.id.download_status_layout);
      this.downloadIconView = (ImageView) this.findViewById(R.id.download_recording);
      this.downloadIconContainer = (FrameLayout) this.findViewById(R.id.download_icon_container);
      // Registered before any branch can return, so progress broadcasts reach every screen.
      // onDestroy unregisters it.
      LocalBroadcastManager.getInstance(this).registerReceiver(this.downloadProgressReceiver, new IntentFilter("PUBLISH_LIVE_CLASS_DOWNLOAD_PROGRESS"));
      // After recreation the saved flags override the extras, so a class that went live or ended
      // while it was open keeps that state. streamUrl and the messages are not saved here and come
      // from the extras again.
      if (savedInstanceState != null) {
         this.isLive = savedInstanceState.getBoolean("is_live");
         this.streamEnded = savedInstanceState.getBoolean("is_stream_ended");
         this.showRecordingAfterLive = savedInstanceState.getBoolean("SHOW_RECORDING2");
         this.showRecording = savedInstanceState.getBoolean("SHOW_RECORDING");
         this.timeToLive = savedInstanceState.getLong("time_to_live");
      }
      // The class page needs JavaScript and DOM storage. No-cache mode makes every load go to the
      // network.
      WebSettings settings = this.webView.getSettings();
      settings.setDefaultTextEncodingName("UTF-8");
      settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
      settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
      settings.setJavaScriptEnabled(true);
      settings.setAllowFileAccess(true);
      settings.setAllowFileAccessFromFileURLs(true);
      settings.setLoadsImagesAutomatically(true);
      settings.setDomStorageEnabled(true);
      settings.setAppCacheEnabled(true);
      settings.setUseWideViewPort(true);
      settings.setLoadWithOverviewMode(true);
      settings.setBuiltInZoomControls(true);
      settings.setDisplayZoomControls(false);
      // Lets the stream's media start without a tap.
      settings.setMediaPlaybackRequiresUserGesture(false);
      settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.setAcceptCookie(true);
      // Third-party cookies are allowed for this WebView so that embedded content from other hosts
      // can keep its session.
      cookieManager.setAcceptThirdPartyCookies(this.webView, true);
      this.webView.setWebChromeClient(new WebChromeClient() {

         // Undoes onShowCustomView: it removes the fullscreen view from the decor and restores the
         // background, the system UI flags and the orientation saved there. It then notifies the
         // WebView through the saved callback and clears it.
         @Override
         public void onHideCustomView()
         {
            ((FrameLayout) getWindow().getDecorView()).removeView(customView);
            customView = null;
            getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.live_class_bg_color));
            getWindow().getDecorView().setSystemUiVisibility(originalSystemUiVisibility);
            setRequestedOrientation(originalOrientation);
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
         }

         @Override
         public void onPermissionRequest(PermissionRequest request)
         {
            // Denies any page permission request whose origin differs from the stream URL in
            // scheme, host or port, and otherwise grants every requested resource. For an audio
            // request it also asks the OS for RECORD_AUDIO, using request code 101, when the app
            // does not hold it yet.
            if (streamUrl == null || !isSameOrigin(request.getOrigin(), Uri.parse(streamUrl))) {
               request.deny();
               return;
            }
            request.grant(request.getResources());
            String[] resources = request.getResources();
            for (String resource : resources) {
               switch (resource) {
                  case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
                     requestPermissionIfNeeded(request.getOrigin().toString(), Manifest.permission.RECORD_AUDIO, 101);
                     break;
               }
            }
         }

         @Override
         public void onShowCustomView(View view, CustomViewCallback callback)
         {
            // A second show request while a view is already up hides the current view instead of
            // stacking another one.
            if (customView != null) {
               onHideCustomView();
               return;
            } else {
               customView = view;
               // The current flags and orientation are saved before anything changes, because
               // onHideCustomView restores exactly these values.
               originalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
               originalOrientation = getRequestedOrientation();
               customViewCallback = callback;
               ((FrameLayout) getWindow().getDecorView()).addView(customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
               // The two flags are separate bits, so adding them gives the same result as OR-ing
               // them.
               getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE + View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
         }

      });
      this.webView.setWebViewClient(new WebViewClient() {

         private void showPostLive()
         {
            showPostLiveState();
         }

         @Override
         public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
         {
            String url = request.getUrl().toString();
            // In recording mode, every request except inline HTML, index.html and resources/ paths
            // is fetched again with session parameters added. For other hosts
            // buildAuthenticatedResponse returns null, and the WebView then loads them itself.
            // Outside recording mode, a URL that contains meetingEnded switches the screen to the
            // post-live state.
            if (showRecording && !url.contains("data:text/html") && !url.contains("index.html") && !url.contains("resources/") ) {
               return buildAuthenticatedResponse(url);
            } else {
               if (url.contains("meetingEnded")) {
                  // shouldInterceptRequest is called on a background thread, so the screen change
                  // is posted to the UI thread.
                  runOnUiThread(this::showPostLive);
               }
               return super.shouldInterceptRequest(view, request);
            }
         }
      });

      // Glide shows the placeholder until the cover loads and then cross-fades to it.
      RequestBuilder requestBuilder = Glide.with(this).load("https://servers.example/readerapi/videos/" + itemId + "/cover").placeholder(R.drawable.bg_course_cover);
      requestBuilder.transition(DrawableTransitionOptions.withCrossFade()).into(this.thumbnailView);
      // Post-live recording mode. When the recording is still being prepared,
      // CheckStatusTask(true) checks once and redraws the screen only if the result is true.
      if (this.showRecordingAfterLive) {
         this.showPostLiveState();
         if (recordingInProgress) {
            new CheckStatusTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
         }
         return;
      }
      // Recording playback hides all overlay views and loads streamUrl straight away.
      if (this.showRecording) {
         this.timerView.setVisibility(View.GONE);
         this.timerLabel.setVisibility(View.GONE);
         this.timerText.setVisibility(View.GONE);
         this.messageText.setVisibility(View.GONE);
         this.thumbnailView.setVisibility(View.GONE);
         this.viewRecordingContainer.setVisibility(View.GONE);
         this.webView.loadUrl(this.streamUrl);
         return;
      } else if (this.timeToLive > 0L) {
         this.thumbnailView.setVisibility(View.VISIBLE);
         this.timerView.setVisibility(View.VISIBLE);
         this.timerLabel.setVisibility(View.VISIBLE);
         this.messageText.setVisibility(View.VISIBLE);
         this.viewRecordingContainer.setVisibility(View.GONE);
         // More than 86400 seconds, one day, shows the start date instead of a running timer,
         // because the countdown shows hours modulo 24. For example, 90000 s shows the date, while
         // 3600 s starts the countdown at 01h:00m:00s.
         if (timeToLive > 86400) {
            this.timerLabel.setText(applicationLevel.getLocalizedFormat(R.string.live_class_timer_label, "live_class_timer_label", startDate));
            this.timerText.setVisibility(View.GONE);
         } else {
            timerLabel.setText(applicationLevel.getLocalizedString(R.string.time_to_go_live, "time_to_go_live"));
            this.timerText.setVisibility(View.VISIBLE);
            this.startCountdown();
         }
         this.messageText.setText(this.preLiveMessage);
      } else if (isLive) {
         this.timerView.setVisibility(View.GONE);
         this.timerLabel.setVisibility(View.GONE);
         this.timerText.setVisibility(View.GONE);
         this.messageText.setVisibility(View.GONE);
         this.thumbnailView.setVisibility(View.GONE);
         this.viewRecordingContainer.setVisibility(View.GONE);
         this.webView.loadUrl(this.streamUrl);
         if (applicationLevel.isAnalyticsEnabled()) {
            Analytics.with(this).track("live_class_attended",
               new Properties().putValue("courseId", courseId).putValue("courseName", courseName).putValue("liveClassId", itemId).putValue("liveClassName", itemTitle));
         }
      } else if (this.streamEnded) {
         this.showPostLiveState();
      } else {
         this.thumbnailView.setVisibility(View.VISIBLE);
         this.timerView.setVisibility(View.VISIBLE);
         this.timerText.setVisibility(View.GONE);
         this.viewRecordingContainer.setVisibility(View.GONE);
         this.timerLabel.setText(applicationLevel.getLocalizedString(R.string.pre_live_class_message, "pre_live_class_message"));
         this.timerLabel.setVisibility(View.VISIBLE);
         this.messageText.setText(this.preLiveMessage);
         (new Handler()).postDelayed(this::fetchLiveClassStatus, 5000L);
      }
      String[] perms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
      if (!Utility.hasPermissions(this, perms)) {
         int PERMISSION_ALL = 1;
         ActivityCompat.requestPermissions(this, perms, PERMISSION_ALL);
      }
   }

   /**
    * Does nothing when the permission is already granted. When the system says a rationale should
    * be shown, it only shows a toast with that literal text and makes no request; otherwise it
    * requests the permission with the given code, and the result comes back through the activity's
    * permission callback.
    */
   public void requestPermissionIfNeeded(String origin, String permission, final int requestCode)
   {
      if (ContextCompat.checkSelfPermission(getApplicationContext(),
         permission) != PackageManager.PERMISSION_GRANTED) {
         // Check Information about required dialog information to user
         if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            Toast.makeText(this, "shouldShowRequestPermissionRationale", Toast.LENGTH_LONG).show();
         } else {
            // This else part be executed when permission will not granted or checked Don't ask again checkbox
            ActivityCompat.requestPermissions(this, new String[]{permission},
               requestCode);
         }
      }
   }

   /**
    * Stops the minute timer and the countdown so that neither touches views after destruction, and
    * unregisters the receiver added in onCreate.
    */
   @Override
   public void onDestroy()
   {
      super.onDestroy();
      this.stopUpdateTimer();
      if (this.countDownTimer != null) {
         this.countDownTimer.cancel();
         this.countDownTimer = null;
      }
      LocalBroadcastManager.getInstance(this).unregisterReceiver(this.downloadProgressReceiver);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      if (item.getItemId() == android.R.id.home) {
         this.onBackPressed();
         return true;
      } else {
         return super.onOptionsItemSelected(item);
      }
   }

   /**
    * Replaces the live or recording page with a bundled loading page while paused, so the stream's
    * page is unloaded; onResume loads streamUrl again. The post-live screen is left alone.
    */
   @Override
   public void onPause()
   {
      super.onPause();
      this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      if (this.showRecordingAfterLive) {
         return;
      }
      if (this.isLive || this.showRecording) {
         this.webView.loadUrl("file:///android_asset/loading.html");
      }
   }

   /**
    * Restores the WebView's history and page state saved in onSaveInstanceState.
    */
   @Override
   protected void onRestoreInstanceState(Bundle state)
   {
      super.onRestoreInstanceState(state);
      this.webView.restoreState(state);
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      if (this.showRecordingAfterLive) {
         return;
      }
      if (this.isLive || this.showRecording) {
         this.webView.loadUrl(this.streamUrl);
      }
   }

   /**
    * Saves the mode flags and the seconds left under the same keys that onCreate reads back.
    */
   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      this.webView.saveState(outState);
      outState.putLong("time_to_live", this.timeToLive);
      outState.putBoolean("is_live", this.isLive);
      outState.putBoolean("SHOW_RECORDING", this.showRecording);
      outState.putBoolean("SHOW_RECORDING2", this.showRecordingAfterLive);
      outState.putBoolean("is_stream_ended", this.streamEnded);
   }

   /**
    * Each start gets a new Timer with a new baseline, matching the stop in onStop.
    */
   @Override
   public void onStart()
   {
      super.onStart();
      this.startUpdateTimer();
   }

   /**
    * Reports the seconds since the last minute tick first and only then stops the timer, so that
    * partial minute is not lost.
    */
   @Override
   public void onStop()
   {
      super.onStop();
      this.sendTimeUpdateOnStop();
      this.stopUpdateTimer();
   }

   /**
    * Writes NONE with progress -1 to the store before starting the service, so the status reads as
    * pending until the service reports. Files go under download directory / user id / course id /
    * item id, and the extras repeat this screen's launch state together with ITEM_TYPE liveclass.
    */
   private void startDownloadService()
   {
      DownloadHelper.updateDownloadEntry(this.dataManager, this.courseId, this.itemId, "NONE", -1);
      String base = DownloadHelper.getDownloadDirectory(this) + "/" + applicationLevel.getUserId() + "/" + this.courseId + "/" + this.itemId;
      // The download URL's query carries the install id, the organisation, the user, the session
      // and apiVersion=2, with the last three values URL-encoded.
      String downloadUrl =
         "https://servers.example/readerapi" + "/" + "courses" + "/" + this.courseId + "/" + "videos" + "/" + this.itemId + "/download/v1" + "?deviceId=" + Utility.getInstallId(this) + "&orgId=" + URLEncoder.encode(applicationLevel.getOrganisationId()) +
            "&userId=" + URLEncoder.encode(applicationLevel.getUserId()) + "&authToken=" + URLEncoder.encode(applicationLevel.getSessionId()) + "&mobile=mobile" + "&apiVersion=2";
      Intent intent = new Intent(this, DownloadService.class);
      intent.putExtra("COURSE_ID", this.courseId);
      intent.putExtra("ITEM_ID", this.itemId);
      intent.putExtra("COURSE_PATH", base);
      intent.putExtra("DOWNLOAD_URL", downloadUrl);
      intent.putExtra("URL", streamUrl);
      intent.putExtra("COURSE_TYPE", "normal");
      intent.putExtra("ITEM_TITLE", this.itemTitle);
      intent.putExtra("TIME_TO_LIVE", timeToLive);
      intent.putExtra("IS_LIVE", isLive);
      intent.putExtra("SHOW_RECORDING", showRecording);
      intent.putExtra("SHOW_RECORDING2", showRecordingAfterLive);
      intent.putExtra("RECORDING_ID", recordingId);
      intent.putExtra("IS_STREAM_ENDED", streamEnded);
      intent.putExtra("PRE_LIVE_MESSAGE", preLiveMessage);
      intent.putExtra("POST_LIVE_MESSAGE", postLiveMessage);
      intent.putExtra("START_DATE", startDate);
      intent.putExtra("ITEM_TYPE", "liveclass");
      this.startService(intent);
   }

   /**
    * timeToLive is in seconds and CountDownTimer works in milliseconds, with one tick per second.
    * For example, 3600 becomes 3,600,000 ms.
    */
   private void startCountdown()
   {
      this.countDownTimer = new LiveCountDownTimer(timeToLive * 1000L, 1000);
      this.countDownTimer.start();
   }

   /**
    * Picks the icon from the status: empty shows the plain download icon, DOWNLOADED shows the
    * complete icon, and anything else shows the sand timer. It then hides the progress row,
    * enables both controls and attaches their click listeners; no other method attaches them.
    */
   private void updateDownloadIcon()
   {
      if (downloadStatus.isEmpty()) {
         downloadIconView.setBackgroundResource(R.drawable.stat_sys_download_anim0);
      } else if (downloadStatus.equals("DOWNLOADED")) {
         downloadIconView.setBackgroundResource(R.drawable.ic_stat_download_complete);
      } else {
         downloadIconView.setBackgroundResource(R.drawable.ic_timer_sand_white);
      }
      downloadStatusLayout.setVisibility(View.GONE);
      downloadIconView.setEnabled(true);
      viewRecordingButton.setEnabled(true);
      viewRecordingButton.setText(applicationLevel.getLocalizedString(R.string.view_recording, "view_recording"));
      viewRecordingButton.setOnClickListener(this::onViewRecordingClick);
      downloadIconView.setOnClickListener(this::onDownloadIconClick);
   }

   /**
    * Polls the class endpoint and copies the reply into the shared mode fields. On success, a live
    * class loads the stream, an ended class shows the post-live text, and otherwise the waiting
    * text is shown and another poll is scheduled in 5 s. A failure, no network or a session
    * mismatch ends the polling.
    */
   private void fetchLiveClassStatus()
   {
      new AsyncTask<Void, Void, String>() {

         String errorMessage;

         // Each retry starts a new AsyncTask, because one AsyncTask instance can run only once.
         private void retry()
         {
            fetchLiveClassStatus();
         }

         @Override
         protected String doInBackground(Void... params)
         {
            if (Utility.isNetworkConnected(LiveClassActivity.this)) {
               HttpResponse response;
               Map<String, String> query = new HashMap<>();
               try {
                  response = ApiClient.getAuthenticated("v1/courses/" + courseId + "/liveclasses/" + itemId + "/get", query, true);
               } catch (IllegalStateException | IOException e) {
                  e.printStackTrace();
                  return "false";
               }
               if (response.getBody().equals("Auth token do not match")) {
                  return "Auth token do not match";
               }
               if (response.getStatusCode() == 200) {
                  try {
                     JSONObject object = new JSONObject((response.getBody()));
                     JSONObject resource = object.getJSONObject("galridex:resource");
                     // secondsTillLive and url come from the top-level object and the rest from
                     // the nested resource object. These writes happen on the background thread
                     // before onPostExecute reads them.
                     timeToLive = object.optLong("secondsTillLive", 0);
                     streamUrl = object.optString("url", "");
                     preLiveMessage = resource.optString("galridex:preClassMessage", "");
                     postLiveMessage = resource.optString("galridex:postClassMessage", "");
                     isLive = resource.optBoolean("galridex:isLive", false);
                     // When the error field is absent, the localized pre-live text is used. A
                     // field that is present but empty is handled in onPostExecute.
                     errorMessage = resource.optString("error", applicationLevel.getLocalizedString(R.string.pre_live_class_message, "pre_live_class_message"));
                     streamEnded = resource.optBoolean("galridex:streamEnded", false);
                  } catch (JSONException e) {
                     e.printStackTrace();
                     return "false";
                  }
                  return "true";
               } else {
                  return "false";
               }
            }
            return "no_internet";
         }

         @Override
         protected void onPostExecute(String result)
         {
            super.onPostExecute(result);
            if (isFinishing()) {
               return;
            }
            if (result.equals("Auth token do not match")) {
               cancel(true);
               Utility.showSecondLoginMessage(LiveClassActivity.this);
               finish();
               return;
            }
            if (result.equals("false")) {
               Toast.makeText(LiveClassActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
               return;
            }
            if (result.equals("no_internet")) {
               Toast.makeText(LiveClassActivity.this, applicationLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
               return;
            }
            if (result.equals("true")) {
               // The live branch clears the overlays and loads the new streamUrl. No further poll
               // is scheduled.
               if (isLive) {
                  CourseTocActivity2.resumeReload = true;
                  timerView.setVisibility(View.GONE);
                  timerLabel.setVisibility(View.GONE);
                  timerText.setVisibility(View.GONE);
                  messageText.setVisibility(View.GONE);
                  thumbnailView.setVisibility(View.GONE);
                  webView.loadUrl(streamUrl);
                  return;
               } else if (streamEnded) {
                  CourseTocActivity2.resumeReload = true;
                  thumbnailView.setVisibility(View.VISIBLE);
                  timerView.setVisibility(View.VISIBLE);
                  timerText.setVisibility(View.GONE);
                  timerLabel.setText(applicationLevel.getLocalizedString(R.string.post_live_class_message, "post_live_class_message"));
                  timerLabel.setVisibility(View.VISIBLE);
                  messageText.setText(postLiveMessage);
                  return;
               }
               thumbnailView.setVisibility(View.VISIBLE);
               timerView.setVisibility(View.VISIBLE);
               timerText.setVisibility(View.GONE);
               // A non-empty server message replaces the default waiting label.
               if (errorMessage != null && !errorMessage.isEmpty()) {
                  timerLabel.setText(errorMessage);
               } else {
                  timerLabel.setText(applicationLevel.getLocalizedString(R.string.pre_live_class_message, "pre_live_class_message"));
               }
               timerLabel.setVisibility(View.VISIBLE);
               messageText.setText(preLiveMessage);
               // Poll again until the class goes live or ends
               (new Handler()).postDelayed(this::retry, 5000L);
            }
         }
      }.execute(null, null, null);
   }

   /**
    * A null URI means nothing was resolved locally, and the method stops with the error toast. The
    * extras mark the item as downloaded and downloadable, allow discussion, pass the watermark
    * flag and use the class id as ITEM_ID.
    */
   private void playDownloadedVideo(Uri uri, boolean allowWaterMark)
   {
      if (uri == null) {
         Toast.makeText(this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
         return;
      }
      Intent intent = new Intent(this, ExoPlayerActivity.class);
      intent.setData(uri);
      intent.putExtra("IS_ITEM_DOWNLOADED", true);
      intent.putExtra("IS_ITEM_DOWNLOADABLE", true);
      intent.putExtra("IS_DOWNLOADED", false);
      intent.putExtra("IS_COMPLETED", false);
      intent.putExtra("COURSE_ID", this.courseId);
      intent.putExtra("COURSE_TYPE", "normal");
      intent.putExtra("SEEK_TO", 0L);
      intent.putExtra("ITEM_TITLE", this.itemTitle);
      intent.putExtra("IS_SAMPLE", false);
      intent.putExtra("ALLOW_DISCUSSION", true);
      intent.putExtra("ITEM_DESCRIPTION", this.itemDescription);
      intent.putExtra("ALLOW_WATER_MARK", allowWaterMark);
      intent.putExtra("INDEX", "disable");
      intent.putExtra("ITEM_ID", this.itemId).setAction("com.google.android.exoplayer.demo.action.VIEW");
      this.startActivity(intent);
   }

   // Reports the watched time in seconds; runs on a background thread
   private void sendTimeUpdate(int time)
   {
      // Any exception leaves response null, and the update is then dropped without notice. Only
      // the session-mismatch reply leads to action, a logout posted to the UI thread, because this
      // method runs off the main thread.
      HttpResponse response = null;
      Map<String, String> requestParams = new HashMap<>();
      requestParams.put("itemId", this.itemId);
      requestParams.put("time", String.valueOf(time));
      requestParams.put("apiVersion", "2");
      try {
         response = ApiClient.post("/courses/" + this.courseId + "/time/update", requestParams);
      } catch (Exception e) {
         e.printStackTrace();
      }
      if (response != null && response.getBody().equals("Auth token do not match")) {
         this.runOnUiThread(this::logoutAndFinish);
      }
   }

   /**
    * Runs on the thread pool because onStop is called on the main thread. Integer division
    * truncates: 59,999 ms since the last tick reports 59 seconds.
    */
   private void sendTimeUpdateOnStop()
   {
      (new AsyncTask<Void, Void, Void>() {
         @Override
         protected Void doInBackground(Void... params)
         {
            long currentTime = System.currentTimeMillis();
            sendTimeUpdate((int) ((currentTime - lastUpdateTime) / 1000));
            return null;
         }
      }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
   }

   /**
    * The store holds one JSON object keyed courseId-itemId, each value with a status field. For
    * example, key c1-i9 with status QUEUED returns QUEUED. An empty store, a missing key, a
    * missing status or malformed JSON returns the empty string, which the UI treats as not
    * downloaded.
    */
   private String getDownloadStatus(String courseId, String itemId)
   {
      String downloads = this.dataManager.getLiveClassDownloadJson();
      if (downloads.isEmpty()) {
         return "";
      } else {
         try {
            JSONObject downloadJsonObject = new JSONObject(downloads);
            String key = courseId + "-" + itemId;
            if (downloadJsonObject.has(key)) {
               JSONObject recordingJsonObject = downloadJsonObject.getJSONObject(key);
               return recordingJsonObject.getString("status");
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }
         return "";
      }
   }

   /**
    * Runs the same readiness check as fetchRecordingAndPlay for two callers. With refreshPostLive
    * true it only redraws the post-live screen when the recording is ready and ignores every other
    * result. With false it starts the download on true and otherwise shows the toast that matches
    * the result.
    */
   private class CheckStatusTask extends AsyncTask<String, Void, String>
   {
      boolean refreshPostLive;

      CheckStatusTask(boolean refresh)
      {
         this.refreshPostLive = refresh;
      }

      @Override
      protected String doInBackground(String... params)
      {
         if (!Utility.isNetworkConnected(LiveClassActivity.this)) {
            return "no_internet";
         }

         // Starts from a response with an empty body, so the object tested below is not null even
         // when the request throws.
         HttpResponse response = new HttpResponse("", Utility.retryCount);
         Map<String, String> query = new HashMap();
         try {
            response = ApiClient.getAuthenticated("courses/" + courseId + "/liveclasses/" + itemId + "/videos/" + recordingId + "/get", query, true);
         } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
         }
         // The mismatch body is checked before the status code, as in the other requests.
         if (response.getBody().equals("Auth token do not match")) {
            return "Auth token do not match";
         }
         if (response.getStatusCode() == 200) {
            try {
               JSONObject object = new JSONObject(response.getBody());
               JSONObject resource = object.getJSONObject("galridex:resource");
               boolean underProcessing = resource.optBoolean("galridex:underProcess", false);
               if (underProcessing) {
                  return "underProcess";
               }
               boolean completed = resource.optBoolean("galridex:completed", true);
               if (!completed) {
                  return "not_completed";
               }
               return "true";
            } catch (JSONException e) {
               e.printStackTrace();
               return "false";
            }
         } else {
            return "false";
         }
      }

      @Override
      protected void onPostExecute(String result)
      {
         super.onPostExecute(result);
         // The refresh caller clears recordingInProgress only on a ready result, and then
         // showPostLiveState can show the recording row.
         if (refreshPostLive) {
            if (result.equalsIgnoreCase("true")) {
               recordingInProgress = false;
               showPostLiveState();
            }
            return;
         }
         Toast t;
         switch (result) {
            // In this task a session mismatch shows the generic error toast and does not log out.
            case "Auth token do not match":
               cancel(true);
               t = Toast.makeText(LiveClassActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT);
               break;
            case "false":
               t = Toast.makeText(LiveClassActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT);
               break;
            case "no_internet":
               t = Toast.makeText(LiveClassActivity.this, applicationLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT);
               break;
            case "true":
               startDownloadService();
               return;
            case "underProcess":
               t = Toast.makeText(LiveClassActivity.this, applicationLevel.getLocalizedString(R.string.video_in_process_error, "video_in_process_error"), Toast.LENGTH_LONG);
               break;
            case "not_completed":
               t = Toast.makeText(LiveClassActivity.this, applicationLevel.getLocalizedString(R.string.video_processing_failed_error, "video_processing_failed_error"), Toast.LENGTH_LONG);
               break;
            // Any other result shows nothing.
            default:
               return;
         }
         t.show();
      }
   }

   private class LiveCountDownTimer extends CountDownTimer
   {
      private LiveCountDownTimer(long millisInFuture, long countDownInterval)
      {
         super(millisInFuture, countDownInterval);
      }

      @Override
      public void onFinish()
      {
         CourseTocActivity2.resumeReload = true;
         thumbnailView.setVisibility(View.VISIBLE);
         timerLabel.setVisibility(View.GONE);
         timerText.setVisibility(View.GONE);
         messageText.setVisibility(View.VISIBLE);
         fetchLiveClassStatus();
      }

      @Override
      public void onTick(long millisUntilFinished)
      {
         // Splits the remaining milliseconds into h:m:s, with each part padded to two digits. For
         // example, 3,725,000 ms gives 1 h, 2 m and 5 s, shown as 01h:02m:05s. Hours wrap at 24,
         // and onCreate starts the countdown only for at most 86400 seconds.
         int seconds = (int) (millisUntilFinished / 1000) % 60 ;
         String secondsString = "" + seconds;
         int minutes = (int) ((millisUntilFinished / (1000*60)) % 60);
         String minutesString = "" + minutes;
         int hours   = (int) ((millisUntilFinished / (1000*60*60)) % 24);
         String hoursString = hours + "";
         if (seconds<10) secondsString   = "0" + seconds;
         if (minutes<10) minutesString   = "0" + minutes;
         if (hours == 0) hoursString = "00"; else
         if (hours<10)   hoursString     = "0" + hours;
         // Keeps timeToLive in step with the display, so that onSaveInstanceState saves the
         // seconds really left.
         timeToLive -= 1;
         timerText.setText(hoursString + "h:" + minutesString + "m:" + secondsString + "s");
      }
   }

   // Appends the session credentials to requests aimed at the reader API host
   private WebResourceResponse buildAuthenticatedResponse(String url)
   {
      // Removing /readerapi leaves the bare host root, so URLs anywhere on that host qualify, not
      // only those under the API path.
      String hostname = "https://servers.example/readerapi/".replace("/readerapi", "");
      String authenticatedUrl = null;
      if (url.startsWith("https://servers.example/readerapi/") || url.startsWith(hostname)) {
         // Parameters are appended after & when the URL already has a query; otherwise ? starts
         // one.
         if (url.contains("?")) {
            authenticatedUrl = url
               + "&authToken=" + URLEncoder.encode(applicationLevel.getSessionId())
               + "&userId=" + URLEncoder.encode(applicationLevel.getUserId())
               + "&orgId=" + URLEncoder.encode(applicationLevel.getOrganisationId())
               + "&mobile=mobile"
            ;
         } else {
            authenticatedUrl = url
               + "?authToken=" + URLEncoder.encode(applicationLevel.getSessionId())
               + "&userId=" + URLEncoder.encode(applicationLevel.getUserId())
               + "&orgId=" + URLEncoder.encode(applicationLevel.getOrganisationId())
               + "&mobile=mobile"
            ;
         }
      } else {
         // The WebView loads other hosts' resources itself, without the session
         return null;
      }
      // Opens the authenticated URL through ApiClient and wraps the stream with a MIME type chosen
      // from the URL. An IOException leaves the stream null.
      InputStream is = null;
      try {
         URL u = new URL(authenticatedUrl);
         is = ApiClient.openStream(u);
      } catch (IOException e) {
         e.printStackTrace();
      }
      return new WebResourceResponse(Utility.getMimeType(authenticatedUrl), "UTF-8", is);
   }

   /**
    * Accepts only broadcasts for this course and item. It takes the status from STATUS and the
    * progress from PROGRESS, using 0 when that is absent, and redraws through updateDownloadState.
    */
   private BroadcastReceiver downloadProgressReceiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent)
      {
         String recordingCourseId = intent.getStringExtra("COURSE_ID");
         String recordingId = intent.getStringExtra("ITEM_ID");
         // This screen's ids are the receivers of equals, so a broadcast without COURSE_ID or
         // ITEM_ID just fails the match.
         if (LiveClassActivity.this.courseId.equals(recordingCourseId) && LiveClassActivity.this.itemId.equals(recordingId)) {
            int progress = intent.getIntExtra("PROGRESS", 0);
            downloadStatus = intent.getStringExtra("STATUS");
            updateDownloadState(progress);
         }
      }
   };
}
