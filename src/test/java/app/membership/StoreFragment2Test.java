package app.membership;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.galridex.kautilya.reader.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import testing.AtHome;
import testing.Screens;

/** The store home: home opens the new store, whose feed fills its sections from the catalogue. */
@Config(qualifiers = "w400dp-h4000dp")
public class StoreFragment2Test extends AtHome {

    @Test
    public void storeHomeShowsCategoriesSectionsAndTheirCourses() throws Exception {
        // the catalogue's categories, its curated filters and the store's own sections, each with its courses (each section loads on its own)
        for (String text : new String[] {"All packages", "All categories", "Science courses", "Available for free", "Popular courses", "Top rated",
                "Intro to Chemistry", "Foundations of Physics", "Science and Maths bundle", "₹1999", "20% off"}) {
            shownWhen(home.getWindow().getDecorView(), text);
        }
        // a store with courses shows no empty-store block
        assertEquals(View.GONE, home.findViewById(R.id.layout_no_content).getVisibility());
    }

    /** Waits until the view shows the text; returns every text it shows, one a line. */
    public static String shownWhen(View root, String text) throws InterruptedException {
        StringBuilder shown = new StringBuilder();
        Screens.waitFor("never shown: " + text, () -> {
            root.requestLayout();
            shown.setLength(0);
            shown.append('\n').append(Screens.texts(root));
            return shown.indexOf("\n" + text + "\n") >= 0;
        });
        return shown.toString();
    }
}
