/*
 * Shows a paged grid of store search results and opens the tapped item's detail screen.
 * onCreateView reads the item type and query from the arguments, builds the adapter over the
 * shared results list and starts the first load through setLoadingMore(false). The adapter's
 * callbacks then ask for later pages with setLoadingMore(true). Each load runs one SearchTask on
 * the thread pool, which fetches 12 items from offset skip and parses them off the main thread. It
 * then appends them, or on failure rolls skip back and shows an error text.
 */
package app.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.StoreAssessmentDetailActivity;
import com.galridex.reader.activity.StoreBookDetailActivity;
import com.galridex.reader.activity.StorePackageDetailActivity;
import com.galridex.reader.activity.StoreVideoDetailActivity;
import com.galridex.reader.entities.BookEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.adapters.BookListAdapter;
import app.ids.ViewIds;
import app.network.ApiClient;
import app.network.HttpResponse;
import app.util.SessionManager;
import app.util.Utility;

/**
 * Store items of one type (ITEM_TYPE) matching SEARCH_QUERY and the query data, 12 a page. A tap
 * opens the item's detail screen.
 */
public class SearchResultsFragment extends Fragment implements BookListAdapter.BookListCallback {

    /**
     * The adapter is given this same list, so clearing it here empties the grid once
     * notifyDataSetChanged runs.
     */
    private final ArrayList<BookEntity> results = new ArrayList<>();
    protected int layout = R.layout.store_courses_fragment;
    /**
     * Sent unchanged in the queryData parameter of every request; set it and then call reload() so
     * the first page is fetched again with the new value.
     */
    protected String queryData = "{}";
    private BookListAdapter adapter;
    private ProgressBar progressBar;
    private ProgressBar footerProgressBar;
    private TextView emptyText;
    private String itemType = "courses";
    private String query = "";
    private String country;
    /**
     * Offset of the page last requested. 12 is the page size in three places: the step here, the
     * limit parameter and the rollback after a failure, and all three must match.
     */
    private int skip = 0;
    /**
     * At most one load is live: a newer request cancels this one, and a cancelled AsyncTask skips
     * onPostExecute, so a stale page is never appended.
     */
    private SearchTask task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout, container, false);
        RecyclerView list = view.findViewById(ViewIds.course_items_list);
        progressBar = view.findViewById(ViewIds.course_progress_bar);
        footerProgressBar = view.findViewById(ViewIds.course_footer_progress_bar);
        emptyText = view.findViewById(ViewIds.no_data_text);
        list.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.store_courses_columns_count_list)));

        Bundle args = getArguments();
        if (args != null) {
            itemType = args.getString("ITEM_TYPE", "courses");
            query = args.getString("SEARCH_QUERY", "");
        }
        SessionManager prefs = SessionManager.getInstance(getActivity());
        // Without a default country, country stays null and the country parameter is left out of
        // requests.
        if (prefs.isDefaultCountryCodeSet()) {
            country = prefs.getCountryCode();
        }
        String currency = prefs.getOrganisationCurrencyCode();
        if (currency.isEmpty()) currency = getString(R.string.currency_symbol);
        // The fragment instance can outlive its view, so this field may still hold the old view's
        // items; clearing it stops them showing twice once the first page loads again.
        results.clear();
        adapter = new BookListAdapter(getActivity(), results, currency, false, this);
        list.setAdapter(adapter);
        setLoadingMore(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the load so its result never reaches views that are going away.
        if (task != null) task.cancel(true);
        super.onDestroyView();
    }

    /** Loads the list again from its first page, e.g. after the query data changed. */
    protected void reload() {
        results.clear();
        adapter.notifyDataSetChanged();
        setLoadingMore(false);
    }

    @Override
    public void setLoadingMore(boolean loadingMore) {
        // true asks for the next page (skip 0, then 12, then 24), false restarts at 0; either way
        // a running load is cancelled first and a fresh task is started.
        skip = loadingMore ? skip + 12 : 0;
        if (task != null) task.cancel(true);
        task = new SearchTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public int getLoadedCount() {
        // Reports the offset, not the list size: after two successful pages it is 12 while 24
        // items show.
        return skip;
    }

    @Override
    public void onBookSelected(BookEntity book) {
        Intent intent;
        // Picks the detail screen by item type; courses and any unknown type fall to the course
        // detail intent, and assessments pass the whole entity instead of its web URL id.
        switch (itemType) {
            case "eBooks":
                intent = new Intent(getActivity(), StoreBookDetailActivity.class).putExtra("BOOK_WEB_URL", book.getWebUrlId());
                break;
            case "videos":
                intent = new Intent(getActivity(), StoreVideoDetailActivity.class).putExtra("VIDEO_WEB_URL", book.getWebUrlId());
                break;
            case "assessments":
                intent = new Intent(getActivity(), StoreAssessmentDetailActivity.class).putExtra("BOOK_Entity", book);
                break;
            case "packages":
                intent = new Intent(getActivity(), StorePackageDetailActivity.class).putExtra("PACKAGE_URL", book.getWebUrlId());
                break;
            default:
                intent = Utility.getCourseDetailIntent(getActivity()).putExtra("COURSE_WEB_URL", book.getWebUrlId());
        }
        startActivity(intent);
    }

    private class SearchTask extends AsyncTask<Void, Void, ArrayList<BookEntity>> {

        @Override
        protected void onPreExecute() {
            // The first page shows the full-screen spinner, later pages the footer spinner.
            emptyText.setVisibility(View.GONE);
            (skip == 0 ? progressBar : footerProgressBar).setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<BookEntity> doInBackground(Void... voids) {
            Map<String, String> params = new HashMap<>();
            params.put("type", itemType);
            params.put("searchQuery", query);
            params.put("limit", "12");
            params.put("skip", String.valueOf(skip));
            params.put("queryData", queryData);
            params.put("apiVersion", "6");
            if (country != null) params.put("country", country);
            ArrayList<BookEntity> page = new ArrayList<>();
            try {
                HttpResponse response = ApiClient.get("bs/organizations/" + ApplicationLevel.getInstance().getOrganisationId() + "/subFilters/v3", params);
                // Any status other than 200, like any exception below, yields null, which
                // onPostExecute treats as a failure.
                if (response.getStatusCode() != 200) return null;
                // The items sit under sub-home.data; a missing key throws JSONException and also
                // ends as null.
                JSONArray items = new JSONObject(response.getBody()).getJSONObject("sub-home").getJSONArray("data");
                SessionManager prefs = SessionManager.getInstance(getActivity());
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    // Courses are parsed with the session's GST rate, every other type by the
                    // generic store parser.
                    page.add(itemType.equals("courses")
                            ? Utility.parsePackageBook(prefs, item, country, prefs.getGstRate())
                            : Utility.parseStoreBook(item, itemType, country));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return page;
        }

        @Override
        protected void onPostExecute(ArrayList<BookEntity> page) {
            // The fragment may have been detached while the request ran; its views are then left
            // untouched.
            if (!isAdded()) return;
            progressBar.setVisibility(View.GONE);
            footerProgressBar.setVisibility(View.GONE);
            // The adapter's static page-request flag is reset after every finished load, success
            // or failure.
            BookListAdapter.pageRequested = false;
            if (page == null) {
                // Undoes the advance from setLoadingMore so a retry asks for the same page: a
                // failed load at skip 24 puts skip back to 12, and the next setLoadingMore(true)
                // requests 24 again.
                if (skip > 0) skip -= 12;
                emptyText.setText(ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
                emptyText.setVisibility(View.VISIBLE);
                return;
            }
            adapter.addBooks(page);
            // The no-result text shows only when the grid holds nothing after appending, so an
            // empty later page leaves earlier results in place.
            if (adapter.getItemCount() == 0) {
                emptyText.setText(ApplicationLevel.getInstance().getLocalizedString(R.string.no_result_found, "no_result_found"));
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }
}
