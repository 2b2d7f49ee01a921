/*
 * The backend stand-in's book reader (see Backend): each book's contents, chapters and PDF pages,
 * and the user's bookmarks, highlights and notes in books, bookmarks on pages of course PDFs and
 * bookmarked assessment questions. Seeded from stubs/backend/data/reader-seed.json; all state is
 * kept in memory.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Reader implements Backend.Module {
    private static final String R = "/readerapi/";

    private final Map<String, JsonObject> books = new LinkedHashMap<>();
    /** Book activities (kind "highlight" or "bookmark") and bookmarks (kind "pdfPage" or "question"), by id. */
    private final Map<String, JsonObject> items = new LinkedHashMap<>();
    /** The devices each user's books are downloaded on: user id, then book id. */
    private final Map<String, Map<String, Set<String>>> downloads = new LinkedHashMap<>();
    private Accounts accounts;
    private Catalogue catalogue;
    private int nextId = 1;

    @Override
    public void register(Backend b) {
        accounts = b.module(Accounts.class);
        catalogue = b.module(Catalogue.class);
        JsonObject seed = b.seed("reader-seed.json").getAsJsonObject();
        seed.getAsJsonObject("books").entrySet().forEach(e -> books.put(e.getKey(), e.getValue().getAsJsonObject()));

        b.on("GET", R + "books/([^/]+)/toc", r -> book(r.group(1), book -> {
            JsonObject out = new JsonObject();
            out.add("toc", book.get("toc"));
            out.add("chapterIds", chapterIds(book.getAsJsonArray("toc"), new JsonArray()));
            return Response.json(out);
        }));
        b.on("GET", R + "books/([^/]+)/chapters/([^/]+)", r -> book(r.group(1), book -> {
            JsonElement html = book.getAsJsonObject("chapters").get(r.group(2));
            return html == null ? Response.text(404, "no chapter") : Response.html(html.getAsString());
        }));
        b.on("GET", R + "free/pdf/books/([^/]+)/([^/]+)", r -> pdfPage(r.group(1), r.group(2), true));
        b.on("GET", R + "pdf/books/([^/]+)/([^/]+)", r -> accounts.withUser(r, u -> pdfPage(r.group(1), r.group(2), false)));

        // Offline copies: a held book's file (as the device's DownloadManager fetches it) and the devices it is downloaded on.
        b.on("GET", R + "v3/offline/book/([^/]+)/download", r -> accounts.withUser(r, u -> held(u, r.group(1), book -> bookFile(r.group(1), book))));
        b.on("POST", R + "offline/bookId/([^/]+)/(downloaded|remove)", r -> accounts.withUser(r, u -> held(u, r.group(1),
                book -> registerDownload(u, r.group(1), r.group(2).equals("downloaded"), r.param("deviceId")))));

        b.on("GET", R + "activities/books/([^/]+)", r -> accounts.withUser(r, u -> list(u, "highlight", "documentBook", r.group(1), r)));
        b.on("POST", R + "activities/books/([^/]+)", r -> accounts.withUser(r, u -> addBookActivity(u, "highlight", r.group(1), r)));
        b.on("GET", R + "activities/bookmarks/([^/]+)", r -> accounts.withUser(r, u -> list(u, "bookmark", "documentBook", r.group(1), r)));
        b.on("POST", R + "activities/bookmarks/([^/]+)", r -> accounts.withUser(r, u -> addBookActivity(u, "bookmark", r.group(1), r)));
        // Only this module's ids (ra-…): discussion posts are deleted by the courses module on the same path.
        b.on("POST", R + "activities/(ra-[^/]+)/delete", r -> accounts.withUser(r, u -> delete(u, r.group(1), false)));

        b.on("POST", R + "bookmark/pdf/page/add", r -> accounts.withUser(r, u -> addPdfBookmark(u, r)));
        b.on("GET", R + "bookmark/pdf/page/getAllByPdfId", r -> accounts.withUser(r, u -> pdfBookmarks(u, r)));
        b.on("POST", R + "bookmark/assessment/question/add", r -> accounts.withUser(r, u -> addQuestionBookmark(u, r)));
        b.on("GET", R + "bookmark/get", r -> accounts.withUser(r, u -> list(u, "question", "assessmentId", null, r)));
        b.on("POST", R + "bookmark/delete", r -> accounts.withUser(r, u -> delete(u, r.param("id"), false)));
        b.on("POST", R + "bookmark/delNote", r -> accounts.withUser(r, u -> delete(u, r.param("id"), true)));
    }

    private synchronized Response book(String id, java.util.function.Function<JsonObject, Response> then) {
        JsonObject book = books.get(id);
        return book == null ? Response.text(404, "no book " + id) : then.apply(book);
    }

    /** The ids of the contents' entries, in reading order. */
    private static JsonArray chapterIds(JsonArray nodes, JsonArray into) {
        for (JsonElement e : nodes) {
            JsonObject node = e.getAsJsonObject();
            into.add(node.get("id"));
            if (node.has("branch") && node.get("branch").isJsonArray()) chapterIds(node.getAsJsonArray("branch"), into);
        }
        return into;
    }

    /** A one-page PDF holding the page's chapter title; free pages only of a sample chapter. */
    private synchronized Response pdfPage(String bookId, String pageId, boolean free) {
        JsonObject book = books.get(bookId);
        if (book == null) return Response.text(404, "no book " + bookId);
        if (free && !contains(book.getAsJsonArray("sampleSectionIds"), pageId)) return Response.text(403, "not a sample page");
        return Response.text(pdf(List.of(label(book.getAsJsonArray("toc"), pageId))));
    }

    /** A PDF with a page for each text, the text at its top. */
    private static String pdf(List<String> pages) {
        List<String> objects = new ArrayList<>(List.of("<< /Type /Catalog /Pages 2 0 R >>", "",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"));
        StringBuilder kids = new StringBuilder();
        for (String page : pages) {
            String stream = "BT /F1 18 Tf 72 720 Td (" + page.replaceAll("[()\\\\]", "") + ") Tj ET";
            kids.append(objects.size() + 1).append(" 0 R ");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents " + (objects.size() + 2)
                    + " 0 R /Resources << /Font << /F1 3 0 R >> >> >>");
            objects.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream");
        }
        objects.set(1, "<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages.size() + " >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString();
    }

    /** Answers what `then` makes of the book when the user holds it. */
    private Response held(JsonObject user, String bookId, java.util.function.Function<JsonObject, Response> then) {
        return catalogue.owns(Accounts.id(user), bookId) ? book(bookId, then) : Response.text(403, "book not held");
    }

    /**
     * A downloaded book's file: a PDF book's PDF (a page for each entry of its contents), else its
     * .spk archive: its contents (toc.json, the bare array) and each chapter (<chapter id>.html).
     */
    private Response bookFile(String bookId, JsonObject book) {
        JsonObject product = catalogue.product(bookId).getAsJsonObject("galridex:resource");
        if (product.has("galridex:format") && product.get("galridex:format").getAsString().equals("pdf")) {
            List<String> labels = new ArrayList<>();
            for (JsonElement id : chapterIds(book.getAsJsonArray("toc"), new JsonArray())) labels.add(label(book.getAsJsonArray("toc"), id.getAsString()));
            return Response.text(pdf(labels));
        }
        ByteArrayOutputStream spk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(spk)) {
            zip.putNextEntry(new ZipEntry("toc.json"));
            zip.write(book.get("toc").toString().getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, JsonElement> chapter : book.getAsJsonObject("chapters").entrySet()) {
                zip.putNextEntry(new ZipEntry(chapter.getKey() + ".html"));
                zip.write(chapter.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Response.bytes(spk.toByteArray(), "application/zip");
    }

    /** Records (or drops) the device for the user's book; answers each of her books' devices. */
    private synchronized Response registerDownload(JsonObject user, String bookId, boolean downloaded, String device) {
        Map<String, Set<String>> mine = downloads.computeIfAbsent(Accounts.id(user), k -> new LinkedHashMap<>());
        Set<String> devices = mine.computeIfAbsent(bookId, k -> new LinkedHashSet<>());
        if (downloaded) devices.add(String.valueOf(device));
        else devices.remove(String.valueOf(device));
        return Courses.devices("downloadedBooks", "bookId", mine);
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) if (e.getAsString().equals(value)) return true;
        return false;
    }

    private static String label(JsonArray nodes, String id) {
        for (JsonElement e : nodes) {
            JsonObject node = e.getAsJsonObject();
            if (node.get("id").getAsString().equals(id)) return node.get("label").getAsString();
            if (node.has("branch") && node.get("branch").isJsonArray()) {
                String found = label(node.getAsJsonArray("branch"), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private JsonObject item(JsonObject user, String kind) {
        JsonObject item = new JsonObject();
        item.addProperty("_id", "ra-" + nextId++);
        item.addProperty("kind", kind);
        item.addProperty("userId", Accounts.id(user));
        JsonObject date = new JsonObject();
        date.addProperty("$date", Instant.now().toString().replaceAll("(\\.\\d{3})\\d*Z$", "$1Z").replaceAll(":(\\d\\d)Z$", ":$1.000Z"));
        item.add("createdDate", date);
        items.put(item.get("_id").getAsString(), item);
        return item;
    }

    private static Response saved(JsonObject item) {
        JsonObject out = new JsonObject();
        out.addProperty("response", true);
        out.addProperty("id", item.get("_id").getAsString());
        out.addProperty("message", "Saved");
        return Response.json(out);
    }

    /** A bookmark, highlight or note on a book's section (documentId); a note carries post-text. */
    private synchronized Response addBookActivity(JsonObject user, String kind, String bookId, Request r) {
        if (!books.containsKey(bookId)) return Response.text(404, "no book " + bookId);
        if (r.param("documentId") == null) return Response.text(400, "documentId is required");
        JsonObject item = item(user, kind);
        item.addProperty("documentBook", bookId);
        item.addProperty("documentId", r.param("documentId"));
        item.addProperty("selected-text", r.param("selected-text") == null ? "" : r.param("selected-text"));
        item.add("segments", r.param("segments") == null ? new JsonArray() : JsonParser.parseString(r.param("segments")));
        if (r.param("post-text") != null) item.addProperty("post-text", r.param("post-text"));
        return saved(item);
    }

    private synchronized Response addPdfBookmark(JsonObject user, Request r) {
        for (JsonObject existing : items.values()) {
            if (existing.get("userId").getAsString().equals(Accounts.id(user)) && "pdfPage".equals(existing.get("kind").getAsString())
                    && existing.get("pdfId").getAsString().equals(r.param("pdfId")) && existing.get("pdfPage").getAsString().equals(r.param("pdfPage"))) {
                existing.addProperty("notes", r.param("notes") == null ? "" : r.param("notes"));
                return saved(existing);
            }
        }
        JsonObject item = item(user, "pdfPage");
        item.addProperty("courseId", r.param("courseId"));
        item.addProperty("pdfId", r.param("pdfId"));
        item.addProperty("pdfPage", Integer.parseInt(r.param("pdfPage")));
        item.addProperty("notes", r.param("notes") == null ? "" : r.param("notes"));
        return saved(item);
    }

    private synchronized Response pdfBookmarks(JsonObject user, Request r) {
        JsonArray out = new JsonArray();
        for (JsonObject item : mine(user, "pdfPage")) {
            if (item.get("pdfId").getAsString().equals(r.param("pdfId"))) out.add(item);
        }
        return Response.json(out);
    }

    private synchronized Response addQuestionBookmark(JsonObject user, Request r) {
        JsonObject item = item(user, "question");
        item.addProperty("courseId", r.param("courseId") == null ? "" : r.param("courseId"));
        item.addProperty("assessmentId", r.param("assessmentId"));
        String question = r.param("subQuestionId") != null ? r.param("subQuestionId") : r.param("questionId");
        item.addProperty("itemId", question);
        // the question's text and the assessment's title, from the catalogue
        JsonObject a = catalogue.product(r.param("assessmentId"));
        JsonObject res = a == null ? new JsonObject() : a.getAsJsonObject("galridex:resource");
        String text = "";
        if (res.has("galridex:questions")) {
            for (JsonElement q : res.getAsJsonObject("galridex:questions").getAsJsonArray("question")) {
                if (q.getAsJsonObject().get("id").getAsString().equals(question)) text = q.getAsJsonObject().get("text").getAsString();
            }
        }
        item.addProperty("textSummary", text);
        item.addProperty("quizeTitle", res.has("galridex:title") ? res.get("galridex:title").getAsString() : r.param("assessmentId"));
        return saved(item);
    }

    /** The user's items of a kind, newest first; `field` filters on `value` (or on `queries` for questions). */
    private synchronized Response list(JsonObject user, String kind, String field, String value, Request r) {
        String filter = value;
        if (filter == null && r.param("queries") != null) {
            JsonObject queries = JsonParser.parseString(r.param("queries")).getAsJsonObject();
            if (queries.has(field)) filter = queries.get(field).getAsString();
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : mine(user, kind)) {
            if (filter == null || item.get(field).getAsString().equals(filter)) found.add(0, item);
        }
        int skip = r.param("skip") == null ? 0 : Integer.parseInt(r.param("skip"));
        int limit = r.param("limit") == null ? 100 : Integer.parseInt(r.param("limit"));
        JsonArray data = new JsonArray();
        for (int i = skip; i < found.size() && i < skip + limit; i++) data.add(found.get(i));
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.addProperty("total", found.size());
        return Response.json(out);
    }

    private List<JsonObject> mine(JsonObject user, String kind) {
        return mine(Accounts.id(user), kind);
    }

    private List<JsonObject> mine(String userId, String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : items.values()) {
            if (item.get("userId").getAsString().equals(userId) && item.get("kind").getAsString().equals(kind)) list.add(item);
        }
        return list;
    }

    /** The user's bookmarked assessment questions (_id, assessmentId, itemId), oldest first. */
    public synchronized List<JsonObject> questionBookmarks(String userId) {
        return mine(userId, "question");
    }

    /** Deletes the user's item, or with noteOnly clears a PDF bookmark's note. */
    private synchronized Response delete(JsonObject user, String id, boolean noteOnly) {
        JsonObject item = id == null ? null : items.get(id);
        if (item == null || !item.get("userId").getAsString().equals(Accounts.id(user))) return Response.text(404, "no such item");
        if (noteOnly) item.addProperty("notes", "");
        else items.remove(id);
        return Response.json(new JsonObject());
    }
}
