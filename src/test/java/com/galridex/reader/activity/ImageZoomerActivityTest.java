package com.galridex.reader.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.galridex.kautilya.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.AtHome;

/** Job 5: a book's image or table opened full screen to zoom. */
public class ImageZoomerActivityTest extends AtHome {
    private static String shown(Intent intent) {
        ImageZoomerActivity zoomer = Robolectric.buildActivity(ImageZoomerActivity.class, intent).setup().get();
        return shadowOf((WebView) zoomer.findViewById(R.id.image_zoomer_webview)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void imagesAndTablesOpenWithTheBooksStyles() {
        Intent image = new Intent(home, ImageZoomerActivity.class);
        image.putExtra("URL", "https://content.example/readerapi/books/book1/images/axes.png");
        image.putExtra("TABLE_HTML", "");
        image.putExtra("BOOK_ID_EXIST", "book1");
        String page = shown(image);
        assertTrue(page, page.contains("<img style='display:block;margin:0 auto;' src='https://content.example/readerapi/books/book1/images/axes.png'/>"));

        Intent table = new Intent(home, ImageZoomerActivity.class);
        table.putExtra("TABLE_HTML", "<table><tr><td>x</td><td>2</td></tr></table>");
        table.putExtra("BOOK_ID_EXIST", "book1");
        table.putStringArrayListExtra("CSS_FILE_NAMES", new ArrayList<>(List.of("book.css")));
        page = shown(table);
        assertTrue(page, page.contains("<td>x</td>")
                && page.contains("href='https://content.example/readerapi/books/book1/styles/book.css'"));
    }
}
