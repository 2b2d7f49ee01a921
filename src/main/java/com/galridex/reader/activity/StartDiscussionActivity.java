/*
 * Screen for writing a discussion post, with @mentions, a chosen group and an optional image,
 * which it then sends to the server. onCreate reads the intent extras (course context or group
 * list) and sets up the name header, the group popup, the suggestion adapter and the mention
 * tokenizer. Typing after '@' starts SuggestionTask, which refills the adapter that the edit text
 * shares. The post menu item checks the text, fills hashTags, turns the text into HTML with linked
 * URLs and starts PostTask. PostTask reads circleId, taggedUsers, hashTags, mimeType, the preview
 * bitmap and the course ids on a background thread, then finishes the screen on success.
 */
package com.galridex.reader.activity;

import app.util.SessionManager;
import app.util.Utility;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.AutoSuggestEntity;
import com.galridex.reader.entities.GroupEntity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import app.fragments.DiscussionFragment;
import app.fragments.TrendsFragment;


import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiClient;
import app.network.HttpResponse;


/**
 * The lint suppression covers the switch on R.id values in onOptionsItemSelected, since resource
 * ids are not compile-time constants in library modules.
 */
@SuppressLint("NonConstantResourceId")
public class StartDiscussionActivity extends AppCompatActivity {

    /**
     * MIME filter for the pick intent, so the picker offers any image type.
     */
    private static final String IMAGE_UNSPECIFIED = "image/*";

    /**
     * Shows the picked image, and is also where PostTask takes the upload bytes from, so the
     * upload is whatever bitmap Glide drew here.
     */
    private ImageView feedImageView;
    /**
     * Null until onActivityResult records a picked image's type; PostTask treats any non-null
     * value as meaning an image is attached.
     */
    private String mimeType;
    private SessionManager userSession;
    /**
     * Group id chosen for the post: empty at first, then set from the CIRCLE_ID extra in course
     * mode, or from the group list and popup. PostTask sends it as tagged-circles only for course
     * posts under one package name; otherwise that field is an empty string.
     */
    private String circleId = "";

    private MultiAutoCompleteTextView postEditText;

    private TextView privacyLevelView, nameView;

    private ArrayList<GroupEntity> groups;

    private String defaultName;

    /**
     * Set whenever the profile screen is opened, so onResume rebuilds the name header; no code
     * sets it back to false, so every later resume rebuilds it too.
     */
    private boolean returnedFromProfile = false;
    /**
     * Latest post request; submitPost cancels the previous one and onDestroy cancels this one.
     */
    private PostTask postTask;

    /**
     * Built lazily in PostTask.onPreExecute and set to null after it is dismissed, so the next
     * post builds a fresh dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Set from IS_FROM_COURSE: adds courseId and courseItemId to the post, and together with
     * isCourseDownloaded it triggers the course report sync.
     */
    private boolean isFromCourse = false;
    /**
     * Set from IS_COURSE: hides the group picker, skips reading groups and switches SuggestionTask
     * to the versioned endpoint.
     */
    private boolean isCourse = false;
    private boolean isCourseDownloaded = false;
    private String courseId, courseItemId;
    /**
     * Replaced from the session in onCreate; any role other than "student" (case-insensitive)
     * shows the verified icon next to the name.
     */
    private String userRole = "student";
    /**
     * Backing list of suggestionAdapter; afterTextChanged clears it before each search, and
     * SuggestionTask refills it through the adapter.
     */
    private List<AutoSuggestEntity> suggestions = new ArrayList<AutoSuggestEntity>();
    private ArrayAdapter suggestionAdapter;
    private SuggestionTask suggestionTask;
    /**
     * Ids of picked suggestions, appended on each pick, so picking the same person twice stores
     * the id twice.
     */
    JSONArray taggedUsers = new JSONArray();
    /**
     * Null until the first send; extractHashTags replaces it on every send attempt.
     */
    JSONArray hashTags;

    private ApplicationLevel appLevel;

    /**
     * Built only when groups has more than one entry; the label's click listener that shows it is
     * installed only in that case too.
     */
    private PopupMenu groupPopupMenu;

