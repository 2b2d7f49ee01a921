/*
 * Runs the reflowable reader's screen with a ViewPager in place of the WebView, one page per
 * chapter id. getTocJson fetches the book's contents and stores the chapter ids as a side effect.
 * onTocLoaded then installs PagesAdapter, whose count and page ids both come from those ids. Each
 * page fragment gets its page id and book id. The static getPageBytes fetches the bytes for a
 * page, so the book id it needs is held in a static field. Page swipes, contents choices and
 * currentChapterId are kept in step in both directions.
 */
package com.galridex.reader.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.fragments.PdfReaderTocFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

import com.galridex.kautilya.reader.R;

import app.fragments.PdfViewerFragment;
import app.network.ApiClient;
import app.network.HttpResponse;

/**
 * Reads a PDF book page by page: each of the book's chapter ids is one page, fetched from the
 * content server (free/pdf/books/... for a sample, pdf/books/... with the session otherwise).
 * A sample (IS_SAMPLE) opens only its sample sections.
 */
public class PdfReaderActivity extends ReflowReaderActivity {

    /**
     * Static, so code outside this activity can read the flags without holding a reference to it.
     * A later reader instance overwrites them.
     */
    public static boolean isPreviewMode = false;
    public static boolean isFreeBook = false;
    private static String pageBookId;

    private JSONArray chapterIds = new JSONArray();
    private BookEntity storeBook;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These are set before super.onCreate so they hold this intent's values while the parent
        // class sets the screen up.
        isPreviewMode = getIntent().getBooleanExtra("IS_SAMPLE", false);
        // A sample is always treated as free, and a full book as not free.
        isFreeBook = isPreviewMode;
        pageBookId = getIntent().getStringExtra("BOOK_ID_EXIST");
        super.onCreate(savedInstanceState);
        pager = findViewById(R.id.reader_pager);
        pager.setVisibility(View.VISIBLE);
        // Swiping keeps currentChapterId pointing at the id of the page on screen.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentChapterId = chapterIds.optString(position);
            }
        });
        findViewById(R.id.reader_webview).setVisibility(View.GONE);
    }

    @Override
    protected Fragment createTocFragment() {
        return new PdfReaderTocFragment();
    }

    /** The bytes of one page of a paid book, fetched with the session; null when it can't be had. */
    public static byte[] getPageBytes(String pageId) {
        try {
            // Uses the statically held book id, so it fetches from whichever book was opened last.
            // Any IOException yields null.
            return ApiClient.fetchBytes("pdf/books/" + pageBookId + "/" + pageId, new HashMap<>());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The book's contents (a JSON array); also keeps its chapter ids. Runs off the main thread. */
    @Override
    public String getTocJson() {
        try {
            HttpResponse response = ApiClient.get("books/" + bookId + "/toc", new HashMap<>());
            // A non-200 reply returns null and leaves the previous chapter ids in place.
            if (response.getStatusCode() != 200) return null;
            JSONObject toc = new JSONObject(response.getBody());
            // The ids must be stored before onTocLoaded installs the adapter, because getCount
            // reads their length.
            setChapterIds(toc.getJSONArray("chapterIds"));
            return toc.getJSONArray("toc").toString();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setChapterIds(JSONArray chapterIds) {
        this.chapterIds = chapterIds;
    }

    public void setSampleSectionIds(JSONArray sampleSectionIds) {
        this.sampleSectionIds = sampleSectionIds;
    }

    public void setStoreBook(BookEntity storeBook) {
        this.storeBook = storeBook;
    }

    @Override
    public void onTocLoaded() {
        // A new adapter is built each time, so the pages are rebuilt from the current chapter ids.
        pager.setAdapter(new PagesAdapter(getSupportFragmentManager()));
    }

    public void onChapterUnavailable() {
        // Delegates to the inherited overload with an empty message.
        onChapterUnavailable("");
    }

    @Override
    public void openChapter(String chapterId) {
        // The id is recorded even when no page matches, and in that case the pager stays where it
        // was.
        currentChapterId = chapterId;
        for (int i = 0; i < chapterIds.length(); i++) {
            // The loop does not stop at the first match, so a repeated id lands on its last page.
            if (chapterId.equals(chapterIds.optString(i))) pager.setCurrentItem(i);
        }
        closeToc();
    }

    /** A tap on a page shows or hides the toolbar. */
    public void onPageTapped() {
        View toolbar = findViewById(R.id.toolbar);
        toolbar.setVisibility(toolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * FragmentStatePagerAdapter discards off-screen page fragments and keeps only their saved
     * state. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes just the visible page and holds the
     * others no higher than STARTED.
     */
    private class PagesAdapter extends FragmentStatePagerAdapter {
        PagesAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            PdfViewerFragment page = new PdfViewerFragment();
            Bundle args = new Bundle();
            // The page id is read at the same index the page-change listener uses, so each
            // position and currentChapterId stay paired.
            args.putString("PAGE_ID", chapterIds.optString(position));
            args.putString("BOOK_ID_EXIST", bookId);
            args.putInt("POSITION", position);
            page.setArguments(args);
            return page;
        }

        @Override
        public int getCount() {
            return chapterIds.length();
        }
    }
}
