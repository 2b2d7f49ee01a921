/*
 * Shows one discussion post's comments in a list and lets a signed-in user post a new comment,
 * with an optional picked image, @-mentions and hashtags. The post comes either as a serialized
 * DiscussionEntity in the launching intent or is fetched by id through LoadFeedTask and parseFeed.
 * Either way CommentsAdapter is built over it, and it is rebuilt once the blocked-user list
 * arrives. Typing after an '@' starts SuggestionTask, whose results fill the dropdown and the
 * shared id-to-name map that onSuggestionClicked turns into taggedUsers. onPostClicked checks the
 * text and converts it to HTML, then PostCommentTask uploads it and, on success, adds a local copy
 * of the comment to the adapter.
 */
package com.galridex.reader.activity;

import app.adapters.CommentsAdapter;

import app.util.BlockedUsersLoader;
import app.util.SessionManager;
import app.util.Utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.CommentsEntity;
import com.galridex.reader.entities.DiscussionEntity;
import com.galridex.reader.models.BlockedUsersList;

import app.fragments.DiscussionFragment;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;



import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiClient;
import app.network.HttpResponse;

public class CommentDetailActivity extends AppCompatActivity {
    /**
     * The adapter is replaced, not updated, whenever blocked users load or a fetched feed arrives;
     * PostCommentTask appends to whichever instance is current.
     */
    private CommentsAdapter commentAdapter;

    private ApplicationLevel app;

    
    /**
     * Preview of the picked image; PostCommentTask reads its current BitmapDrawable as the upload
     * source, so the bitmap shown here is the one sent.
     */
    private ImageView commentImage;
    
    
    
    
    /**
     * True only when the intent carried COURSE_ID; then courseId is added to the post parameters
     * and the course screens are flagged after a successful post.
     */
    private boolean hasCourse = false;
    private PostCommentTask postTask;
    private String courseId;
    private SessionManager session;
    private LoadFeedTask loadTask;
    private ProgressDialog progressDialog;
    private RecyclerView commentList;
    private DiscussionEntity discussion;
    private MultiAutoCompleteTextView commentInput;
    private Button postButton;
    private TextView noCommentView;
    /**
     * Holds the HTML last handed to PostCommentTask; it is set on the background thread and read
     * in onPostExecute to build the local comment entry.
     */
    private String commentHtml;
    private String avatarUrl;
    /**
     * Non-null means an image is attached: it switches posting to the multipart endpoint and is
     * reset to null after a successful post. The stored type itself is not sent; the upload always
     * declares image/jpeg.
     */
    private String imageMimeType;

    
    /**
     * Together with hasCourse, makes a successful post sync the course report with the server and
     * mark itemId completed in the session.
     */
    private boolean courseDownloaded = false;

    
    private String itemId;

    
    /**
     * Backing list of suggestionAdapter, so clearing it directly or through the adapter changes
     * the same list.
     */
    private final List<String> suggestedNames = new ArrayList<>();
    /**
     * Keys are user ids and values are first names; entries build up across searches and are
     * pruned in onSuggestionClicked.
     */
    Map<String, String> userIdsByName = new HashMap<>();
    private SuggestionTask suggestionTask;
    private ArrayAdapter suggestionAdapter;
    /**
     * User ids picked from the dropdown for the next post; replaced by an empty array only after a
     * successful post.
     */
    JSONArray taggedUsers = new JSONArray();
    /**
     * Rebuilt from the plain comment text by extractHashTags on every post attempt that passes
     * validation; null before the first one.
     */
    JSONArray hashTags;
    /**
     * Set in onCreate from session.isCoursePlatform(); it only selects which suggestions endpoint
     * SuggestionTask calls.
     */
    private boolean useV2Api = false;

    /**
     * Read from the IS_SAMPLE extra; when true, onPostClicked refuses to post and shows the enroll
     * alert instead.
     */
    private boolean isSample = false;
    /**
     * Defaults to "student" when signed out or when the session field is empty; any other value
     * marks locally added comments as admin.
     */
    private String role;
    private String userName;

