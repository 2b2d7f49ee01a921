/*
 * Shows one level of the category tree for an item type ("videos" unless ITEM_TYPE says
 * otherwise). onCreate turns the breadcrumb path and this level's title into a JSON filter query,
 * and LoadTask then asks the server for the next level's categories. When any exist, it builds a
 * StoreCategoriesFragment. When none exist, it fetches up to 100 items matching the query instead
 * and builds a VideoListFragment. onPostExecute swaps in whichever fragment was built, or shows a
 * toast when the task yields none.
 */
package com.galridex.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.StoreCategoryEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.fragments.StoreCategoriesFragment;
import app.fragments.VideoListFragment;
import app.network.ApiClient;
import app.network.HttpResponse;
import app.util.SessionManager;
import app.util.Utility;

/**
 * One level of the video categories (ITEM_TITLE at ITEM_LEVEL under the BREAD_CRUM path): its
 * sub-categories when it has any, otherwise its videos.
 */
public class LibraryVideoCategoryActivity extends AppCompatActivity {

    private String itemType = "videos";
    private int level;
    private String title = "";
    private ArrayList<String> breadCrumbs = new ArrayList<>();
    private String queryData = "{}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_video_category);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The has-extra check keeps the "videos" default when the caller passes no type.
        if (getIntent().hasExtra("ITEM_TYPE")) itemType = getIntent().getStringExtra("ITEM_TYPE");
        level = getIntent().getIntExtra("ITEM_LEVEL", 0);
        title = getIntent().getStringExtra("ITEM_TITLE");
        // Without this extra, breadCrumbs stays the empty list, so the query loop below still runs
        // safely.
        if (getIntent().getStringArrayListExtra("BREAD_CRUM") != null) {
            breadCrumbs = getIntent().getStringArrayListExtra("BREAD_CRUM");
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        try {
            JSONObject query = new JSONObject();
            // Breadcrumb i becomes filter number i+1. For example, breadCrumbs ["Science"] gives
            // filter1=Science.
            for (int i = 0; i < breadCrumbs.size(); i++) {
                query.put("galridex:resource.galridex:filter" + (i + 1), breadCrumbs.get(i));
            }
            // At level 0 the title is not a filter. At level 2 with title "Physics" and crumbs
            // ["Science"], the query becomes {filter1: Science, filter2: Physics}.
            if (level > 0) query.put("galridex:resource.galridex:filter" + level, title);
            queryData = query.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        new LoadTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class LoadTask extends AsyncTask<Void, Void, Fragment> {

        @Override
        protected Fragment doInBackground(Void... voids) {
            String orgId = ApplicationLevel.getInstance().getOrganisationId();
            try {
                Map<String, String> params = new HashMap<>();
                params.put("type", itemType);
                params.put("queryData", queryData);
                params.put("level", String.valueOf(level));
                HttpResponse categories = ApiClient.get("bs/organizations/" + orgId + "/categories/level/v2", params);
                // A non-200 reply yields no fragment, which onPostExecute reports as an error
                // toast.
                if (categories.getStatusCode() != 200) return null;
                JSONArray groups = new JSONArray(categories.getBody());
                Bundle args = new Bundle();
                // An empty category array means this level has no sub-categories, so control falls
                // through to the item listing below.
                if (groups.length() > 0) {
                    ArrayList<StoreCategoryEntity> list = new ArrayList<>();
                    for (int i = 0; i < groups.length(); i++) {
                        JSONObject group = groups.getJSONObject(i);
                        StoreCategoryEntity category = new StoreCategoryEntity();
                        // Each group's _id holds its value under the next filter number. At level
                        // 1 that is filter2.
                        category.setTitle(group.getJSONObject("_id").getString("galridex:resource.galridex:filter" + (level + 1)));
                        category.setCount(group.optInt("count", 0));
                        category.setLevel(level + 1);
                        list.add(category);
                    }
                    // The next level's path is this path plus this title, except at level 0.
                    // Handing on level+1 keeps the path one entry shorter than the level, as the
                    // query loop expects.
                    ArrayList<String> path = new ArrayList<>(breadCrumbs);
                    if (level > 0) path.add(title);
                    args.putSerializable("ITEM_VRT_LIST", list);
                    args.putStringArrayList("BREAD_CRUM", path);
                    args.putString("QUERY_DATA", queryData);
                    args.putString("ITEM_TYPE", itemType);
                    args.putInt("ITEM_LEVEL", level + 1);
                    Fragment fragment = new StoreCategoriesFragment();
                    fragment.setArguments(args);
                    return fragment;
                }
                // The params map is reused, so it is cleared first to drop the category request's
                // "level" key.
                params.clear();
                params.put("type", itemType);
                params.put("queryData", queryData);
                params.put("categoryLevel", String.valueOf(level));
                params.put("limit", "100");
                params.put("skip", "0");
                params.put("apiVersion", "6");
                HttpResponse items = ApiClient.get("bs/organizations/" + orgId + "/subFilters/v3", params);
                if (items.getStatusCode() != 200) return null;
                JSONArray data = new JSONObject(items.getBody()).getJSONObject("sub-home").getJSONArray("data");
                String country = SessionManager.getInstance(LibraryVideoCategoryActivity.this).getCountryCode();
                ArrayList<BookEntity> videos = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    videos.add(Utility.parseStoreBook(data.getJSONObject(i), "videos", country));
                }
                args.putSerializable("ITEM_LIST", videos);
                args.putString("ITEM_TYPE", itemType);
                args.putString("OUERY_DATA", queryData);
                args.putString("ITEM_LEVEL", String.valueOf(level));
                Fragment fragment = new VideoListFragment();
                fragment.setArguments(args);
                return fragment;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Fragment fragment) {
            // A finishing activity gets no fragment transaction.
            if (isFinishing()) return;
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
            if (fragment == null) {
                Toast.makeText(LibraryVideoCategoryActivity.this, ApplicationLevel.getInstance()
                        .getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                return;
            }
            // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws when
            // the task ends after the activity has saved its state.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commitAllowingStateLoss();
        }
    }
}
