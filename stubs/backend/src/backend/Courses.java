/*
 * The courses part of the backend stand-in: the user's courses (from Orders' enrolments), archive,
 * each course's table of contents and item content, progress and completion, certificates, download
 * registrations, assignments and their submissions, discussions with comments, abuse reports and
 * blocked users. Seeded from stubs/backend/data/courses-seed.json; all state is kept in memory.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Courses implements Backend.Module {
    private static final String R = "/readerapi/";
    private Backend backend;
    private final Map<String, JsonObject> courses = new LinkedHashMap<>();
    private final Map<String, JsonObject> packages = new LinkedHashMap<>();
    /** Progress reports by user, then course: {totalTime, progress, completed, courseItems[]}. */
    private final Map<String, Map<String, JsonObject>> reports = new HashMap<>();
    private final Map<String, Set<String>> archived = new HashMap<>();
    /** Devices each user has downloaded each course on: user -> course -> device ids. */
    private final Map<String, Map<String, Set<String>>> downloads = new HashMap<>();
    /** Assignment submissions by user, then item: [{date, fileName, filePath, fileSize, message, status, notes}]. */
    private final Map<String, Map<String, JsonArray>> submissions = new HashMap<>();
    private final List<JsonObject> posts = new ArrayList<>();
    private final List<JsonObject> circles = new ArrayList<>();
    private final Map<String, Set<String>> blocked = new HashMap<>();
    /** Abuse reports received: {kind (post|comment|user), id, reason, by}. */
    public final List<JsonObject> abuseReports = new ArrayList<>();
    private final AtomicInteger serial = new AtomicInteger();

    @Override
    public void register(Backend b) {
        backend = b;
        JsonObject seed = b.seed("courses-seed.json").getAsJsonObject();
        seed.getAsJsonArray("courses").forEach(e -> courses.put(id(e.getAsJsonObject()), e.getAsJsonObject()));
        seed.getAsJsonArray("packages").forEach(e -> packages.put(id(e.getAsJsonObject()), e.getAsJsonObject()));
        seed.getAsJsonArray("posts").forEach(e -> posts.add(e.getAsJsonObject()));
        seed.getAsJsonArray("circles").forEach(e -> circles.add(e.getAsJsonObject()));
        seed.getAsJsonObject("blocked").entrySet().forEach(e -> {
            Set<String> ids = new LinkedHashSet<>();
            e.getValue().getAsJsonArray().forEach(x -> ids.add(x.getAsString()));
            blocked.put(e.getKey(), ids);
        });

        b.on("GET", R + "v1/users/circleData/get", r -> user(r, u -> myCourses(r, u)));
        b.on("GET", R + "organizations/([^/]+)/activeUsers/count", r -> user(r, u -> json("count", activeUsers())));
        b.on("POST", R + "courses/([^/]+)/(archive|unarchive)", r -> user(r, u -> archive(u, r.group(1), r.group(2))));
        b.on("GET", R + "courses/([^/]+)/toc", r -> course(r.group(1), c -> json("toc", resource(c).get("galridex:items"))));
        b.on("GET", R + "courses/([^/]+)/get", r -> user(r, u -> enrolled(u, r.group(1), c -> Response.json(courseView(u, c)))));
        b.on("GET", R + "courses/([^/]+)/report/get", r -> user(r, u -> enrolled(u, r.group(1), c -> Response.json(report(u, id(c))))));
        b.on("POST", R + "courses/([^/]+)/report/update(?:/v1)?", r -> user(r, u -> enrolled(u, r.group(1), c -> updateReport(u, c, r))));
        b.on("POST", R + "courses/offline/sync", r -> user(r, u -> Response.text("")));
        b.on("POST", R + "courses/([^/]+)/time/update", r -> user(r, u -> enrolled(u, r.group(1), c -> spendTime(u, c, r))));
        b.on("POST", R + "courses/([^/]+)/(?:items|videos)/([^/]+)/completed", r -> user(r, u -> enrolled(u, r.group(1), c -> complete(u, c, r.group(2)))));
        b.on("GET", R + "v1/courses/([^/]+)/videos/([^/]+)/index.m3u8", r -> user(r, u -> enrolled(u, r.group(1), c -> playlist(c, r.group(2), false))));
        b.on("GET", R + "v1/preview/courses/([^/]+)/videos/([^/]+)/index.m3u8", r -> course(r.group(1), c -> playlist(c, r.group(2), true)));
        b.on("GET", R + "v1/courses/([^/]+)/certificate/details", r -> user(r, u -> enrolled(u, r.group(1), c -> certificateDetails(u, c))));
        b.on("GET", R + "courses/([^/]+)/certificate", r -> user(r, u -> enrolled(u, r.group(1), c -> certificate(u, c))));
        // Item content: the item's fields under galridex:resource, the way each player reads them.
        b.on("GET", R + "(?:v1/)?(preview/)?courses/([^/]+)/(videos|pdfs|articles|files|assignments)/([^/]+)/get", this::itemContent);
        b.on("GET", R + "courses/([^/]+)/pdfs/([^/]+)/download", r -> user(r, u -> enrolled(u, r.group(1), c -> json("url", pdfUrl(c, r.group(2))))));
        b.on("GET", R + "courses/([^/]+)/pdfs/([^/]+)/download/zip", r -> user(r, u -> enrolled(u, r.group(1), c -> pdfArchive(c, r.group(2)))));
        b.on("GET", R + "courses/([^/]+)/pdfs/([^/]+)/file.pdf", r -> course(r.group(1), c -> pdfFile(c, r.group(2))));
        b.on("GET", R + "courses/([^/]+)/files/([^/]+)/download", r -> user(r, u -> enrolled(u, r.group(1), c -> pdfFile(c, r.group(2)))));
        b.on("GET", R + "courses/([^/]+)/(?:video|audio)s/([^/]+)/download/v1", r -> user(r, u -> enrolled(u, r.group(1), c -> itemArchive(c, r.group(2)))));
        b.on("POST", R + "offline/courses/([^/]+)/(downloaded|remove)", r -> user(r, u -> enrolled(u, r.group(1), c -> registerDownload(u, c, r))));
        b.on("GET", R + "assignments/([^/]+)/template/get", r -> user(r, u -> Response.text(
                "https://downloads.example/readerapi/assignments/" + r.group(1) + "/template/" + r.param("url"))));
        b.on("POST", R + "courses/([^/]+)/assignments/([^/]+)/file/mobile/upload", r -> user(r, u -> enrolled(u, r.group(1), c -> submit(u, r))));
        b.on("POST", R + "courses/([^/]+)/assignments/([^/]+)/notes/save", r -> user(r, u -> enrolled(u, r.group(1), c -> saveNotes(u, r))));
        // Discussions.
        b.on("GET", R + "(activities/organization/[^/]+|organization/feeds/all|userfeed/get|commentedUserfeed/get|taggedUserfeed/get)", this::feed);
        b.on("GET", R + "circles/discussions/enabled/get", r -> user(r, u -> json("data", array(circles))));
        b.on("GET", R + "activities/users/suggestions(?:/v1)?", r -> user(r, u -> suggestions(r)));
        b.on("POST", R + "v1/activities", r -> user(r, u -> createPost(u, r)));
        b.on("POST", R + "(?:v2/)?activities/([^/]+)/addComment(?:/v1)?", r -> user(r, u -> addComment(u, r)));
        b.on("GET", R + "userfeed/([^/]+)/get", r -> user(r, u -> post(r.group(1)) == null ? Response.text(404, "no post")
                : json("data", array(List.of(postView(post(r.group(1))))))));
        b.on("POST", R + "activities/([^/]+)/delete", r -> user(r, u -> deletePost(u, r.group(1))));
        b.on("POST", R + "feeds/([^/]+)/reportabuse", r -> user(r, u -> report(u, "post", r.group(1), r)));
        b.on("POST", R + "comments/([^/]+)/reportabuse", r -> user(r, u -> report(u, "comment", r.group(1), r)));
        b.on("POST", R + "users/([^/]+)/reportuser/?", r -> user(r, u -> report(u, "user", r.group(1), r)));
        b.on("GET", R + "users/blocked/get", r -> user(r, u -> blockedUsers(u)));
        b.on("POST", R + "users/([^/]+)/(block|unblock)", r -> user(r, u -> block(u, r.group(1), r.group(2).equals("block"))));
    }

    // ---- what tests and other modules call ----

    public synchronized JsonObject course(String courseId) {
        return courses.get(courseId);
    }

    /** The user's progress report on a course, made empty on first use. */
    public synchronized JsonObject report(JsonObject user, String courseId) {
        return reports.computeIfAbsent(id(user), k -> new HashMap<>()).computeIfAbsent(courseId, k -> {
            JsonObject r = new JsonObject();
            r.addProperty("totalTime", 0);
            r.addProperty("progress", 0);
            r.addProperty("completed", false);
            r.add("courseItems", new JsonArray());
            return r;
        });
    }

    /** What the user has submitted for an assignment, oldest first. */
    public synchronized JsonArray submissions(String userId, String itemId) {
        return submissions.getOrDefault(userId, Map.of()).getOrDefault(itemId, new JsonArray());
    }

    public synchronized boolean isBlocked(String userId, String otherId) {
        return blocked.getOrDefault(userId, Set.of()).contains(otherId);
    }

    // ---- my courses ----

    private synchronized Response myCourses(Request r, JsonObject u) {
        if ("books".equals(r.param("type"))) return backend.module(Catalogue.class).library(r, u);
        if (!"courses".equals(r.param("type"))) return json("data", new JsonArray());
        String packageId = null;
        String query = r.param("queryData");
        if (query != null && !query.isEmpty()) {
            JsonObject q = JsonParser.parseString(query).getAsJsonObject();
            if (q.has("packageId")) packageId = q.get("packageId").getAsString();
        }
        // A package the user bought is one entry of the list; its courses are listed on their own
        // when the app asks for that package.
        Map<String, JsonObject> entries = new LinkedHashMap<>();
        for (JsonObject e : backend.module(Orders.class).enrolments(id(u))) {
            String itemId = e.get("itemId").getAsString();
            if (packageId == null) {
                entries.putIfAbsent(itemId, e);
            } else if (itemId.equals(packageId) && packages.containsKey(itemId)) {
                packages.get(itemId).getAsJsonArray("courses").forEach(x -> entries.putIfAbsent(x.getAsString(), e));
            }
        }
        boolean wantArchived = "true".equals(r.param("archived"));
        Set<String> hidden = archived.getOrDefault(id(u), Set.of());
        String search = r.param("searchQuery") == null ? "" : r.param("searchQuery").toLowerCase();
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonObject> entry : entries.entrySet()) {
            String courseId = entry.getKey();
            JsonObject c = courses.containsKey(courseId) ? courses.get(courseId) : packages.get(courseId);
            if (c == null) continue;
            if (packageId == null && wantArchived != hidden.contains(courseId)) continue;
            if (!title(c).toLowerCase().contains(search)) continue;
            list.add(summary(u, c, entry.getValue()));
        }
        int skip = intParam(r, "skip", 0);
        int limit = intParam(r, "limit", list.size());
        JsonArray page = new JsonArray();
        for (int i = skip; i < Math.min(list.size(), skip + limit); i++) page.add(list.get(i));
        JsonObject data = new JsonObject();
        data.add("data", page);
        data.addProperty("total", list.size());
        return json("data", data);
    }

    /** A course or package as the lists show it; access lasts a year from the enrolment. */
    private JsonObject summary(JsonObject u, JsonObject c, JsonObject enrolment) {
        JsonObject s = new JsonObject();
        s.addProperty("_id", id(c));
        JsonObject res = resource(c).deepCopy();
        res.remove("galridex:items");
        s.add("galridex:resource", res);
        s.addProperty("validTill", java.time.Instant.parse(str(enrolment, "createdDate")).plusSeconds(365L * 24 * 3600).toEpochMilli());
        if (c.has("courses")) s.addProperty("courses-count", c.getAsJsonArray("courses").size());
        JsonObject report = report(u, id(c));
        s.addProperty("progress", report.get("progress").getAsInt());
        if (report.get("completed").getAsBoolean() && res.has("galridex:certificate")) s.addProperty("certificateDetails", true);
        s.addProperty("usersCount", activeUsers());
        s.addProperty("discussionsCount", (int) posts.stream().filter(p -> id(c).equals(str(p, "courseId"))).count());
        s.addProperty("isValid", true);
        s.addProperty("coverUrl", "");
        return s;
    }

    private int activeUsers() {
        return 1 + (int) reports.values().stream().filter(m -> !m.isEmpty()).count();
    }

    private synchronized Response archive(JsonObject u, String courseId, String action) {
        if (!backend.module(Orders.class).isEnrolled(id(u), courseId) && !courses.containsKey(courseId)) {
            return Response.text(404, "no course");
        }
        Set<String> set = archived.computeIfAbsent(id(u), k -> new LinkedHashSet<>());
        if (action.equals("archive")) set.add(courseId); else set.remove(courseId);
        return json("status", "success");
    }

    // ---- a course and its progress ----

    private JsonObject courseView(JsonObject u, JsonObject c) {
        JsonObject v = new JsonObject();
        v.addProperty("_id", id(c));
        v.add("galridex:resource", resource(c));
        JsonObject report = report(u, id(c)).deepCopy();
        report.addProperty("startDate", System.currentTimeMillis());
        v.add("reports", report);
        v.addProperty("nowDate", System.currentTimeMillis());
        v.add("discussionCircles", c.has("discussionCircles") ? c.get("discussionCircles") : new JsonArray());
        return v;
    }

    private synchronized Response updateReport(JsonObject u, JsonObject c, Request r) {
        String data = r.param("data");
        if (data == null) return Response.text(400, "no data");
        JsonObject sent = JsonParser.parseString(data).getAsJsonObject();
        JsonObject report = report(u, id(c));
        if (sent.has("courseItems")) {
            for (JsonElement e : sent.getAsJsonArray("courseItems")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject mine = reportItem(report, str(item, "id"));
                for (Map.Entry<String, JsonElement> f : item.entrySet()) mine.add(f.getKey(), f.getValue());
            }
        }
        recompute(c, report);
        return json("status", "success");
    }

    private synchronized Response spendTime(JsonObject u, JsonObject c, Request r) {
        String itemId = r.param("itemId");
        if (itemId == null || findItem(c, itemId) == null) return Response.text(404, "no item");
        int seconds = intParam(r, "time", 0);
        JsonObject report = report(u, id(c));
        JsonObject item = reportItem(report, itemId);
        item.addProperty("totalTime", item.has("totalTime") ? item.get("totalTime").getAsInt() + seconds : seconds);
        report.addProperty("totalTime", report.get("totalTime").getAsInt() + seconds);
        return json("timeRemaining", -1);
    }

    private synchronized Response complete(JsonObject u, JsonObject c, String itemId) {
        JsonObject out = new JsonObject();
        if (findItem(c, itemId) == null) {
            out.addProperty("response", false);
            out.addProperty("message", "No such item in this course");
            return Response.json(404, out);
        }
        JsonObject report = report(u, id(c));
        reportItem(report, itemId).addProperty("completed", true);
        recompute(c, report);
        out.addProperty("response", true);
        out.addProperty("message", "Item marked complete");
        return Response.json(out);
    }

    /** Progress is the share of the course's items (labels aside) that are complete. */
    private void recompute(JsonObject c, JsonObject report) {
        List<String> itemIds = new ArrayList<>();
        collectItems(resource(c).getAsJsonArray("galridex:items"), itemIds);
        int done = 0;
        for (JsonElement e : report.getAsJsonArray("courseItems")) {
            JsonObject item = e.getAsJsonObject();
            if (itemIds.contains(str(item, "id")) && item.has("completed") && item.get("completed").getAsBoolean()) done++;
        }
        int progress = itemIds.isEmpty() ? 0 : done * 100 / itemIds.size();
        report.addProperty("progress", progress);
        report.addProperty("completed", progress == 100);
    }

    private Response certificateDetails(JsonObject u, JsonObject c) {
        JsonObject out = new JsonObject();
        boolean enabled = resource(c).has("galridex:certificate") && resource(c).get("galridex:certificate").getAsBoolean();
        boolean finished = report(u, id(c)).get("completed").getAsBoolean();
        out.addProperty("response", true);
        out.addProperty("certificateDetails", enabled && finished);
        out.addProperty("message", !enabled ? "This course has no certificate"
                : finished ? "Your certificate is ready" : "Complete the course to get its certificate");
        return Response.json(out);
    }

    private Response certificate(JsonObject u, JsonObject c) {
        if (!report(u, id(c)).get("completed").getAsBoolean()) return Response.text(403, "Course not completed");
        return Response.html("<html><body><h1>Certificate of completion</h1><p>" + str(u, "fname")
                + " has completed " + title(c) + ".</p></body></html>");
    }

    // ---- item content and downloads ----

    private Response itemContent(Request r) {
        boolean preview = r.group(1) != null;
        String courseId = r.group(2);
        String itemId = r.group(4);
        JsonObject c = course(courseId);
        if (c == null) return Response.text(404, "no course");
        JsonObject item = findItem(c, itemId);
        if (item == null) return Response.text(404, "no item");
        JsonObject u = backend.module(Accounts.class).user(r);
        if (preview) {
            if (!item.has("sample") || !item.get("sample").getAsBoolean()) return Response.text(403, "Not a sample item");
        } else if (u == null) {
            return Response.text(401, Accounts.AUTH_MISMATCH);
        } else if (!backend.module(Orders.class).isEnrolled(id(u), courseId)) {
            return Response.text(403, "Not enrolled");
        }
        JsonObject out = content(item);
        JsonArray history = u == null ? new JsonArray() : submissions.getOrDefault(id(u), Map.of()).getOrDefault(itemId, new JsonArray());
        // an assignment has a report once something is submitted; it then waits for review
        if (r.group(3).equals("assignments") && history.size() > 0) {
            JsonObject report = new JsonObject();
            report.addProperty("status", "under review");
            report.add("data", history);
            out.add("report", report);
        }
        return Response.json(out);
    }

    /**
     * An item's content as the players read it: under galridex:resource, and its fields at the top level too,
     * as they are (articles and files read galridex:content and galridex:fileDescription) and without the prefix (PDFs).
     */
    private static JsonObject content(JsonObject item) {
        JsonObject res = item.has("content") ? item.getAsJsonObject("content").deepCopy() : new JsonObject();
        res.addProperty("galridex:title", str(item, "title"));
        res.addProperty("galridex:type", res.has("galridex:type") ? str(res, "galridex:type") : str(item, "videoType"));
        JsonObject out = new JsonObject();
        out.add("galridex:resource", res);
        for (Map.Entry<String, JsonElement> f : res.entrySet()) {
            out.add(f.getKey(), f.getValue());
            out.add(f.getKey().replace("galridex:", ""), f.getValue());
        }
        return out;
    }

    /** An item's offline copy: a zip holding <itemId>/<itemId>.mp4 (the item's description stands in for the media). */
    private Response itemArchive(JsonObject c, String itemId) {
        JsonObject item = findItem(c, itemId);
        if (item == null) return Response.text(404, "no item");
        return zip(itemId + "/" + itemId + ".mp4", item.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A streamed video's HLS playlist: one segment as long as the item (the media itself isn't kept); a preview only of a sample item. */
    private Response playlist(JsonObject c, String itemId, boolean preview) {
        JsonObject item = findItem(c, itemId);
        if (item == null || !"video".equals(str(item, "type"))) return Response.text(404, "no video");
        if (preview && !(item.has("sample") && item.get("sample").getAsBoolean())) return Response.text(403, "Not a sample item");
        long seconds = item.has("duration") ? Math.round(item.get("duration").getAsDouble() * 60) : 60;
        return Response.bytes(("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + seconds + "\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:" + seconds
                + ".0,\n" + itemId + ".ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8), "application/vnd.apple.mpegurl");
    }

    /** A PDF's offline package: a zip holding <itemId>/meta.enc, its content and the file's url, encrypted as the app reads offline courses. */
    private Response pdfArchive(JsonObject c, String itemId) {
        JsonObject item = findItem(c, itemId);
        if (item == null || !"pdf".equals(str(item, "type"))) return Response.text(404, "no pdf");
        JsonObject meta = content(item);
        meta.addProperty("url", pdfUrl(c, itemId));
        return zip(itemId + "/meta.enc", encrypt(meta.toString()));
    }

    private static String pdfUrl(JsonObject c, String itemId) {
        return "https://downloads.example/readerapi/courses/" + id(c) + "/pdfs/" + itemId + "/file.pdf";
    }

    /** A PDF or file item's file: a one-object PDF that names the item. */
    private Response pdfFile(JsonObject c, String itemId) {
        JsonObject item = findItem(c, itemId);
        if (item == null || !List.of("pdf", "file").contains(str(item, "type"))) return Response.text(404, "no pdf");
        return Response.bytes(("%PDF-1.4\n% " + str(item, "title") + "\n1 0 obj<</Type/Catalog>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n")
                .getBytes(StandardCharsets.UTF_8), "application/pdf");
    }

    private static Response zip(String entry, byte[] data) {
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            out.putNextEntry(new java.util.zip.ZipEntry(entry));
            out.write(data);
            out.closeEntry();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return Response.bytes(zip.toByteArray(), "application/zip");
    }

    /** As the app's CourseDecryptManager reads offline course files: AES/CBC/PKCS5 under the course key, the IV in front. */
    private static byte[] encrypt(String plain) {
        try {
            byte[] key = java.util.Arrays.copyOf(java.security.MessageDigest.getInstance("SHA-256")
                    .digest("galridex-course-content".getBytes(StandardCharsets.UTF_8)), 16);
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = java.util.Arrays.copyOf(cipher.getIV(), 16 + body.length);
            System.arraycopy(body, 0, out, 16, body.length);
            return out;
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized Response registerDownload(JsonObject u, JsonObject c, Request r) {
        Map<String, Set<String>> mine = downloads.computeIfAbsent(id(u), k -> new LinkedHashMap<>());
        Set<String> devices = mine.computeIfAbsent(id(c), k -> new LinkedHashSet<>());
        String device = r.param("deviceId") == null ? "" : r.param("deviceId");
        if (r.group(2).equals("downloaded")) {
            int limit = resource(c).has("galridex:downloadsPerCourse") ? resource(c).get("galridex:downloadsPerCourse").getAsInt() : 3;
            if (!devices.contains(device) && devices.size() >= limit) return Response.text(412, "Download limit reached");
            devices.add(device);
        } else {
            devices.remove(device);
        }
        return devices("downloadedCourses", "courseId", mine);
    }

    /** Answers {list: [{key: id, deviceId: [...]}]}, an entry for each id downloaded on a device (books' too). */
    static Response devices(String list, String key, Map<String, Set<String>> downloads) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Set<String>> e : downloads.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            JsonObject d = new JsonObject();
            d.addProperty(key, e.getKey());
            JsonArray ids = new JsonArray();
            e.getValue().forEach(ids::add);
            d.add("deviceId", ids);
            out.add(d);
        }
        return json(list, out);
    }

    // ---- assignments ----

    private synchronized Response submit(JsonObject u, Request r) {
        String itemId = r.group(2);
        Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(new String(r.body, StandardCharsets.ISO_8859_1));
        if (!m.find() || m.group(1).isEmpty()) return Response.text(400, "no file");
        JsonObject entry = new JsonObject();
        JsonObject date = new JsonObject();
        date.addProperty("time", System.currentTimeMillis());
        entry.add("date", date);
        entry.addProperty("fileName", m.group(1));
        entry.addProperty("filePath", "assignments/" + itemId + "/" + id(u) + "/" + m.group(1));
        entry.addProperty("fileSize", String.valueOf(r.body.length));
        entry.addProperty("message", "Submitted");
        entry.addProperty("status", "submitted");
        entry.addProperty("notes", "");
        submissions.computeIfAbsent(id(u), k -> new HashMap<>()).computeIfAbsent(itemId, k -> new JsonArray()).add(entry);
        return json("status", "success");
    }

    private synchronized Response saveNotes(JsonObject u, Request r) {
        JsonArray history = submissions.computeIfAbsent(id(u), k -> new HashMap<>()).computeIfAbsent(r.group(2), k -> new JsonArray());
        String notes = r.param("notes") == null ? "" : r.param("notes");
        if ("true".equals(r.param("addToLast"))) {
            // notes that follow a file go with that file's submission
            if (history.size() == 0) return Response.text(404, "Nothing submitted yet");
            JsonObject last = history.get(history.size() - 1).getAsJsonObject();
            last.addProperty("notes", str(last, "notes") + notes);
        } else {
            // notes alone are a submission of their own
            JsonObject entry = new JsonObject();
            JsonObject date = new JsonObject();
            date.addProperty("time", System.currentTimeMillis());
            entry.add("date", date);
            entry.addProperty("message", "Submitted");
            entry.addProperty("status", "submitted");
            entry.addProperty("notes", notes);
            history.add(entry);
        }
        return json("status", "success");
    }

    // ---- discussions ----

    private synchronized Response feed(Request r) {
        JsonObject u = backend.module(Accounts.class).user(r);
        String path = r.group(1);
        if (u == null && !path.startsWith("organization/")) return Response.text(401, Accounts.AUTH_MISMATCH);
        String query = r.param("query") == null ? "" : r.param("query").toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            JsonObject p = posts.get(i);
            if (r.param("courseId") != null && !r.param("courseId").isEmpty() && !r.param("courseId").equals(str(p, "courseId"))) continue;
            if (r.param("courseItemId") != null && !r.param("courseItemId").isEmpty() && !r.param("courseItemId").equals(str(p, "courseItemId"))) continue;
            if (path.startsWith("userfeed") && !id(u).equals(str(p, "ownerId"))) continue;
            if (path.startsWith("commentedUserfeed") && !commentedBy(p, id(u))) continue;
            if (path.startsWith("taggedUserfeed") && !p.getAsJsonArray("taggedUsers").contains(new com.google.gson.JsonPrimitive(id(u)))) continue;
            if (!str(p, "post-html-text").toLowerCase().contains(query)) continue;
            found.add(p);
        }
        int skip = intParam(r, "skip", 0);
        int limit = intParam(r, "limit", found.size());
        List<JsonObject> page = new ArrayList<>();
        for (int i = skip; i < Math.min(found.size(), skip + limit); i++) page.add(postView(found.get(i)));
        JsonObject out = new JsonObject();
        out.add("data", array(page));
        out.addProperty("total", found.size());
        return Response.json(out);
    }

    private boolean commentedBy(JsonObject p, String userId) {
        for (JsonElement c : p.getAsJsonArray("comments")) if (userId.equals(str(c.getAsJsonObject(), "userId"))) return true;
        return false;
    }

    private JsonObject postView(JsonObject p) {
        JsonObject v = p.deepCopy();
        JsonObject owner = backend.module(Accounts.class).user(str(p, "ownerId"));
        v.add("owner-info", info(owner));
        // a post or comment without images carries no images field
        if (v.has("images") && v.getAsJsonArray("images").size() == 0) v.remove("images");
        for (JsonElement c : v.getAsJsonArray("comments")) {
            JsonObject comment = c.getAsJsonObject();
            comment.add("comment-owner-info", info(backend.module(Accounts.class).user(str(comment, "userId"))));
            if (comment.has("images") && comment.getAsJsonArray("images").size() == 0) comment.remove("images");
        }
        return v;
    }

    private static JsonObject info(JsonObject user) {
        JsonObject i = new JsonObject();
        i.addProperty("fname", user == null ? "Learner" : str(user, "fname"));
        i.addProperty("role", user == null ? "student" : str(user, "role"));
        return i;
    }

    public synchronized JsonObject post(String feedId) {
        for (JsonObject p : posts) if (id(p).equals(feedId)) return p;
        return null;
    }

    private Response suggestions(Request r) {
        String name = r.param("name") == null ? "" : r.param("name").toLowerCase();
        JsonArray data = new JsonArray();
        for (JsonObject p : posts) {
            JsonObject owner = backend.module(Accounts.class).user(str(p, "ownerId"));
            if (owner == null || !str(owner, "fname").toLowerCase().startsWith(name)) continue;
            JsonObject s = new JsonObject();
            s.addProperty("_id", id(owner));
            s.addProperty("fname", str(owner, "fname"));
            if (!data.contains(s)) data.add(s);
        }
        return json("data", data);
    }

    private synchronized Response createPost(JsonObject u, Request r) {
        String html = r.param("postHtml");
        if (html == null || html.replaceAll("<[^>]*>", "").trim().isEmpty()) return Response.text(400, "Empty post");
        JsonObject p = new JsonObject();
        p.addProperty("_id", "post" + serial.incrementAndGet());
        p.addProperty("ownerId", id(u));
        p.addProperty("post-html-text", html);
        p.addProperty("courseId", r.param("courseId") == null ? "" : r.param("courseId"));
        p.addProperty("courseItemId", r.param("courseItemId") == null ? "" : r.param("courseItemId"));
        p.addProperty("isPinned", false);
        JsonObject created = new JsonObject();
        created.addProperty("$date", java.time.Instant.now().toString());
        p.add("createdDate", created);
        JsonArray tagged = new JsonArray();
        if (r.param("activityData") != null) {
            JsonObject data = JsonParser.parseString(r.param("activityData")).getAsJsonObject();
            if (data.has("tagged-users")) tagged = data.getAsJsonArray("tagged-users");
        }
        p.add("taggedUsers", tagged);
        p.add("images", new JsonArray());
        p.add("comments", new JsonArray());
        posts.add(p);
        return json("status", "success");
    }

    private synchronized Response addComment(JsonObject u, Request r) {
        JsonObject p = post(r.group(1));
        if (p == null) return Response.text(404, "no post");
        String data = r.param("commentData");
        String html = data == null ? "" : JsonParser.parseString(data).getAsJsonObject().get("commentHtml").getAsString();
        if (html.replaceAll("<[^>]*>", "").trim().isEmpty()) return Response.text(400, "Empty comment");
        JsonObject c = new JsonObject();
        String commentId = "comment" + serial.incrementAndGet();
        c.addProperty("_id", commentId);
        c.addProperty("userId", id(u));
        c.addProperty("comment-html-text", html);
        JsonObject created = new JsonObject();
        created.addProperty("$date", java.time.Instant.now().toString());
        c.add("createdDate", created);
        c.add("images", new JsonArray());
        p.getAsJsonArray("comments").add(c);
        return Response.text(commentId);
    }

    private synchronized Response deletePost(JsonObject u, String feedId) {
        JsonObject p = post(feedId);
        if (p == null) return Response.text(404, "no post");
        if (!id(u).equals(str(p, "ownerId"))) return Response.text(403, "Only the author can delete a post");
        posts.remove(p);
        return json("status", "success");
    }

    private synchronized Response report(JsonObject u, String kind, String id, Request r) {
        boolean known = kind.equals("post") ? post(id) != null
                : kind.equals("user") ? backend.module(Accounts.class).user(id) != null
                : posts.stream().anyMatch(p -> p.getAsJsonArray("comments").toString().contains("\"" + id + "\""));
        if (!known) return Response.text(404, "Nothing to report");
        JsonObject rep = new JsonObject();
        rep.addProperty("kind", kind);
        rep.addProperty("id", id);
        rep.addProperty("reason", r.param("reason") == null ? "" : r.param("reason"));
        rep.addProperty("by", id(u));
        abuseReports.add(rep);
        return json("status", "success");
    }

    private synchronized Response blockedUsers(JsonObject u) {
        JsonArray data = new JsonArray();
        for (String other : blocked.getOrDefault(id(u), Set.of())) {
            JsonObject o = backend.module(Accounts.class).user(other);
            JsonObject b = new JsonObject();
            b.addProperty("userId", other);
            b.addProperty("fname", o == null ? "" : str(o, "fname"));
            data.add(b);
        }
        return json("data", data);
    }

    private synchronized Response block(JsonObject u, String other, boolean block) {
        if (backend.module(Accounts.class).user(other) == null || other.equals(id(u))) return Response.text(404, "no such user");
        Set<String> set = blocked.computeIfAbsent(id(u), k -> new LinkedHashSet<>());
        if (block) set.add(other); else set.remove(other);
        return json("status", "success");
    }

    // ---- helpers ----

    private Response user(Request r, java.util.function.Function<JsonObject, Response> then) {
        return backend.module(Accounts.class).withUser(r, then);
    }

    private Response course(String courseId, java.util.function.Function<JsonObject, Response> then) {
        JsonObject c = course(courseId);
        return c == null ? Response.text(404, "no course " + courseId) : then.apply(c);
    }

    /** 424 (expired) when the user isn't enrolled, as the app reads it. */
    private Response enrolled(JsonObject u, String courseId, java.util.function.Function<JsonObject, Response> then) {
        return course(courseId, c -> backend.module(Orders.class).isEnrolled(id(u), courseId) || inPackage(u, courseId)
                ? then.apply(c) : Response.text(424, "Not enrolled"));
    }

    private boolean inPackage(JsonObject u, String courseId) {
        for (JsonObject e : backend.module(Orders.class).enrolments(id(u))) {
            JsonObject p = packages.get(e.get("itemId").getAsString());
            if (p != null && p.getAsJsonArray("courses").contains(new com.google.gson.JsonPrimitive(courseId))) return true;
        }
        return false;
    }

    private static JsonObject resource(JsonObject c) {
        return c.getAsJsonObject("galridex:resource");
    }

    private static String title(JsonObject c) {
        return str(resource(c), "galridex:title");
    }

    private static JsonObject findItem(JsonObject c, String itemId) {
        return find(resource(c).getAsJsonArray("galridex:items"), itemId);
    }

    private static JsonObject find(JsonArray items, String itemId) {
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (itemId.equals(str(item, "id"))) return item;
            if (item.has("items")) {
                JsonObject inner = find(item.getAsJsonArray("items"), itemId);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    private static void collectItems(JsonArray items, List<String> into) {
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (!"label".equals(str(item, "type"))) into.add(str(item, "id"));
            if (item.has("items")) collectItems(item.getAsJsonArray("items"), into);
        }
    }

    private static JsonObject reportItem(JsonObject report, String itemId) {
        for (JsonElement e : report.getAsJsonArray("courseItems")) {
            if (itemId.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", itemId);
        report.getAsJsonArray("courseItems").add(item);
        return item;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    private static Response json(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else if (value instanceof Number) o.addProperty(key, (Number) value);
        else o.addProperty(key, String.valueOf(value));
        return Response.json(o);
    }

    private static int intParam(Request r, String name, int fallback) {
        try {
            return Integer.parseInt(r.param(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String id(JsonObject o) {
        return o.get("_id").getAsString();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