    /**
     * Uses the decor view's window token so the keyboard is hidden whichever view currently has
     * focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Runs the loader on the shared thread pool; its callback builds the adapter over whatever
     * discussion holds at that moment. It is called from onCreate and again after a fetched feed
     * arrives.
     */
    void loadBlockedUsers() {

        new BlockedUsersLoader(this, this::onBlockedUsersLoaded).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Does nothing once the activity is finishing. A null list still produces a fresh adapter,
     * just without blocked users set.
     */
    private void onBlockedUsersLoaded(BlockedUsersList bul) {
        if (isFinishing()) return;
        commentAdapter = new CommentsAdapter(this, discussion);
        if (bul != null) commentAdapter.setBlockedUsers(bul);
        commentList.setAdapter(commentAdapter);
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onAddImageClicked(View v) {
        openImagePicker();
    }

    /**
     * Checks run in order: sample mode, then login, then empty text, then a length floor from the
     * organisation settings. Spaces are removed before measuring, so with minCharLimit 3 the text
     * "a b" counts as 2 and is rejected. Only a comment that passes every check reaches
     * postComment; each other branch ends in one toast.
     */
    private void onPostClicked(View v) {
        if (isSample) {
            Toast.makeText(this, app.getLocalizedString(R.string.enroll_in_course_alert, "enroll_in_course_alert"), Toast.LENGTH_SHORT).show();
            return;
        }

        Toast errorToast = null;

        if (session.isLoggedIn()) {

            // Falls back to 1 when the organisation response has no minCharLimitDiscussion.
            int minCharLimit = session.getOrganisationResponse().optInt("minCharLimitDiscussion", 1);
            SpannableString spannableString = new SpannableString(commentInput.getText());

            if (spannableString.length() > 0) {
                if (spannableString.toString().replace(" ", "").length() >= minCharLimit) {
                    // Hashtags are read from the plain text before Html.toHtml wraps it in markup.
                    extractHashTags(spannableString.toString());
                    String modifiedStr = Html.toHtml(spannableString);
                    // Links are added after the HTML conversion, because Html.toHtml escapes '<'
                    // in the text and would turn earlier anchors into literal text.
                    modifiedStr = linkifyUrls(modifiedStr);

                    postComment(modifiedStr);
                } else {
                    errorToast = Toast.makeText(this, app.getLocalizedFormat(R.string.comments_minimum_character_msg, "comments_minimum_character_msg", minCharLimit), Toast.LENGTH_SHORT);
                }
            } else {
                errorToast = Toast.makeText(this, app.getLocalizedString(R.string.please_write_something, "please_write_something"), Toast.LENGTH_SHORT);
            }
        } else {

            errorToast = Toast.makeText(this, app.getLocalizedString(R.string.post_comment_login_alert, "post_comment_login_alert"), Toast.LENGTH_LONG);
        }

        if (errorToast != null)
            errorToast.show();
    }

    /**
     * Walks the id-to-name map until a name equals the chosen suggestion, ignoring case, and adds
     * that entry's id to taggedUsers. Entries visited before the match are removed from the map,
     * and with two users of the same name the first one reached is tagged. An id is skipped when
     * its text already appears anywhere in the serialized array.
     */
    private void onSuggestionClicked(AdapterView<?> parent, View view, int position, long id) {
        String selectedSuggestion = suggestionAdapter.getItem(position).toString();
        Iterator itr = userIdsByName.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) itr.next();
            if (entry.getValue().toString().equalsIgnoreCase(selectedSuggestion)) {
                if (!taggedUsers.toString().contains(entry.getKey().toString()))
                    taggedUsers.put(entry.getKey());
                break;
            } else {
                itr.remove();
            }
        }
    }

