/*
 * Shows one course assignment and lets the learner submit work for it. A background load fetches
 * the assignment and, when it has one, its review report. Rendering then shows the instructions, a
 * template download button, and an upload or review section chosen by the report status. A file
 * picked through the system chooser is stored in the selected-file fields, which the multipart
 * upload task reads, and a successful submission reloads the assignment. Time on the screen is
 * posted to the server every 60 seconds and again on pause, and next/prev taps are sent as local
 * broadcasts before the activity finishes.
 */
package com.galridex.reader.activity;

import app.adapters.AssignmentHistoryAdapter;

import app.network.ApiClient;
import app.network.HttpResponse;

import app.util.SessionManager;
import app.util.Utility;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.AssignmentEntity;
import com.galridex.reader.entities.AssignmentHistoryEntity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseAssignmentActivity extends AppCompatActivity implements AssignmentHistoryAdapter.AssignmentActionListener {

  private TextView instructionLabel;
  private TextView uploadLabel;
  private TextView historyLabel;
  private TextView uploadProgressText;
  private TextView sizeWarningText;
  private CardView instructionCard;
  private CardView uploadCard;
  private CardView historyCard;
  private Button downloadButton;
  private Button uploadButton;
  private Button submitButton;
  private RecyclerView historyRecyclerView;
  private ProgressBar progressBar;
  private ProgressBar uploadProgressBar;
  private NestedScrollView mainContainer;
  private WebView instructorWebView;
  private LinearLayout uploadContainer;
  private TextView tagText;
  private TextView confirmationMessage;
  /**
   * Set by onActivityResult and cleared by onClearFileClicked; while it is non-null, a submit goes
   * through the upload path.
   */
  private Uri selectedFileUri;
  private ApplicationLevel app;
  private LoadAssignmentTask loadTask;
  private UploadFileTask uploadTask;
  private DownloadTemplateTask downloadTask;
  /**
   * Each of these task fields holds only the latest instance, so a new request can cancel the one
   * still running.
   */
  private SaveNotesTask saveNotesTask;

  private String itemId = "";
  private String courseId = "";
  private String selectedFileName;
  private EditText noteInput;
  /**
   * Sample mode uses the preview endpoints, disables every submission control, and skips time
   * tracking and completion marking.
   */
  private boolean isSample;
  /**
   * True from the upload task's onPreExecute until its onPostExecute; while it is true, the
   * selected file cannot be cleared.
   */
  private boolean isUploading = false;
  /**
   * Set by onSubmitClicked when the note box has text, so a successful upload is followed by
   * saving the notes with addToLast true.
   */
  private boolean notesPending = false;
  /**
   * Comes from the launching intent; once true, leaving with next never marks the item completed
   * again.
   */
  private boolean isCompleted = false;
  /**
   * A copy of selectedFileSize taken on the UI thread in onPreExecute and used as the denominator
   * for upload progress.
   */
  private long uploadTotalBytes;
  private AssignmentEntity assignment;
  /**
   * Start of the span not yet reported; the timer tick and startTimer reset it, and saveTimeSpent
   * measures from it.
   */
  long sessionStartTime = System.currentTimeMillis();
  Timer timer;
  TimerTask timerTask;
  /**
   * Size in bytes read from the picked document's SIZE column; -1 after the selection is cleared.
   */
  private long selectedFileSize;

  /**
   * The chooser result comes back to onActivityResult, which acts only on request code 1234.
   */
  private void chooseFile() {
    startActivityForResult(Intent.createChooser(Utility.createFilePickerIntent(), "Select a file"), 1234);
  }

  /**
   * Used both for a rejected report and for an assignment with no report. It resets the section to
   * an empty editable form, hiding any confirmation text.
   */
  private void showUploadSection() {
    sizeWarningText.setText(app.getLocalizedString(R.string.assignment_upload_hint, "assignment_upload_hint"));
    sizeWarningText.setVisibility(View.VISIBLE);
    noteInput.setVisibility(View.VISIBLE);
    confirmationMessage.setVisibility(View.GONE);
    uploadCard.setVisibility(View.VISIBLE);
    uploadLabel.setVisibility(View.VISIBLE);
    uploadContainer.setVisibility(View.VISIBLE);
    // INVISIBLE rather than GONE keeps the progress views' space in the layout, so the form does
    // not jump when an upload starts.
    uploadProgressBar.setVisibility(View.INVISIBLE);
    uploadProgressText.setVisibility(View.INVISIBLE);
    submitButton.setVisibility(View.VISIBLE);
    // In sample mode the form is shown but inert, and the dimmed buttons signal that it is
    // disabled.
    if (isSample) {
      noteInput.setEnabled(false);
      uploadCard.setEnabled(false);
      submitButton.setEnabled(false);
      uploadButton.setEnabled(false);
      uploadButton.setAlpha(0.5f);
      submitButton.setAlpha(0.5f);
    }
  }

  private void onNextClicked(View v) {
    boolean complete = false;
    // Completion is recorded locally only when the item is not yet completed, this is not a
    // sample, and a report exists whose status is "reviewed" in any letter case.
    if (!isCompleted && !isSample && assignment != null && assignment.isReport() && assignment.getStatus().equalsIgnoreCase("reviewed")) {
      complete = true;
      SessionManager.getInstance(CourseAssignmentActivity.this).markItemCompleted(courseId,itemId);
    }
    // The completion result travels as ENABLE_NEXT_ITEM, so the receiver can unlock the next item
    // only after a reviewed submission.
    broadcastOpenItem(itemId, "next", complete);
    // The timer is stopped before finishing, so no 60-second tick fires after the user has moved
    // on.
    stopTimer();
    finish();
  }

  private void onPrevClicked(View v) {
    broadcastOpenItem(itemId, "prev", false);
    stopTimer();
    finish();
  }

  private void onClearFileClicked(View v) {
    // While an upload runs, the selection is left alone, because the running task still reads the
    // same URI, name and size.
    if (isUploading) return;
    tagText.setText("");
    findViewById(R.id.removable_tag).setVisibility(View.GONE);
    uploadButton.setVisibility(View.VISIBLE);
    selectedFileUri = null;
    selectedFileName = null;
    selectedFileSize = -1;
  }

  /**
   * There are four cases. With no notes and no file, only a toast is shown. With a file and no
   * notes, the file is uploaded. With notes and no file, the notes are saved with addToLast false.
   * With both, the file is uploaded first and the notes are saved afterwards with addToLast true.
   */
  private void onSubmitClicked(View v) {
    if (noteInput.getText().toString().isEmpty() && selectedFileUri == null) {
      Toast.makeText(CourseAssignmentActivity.this,
          app.getLocalizedString(R.string.submit_assignment_alert, "submit_assignment_alert"),
          Toast.LENGTH_LONG).show();
    } else if (noteInput.getText().toString().isEmpty()) {
      notesPending = false;
      uploadFile();
    } else {
      notesPending = true;
      if (selectedFileUri == null) {
        saveNotes(false);
      } else {
        uploadFile();
      }
    }
  }

  private void onDownloadClicked(View v) {
    // Sample users get the preview template URL opened in the browser, with the organisation id
    // URL-encoded. Other users go through the permission-checked download path using the loaded
    // assignment's file path and name.
    if (isSample) {
      Intent browserIntent = new Intent(Intent.ACTION_VIEW);
      browserIntent.setData(Uri.parse("https://server.example/readerapi/"
          + "preview/courses/" + courseId + "/assignments/" + itemId + "/template/download"
          + "?orgId=" + URLEncoder.encode(app.getOrganisationId()) + "&mobile=mobile"));
      startActivity(browserIntent);
    } else {
      requestTemplateDownload(assignment.getFilePath(), assignment.getFileName());
    }
  }

  private void onUploadClicked(View v) {
    chooseFile();
  }

  /**
   * Runs only after the user accepts the explanation dialog; the system permission prompt follows
   * with request code 1.
   */
  private void onPermissionDialogOk(String[] permissions, int requestCode, DialogInterface dialog, int which) {
    dialog.dismiss();
    ActivityCompat.requestPermissions(this, permissions, requestCode);
  }

  private static void dismissDialog(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  /**
   * Cancelling with true means the superseded task's onPostExecute is never called, so only the
   * newest load can render.
   */
  private void loadAssignment() {
    if (loadTask != null) loadTask.cancel(true);
    loadTask = new LoadAssignmentTask();
    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
  }

  /**
   * Reports its outcome as one of four strings: "true", "Auth token do not match", "not_availabe"
   * or "false". onPostExecute picks the UI for each.
   */
  private class LoadAssignmentTask extends AsyncTask<String, Void, String> {

    /**
     * Filled on the background thread only when the item is time-locked, and read by onPostExecute
     * to build the availability alert.
     */
    String availabilityStart;
    String availabilityEnd;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(String... params) {
      if (Utility.isNetworkConnected(CourseAssignmentActivity.this)) {
        // When the request throws, this default response is what the checks below inspect, so the
        // task still returns one of its result strings.
        HttpResponse response = new HttpResponse("", Utility.retryCount);
        Map<String, String> requestParams = new HashMap<>();
        try {
          // The sample request uses the preview path with no apiVersion and passes false as the
          // last flag; the enrolled request adds apiVersion 2 and passes true.
          if (isSample) {
            response = ApiClient.getAuthenticated("preview/courses/" + courseId
                + "/assignments/" + itemId + "/get", requestParams, false);
          } else {
            requestParams.put("apiVersion", "2");
            response = ApiClient.getAuthenticated("courses/" + courseId
                + "/assignments/" + itemId + "/get", requestParams, true);
          }
        } catch (IllegalStateException | IOException e) {
          e.printStackTrace();
        }
        // A session mismatch is recognised by this exact body text, and it is checked before the
        // status code.
        if (response.getBody().equals("Auth token do not match")) {
          return "Auth token do not match";
        } else if (response.getStatusCode() == 200) {
          try {
            JSONObject resp = new JSONObject(response.getBody());
            JSONObject body = resp.getJSONObject("galridex:resource");
            // The item is blocked only when availability is "timebased" (any letter case) and
            // galridex:isAvailable is present and false. A missing flag defaults to available. For
            // a blocked item, the start and end millis are formatted as "dd/MM/yyyy hh:mm aaa" for
            // the alert.
            if (!isSample && body.has("galridex:availability")) {
              if (body.getString("galridex:availability").equalsIgnoreCase("timebased")) {
                if (!body.optBoolean("galridex:isAvailable", true)) {
                  availabilityStart = Utility.formatMillis(body.getLong("galridex:startTime"), "dd/MM/yyyy hh:mm aaa");
                  availabilityEnd = Utility.formatMillis(body.getLong("galridex:endTime"), "dd/MM/yyyy hh:mm aaa");
                  return "not_availabe";
                }
              }
            }
            // A JSONException here, for example a history entry without date.time, ends the load
            // as "false", the generic error.
            parseAssignment(response.getBody());
            return "true";
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
      return "false";
    }

    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      progressBar.setVisibility(View.GONE);

      // On success the rendered view replaces the spinner; every failure path leaves the previous
      // content state unchanged.
      if (result.equals("true")) {
        renderAssignment();
      } else if (result.equals("Auth token do not match")) {
        Utility.showSecondLoginMessage(CourseAssignmentActivity.this);
        // After the second-login message the activity closes, because no further request can
        // succeed with this session.
        finish();
      } else if (result.equals("not_availabe")) {
        progressBar.setVisibility(View.GONE);
        String msg = app.getLocalizedFormat(R.string.item_availability_alert, "item_availability_alert", availabilityStart, availabilityEnd);
        // Pressing OK dismisses the dialog and finishes the activity, since a time-locked item has
        // nothing to show.
        new AlertDialog.Builder(CourseAssignmentActivity.this)
            .setMessage(msg)
            .setCancelable(true)
            .setPositiveButton(app.getLocalizedString(us.zoom.core.R.string.ok, "ok"),
                (dialog, which) -> onAlertDismissed(dialog, which))
            .show();
      } else {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(CourseAssignmentActivity.this,
            app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"),
            Toast.LENGTH_SHORT).show();
      }
    }

    private void onAlertDismissed(DialogInterface dialog, int which) {
      dialog.dismiss();
      finish();
    }

    /**
     * Runs on the background thread and replaces the shared assignment field. Resource keys that
     * are absent become empty strings, and an absent size is formatted from 0. A "report" object
     * switches on report mode and fills status and history; inside it the "data" array and each
     * entry's date.time are required, while the other history fields default to empty or 0.
     */
    private void parseAssignment(String body) throws JSONException {
      JSONObject response = new JSONObject(body);
      JSONObject resource = response.getJSONObject("galridex:resource");
      assignment = new AssignmentEntity();
      assignment.setTitle(resource.optString("galridex:title", ""));
      assignment.setConfirmationHtml(resource.optString("galridex:confirmation", ""));
      assignment.setFileName(resource.optString("galridex:fileName", ""));
      assignment.setFilePath(resource.optString("galridex:filePath", ""));
      assignment.setFileSize(Utility.formatFileSize(resource.optLong("galridex:fileSize", 0L)));
      assignment.setInstructionsHtml(resource.optString("galridex:instructions", ""));
      if (response.has("report")) {
        JSONObject report = response.getJSONObject("report");
        assignment.setReport(true);
        assignment.setStatus(report.optString("status", ""));
        JSONArray dataArr = report.getJSONArray("data");
        ArrayList<AssignmentHistoryEntity> historyList = new ArrayList<>();
        for (int i = 0; i < dataArr.length(); i++) {
          JSONObject historyObj = dataArr.getJSONObject(i);
          AssignmentHistoryEntity historyItem = new AssignmentHistoryEntity();
          historyItem.setDate(Utility.formatMillis(historyObj.getJSONObject("date").getLong("time"), "dd/MM/yyyy hh:mm aaa"));
          historyItem.setFileName(historyObj.optString("fileName", ""));
          historyItem.setFilePath(historyObj.optString("filePath", ""));
          historyItem.setFileSize(Utility.formatFileSize(historyObj.optLong("fileSize", 0L)));
          historyItem.setMessage(historyObj.optString("message", ""));
          historyItem.setStatus(historyObj.optString("status", ""));
          historyItem.setNotes(historyObj.optString("notes", ""));
          historyList.add(historyItem);
        }
        assignment.setHistoryList(historyList);
      }
    }
  }

  /**
   * Hands the download to the system DownloadManager, which saves it under fileName in the public
   * Downloads folder. Wi-Fi and mobile data are both allowed, and a notification stays visible
   * after completion. The URL is trimmed because it comes straight from a response body.
   */
  private void downloadFile(String url, String fileName) {
    Uri uri = Uri.parse(url.trim());
    DownloadManager.Request request = new DownloadManager.Request(uri);
    request.setDescription("").setTitle(fileName);
    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
    DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
    manager.enqueue(request);
    Toast.makeText(this, app.getLocalizedString(R.string.starting_download, "starting_download"), Toast.LENGTH_SHORT).show();
  }

  /**
   * The local broadcast reaches only receivers registered in this app process. The action string
   * and the three extras are the contract the receiver reads.
   */
  private void broadcastOpenItem(String itemId, String action, boolean completed) {
    Intent intent = new Intent("OPEN_COURSE_ITEM");
    intent.putExtra("CURRENT_ITEM_ID", itemId);
    intent.putExtra("ACTION", action);
    intent.putExtra("ENABLE_NEXT_ITEM", completed);
    LocalBroadcastManager.getInstance(CourseAssignmentActivity.this).sendBroadcast(intent);
  }

  /**
   * Used for both the instruction template and history files. When WRITE_EXTERNAL_STORAGE is held,
   * the server is asked for a download URL. Otherwise an explanation dialog is shown, and the user
   * must tap download again after granting.
   */
  private void requestTemplateDownload(String filePath, String fileName) {
    String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    if (Utility.hasPermissions(this, new String[]{permission})) {
      if (downloadTask != null) downloadTask.cancel(true);
      downloadTask = new DownloadTemplateTask();
      downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath, fileName);
    } else {
      new AlertDialog.Builder(CourseAssignmentActivity.this)
          .setMessage(app.getLocalizedString(R.string.permission_alert, "permission_alert"))
          .setCancelable(false)
          .setPositiveButton(app.getLocalizedString(us.zoom.core.R.string.ok, "ok"), (dialog, which) -> onPermissionDialogOk(new String[]{permission}, 1, dialog, which))
          .setNegativeButton(app.getLocalizedString(us.zoom.core.R.string.cancel, "cancel"), (dialog, which) -> dismissDialog(dialog, which))
          .show();
    }
  }

  /**
   * Does nothing until a load has set assignment. It then configures each card from the parsed
   * data and finally reveals the main container.
   */
  private void renderAssignment() {
    if (assignment == null) return;
    String domain = app.getDomainName();
    String htmlString = assignment.getInstructionsHtml();
    if (!htmlString.isEmpty()) {
      String baseUrl = domain.contains("http") ? domain : "https://" + domain;
      WebSettings s = instructorWebView.getSettings();
      s.setDefaultTextEncodingName("UTF-8");
      s.setPluginState(WebSettings.PluginState.ON_DEMAND);
      s.setCacheMode(WebSettings.LOAD_NO_CACHE);
      s.setJavaScriptEnabled(true);
      s.setAllowFileAccess(true);
      s.setAllowFileAccessFromFileURLs(true);
      s.setLoadsImagesAutomatically(true);
      s.setDomStorageEnabled(true);
      s.setAppCacheEnabled(true);
      s.setUseWideViewPort(true);
      s.setLoadWithOverviewMode(true);
      s.setDisplayZoomControls(false);
      s.setMediaPlaybackRequiresUserGesture(false);
      s.setLoadsImagesAutomatically(true);
      s.setRenderPriority(WebSettings.RenderPriority.HIGH);
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.setAcceptCookie(true);
      cookieManager.setAcceptThirdPartyCookies(instructorWebView, true);
      s.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
      // The HTML is loaded from the in-memory string, not fetched, so the base URL only affects
      // how its relative references resolve.
      instructorWebView.loadDataWithBaseURL(baseUrl, htmlString, "text/html", "UTF-8", null);
    }

    String fileName = assignment.getFileName();
    if (!fileName.isEmpty()) {
      // The name and formatted size are joined with no space, so "notes.pdf" with size "1.2 MB"
      // reads "notes.pdf(1.2 MB)". With an empty name, the button keeps its layout text.
      downloadButton.setText(fileName + "(" + assignment.getFileSize() + ")");
    }

    // The instruction card is hidden only when there is neither HTML nor a template file.
    if (fileName.isEmpty() && htmlString.isEmpty()) {
      instructionLabel.setVisibility(View.GONE);
      instructionCard.setVisibility(View.GONE);
    }

    if (assignment.isReport()) {
      // The match is exact and lowercase, unlike the case-insensitive check in onNextClicked. Any
      // other status, including the empty default, matches no case and leaves the layout as it is,
      // though history is still filled below.
      switch (assignment.getStatus()) {
        case "rejected": {
          showUploadSection();
          break;
        }
        case "under review": {
          // "under review" shows the server's confirmation HTML and hides the note box and upload
          // controls. The upload card and label stay visible to frame the message.
          confirmationMessage.setText(Html.fromHtml(assignment.getConfirmationHtml()));
          confirmationMessage.setVisibility(View.VISIBLE);
          noteInput.setVisibility(View.GONE);
          sizeWarningText.setVisibility(View.INVISIBLE);
          uploadCard.setVisibility(View.VISIBLE);
          uploadLabel.setVisibility(View.VISIBLE);
          uploadContainer.setVisibility(View.GONE);
          historyCard.setVisibility(View.VISIBLE);
          historyLabel.setVisibility(View.VISIBLE);
          submitButton.setVisibility(View.GONE);
          break;
        }
        // A reviewed submission cannot be replaced, so the upload card and submit button are
        // removed.
        case "reviewed": {
          uploadCard.setVisibility(View.GONE);
          uploadLabel.setVisibility(View.GONE);
          submitButton.setVisibility(View.GONE);
          break;
        }
      }

      // load history recycler
      historyRecyclerView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.store_courses_columns_count_list)));
      // The activity passes itself as the listener, so history row taps arrive in onFileClick.
      historyRecyclerView.setAdapter(new AssignmentHistoryAdapter(this, assignment.getHistoryList(), this));

    } else {
      // An assignment with no report has no history, so only the empty upload form is shown.
      showUploadSection();
      historyCard.setVisibility(View.GONE);
      historyLabel.setVisibility(View.GONE);
    }
    // Shown only at the end of a render. Successful submissions hide the container before
    // reloading, so stale status is never shown beside the spinner.
    mainContainer.setVisibility(View.VISIBLE);
  }

  @Override
  public void onFileClick(String filePath, String fileName) {
    requestTemplateDownload(filePath, fileName);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 1234 && resultCode == RESULT_OK) {
      try {
        selectedFileUri = data.getData();
        try (Cursor returnCursor = getContentResolver().query(selectedFileUri, null, null, null, null)) {
          int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
          int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
          returnCursor.moveToFirst();
          this.selectedFileSize = returnCursor.getLong(sizeIndex);
          selectedFileName = returnCursor.getString(nameIndex);
          tagText.setText(selectedFileName);
          // The select button is swapped for the removable tag showing the file name, and tapping
          // its icon restores the button.
          uploadButton.setVisibility(View.GONE);
          findViewById(R.id.removable_tag).setVisibility(View.VISIBLE);
        }
      } catch (Exception e) {
        Toast.makeText(this, app.getLocalizedString(R.string.open_file_error, "open_file_error"), Toast.LENGTH_SHORT).show();
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }


  /**
   * Asks the server for a download URL for a stored file path. params[0] is the path and params[1]
   * the name to save under. A 200 body is treated as the URL.
   */
  private class DownloadTemplateTask extends AsyncTask<String, Void, String> {

    String fileName;

    @Override
    protected String doInBackground(String... params) {
      HttpResponse response = new HttpResponse("", Utility.retryCount);
      Map<String, String> map = new HashMap<>();
      fileName = params[1];
      map.put("url", params[0]);
      String templatePath = "/assignments/" + itemId + "/template/get";
      try {
        response = ApiClient.get(templatePath, map);
      } catch (IllegalStateException | IOException e) {
        e.printStackTrace();
      }
      // The session mismatch text is checked before the status, as in the load task.
      if (response.getBody().equals("Auth token do not match")) {
        return "Auth token do not match";
      }
      if (response.getStatusCode() == 200) {
        return response.getBody();
      }
      return "false";
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(String response) {
      super.onPostExecute(response);
      progressBar.setVisibility(View.GONE);


      if (response.equals("Auth token do not match")) {
        cancel(true);
        Utility.showSecondLoginMessage(CourseAssignmentActivity.this);
        finish();
      } else if (response.equals("false")) {
        Toast.makeText(CourseAssignmentActivity.this,
            app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"),
            Toast.LENGTH_SHORT).show();
      } else {
        // Any other body is treated as the download URL and passed to DownloadManager.
        downloadFile(response, fileName);
      }
    }
  }

  /**
   * Sends the seconds since sessionStartTime, truncated. For example, 95,400 ms gives 95. It runs
   * off the UI thread because sendTimeUpdate does network I/O.
   */
  private void saveTimeSpent() {
    if (isSample) return;
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        long currentTime = System.currentTimeMillis();
        int diffTime = (int) ((currentTime - sessionStartTime) / 1000);
        sendTimeUpdate(diffTime);
        return null;
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
  }

  /**
   * Called from background threads only: saveTimeSpent's task and the timer thread. With no
   * connection nothing is sent, and request errors are only printed, so that time span is not
   * reported.
   */
  private void sendTimeUpdate(int diffTime) {
    if (Utility.isNetworkConnected(this)) {
      Map<String, String> requestParams = new HashMap<>();
      requestParams.put("itemId", itemId);
      requestParams.put("time", String.valueOf(diffTime));
      requestParams.put("apiVersion", "2");
      try {
        ApiClient.post("/courses/" + courseId + "/time/update", requestParams);
      } catch (IllegalStateException | IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Posts the note text. addToLast is sent as the string "true" when the notes follow a file just
   * uploaded, and as "false" when they are a notes-only submission.
   */
  private class SaveNotesTask extends AsyncTask<String, Void, String> {

    boolean addToLast;

    public SaveNotesTask(boolean addToLast) {
      this.addToLast = addToLast;
    }

    @Override
    protected String doInBackground(String... strings) {
      if (Utility.isNetworkConnected(CourseAssignmentActivity.this)) {
        HttpResponse response = new HttpResponse("", Utility.retryCount);
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("notes", strings[0]);
        if (addToLast) {
          requestParams.put("addToLast", "true");
        } else {
          requestParams.put("addToLast", "false");
        }
        try {
          response = ApiClient.post("courses/" + courseId + "/assignments/" + itemId + "/notes/save",
              requestParams);
        } catch (IllegalStateException | IOException e) {
          e.printStackTrace();
        }
        if (response.getBody().equals("Auth token do not match")) {
          return "Auth token do not match";
        } else if (response.getStatusCode() == 200) {
          return "true";
        }
      } else {
        // Being offline gets its own toast, separate from a server or parse failure.
        return "no_internet";
      }
      return "false";
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      progressBar.setVisibility(View.GONE);

      if (result.equals("true")) {
        // After a successful save the assignment is reloaded, so the new report status decides
        // which section appears.
        mainContainer.setVisibility(View.GONE);
        loadAssignment();
      } else if (result.equals("no_internet")) {
        Toast.makeText(CourseAssignmentActivity.this,
            app.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"),
            Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(CourseAssignmentActivity.this,
            app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"),
            Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * The note text is read here on the UI thread, at the moment the task starts.
   */
  private void saveNotes(boolean addToLast) {
    if (saveNotesTask != null) saveNotesTask.cancel(true);
    saveNotesTask = new SaveNotesTask(addToLast);
    saveNotesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, noteInput.getText().toString());
  }

  private void uploadFile() {
    // Any earlier upload is cancelled first, even if the size check below then rejects the new
    // one.
    if (uploadTask != null) uploadTask.cancel(true);
    long fileSize = this.selectedFileSize;
    // Both divisions truncate, so the limit is enforced in whole MiB. For example, 210,000,000
    // bytes gives 205,078 KB, then 200 MB, which passes. A file of 201 × 1,048,576 bytes or more
    // is rejected.
    long sizeInKb = fileSize / 1024;
    long sizeInMb = sizeInKb / 1024;
    Log.d("asdf", "filessiizz--" + sizeInKb);
    // files above 200 MB are rejected
    if (sizeInMb > 200) {
      Toast.makeText(CourseAssignmentActivity.this,
          app.getLocalizedString(R.string.file_size_error, "file_size_error"), Toast.LENGTH_SHORT).show();
      return;
    }
    uploadTask = new UploadFileTask();
    uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Streams a hand-built multipart body over one HTTPS connection. The body is a metadata part,
   * then the file part header, the raw file bytes and the closing boundary. Its exact length is
   * declared in advance, so the bytes written must add up to it.
   */
  private class UploadFileTask extends AsyncTask<Void, Integer, String> {

    @Override
    protected String doInBackground(Void... params) {
      String path = "/courses/" + courseId + "/assignments/" + itemId + "/file/mobile/upload";
      // Organisation, user and session ids are URL-encoded into the query string; the device id is
      // appended as the version value unencoded.
      String urlString = "https://server.example/readerapi/" + path
          + "?orgId=" + URLEncoder.encode(app.getOrganisationId()) + "&userId=" + URLEncoder.encode(app.getUserId())
          + "&authToken=" + URLEncoder.encode(app.getSessionId()) + "&mobile=mobile&version=" + app.getDeviceId();
      String lineEnd = "\r\n";
      String twoHyphens = "--";
      String boundary = "---------------------------boundary";
      String endBoundary = lineEnd + twoHyphens + boundary + twoHyphens + lineEnd;//Last boundary
      // This setter is static, so it turns off redirect following for every later
      // HttpURLConnection in the process, not just this one.
      HttpsURLConnection.setFollowRedirects(false);
      HttpsURLConnection conn = null;
      String response = "false";
      try {
        URL url = new URL(urlString);
        conn = (HttpsURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setDoOutput(true);
        // The metadata part is a boundary line, a form-data header, the blank line ending the
        // headers, and one more line ending an empty value.
        String metadataPart = twoHyphens + boundary + lineEnd;
        metadataPart = metadataPart + "Content-Disposition: form-data; name=\"metadata\"" + lineEnd + lineEnd;
        metadataPart = metadataPart + lineEnd;
        String fileHeader = "-----------------------------boundary" + lineEnd + "Content-Disposition: form-data; name=\"fileToUpload\"; filename=\"" + selectedFileName + "\"" + lineEnd
            + "Content-Type: application/octet-stream" + lineEnd + "Content-Transfer-Encoding: binary" + lineEnd;
        // The file part declares its own Content-length as the file bytes plus the closing
        // boundary text. The total request length adds the header strings to that, with the file
        // size read from the picker metadata.
        long contentLen = selectedFileSize + endBoundary.length();
        fileHeader = fileHeader + "Content-length: " + contentLen + lineEnd;
        fileHeader = fileHeader + lineEnd;
        long totalRequestLength = fileHeader.length() + contentLen + metadataPart.length();
        conn.setRequestProperty("Content-length", "" + totalRequestLength);
        // With fixed-length streaming, the connection expects exactly this many body bytes. This
        // holds because writeBytes emits one byte per char, so String.length() equals the bytes
        // sent for each header.
        conn.setFixedLengthStreamingMode((int) totalRequestLength);
        conn.setHostnameVerifier((hostname, session) -> verifyHostname(hostname, session));
        conn.connect();
        DataOutputStream request = new DataOutputStream(conn.getOutputStream());
        request.writeBytes(metadataPart + fileHeader);
        request.flush();

        int bytesRead;
        byte[] buffer;

        // The document is read through the content resolver in 1 KB chunks. Progress is total ×
        // 100 / uploadTotalBytes; for example, 51,200 of 204,800 bytes reports 25.
        try (BufferedInputStream bis = new BufferedInputStream(getContentResolver().openInputStream(selectedFileUri))) {
          buffer = new byte[1024];
          int total = 0;
          while ((bytesRead = bis.read(buffer)) != -1) {
            request.write(buffer, 0, bytesRead);
            request.flush();
            total += bytesRead;
            publishProgress((int) ((total * 100L) / uploadTotalBytes));
          }
        }

        request.writeBytes(endBoundary);
        request.flush();
        request.close();

        // Reading the response completes the exchange. An error status makes getInputStream throw,
        // which is caught below and returns "false".
        InputStream responseStream = conn.getInputStream();

        BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
        // The response body is drained and discarded; only the lack of an exception counts as
        // success.
        while (responseStreamReader.readLine() != null) {
          // the response body is read but not used
        }
        response = "true";
      } catch (Exception e) {
        e.printStackTrace();
        response = "false";
      } finally {
        if (conn != null) {
          conn.disconnect();
        }
      }
      return response;
    }

    // checks the host name with the platform's default verifier
    private static boolean verifyHostname(String hostname, SSLSession session) {
      return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    @Override
    protected void onPreExecute() {
      // Set on the UI thread before the background work starts, so the clear-file tap is blocked
      // for the whole upload.
      isUploading = true;
      uploadProgressBar.setVisibility(View.VISIBLE);
      uploadProgressText.setVisibility(View.VISIBLE);

      uploadTotalBytes = selectedFileSize;
      Log.d("asdf", "filessiizz--" + uploadTotalBytes);

      progressBar.setVisibility(View.VISIBLE);
      super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
      // Runs on the UI thread for each published chunk; the progress bar switches from
      // indeterminate to the reported percentage.
      uploadProgressBar.setIndeterminate(false);
      uploadProgressBar.setVisibility(View.VISIBLE);
      uploadProgressBar.setProgress(progress[0]);
      uploadProgressText.setText(progress[0] + "%");
      uploadProgressText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(String result) {
      uploadProgressBar.setVisibility(View.GONE);
      uploadProgressText.setVisibility(View.GONE);
      progressBar.setVisibility(View.GONE);
      isUploading = false;
      if (result.equals("true")) {
        // When notes were typed with the file, their save runs next and does the reload itself on
        // success. Otherwise the reload happens here.
        if (notesPending) {
          saveNotes(true);
        } else {
          mainContainer.setVisibility(View.GONE);
          loadAssignment();
        }
      } else {
        Toast.makeText(CourseAssignmentActivity.this,
            app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"),
            Toast.LENGTH_SHORT).show();
      }
      super.onPostExecute(result);
    }
  }

  /**
   * Each tick resets sessionStartTime on the UI thread and posts 60 seconds from the timer thread.
   * A later saveTimeSpent therefore reports only the time since the last tick. For example,
   * pausing 150 s after resume sends 60 + 60 from two ticks, then 30 from onPause.
   */
  public void createTimerTask() {
    timerTask = new TimerTask() {
      @Override
      public void run() {
        runOnUiThread(() -> resetSessionStart());
        sendTimeUpdate(60);
      }

      private void resetSessionStart() {
        sessionStartTime = System.currentTimeMillis();
      }
    };
  }

  /**
   * The first tick comes 60 s after start and then every 60 s. The start time is reset so time
   * spent while paused is not counted.
   */
  public void startTimer() {
    if (isSample) return;
    timer = new Timer();
    sessionStartTime = System.currentTimeMillis();
    createTimerTask();
    timer.schedule(timerTask, 60 * 1000, 60 * 1000);
  }

  /**
   * A cancelled Timer cannot be reused, so the field is nulled and startTimer builds a new one on
   * the next resume.
   */
  public void stopTimer() {
    if (isSample) return;
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    app = ApplicationLevel.getInstance();
    // FLAG_SECURE keeps the window out of screenshots and non-secure displays, but only once the
    // application object reports ready.
    if (app.isReady()) getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    setContentView(R.layout.activity_course_assignment);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    instructionLabel = findViewById(R.id.assignment_instruction_label);
    uploadLabel = findViewById(R.id.assignment_upload_label);
    historyLabel = findViewById(R.id.assignment_history_label);
    uploadProgressText = findViewById(R.id.assignment_upload_progress_text_view);
    instructionCard = findViewById(R.id.assignment_instruction_card);
    uploadCard = findViewById(R.id.assignment_upload_card);
    historyCard = findViewById(R.id.assignment_history_card);
    historyRecyclerView = findViewById(R.id.assignment_history_recycler_view);
    downloadButton = findViewById(R.id.instruction_download_button);
    uploadButton = findViewById(R.id.upload_button);
    submitButton = findViewById(R.id.submit_assignment_button);
    noteInput = findViewById(R.id.assignment_note);
    progressBar = findViewById(R.id.assignment_progress_bar);
    uploadProgressBar = findViewById(R.id.assignment_upload_progress);
    instructorWebView = findViewById(R.id.instructor_web_view);
    mainContainer = findViewById(R.id.main_container);
    sizeWarningText = findViewById(R.id.size_warning_text);
    uploadContainer = findViewById(R.id.upload_inner_container);
    ImageView tagIcon = findViewById(R.id.tag_icon);
    tagText = findViewById(R.id.tag_text);
    confirmationMessage = findViewById(R.id.confirmation_message);
    View seperatorView = findViewById(R.id.view_seperator);
    TextView nextItemLabel = findViewById(R.id.next_item_label);
    TextView prevItemLabel = findViewById(R.id.prev_item_label);

    noteInput.setHint(app.getLocalizedString(R.string.write_note_hint, "write_note_hint"));
    uploadLabel.setText(app.getLocalizedString(R.string.assignment_upload, "assignment_upload"));
    historyLabel.setText(app.getLocalizedString(R.string.assignment_history, "assignment_history"));
    instructionLabel.setText(app.getLocalizedString(R.string.assignment_instructions, "assignment_instructions"));
    uploadButton.setText(app.getLocalizedString(R.string.select_file, "select_file"));
    submitButton.setText(app.getLocalizedString(R.string.submit_assignment, "submit_assignment"));

    Intent intent = getIntent();
    String title = intent.getStringExtra("TITLE");
    getSupportActionBar().setTitle(title);
    // INDEX "first" hides prev, and "last" hides next, along with the separator. Any other value
    // shows both. Launches that are not samples must supply INDEX, because equals is called on it.
    String lastOrFirst = intent.getStringExtra("INDEX");
    itemId = intent.getStringExtra("ITEM_ID");
    courseId = intent.getStringExtra("COURSE_ID");
    isSample = intent.getBooleanExtra("IS_SAMPLE", false);
    isCompleted = intent.getBooleanExtra("IS_COMPLETED", false);

    prevItemLabel.setText(app.getLocalizedString(R.string.prev_item, "prev_item"));
    nextItemLabel.setText(app.getLocalizedString(R.string.next_item, "next_item"));
    // Samples use INVISIBLE, which keeps the bar's space while showing no navigation.
    if (isSample) {
      prevItemLabel.setVisibility(View.INVISIBLE);
      seperatorView.setVisibility(View.INVISIBLE);
      nextItemLabel.setVisibility(View.INVISIBLE);
    } else if (lastOrFirst.equals("first")) {
      prevItemLabel.setVisibility(View.GONE);
      seperatorView.setVisibility(View.GONE);
    } else if (lastOrFirst.equals("last")) {
      nextItemLabel.setVisibility(View.GONE);
      seperatorView.setVisibility(View.GONE);
    }
    nextItemLabel.setOnClickListener(v -> onNextClicked(v));

    prevItemLabel.setOnClickListener(v -> onPrevClicked(v));

    tagIcon.setOnClickListener(v -> onClearFileClicked(v));

    submitButton.setOnClickListener(v -> onSubmitClicked(v));

    // The load starts here. Its results arrive on the UI thread after onCreate returns, so the
    // listeners attached below are already in place.
    loadAssignment();

    downloadButton.setOnClickListener(v -> onDownloadClicked(v));

    uploadButton.setOnClickListener(v -> onUploadClicked(v));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar up arrow acts as back, which finishes without a navigation broadcast.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Unreported seconds are posted before the timer stops, so the time since the last tick is not
    // lost.
    saveTimeSpent();
    stopTimer();
  }

  @Override
  public void onResume() {
    super.onResume();
    // A fresh timer is started on each resume, including the first one after onCreate.
    startTimer();
  }
}
