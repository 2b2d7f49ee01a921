/*
 * The backend stand-in's home content (see Backend): the organisation's blog and its categories,
 * each user's in-app notifications, trending hashtags and their feeds, the organisation's own
 * pages (about, contact, FAQ, terms, privacy) and affiliate requests. Seeded from
 * stubs/backend/data/home-seed.json; all state is kept in memory.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Home implements Backend.Module {
    private static final String R = "/readerapi/";
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");

    private final List<JsonObject> blogs = new ArrayList<>();
    private final List<JsonObject> notifications = new ArrayList<>();
    private final List<JsonObject> posts = new ArrayList<>();
    private final Map<String, String> pages = new LinkedHashMap<>();
    /** Users who asked to become affiliates. */
    public final Set<String> affiliateRequests = new LinkedHashSet<>();
    private Accounts accounts;

    @Override
    public void register(Backend b) {
        accounts = b.module(Accounts.class);
        JsonObject seed = b.seed("home-seed.json").getAsJsonObject();
        seed.getAsJsonArray("blogs").forEach(e -> blogs.add(e.getAsJsonObject()));
        seed.getAsJsonArray("notifications").forEach(e -> notifications.add(e.getAsJsonObject()));
        seed.getAsJsonArray("hashtagPosts").forEach(e -> posts.add(e.getAsJsonObject()));
        seed.getAsJsonObject("pages").entrySet().forEach(e -> pages.put(e.getKey(), e.getValue().getAsString()));

        b.on("GET", R + "blogslist/get", this::blogs);
        b.on("GET", R + "notifications/get", r -> accounts.withUser(r, u -> page(forUser(Accounts.id(u)), r)));
        b.on("GET", R + "([^/]+)/trendinghashtags", r -> accounts.withUser(r, u -> trending(r)));
        b.on("GET", R + "([^/]+)/hashtagfeed", r -> accounts.withUser(r, u -> hashtagFeed(r.group(1), r)));
        b.on("POST", R + "users/becomeAffiliate", r -> accounts.withUser(r, u -> {
            affiliateRequests.add(Accounts.id(u));
            return Response.text("");
        }));
        b.on("GET", "/blog/([^/?]+)", r -> blogPage(r.group(1)));
        b.on("GET", "/(aboutus|contactus|faqs|termsofuse|privacypolicy)", r -> Response.html(
                "<html><body><h1>" + accounts.org(r).get("name").getAsString() + "</h1>" + pages.get(r.group(1)) + "</body></html>"));
    }

    /** The blog list (newest first) and its categories with their counts; `category` filters the list. */
    private synchronized Response blogs(Request r) {
        String category = r.param("category");
        List<JsonObject> list = new ArrayList<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject blog : blogs) {
            String filter = blog.getAsJsonObject("galridex:resource").get("galridex:filter").getAsString();
            counts.merge(filter, 1, Integer::sum);
            if (category == null || category.equals(filter)) list.add(blog);
        }
        JsonArray categories = new JsonArray();
        counts.forEach((name, count) -> {
            JsonObject c = new JsonObject();
            JsonObject id = new JsonObject();
            id.addProperty("filter", name);
            c.add("_id", id);
            c.addProperty("count", count);
            categories.add(c);
        });
        JsonObject out = new JsonObject();
        out.add("blogs", paged(list, r));
        out.add("categories", categories);
        return Response.json(out);
    }

    /** A blog post's page on the organisation's site. */
    private synchronized Response blogPage(String id) {
        for (JsonObject blog : blogs) {
            if (blog.get("_id").getAsString().equals(id)) {
                JsonObject post = blog.getAsJsonObject("galridex:resource");
                return Response.html("<html><body><h1>" + post.get("galridex:title").getAsString() + "</h1><p>"
                        + post.get("galridex:text").getAsString() + "</p></body></html>");
            }
        }
        return Response.text(404, "no blog " + id);
    }

    private synchronized List<JsonObject> forUser(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : notifications) {
            if (!n.has("userId") || n.get("userId").getAsString().equals(userId)) list.add(n);
        }
        return list;
    }

    /** Hashtags of the posts, most used first, as [{_id, count}]. */
    private synchronized Response trending(Request r) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject post : posts) {
            for (String tag : tags(post)) counts.merge(tag, 1, Integer::sum);
        }
        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(counts.entrySet());
        sorted.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray out = new JsonArray();
        int limit = intParam(r, "limit", 100);
        for (Map.Entry<String, Integer> e : sorted) {
            if (out.size() == limit) break;
            JsonObject t = new JsonObject();
            t.addProperty("_id", e.getKey());
            t.addProperty("count", e.getValue());
            out.add(t);
        }
        return Response.json(out);
    }

    private synchronized Response hashtagFeed(String tag, Request r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject post : posts) {
            if (tags(post).contains(tag)) list.add(post);
        }
        return page(list, r);
    }

    private static Set<String> tags(JsonObject post) {
        Set<String> tags = new LinkedHashSet<>();
        Matcher m = HASHTAG.matcher(post.get("post-html-text").getAsString());
        while (m.find()) tags.add(m.group(1));
        return tags;
    }

    private static Response page(List<JsonObject> list, Request r) {
        return Response.json(paged(list, r));
    }

    private static JsonObject paged(List<JsonObject> list, Request r) {
        int skip = intParam(r, "skip", 0);
        int limit = intParam(r, "limit", 12);
        JsonArray data = new JsonArray();
        for (int i = skip; i < list.size() && i < skip + limit; i++) data.add(list.get(i));
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.addProperty("total", list.size());
        return out;
    }

    private static int intParam(Request r, String name, int fallback) {
        try {
            return Integer.parseInt(r.param(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