    /**
     * Cancels any search still running; a cancelled AsyncTask skips onPostExecute, so only the
     * newest query refills the dropdown.
     */
    private void fetchSuggestions(String username) {
        if (suggestionTask != null)
            suggestionTask.cancel(true);
        suggestionTask = new SuggestionTask();
        suggestionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username);
    }

    /**
     * Fetches name suggestions off the main thread into task-local lists; only onPostExecute
     * copies them into the activity's shared state.
     */
    private class SuggestionTask extends AsyncTask<String, Void, Boolean> {
        private final List<String> names = new ArrayList<>();
        private final Map<String, String> ids = new HashMap<>();

        @Override
        protected Boolean doInBackground(String... strings) {
            // If ApiClient.get throws below, this placeholder is the response the status check
            // sees.
            HttpResponse response = new HttpResponse("", Utility.retryCount);
            Map<String, String> params = new HashMap<>();
            params.clear();
            // The query is lowercased before sending, so typing "@Ab" searches for "ab".
            params.put("name", strings[0].toLowerCase());
            String url = useV2Api ? "activities/users/suggestions/v1" : "activities/users/suggestions";

            try {
                response = ApiClient.get(url, params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            // A non-200 response still returns true, so the dropdown is refreshed with whatever
            // this task collected.
            if (response.getStatusCode() == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(response.getBody());
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    names.clear();
                    for (int index = 0; index < jsonArray.length(); index++) {
                        names.add(jsonArray.getJSONObject(index).getString("fname"));
                        // Keyed by the trimmed user id. Names gathered by earlier searches stay in
                        // userIdsByName across queries.
                        ids.put(jsonArray.getJSONObject(index).getString("_id").trim(), jsonArray.getJSONObject(index).getString("fname"));
                    }
                    return true;
                } catch (Exception e) {
                    // Malformed JSON returns false, which leaves both the dropdown and the id map
                    // as they were.
                    return false;
                }
            } else {
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (isFinishing()) return;
            if (aBoolean) {
                // Ids are merged rather than replaced, so a name chosen from an earlier list can
                // still be resolved to its id.
                userIdsByName.putAll(ids);
                if (suggestionAdapter != null) {
                    suggestionAdapter.clear();
                    suggestionAdapter.addAll(names);
                    suggestionAdapter.notifyDataSetChanged();
                    commentInput.showDropDown();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);

        app = ApplicationLevel.getInstance();

        if (app.isReady()) {
            // FLAG_SECURE keeps the window out of screenshots and non-secure displays; it is only
            // set when app.isReady() is true.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        getWindow().setStatusBarColor(getResources().getColor(R.color.dark_grey));
        commentList = findViewById(R.id.comment_vertical_list);

        ImageView commentUserImg = findViewById(R.id.profile_pic_add_comment);
        postButton = findViewById(R.id.add_comment_btn);
        commentInput = findViewById(R.id.add_comment_edit_text);
        noCommentView = findViewById(R.id.no_comment_view);
        ImageView addImageButton = findViewById(R.id.add_image_btn);
        commentImage = findViewById(R.id.comment_image);

        TextView pageTitle = findViewById(R.id.page_title);

        commentList.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));

        findViewById(R.id.back_button).setOnClickListener(this::onBackClicked);
        addImageButton.setOnClickListener(this::onAddImageClicked);

        session = SessionManager.getInstance(this);

        postButton.setText(app.getLocalizedString(R.string.post, "post"));
        pageTitle.setText(app.getLocalizedString(R.string.comments, "comments"));
        noCommentView.setText(app.getLocalizedString(R.string.no_comment_msg, "no_comment_msg"));
        commentInput.setHint(app.getLocalizedString(R.string.add_comment, "add_comment"));

        if (session.isCoursePlatform()) {
            useV2Api = true;
        }

        if (session.isLoggedIn()) {
            userName = session.getUserField("fname");
            role = session.getUserField("role");
            if (role.isEmpty()) role = "student";
        } else {
            userName = "";
            role = "student";
        }

        // The adapter is created over suggestedNames before loadBlockedUsers runs and is attached
        // to the input afterwards.
        suggestionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, suggestedNames);
        loadBlockedUsers();

        commentInput.setAdapter(suggestionAdapter);

        // The avatar address is kept in avatarUrl so a newly posted comment shows the same picture
        // without another lookup.
        String profileImgUrl = "https://api.example/readerapi/profile/" + app.getUserId() + "/thumb";
        avatarUrl = profileImgUrl;
        Glide.with(this).load(profileImgUrl).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).placeholder(R.drawable.avatar).transition(DrawableTransitionOptions.withCrossFade()).into(commentUserImg);

        // There are two entry paths: a ready DiscussionEntity under comments_data, or only a
        // post_id that loadFeed fetches. ITEM_ID and IS_COURSE_DOWNLOADED are read only when
        // COURSE_ID is present.
        Intent intent = getIntent();
        if (intent.hasExtra("comments_data")) {
            discussion = (DiscussionEntity) intent.getSerializableExtra("comments_data");
            if (intent.hasExtra("COURSE_ID")) {
                courseId = intent.getStringExtra("COURSE_ID");
                itemId = intent.getStringExtra("ITEM_ID");
                courseDownloaded = intent.getBooleanExtra("IS_COURSE_DOWNLOADED", false);
                hasCourse = true;
            }
            if (intent.hasExtra("IS_SAMPLE")) {
                isSample = intent.getBooleanExtra("IS_SAMPLE", false);
            }
            // The empty-state view is only turned on here; PostCommentTask hides it after the
            // first successful post.
            if (discussion.getComments() == null || discussion.getComments().size() == 0) {
                noCommentView.setVisibility(View.VISIBLE);
            }
        } else {
            String feedId = intent.getStringExtra("post_id");
            loadFeed(feedId);
        }

        postButton.setOnClickListener(this::onPostClicked);
        // Enables and colours the post button only while the input holds text; clearing the input
        // after a post turns it off again through this same watcher.
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (commentInput.length() > 0) {
                    postButton.setTextColor(getResources().getColor(R.color.galridex_blue));
                    postButton.setEnabled(true);
                } else {
                    postButton.setEnabled(false);
                    postButton.setTextColor(getResources().getColor(R.color.imgColorGray));
                }
            }
        });

        commentInput.setOnItemClickListener(this::onSuggestionClicked);
        commentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence text, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Looks for a mention that ends at the end of the text, not at the cursor. For "hi
                // @ab more" the backward scan stops just after the last '@', and the forward scan
                // stops at the next space, so the term is "ab". A term needs at least two
                // characters before a search starts, and with no '@' the range is empty and
                // nothing is fetched.
                int mentionStartIndex = findMentionStart(editable.toString(), editable.length(), '@');
                CharSequence searchString = editable.subSequence(mentionStartIndex, findMentionEnd(editable.toString(), mentionStartIndex));
                if (!TextUtils.isEmpty(searchString)) {
                    if (searchString.length() > 1) {
                        // Old names are emptied first so they do not linger while the new search
                        // runs.
                        suggestedNames.clear();
                        fetchSuggestions(searchString.toString());
                    }
                }
            }
        });

        // Tells the widget where a mention token begins and ends, so a chosen suggestion replaces
        // only the text after the '@'.
        commentInput.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {
            @Override
            public int findTokenStart(CharSequence text, int cursor) {
                return findMentionStart(text, cursor, '@');
            }

            @Override
            public int findTokenEnd(CharSequence text, int cursor) {
                return findMentionEnd(text, cursor);
            }

            // Appends one space after the chosen name. Spans already on the text are copied over,
            // while plain text is made bold across the name and the space, so "ab" becomes "ab "
            // with bold over three characters.
            @Override
            public CharSequence terminateToken(CharSequence text) {
                int i = text.length();

                while (i > 0 && text.charAt(i - 1) == ' ') {
                    i--;
                }

                if (i > 0 && text.charAt(i - 1) == ' ') {
                    return text;
                } else {
                    if (text instanceof Spanned) {
                        SpannableString sp = new SpannableString(text + " ");
                        TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
                        return sp;
                    } else {
                        SpannableString sp = new SpannableString(text + " ");
                        sp.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        return sp;
                    }
                }
            }
        });
    }

    public int findMentionEnd(CharSequence text, int cursor) {
        int i = cursor;
        int max = text.length();
        while (i < max) {
            if (text.charAt(i) == ' ') {
                return i;
            } else {
                i++;
            }
        }
        return max;
    }

    public int findMentionStart(CharSequence text, int cursor, char tokenChar) {
        int i = cursor;
        while (i > 0 && text.charAt(i - 1) != tokenChar) {
            i--;
        }
        // no token character before the cursor
        if (i < 1 || text.charAt(i - 1) != tokenChar) {
            return cursor;
        }
        return i;
    }

    /**
     * Cancels any earlier post task before starting a new one, so only the latest task reports
     * back to the screen.
     */
    public void postComment(String commentHtml) {
        if (this.postTask != null) {
            this.postTask.cancel(true);
        }

        this.postTask = new PostCommentTask();
        postTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, commentHtml);
    }

    /**
     * Wraps each match in an anchor whose target and visible text are both the matched string.
     * Matcher.quoteReplacement keeps any '$' or '\' in a URL from being read as group references.
     */
    public String linkifyUrls(String body) {
        String pattern =
                "(https?|ftp)://"
                        + "(www\\d?|[a-zA-Z0-9]+)?.[a-zA-Z0-9-]+(\\:|.)"
                        + "([a-zA-Z0-9.]+|(\\d+)?)"
                        + "([/?:][^\\s<]*)?";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(body);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String matched = m.group(0);
            m.appendReplacement(sb, Matcher.quoteReplacement("<a href='" + matched + "'>" + matched + "</a>"));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Uses the same cancel-then-start pattern as postComment; the id comes from the post_id extra.
     */
    public void loadFeed(String feedId) {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }

        this.loadTask = new LoadFeedTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, feedId);
    }

    /**
     * Request code 1 is the one openImagePicker uses. The picked content's MIME type is stored as
     * the attachment flag, and the preview is loaded with disk and memory caching off, so each
     * pick is decoded fresh from its Uri.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Uri imgUri = data.getData();
                    if (imgUri != null) {

                        imageMimeType = getContentResolver().getType(imgUri);
                        Glide.with(this).asBitmap().load(imgUri).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(commentImage);
                        commentImage.setVisibility(View.VISIBLE);
                        commentInput.clearFocus();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 1);
    }

    /**
     * Sends one comment and reduces the outcome to "true", "false", "no_internet" or "Auth token
     * do not match", which onPostExecute switches on. The fields hold what the server returned for
     * the new comment, so onPostExecute can show it without reloading.
     */
    public class PostCommentTask extends AsyncTask<String, Void, String> {
        private String postedCommentId;
        private String imageUrl;
        int imageWidth;
        int imageHeight;

        @Override

        protected String doInBackground(String... params) {
            // The connectivity check comes first; without a network nothing is sent and the task
            // reports "no_internet".
            if (Utility.isNetworkConnected(CommentDetailActivity.this)) {
                Map<String, String> postParams = new HashMap<String, String>();
                // Stored on the activity so onPostExecute can reuse the exact HTML that was sent.
                commentHtml = params[0];

                // commentData is a JSON string holding the HTML, plus hashTags and taggedUsers,
                // each included only when non-empty.
                JSONObject jo = new JSONObject();
                try {

                    jo.put("commentHtml", commentHtml);
                    if (hashTags != null && hashTags.length() > 0) {
                        jo.put("hashTags", hashTags);
                    }
                    if (taggedUsers != null && taggedUsers.length() > 0) {
                        jo.put("taggedUsers", taggedUsers);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                postParams.put("commentData", jo.toString());

                if (hasCourse) {
                    postParams.put("courseId", courseId);
                }

                byte[] imageDataBytes = null;
                // The upload is the preview's current bitmap recompressed as JPEG at quality 80,
                // not the original file; a preview that is not a BitmapDrawable ends the task with
                // "false".
                if (imageMimeType != null) {
                    if (!(commentImage.getDrawable() instanceof BitmapDrawable)) {
                        return "false";
                    }
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    Bitmap bitmap = ((BitmapDrawable) commentImage.getDrawable()).getBitmap();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                    imageDataBytes = baos.toByteArray();
                }

                try {
                    HttpResponse httpResponse;

                    // With an image, the v2 multipart endpoint is used, declaring image/jpeg and a
                    // file name built from the current epoch milliseconds; without one, the v1
                    // form post is used.
                    if (imageMimeType != null) {
                        String url = "v2/activities/" + discussion.getFeedId() + "/addComment";
                        httpResponse = ApiClient.uploadFile(url, postParams, imageDataBytes, String.format("post_%d.jpg", new Date().getTime()), "image/jpeg");
                    } else {
                        String url = "activities/" + discussion.getFeedId() + "/addComment/v1";
                        httpResponse = ApiClient.post(url, postParams);
                    }

                    // The two endpoints answer differently: the image upload returns JSON with the
                    // new id and an images array whose first entry gives name, height and width,
                    // while the plain post returns the id as the whole body.
                    if (httpResponse.getStatusCode() == 200) {
                        if (imageMimeType != null) {
                            JSONObject jsonObject = new JSONObject(httpResponse.getBody());
                            postedCommentId = jsonObject.getString("id");
                            JSONArray jsonArray = jsonObject.getJSONArray("images");
                            JSONObject imgObj = jsonArray.getJSONObject(0);
                            // The image address is assembled from the feed id, the new comment id
                            // and the returned image name.
                            imageUrl = "https://api.example/readerapi/activities/" + discussion.getFeedId() + "/comments/" + postedCommentId + "/images/" + imgObj.getString("name");
                            imageHeight = imgObj.getInt("height");
                            imageWidth = imgObj.getInt("width");
                        } else {
                            postedCommentId = httpResponse.getBody();
                        }

                        // For a downloaded course, the locally stored report is pushed first, then
                        // the server copy is fetched and saved with IS_REPORT_UPDATED set to
                        // false. A non-200 fetch makes the task return "false" even though the
                        // comment was already accepted.
                        if (hasCourse && courseDownloaded) {
                            JSONObject report = session.getCourseReport(courseId);
                            JSONObject reportUpdate = new JSONObject();
                            reportUpdate.put("totalTime", report.getLong("totalTime"));
                            reportUpdate.put("progress", report.getInt("progress"));
                            reportUpdate.put("completed", report.getBoolean("completed"));
                            reportUpdate.put("courseItems", report.getJSONArray("courseItems"));
                            Map<String, String> updateParams = new HashMap<String, String>();
                            updateParams.put("data", reportUpdate.toString());
                            ApiClient.post("courses/" + courseId + "/report/update", updateParams);
                            httpResponse = ApiClient.get("courses/" + courseId + "/report/get", new HashMap<String, String>());

                            if (httpResponse.getStatusCode() == 200) {
                                JSONObject savedReport = new JSONObject();
                                savedReport.put("course_id", courseId);
                                savedReport.put("IS_REPORT_UPDATED", false);
                                savedReport.put("report", new JSONObject(httpResponse.getBody()));
                                session.saveCourseReport(courseId, savedReport);
                                return "true";
                            } else {
                                return "false";
                            }
                        } else {
                            return "true";
                        }
                    } else if (httpResponse.getBody().equals("Auth token do not match")) {
                        // Reached only when the status is not 200 and the body is exactly this
                        // text.
                        return "Auth token do not match";
                    } else {
                        return "false";
                    }
                } catch (Exception e) {
                    // Any exception, including a missing key in either JSON response, falls
                    // through to "false".
                    e.printStackTrace();
                }
                return "false";
            } else {
                return "no_internet";
            }
        }

        @Override

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismissed and nulled so the next task builds a fresh dialog with its own message.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            hideKeyboard();

            switch (result) {
                case "true":
                    // The new comment is built from session data and shown with the localized "few
                    // seconds ago" text as its time.
                    CommentsEntity commentsEntity = new CommentsEntity();
                    commentsEntity.setUserId(app.getUserId());
                    commentsEntity.setCommentId(postedCommentId);
                    commentsEntity.setCommentHtml(commentHtml);
                    commentsEntity.setProfileUrl(avatarUrl);
                    commentsEntity.setTime(app.getLocalizedString(R.string.few_seconds_ago, "few_seconds_ago"));
                    commentsEntity.setName(userName);
                    if (!role.equalsIgnoreCase("student")) {
                        commentsEntity.setIsAdmin(true);
                    } else {
                        commentsEntity.setIsAdmin(false);
                    }
                    // Clears the preview and the attachment flag, so the next post goes out as
                    // text only unless another image is picked.
                    if (imageMimeType != null) {
                        commentImage.setImageBitmap(null);
                        commentImage.setVisibility(View.GONE);
                        commentsEntity.setImgUrl(imageUrl);
                        commentsEntity.setImgHeight(imageHeight);
                        commentsEntity.setImgWidth(imageWidth);
                        imageMimeType = null;
                    }
                    noCommentView.setVisibility(View.GONE);

                    commentAdapter.addComment(commentsEntity);
                    // Reset only on success, so a failed post keeps the tagged users and the typed
                    // text for another try.
                    taggedUsers = new JSONArray();
                    commentInput.setText("");

                    // Passes the updated list and feed id to static fields of DiscussionFragment
                    // and sets its otherFeedsStale flag. Course posts also set
                    // CourseTocActivity2.reloadOnContentsTab, and the item is marked complete only
                    // for a downloaded course.
                    DiscussionFragment.pendingComments = commentAdapter.getComments();
                    DiscussionFragment.pendingFeedId = discussion.getFeedId();
                    DiscussionFragment.otherFeedsStale = true;
                    if (hasCourse) {
                        CourseTocActivity2.reloadOnContentsTab = true;
                        if (courseDownloaded)
                            session.markItemCompleted(courseId, itemId);
                    }
                    break;

                // A mismatched auth token shows the second-login message and closes this screen.
                case "Auth token do not match":
                    this.cancel(true);
                    Utility.showSecondLoginMessage(CommentDetailActivity.this);

                    finish();
                    break;
                case "no_internet":
                    Toast.makeText(CommentDetailActivity.this, app.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(CommentDetailActivity.this, app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override

        protected void onPreExecute() {
            super.onPreExecute();

            // One dialog is shared with LoadFeedTask; a dialog still held from the other task is
            // reused with its existing message. Back presses and outside taps cannot dismiss it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(CommentDetailActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(app.getLocalizedString(R.string.posting_comment, "posting_comment"));
            }

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Fills discussion from the feed response, and each entry of data replaces the field, so with
     * several entries only the last one remains. Dates are parsed as UTC with milliseconds and a
     * literal 'Z', then shown as relative time through Utility.timeAgo. The owner name defaults to
     * "User" and the role to "student", and any other role marks the post or comment as admin.
     */
    private void parseFeed(String response) throws JSONException {
        SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dformat.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject jsonObject = new JSONObject(response);
        JSONArray dataArr = jsonObject.getJSONArray("data");
        for (int k = 0; k < dataArr.length(); k++) {
            discussion = new DiscussionEntity();
            JSONObject feedData = dataArr.getJSONObject(k);
            discussion.setFeedId(feedData.getString("_id"));

            boolean isPinned = feedData.optBoolean("isPinned", false);
            discussion.setPinned(isPinned);

            // Hashtags are linked during parsing, so the post and each comment carry anchors
            // before they reach the adapter.
            String postHtml = linkifyHashtags(feedData.getString("post-html-text"));
            discussion.setPostHtml(postHtml);
            discussion.setOwnerId(feedData.getString("ownerId"));
            // The viewer's own id is URL-encoded into the avatar address as its userId parameter.
            discussion.setProfileImageUrl("https://api.example/readerapi/profile/" + feedData.getString("ownerId") + "/thumb?userId=" + URLEncoder.encode(app.getUserId()));
            discussion.setName(feedData.getJSONObject("owner-info").optString("fname", "User"));
            String role = feedData.getJSONObject("owner-info").optString("role", "student");
            discussion.setIsAdmin(!role.equalsIgnoreCase("student"));
            String createdTime = feedData.getJSONObject("createdDate").getString("$date");
            String timeAgo = Utility.timeAgo(createdTime, dformat);
            discussion.setCreatedDate(timeAgo);
            ArrayList<CommentsEntity> comments = new ArrayList<>();
            // A post without a comments key still gets an empty list, which callers treat as
            // having no comments.
            if (feedData.has("comments")) {
                JSONArray cmntsArr = feedData.getJSONArray("comments");
                for (int i = 0; i < cmntsArr.length(); i++) {
                    CommentsEntity commentsEntity = new CommentsEntity();
                    JSONObject commentJson = cmntsArr.getJSONObject(i);
                    commentsEntity.setName(commentJson.getJSONObject("comment-owner-info").optString("fname", ""));
                    boolean isAdmin = !commentJson.getJSONObject("comment-owner-info").optString("role", "student").equalsIgnoreCase("student");
                    commentsEntity.setIsAdmin(isAdmin);
                    commentsEntity.setCommentId(commentJson.getString("_id"));
                    commentsEntity.setCommentHtml(linkifyHashtags(commentJson.getString("comment-html-text")));
                    String time = commentJson.getJSONObject("createdDate").getString("$date");
                    commentsEntity.setTime(Utility.timeAgo(time, dformat));
                    commentsEntity.setUserId(commentJson.getString("userId"));
                    commentsEntity.setProfileUrl("https://api.example/readerapi/profile/" + commentJson.getString("userId") + "/thumb?userId=" + URLEncoder.encode(app.getUserId()));
                    comments.add(commentsEntity);
                }
            }
            discussion.setComments(comments);
        }
    }

    /**
     * Turns each valid hashtag in stored HTML into an anchor. The link text keeps the '#', and the
     * target path carries the tag without it, so "#ab" links to a path segment "ab".
     */
    private String linkifyHashtags(String body) {
        body = body.replace("&nbsp;", " ");
        // "&nbsp;" is turned into a space first so the word boundary and lookahead see a plain
        // space. Tags need two or more lowercase letters or digits: "#ab." links "#ab", but "#a",
        // "#AB" and "#ab.cd" are left alone.
        Pattern mentionsPattern = Pattern.compile("\\B#([a-z0-9]{2,})(?![~!@#$%^&*()=+_`\\-\\|\\/'\\[\\]\\{\\}]|[?.,]*\\w)");
        Matcher matcher = mentionsPattern.matcher(body);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String hashTag = matcher.group().replace(" ", "");
            // Only the span the matcher found is rewritten.
            matcher.appendReplacement(sb, Matcher.quoteReplacement("<a href='sphashtag://com.galridex.reader.activity/" + hashTag.replace("#", "") + "/'>" + hashTag + "</a>"));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Applies the same pattern as linkifyHashtags to the plain text and stores tag names without
     * '#', so "go #ab #cd" yields ["ab","cd"]. hashTags is replaced on each call, so tags from an
     * earlier attempt never carry over.
     */
    private void extractHashTags(String body) {
        Pattern mentionsPattern = Pattern.compile("\\B#([a-z0-9]{2,})(?![~!@#$%^&*()=+_`\\-\\|\\/'\\[\\]\\{\\}]|[?.,]*\\w)");
        Matcher matcher = mentionsPattern.matcher(body);
        hashTags = new JSONArray();
        while (matcher.find()) {
            String hashTag = matcher.group().trim().replace("#", "");
            hashTags.put(hashTag);
        }
    }


    /**
     * Fetches one post by id and parses it into discussion, reporting with the same result strings
     * PostCommentTask uses.
     */
    public class LoadFeedTask extends AsyncTask<String, Void, String> {

        @Override

        protected String doInBackground(String... params) {
            if (Utility.isNetworkConnected(CommentDetailActivity.this)) {
                Map<String, String> getParams = new HashMap<>();
                HttpResponse httpResponse;
                try {
                    httpResponse = ApiClient.get("/userfeed/" + params[0] + "/get", getParams);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                    return "false";
                }
                // Here the auth-token body is checked before the status code, so it takes
                // precedence even on a 200 response.
                if (httpResponse.getBody().equals("Auth token do not match")) {
                    return "Auth token do not match";
                } else if (httpResponse.getStatusCode() == 200) {
                    try {
                        parseFeed(httpResponse.getBody());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return "false";
                    }
                    // An empty data array leaves discussion unchanged, and on this path it is null
                    // unless set earlier, so the task reports "false".
                    if (discussion != null) {
                        return "true";
                    }
                }
                return "false";

            } else {
                return "no_internet";
            }
        }

        @Override

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            switch (result) {
                case "true":
                    // The adapter is built right away so comments appear before the blocked-user
                    // list arrives; loadBlockedUsers then replaces it with one that has the
                    // blocked users set.
                    commentAdapter = new CommentsAdapter(CommentDetailActivity.this, discussion);
                    commentList.setAdapter(commentAdapter);
                    if (discussion.getComments() == null || discussion.getComments().size() == 0) {
                        noCommentView.setVisibility(View.VISIBLE);
                    }
                    loadBlockedUsers();
                    break;

                case "Auth token do not match":
                    this.cancel(true);
                    Utility.showSecondLoginMessage(CommentDetailActivity.this);
                    finish();
                    break;
                case "no_internet":
                    Toast.makeText(CommentDetailActivity.this, app.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(CommentDetailActivity.this, app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override

        protected void onPreExecute() {
            super.onPreExecute();

            // The loading message applies only when no dialog exists yet.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(CommentDetailActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(app.getLocalizedString(R.string.loading, "loading"));
            }

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void onDestroy() {
        if(postTask != null)
            postTask.cancel(true);
        if(loadTask != null)
            loadTask.cancel(true);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }
}
