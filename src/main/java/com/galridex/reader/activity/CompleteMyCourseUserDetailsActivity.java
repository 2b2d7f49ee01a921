/*
 * Builds and submits a "my courses" profile form from the organisation's userProfileFields
 * settings. onCreate adds one input view for each course field that the stored user JSON lacks,
 * tags it with its field key, and decides whether skipping is allowed. collectProfileData later
 * finds those views by tag, checks the required ones and passes the resulting JSON to
 * submitProfile, which posts it and, on success, merges it into the stored user and closes the
 * screen. File fields go through pickProfileImage, the permission and picker callbacks, and
 * uploadProfileImage, which records the server file name in uploadedFileNames for
 * collectProfileData to send. The submit and upload tasks share one progressDialog.
 */
package com.galridex.reader.activity;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import app.network.ApiClient;
import app.network.HttpResponse;
import app.util.DebugLogger;
import app.util.SessionManager;
import app.util.Utility;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteMyCourseUserDetailsActivity extends AppCompatActivity  {

    /**
     * Session store that supplies the organisation response and the stored user JSON, and takes
     * the submitted data back after a successful save.
     */
    private SessionManager userStore;
    /**
     * Parent of the generated field views; each input inside carries its field key as its tag,
     * which is the only link collectProfileData and uploadProfileImage use to find it again.
     */
    private LinearLayout innerContainer;
    /**
     * Maps a field key to the file name returned by the upload endpoint; collectProfileData
     * submits this name, not the text shown in the field.
     */
    private HashMap<String, String> uploadedFileNames = new HashMap<>();
    /**
     * hasCourseFields turns true once any field is marked isPartOfMyCourses, even one already
     * filled, and gates every check in collectProfileData; canSkip turns false when a missing
     * field is required, which hides Skip and makes back do nothing.
     */
    private boolean hasCourseFields = false,canSkip = true;
    private ApplicationLevel applicationLevel;
    /**
     * Set from the current date on each showDatePicker call, only to preset the dialog.
     */
    private int currentYear;
    private int currentMonth;
    private int dayOfMonth;
    /**
     * Shared by the submit and upload tasks; each creates it when null, and the upload task sets
     * it back to null after dismissing so the next task builds one with its own message.
     */
    public ProgressDialog progressDialog;
    private RequestManager glideRequests;
    /**
     * Field key and preview view of the pending image pick, kept across the permission prompt and
     * the picker result because those callbacks receive neither.
     */
    private String pendingFieldKey;
    private ImageView profileImageView;

    /**
     * Walks every course field in the organisation settings, reads the view whose tag matches its
     * key, and builds the JSON for submitProfile. A course field the user already had a value for
     * got no view in onCreate, so findViewWithTag returns null, no branch matches and the field is
     * left out. With no course fields an empty object is sent.
     */
    private void collectProfileData()
    {
        JSONObject jsonObject = new JSONObject();
        try {
            Spinner spinner;
            EditText editText;
            RadioButton radioButton;
            View view;
            String fieldKey;
            if(hasCourseFields)
            {

                // Collects ", Name" pieces for missing required fields; substring(1) cuts the
                // first comma before display.
                StringBuilder errorFields = new StringBuilder("");
                JSONObject orgJson = userStore.getOrganisationResponse();
                JSONArray userFieldAttributes = orgJson.getJSONArray("userProfileFields");
                for (byte count = 0; count < userFieldAttributes.length(); count++)
                {
                        JSONObject attr = userFieldAttributes.getJSONObject(count);
                        if(attr.optBoolean("isPartOfMyCourses",false))
                        {
                            boolean required = attr.optBoolean("isRequired",false);
                            fieldKey = attr.getString("key");
                            view = innerContainer.findViewWithTag(attr.getString("key"));
                            // File fields are EditTexts too, so this test has to come before the
                            // plain EditText branch.
                            if(view instanceof EditText && attr.has("type") && attr.getString("type").equalsIgnoreCase("file") )
                            {
                                editText = (EditText)view;
                                // After an upload the EditText shows the local file name, but the
                                // value put here is the server name from uploadedFileNames.
                                if(editText.getText().length() > 0 || uploadedFileNames.containsKey(fieldKey))
                                {
                                    String fileName = uploadedFileNames.get(fieldKey);
                                    jsonObject.put(fieldKey,fileName);
                                }
                                else if(required)
                                {
                                    errorFields.append(", ");
                                    errorFields.append(attr.getString("displayName"));
                                }
                            }
                            else if(view instanceof EditText)
                            {
                                editText = (EditText)view;
                                if(editText.getText().length() > 0 )
                                    jsonObject.put(fieldKey, editText.getText());
                                else if(required)
                                {
                                    errorFields.append(", ");
                                    errorFields.append(attr.getString("displayName"));
                                }
                            }
                            else if(view instanceof Spinner)
                            {
                                spinner = (Spinner) view;
                                // The first spinner entry is the displayName placeholder added in
                                // onCreate, so matching it means nothing was picked. An optional
                                // field left on the placeholder is left out.
                                if(required && spinner.getSelectedItem().toString().equalsIgnoreCase(attr.getString("displayName")))
                                {
                                    errorFields.append(", ");
                                    errorFields.append(attr.getString("displayName"));
                                }
                                else if(!spinner.getSelectedItem().toString().equalsIgnoreCase(attr.getString("displayName")))
                                    jsonObject.put(fieldKey, spinner.getSelectedItem().toString());

                            }
                            else if(view instanceof RadioGroup)
                            {
                                RadioGroup radioGroup = (RadioGroup) view;
                                // getCheckedRadioButtonId gives -1 when nothing is checked, and
                                // findViewById(-1) returns null, which the test below treats as no
                                // answer.
                                radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                                if(radioButton == null )
                                {
                                    if(required)
                                    {
                                        errorFields.append(", ");
                                        errorFields.append(attr.getString("displayName"));
                                    }
                                }
                                else
                                    jsonObject.put(fieldKey, radioButton.getText().toString());

                            }
                        }
                    // This check runs inside the loop after each course field, so the alert
                    // appears at the first missing required field and names only that one; for
                    // example ", City" becomes " City" through substring(1). Returning here skips
                    // submitProfile.
                    if(errorFields.length() != 0) {
                        StringBuilder errorMessage = new StringBuilder(applicationLevel.getLocalizedFormat(R.string.please_enter_post_parameter, "please_enter_post_parameter", errorFields.substring(1)));
                        Utility.showAlert(this, applicationLevel.getLocalizedString(R.string.error,"error"), errorMessage.toString());
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error ends the walk early, but the fields collected up to that point are
            // still submitted below.
            e.printStackTrace();
        }
        submitProfile(jsonObject.toString());

    }
    /**
     * Posts the JSON string as the "userData" parameter to the current user's profile endpoint on
     * a background thread, then reports the outcome on the main thread.
     */
    private void submitProfile(final String userData) {

        AsyncTask<Void,Void,String> updateDetailsTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                // Stays in place if the post throws, so the 200 check below runs against it
                // instead of a real reply.
                HttpResponse response = new HttpResponse("",Utility.retryCount);
                Map<String,String> params = new HashMap<>();
                params.put("userData",userData);
                try {
                    response = ApiClient.post("/users/"+applicationLevel.getUserId( )+"/profile",params);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Only status 200 counts as success; the reply body is not read.
                if(response.getStatusCode() == 200)
                    return "true";
                else
                    return "false";
            }

            @Override
            protected void onPostExecute(String result) {
                if(progressDialog != null && progressDialog.isShowing())	progressDialog.dismiss();
                // Hides the soft keyboard from whichever view last had focus before the result
                // toast.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                if(result.equals("true"))
                {
                    Toast.makeText(CompleteMyCourseUserDetailsActivity.this, applicationLevel.getLocalizedString(R.string.profile_updated_msg,"profile_updated_msg"), Toast.LENGTH_LONG).show();
                    try {
                        // Merges the submitted fields into the stored user JSON, so a later
                        // onCreate finds these keys and does not ask for them again; a merge error
                        // is only logged and the screen still closes.
                        userStore.mergeUserJson(userData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only libraryRedirectPending is set here, while onBackPressed sets
                    // coursesProfileRedirect as well.
                    HomeScreenActivity.libraryRedirectPending = true;
                    finish();
                }
                else
                {
                    Toast.makeText(CompleteMyCourseUserDetailsActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DebugLogger.logScreen("UserSignUpActivity", "Task onPreExecute ");
                // An existing dialog is reused as is, keeping the message of whichever task
                // created it; a new one shows the saving text.
                if (progressDialog == null)
                {
                    progressDialog = new ProgressDialog(CompleteMyCourseUserDetailsActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(applicationLevel.getLocalizedString(R.string.saving,"saving"));
                }
                if (!progressDialog.isShowing())			progressDialog.show();
            }
        };
        updateDetailsTask.execute((Void)null,null,null);
    }
    /**
     * Records the target field and preview, then opens the image picker. From API 23 to 32, a
     * missing WRITE_EXTERNAL_STORAGE permission is requested first, and the picker opens once it is
     * granted.
     */
    private void pickProfileImage(final String key,final ImageView imageView)
    {
        pendingFieldKey = key;
        profileImageView = imageView;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            Intent intentImage = new Intent();
            intentImage.setType("image/*");
            intentImage.setAction(Intent.ACTION_PICK);
            // Request code 0 is not checked by onActivityResult, which reacts to any OK result.
            startActivityForResult(Intent.createChooser(intentImage, "Select Picture"), 0);
        }
        else {
            String[] perm= {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (!Utility.hasPermissions(CompleteMyCourseUserDetailsActivity.this,perm))
            {
                // Request code 1 is the one onRequestPermissionsResult matches; the picker itself
                // is not opened here.
                ActivityCompat.requestPermissions(CompleteMyCourseUserDetailsActivity.this, perm, 1);
            }
            else
            {
                Intent intentImage = new Intent();
                intentImage.setType("image/*");
                intentImage.setAction(Intent.ACTION_PICK);
                startActivityForResult(Intent.createChooser(intentImage, "Select Picture"), 0);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial or an empty result, such as a cancelled prompt, does nothing, and the user must
        // tap upload again.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            pickProfileImage(pendingFieldKey, profileImageView);
    }
    private void onUploadClicked(final String key,final ImageView imageView,final View view)
    {
        pickProfileImage(key,imageView);
    }
    private void onSubmitClicked(final View view)
    {
        collectProfileData();
    }

    /**
     * Writes the date as year-month-day, padding month and day to two digits. The month comes
     * zero-based from DatePicker, so month 2 and day 5 give "-03-05" after the year.
     */
    private static void setDateText(final EditText dateField,final DatePicker view, final int year, final int month, final int day) {

        String m ;
        if ((month + 1) < 10)
            m = "0" + (month + 1);
        else
            m = "" + (month + 1);
        String d ;
        if (day < 10)
            d = "0" + day;
        else
            d = "" + day;
        dateField.setText(""+year + "-" + m + "-" + d);

    }

    /**
     * Opens a date dialog preset to today and writes the chosen date into dateField through
     * setDateText; text already in the field does not preset the dialog.
     */
    private void showDatePicker(final EditText dateField,final View view)
    {
        final Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        currentMonth = c.get(Calendar.MONTH);
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view1, year, monthOfYear, dayOfMonth1) -> setDateText(dateField, view1, year, monthOfYear, dayOfMonth1), currentYear, currentMonth, dayOfMonth);
        datePickerDialog.show();
    }
    /**
     * Goes through onBackPressed, so Skip and the back key share the canSkip rule and the redirect
     * flags.
     */
    private void onSkipClicked(final View view)
    {
        onBackPressed();
    }
    /**
     * Uploads the image bytes for the given key to "/users/" + key + "/uploadField" with no extra
     * parameters; on a 200 reply the "fileName" from the JSON body is kept for onPostExecute.
     */
    public void uploadProfileImage(final String key, final String fileName, final String fileType,final byte[] image) {

        AsyncTask<Void,Void,String> uploadImageTask = new AsyncTask<Void, Void, String>() {

            // Written on the worker thread and read in onPostExecute on the main thread.
            String uploadedFileName;
            @Override
            protected String doInBackground(Void... voids) {

                String response ="false";
                try {
                    HashMap<String,String> uploadParams = new HashMap<>();
                    HttpResponse httpResponse = ApiClient.uploadFile("/users/" + key+"/uploadField", uploadParams, image, fileName, fileType);

                    if(httpResponse.getStatusCode() == 200)
                    {
                        JSONObject jObject = new JSONObject(httpResponse.getBody());
                        uploadedFileName = jObject.getString("fileName");
                        response = "true";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if(progressDialog != null && progressDialog.isShowing())	{
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if(!result.equalsIgnoreCase("true"))
                {
                    Toast.makeText(CompleteMyCourseUserDetailsActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                }
                else
                {
                    // The map gets the bare server name before the query suffix below is added;
                    // reassigning the String later does not change the stored entry.
                    uploadedFileNames.put(key,uploadedFileName);
                    EditText editText = (EditText)innerContainer.findViewWithTag(key);
                    // Putting the local name in the field makes its text non-empty, which
                    // collectProfileData also accepts as filled.
                    editText.setText(fileName);
                    // profileImageView belongs to the most recent pick request, so the preview
                    // shown is the one next to the field picked last.
                    if(profileImageView != null)
                    {
                        final String imgUrl;
                        // A name that already has "?v=" carries a query string, so the session
                        // parameters are appended with "&"; otherwise "?" starts the query. For
                        // example "a.jpg?v=3" gets "&authToken=…" and "a.jpg" gets "?authToken=…",
                        // each value URL-encoded.
                        if(uploadedFileName.contains("?v="))
                            uploadedFileName = uploadedFileName +"&authToken=" +URLEncoder.encode(applicationLevel.getSessionId())+"&userId="+URLEncoder.encode(applicationLevel.getUserId())+"&orgId="+URLEncoder.encode(applicationLevel.getOrganisationId())+"&mobile=mobile";
                        else
                            uploadedFileName = uploadedFileName +"?authToken=" +URLEncoder.encode(applicationLevel.getSessionId())+"&userId="+URLEncoder.encode(applicationLevel.getUserId())+"&orgId="+URLEncoder.encode(applicationLevel.getOrganisationId())+"&mobile=mobile";

                        imgUrl = "https://media-host.example/readerapi/profile/images/"+uploadedFileName;
                        // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so the image loads at
                        // its source size rather than the view's size.
                        glideRequests.load(imgUrl)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .override(Integer.MIN_VALUE)
                                .into(profileImageView);
                        profileImageView.setVisibility(View.VISIBLE);
                    }

                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DebugLogger.logScreen("UpdateprofilePicTask", "Task onPreExecute ");
                if (progressDialog == null)
                {
                    progressDialog = new ProgressDialog(CompleteMyCourseUserDetailsActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(applicationLevel.getLocalizedString(R.string.updating,"updating"));
                }
                if (!progressDialog.isShowing())			progressDialog.show();
            }
        };

        uploadImageTask.execute((Void)null,null,null);

    }


    /**
     * Handles any OK picker result without checking the request code. It resolves the picked URI
     * to a file path through the MediaStore DATA column, decodes a downscaled bitmap and uploads
     * it. When no bitmap results, because there is no URI, no path or the file cannot be decoded,
     * the unsupported-file toast is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK)
        {
            Uri uri;
            Cursor cursor;
            Bitmap bitmap = null;
            String filePath = "",fileName = "";
            if(data.getData() != null)
            {
                uri =  data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                if(cursor != null)
                {
                    int columnID = cursor.getColumnIndex(filePathColumn[0]);

                    // A column index of -1 or an empty cursor leaves filePath as "" and skips
                    // decoding.
                    if(columnID >= 0 && cursor.moveToFirst())
                        filePath = cursor.getString(columnID);
                    cursor.close();

                    // getString can return null for the DATA column, hence the null check.
                    if(filePath != null && filePath.length() > 0)
                    {
                        // Keeps the last path segment, so "/a/b/img.png" gives "img.png".
                        fileName = filePath.substring(filePath.lastIndexOf("/")+1);

                        BitmapFactory.Options bmfOptions = new BitmapFactory.Options();
                        // The first pass reads only the dimensions without allocating pixels, so
                        // calculateInSampleSize can choose a factor for a 120x120 target.
                        bmfOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(filePath, bmfOptions);
                        int sizeFactor = Utility.calculateInSampleSize(bmfOptions,120,120);
                        // The factor is capped at 8: a returned 16 becomes 8, so a 4000x3000 image
                        // decodes at about 500x375.
                        if(sizeFactor > 8)	sizeFactor = 8;
                        bmfOptions.inSampleSize = sizeFactor;
                        bmfOptions.inJustDecodeBounds = false;
                        bitmap = BitmapFactory.decodeFile(filePath, bmfOptions);
                    }
                }
                String fileType = "image/jpeg";
                if(bitmap != null)
                {
                    // With a bitmap but no file name or pending key, nothing is uploaded and no
                    // toast is shown.
                    if(!fileName.isEmpty() && pendingFieldKey != null  && pendingFieldKey.length() > 0)
                    {
                        // Always re-encoded as JPEG at quality 100, and sent as a JPEG.
                        byte[] imageData = Utility.bitmapToJpeg(bitmap,100);
                        // The regex strips the last extension before ".jpg" is added: "img.png"
                        // becomes "img.jpg", and "img" with no extension becomes "img.jpg".
                        uploadProfileImage(pendingFieldKey,fileName.replaceAll("\\.[^./]*$", "") + ".jpg",fileType,imageData);
                    }
                }
            }
            if(bitmap == null)
                Toast.makeText(this,applicationLevel.getLocalizedString(R.string.unsupported_file_alert,"unsupported_file_alert"),Toast.LENGTH_LONG).show();
        }
    }
    /**
     * While canSkip is false the back key is swallowed, so a successful submit is the only way off
     * the screen.
     */
    @Override
    public void onBackPressed()
    {
        if(canSkip)
        {
            HomeScreenActivity.coursesProfileRedirect = true;
            HomeScreenActivity.libraryRedirectPending = true;
            super.onBackPressed();
        }
    }

    /**
     * Builds the form from the organisation's userProfileFields. Only course fields missing from
     * the stored user JSON get a view: a spinner for "list", a labelled radio group for "radio",
     * an upload row for "file", and otherwise an EditText for number, date or text. Skip
     * visibility is decided after all fields are processed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_my_course_user_details);
        applicationLevel = ApplicationLevel.getInstance();
        userStore = SessionManager.getInstance(getApplicationContext());
        glideRequests = Glide.with(this);
        innerContainer = (LinearLayout)findViewById(R.id.inner_container);
        JSONObject orgJson;
        final Button submit = (Button)findViewById(R.id.submit_button);
        final Button skip = (Button)findViewById(R.id.skip_button);
        submit.setText(applicationLevel.getLocalizedString(com.paytm.pgsdk.R.string.submit,"submit"));
        skip.setText(applicationLevel.getLocalizedString(R.string.skip,"skip"));
        submit.setOnClickListener(this::onSubmitClicked);
        try {
            JSONObject userJson = new JSONObject(userStore.getUserJson());
            orgJson = userStore.getOrganisationResponse();

            // Without userProfileFields nothing is added, hasCourseFields stays false and submit
            // sends "{}".
            if (orgJson.has("userProfileFields")) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                JSONArray userFieldAttributes = orgJson.getJSONArray("userProfileFields");
                View v=null;
                LinearLayout layout;
                // One set of layout params shared by every spinner container: width comes from the
                // editbox integer resource converted from dp, height is 40dp, and setMargins takes
                // raw pixels.
                LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(Utility.dpToPx(this, getResources().getInteger(R.integer.login_screen_editbox_width)), Utility.dpToPx(this, 40));
                spinnerLayoutParams.setMargins(0, 25, 0, 0);
                for (byte i = 0; i < userFieldAttributes.length(); i++)
                {
                    JSONObject attr = userFieldAttributes.getJSONObject(i);
                        if (attr.optBoolean("isPartOfMyCourses", false))
                        {
                            // Set for every course field, including ones already in the user JSON
                            // that get no view.
                            hasCourseFields = true;
                            String key =  attr.getString("key");
                            if (!userJson.has(key))
                            {
                                // Here a missing isRequired counts as required, while
                                // collectProfileData reads it as optional, so such a field blocks
                                // skipping but is not checked on submit.
                                if (attr.optBoolean("isRequired", true))
                                    canSkip = false;
                                if (attr.has("type") && attr.getString("type").equalsIgnoreCase("list"))
                                {
                                    final LinearLayout spinnerContainerView = (LinearLayout) inflater.inflate(R.layout.dynamic_spinner, null);
                                    spinnerContainerView.setLayoutParams(spinnerLayoutParams);
                                    Spinner spinner = (Spinner) spinnerContainerView.findViewById(R.id.list_spinner);
                                    spinner.setTag(key);
                                    JSONArray listValues = attr.getJSONArray("listValues");
                                    // The display name goes first as a placeholder;
                                    // collectProfileData compares the selection with it to tell
                                    // that nothing was picked.
                                    List<String> spinnerValues = Utility.prependToList(attr.getString("displayName"), listValues);
                                    ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerValues);
                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner.setAdapter(adapter);
                                    innerContainer.addView(spinnerContainerView);
                                }
                                else if (attr.has("type") && attr.getString("type").equalsIgnoreCase("radio"))
                                {
                                    LinearLayout radioGroupContainer = (LinearLayout) inflater.inflate(R.layout.dynamic_radio_button_container, null);
                                    LinearLayout.LayoutParams radioGroupLayoutParams = new LinearLayout.LayoutParams(Utility.dpToPx(this, getResources().getInteger(R.integer.login_screen_editbox_width)), LinearLayout.LayoutParams.WRAP_CONTENT);
                                    radioGroupLayoutParams.setMargins(10, 25, 0, 0);
                                    radioGroupContainer.setLayoutParams(radioGroupLayoutParams);
                                    TextView label = (TextView) radioGroupContainer.findViewById(R.id.radio_button_label);
                                    label.setText(attr.getString("displayName"));
                                    RadioGroup radioGroup = (RadioGroup) radioGroupContainer.findViewById(R.id.radio_group);
                                    radioGroup.setTag(key);
                                    JSONArray radioButtons = attr.getJSONArray("listValues");
                                    for (int index = 0; index < radioButtons.length(); index++) {
                                        RadioButton button = new RadioButton(this);
                                        // Each button gets a unique generated id so the group can
                                        // track the checked one and getCheckedRadioButtonId can
                                        // find it later.
                                        int id = View.generateViewId();
                                        button.setId(id);
                                        button.setText(radioButtons.getString(index));
                                        radioGroup.addView(button);
                                    }
                                    innerContainer.addView(radioGroupContainer);

                                }
                                else if (attr.has("type") && attr.getString("type").equalsIgnoreCase("file"))
                                {
                                    layout = (LinearLayout) inflater.inflate(R.layout.dynamic_file_upload_container, null);
                                    LinearLayout.LayoutParams fileButtonLayoutParams = new LinearLayout.LayoutParams(Utility.dpToPx(this, getResources().getInteger(R.integer.login_screen_editbox_width)), LinearLayout.LayoutParams.WRAP_CONTENT);
                                    fileButtonLayoutParams.setMargins(0, 25, 0, 20);
                                    layout.setLayoutParams(fileButtonLayoutParams);
                                    final ImageView img = (ImageView) layout.findViewById(R.id.img_file);
                                    EditText editText = (EditText) layout.findViewById(R.id.upload_button_label);
                                    Button upload = (Button) layout.findViewById(R.id.dynamic_upload_button);
                                    editText.setHint(attr.getString("displayName"));
                                    // The EditText, not the button, carries the key tag that
                                    // uploadProfileImage and collectProfileData look up.
                                    editText.setTag(key);
                                    // Captures this field's key and preview so the picked image is
                                    // uploaded for the right field.
                                    upload.setOnClickListener((View v1) -> onUploadClicked(key, img, v1));
                                    innerContainer.addView(layout);
                                }
                                else
                                {
                                    v = inflater.inflate(R.layout.dynamic_edit_text, null);
                                    EditText et = (EditText) v.findViewById(R.id.edit_text_view);
                                    et.setHint(attr.getString("displayName"));
                                    FrameLayout.LayoutParams editTextLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                    et.setLayoutParams(editTextLayoutParams);
                                    et.setTag(key);
                                    // A field without "type" reaches this branch and is treated
                                    // as plain text.
                                    if (attr.optString("type").equalsIgnoreCase("number"))
                                        et.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    else
                                        et.setInputType(InputType.TYPE_CLASS_TEXT);
                                    if(attr.optString("type").equalsIgnoreCase("date"))
                                    {
                                        // Not focusable, so a tap opens the date dialog instead of
                                        // the keyboard, and the text changes only through
                                        // setDateText.
                                        et.setFocusable(false);
                                        et.setOnClickListener((View v1) -> showDatePicker(et,v1));
                                    }
                                    innerContainer.addView(v);

                                }
                            }
                        }

                }
            }
        } catch (JSONException e) {
            // A JSON error stops building partway; the fields built so far stay, and canSkip
            // reflects only them.
            e.printStackTrace();
        }
        skip.setOnClickListener(this::onSkipClicked);
        // Checked after the whole form is built, so a single missing required field hides Skip.
        if(canSkip)
            skip.setVisibility(View.VISIBLE);
        else
            skip.setVisibility(View.GONE);

    }

}
