/*
 * Fetches up to 100 posts of the category named in the intent on a background task. It then shows
 * them in a BlogListFragment that gets them as a serialized argument. The category is also the
 * toolbar title, and the progress bar stays until the request ends either way.
 */
package com.galridex.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.RSSItem;
import com.galridex.reader.home.activities.BlogActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.fragments.BlogListFragment;
import app.network.ApiClient;
import app.network.HttpResponse;
import app.util.Utility;

/**
 * The blog posts of one category (the "category" extra), shown in the blog list.
 */
public class BlogsCategoryListActivity extends AppCompatActivity {

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_frame);
        // The category is both the toolbar title and the request filter, and it is passed to the
        // task as its only argument.
        String category = getIntent().getStringExtra("category");
        Utility.setupToolbar(this, category, 0);
        progressBar = findViewById(R.id.progress_bar);
        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, category);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private class LoadTask extends AsyncTask<String, Void, ArrayList<RSSItem>> {

        @Override
        protected ArrayList<RSSItem> doInBackground(String... category) {
            Map<String, String> params = new HashMap<>();
            // One request for the first 100 posts (skip 0); later posts are not fetched.
            params.put("limit", "100");
            params.put("skip", "0");
            params.put("category", category[0]);
            try {
                HttpResponse response = ApiClient.get("blogslist/get", params);
                // null means failure, either a status other than 200 or an IO or JSON error. An
                // empty list counts as success and shows an empty list.
                if (response.getStatusCode() != 200) return null;
                // The posts sit under blogs.data in the response body.
                JSONArray blogs = new JSONObject(response.getBody()).getJSONObject("blogs").getJSONArray("data");
                ArrayList<RSSItem> items = new ArrayList<>();
                for (int i = 0; i < blogs.length(); i++) {
                    items.add(BlogActivity.parseBlogItem(blogs.getJSONObject(i)));
                }
                return items;
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<RSSItem> items) {
            // Hidden before the finishing check, so it stops whatever the outcome.
            progressBar.setVisibility(View.GONE);
            if (isFinishing()) return;
            if (items == null) {
                Toast.makeText(BlogsCategoryListActivity.this, ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                return;
            }
            BlogListFragment fragment = new BlogListFragment();
            Bundle args = new Bundle();
            args.putSerializable("BLOG_ITEM_LIST", items);
            args.putBoolean("IS_FAV", false);
            fragment.setArguments(args);
            // commitAllowingStateLoss lets the result land even after the activity's state was
            // saved, at the cost of the fragment not being restored with that state.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commitAllowingStateLoss();
        }
    }
}
