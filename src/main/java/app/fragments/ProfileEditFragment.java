/*
 * Lets the user edit their profile: it shows the avatar, builds a form from the organisation's
 * userProfileFields, uploads pictures and posts the profile. onCreateView reads the stored user
 * JSON and the organisation response from SessionManager, creates one view per field, tags it with
 * the field key, and wires the avatar, file, date and save listeners. The avatar tap and the file
 * buttons both go through chooseGalleryPrePermission, with request code 0 or 1. onActivityResult
 * then decodes a downscaled bitmap and starts the matching upload task. The save button passes the
 * collected values to buildProfileData, which checks required fields and hands the JSON to
 * sendProfileUpdate. State shared across these steps includes progressDialog (used by all three
 * tasks), uploadedFiles, and the pending file key and image view that are set before the picker
 * opens.
 */
package app.fragments;

import app.util.Utility;
import app.util.GeneralUtils;
import app.util.SessionManager;

import app.network.ApiClient;
import app.network.HttpResponse;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.HomeScreenActivity;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are assigned in onCreateView, so the save listener, onActivityResult and the upload
 * tasks must only run after it has run.
 */
public class ProfileEditFragment extends Fragment {


    /**
     * Target width and height passed to Utility.calculateInSampleSize, so picked images are
     * decoded at a reduced size rather than at full resolution.
     */
    private int kThumbnailDimension = 120;
    /**
     * Both the zoomed-out and zoomed-in image views receive the same circle-cropped avatar, from
     * the server URL and from a fresh pick.
     */
    private ImageView zoomedOutImage;
    private ImageView editPhotoIcon;
    private ImageView zoomedInImage;
    /**
     * Set to true as soon as userProfileFields has one entry; buildProfileData walks the dynamic
     * fields only when it is true.
     */
    private boolean hasProfileField = false;
    /**
     * dynamicMainPage holds the generated field views; buildProfileData finds them again by their
     * key tag.
     */
    private LinearLayout dynamicMainPage, outPortrait;
    /**
     * Copied from the name box in the save listener just before buildProfileData reads it.
     */
    private String firstname = "";
    private String phoneNumber = "";
    /**
     * Used as the phone box hint when the session holds no phone number.
     */
    private String phoneDisplayName = "";
    /**
     * isNamePresent is set for any profile field entry, not only an fname key. isPhoneViewPresent
     * is set by a field keyed "phone". updatePhoneNumberBtn turns false when the stored phone is
     * locked, which keeps the phone out of the saved JSON.
     */
    private boolean isNamePresent = false, isPhoneViewPresent = false, updatePhoneNumberBtn = true;
    /**
     * Holds only the phone field's isEditable flag; the loop in onCreateView uses a local of the
     * same name for every other field.
     */
    private boolean isEditable = false;
    public boolean enableWebViewParentScroll = false;
    /**
     * True when the packageName string resource contains a fixed substring; it adds a 10-character
     * input filter and a length check on save.
     */
    private boolean restrictPhoneToTenDigits = false;
    /**
     * Maps a file field's key to the value stored in the user JSON. onCreateView fills it, and a
     * file field's upload puts the file name the server returns.
     */
    private HashMap<String, String> uploadedFiles = new HashMap<>();
    /**
     * Shown only when the organisation country code is "INR", but buildProfileData reads its
     * selection either way.
     */
    private Spinner statesListSpinner;
    private SessionManager userSession;
    private ApplicationLevel appState;
    private CountryCodePicker ccp;
    private EditText mobile;
    /**
     * Picture loader bound to the hosting activity, created in onCreateView.
     */
    private com.bumptech.glide.RequestManager imageLoader;
    private FrameLayout frameZoomOut;
    private FrameLayout frameZoomIn;

    /**
     * The system "short" animation time duration, in milliseconds. This
     * duration is ideal for subtle animations or animations that occur
     * very frequently.
     */
    private int mShortAnimationDuration;

    /**
     * Set by pickFileWithKey before the picker opens and read when a request-code-1 result
     * arrives; it is never cleared, so each later file pick goes to the last key set.
     */
    private String pendingFileUploadKey;
    /**
     * The preview view that receives the uploaded picture for pendingFileUploadKey.
     */
    private ImageView pendingFileUploadImageView;


