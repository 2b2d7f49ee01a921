/*
 * Keeps favourite blog posts as one Gson JSON array in private shared preferences. Every call
 * reads and parses the whole list again, and setFavorite writes it back.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.galridex.reader.entities.RSSItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The blog posts the user marked as favourites, kept on the device.
 */
public final class RssFeedLoader {

    private static final String PREFS = "blog_favourites";
    private static final String KEY_ITEMS = "items";

    private RssFeedLoader() {
    }

    public static ArrayList<RSSItem> getFavoriteItems(Context context) {
        // "[]" when nothing is stored yet, so the first read gives an empty list.
        String json = prefs(context).getString(KEY_ITEMS, "[]");
        ArrayList<RSSItem> items = new Gson().fromJson(json, new TypeToken<ArrayList<RSSItem>>() {}.getType());
        // Gson gives null for stored JSON null; callers still get a list.
        return items == null ? new ArrayList<>() : items;
    }

    public static boolean isFavorite(Context context, String itemId) {
        for (RSSItem item : getFavoriteItems(context)) {
            if (item.getId().equals(itemId)) return true;
        }
        return false;
    }

    /** Adds the post to the favourites, or removes it; a post is kept at most once. */
    public static void setFavorite(Context context, RSSItem item, boolean favorite) {
        ArrayList<RSSItem> items = getFavoriteItems(context);
        // Walking backwards keeps indexes valid while removing and clears duplicates; adding again
        // moves a post to the front.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getId().equals(item.getId())) items.remove(i);
        }
        if (favorite) items.add(0, item);
        // apply writes in the background, while later reads in this process already see the
        // change.
        prefs(context).edit().putString(KEY_ITEMS, new Gson().toJson(items)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
