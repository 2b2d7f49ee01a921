/*
 * Checks that the zoom screen builds its web page from intent extras. An image URL becomes a
 * centred img tag. Table HTML is placed in the page along with stylesheet links built from the
 * book ID and the CSS names. A tap reported through a book page's JavaScript bridge opens the zoom
 * screen with that same table and its styles. The helper shown builds the activity and returns the
 * HTML last loaded into its web view, so every check runs against page text rather than the
 * rendered view.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.galridex.kautilya.reader.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.AtHome;
import testing.Screens;

/** A book's image or table opened full screen to zoom. */
public class ImageZoomerActivityTest extends AtHome {
    private static String shown(Intent intent) {
        ImageZoomerActivity zoomer = Robolectric.buildActivity(ImageZoomerActivity.class, intent).setup().get();
        // Reads the data of the last loadDataWithBaseURL call that the Robolectric shadow
        // recorded, so the screen must load its page that way and not by URL.
        return shadowOf((WebView) zoomer.findViewById(R.id.image_zoomer_webview)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void imagesAndTablesOpenWithTheBooksStyles() {
        Intent image = new Intent(home, ImageZoomerActivity.class);
        image.putExtra("URL", "https://content.example/readerapi/books/book1/images/axes.png");
        // The table extra is empty here, and the assertion below still expects the image markup.
        image.putExtra("TABLE_HTML", "");
        image.putExtra("BOOK_ID_EXIST", "book1");
        String page = shown(image);
        assertTrue(page, page.contains("<img style='display:block;margin:0 auto;' src='https://content.example/readerapi/books/book1/images/axes.png'/>"));

        Intent table = new Intent(home, ImageZoomerActivity.class);
        table.putExtra("TABLE_HTML", "<table><tr><td>x</td><td>2</td></tr></table>");
        table.putExtra("BOOK_ID_EXIST", "book1");
        // Each CSS name is expected to become a link under the book's styles path, which the
        // second assertion checks for book.css.
        table.putStringArrayListExtra("CSS_FILE_NAMES", new ArrayList<>(List.of("book.css")));
        page = shown(table);
        assertTrue(page, page.contains("<td>x</td>")
                && page.contains("href='https://content.example/readerapi/books/book1/styles/book.css'"));
    }

    @Test
    public void aTapOnATableOfABookPageOpensIt() throws Exception {
        ReflowReaderActivity reader = ReflowReaderActivityTest.openBook(home, ReflowReaderActivity.class, "book1", "Algebra Basics");
        ReflowReaderActivityTest.waitForPage(reader, "<td>a number not known yet</td>");
        WebView page = reader.findViewById(R.id.reader_webview);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("zoomer.open("));
        // what the page's script reports of a tap on its table
        Object zoomer = shadowOf(page).getJavascriptInterface("zoomer");
        // The bridge's type is only known at run time, so open is looked up by its three String
        // parameters and invoked as the page's script would call it: an empty first string, the
        // table HTML and the CSS name.
        Method open = zoomer.getClass().getMethod("open", String.class, String.class, String.class);
        open.setAccessible(true);
        open.invoke(zoomer, "", "<table><tr><td>x</td></tr></table>", "book.css");
        // The intent the reader started is fed to shown, so the zoom screen is built from exactly
        // what the bridge sent.
        String shown = shown(Screens.nextScreen(reader, ImageZoomerActivity.class));
        assertTrue(shown, shown.contains("<td>x</td>") && shown.contains("href='https://content.example/readerapi/books/book1/styles/book.css'"));
        // Reached only when every assertion above has passed.
        ReflowReaderActivityTest.closeBooks();
    }
}