    /**
     * Runs on the background thread; it posts the bytes to the user's uploadpic endpoint under a
     * name made of "profile_", the current epoch milliseconds and ".jpg". It returns the string
     * "true" only on status 200; any other status or any exception gives "false".
     */
    public String uploadPicture(String mimeType, byte[] fileData) {
        try {
            Map<String, String> params = new HashMap<>();
            String endpoint = "/users/" + appState.getUserId() + "/uploadpic";
            HttpResponse response = ApiClient.uploadFile(endpoint, params, fileData, String.format("profile_%d.jpg", new Date().getTime()), mimeType);
            if (response.getStatusCode() == 200) {
                // Static flag on HomeScreenActivity, set only after a successful upload.
                HomeScreenActivity.profilePicRefresh = true;
                return "true";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "false";
    }

    /**
     * Runs uploadPicture off the main thread; the dialog and toast calls happen in onPreExecute
     * and onPostExecute, which run on the main thread.
     */
    public void uploadPictureAsync(String mimeType, byte[] fileData) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return uploadPicture(mimeType, fileData);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // progressDialog is shared with the profile-save task. A dialog that already
                // exists is reused with its first message. The upload tasks clear the field after
                // dismissing; the save task does not.
                if (null == progressDialog) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(appState.getLocalizedString(R.string.updating,"updating"));
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Clearing the field after dismissing makes the next upload build a new dialog
                // with its own message.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // uploadPicture never returns null, so this comparison cannot throw.
                if (!result.equalsIgnoreCase("true")) {
                    Toast.makeText(getActivity(), appState.getLocalizedString(R.string.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_LONG).show();
                } else {
                    // Called only after a confirmed upload; the thumbnail URL built in
                    // onCreateView carries the session's profilePicVersion value as its v
                    // parameter.
                    userSession.incrementProfilePicVersion();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Uploads a picture picked for the file field key. On success the file name the server returns
     * becomes the field's value and the picture shows in the field's image view.
     */
    public void uploadFieldFileAsync(String key, ImageView imageView, String fileName, byte[] fileData) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // The field key, not the user id, fills the path segment after "/users/"; the
                    // JPEG mime type matches the quality-100 bytes that onActivityResult produces.
                    HttpResponse response = ApiClient.uploadFile("/users/" + key + "/uploadField", new HashMap<>(), fileData, fileName, "image/jpeg");
                    if (response.getStatusCode() == 200) {
                        // The server's JSON body must have a "fileName" string; when it doesn't,
                        // getString throws, the catch logs it, and the method returns null.
                        return new JSONObject(response.getBody()).getString("fileName");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Null marks failure for onPostExecute; a non-200 status also ends here.
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (null == progressDialog) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(appState.getLocalizedString(R.string.updating,"updating"));
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            protected void onPostExecute(String uploadedName) {
                super.onPostExecute(uploadedName);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // On failure the field keeps its earlier value in uploadedFiles, so a save sends
                // the old file name.
                if (null == uploadedName) {
                    Toast.makeText(getActivity(), appState.getLocalizedString(R.string.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_LONG).show();
                } else {
                    // Replaces any earlier name for this key; buildProfileData reads this map for
                    // file fields.
                    uploadedFiles.put(key, uploadedName);
                    // The preview is loaded from the uploaded JPEG bytes, so no download is
                    // needed.
                    imageLoader.load(fileData).into(imageView);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }.execute(null, null, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Stays null unless a path is found and decoded; a null here triggers the
            // unsupported-file toast at the end.
            Bitmap compressedBitmap = null;
            String filename = "";

            if (null != data.getData()) {
                // The avatar preview is set from the picked URI right away, before and whether or
                // not the upload succeeds.
                if (requestCode == 0) {
                    imageLoader.asDrawable().load(data.getData()).apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.avatar).into(zoomedOutImage);

                    imageLoader.asDrawable().load(data.getData()).apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.avatar).into(zoomedInImage);
                }

                Uri uri = data.getData();
                String wholeID = null;
                // Asks the content provider for the file-system path column; without it the index
                // is negative and wholeID stays null.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
                if (cursor != null) {
                    try {
                        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (column_index >= 0 && cursor.moveToFirst()) {
                            wholeID = cursor.getString(column_index);
                        }
                    } finally {
                        // Closed in finally, so the cursor is released even if reading a row
                        // throws.
                        cursor.close();
                    }

                    // A null or empty path shows the generic error toast; compressedBitmap then
                    // stays null, so the unsupported-file toast follows too.
                    if (null != wholeID && wholeID.length() > 0) {
                        // Keeps the last path segment: "/storage/DCIM/photo.png" gives
                        // "photo.png".
                        int mid = wholeID.lastIndexOf("/") + 1;
                        filename = wholeID.substring(mid);

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A bounds-only decode fills outWidth and outHeight without allocating
                        // pixels, which is what calculateInSampleSize needs.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(wholeID, options);

                        options.inSampleSize = Utility.calculateInSampleSize(options, kThumbnailDimension, kThumbnailDimension);

                        // For file fields the sample size is capped at 8, so a computed 16 becomes
                        // 8 and keeps twice the width and height; the avatar has no cap.
                        if (requestCode == 1) {
                            if (options.inSampleSize > 8) {
                                options.inSampleSize = 8;
                            }
                        }

                        // The second decode uses the chosen sample size to produce the real
                        // bitmap; it returns null when the file can't be decoded.
                        options.inJustDecodeBounds = false;
                        compressedBitmap = BitmapFactory.decodeFile(wholeID, options);
                    } else {
                        Toast.makeText(getActivity(), appState.getLocalizedString(R.string.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_LONG).show();
                    }
                }

                ContentResolver cR = getActivity().getContentResolver();
                String fileMimeType = cR.getType(data.getData());

                if (requestCode == 0) {
                    // No bitmap means no upload; the toast below reports it.
                    if (null != compressedBitmap) {
                        // The avatar is re-encoded as JPEG at quality 80. File fields use quality
                        // 100. Both are sent with the JPEG mime type to match the encoded bytes.
                        uploadPictureAsync("image/jpeg", Utility.bitmapToJpeg(compressedBitmap, 80));
                    }
                } else if (requestCode == 1) {
                    // A file field also needs a non-empty filename, because the uploaded name is
                    // derived from it.
                    if (null != compressedBitmap && !filename.isEmpty()) {
                        // A file-field upload is only sent while a non-empty pendingFileUploadKey
                        // is set. It goes to that field, not to the avatar.
                        if (null != pendingFileUploadKey && pendingFileUploadKey.length() > 0) {
                            // The regex removes the last extension before ".jpg" is added:
                            // "photo.png" becomes "photo.jpg", "a.tar.gz" becomes "a.tar.jpg", and
                            // "IMG_01" becomes "IMG_01.jpg".
                            uploadFieldFileAsync(pendingFileUploadKey, pendingFileUploadImageView, filename.replaceAll("\\.[^./]*$", "") + ".jpg", Utility.bitmapToJpeg(compressedBitmap, 100));
                        }
                    }
                }
            }
            // Also reached when getData was null or the path lookup failed, since each of those
            // leaves the bitmap null.
            if (null == compressedBitmap) {
                Toast.makeText(getActivity(), appState.getLocalizedString(R.string.unsupported_file_alert,"unsupported_file_alert"), Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the whole form on each call from the session's stored JSON, so values saved
        // earlier appear as defaults.
        View rootView = inflater.inflate(R.layout.profile_zoom_fragment, container, false);
        frameZoomOut = (FrameLayout) rootView.findViewById(R.id.frame_zoom_out);
        frameZoomIn = (FrameLayout) rootView.findViewById(R.id.frame_zoom_in);
        outPortrait = (LinearLayout) rootView.findViewById(R.id.container_1);

        editPhotoIcon = (ImageView) rootView.findViewById(R.id.icon_image_view);
        zoomedOutImage = (ImageView) rootView.findViewById(R.id.zoom_out_image);
        zoomedInImage = (ImageView) rootView.findViewById(R.id.zoom_in_image);


        ccp = (CountryCodePicker) rootView.findViewById(R.id.ccp);
        final LinearLayout phoneNumberContainer = (LinearLayout) rootView.findViewById(R.id.phone_number_container);
        final LinearLayout statesListContainer = (LinearLayout) rootView.findViewById(R.id.states_list_container);
        statesListSpinner = (Spinner) rootView.findViewById(R.id.state_spinner);

        // Every later step uses appState and userSession, including the uploads, the save task and
        // the localized strings.
        appState = ApplicationLevel.getInstance();

        // Retrieve and cache the system's default "short" animation time.
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        String packageName = getResources().getString(R.string.packageName);
        // A plain substring test on the packageName resource decides the 10-digit rule.
        if (packageName.contains("vidyalankar")) {
            restrictPhoneToTenDigits = true;
        }
        userSession = SessionManager.getInstance(getActivity());

        imageLoader = Glide.with(getActivity());

        // Appending the session's profilePicVersion as v gives a distinct thumbnail URL for each
        // version value.
        String picUri = "https://content-host.example/readerapi" + "/profile/" + appState.getUserId() + "/thumb?&v=" + userSession.getUserField("profilePicVersion");

        imageLoader.asDrawable().load(picUri).apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.avatar).into(zoomedOutImage);
        imageLoader.asDrawable().load(picUri).apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.avatar).into(zoomedInImage);


        // Tapping the avatar opens the image picker.
        editPhotoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAvatarClicked(view);
            }

        });

        dynamicMainPage = (LinearLayout) rootView.findViewById(R.id.inner_container);
        EditText etName = (EditText) rootView.findViewById(R.id.first_name);
        EditText emailText = (EditText) rootView.findViewById(R.id.edit_profile_email);
        Button saveButton = (Button) rootView.findViewById(R.id.save_button);
        mobile = (EditText) rootView.findViewById(R.id.edit_profile_phone);
        final EditText dummyView = (EditText) rootView.findViewById(R.id.dummy_view);
        etName.setHint(appState.getLocalizedString(R.string.name,"name"));
        emailText.setHint(appState.getLocalizedString(R.string.email,"email"));
        mobile.setHint(appState.getLocalizedString(R.string.phone,"phone"));
        saveButton.setText(appState.getLocalizedString(R.string.save,"save"));
        // A JSONException anywhere stops the rest of the field loop; views added before it stay,
        // and the phone setup after the catch still runs.
        try {
            JSONObject orgResponse = userSession.getOrganisationResponse();
            JSONObject userJsonObject = new JSONObject(userSession.getUserJson());
            String countryCode = userSession.getOrganisationCountryCode();

            // findStateIndex returns 0 for an unknown stored state, so the spinner falls back to
            // its first entry.
            if (countryCode.equals("INR")) {
                statesListContainer.setVisibility(View.VISIBLE);
                if (userJsonObject.has("gstState")) {
                    int index = findStateIndex(userJsonObject.getString("gstState"));
                    statesListSpinner.setSelection(index);
                }
            } else {
                statesListContainer.setVisibility(View.GONE);
            }

            if (orgResponse.has("userProfileFields")) { // if userProfileFields present in response
                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                JSONArray userProfileField = orgResponse.getJSONArray("userProfileFields");
                int width = Utility.dpToPx(getActivity(), getResources().getInteger(R.integer.login_screen_editbox_width));
                int height = Utility.dpToPx(getActivity(), 40);
                // This one LayoutParams instance is shared by every list spinner built in the
                // loop.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                layoutParams.setMargins(0, GeneralUtils.instance.dpToPixels(10.0F), 0, GeneralUtils.instance.dpToPixels(10.0F));
                // Every entry shows the name box and sets both flags; an empty array leaves them
                // false and adds no views.
                for (byte i = 0; i < userProfileField.length(); i++) {
                    hasProfileField = true;
                    isNamePresent = true;
                    etName.setVisibility(View.VISIBLE);

                    JSONObject field = userProfileField.getJSONObject(i);
                    String key = field.getString("key");

                    // Fields are editable unless they say otherwise, and the lock only applies
                    // once the user has a stored value for the field.
                    boolean isEditable = field.optBoolean("isEditable", true);

                    // The phone field adds no view here; it only records its hint and edit flag,
                    // and the phone box is set up after the loop.
                    if (key.equalsIgnoreCase("phone")) {
                        isPhoneViewPresent = true;
                        phoneDisplayName = field.getString("displayName");
                        this.isEditable = isEditable;
                    } else if (field.has("type") && field.getString("type").equalsIgnoreCase("list")) {
                        LinearLayout spinnerContainer = (LinearLayout) layoutInflater.inflate(R.layout.dynamic_spinner, null);
                        spinnerContainer.setLayoutParams(layoutParams);

                        Spinner dynamicSpinner = (Spinner) spinnerContainer.findViewById(R.id.list_spinner);
                        dynamicSpinner.setTag(key);

                        List<String> values = Utility.prependToList(field.getString("displayName"), field.getJSONArray("listValues"));
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, values);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        dynamicSpinner.setAdapter(dataAdapter);
                        // Preselects the stored value, matched without regard to case, and
                        // disables the spinner only when a stored value exists.
                        if (userJsonObject.has(key)) {
                            dynamicSpinner.setSelection(Utility.indexOfIgnoreCase(userJsonObject.getString(key), values));
                            dynamicSpinner.setEnabled(isEditable);
                        }
                        dynamicMainPage.addView(spinnerContainer);
                    } else if (field.has("type") && field.getString("type").equalsIgnoreCase("radio")) {
                        LinearLayout radioButtonContainerView = (LinearLayout) layoutInflater.inflate(R.layout.dynamic_radio_button_container, null);
                        width = Utility.dpToPx(getActivity(), getResources().getInteger(R.integer.login_screen_editbox_width));
                        LinearLayout.LayoutParams radioLayoutParams = new LinearLayout.LayoutParams(width, RadioGroup.LayoutParams.WRAP_CONTENT);
                        radioLayoutParams.setMargins(5, GeneralUtils.instance.dpToPixels(10.0F), 0, GeneralUtils.instance.dpToPixels(6.0F));
                        radioButtonContainerView.setLayoutParams(radioLayoutParams);

                        TextView radioButtonLabel = (TextView) radioButtonContainerView.findViewById(R.id.radio_button_label);
                        radioButtonLabel.setText(field.getString("displayName"));
                        RadioGroup radioGroup = (RadioGroup) radioButtonContainerView.findViewById(R.id.radio_group);
                        radioGroup.setTag(key);
                        boolean userAlreadyFilledAns = userJsonObject.has(key);
                        JSONArray ar = field.getJSONArray("listValues");
                        for (byte index = 0; index < ar.length(); ++index) {
                            RadioButton r = new RadioButton(getActivity());
                            r.setId(View.generateViewId());
                            r.setText(ar.getString(index));

                            if (userAlreadyFilledAns) {
                                // The stored answer is matched without regard to case, so "yes"
                                // checks a button labelled "Yes".
                                if (ar.getString(index).equalsIgnoreCase(userJsonObject.getString(key))) {
                                    r.setChecked(true);
                                }
                            }
                            radioGroup.addView(r);
                        }

                        // Disabling a ViewGroup does not disable its children, so each button is
                        // disabled as well.
                        if (userAlreadyFilledAns) {
                            radioGroup.setEnabled(isEditable);
                            for (int c = 0; c < radioGroup.getChildCount(); c++) {
                                radioGroup.getChildAt(c).setEnabled(isEditable);
                            }
                        }
                        dynamicMainPage.addView(radioButtonContainerView);
                    } else if (field.has("type") && field.getString("type").equalsIgnoreCase("file")) {
                        boolean userAlreadyFilledAns = userJsonObject.has(key);
                        LinearLayout uploadFileContainerView = (LinearLayout) layoutInflater.inflate(R.layout.dynamic_file_upload_container, null);
                        width = Utility.dpToPx(getActivity(), getResources().getInteger(R.integer.login_screen_editbox_width));
                        LinearLayout.LayoutParams fileLayoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                        fileLayoutParams.setMargins(0, GeneralUtils.instance.dpToPixels(10.0F), 0, GeneralUtils.instance.dpToPixels(10.0F));
                        uploadFileContainerView.setLayoutParams(fileLayoutParams);

                        final ImageView imgFile = (ImageView) uploadFileContainerView.findViewById(R.id.img_file);
                        final EditText btnFile = (EditText) uploadFileContainerView.findViewById(R.id.upload_button_label);
                        final Button btnUpload = (Button) uploadFileContainerView.findViewById(R.id.dynamic_upload_button);
                        btnFile.setHint(field.getString("displayName"));
                        btnFile.setTag(key);

                        if (userAlreadyFilledAns) {
                            // The stored value is kept unchanged for re-sending, while the display
                            // URL below gets session parameters added.
                            String tempURl = userJsonObject.getString(key);
                            uploadedFiles.put(key, tempURl);

                            // The separator depends on whether the stored value already contains
                            // "?v=": "a.jpg?v=3" gets "&authToken=…", and "a.jpg" gets
                            // "?authToken=…".
                            if (tempURl.contains("?v=")) {
                                tempURl = tempURl + "&authToken=" + URLEncoder.encode(appState.getSessionId()) + "&userId=" + URLEncoder.encode(appState.getUserId()) + "&orgId=" + URLEncoder.encode(appState.getOrganisationId()) + "&mobile=" + "mobile";
                            } else {
                                tempURl = tempURl + "?authToken=" + URLEncoder.encode(appState.getSessionId()) + "&userId=" + URLEncoder.encode(appState.getUserId()) + "&orgId=" + URLEncoder.encode(appState.getOrganisationId()) + "&mobile=" + "mobile";
                            }

                            tempURl = "https://content-host.example/readerapi" + "/profile/images/" + tempURl;

                            imageLoader.load(tempURl).transition(DrawableTransitionOptions.withCrossFade())
                                    .override(Integer.MIN_VALUE).into(imgFile);

                            imgFile.setVisibility(View.VISIBLE);
                            // A stored file with isEditable false disables the upload button and
                            // dims it to 40% opacity; with no stored file the button stays
                            // enabled.
                            btnUpload.setEnabled(isEditable);
                            if (isEditable) {
                                btnUpload.setAlpha(1);
                            } else {
                                btnUpload.setAlpha(0.4f);
                            }
                        } else {
                            imgFile.setVisibility(View.GONE);
                        }

                        // The listener captures this field's key and preview view, so each button
                        // routes its result to its own field.
                        btnUpload.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onFileUploadClicked(key, imgFile, v);
                            }
                        });
                        dynamicMainPage.addView(uploadFileContainerView);
                    } else {
                        // Text, number, date and untyped fields all use a single EditText tagged
                        // with the key.
                        final View editTextContainerView = layoutInflater.inflate(R.layout.dynamic_edit_text, null);
                        final EditText editTextView = (EditText) editTextContainerView.findViewById(R.id.edit_text_view);
                        editTextView.setHint(field.getString("displayName"));
                        // The width comes from a dimension resource already in pixels, unlike the
                        // other fields, which convert an integer resource from dp.
                        width = (int) getResources().getDimension(R.dimen.login_screen_editbox_width);
                        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
                        flp.setMargins(0, GeneralUtils.instance.dpToPixels(6.0F), 0, GeneralUtils.instance.dpToPixels(6.0F));
                        flp.gravity = Gravity.CENTER_HORIZONTAL;
                        editTextView.setLayoutParams(flp);
                        editTextView.setTag(key);

                        // Only "number" gets a numeric keyboard; every other type, date included,
                        // uses text input.
                        if (field.optString("type").equalsIgnoreCase("number")) {
                            editTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
                        } else {
                            editTextView.setInputType(InputType.TYPE_CLASS_TEXT);
                        }
                        // Date fields can't take focus, so they can't be typed in; a tap opens the
                        // picker, which writes a yyyy-MM-dd value.
                        if (field.optString("type").equalsIgnoreCase("date")) {
                            editTextView.setFocusable(false);
                            editTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showDatePicker(editTextView, v);
                                }
                            });
                        }

                        // An empty stored string leaves the box blank and therefore editable.
                        if (userJsonObject.has(key) && !userJsonObject.getString(key).isEmpty())
                            editTextView.setText(userJsonObject.getString(key));


                        // The edit lock applies only when the box has text, so blank fields stay
                        // fillable.
                        if (!editTextView.getText().toString().isEmpty()) {
                            editTextView.setEnabled(isEditable);
                        }
                        dynamicMainPage.addView(editTextContainerView);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The phone box is set up only when a "phone" field was found in the loop; otherwise its
        // container is hidden.
        if (isPhoneViewPresent) {
            ccp.registerPhoneNumberTextView(mobile);
            // The default country is set from what Utility.getPhoneNumber returns, and the prefix
            // check below relies on that choice.
            ccp.setDefaultCountryUsingNameCodeAndApply(Utility.getPhoneNumber(getActivity()));
            String phoneNumText = userSession.getUserField("phone");
            if (!phoneNumText.isEmpty()) {
                String ccode = ccp.getSelectedCountryCodeWithPlus();

                // A stored "+919876543210" with "+91" selected is shown as "9876543210"; a number
                // without the prefix is shown as stored.
                if (phoneNumText.startsWith(ccode)) {
                    mobile.setText(phoneNumText.replace(ccode, ""));
                }else {
                    mobile.setText(phoneNumText);
                }
            } else {
                mobile.setHint(phoneDisplayName);
            }

            phoneNumberContainer.setVisibility(View.VISIBLE);

            if (restrictPhoneToTenDigits) {
                applyPhoneLengthFilter();
            }
            // The phone stays editable when it is empty or its field allows edits; when it is
            // locked, the save skips the phone entirely.
            boolean isMobile_EditEnabled = true;
            if (!mobile.getText().toString().isEmpty()) {
                isMobile_EditEnabled = isEditable;
            }
            mobile.setEnabled(isMobile_EditEnabled);
            ccp.setClickable(isMobile_EditEnabled);
            updatePhoneNumberBtn = isMobile_EditEnabled;
        } else {
            phoneNumberContainer.setVisibility(View.GONE);
        }

        if (isNamePresent) {
            etName.setText(userSession.getUserField("fname"));
        }

        // The email is display-only; buildProfileData never reads it.
        emailText.setText(userSession.getUserEmailLocalPart());

        final EditText finalEtName = etName;
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNamePresent) {
                    firstname = finalEtName.getText().toString();
                }
                if (isPhoneViewPresent && updatePhoneNumberBtn) {
                    phoneNumber = mobile.getText().toString();
                    // The length check runs before the empty check, so with the 10-digit rule an
                    // empty box gets the 10-digit alert.
                    if (restrictPhoneToTenDigits && phoneNumber.length() != 10) {
                        Toast.makeText(getActivity(), appState.getLocalizedString(R.string.valid_10_digit_phone_number_alert,"valid_10_digit_phone_number_alert"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!phoneNumber.isEmpty()) {
                        // The country code is joined to the number with spaces removed: "+91" and
                        // "98765 43210" become "+919876543210".
                        buildProfileData(ccp.getSelectedCountryCodeWithPlus() + phoneNumber.replaceAll(" ", ""));
                    } else {
                        // An empty phone shows an alert, and nothing is saved.
                        Utility.showAlert(getActivity(), appState.getLocalizedString(R.string.error,"error"), appState.getLocalizedString(R.string.valid_phone_number_alert,"valid_phone_number_alert"));
                    }
                } else {
                    // With the phone absent or locked, the empty argument is never stored, because
                    // buildProfileData checks the same flags.
                    buildProfileData("");
                }
                // Moving focus to the dummy view and hiding the keyboard run after both the save
                // and the empty-phone alert, but not after the 10-digit return.
                dummyView.requestFocus();
                hideKeyboard(getActivity(), v);
            }
        });

        Handler handler = new Handler();
        return rootView;
    }

    /**
     * The requestCode passes straight through to onActivityResult, so 0 and 1 pick the avatar or
     * file-field path there.
     */
    private void chooseGalleryPrePermission(int requestCode) {

        Intent intent;
        // Only on API levels 23 to 32 is the storage permission checked. If it is missing, it is
        // requested and the picker does not open, so the user must tap again once it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            String[] permission = { android.Manifest.permission.WRITE_EXTERNAL_STORAGE };

            if (!Utility.hasPermissions(getActivity(), permission)) {
                ActivityCompat.requestPermissions(getActivity(), permission, 1);
            } else {
                intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                startActivityForResult(Intent.createChooser(intent, appState.getLocalizedString(R.string.select_image,"select_image")), requestCode);
            }
        } else {
            intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(intent, appState.getLocalizedString(R.string.select_image,"select_image")), requestCode);
        }
    }

    /**
     * The window token comes from the given view, which must be attached to a window.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    /**
     * Puts only answered fields into the JSON and collects the display names of empty required
     * fields. If any are missing, it shows one alert and sends nothing. A JSONException is logged,
     * and whatever was built so far is still sent.
     */
    private void buildProfileData(String phoneNo) {
        String userDataJson = "";
        JSONObject userData = new JSONObject();


        try {
            String msg = "";
            // The state is skipped while the spinner shows the "*Select State" entry, matched
            // without regard to case.
            if (!statesListSpinner.getSelectedItem().toString().equalsIgnoreCase("*Select State")) {
                userData.put("gstState", statesListSpinner.getSelectedItem().toString());
            }

            if (isNamePresent) {
                userData.put("fname", firstname);
            }

            if (isPhoneViewPresent && updatePhoneNumberBtn) {
                userData.put("phone", phoneNo);
            }


            if (hasProfileField) {
                // The field definitions are read again from the session, and each is matched to
                // its view by the key tag set in onCreateView.
                JSONArray userProfileField = userSession.getOrganisationResponse().getJSONArray("userProfileFields");
                for (byte i = 0; i < userProfileField.length(); i++) {
                    JSONObject field = userProfileField.getJSONObject(i);
                    boolean isRequired = field.optBoolean("isRequired", false);
                    String key = field.getString("key");
                    // fname and phone were added above from their own boxes, so they are skipped
                    // here.
                    if (key.equalsIgnoreCase("fname") || key.equalsIgnoreCase("phone")) {
                        continue;
                    }
                    View child = dynamicMainPage.findViewWithTag(field.getString("key"));
                    // File fields count as answered when their label box has text or uploadedFiles
                    // holds the key; the value put is the map entry.
                    if (child instanceof EditText && field.has("type") && field.getString("type").equalsIgnoreCase("file")) {

                        if (((EditText) child).getText().length() > 0 || uploadedFiles.containsKey(key)) {
                            Object value = uploadedFiles.get(key);
                            userData.put(key, value);
                        } else {
                            if (isRequired) {
                                msg = msg + ", " + field.getString("displayName");
                            }
                            continue;
                        }
                    } else if (child instanceof EditText) {
                        if (((EditText) child).getText().length() > 0) {
                            Object value = ((EditText) child).getText();
                            userData.put(key, value);
                        } else {
                            if (isRequired) {
                                msg = msg + ", " + field.getString("displayName");
                            }
                            continue;
                        }
                    } else if (child instanceof Spinner) {
                        Object value = ((Spinner) child).getSelectedItem().toString();
                        if (isRequired && ((Spinner) child).getSelectedItem().toString().equalsIgnoreCase(field.getString("displayName"))) {
                            msg = msg + ", " + field.getString("displayName");
                        } else if (!value.toString().equalsIgnoreCase(field.getString("displayName"))) {
                            userData.put(key, value);
                        }
                    } else if (child instanceof RadioGroup) {
                        // When nothing is checked, the id is -1, the lookup returns null, and the
                        // field counts as unanswered.
                        int radioGroupPickedRadioButtonId = ((RadioGroup) child).getCheckedRadioButtonId();
                        RadioButton radioButton = (RadioButton) ((RadioGroup) child).findViewById(radioGroupPickedRadioButtonId);
                        Object value;
                        if (radioButton != null) {
                            value = radioButton.getText().toString();
                            userData.put(key, value);
                        }else{
                            if (isRequired) {
                                msg = msg + ", " + field.getString("displayName");
                            }
                        }
                    }
                }

                // msg begins with ", ", so substring(1) drops only the comma: ", Gender, City"
                // becomes " Gender, City" in the formatted message.
                if (msg.length() != 0) {
                    msg = appState.getLocalizedFormat(R.string.please_enter_post_parameter,"please_enter_post_parameter",msg.substring(1));
                    Utility.showAlert(getActivity(), appState.getLocalizedString(R.string.error,"error"), msg);
                    return;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        userDataJson = userData.toString();
        // Reached only when no required field is missing or when a JSONException cut the checks
        // short.
        sendProfileUpdate(userDataJson);
    }

    /**
     * The result string has three outcomes: "true" on status 200, the response body on 400, and
     * "false" otherwise. onPostExecute maps these to the success toast, the generic error, or the
     * server's text.
     */
    private void sendProfileUpdate(String userData) {
        final String finalUserData = userData;

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // If the post throws IOException or IllegalStateException, this placeholder
                // response is the one whose status is checked.
                HttpResponse response = new HttpResponse("", Utility.retryCount);
                String reaultString = "false";
                Map<String, String> paramMap = new HashMap<>();
                // The whole profile JSON goes as a single "userData" form parameter.
                paramMap.put("userData", finalUserData);
                try {
                    final String userProfileEndPoint = "/users/" + appState.getUserId() + "/profile";
                    response = ApiClient.post(userProfileEndPoint, paramMap);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (response.getStatusCode() == 200) {
                    reaultString = "true";
                } else if (response.getStatusCode() == 400) {
                    // The 400 body is shown to the user as the toast text.
                    reaultString = response.getResponseBody();
                }
                return reaultString;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (null == progressDialog) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(appState.getLocalizedString(R.string.saving,"saving"));
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            protected void onPostExecute(String result) {
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Only on success is the sent JSON passed to the session's mergeUserJson, so the
                // next onCreateView builds its defaults from it.
                if (result.equals("true")) {
                    Toast.makeText(getActivity(), appState.getLocalizedString(R.string.profile_updated_msg,"profile_updated_msg"), Toast.LENGTH_LONG).show();
                    try {
                        userSession.mergeUserJson(finalUserData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (result.equals("false")) {
                    Toast.makeText(getActivity(), appState.getLocalizedString(R.string.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Shared by the avatar upload, the file upload and the save task; whichever runs first creates
     * it and sets its message.
     */
    public ProgressDialog progressDialog;

    /**
     * A case-insensitive linear search of the state_list array; no match returns 0, the array's
     * first entry.
     */
    private int findStateIndex(String state) {
        String[] state_list = getResources().getStringArray(R.array.state_list);
        for (byte i = 0; i < state_list.length; i++) {
            if (state_list[i].equalsIgnoreCase(state)) {
                return i;
            }
        }
        return 0;
    }

    private void onAvatarClicked(View v) {
        chooseGalleryPrePermission(0);
    }

    private void onFileUploadClicked(String key, ImageView imageView, View v) {
        pickFileWithKey(key, imageView);
    }

    /**
     * The key and preview view must be recorded before the picker opens, because onActivityResult
     * reads them when the result comes back.
     */
    private void pickFileWithKey(String key, ImageView btn) {
        //launch image selector
        pendingFileUploadKey = key;
        pendingFileUploadImageView = btn;
        chooseGalleryPrePermission(1);
    }

    /**
     * Replaces any existing filters on the phone box with a single 10-character limit.
     */
    public void applyPhoneLengthFilter() {

        InputFilter[] filterArray = new InputFilter[1];

        filterArray[0] = new InputFilter.LengthFilter(10);

        mobile.setFilters(filterArray);
    }

    /**
     * DatePicker months are 0-based, so 1 is added and single digits are zero-padded: year y,
     * month 0, day 5 gives "y-01-05".
     */
    private static void updateDateText(EditText editText, DatePicker datePicker, int year,
                                       int month, int dayOfMonth) {
        String dateString;
        String monthString;
        String dayOfMonthString;
        month = month + 1;
        if (month < 10) {
            monthString = "0" + month;
        } else {
            monthString = "" + month;
        }
        if (dayOfMonth < 10) {
            dayOfMonthString = "0" + dayOfMonth;
        } else {
            dayOfMonthString = "" + dayOfMonth;
        }
        dateString = year + "-" + monthString + "-" + dayOfMonthString;
        editText.setText(dateString);
    }

    /**
     * The picker always opens on today's date, not on the date already in the box.
     */
    private void showDatePicker(final EditText date, View v) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                updateDateText(date, view, year, monthOfYear, dayOfMonth);
            }
        }, year, month, day).show();
    }
}
