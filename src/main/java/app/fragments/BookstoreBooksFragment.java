/*
 * Shows a grid of store items for one package, fetched on a background thread and kept in a static
 * list that every instance shares. onAttach stores the host activity and onCreateView builds the
 * grid and progress bar. onActivityCreated reads the item type, binds the adapter to the shared
 * list and starts a load only when that list is empty. The task parses entities off the main
 * thread, then appends them and refreshes the adapter in onPostExecute. onDestroyView clears the
 * list and cancels the task, so the next view loads again.
 */
package app.fragments;

import app.adapters.BookGridAdapter;

import app.util.Utility;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.StorePackageDetailActivity;
import com.galridex.reader.entities.BookEntity;

import app.network.ApiClient;
import app.network.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookstoreBooksFragment extends Fragment {

    /**
     * Static, so it outlives this fragment: a non-empty list at view creation skips the network
     * load.
     */
    public static ArrayList<BookEntity> bookList = new ArrayList();

    public RecyclerView booksView;

    public Activity activity;

    public ProgressBar progressBar;

    BooksLoadTask loadTask;

    private BookGridAdapter adapter;

    /**
     * Read once when this object is constructed, taking whatever static id the detail activity
     * held at that moment.
     */
    String packageId = StorePackageDetailActivity.packageId;

    /**
     * "courses" or "eBooks" selects both the endpoint and the field mapping in the load task; it
     * stays null when the arguments lack ITEM_TYPE.
     */
    private String itemType;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("ITEM_TYPE")) {
            itemType = bundle.getString("ITEM_TYPE");
        }

        adapter = new BookGridAdapter(activity, bookList, itemType);
        booksView.setAdapter(adapter);
        // Items cached by an earlier load are shown directly, so only the progress bar needs
        // hiding.
        if (bookList.size() == 0) {
            loadTask = new BooksLoadTask();
            loadTask.execute(packageId);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.bookstore_books_fragment, container, false);
        booksView = (RecyclerView) layout.findViewById(R.id.bs_books_gridview);
        progressBar = (ProgressBar) layout.findViewById(R.id.bookstore_progress_bar);
        booksView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.assessment_catagory_columns)));
        return layout;
    }

    @Override
    public void onDestroyView() {
        booksView = null;
        // Emptying the shared list makes the next onActivityCreated see size zero and fetch again.
        bookList.clear();
        if (loadTask != null) {
            // cancel(true) interrupts the worker and means onPostExecute is not called, so nothing
            // is appended after the view is gone.
            loadTask.cancel(true);
        }
        super.onDestroyView();
    }

    private class BooksLoadTask extends AsyncTask<String, Void, String> {

        /**
         * Filled only on the worker thread and merged into the shared list on the main thread in
         * onPostExecute.
         */
        private final ArrayList<BookEntity> loadedBooks = new ArrayList<BookEntity>();

        @Override
        protected String doInBackground(String... params) {
            // An empty placeholder, so the status check below still has an object when the request
            // throws.
            HttpResponse response = new HttpResponse("", Utility.retryCount);
            Map<String, String> queryParams = new HashMap<String, String>();
            String apiUrl = null;
            // For package id 42, "courses" gives /packages/42/courses and "eBooks" gives
            // /packages/42/books; the match ignores case.
            if (itemType.equalsIgnoreCase("courses")) {
                apiUrl = "/packages/" + params[0] + "/courses";
            } else if (itemType.equalsIgnoreCase("eBooks")) {
                apiUrl = "/packages/" + params[0] + "/books";
            }
            try {
                response = ApiClient.get(apiUrl, queryParams);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(response.getBody());
                    JSONArray data = jsonObject.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        BookEntity be = new BookEntity();
                        JSONObject obj = data.getJSONObject(i);
                        // Courses take their id from the top-level _id and use the subject
                        // category as publisher. Books take the id, authors and publisher from the
                        // resource object. Missing optional fields become empty strings, and each
                        // cover URL ends with the id and /cover.
                        JSONObject metaObj = obj.getJSONObject("galridex:resource");
                        be.setTitle(metaObj.getString("galridex:title"));
                        String thumbnailUrl = null;
                        if (itemType.equalsIgnoreCase("courses")) {
                            be.setBookId(obj.getString("_id"));
                            be.setPublisher(metaObj.optString("galridex:subject-category", ""));
                            thumbnailUrl = "https://content-server.example/readerapi/courses/" + obj.getString("_id") + "/cover";
                            be.setThumbnailUrl(thumbnailUrl);
                        } else if (itemType.equalsIgnoreCase("eBooks")) {
                            be.setBookId(metaObj.getString("id"));
                            be.setAuthor(metaObj.optString("galridex:authors", ""));
                            be.setPublisher(metaObj.optString("galridex:publisher", ""));
                            thumbnailUrl = "https://content-server.example/readerapi/books/" + metaObj.getString("id") + "/cover";
                            be.setThumbnailUrl(thumbnailUrl);
                        }
                        be.setPrice("0");
                        loadedBooks.add(be);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String v) {
            super.onPostExecute(v);
            bookList.addAll(loadedBooks);
            // The bar is hidden even when nothing loaded, so a failed request leaves an empty
            // grid.
            progressBar.setVisibility(View.GONE);
            if (bookList != null && bookList.size() > 0) {
                adapter.setBooks(bookList);
            }
        }
    }

}
