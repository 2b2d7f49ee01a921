/*
 * Walks the blog screens from the drawer entry on home. The blog screen's ViewPager holds the
 * posts, categories and favourites pages. list finds a page's RecyclerView by fragment type,
 * waiting until that fragment has a view. The test opens the third post and marks it favourite
 * from the post screen's menu. It then opens the first category in its own screen and checks the
 * favourites page shows only the marked post.
 */
package com.galridex.reader.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.fragments.BlogCategoryListFragment;
import app.fragments.BlogListFragment;
import app.ids.ViewIds;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.BlogsCategoryListActivity;
import com.galridex.reader.activity.NewsDetailActivity;

import org.junit.Test;

import testing.AtHome;
import testing.Screens;

/** Blogs from the drawer: the posts, the categories with their counts, a category's posts, a post opened and kept as a favourite. */
public class BlogActivityTest extends AtHome {

    @Test
    public void categoriesListTheirPostsAndAPostOpens() throws Exception {
        home.findViewById(ViewIds.txt_blog).performClick();
        FragmentActivity blogs = (FragmentActivity) Screens.open(Screens.nextScreen(home, BlogActivity.class));
        ViewPager pager = blogs.findViewById(R.id.blogs_view_pager);
        Screens.waitFor("the blogs never loaded", () -> pager.getAdapter() != null);
        RecyclerView posts = list(blogs, BlogListFragment.class);
        // Three children must be laid out before the click, since findViewHolderForAdapterPosition
        // returns null for a row with no view.
        Screens.waitFor("no posts shown", () -> posts.getChildCount() == 3);

        posts.findViewHolderForAdapterPosition(2).itemView.performClick();
        Activity post = Screens.open(Screens.nextScreen(blogs, NewsDetailActivity.class));
        // startsWith leaves room for a query after the post's address.
        assertTrue(shadowOf((WebView) post.findViewById(R.id.webview)).getLastLoadedUrl().startsWith("https://demo.example/blog/blog3"));
        // The post is marked on its own screen; the favourites page read at the end must reflect
        // it.
        shadowOf(post).clickMenuItem(R.id.action_favourite);

        // Switching to page 1 lets the pager create the categories fragment before list looks for
        // it.
        pager.setCurrentItem(1);
        RecyclerView categories = list(blogs, BlogCategoryListFragment.class);
        Screens.waitFor("no categories shown", () -> categories.getChildCount() == 2);
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent tips = Screens.nextScreen(blogs, BlogsCategoryListActivity.class);
        // The category reaches its screen by name in the "category" extra.
        assertEquals("Study tips", tips.getStringExtra("category"));
        FragmentActivity category = (FragmentActivity) Screens.open(tips);
        Screens.waitFor("the category shows no list", () -> category.getSupportFragmentManager().findFragmentById(R.id.frame_container) != null);
        RecyclerView tipPosts = list(category, BlogListFragment.class);
        // The adapter count and the laid-out children must both be two, so a list that still shows
        // every post, or is not laid out yet, keeps the wait going.
        Screens.waitFor("the category shows other than its two posts", () -> tipPosts.getAdapter().getItemCount() == 2 && tipPosts.getChildCount() == 2);

        pager.setCurrentItem(2);
        // The favourites fragment is taken from the pager's adapter for page 2, and its list is
        // read from that fragment's view.
        RecyclerView favourites = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).requireView().findViewById(R.id.rss_item_list);
        Screens.waitFor("the favourites show other than the post marked", () -> favourites.getChildCount() == 1
                && ((TextView) favourites.getChildAt(0).findViewById(R.id.news_title)).getText().toString().equals("New course: Algebra basics"));
    }

    /** The list of the screen's first fragment of that type. */
    private static RecyclerView list(FragmentActivity screen, Class<? extends Fragment> type) throws InterruptedException {
        // A one-slot array lets the lambda set the fragment; once it is set, later passes do not
        // replace it, so the first match is kept.
        Fragment[] found = new Fragment[1];
        Screens.waitFor("no " + type.getSimpleName(), () -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (found[0] == null && type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return found[0].getView().findViewById(R.id.rss_item_list);
    }
}
