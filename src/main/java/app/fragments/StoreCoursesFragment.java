/*
 * Loads a paged grid of store items from the organisation's subFilters endpoint: courses by
 * default, or the type in the ITEM_TYPE argument. onActivityCreated builds the list adapter and,
 * if nothing is loaded yet, starts the first load. The adapter then calls back through
 * setLoadingMore to fetch further pages and through onBookSelected to open a detail screen. skip
 * holds the offset of the latest requested page of 12: CourseLoadTask.onPreExecute advances or
 * resets it, doInBackground sends it, and onPostExecute appends the results or rolls it back on
 * failure.
 */
package app.fragments;

import app.adapters.BookListAdapter;
import app.ids.ViewIds;

import app.network.ApiClient;
import app.network.HttpResponse;
import app.util.SessionManager;
import app.util.Utility;

import android.app.Activity;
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
import com.galridex.reader.entities.BookEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreCoursesFragment extends Fragment implements BookListAdapter.BookListCallback {
    public String type = "courses";
    /**
     * The only tracked load; each new request cancels it before replacing it.
     */
    public CourseLoadTask loadTask;
    private TextView emptyText;

    private ArrayList<BookEntity> books = new ArrayList<>();
    private BookListAdapter adapter;

    private ApplicationLevel app;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private ProgressBar footerProgressBar;
    /**
     * Offset of the latest requested page; it only moves in steps of the page size 12.
     */
    private int skip = 0;
    private boolean loadingMore;
    /**
     * Sent as an empty JSON object string while left empty.
     */
    private String queryData = "";
    private int categoryLevel = 1;
    private String filterId = "-1";
    private Bundle arguments;
    private String sortField = "createdDate";
    private String country;
    private SessionManager prefs;

    /**
     * Reports the offset of the last requested page, not the number of items shown; after pages at
     * 0 and 12 have been requested it returns 12.
     */
    @Override
    public int getLoadedCount() {
        return skip;
    }

    @Override
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;

        if (loadTask != null)
            loadTask.cancel(true);

        loadTask = new CourseLoadTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBookSelected(BookEntity pbook) {
        Intent intent = Utility.getCourseDetailIntent(getActivity());
        intent.putExtra("COURSE_WEB_URL", pbook.getWebUrlId());
        intent.putExtra("ITEM_TYPE", pbook.getProductType());
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null)
            getActivity().setTitle(app.getLocalizedString(R.string.store, "store"));

        arguments = getArguments();

        if (arguments != null && arguments.containsKey("ITEM_TYPE")) {
            this.type = arguments.getString("ITEM_TYPE");
        }

        prefs = SessionManager.getInstance(getActivity());

        // Without a default country code, country stays null and no country parameter is sent.
        if (prefs.isDefaultCountryCodeSet()) {
            country = prefs.getCountryCode();
        }

        String orgCode = prefs.getOrganisationCurrencyCode();

        // An empty organisation currency code falls back to the currency_symbol resource.
        if (orgCode.isEmpty())
            orgCode = getResources().getString(R.string.currency_symbol);

        adapter = new BookListAdapter(getActivity(), books, orgCode, false, this);
        recyclerView.setAdapter(adapter);

        // The first page is started only while the list handed to the adapter is still empty, as a
        // fresh load with skip reset to 0.
        if (books.size() == 0)
            setLoadingMore(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        app = ApplicationLevel.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_courses_fragment,
                container, false);
        recyclerView = (RecyclerView) view.findViewById(ViewIds.course_items_list);
        progressBar = (ProgressBar) view.findViewById(ViewIds.course_progress_bar);
        footerProgressBar = (ProgressBar) view.findViewById(ViewIds.course_footer_progress_bar);
        emptyText = (TextView) view.findViewById(ViewIds.no_data_text);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.store_courses_columns_count_list)));
        return view;
    }

    public class CourseLoadTask extends AsyncTask<Void, String, ArrayList<BookEntity>> {

        @Override
        protected ArrayList<BookEntity> doInBackground(Void... params) {
            // A default response is built first and then replaced by the result of ApiClient.get.
            HttpResponse response = new HttpResponse("", Utility.retryCount);
            Map<String, String> queryParams = new HashMap<String, String>();
            queryParams.put("type", type);
            queryParams.put("limit", "12");
            queryParams.put("skip", skip + "");
            queryParams.put("isVerticalFilters", "true");
            queryParams.put("queryData", queryData.length() > 0 ? queryData : new JSONObject().toString());
            queryParams.put("categoryLevel", categoryLevel + "");
            queryParams.put("apiVersion", "6");
            if (country != null)
                queryParams.put("country", country);
            // Transport errors return null, which onPostExecute treats as a failed load.
            try {
                response = ApiClient.get("bs/organizations/" + ApplicationLevel.getInstance().getOrganisationId() + "/subFilters/v3", queryParams);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            ArrayList<BookEntity> books = new ArrayList<>();
            // A non-200 status yields an empty list, which onPostExecute treats as a successful
            // load with no items.
            if (response.getStatusCode() == 200) {
                JSONObject responseJSON;
                try {
                    responseJSON = new JSONObject(response.getBody());
                    // Items sit under sub-home, then data; a missing key or malformed JSON also
                    // returns null.
                    JSONObject subhome = responseJSON.getJSONObject("sub-home");
                    JSONArray items = subhome.getJSONArray("data");
                    for (byte i = 0; i < items.length(); i++) {
                        JSONObject obj = items.getJSONObject(i);
                        books.add(Utility.parsePackageBook(prefs, obj, country, prefs.getGstRate()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return books;
        }

        @Override
        protected void onPostExecute(ArrayList<BookEntity> books) {
            // If the fragment was detached while the request ran, no view is touched and skip is
            // left as it is.
            if (!isAdded() || getActivity() == null)
                return;

            footerProgressBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            loadingMore = false;
            if (books != null) {
                adapter.addBooks(books);
                // The empty message appears only when the adapter holds nothing at all, so an
                // empty later page leaves the grid unchanged; the text differs for the courses
                // type.
                if (adapter.getItemCount() == 0) {
                    if (type.equalsIgnoreCase("courses"))
                        emptyText.setText(app.getLocalizedString(R.string.no_course_found, "no_course_found"));
                    else
                        emptyText.setText(app.getLocalizedString(R.string.no_data_found, "no_data_found"));

                    emptyText.setVisibility(View.VISIBLE);
                }
            } else {
                // A failed request undoes its skip step: a third page requested at 24 goes back to
                // 12, and a failed first load stays at 0.
                skip = Math.max(0, skip - 12);
                Toast.makeText(getActivity(), app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"),
                        Toast.LENGTH_LONG).show();
            }
            // The adapter's static pageRequested flag is cleared after every finished load,
            // whether it succeeded or failed.
            if (BookListAdapter.pageRequested) {
                BookListAdapter.pageRequested = false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyText.setVisibility(View.GONE);
            // A next-page request moves skip forward by the page size and shows only the footer
            // spinner; a fresh load restarts at 0 with the full-screen spinner.
            if (loadingMore) {
                skip = skip + 12;
                progressBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
            } else {
                skip = 0;
                progressBar.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
            }
        }
    }
}
