/*
 * The store part of the backend stand-in (see Backend): the catalogue of courses, course packages,
 * e-books, videos, assessments and store packages with their prices, categories (filter1, filter2
 * ...), the store's curated sections, search and filters, product details, related items, reviews
 * and the signed-in user's library of books and started courses (what Orders has enrolled them in).
 * Seeded from stubs/backend/data/catalogue-seed.json; all state is kept in memory.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.net.URI;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public final class Catalogue implements Orders.Catalogue {
    private static final String R = "/readerapi/";
    private static final String RES = "galridex:resource";
    private static final String[] CONTENTS = {"galridex:books", "galridex:courses", "galridex:assessments", "galridex:videos"};

    private Backend backend;
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> reviews = new LinkedHashMap<>();
    private JsonArray storeFilters;
    private String cloudFrontDomain;
    private int serial;

    @Override
    public void register(Backend b) {
        backend = b;
        JsonObject seed = b.seed("catalogue-seed.json").getAsJsonObject();
        storeFilters = seed.getAsJsonArray("storeFilters");
        cloudFrontDomain = seed.get("cloudFrontDomain").getAsString();
        seed.getAsJsonArray("products").forEach(e -> products.put(Accounts.id(e.getAsJsonObject()), e.getAsJsonObject()));
        seed.getAsJsonObject("reviews").entrySet().forEach(e -> {
            List<JsonObject> list = new ArrayList<>();
            e.getValue().getAsJsonArray().forEach(x -> list.add(x.getAsJsonObject()));
            reviews.put(e.getKey(), list);
        });

        b.on("GET", "/t/api/content/public/store", r -> Response.json(homeFeed()));
        b.on("GET", R + "bs/organizations/([^/]+)/subFilters/v3", this::subFilters);
        b.on("GET", R + "bs/organizations/([^/]+)/categories/level/v2", this::categories);
        b.on("GET", R + "bs/organizations/([^/]+)/suggest", this::suggest);
        b.on("GET", R + "bs/organizations/([^/]+)/filters", this::facets);
        b.on("GET", R + "packages/([^/]+)/(books|courses|assessments|videos)", r -> found(products.get(r.group(1)),
                p -> listing(contents(p, "galridex:" + r.group(2)))));
        b.on("GET", R + "(books|assessments|packages|videos|courses)/description/(.+)", r -> found(byUrl(r.group(1), r.group(2)),
                p -> listing(List.of(view(p)))));
        b.on("GET", R + "bs/organizations/([^/]+)/content/([^/]+)/related/get(?:/v2)?", this::related);
        b.on("GET", R + "courses/([^/]+)/description/reviews/get", this::reviews);
        b.on("POST", R + "courses/([^/]+)/review/add", r -> accounts().withUser(r, u -> addReview(u, r.group(1), r)));
        b.on("POST", R + "courses/([^/]+)/review/([^/]+)/delete", r -> accounts().withUser(r, u -> deleteReview(u, r.group(1), r.group(2))));
        b.on("GET", R + "v1/users/books/circles", r -> accounts().withUser(r, this::shelves));
        b.on("GET", R + "books/subjects/(.+)", r -> accounts().withUser(r, u -> Response.json(paged(owned(u, "eBooks",
                p -> URI.create(r.group(1)).getPath().equals(str(res(p), "galridex:subject-category"))), r))));
        b.on("GET", "/t/api/content/users/courses", r -> accounts().withUser(r, this::continueWatching));
    }

    // ---- what other modules and tests call ----

    @Override
    public synchronized Double price(String itemId) {
        JsonObject p = products.get(itemId);
        return p == null ? null : res(p).has("galridex:price") ? res(p).get("galridex:price").getAsDouble() : 0d;
    }

    public synchronized JsonObject product(String id) {
        return products.get(id);
    }

    /** The items of a type (courses, eBooks, videos, assessments, packages), as held. */
    public synchronized List<JsonObject> products(String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : products.values()) if (p.get("type").getAsString().equals(type)) out.add(p);
        return out;
    }

    /** Whether the user holds the item: enrolled in it, or in a package that holds it. */
    public synchronized boolean owns(String userId, String itemId) {
        for (JsonObject e : backend.module(Orders.class).enrolments(userId)) {
            String held = e.get("itemId").getAsString();
            if (held.equals(itemId) || contentIds(products.get(held)).contains(itemId)) return true;
        }
        return false;
    }

    /** The user's books, for v1/users/circleData/get with type=books ({data: {data: [...], total}}). */
    public synchronized Response library(Request r, JsonObject user) {
        String search = r.param("searchQuery") == null ? "" : r.param("searchQuery").toLowerCase();
        JsonObject out = new JsonObject();
        out.add("data", paged(owned(user, "eBooks", p -> title(p).toLowerCase().contains(search)), r));
        return Response.json(out);
    }

    // ---- the store ----

    private synchronized JsonObject homeFeed() {
        JsonObject out = new JsonObject();
        out.add("storeFilters", storeFilters);
        out.addProperty("cloudFrontDomain", cloudFrontDomain);
        out.addProperty("courseCount", select("courses", new JsonObject(), "", p -> true).size());
        JsonArray categories = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> e : groups(select("courses", new JsonObject(), "", p -> true), 1).entrySet()) {
            JsonObject c = new JsonObject();
            c.addProperty("label", e.getKey());
            c.addProperty("count", e.getValue().size());
            JsonArray courses = new JsonArray();
            e.getValue().forEach(p -> courses.add(cover(p)));
            c.add("courses", courses);
            categories.add(c);
        }
        out.add("categories", categories);
        return out;
    }

    private synchronized Response subFilters(Request r) {
        String sortBy = str(r.param("sortBy"), "createdDate");
        Predicate<JsonObject> kind = "onlyPackage".equals(r.param("dataType"))
                ? p -> "package".equals(str(res(p), "galridex:courseType")) : p -> true;
        // The store's "available for free" section: the items a new learner gets without paying.
        if (sortBy.equals("freeOnSignup")) kind = kind.and(p -> price(Accounts.id(p)) == 0);
        List<JsonObject> found = select(str(r.param("type"), "courses"), query(r), str(r.param("searchQuery"), ""), kind);
        Comparator<JsonObject> order;
        if (sortBy.endsWith("galridex:price")) order = Comparator.comparingDouble(p -> price(Accounts.id(p)));
        else if (sortBy.equals("popularCourse")) order = Comparator.comparingDouble(p -> number(str(p, "usersCount"), 0));
        else if (sortBy.equals("topRated")) order = Comparator.comparingDouble(p -> rating(Accounts.id(p)));
        else if (sortBy.equals("freeOnSignup")) order = Comparator.comparing(p -> str(p, "createdDate"));
        else order = Comparator.comparing(p -> field(p, sortBy).toLowerCase());
        found.sort("1".equals(r.param("sortDir")) ? order : order.reversed());
        JsonObject out = new JsonObject();
        out.add("sub-home", paged(found, r));
        return Response.json(out);
    }

    /** The values of the next filter level among the items that the parent filter selects. */
    private synchronized Response categories(Request r) {
        int level = (int) number(r.param("level"), 0) + 1;
        String key = "galridex:resource.galridex:filter" + level;
        List<JsonObject> groups = new ArrayList<>();
        for (Map.Entry<String, List<JsonObject>> e : groups(select(str(r.param("type"), "courses"), query(r), "", p -> true), level).entrySet()) {
            JsonObject g = cover(e.getValue().get(0));
            JsonObject id = new JsonObject();
            id.addProperty(key, e.getKey());
            g.add("_id", id);
            g.addProperty("courseId", Accounts.id(e.getValue().get(0)));
            g.addProperty("count", e.getValue().size());
            groups.add(g);
        }
        JsonArray out = new JsonArray();
        page(groups, r).forEach(out::add);
        return Response.json(out);
    }

    private synchronized Response suggest(Request r) {
        JsonArray out = new JsonArray();
        for (JsonObject p : select(str(r.param("type"), "courses"), new JsonObject(), str(r.param("query"), ""), x -> true)) {
            if (out.size() == 10) break;
            JsonObject s = new JsonObject();
            s.addProperty("suggestion", title(p));
            s.addProperty("title", title(p));
            out.add(s);
        }
        return Response.json(out);
    }

    /** Each filter type's values with their item counts (language, author, publisher, price). */
    private synchronized Response facets(Request r) {
        Map<String, Map<String, Integer>> counts = new LinkedHashMap<>();
        for (String type : new String[] {"lang", "author", "publisher", "price"}) counts.put(type, new LinkedHashMap<>());
        for (JsonObject p : select(str(r.param("type"), "courses"), new JsonObject(), "", x -> true)) {
            counts.get("lang").merge(str(res(p), "galridex:language"), 1, Integer::sum);
            values(p, "galridex:authors.galridex:author").forEach(a -> counts.get("author").merge(a, 1, Integer::sum));
            counts.get("publisher").merge(str(res(p), "galridex:publisher"), 1, Integer::sum);
            counts.get("price").merge(price(Accounts.id(p)) > 0 ? "paid" : "free", 1, Integer::sum);
        }
        JsonObject out = new JsonObject();
        counts.forEach((type, values) -> {
            JsonArray list = new JsonArray();
            values.forEach((label, count) -> {
                if (label.isEmpty()) return;
                JsonObject v = new JsonObject();
                v.addProperty("label", label);
                v.addProperty("count", count);
                list.add(v);
            });
            out.add(type, list);
        });
        return Response.json(out);
    }

    private synchronized Response related(Request r) {
        JsonObject item = products.get(r.group(2));
        if (item == null) return Response.text(404, "no item " + r.group(2));
        String subject = str(res(item), "galridex:subject-category");
        return Response.json(paged(select(str(r.param("type"), item.get("type").getAsString()), new JsonObject(), "",
                p -> !Accounts.id(p).equals(Accounts.id(item)) && subject.equals(str(res(p), "galridex:subject-category"))), r));
    }

    // ---- reviews ----

    private synchronized Response reviews(Request r) {
        if (!products.containsKey(r.group(1))) return Response.text(404, "no item " + r.group(1));
        JsonObject user = accounts().user(r);
        JsonObject out = new JsonObject();
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject review : reviews.getOrDefault(r.group(1), List.of())) {
            if (user != null && Accounts.id(user).equals(str(review, "userId"))) out.add("userReview", review);
            else if ("approved".equals(str(review, "status"))) others.add(review);
        }
        JsonObject page = paged(others, r);
        page.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
        return Response.json(out);
    }

    /** Adds the user's review of an item or replaces their earlier one; a rating of 1 to 5 is required. */
    private synchronized Response addReview(JsonObject user, String itemId, Request r) {
        if (!products.containsKey(itemId)) return Response.text(404, "no item " + itemId);
        int rating = (int) number(r.param("rating"), 0);
        if (rating < 1 || rating > 5) return Response.text(400, "A rating of 1 to 5 stars is required");
        List<JsonObject> list = reviews.computeIfAbsent(itemId, k -> new ArrayList<>());
        list.removeIf(x -> Accounts.id(user).equals(str(x, "userId")));
        JsonObject review = new JsonObject();
        review.addProperty("_id", "review-" + (++serial));
        review.addProperty("status", "approved");
        review.addProperty("reviewtext", str(r.param("text"), ""));
        review.addProperty("rating", rating);
        review.addProperty("userId", Accounts.id(user));
        review.addProperty("userName", str(user, "fname"));
        review.addProperty("isFeatured", false);
        review.addProperty("isVerifiedPurchase", owns(Accounts.id(user), itemId));
        JsonObject date = new JsonObject();
        date.addProperty("$date", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now()));
        review.add("createdDate", date);
        list.add(0, review);
        return Response.text("success");
    }

    private synchronized Response deleteReview(JsonObject user, String itemId, String reviewId) {
        List<JsonObject> list = reviews.getOrDefault(itemId, new ArrayList<>());
        for (JsonObject review : list) {
            if (reviewId.equals(str(review, "_id"))) {
                if (!Accounts.id(user).equals(str(review, "userId"))) return Response.text(403, "Not your review");
                list.remove(review);
                return Response.text("success");
            }
        }
        return Response.text(404, "no review " + reviewId);
    }

    // ---- the user's library ----

    private synchronized Response shelves(JsonObject user) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        owned(user, "eBooks", p -> true).forEach(p -> counts.merge(str(res(p), "galridex:subject-category"), 1, Integer::sum));
        JsonArray out = new JsonArray();
        counts.forEach((subject, count) -> {
            JsonObject s = new JsonObject();
            JsonObject id = new JsonObject();
            id.addProperty("subject", subject);
            s.add("_id", id);
            s.addProperty("count", count);
            out.add(s);
        });
        return Response.json(out);
    }

    /** The user's courses, each flattened the way the home feed's "continue watching" row reads it. */
    private synchronized Response continueWatching(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonObject p : owned(user, "courses", x -> !"package".equals(str(res(x), "galridex:courseType")))) {
            JsonObject c = res(p).deepCopy();
            c.addProperty("_id", Accounts.id(p));
            c.addProperty("progress", backend.module(Courses.class).report(user, Accounts.id(p)).get("progress").getAsInt());
            c.addProperty("isValid", true);
            out.add(c);
        }
        JsonObject o = new JsonObject();
        o.add("data", out);
        return Response.json(o);
    }

    private List<JsonObject> owned(JsonObject user, String type, Predicate<JsonObject> also) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : products.values()) {
            if (p.get("type").getAsString().equals(type) && owns(Accounts.id(user), Accounts.id(p)) && also.test(p)) out.add(view(p));
        }
        return out;
    }

    // ---- selection ----

    /** Items of a type (courses, eBooks, videos, assessments, packages) matching query data and search words. */
    private List<JsonObject> select(String type, JsonObject query, String search, Predicate<JsonObject> also) {
        String wanted = type.equals("books") ? "eBooks" : type;
        String words = search.toLowerCase();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : products.values()) {
            if (!p.get("type").getAsString().equals(wanted) || !also.test(p)) continue;
            if (!words.isEmpty() && !(title(p) + " " + str(res(p), "galridex:description") + " "
                    + str(res(p), "galridex:publisher")).toLowerCase().contains(words)) continue;
            if (matches(p, query)) out.add(view(p));
        }
        return out;
    }

    private boolean matches(JsonObject p, JsonObject query) {
        for (Map.Entry<String, JsonElement> e : query.entrySet()) {
            if (!e.getKey().startsWith(RES + ".")) continue;
            String path = e.getKey().substring(RES.length() + 1);
            List<String> wanted = new ArrayList<>();
            if (e.getValue().isJsonArray()) e.getValue().getAsJsonArray().forEach(v -> wanted.add(v.getAsString()));
            else wanted.add(e.getValue().getAsString());
            if (path.equals("galridex:price")) {
                if (!priceMatches(price(Accounts.id(p)), wanted.get(0))) return false;
                continue;
            }
            List<String> have = values(p, path);
            if (wanted.stream().noneMatch(w -> have.stream().anyMatch(w::equalsIgnoreCase))) return false;
        }
        return true;
    }

    /** "free", "paid" or a range "100-500". */
    private static boolean priceMatches(double price, String rule) {
        if (rule.equalsIgnoreCase("free")) return price == 0;
        if (rule.equalsIgnoreCase("paid")) return price > 0;
        String[] range = rule.split("-");
        return range.length == 2 && price >= number(range[0], 0) && price <= number(range[1], Double.MAX_VALUE);
    }

    /** Items grouped by their value at a filter level (an item may sit under several values). */
    private static Map<String, List<JsonObject>> groups(List<JsonObject> items, int level) {
        Map<String, List<JsonObject>> out = new LinkedHashMap<>();
        for (JsonObject p : items) {
            for (String v : values(p, "galridex:filter" + level)) out.computeIfAbsent(v, k -> new ArrayList<>()).add(p);
        }
        return out;
    }

    /** The strings at a path under galridex:resource (a string, a number or an array of them). */
    private static List<String> values(JsonObject p, String path) {
        JsonElement at = res(p);
        for (String part : path.split("\\.")) {
            at = at != null && at.isJsonObject() ? at.getAsJsonObject().get(part) : null;
        }
        List<String> out = new ArrayList<>();
        if (at == null || at.isJsonNull()) return out;
        if (at.isJsonArray()) at.getAsJsonArray().forEach(v -> out.add(v.getAsString()));
        else if (at.isJsonPrimitive()) out.add(at.getAsString());
        return out;
    }

    private static String field(JsonObject p, String path) {
        if (!path.startsWith(RES + ".")) return str(p, path);
        List<String> v = values(p, path.substring(RES.length() + 1));
        return v.isEmpty() ? "" : v.get(0);
    }

    private JsonObject byUrl(String type, String key) {
        String urlField = Map.of("books", "galridex:bookUrl", "assessments", "galridex:assessmentUrl",
                "packages", "galridex:packageUrl", "videos", "galridex:videoUrl", "courses", "galridex:courseUrl").get(type);
        for (JsonObject p : products.values()) {
            if (key.equals(Accounts.id(p)) || key.equals(str(res(p), urlField))) return p;
        }
        return null;
    }

    // ---- answers ----

    /** The average of an item's review ratings (0 without reviews). */
    private double rating(String itemId) {
        return reviews.getOrDefault(itemId, List.of()).stream().mapToInt(x -> x.get("rating").getAsInt()).average().orElse(0);
    }

    /** An item as the app receives it: without its questions, with its rating and the contents it holds. */
    private JsonObject view(JsonObject p) {
        JsonObject v = p.deepCopy();
        v.getAsJsonObject(RES).remove("galridex:questions");
        List<JsonObject> list = reviews.getOrDefault(Accounts.id(p), List.of());
        if (!list.isEmpty()) {
            JsonObject rating = new JsonObject();
            rating.addProperty("avgRating", String.valueOf(rating(Accounts.id(p))));
            rating.addProperty("total", list.size());
            v.add("rating", rating);
        }
        if (p.has("galridex:courses")) {
            JsonArray courses = new JsonArray();
            contents(p, "galridex:courses").forEach(courses::add);
            v.add("courses", courses);
            v.addProperty("courses-count", courses.size());
        }
        return v;
    }

    private List<JsonObject> contents(JsonObject p, String kind) {
        List<JsonObject> out = new ArrayList<>();
        if (p.has(kind)) p.getAsJsonArray(kind).forEach(id -> {
            JsonObject item = products.get(id.getAsString());
            if (item != null) out.add(view(item));
        });
        return out;
    }

    private static Set<String> contentIds(JsonObject p) {
        Set<String> ids = new LinkedHashSet<>();
        if (p != null) for (String kind : CONTENTS) {
            if (p.has(kind)) p.getAsJsonArray(kind).forEach(id -> ids.add(id.getAsString()));
        }
        return ids;
    }

    private static JsonObject cover(JsonObject p) {
        JsonObject c = new JsonObject();
        c.addProperty("_id", Accounts.id(p));
        c.add("coverVersion", res(p).has("galridex:coverVersion") ? res(p).get("galridex:coverVersion") : new JsonPrimitive(1));
        c.addProperty("coverUrl", str(p, "coverUrl"));
        return c;
    }

    private static List<JsonObject> page(List<JsonObject> all, Request r) {
        int skip = (int) number(r.param("skip"), 0);
        int limit = (int) number(r.param("limit"), all.size());
        return new ArrayList<>(all.subList(Math.min(skip, all.size()), Math.min(all.size(), Math.max(skip, 0) + limit)));
    }

    /** A page of the items (skip, limit) with the count of them all. */
    private static JsonObject paged(List<JsonObject> all, Request r) {
        JsonObject out = listing(page(all, r));
        out.addProperty("total", all.size());
        return out;
    }

    private static JsonObject listing(List<JsonObject> items) {
        JsonArray list = new JsonArray();
        items.forEach(list::add);
        JsonObject out = new JsonObject();
        out.add("data", list);
        out.addProperty("total", items.size());
        return out;
    }

    private static Response found(JsonObject p, java.util.function.Function<JsonObject, JsonObject> then) {
        return p == null ? Response.text(404, "no such item") : Response.json(then.apply(p));
    }

    private static JsonObject query(Request r) {
        String q = r.param("queryData");
        return q == null || q.isEmpty() ? new JsonObject() : JsonParser.parseString(q).getAsJsonObject();
    }

    private Accounts accounts() {
        return backend.module(Accounts.class);
    }

    private static JsonObject res(JsonObject p) {
        return p.getAsJsonObject(RES);
    }

    private static String title(JsonObject p) {
        return str(res(p), "galridex:title");
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    private static String str(String s, String orElse) {
        return s == null || s.isEmpty() ? orElse : s;
    }

    private static double number(String s, double orElse) {
        try {
            return s == null ? orElse : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return orElse;
        }
    }
}
