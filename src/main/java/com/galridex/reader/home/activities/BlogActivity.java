/*
 * Loads a blog feed and its categories from the API on a background task, then shows them in three
 * tabs: all posts, categories, and favourites. onCreate shows the toolbar and starts BlogLoadTask
 * when no posts are held yet. The task fills the shared blogItems and categories lists and returns
 * "true" on success. onPostExecute then builds the pager, whose fragments receive those same lists
 * as arguments. The static parseBlogItem turns one JSON blog entry into an RSSItem and is public
 * for use from elsewhere.
 */
package com.galridex.reader.home.activities;

import app.util.Utility;
import app.network.ApiClient;
import app.network.HttpResponse;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.RSSItem;
import com.galridex.reader.entities.StoreCategoryEntity;

import app.fragments.BlogCategoryListFragment;
import app.fragments.BlogListFragment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogActivity extends BaseActivity {

    private ViewPager viewPager;
    private String[] tabTitles;
    /**
     * Filled by BlogLoadTask on its background thread and read later by BlogPagerAdapter. The two
     * pages that show posts both receive this one list.
     */
    ArrayList<RSSItem> blogItems;
    private ProgressBar progressBar;
    public BlogLoadTask loadTask;
    private TabLayout tabLayout;
    private ArrayList<StoreCategoryEntity> categories;
    private ApplicationLevel applicationLevel;

    public BlogActivity() {
        this.blogItems = new ArrayList<>();
        this.categories = new ArrayList<>();
    }

    /**
     * Throws JSONException when the entry lacks the resource object, _id, or createdDate.$date.
     * Text fields fall back to "" when absent, and cover defaults to false.
     */
    public static RSSItem parseBlogItem(JSONObject item) throws JSONException {
        RSSItem rssItem = new RSSItem();
        JSONObject jsonObjectGalridexResource = item.getJSONObject("galridex:resource");

        try {
            // Circle articles are optional. Any exception here, for example a "from" object
            // without a circle-articles array, is swallowed, and the item is left without circle
            // articles rather than failing the whole parse.
            if (item.has("from")) {
                ArrayList<String> circleArticles = new ArrayList<>();
                JSONArray jsonCircleArticles = item.optJSONObject("from").optJSONArray("circle-articles");
                for (int i = 0; i < jsonCircleArticles.length(); i++) {
                    circleArticles.add(jsonCircleArticles.optString(i));
                }
                rssItem.setCircleArticles(circleArticles);
            }
        }catch (Exception e){}

        rssItem.setId(item.getString("_id"));

        rssItem.setAuthor(jsonObjectGalridexResource.optString("galridex:author", ""));
        rssItem.setDescription(jsonObjectGalridexResource.optString("galridex:text", ""));
        rssItem.setLink(jsonObjectGalridexResource.optString("galridex:url", ""));
        rssItem.setTitle(jsonObjectGalridexResource.optString("galridex:title", ""));
        rssItem.setDeepLink(jsonObjectGalridexResource.optString("galridex:appDeepLink", ""));
        rssItem.setCover(jsonObjectGalridexResource.optBoolean("galridex:cover", false));

        // Image size is read only for cover items. When the fields are missing, it defaults to 600
        // high by 400 wide.
        if (rssItem.isCover()) {
            rssItem.setImgHeight(jsonObjectGalridexResource.optInt("galridex:coverHeight", 600));
            rssItem.setImgWidth(jsonObjectGalridexResource.optInt("galridex:coverWidth", 400));
        }
        // The creation time arrives as a $date string inside createdDate and is passed through
        // Utility.formatUtcDate before being stored.
        String pubDate = Utility.formatUtcDate(item.getJSONObject("createdDate").getString("$date"));
        rssItem.setPubdate(pubDate);

        return rssItem;
    }

    private void setupViewPager() {
        if (isFinishing()) {
            return;
        }
        BlogPagerAdapter pagerAdapter = new BlogPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        for (byte i = 0; i < tabLayout.getTabCount(); i++) {
            TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            tv.setText(tabTitles[i]);
            tabLayout.getTabAt(i).setCustomView(tv);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog_container_fragment);
        progressBar = findViewById(R.id.rss_progress_bar);
        viewPager = findViewById(R.id.blogs_view_pager);
        Utility.setupToolbar(this, ApplicationLevel.getInstance().getLocalizedString(R.string.BLOGS_TAB,"BLOGS_TAB"), R.drawable.ic_blog_big_new);

        applicationLevel = ApplicationLevel.getInstance();
        tabTitles = new String[]{applicationLevel.getLocalizedString(R.string.BLOGS_TAB,"BLOGS_TAB"),
                applicationLevel.getLocalizedString(R.string.categories,"categories"),
                applicationLevel.getLocalizedString(R.string.favourites,"favourites")};

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        tabLayout = findViewById(R.id.tabs);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The load starts only when no posts are held. Any earlier task is cancelled first, so at
        // most one task started here runs at a time.
        if (blogItems.size() == 0) {
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = new BlogLoadTask();
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public class BlogLoadTask extends AsyncTask<Void, String, String> {

        @Override
        protected String doInBackground(Void... params) {
            int i ;

            // This default response is kept if ApiClient.get throws. In that case the body is ""
            // and errorResult is "false", so the non-200 path below returns "false". The request
            // asks for up to 100 posts starting at offset 0.
            HttpResponse response = new HttpResponse("", Utility.retryCount);
            String result = "false";
            String errorResult = "";
            Map<String, String> kArgs = new HashMap<>();
            kArgs.put("limit", "100");
            kArgs.put("skip", "0");

            try {
                 response = ApiClient.get("blogslist/get",kArgs);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
                errorResult = "false";
            }

            // An auth-mismatch body is returned as its own text. onPostExecute treats any value
            // other than "true" as failure, so this case also ends in the error toast.
            if (response.getBody().equals("Auth token do not match")) {
                return "Auth token do not match";
            } else {
                if (response.getStatusCode() == 200) {
                    try {
                        JSONArray blogObject = new JSONObject(response.getBody()).getJSONObject("blogs").getJSONArray("data");

                        // Both lists are cleared only after the JSON parses as far as the blogs
                        // data array. A JSONException from a later entry leaves result at "false"
                        // and blogItems holding only the entries parsed before it.
                        blogItems.clear();

                        for (int j = 0; j < blogObject.length(); j++) {
                                blogItems.add(parseBlogItem(blogObject.getJSONObject(j)));
                            }
                        JSONArray categoryArray = new JSONObject(response.getBody()).getJSONArray("categories");
                        categories.clear();
                        for (i = 0; i < categoryArray.length(); i++) {
                            StoreCategoryEntity item = new StoreCategoryEntity();
                            // Each category title comes from the filter field of its _id object,
                            // and its post count from count.
                            item.setTitle(categoryArray.getJSONObject(i).getJSONObject("_id").getString("filter"));
                            item.setCount(categoryArray.getJSONObject(i).getInt("count"));
                            categories.add(item);
                        }

                        result = "true";
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }


                } else {
                    result = errorResult;
                }

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            // On "true" the tabs are built from the filled lists. On anything else a localized
            // error toast is shown, unless the activity is already finishing.
            if (result.equalsIgnoreCase("true")) {
                setupViewPager();
            } else {
                if (!isFinishing()) {
                    Toast.makeText(BlogActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    class BlogPagerAdapter extends FragmentPagerAdapter {

        public BlogPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    BlogListFragment blogFragment = new BlogListFragment();
                    Bundle args = new Bundle();
                    // Positions 0 and 2 get the same post list and differ only in IS_FAV, which
                    // tells the fragment whether to show favourites.
                    args.putSerializable("BLOG_ITEM_LIST", blogItems);
                    args.putBoolean("IS_FAV", false);
                    blogFragment.setArguments(args);
                    return blogFragment;
                case 1:
                    BlogCategoryListFragment blogCategoryListFragment = new BlogCategoryListFragment();
                    Bundle args1 = new Bundle();
                    args1.putSerializable("BLOG_CATEGORIES_LIST", categories);
                    blogCategoryListFragment.setArguments(args1);
                    return blogCategoryListFragment;
                default:
                    BlogListFragment blogFragment2 = new BlogListFragment();
                    Bundle args2 = new Bundle();
                    args2.putSerializable("BLOG_ITEM_LIST", blogItems);
                    args2.putBoolean("IS_FAV", true);
                    blogFragment2.setArguments(args2);
                    return blogFragment2;
            }

        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These titles repeat the tabTitles strings. The custom tab views set in
            // setupViewPager are what the tabs actually display.
            if (position == 0) {
                return applicationLevel.getLocalizedString(R.string.BLOGS_TAB,"BLOGS_TAB");
            } else if (position == 1) {
                return applicationLevel.getLocalizedString(R.string.categories,"categories");
            } else {
                return applicationLevel.getLocalizedString(R.string.favourites,"favourites");
            }
        }
    }

}
