/*
 * Loads the videos of one package into a grid, with the same lifecycle as the book grid. A static
 * list is shared by all instances, a fetch starts only when that list is empty, and onDestroyView
 * clears the list and cancels the task. onActivityCreated also reads the session's country code
 * when one is set. The background task sends that code as a query parameter and passes it to the
 * shared parser for each entry.
 */
package app.fragments;

import app.util.SessionManager;
import app.util.Utility;

import app.adapters.VideoListAdapter;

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

public class StoreVideosFragment extends Fragment implements VideoListAdapter.VideoItemListener {

    private SessionManager session;
    /**
     * Stays null when no default country is set; the request then carries no country parameter and
     * the parser receives null.
     */
    private String country;

    /**
     * Static and shared: a non-empty list at view creation skips the fetch.
     */
    public static ArrayList<BookEntity> videos = new ArrayList();

    public Activity activity;

    private RecyclerView videosView;

    public ProgressBar progressBar;

    VideosLoadTask loadTask;

    private VideoListAdapter adapter;

    /**
     * Captured at construction from the detail activity's static id.
     */
    String packageId = StorePackageDetailActivity.packageId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        session = SessionManager.getInstance(activity);
        if (session.isDefaultCountryCodeSet()) {
            country = session.getCountryCode();
        }
        adapter = new VideoListAdapter(activity, videos, this);
        videosView.setAdapter(adapter);
        if (videos.size() == 0) {
            loadTask = new VideosLoadTask();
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
        View layout = inflater.inflate(R.layout.store_videos_grid_layout, container, false);
        videosView = (RecyclerView) layout.findViewById(R.id.videos_gridview);
        progressBar = (ProgressBar) layout.findViewById(R.id.video_progress_bar);
        videosView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.video_columns_count_extra)));
        return layout;
    }

    @Override
    public void onDestroyView() {
        videosView = null;
        // Emptying the shared list makes the next view fetch again, and cancel(true) keeps
        // onPostExecute from running for a destroyed view.
        videos.clear();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroyView();
    }

    private class VideosLoadTask extends AsyncTask<String, Void, String> {

        /**
         * Worker-thread buffer, merged into videos on the main thread.
         */
        private final ArrayList<BookEntity> loaded = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            HttpResponse response = new HttpResponse("", Utility.retryCount);
            Map<String, String> queryParams = new HashMap<>();
            // With code IN the map holds country=IN; with no code set the map stays empty.
            if (country != null) {
                queryParams.put("country", country);
            }
            try {
                response = ApiClient.get("/packages/" + params[0] + "/videos", queryParams);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A request that throws keeps the placeholder response, and any non-200 status leaves
            // the grid empty.
            if (response.getStatusCode() == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(response.getBody());
                    JSONArray data = jsonObject.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        // Conversion is delegated to the shared store parser, using the "videos"
                        // kind and the current country.
                        BookEntity be = Utility.parseStoreBook(data.getJSONObject(i), "videos", country);
                        loaded.add(be);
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
            // Hidden whether or not anything loaded.
            progressBar.setVisibility(View.GONE);
            videos.addAll(loaded);
            if (videos != null && videos.size() > 0) {
                adapter.setVideos(videos);
            }
        }
    }

    /**
     * Selecting a video has no effect in this fragment.
     */
    @Override
    public void onItemSelected(BookEntity book) {

    }
}
