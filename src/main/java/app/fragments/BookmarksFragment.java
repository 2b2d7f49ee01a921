/*
 * Lists a book's bookmarks, fetched from the server by a background task, and lets the user open
 * or delete one. onActivityCreated reads the book id from the arguments and starts a load only
 * when the list is empty. The task parses the response into the same list the adapter holds and
 * sets a status string. onPostExecute turns that status into an adapter refresh, the empty
 * message, a toast, or, on an auth mismatch, a re-login message and closing the activity. The
 * adapter calls back through the Listener methods: a click returns the bookmark's target to the
 * host as a result, a delete is reported to the host, and list changes refresh the empty message.
 */
package app.fragments;

import app.adapters.BookmarkAdapter;

import app.util.Utility;

import android.app.Activity;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.AnnotationsActivity2;
import com.galridex.reader.entities.BookmarkEntity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiClient;
import app.network.HttpResponse;

/*
    This fragment shows the list of bookmarks of a book
 */

public class BookmarksFragment extends Fragment implements BookmarkAdapter.Listener {

    private RecyclerView annotationsRecyclerView;
    private ProgressBar progressBar;
    private Context context;
    private BookmarkAdapter adapter;
    /**
     * The adapter holds this same list, so parseBookmarks fills exactly what it shows. The list
     * lives as long as the fragment instance, not only as long as its view.
     */
    private ArrayList<BookmarkEntity> bookmarks = new ArrayList<>();
    private String bookId;
    private LoadBookmarksTask loadTask;
    private TextView emptyMessageView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup view, Bundle bundle) {
        View rootView = inflater.inflate(R.layout.annotations_fragment, view, false);
        emptyMessageView = (TextView)rootView.findViewById(R.id.no_data_message);

        annotationsRecyclerView = (RecyclerView) rootView.findViewById(R.id.annotations_recycler_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.annotation_progress_bar);
        annotationsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new BookmarkAdapter(context, bookmarks, this);
        annotationsRecyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The book id is used as the last path segment of the bookmarks request.
            bookId = bundle.getString("BOOK_ID_EXIST");
        }

        // When the view is rebuilt while the instance survives, the list still holds earlier
        // results, so no request is made.
        if (bookmarks.size() == 0) {
            startLoadingBookmarks();
        }
        else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void startLoadingBookmarks() {
        // Any running load is cancelled first, so two tasks never fill the shared list at once.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = new LoadBookmarksTask();
        loadTask.execute();
    }

    private class LoadBookmarksTask extends AsyncTask<Void, Void, String> {
        /**
         * onPostExecute switches on this field rather than on its result argument; both carry the
         * same value.
         */
        String status = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            if (Utility.isNetworkConnected(context)) {
                HttpResponse response = new HttpResponse("", Utility.retryCount);
                Map<String, String> data = new HashMap<>();
                // Asks for at most 100 bookmarks, starting at offset 0.
                data.put("limit", "100");
                data.put("skip", "0");
                try {
                    response = ApiClient.get("activities/bookmarks/" + bookId, data);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                    status = "false";
                }
                // The body text is compared before the status code, so this reply is handled the
                // same whatever status it came with.
                if (response.getBody().equals("Auth token do not match")) {
                    status = "Auth token do not match";
                    return "Auth token do not match";
                }
                else if(response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    try {
                        parseBookmarks(response.getBody());
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    // The status depends only on what was parsed. If parsing stops partway, the
                    // records read before the error still count, and the status is "true" when
                    // there is at least one.
                    if(bookmarks.size() > 0) {
                        status = "true";
                    } else {
                        status = "no_data";
                    }
                }
                else {
                    status = "false";
                }
            }else {
                status = "no_internet";
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progressBar.setVisibility(View.GONE);

            // "true" has no break and falls through to "no_data". A filled list is therefore
            // pushed to the adapter and the empty message is then hidden, while with no data only
            // the message is shown.
            switch (status) {
                case "Auth token do not match":
                    cancel(true);
                    Utility.showSecondLoginMessage(context);
                    getActivity().finish();
                    break;
                case "true":
                    adapter.setBookmarks(bookmarks);
                case "no_data":
                    refreshEmptyView();
                    break;
                case "no_internet":
                    Toast.makeText(context, getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                    break;
                // Status "false" and any other value end here and show the generic error toast.
                default:
                    Toast.makeText(context, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Parses the response's data array into the shared list and replaces what was there. Each
     * record needs _id, documentId, selected-text and createdDate.$date, or a JSONException ends
     * parsing at that record. segments is optional.
     */
    private void parseBookmarks(String responseJSONString) throws JSONException{
        JSONObject responseObj = new JSONObject(responseJSONString);
        JSONArray annotationsJsonArray = responseObj.getJSONArray("data");
        SimpleDateFormat dateFormat;
        if(bookmarks != null) {
            bookmarks.clear();
        }else{
            bookmarks = new ArrayList<BookmarkEntity>();
        }
        // Matches UTC timestamps with milliseconds and a literal Z. Utility.timeAgo turns each one
        // into relative text before it is stored.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        for (int i = 0; i < annotationsJsonArray.length(); i++){
            JSONObject data = annotationsJsonArray.getJSONObject(i);
            BookmarkEntity bookmark = new BookmarkEntity();
            String id = data.getString("_id");
            bookmark.setId(id);
            String packageId = data.getString("documentId");
            bookmark.setCourseId(packageId);
            if(data.has("segments")) {
                // The segments array is kept as its JSON text in the item title, and
                // onBookmarkClicked later hands it back as the SEGMENTS extra.
                String segments = data.getJSONArray("segments").toString();
                bookmark.setItemTitle(segments);
            }
            String selectedText = data.getString("selected-text");
            bookmark.setNotes(selectedText);
            String createdDateString = data.getJSONObject("createdDate").getString("$date");
            String createdDate = Utility.timeAgo(createdDateString, dateFormat);
            bookmark.setCreatedDate(createdDate);
            bookmarks.add(bookmark);
        }
    }

    @Override
    public void onBookmarkDeleted(String id) {
        // The host must be AnnotationsActivity2, which collects deleted ids. Any other host fails
        // the cast. A delete that ends after the screen has gone has no host to tell.
        AnnotationsActivity2 activity = (AnnotationsActivity2)getActivity();
        if (activity != null) activity.appendDeletedBookmark(id);
    }

    @Override
    public void onBookmarkClicked(BookmarkEntity bookmark) {
        Intent data = new Intent();
        // The documentId stored as the course id is returned as GO_TO_PAGE, and SEGMENTS is added
        // only when the bookmark had segments. The host receives RESULT_FIRST_USER with these
        // extras, and the activity closes.
        data.putExtra("GO_TO_PAGE", bookmark.getCourseId());
        if(bookmark.getItemTitle() != null && !bookmark.getItemTitle().isEmpty()) {
            data.putExtra("SEGMENTS",bookmark.getItemTitle());
        }
        getActivity().setResult(Activity.RESULT_FIRST_USER, data);
        getActivity().finish();
    }

    @Override
    public void onBookmarksChanged() {
        refreshEmptyView();
    }

    public void refreshEmptyView() {
        // The empty message shows when the list is empty and hides once the list has at least one
        // item.
        int visibility = bookmarks != null && bookmarks.size() > 0 ? View.GONE : View.VISIBLE;
        emptyMessageView.setVisibility(visibility);
    }

    @Override
    public void onDestroyView() {
        // cancel(true) keeps onPostExecute from running after the view and its progress bar are
        // gone.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        super.onDestroyView();
    }

}