    /**
     * Uses the decor view's token, so the keyboard closes whichever view holds focus.
     */
    private void hideKeyboard() {
        InputMethodManager keyboard = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Wired only while the name shows the placeholder; the flag makes onResume read the name again
     * after the user returns.
     */
    private void openProfile(View v) {
        returnedFromProfile = true;
        Intent profileIntent = new Intent(this, ProfileActivity.class);
        profileIntent.putExtra("IS_ZOOM", true);
        startActivity(profileIntent);
    }

    private void onPickImageClick(View v) {
        openImagePicker();
    }

    private void onPrivacyClick(View v) {
        groupPopupMenu.show();
    }

    /**
     * Menu items are added with the group index as their id, so the id maps straight back into
     * groups; for example, the entry with id 3 selects groups.get(3). Returning false leaves the
     * click unconsumed.
     */
    private boolean onGroupSelected(MenuItem item) {
        privacyLevelView.setText(item.getTitle());
        circleId = groups.get(item.getItemId()).getGroupId();
        return false;
    }

    /**
     * position indexes the adapter's current contents, so getItem returns the suggestion that was
     * actually shown.
     */
    private void onSuggestionSelected(AdapterView adapterView, View view, int position, long id) {

        AutoSuggestEntity suggestion = (AutoSuggestEntity) suggestionAdapter.getItem(position);
        taggedUsers.put(suggestion.getId());

    }

    /**
     * Same as openProfile; onResume installs this listener when the name is still the placeholder.
     */
    private void onNameClickedOnResume(View v) {

        returnedFromProfile = true;
        Intent profileIntent = new Intent(this, ProfileActivity.class);
        profileIntent.putExtra("IS_ZOOM", true);
        startActivity(profileIntent);
    }


    /**
     * Cancelling the earlier task means its onPostExecute never runs, so only the latest query's
     * results reach the adapter.
     */
    private void searchSuggestions(String query) {

        if (suggestionTask != null) {

            suggestionTask.cancel(true);

        }

        suggestionTask = new SuggestionTask();
        // The thread pool lets the lookup run alongside a PostTask instead of waiting behind it on
        // the serial executor.
        suggestionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
    }

    // Collects the #tags of the post text, without the leading '#'.
    private void extractHashTags(String text) {

        // The '#' must not follow a word character, and the tag must be two or more lowercase
        // letters or digits, not followed by the listed symbols or by word characters after
        // optional '?', '.', ','. For example, "a #ab, x" yields "ab", while "#ab.c", "x#ab" and
        // "#Ab" yield nothing.
        Matcher matcher = Pattern.compile("\\B#([a-z0-9]{2,})(?![~!@#$%^&*()=+_`\\-\\|\\/'\\[\\]\\{\\}]|[?.,]*\\w)").matcher(text);

        // A new array on each call stops tags from earlier attempts from piling up.
        hashTags = new JSONArray();

        while (matcher.find()) {
            // group() includes the '#', which replace strips.
            String match = matcher.group().trim().replace("#", "");
            hashTags.put(match);
        }
    }

    private void openImagePicker() {

        final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(IMAGE_UNSPECIFIED);

        // Request code 1 is the one onActivityResult handles.
        startActivityForResult(intent, 1);

    }


    // Wraps every URL found in the text into an HTML anchor.
    public String linkifyUrls(String text) {

        // Matches http, https or ftp URLs, with the path ending at whitespace or '<', so a match
        // stays inside the tags that Html.toHtml produces.
        Matcher matcher = Pattern.compile("(https?|ftp)://(www\\d?|[a-zA-Z0-9]+)?.[a-zA-Z0-9-]+(\\:|.)([a-zA-Z0-9.]+|(\\d+)?)([/?:][^\\s<]*)?").matcher(text);

        StringBuffer sb = new StringBuffer();

        while (matcher.find()) {

            String matched = matcher.group(0).trim();

            // The href is single-quoted, so quote characters become entities; the link text keeps
            // the original form.
            String href = matched.replace("'", "&#39;").replace("\"", "&quot;");

            // quoteReplacement keeps any '$' or '\' in the URL from being read as a group
            // reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement("<a href='" + href + "'>" + matched + "</a>"));

        }

        // Copies the text after the last match, which also covers text with no URLs at all.
        matcher.appendTail(sb);

        return sb.toString();

    }


    /**
     * Fetches user suggestions for the word typed after '@'; found is filled on the background
     * thread and read only in onPostExecute on the UI thread.
     */
    private class SuggestionTask extends AsyncTask<String, Void, Boolean> {
        private final List<AutoSuggestEntity> found = new ArrayList<>();

        @Override
        protected Boolean doInBackground(String... params) {

            Map<String, String> requestParams = new HashMap<String, String>();
            // The query is lowercased before it is sent.
            requestParams.put("name", params[0].toLowerCase());

            String uri = isCourse ? "activities/users/suggestions/v1" : "activities/users/suggestions";

            // Placeholder response kept when ApiClient.get throws.
            HttpResponse suggestionResponse = new HttpResponse("", Utility.retryCount);
            try {
                suggestionResponse = ApiClient.get(uri, requestParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            // A non-200 reply returns true with found still empty, so onPostExecute clears the
            // dropdown.
            if (suggestionResponse.getStatusCode() == 200) {

                try {

                    JSONObject responseJson = new JSONObject(suggestionResponse.getBody());

                    JSONArray jsonArray = responseJson.getJSONArray("data");

                    found.clear();

                    for (int i = 0; i < jsonArray.length(); i++) {

                        AutoSuggestEntity entityObj = new AutoSuggestEntity();

                        entityObj.setFname(jsonArray.getJSONObject(i).getString("fname"));

                        entityObj.setId(jsonArray.getJSONObject(i).getString("_id").trim());

                        found.add(entityObj);

                    }

                    return true;

                } catch (Exception e) {

                    return false;

                }

            } else {

                return true;

            }

        }

        @Override
        protected void onPostExecute(Boolean status) {

            super.onPostExecute(status);

            // Replaces the adapter's contents and opens the dropdown so the new results show
            // without further typing.
            if (status && suggestionAdapter != null) {

                suggestionAdapter.clear();
                suggestionAdapter.addAll(found);
                suggestionAdapter.notifyDataSetChanged();
                postEditText.showDropDown();

            }

        }

    }

    /**
     * onPreExecute shows the spinner on the UI thread, and doInBackground returns one of "true",
     * "false", "no_internet" or the auth-mismatch text, which onPostExecute switches on.
     */
    public class PostTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // An existing dialog is reused if it was not cleared, for example after a cancelled
            // task.
            if (progressDialog == null) {

                progressDialog = new ProgressDialog(StartDiscussionActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(appLevel.getLocalizedString(R.string.sharing, "sharing"));
            }

            if (!progressDialog.isShowing()) {

                progressDialog.show();

            }

        }

        @Override
        protected String doInBackground(String... params) {

            // Checked before the request is built; offline leads to a toast and keeps the screen
            // open.
            if (!Utility.isNetworkConnected(StartDiscussionActivity.this)) {

                return "no_internet";

            }

            Map<String, String> requestParams = new HashMap<>();

            JSONObject jsonObject = new JSONObject();

            try {

                jsonObject.put("activity-type", "discussion");
                jsonObject.put("privacy-level", "circle-level");

                String packageName = getString(R.string.packageName);

                // Sends a one-element array only for course posts under a specific package name,
                // and an empty string otherwise.
                jsonObject.put("tagged-circles", isFromCourse && packageName.contains("exampleacademy") ? new JSONArray().put(circleId) : "");

                if (hashTags != null && hashTags.length() > 0) {

                    // A static flag tells the trends screen to reload, since the post adds tags.
                    TrendsFragment.refreshNeeded = true;

                    jsonObject.put("hash-tags", hashTags);

                }

                if (taggedUsers != null && taggedUsers.length() > 0) {

                    jsonObject.put("tagged-users", taggedUsers);

                }

            } catch (JSONException e) {
                // A JSON failure is only logged, and the request is still sent with whatever
                // activityData was built.
                e.printStackTrace();
            }

            // params[0] is the HTML that onOptionsItemSelected built with linkifyUrls.
            requestParams.put("postHtml", params[0]);

            requestParams.put("activityData", jsonObject.toString());

            if (isFromCourse) {

                requestParams.put("courseId", courseId);
                requestParams.put("courseItemId", courseItemId);

            }

            byte[] bytes = null;

            // mimeType is set only after an image was picked. The image view holds a
            // BitmapDrawable once the picked image has loaded.
            if (mimeType != null) {

                // An image was picked but no bitmap is shown yet (still loading or failed), so the
                // post is not sent and the generic error toast follows.
                if (!(feedImageView.getDrawable() instanceof BitmapDrawable)) {
                    return "false";
                }

                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                Bitmap bitmap = ((BitmapDrawable) feedImageView.getDrawable()).getBitmap();

                // Always re-encoded as JPEG at quality 80 whatever the picked type, so mimeType
                // only marks that an image exists.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);

                bytes = bos.toByteArray();

            }

            HttpResponse claimHttpResponse;

            try {

                if (mimeType != null && bytes != null) {

                    // The file name comes from the current time in milliseconds, for example
                    // post_1700000000000.jpg.
                    claimHttpResponse = ApiClient.uploadFile("v1/activities", requestParams, bytes, String.format("post_%d.jpg", (new Date()).getTime()), "image/jpeg");

                } else {

                    claimHttpResponse = ApiClient.post("v1/activities", requestParams);

                }

                if (claimHttpResponse.getStatusCode() == 200) {

                    // For downloaded course content, it posts the locally stored report to the
                    // server, then fetches the server's report and saves it locally. Only the
                    // status of the fetch decides the result.
                    if (isFromCourse && isCourseDownloaded) {

                        JSONObject report = userSession.getCourseReport(courseId);

                        JSONObject data = new JSONObject();
                        data.put("totalTime", report.getLong("totalTime"));
                        data.put("progress", report.getInt("progress"));
                        data.put("completed", report.getBoolean("completed"));
                        data.put("courseItems", report.getJSONArray("courseItems"));

                        // The same map is reused, so it is cleared first to keep the post fields
                        // out of the report update.
                        requestParams.clear();
                        requestParams.put("data", data.toString());

                        ApiClient.post("courses/" + courseId + "/report/update", requestParams);

                        claimHttpResponse = ApiClient.get("courses/" + courseId + "/report/get", new HashMap<String, String>());

                        if (claimHttpResponse.getStatusCode() == 200) {

                            JSONObject jsonObjectReport = new JSONObject();

                            jsonObjectReport.put("course_id", courseId);

                            jsonObjectReport.put("report", new JSONObject(claimHttpResponse.getBody()));

                            userSession.saveCourseReport(courseId, jsonObjectReport);

                            return "true";

                        } else {

                            return "false";

                        }


                    } else {

                        return "true";

                    }

                }

            } catch (Exception e) {

                e.printStackTrace();

                return "false";

            }

            // Reached on a non-200 post; only an exact match with the auth message is passed on.
            String resp = claimHttpResponse.getBody();

            return resp.equals("Auth token do not match") ? "Auth token do not match" : "false";

        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (progressDialog != null && progressDialog.isShowing()) {

                progressDialog.dismiss();
                // Set to null so the next onPreExecute builds a new dialog.
                progressDialog = null;

            }

            hideKeyboard();

            switch (response) {


                case "true":

                    // Static flags make the feed fragments reload and show the new post.
                    DiscussionFragment.allFeedsStale = true;
                    DiscussionFragment.otherFeedsStale = true;

                    if (isFromCourse) {

                        // Tells the course contents screen to reload, and for downloaded courses
                        // marks the item in the local session.
                        CourseTocActivity2.reloadOnContentsTab = true;

                        if (isCourseDownloaded)
                            userSession.updateCourseItem(courseId, courseItemId);

                    }

                    break;

                case "Auth token do not match":

                    // Shows the login message, then falls through to finish like a success.
                    cancel(true);
                    Utility.showSecondLoginMessage(StartDiscussionActivity.this);
                    break;


                case "no_internet":

                    Toast.makeText(StartDiscussionActivity.this, appLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
                    // Returning skips finish, so the user keeps the text and can retry.
                    return;

                default:

                    Toast.makeText(StartDiscussionActivity.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    return;

            }

            // Reached only for "true" and the auth-mismatch case.
            StartDiscussionActivity.this.finish();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent imageReturnedIntent) {

        // Request code 1 comes from openImagePicker; any other code or a cancelled pick is
        // ignored.
        if (resultCode == android.app.Activity.RESULT_OK) {

            switch (requestCode) {

                case 1:

                    Uri selectedImage = imageReturnedIntent.getData();

                    if (selectedImage != null) {

                        // Recorded before the image loads; if the resolver returns no type, the
                        // preview still shows but PostTask sends no image.
                        mimeType = getContentResolver().getType(selectedImage);

                        // asBitmap makes the view hold a BitmapDrawable, which PostTask needs to
                        // get the bytes; both caches are skipped.
                        Glide.with(this).asBitmap().load(selectedImage)
                                .centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true).into(feedImageView);

                        feedImageView.setVisibility(View.VISIBLE);

                    }


            }

        }

        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

    }

    @Override
    public void onBackPressed() {

        hideKeyboard();
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        appLevel = ApplicationLevel.getInstance();

        // FLAG_SECURE blocks screenshots and the recent-apps preview of this screen.
        if (appLevel.isSecureScreenEnabled())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_start_discussion);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView profilePic = findViewById(R.id.profile_pic);
        nameView = findViewById(R.id.profile_name);
        privacyLevelView = findViewById(R.id.privacy_level_txt);

        postEditText = findViewById(R.id.add_post_edit_text);
        Button addImageButton = findViewById(R.id.add_image_button);

        feedImageView = findViewById(R.id.feed_image);

        addImageButton.setText(appLevel.getLocalizedString(R.string.add_an_image, "add_an_image"));

        postEditText.setHint(appLevel.getLocalizedString(R.string.write_something, "write_something"));

        // The placeholder text also marks "no name set": a stored name equal to it, ignoring case,
        // counts as unset and blocks posting.
        defaultName = appLevel.getLocalizedString(R.string.enter_your_name, "enter_your_name");

        // The adapter wraps the suggestions list itself, so clearing the list empties the dropdown
        // source.
        suggestionAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, suggestions);
        postEditText.setAdapter(suggestionAdapter);

        userSession = SessionManager.getInstance(this);

        Intent intent = getIntent();

        // In course mode the circle comes from the intent, so the group label is hidden.
        if (intent.hasExtra("IS_FROM_COURSE")) {

            isFromCourse = intent.getBooleanExtra("IS_FROM_COURSE", false);
            isCourseDownloaded = intent.getBooleanExtra("IS_COURSE_DOWNLOADED", false);
            circleId = intent.getStringExtra("CIRCLE_ID");
            courseId = intent.getStringExtra("COURSE_ID");
            courseItemId = intent.getStringExtra("ITEM_ID");
            privacyLevelView.setVisibility(View.GONE);

        }

        if (getSupportActionBar() != null) {

            if (isFromCourse) {

                getSupportActionBar().setTitle(appLevel.getLocalizedString(R.string.ask_your_doubts, "ask_your_doubts"));


            } else {

                getSupportActionBar().setTitle(appLevel.getLocalizedString(R.string.start_a_discussion, "start_a_discussion"));

            }

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        }

        if (intent.hasExtra("IS_COURSE")) {

            isCourse = intent.getBooleanExtra("IS_COURSE", false);
            privacyLevelView.setVisibility(View.GONE);

        } else {

            // May be null, in which case no group picker is built.
            groups = (ArrayList<GroupEntity>) intent.getSerializableExtra("groups_data");

        }

        // An empty stored name falls back to the placeholder.
        String fName = userSession.getString("fname").isEmpty() ? defaultName : userSession.getString("fname");

        userRole = userSession.getString("role");

        // The placeholder is underlined and linked to the profile screen so the user can set a
        // name.
        if (fName.equalsIgnoreCase(defaultName)) {

            SpannableString content = new SpannableString(defaultName);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            nameView.setText(content);
            nameView.setTextColor(getResources().getColor(R.color.galridex_blue_light));
            nameView.setOnClickListener(this::openProfile);

        } else {

            nameView.setText(fName);
            nameView.setClickable(false);

            if (!userRole.equalsIgnoreCase("student")) {

                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verified_account, 0);

            }

        }

        // Loads the avatar from the profile_url extra, showing the default avatar until it
        // arrives.
        Glide.with(this)
                .load(intent.getStringExtra("profile_url")).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .placeholder(R.drawable.avatar).transition(DrawableTransitionOptions.withCrossFade()).into(profilePic);

        addImageButton.setOnClickListener(this::onPickImageClick);

        if (!isCourse) {

            // The first group is skipped, so a selectable group needs at least two entries.
            if (groups != null && groups.size() > 1) {

                // Index 1 is the default; the loop below overrides it with the last active group.
                // For example, with three groups where the third is active, the label and circleId
                // end up as the third group's.
                privacyLevelView.setText(groups.get(1).getGroupName());

                circleId = groups.get(1).getGroupId();

                groupPopupMenu = new PopupMenu(this, privacyLevelView);

                for (byte i = 1; i < groups.size(); i++) {

                    GroupEntity group = groups.get(i);
                    // The item id is the group index and the order is one more, so the menu keeps
                    // list order.
                    groupPopupMenu.getMenu().add(1, i, i + 1, group.getGroupName());
                    if (group.isActive()) {
                        privacyLevelView.setText(group.getGroupName());
                        circleId = group.getGroupId();
                    }

                }

                privacyLevelView.setOnClickListener(this::onPrivacyClick);

                groupPopupMenu.setOnMenuItemClickListener(this::onGroupSelected);

            }

        }

        postEditText.setOnItemClickListener(this::onSuggestionSelected);

        postEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Looks up user suggestions for the word typed after the last '@'.
                int wordStart = findWordStart(s.toString(), s.length(), '@');

                CharSequence searchText = s.subSequence(wordStart, findWordEnd(s.toString(), wordStart));

                if (!TextUtils.isEmpty(searchText)) {

                    if (searchText.length() > 1) {

                        suggestions.clear();

                        searchSuggestions(searchText.toString());

                    }

                }


            }
        });

        // Mentions start after '@' and end at the next space.
        postEditText.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {
            @Override
            public int findTokenStart(CharSequence text, int cursor) {

                // Walks back to just after the nearest '@'; for example, "hi @jo" with cursor 6
                // returns 4. With no '@', the cursor is returned, so nothing is replaced.
                int i = cursor;

                while (i > 0 && text.charAt(i - 1) != '@') {
                    i--;
                }
                if (i < 1 || text.charAt(i - 1) != '@') {
                    return cursor;
                }

                return i;

            }

            @Override
            public int findTokenEnd(CharSequence text, int cursor) {

                // Stops at the first space from the cursor on, or at the end of the text.
                int i = cursor;
                int len = text.length();

                while (i < len) {
                    if (text.charAt(i) == ' ') {
                        return i;
                    } else {
                        i++;
                    }

                }

                return len;
            }

            @Override
            public CharSequence terminateToken(CharSequence text) {
                // Appends a space after the chosen name; spanned text keeps its spans, and plain
                // text is bolded over the name and the space, for example "jo" becomes a bold "jo
                // ".
                int i = text.length();

                while (i > 0 && text.charAt(i - 1) == ' ') {
                    i--;
                }

                if (i > 0 && text.charAt(i - 1) == ' ') {
                    return text;
                } else {
                    if (text instanceof Spanned) {
                        SpannableString sp = new SpannableString(text + " ");
                        TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                                Object.class, sp, 0);
                        return sp;
                    } else {
                        SpannableString suggestedText = new SpannableString(text + " ");
                        suggestedText.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        return suggestedText;

                    }
                }

            }
        });


    }

    // Index just after the last delimiter before the cursor, or the cursor if there is none.
    public int findWordStart(CharSequence text, int cursor, char delim) {

        // For example, "a@b c@de" with cursor 8 and delimiter '@' returns 6.
        int i = cursor;

        while (i > 0 && text.charAt(i - 1) != delim) {
            i--;
        }

        // The loop ends either at index 0 or just after a delimiter; this check tells the two
        // apart.
        if (i < 1 || text.charAt(i - 1) != delim) {
            return cursor;
        }

        return i;

    }

    // Index of the first space from the cursor on, or the text length.
    public int findWordEnd(CharSequence text, int cursor) {

        // For example, "ab cd" from cursor 0 returns 2, and "abcd" returns 4.
        int i = cursor;
        int len = text.length();

        while (i < len) {
            if (text.charAt(i) == ' ') {
                return i;
            } else {
                i++;
            }

        }
        return len;

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.start_discussion_menu, menu);

        // The menu title is localized at run time, not taken from the menu resource.
        menu.findItem(R.id.send_post).setTitle(ApplicationLevel.getInstance().getLocalizedString(R.string.post, "post"));
        return true;

    }

    /**
     * Cancelling stops PostTask.onPostExecute from acting on a destroyed screen, and dismissing
     * the dialog keeps its window from leaking.
     */
    @Override
    public void onDestroy() {

        if (postTask != null) {

            postTask.cancel(true);

        }

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.send_post:

                // Minimum length from the app settings, defaulting to 1, counted with spaces
                // removed; for example, with a limit of 10, "hello world" counts 10 and passes.
                int allowedSize = userSession.getAppSettings().optInt("minCharLimitDiscussion", 1);

                SpannableString content = new SpannableString(postEditText.getText());

                if (content.length() > 0) {

                    // A placeholder name blocks posting until the user sets one on the profile
                    // screen.
                    if (nameView.getText().toString().equalsIgnoreCase(defaultName)) {

                        Toast.makeText(StartDiscussionActivity.this, appLevel.getLocalizedString(R.string.discussion_display_name_alert, "discussion_display_name_alert"), Toast.LENGTH_LONG).show();

                    } else if (content.toString().replace(" ", "").length() >= allowedSize) {

                        // Tags are taken from the plain text before it is turned into HTML.
                        extractHashTags(content.toString());

                        // Html.toHtml turns spans such as the bold mentions into tags, and URLs
                        // are linked after that.
                        String htmlContent = Html.toHtml(content);

                        htmlContent = linkifyUrls(htmlContent);

                        submitPost(htmlContent);

                    } else {

                        Toast.makeText(StartDiscussionActivity.this, appLevel.getLocalizedFormat(R.string.post_min_length_msg, "post_min_length_msg", allowedSize), Toast.LENGTH_SHORT).show();

                    }

                } else {

                    Toast.makeText(StartDiscussionActivity.this, appLevel.getLocalizedString(R.string.please_write_something, "please_write_something"), Toast.LENGTH_SHORT).show();

                }

                return true;

            case android.R.id.home:

                onBackPressed();

                return true;

            default:

                return super.onOptionsItemSelected(item);

        }

    }

    /**
     * Cancels any earlier post so that only one PostTask finishes, then runs on the thread pool.
     */
    public void submitPost(String content) {

        if (postTask != null) {

            postTask.cancel(true);

        }

        postTask = new PostTask();
        postTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, content);

    }

    @Override
    public void onResume() {
        super.onResume();

        String fName;

        // Runs only after a visit to the profile screen; unlike onCreate, it also resets the text
        // color once a name is set.
        if (returnedFromProfile) {

            fName = userSession.getString("fname").isEmpty() ? defaultName : userSession.getString("fname");

            if (fName.equalsIgnoreCase(defaultName)) {

                SpannableString content = new SpannableString(defaultName);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                nameView.setText(content);
                nameView.setTextColor(getResources().getColor(R.color.galridex_blue_light));
                nameView.setOnClickListener(this::onNameClickedOnResume);

            } else {

                nameView.setText(fName);
                nameView.setClickable(false);
                nameView.setTextColor(getResources().getColor(R.color.text_color_normal));

                if (!userRole.equalsIgnoreCase("student")) {

                    nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verified_account, 0);

                }

            }

        }

    }

}
