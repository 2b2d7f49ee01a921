/*
 * Shows a paged discussion feed in a RecyclerView, with pull-to-refresh and separate empty,
 * offline and logged-out screens. When the activity is created, the fragment reads the feed type
 * and course context from its arguments and builds a DiscussionFeedAdapter. fetchGroups then loads
 * the blocked-user list through BlockedUsersLoader, and onGroupsLoaded either resets and reloads
 * the feed or requests the first page. FeedLoadTask fetches 12 items at a time from an endpoint
 * chosen by the feed type; onPreExecute moves the skip offset forward, and onPostExecute hands the
 * page to the adapter and picks the state to show. Static flags let other screens mark feeds stale
 * or hand back updated comments for one feed. onResume and setUserVisibleHint act on these flags,
 * and onPause clears them.
 */
package app.fragments;

import app.adapters.DiscussionFeedAdapter;

import app.util.BlockedUsersLoader;
import app.util.Utility;
import app.util.SessionManager;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.network.ApiClient;
import app.network.HttpResponse;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.LoginScreenActivity;
import com.galridex.reader.activity.StartDiscussionActivity;
import com.galridex.reader.entities.CommentsEntity;
import com.galridex.reader.entities.DiscussionEntity;
import com.galridex.reader.entities.GroupEntity;
import com.galridex.reader.models.BlockedUsersList;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionFragment extends Fragment {

    /**
     * When true, the "All" feed resets and reloads the next time it resumes or becomes visible.
     * onPause clears it.
     */
    public static boolean allFeedsStale = false;
    /**
     * The same signal for every feed type other than "All". resetAndLoad and onPause clear it.
     */
    public static boolean otherFeedsStale = false;
    /**
     * Together with pendingComments, names one discussion whose comment list is replaced in place
     * on resume, instead of the feed being reloaded.
     */
    public static String pendingFeedId = "";
    public static ArrayList<CommentsEntity> pendingComments;
    /**
     * Only one load runs at a time: loadFeed cancels the previous task before it starts a new one.
     */
    public FeedLoadTask loadTask;
    SimpleDateFormat isoDateFormat;
    BlockedUsersList blockedUsers;
    ApplicationLevel app;
    private String feedType = "All";
    private RecyclerView recyclerView;
    private RelativeLayout rootLayout;
    private LinearLayout noDataView;
    private TextView noDataMessage;
    private TextView feedEndMessage;
    private ImageView emptyIcon;
    private Button actionButton;
    private ProgressBar progressBar;
    private ProgressBar footerProgress;
    private SwipeRefreshLayout swipeRefresh;
    private DiscussionFeedAdapter adapter;
    private Activity hostActivity;
    private SessionManager session;
    /**
     * Holds the most recent page from FeedLoadTask, which replaces it rather than appending. It is
     * saved in and restored from instance state.
     */
    private ArrayList<DiscussionEntity> discussions = new ArrayList<>();
    /**
     * Offset sent as the "skip" query parameter. onPreExecute sets it to 0 for a refresh and adds
     * 12 for each following page.
     */
    private int skip = 0;
    /**
     * Decides between a full reload (skip reset, main spinner) and loading the next page (skip
     * plus 12, footer spinner). FeedLoadTask.onPreExecute reads it and onPostExecute clears it.
     */
    private boolean isRefreshing = false;
    private boolean fromCourse = false;
    private boolean isCourseDownloaded = false;
    private boolean isSample = false;
    private boolean isVideo = false;
    private boolean isSearch = false;
    private String circleId = "",courseId="",itemId="";
    private String searchQuery = "";

    private void reloadFeed() {
        fetchGroups(true);
    }

    /**
     * Chooses the action by the button's current label, which showLoginPrompt and showEmptyState
     * set. The login label opens the login screen, and the start-discussion label opens
     * StartDiscussionActivity in course mode. Any other label, such as the course tab's "ask your
     * doubts", falls through to the feed-type checks.
     */
    private void onActionClick(final ViewGroup container, final View v) {
        Intent intent;
        if (actionButton.getText().toString().equalsIgnoreCase(app.getLocalizedString(R.string.login, "login"))) {
            Utility.isDebugMode = true;
            intent = new Intent(getActivity(), LoginScreenActivity.class);
            intent.putExtra("IS_CART_READY", "false");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("IS_CART_READY", "" + "false");
        } else if (actionButton.getText().toString().equalsIgnoreCase(app.getLocalizedString(R.string.start_a_discussion, "start_a_discussion"))) {
            intent = new Intent(getActivity(), StartDiscussionActivity.class);
            intent.putExtra("profile_url", "https://api.example/readerapi/profile/" + app.getUserId() + "/thumb");
            intent.putExtra("IS_COURSE", true);
        } else if (feedType.equalsIgnoreCase("All")) {
            ArrayList<GroupEntity> data = adapter.getGroups();
            // Outside a course, a group list that is null or has at most one entry counts as
            // belonging to no group. The user sees a toast and nothing is started.
            if (!fromCourse && (data == null || data.size() <= 1)) {
                Toast.makeText(getActivity(), app.getLocalizedString(R.string.user_not_part_of_any_group_alert, "user_not_part_of_any_group_alert"), Toast.LENGTH_LONG).show();
                return;
            }
            // The user id and session token are URL-encoded into the profile URL's query string.
            final String profile = "https://api.example/readerapi/profile/" + app.getUserId() + "/pic?userId=" + URLEncoder.encode(app.getUserId()) + "&authToken=" + URLEncoder.encode(app.getSessionId());
            intent = new Intent(getActivity(), StartDiscussionActivity.class);
            intent.putExtra("profile_url", profile);
            if (fromCourse) {
                intent.putExtra("IS_COURSE_DOWNLOADED", isCourseDownloaded);
                intent.putExtra("IS_FROM_COURSE", true);
                intent.putExtra("CIRCLE_ID", circleId);
                intent.putExtra("COURSE_ID",courseId);
                intent.putExtra("ITEM_ID",itemId);
            }
             // On a course platform the activity gets IS_COURSE instead of the group list.
             if (session.isCoursePlatform())
                intent.putExtra("IS_COURSE", true);
            else
                intent.putExtra("groups_data", data);
            // This branch and the pager branch return early, so the shared startActivity at the
            // end runs only for the login and start-discussion branches.
            getActivity().startActivity(intent);
            return;
        } else {
            // For other feed types the button takes the user back to the first page of the parent
            // ViewPager, looked up in the container captured in onCreateView.
            if (container != null) {
                ViewPager pager = container.findViewById(R.id.store_home_viewpager);
                if (pager != null)
                    pager.setCurrentItem(0);
            }
            return;
        }
        startActivity(intent);
    }

    /**
     * The type string becomes doInBackground's first argument. Running on the thread-pool executor
     * keeps the load from queuing behind other AsyncTasks on the default serial executor.
     */
    public void loadFeed(final String type) {
        if (loadTask != null)
            loadTask.cancel(true);

        loadTask = new FeedLoadTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type);
    }

    /**
     * Replaces the comments of the first discussion whose feed id matches, searching only the page
     * currently held in discussions. The adapter is notified only when a match was found.
     */
    private void applyPendingComments() {
        if (pendingFeedId.isEmpty() || pendingComments == null)
            return;

        boolean applied = false;
        for (DiscussionEntity entity : discussions) {
            if (entity.getFeedId().equals(pendingFeedId)) {
                entity.setComments(pendingComments);
                applied = true;
                break;
            }
        }
        if (applied) adapter.notifyDataSetChanged();
    }

    /**
     * Setting isRefreshing makes the next onPreExecute reset skip to 0 and show the main spinner.
     * When the adapter does not yet exist, the list and flags are reset but nothing is loaded. On
     * the course tab the group selection is kept.
     */
    private void resetAndLoad() {
        otherFeedsStale = false;
        discussions.clear();
        isRefreshing = true;
        if (adapter != null) {
            adapter.clearDiscussions();
            if (!fromCourse) adapter.resetGroupSelection();
            loadFeed(feedType);
            adapter.refreshHeader();
        }
    }

    /**
     * Sets the button label to the login text, which onActionClick matches to open the login
     * screen.
     */
    private void showLoginPrompt() {
        rootLayout.setBackgroundColor(getResources().getColor(com.paytm.pgsdk.R.color.white));
        noDataView.setVisibility(View.VISIBLE);
        emptyIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_not_logged_in));
        noDataMessage.setText(app.getLocalizedString(R.string.login_discussion_alert, "login_discussion_alert"));
        actionButton.setText(app.getLocalizedString(R.string.login, "login"));
        actionButton.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        feedEndMessage.setVisibility(View.GONE);
    }

    private void showNoConnection() {
        rootLayout.setBackgroundColor(getResources().getColor(com.paytm.pgsdk.R.color.white));
        noDataView.setVisibility(View.VISIBLE);
        emptyIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_connection_large));
        noDataMessage.setText(app.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"));
        actionButton.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        feedEndMessage.setVisibility(View.GONE);
    }

    private void showContent() {
        rootLayout.setBackgroundColor(getResources().getColor(R.color.windowBackground));
        noDataView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns early if the fragment was detached while the loader ran. A null result keeps any
     * blocked list loaded earlier. There are three outcomes: a reload resets everything; an empty
     * list with no load running fetches the first page; otherwise, for example with discussions
     * restored from saved state, the held items are shown again without a request.
     */
    private void onGroupsLoaded(boolean reload, BlockedUsersList result) {
        if (!isAdded() || requireActivity().isFinishing())
            return;

        if (result != null) {
            this.blockedUsers = result;
            adapter.setBlockedUsers(result);
        }
        if (reload) {
            resetAndLoad();
        } else if (discussions.size() == 0 && !isRefreshing) {
            isRefreshing = true;
            loadFeed(feedType);
        } else {
            adapter.addDiscussions(discussions);

        }
    }

    /**
     * Also marks the next load as a refresh, so FeedLoadTask.onPreExecute sets skip back to 0 when
     * that load starts.
     */
    public void setSkip(int skip) {
        isRefreshing = true;
        this.skip = skip;
    }

    public void hideFooterProgress() {
        footerProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * The button label depends on the course tab, and the button is hidden in a video context. The
     * list stays visible, so the adapter's header row still shows.
     */
    public void showEmptyState() {
        rootLayout.setBackgroundColor(getResources().getColor(com.paytm.pgsdk.R.color.white));
        noDataView.setVisibility(View.VISIBLE);
        emptyIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_data_large));
        noDataMessage.setText(app.getLocalizedString(R.string.no_data_found, "no_data_found"));
        if(fromCourse) {
            actionButton.setText(app.getLocalizedString(R.string.ask_your_doubts, "ask_your_doubts"));
        }
        else {
            actionButton.setText(app.getLocalizedString(R.string.start_a_discussion, "start_a_discussion"));

        }
        actionButton.setVisibility(View.VISIBLE);
        if(isVideo){
            actionButton.setVisibility(View.GONE);
        }
        recyclerView.setVisibility(View.VISIBLE);
        feedEndMessage.setVisibility(View.GONE);
    }

    /**
     * The reload flag is captured in the callback and passed on to onGroupsLoaded with the
     * loader's result.
     */
    void fetchGroups(final boolean reload) {
        new BlockedUsersLoader(requireActivity(), result -> DiscussionFragment.this.onGroupsLoaded(reload,result)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final String ISO_8601_24H_FULL_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        isoDateFormat = new SimpleDateFormat(ISO_8601_24H_FULL_FORMAT, Locale.US);
        isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        session = SessionManager.getInstance(getActivity());

        final Bundle args = getArguments();
        // Course, sample, search and video settings are read only when FEED_TYPE is present. For a
        // search, any discussions restored in onCreateView are cleared, so onGroupsLoaded fetches
        // fresh results instead of showing the saved page.
        if (args != null && args.containsKey("FEED_TYPE")) {
            feedType = args.getString("FEED_TYPE");
            if (args.containsKey("FROM_COURSE_TAB")) {
                isCourseDownloaded = args.getBoolean("IS_DOWNLOADED");
                fromCourse = args.getBoolean("FROM_COURSE_TAB");
                circleId = args.getString("CIRCLE_ID");
                itemId = args.getString("ITEM_ID");
                courseId = args.getString("COURSE_ID");
                args.getString("DISCUSSION_TYPE");
            }
            if (args.containsKey("IS_SAMPLE")) isSample =  args.getBoolean("IS_SAMPLE");
            if (args.containsKey("SEARCH_QUERY")){
                isSearch = true;
                searchQuery = args.getString("SEARCH_QUERY");
                discussions.clear();
            }
            if (args.containsKey("IS_VIDEO")) isVideo = args.getBoolean("IS_VIDEO");
        }
        // The adapter is built only after the arguments are read, because it takes the course
        // context.
        adapter = new DiscussionFeedAdapter(this, feedType, fromCourse,circleId,courseId,itemId,isCourseDownloaded,isSample);
        recyclerView.setAdapter(adapter);
        // A logged-out user on the course tab gets the login prompt and no feed request. Elsewhere
        // the feed loads, and FeedLoadTask switches to the public endpoint without auth when the
        // user is not logged in.
        if (!session.isLoggedIn() && fromCourse) {
            showLoginPrompt();
        } else {
            fetchGroups(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
        app = ApplicationLevel.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // A restored page makes discussions non-empty, so onGroupsLoaded shows it again instead of
        // fetching.
        if (savedInstanceState != null) {
            skip = savedInstanceState.getInt("skip");
            feedType = savedInstanceState.getString("type");
            discussions = (ArrayList<DiscussionEntity>) savedInstanceState.getSerializable("data");

        } else {
            skip = 0;
        }

        final View view = inflater.inflate(R.layout.discussion_fragment, container, false);
        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        progressBar = view.findViewById(R.id.discussion_progress_bar);
        footerProgress = view.findViewById(R.id.discussion_footer_progress_bar);
        feedEndMessage = view.findViewById(R.id.feed_end_message);
        noDataMessage = view.findViewById(R.id.no_data_message);
        emptyIcon = view.findViewById(R.id.empty_list_icon);
        actionButton = view.findViewById(R.id.no_content_button);
        rootLayout = view.findViewById(R.id.root);
        noDataView = view.findViewById(R.id.no_data_view);
        recyclerView = view.findViewById(R.id.discussion_vertical_list);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity, RecyclerView.VERTICAL, false));
        // Pull-to-refresh goes through fetchGroups(true), which reloads the blocked users before
        // resetting the feed.
        swipeRefresh.setOnRefreshListener(this::reloadFeed);
        actionButton.setOnClickListener(v -> onActionClick(container, v));
        return view;
    }

    @Override
    public void onDestroyView() {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the pending load
        // does not touch views that are being destroyed.
        if (loadTask != null)
            loadTask.cancel(true);

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing on pause means onResume only acts on flags that were set while another screen
        // was in front.
        DiscussionFragment.allFeedsStale = false;
        DiscussionFragment.otherFeedsStale = false;
        DiscussionFragment.pendingFeedId = "";
        DiscussionFragment.pendingComments = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pending comments take priority: when present they are applied, and the method returns
        // without checking the stale flags.
        if (!pendingFeedId.isEmpty() && pendingComments != null) {
            applyPendingComments();
            pendingFeedId = "";
            pendingComments = null;
            return;
        }
        if (feedType.equalsIgnoreCase("All") && allFeedsStale) {
            resetAndLoad();
        }
        if (!feedType.equalsIgnoreCase("All") && otherFeedsStale) {
            resetAndLoad();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // These three values are read back in onCreateView.
        outState.putString("type", feedType);
        outState.putInt("skip", skip);
        outState.putSerializable("data", discussions);
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        if (isVisibleToUser && feedType.equalsIgnoreCase("All") && allFeedsStale) {
            resetAndLoad();
        }
        if (isVisibleToUser && !feedType.equalsIgnoreCase("All") && otherFeedsStale) {
            resetAndLoad();
        }
    }

    public int getSkip() {
        return skip;
    }

    /**
     * doInBackground stores a status in the result field, and onPostExecute switches on that
     * field. The statuses are "true", "false", "no_internet" and the auth-mismatch text. "false"
     * and the empty value left by a non-200 response match no case, so only the spinners are
     * hidden.
     */
    public class FeedLoadTask extends AsyncTask<String, Void, String> {

        String result = "";
        /**
         * Each task has its own list, and onPostExecute assigns it to discussions on success.
         */
        ArrayList<DiscussionEntity> page = new ArrayList<>();

        @Override
        protected String doInBackground(String... f) {
            if (Utility.isNetworkConnected(hostActivity)) {
                HttpResponse response = new HttpResponse("", Utility.retryCount);
                String feedUrl = "";
                Map<String, String> q = new HashMap<>();
                boolean addAuth = true;
                // "All" uses the organisation's activities when logged in, or the public feed
                // without auth otherwise. Empty, "Mine" and "Started" use the user's feed, while
                // "Commented" and "Tagged" have their own endpoints. Any other value leaves
                // feedUrl empty.
                if (f[0].equalsIgnoreCase("All")) {
                    if (session.isLoggedIn())
                        feedUrl = "activities/organization/" + app.getOrganisationId();
                    else {
                        feedUrl = "organization/feeds/all";
                        addAuth = false;
                    }
                } else if (f[0].isEmpty() || f[0].equalsIgnoreCase("Mine") || f[0].equalsIgnoreCase("Started"))
                    feedUrl = "userfeed/get";
                else if (f[0].equalsIgnoreCase("Commented"))
                    feedUrl = "commentedUserfeed/get";
                else if (f[0].equalsIgnoreCase("Tagged"))
                    feedUrl = "taggedUserfeed/get";

                // The page size of 12 matches the step onPreExecute adds to skip. A refresh sends
                // skip 0; the next page sends 12, covering items 12 to 23.
                q.put("limit", "12");
                q.put("skip", "" + skip);
                if(isSearch) q.put("query",searchQuery);
                if (fromCourse) {
                    q.put("courseId",courseId);
                    if (itemId != null && !itemId.isEmpty()) q.put("courseItemId",itemId);
                }
                // If the call throws, result becomes "false" and response keeps the object created
                // above.
                try {
                    response = ApiClient.getAuthenticated(feedUrl, q, addAuth);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                    result = "false";
                }

                // A body of exactly this text means the session token was rejected. It is returned
                // at once, and onPostExecute then ends the screen.
                if (response.getBody().equals("Auth token do not match")) {
                    result = "Auth token do not match";
                    return response.getBody();
                }

                if (response.getStatusCode() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getBody());
                        JSONArray data = jsonObject.getJSONArray("data");
                        // Items are added in server order. A JSON error partway through sets
                        // "false", and the partial page is never shown, because onPostExecute uses
                        // page only on "true".
                        page.clear();
                        for (int i = 0; i < data.length(); i++) {
                            DiscussionEntity discussion = Utility.parseDiscussion(data.getJSONObject(i));
                            page.add(discussion);
                        }
                        result  = "true";
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = "false";
                    }
                }
            } else {
                result = "no_internet";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The task can finish after the fragment is detached or the activity is closing, when
            // touching views or calling requireActivity later would fail.
            if (!isAdded() || requireActivity().isFinishing())
                return;

            progressBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            footerProgress.setVisibility(View.GONE);
            isRefreshing = false;
            // The adapter's static loadRequested flag is reset after every finished load, whatever
            // the outcome.
            DiscussionFeedAdapter.loadRequested = false;
            switch (this.result) {
                case "true":
                    // discussions holds only this page; the adapter is what accumulates pages. In
                    // a search the adapter is cleared first, so each result set replaces the
                    // previous one.
                    discussions = page;
                    recyclerView.setVisibility(View.VISIBLE);
                    if(isSearch) {
                        adapter.clearDiscussions();
                    }
                    adapter.addDiscussions(discussions);
                    // the adapter's first row is the header, so a feed with no posts counts one
                    if (adapter.getItemCount() > 1)
                        showContent();
                    else
                        showEmptyState();
                    break;

                case "no_internet":
                    showNoConnection();
                    break;
                case "Auth token do not match":
                    // The task is cancelled, the repeat-login message is shown and the host
                    // activity is finished. This is the last case, so it has no break.
                    cancel(true);
                    Utility.showSecondLoginMessage(hostActivity);
                    getActivity().finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so skip is final before
            // the query reads it.
            if (isRefreshing) {
                skip = 0;
                progressBar.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
            } else {
                skip += 12;
                progressBar.setVisibility(View.GONE);
                footerProgress.setVisibility(View.VISIBLE);
            }
        }
    }

}
