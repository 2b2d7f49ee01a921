/*
 * Fetches the organisation's trending hashtags and lists them in a RecyclerView, with an
 * empty-state icon and message when there are none. loadTrends starts a TrendsLoadTask and cancels
 * any earlier one. The task requests up to 100 hashtags with an authenticated GET and keeps the
 * raw body, and onPostExecute parses it into trendItems on the main thread and hands that list to
 * the adapter. The list is shared by the adapter, the parser and saved state: it is saved in
 * onSaveInstanceState, restored in onCreateView and only fetched in onActivityCreated when empty.
 * The static refreshNeeded flag makes the next onResume clear the list and reload.
 */
package app.fragments;

import app.adapters.TrendsAdapter;

import app.util.Utility;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.TrendsFeedItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.network.ApiClient;
import app.network.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendsFragment extends Fragment {

    private ProgressBar progressBar;
    private TextView noDataMessage;
    private ImageView emptyIcon;
    private RecyclerView recyclerView;
    private TrendsAdapter adapter;
    private Activity activity;
    private ArrayList<TrendsFeedItem> trendItems = new ArrayList<TrendsFeedItem>();
    public TrendsLoadTask loadTask;
    ApplicationLevel appLevel;
    /**
     * Static, so it is shared by all instances; onResume resets it to false when it acts on it.
     */
    public static boolean refreshNeeded = false;

    public class TrendsLoadTask extends AsyncTask<String, Void, String> {
        /**
         * onPostExecute reads this field instead of its argument. "true" means a 200 response was
         * received, an empty string a non-200 one, "false" a thrown error or failed parse, and the
         * auth message a rejected token.
         */
        String status = "";
        String body = "";

        @Override
        protected String doInBackground(String... args) {
            HttpResponse resp = new HttpResponse("", Utility.retryCount);
            Map<String, String> params = new HashMap<String, String>();

            String url = appLevel.getOrganisationId() + "/trendinghashtags";
            // "limit" 100 and "skip" 0 ask for the first page of at most 100 hashtags.
            params.put("limit", "100");
            params.put("skip", "0");

            try {
                resp = ApiClient.getAuthenticated(url, params, true);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                status = "false";
            } catch (IOException e) {
                e.printStackTrace();
                status = "false";
            }
            // A body equal to this exact text means the auth token was rejected; the method
            // returns at once, before the status code is looked at.
            if (resp.getResponseBody().equals("Auth token do not match")) {
                status = "Auth token do not match";
                return status;
            }

            if (resp.getStatusCode() == 200) {
                // Parsed in onPostExecute, on the main thread that reads the list.
                body = resp.getResponseBody();
                status = "true";
            }
            return status;
        }

        @Override
        protected void onPostExecute(String resp) {
            super.onPostExecute(resp);
            progressBar.setVisibility(View.GONE);
            if (status.equals("true")) {
                try {
                    parseTrends(body);
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = "false";
                }
            }

            // Reads the status field, which a failed parse above turns to "false".
            if (status.equals("Auth token do not match")) {
                // On a rejected token, the task marks itself cancelled, shows the second-login
                // message and finishes the host activity if one is still attached.
                cancel(true);
                Utility.showSecondLoginMessage(activity);
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                if (status.equals("true")) {
                    adapter.updateItems(trendItems);

                    if (trendItems.size() == 0) {
                        showEmptyState();
                    } else {
                        hideEmptyState();
                    }
                } else {
                    // Any other status, including the empty one from a non-200 reply, gives the
                    // error toast when the fragment is still attached.
                    if (getActivity() != null) {
                        Toast.makeText(activity, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    // Parse the trending hashtags
    private void parseTrends(String resp) throws JSONException {
        // Items are appended, not replaced: onResume clears the list before reloading, and
        // onActivityCreated only loads into an empty one. A missing "count" or "_id" throws
        // partway through and leaves the items already parsed in the list.
        JSONArray jsonArray = new JSONArray(resp);
        for (int i = 0; i < jsonArray.length(); i++) {
            TrendsFeedItem item = new TrendsFeedItem();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            item.setTrendCount(jsonObject.getString("count"));
            item.setTrendLabel(jsonObject.getString("_id"));
            trendItems.add(item);
        }
    }

    public void showEmptyState() {
        emptyIcon.setVisibility(View.VISIBLE);
        noDataMessage.setVisibility(View.VISIBLE);
    }

    public void hideEmptyState() {
        emptyIcon.setVisibility(View.GONE);
        noDataMessage.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new TrendsAdapter(activity, trendItems);
        recyclerView.setAdapter(adapter);

        // Skips the fetch when a restored list already has items, for example after rotation.
        if (trendItems.size() == 0) {
            loadTrends("");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        appLevel = ApplicationLevel.getInstance();
    }

    /**
     * Restores the saved trend list when the fragment is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // The restored list replaces the field before onActivityCreated builds the adapter
            // around it.
            trendItems = (ArrayList<TrendsFeedItem>) savedInstanceState
                    .getSerializable("data");
        }
        View rootView = inflater.inflate(
                R.layout.discussion_fragment, container, false);

        progressBar = (ProgressBar) rootView.findViewById(R.id.discussion_progress_bar);
        noDataMessage = (TextView) rootView.findViewById(R.id.no_data_message);
        emptyIcon = (ImageView) rootView.findViewById(R.id.empty_list_icon);
        recyclerView = (RecyclerView) rootView
                .findViewById(R.id.discussion_vertical_list);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshNeeded) {
            refreshNeeded = false;
            // Cleared first because parseTrends appends to the list.
            trendItems.clear();
            loadTrends("");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored as a Serializable under "data", the key onCreateView reads back.
        outState.putSerializable("data", trendItems);
    }

    public void loadTrends(String msg) {
        if (loadTask != null) {
            // A task still running is cancelled, so its onPostExecute does not run and cannot
            // append its items alongside the new task's.
            loadTask.cancel(true);
        }
        loadTask = new TrendsLoadTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msg);
    }
}
