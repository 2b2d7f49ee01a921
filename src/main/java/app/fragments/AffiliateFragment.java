/*
 * Shows affiliate course links or affiliate codes in a grid, loaded from the server twelve entries
 * at a time and optionally filtered by a title search. The lifecycle callbacks read the arguments,
 * build the adapter and start the first load. The adapter calls back through the listener methods
 * to fetch more pages, copy an entry or share it. Each load runs in a LoadTask: onPreExecute moves
 * the skip offset, doInBackground requests one page and parses it into the task's own list, and
 * onPostExecute appends that list to the items the adapter shows. Only one task is kept as
 * current, and starting a new one cancels the previous one.
 */
package app.fragments;

import app.adapters.ItemAdapter;
import app.util.Utility;
import app.util.SessionManager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.AffiliateLinksEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.network.ApiClient;
import app.network.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AffiliateFragment extends Fragment implements ItemAdapter.Listener {

    /**
     * Passed to the adapter by reference, so entries appended here appear once the adapter is
     * refreshed. It is cleared only when a search query arrives in the arguments.
     */
    private ArrayList<AffiliateLinksEntity> items = new ArrayList<>();
    private ItemAdapter adapter;
    private ProgressBar loadProgress;
    private ProgressBar footerProgress;
    /**
     * The task whose results are wanted. reload cancels it before replacing it, and a cancelled
     * AsyncTask runs onCancelled instead of onPostExecute, so a superseded page is not appended.
     */
    private LoadTask currentTask;
    /**
     * Set by reload and read in onPreExecute to choose between moving to the next page and
     * starting over; onPostExecute resets it to false.
     */
    private boolean loadingMore = false;
    private RecyclerView recyclerView;
    private String searchQuery = "";
    private Context context;
    private TextView emptyText;
    private SessionManager session;
    private ApplicationLevel app;
    /**
     * Offset of the page being requested. It moves in steps of 12 to match the limit parameter: 0
     * on the first load, then 12 and 24 after two load-more calls.
     */
    private int skip = 0;
    /**
     * Chooses the endpoint, the screen title and the parser used for each entry; it stays true
     * when no arguments are given.
     */
    private boolean isLink = true;
    private boolean searching = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            isLink = args.getBoolean("IS_LINK");
            // A search query makes every request of this fragment add a title filter.
            if (args.containsKey("SEARCH_QUERY")) {
                searching = true;
                this.searchQuery = args.getString("SEARCH_QUERY");
                this.items.clear();
            }
        }

        app = ApplicationLevel.getInstance();
        if (getActivity() != null) {
            if (isLink)
                getActivity().setTitle(app.getLocalizedString(R.string.affiliatelinks, "affiliatelinks"));
            else
                getActivity().setTitle(app.getLocalizedString(R.string.affiliatecodes, "affiliatecodes"));
        }

        session = SessionManager.getInstance(getActivity());

        // recyclerView was set in onCreateView, which runs before this callback, so it can take
        // the adapter here.
        adapter = new ItemAdapter(getActivity(), items, this, isLink);
        recyclerView.setAdapter(adapter);

        // The first request is made only while no entries are held.
        if (items.size() == 0) {
            reload(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the second-login message shown from onPostExecute.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.store_courses_fragment, container, false);

        recyclerView = (RecyclerView) root.findViewById(R.id.course_items_list);
        loadProgress = (ProgressBar) root.findViewById(R.id.course_progress_bar);
        footerProgress = (ProgressBar) root.findViewById(R.id.course_footer_progress_bar);
        emptyText = (TextView) root.findViewById(R.id.no_data_text);

        // The column count comes from an integer resource, so it can differ between device
        // configurations.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.store_courses_columns_count_list)));

        return root;
    }

    @Override
    public void copyToClipboard(String text) {
        // Called by the adapter. The plain-text clip replaces the current clipboard content, and a
        // localized toast confirms the copy.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getActivity(), app.getLocalizedString(R.string.copied_to_clipboard, "copied_to_clipboard"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void shareText(String text) {
        // Opens the system chooser so the user picks the app that receives the text as plain text.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, app.getLocalizedString(R.string.share, "share")));
    }

    public class LoadTask extends AsyncTask<Void, String, String> {
        /**
         * Filled on the background thread and read only in onPostExecute, so the shared items list
         * is changed only on the main thread.
         */
        private final ArrayList<AffiliateLinksEntity> page = new ArrayList<>();
        @Override
        protected String doInBackground(Void... params) {
            String url;
            // Used when the request throws: its body is empty and its status is
            // Utility.defaultValue, so a failed call still goes through the checks below.
            HttpResponse httpResponse = new HttpResponse("", Utility.defaultValue);
            Map<String, String> urlParamsMap = new HashMap<>();
            urlParamsMap.put("limit", "12");
            // Reads the offset that onPreExecute set on the main thread before this method
            // started.
            urlParamsMap.put("skip", "" + skip);
            urlParamsMap.put("sortBy", "createdDate");
            urlParamsMap.put("sortDir", "-1");

            if (searching) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Search filters on the resource title and is sent as a JSON string under
                    // "queries", e.g. {"galridex:resource.galridex:title":"maths"}.
                    jsonObject.put("galridex:resource.galridex:title", searchQuery);
                    urlParamsMap.put("queries", jsonObject.toString());
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }

            if (isLink) url = "users/affiliatelinks/get";
            else url = "users/affiliatecodes/get";

            try {
                httpResponse = ApiClient.get(url, urlParamsMap);
            } catch (IllegalStateException | IOException ex) {
                ex.printStackTrace();
            }

            // This exact body marks a rejected session. It is passed on as the result so that
            // onPostExecute can show the second-login message and close the activity.
            if (httpResponse.getBody().equals("Auth token do not match")) {
                return "Auth token do not match";
            } else {
                // Read once per page and used as the affCode of every link built below.
                String referCode = session.getUserField("referCode");
                // Any status other than 200 returns false and the body is not parsed.
                if (httpResponse.getStatusCode() == 200) {
                    try {
                        JSONObject responseObj = new JSONObject(httpResponse.getBody());
                        JSONArray responseListArray = responseObj.getJSONArray("data");
                        // Entries are collected in this task's page. They are moved to the list the
                        // adapter holds, and the adapter is told about them, only in onPostExecute.
                        for (byte i = 0; i < responseListArray.length(); i++) {
                            if (isLink)
                                page.add(buildAffiliateLink(responseListArray.getJSONObject(i), session.getDomainName(), referCode));
                            else
                                page.add(parseCourse(responseListArray.getJSONObject(i)));
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        // A malformed entry reports failure, and entries parsed before it are not
                        // added to items.
                        return "false";
                    }

                    return "true";
                } else {
                    return "false";
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The fragment may have been detached while the request ran; in that case its views
            // and activity are left alone.
            if (!isAdded() || getActivity() == null)
                return;

            // Both spinners are hidden whichever kind of load this was. loadingMore is reset so a
            // later reload starts from offset 0 unless it asks for more.
            footerProgress.setVisibility(View.GONE);
            loadProgress.setVisibility(View.GONE);
            loadingMore = false;

            if (result.equals("Auth token do not match")) {
                // The task is cancelled before the activity is finished. The message is shown
                // through the context stored in onAttach.
                this.cancel(true);
                Utility.showSecondLoginMessage(context);
                getActivity().finish();
            } else if (result.equalsIgnoreCase("true")) {
                items.addAll(page);
                adapter.refreshItems();
                // Checked after appending, so the empty text appears only when the adapter holds
                // no entries at all, not when a later page comes back empty.
                if (adapter.getItemCount() == 0) {
                    emptyText.setText(app.getLocalizedString(R.string.no_data_found, "no_data_found"));
                    emptyText.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(getActivity(), app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }

            // The adapter's static flag is cleared after every load, whatever the result.
            if (ItemAdapter.pendingRefresh) {
                ItemAdapter.pendingRefresh = false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyText.setVisibility(View.GONE);
            if (loadingMore) {
                // Continues from the previous page: skip 12 becomes 24, and the footer spinner
                // shows instead of the full-screen one.
                skip = skip + 12;
                loadProgress.setVisibility(View.GONE);
                footerProgress.setVisibility(View.VISIBLE);
            } else {
                // A fresh load starts again at offset 0.
                skip = 0;
                loadProgress.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds an entry for an affiliate code. The code becomes the link text, the course id comes
     * from contentId or else _id, and the title is taken from the course array. An empty course id
     * gives the title "All courses". A missing code, or an empty course array, throws
     * JSONException, and doInBackground then reports the whole page as failed.
     */
    private AffiliateLinksEntity parseCourse(JSONObject obj) throws JSONException {
        String courseId = "";
        String title = "";
        AffiliateLinksEntity linksEntity = new AffiliateLinksEntity();

        linksEntity.setLink(obj.getString("code"));
        if (obj.has("contentId")) {
            courseId = obj.getString("contentId");
        } else {
            courseId = obj.optString("_id", "");
        }
        // The full id is stored before it is split: for "a1,b2" the entity keeps "a1,b2", while
        // the cover uses only "a1".
        linksEntity.setCourseId(courseId);
        if (courseId.contains(",")) {
            courseId = courseId.split(",")[0];
        }

        linksEntity.setThumbnailUrl("https://content.example/readerapi/courses/" + courseId + "/cover?v=99");
        if (!courseId.isEmpty()) {
            if (obj.has("course") && obj.get("course") instanceof JSONArray) {
                JSONArray courseArr = obj.getJSONArray("course");
                if (courseArr.length() > 1) {
                    // Each title is added with a leading ", ", and the first two characters are
                    // cut after the loop: titles X and Y give ", X, Y" and then "X, Y".
                    for (byte j = 0; j < courseArr.length(); j++) {
                        title += ", " + courseArr.getJSONObject(j).getJSONObject("galridex:resource").getString("galridex:title");
                    }
                    title = title.substring(2);
                } else {
                    title = courseArr.getJSONObject(0).getJSONObject("galridex:resource").getString("galridex:title");
                }
            } else {
                // No course details: the entity is returned without a title
                return linksEntity;
            }
        } else {
            title = "All courses";
        }
        linksEntity.setTitle(title);

        return linksEntity;
    }

    /**
     * Builds a shareable store link for one course. The domain gets an https scheme unless it
     * already starts with http. The course id, two dashes, the resource's courseUrl value and the
     * refer code as affCode are then appended. The cover thumbnail uses the same id.
     */
    private AffiliateLinksEntity buildAffiliateLink(JSONObject obj, String domain, String refer) throws JSONException {
        AffiliateLinksEntity linksEntity = new AffiliateLinksEntity();
        linksEntity.setCourseId(obj.getString("_id"));
        linksEntity.setTitle(obj.getJSONObject("galridex:resource").getString("galridex:title"));
        String selfUrl = "";
        if (domain.startsWith("http"))
            selfUrl = selfUrl + domain;
        else
            selfUrl = selfUrl + "https://" + domain;

        linksEntity.setLink(selfUrl + "/s/store/courses/description/" + linksEntity.getCourseId() + "--"
                + obj.getJSONObject("galridex:resource").getString("galridex:courseUrl") + "?affCode=" + refer);
        linksEntity.setThumbnailUrl("https://content.example/readerapi/courses/" + obj.getString("_id") + "/cover?v=99");

        return linksEntity;
    }

    @Override
    public int getSkip() {
        return this.skip;
    }

    @Override
    public void reload(boolean loadMore) {
        loadingMore = loadMore;
        if (currentTask != null) {
            currentTask.cancel(true);
        }
        currentTask = new LoadTask();
        currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
