/*
 * Loads a blog post in a WebView, showing a progress bar from the start of each page load until it
 * finishes. The post comes from the ITEM extra when present; otherwise a URL is built from the
 * organisation's domain and the blog_id extra, with a generic blogs title. Only an ITEM post gets
 * the options menu. There the favourite toggle flips the post's stored state through
 * RssFeedLoader, flags the blog list for reload, and relabels the menu entry.
 */
package com.galridex.reader.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.RSSItem;

import app.data.RssFeedLoader;
import app.fragments.BlogListFragment;
import app.util.Utility;

/**
 * Shows one blog post: the post passed as ITEM (from the blog list), or the post named by blog_id
 * (from a notification) on the organisation's site. A post from the list can be kept as a
 * favourite.
 */
public class NewsDetailActivity extends AppCompatActivity {

    /**
     * Null when the activity was opened with blog_id alone. The menu code relies on that to avoid
     * touching it.
     */
    private RSSItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        item = (RSSItem) getIntent().getSerializableExtra("ITEM");
        String url;
        String title;
        if (item != null) {
            url = item.getLink();
            title = item.getTitle();
        } else {
            // With no blog_id extra, the path ends in "null".
            url = "https://" + ApplicationLevel.getInstance().getDomainName() + "/blog/" + getIntent().getStringExtra("blog_id");
            title = ApplicationLevel.getInstance().getLocalizedString(R.string.BLOGS_TAB, "BLOGS_TAB");
        }
        Utility.setupToolbar(this, title, 0);

        ProgressBar progressBar = findViewById(R.id.progress_bar);
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // onPageStarted fires for each navigation, including link clicks inside the post, so the
        // bar reappears for each page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no menu, so the favourite action, which dereferences item, can
        // never be chosen for a blog_id post.
        if (item == null) return false;
        getMenuInflater().inflate(R.menu.news_detail_menu, menu);
        updateFavoriteTitle(menu.findItem(R.id.action_favourite));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_favourite) {
            // The new state is the opposite of the stored one, read fresh each time, so repeated
            // taps alternate add and remove.
            RssFeedLoader.setFavorite(this, item, !RssFeedLoader.isFavorite(this, item.getId()));
            // The favourites tab reloads when it is shown next.
            BlogListFragment.needRefresh = true;
            updateFavoriteTitle(menuItem);
            return true;
        }
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * The label shows the action a tap will take: "remove" while the post is a favourite, "add"
     * otherwise.
     */
    private void updateFavoriteTitle(MenuItem menuItem) {
        menuItem.setTitle(getString(RssFeedLoader.isFavorite(this, item.getId())
                ? R.string.remove_from_favourites : R.string.add_to_favourites));
    }
}
