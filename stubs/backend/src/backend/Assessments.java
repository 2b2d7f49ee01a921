/*
 * The assessments part of the backend stand-in (see Backend): the questions of an assessment (the
 * assessments of the catalogue, which hold them), the learner's answers saved as they go, submitted
 * attempts scored against the right options, reports with goals, rank and percentile, the
 * leaderboard, recent attempts, upcoming live tests, subjects and chapters, bookmarked questions (the
 * bookmarks backend.Reader keeps) and reported errors.
 * Attempts of other learners are seeded from stubs/backend/data/assessments-seed.json and scored
 * the same way; all state is kept in memory.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Assessments implements Backend.Module {
    private static final String R = "/readerapi/";
    private static final String RES = "galridex:resource";

    private Backend backend;
    /** Answers saved so far, by user and assessment: {answers, totalTime}. */
    private final Map<String, JsonObject> saved = new HashMap<>();
    /** Submitted attempts, oldest first, each scored; the seeded ones are scored on first use. */
    private final List<JsonObject> attempts = new ArrayList<>();
    private JsonArray seeded;
    public final List<JsonObject> errorReports = new ArrayList<>();
    private int serial;

    @Override
    public void register(Backend b) {
        backend = b;
        JsonObject seed = b.seed("assessments-seed.json").getAsJsonObject();
        seeded = seed.getAsJsonArray("attempts");

        b.on("GET", R + "assessments/([^/]+)/meta", r -> user(r, u -> assessment(r.group(1), a -> {
            JsonArray data = new JsonArray();
            data.add(meta(a));
            return json("data", data);
        })));
        b.on("GET", R + "courses/([^/]+)/assessments/([^/]+)/isAttempted", r -> user(r, u ->
                json("attempts", mine(u, r.group(2)).size())));
        b.on("GET", R + "assessments/([^/]+)/questions", r -> user(r, u -> assessment(r.group(1), a -> questions(u, a, r))));
        b.on("POST", R + "assessments/([^/]+)/questions/attempted/update", r -> user(r, u -> assessment(r.group(1), a -> save(u, a, r))));
        b.on("POST", R + "v1/assessments/([^/]+)/submit", r -> user(r, u -> assessment(r.group(1), a -> submit(u, a, r))));
        b.on("POST", R + "assessments/([^/]+)/errorReport", r -> user(r, u -> assessment(r.group(1), a -> errorReport(u, a, r))));
        b.on("GET", R + "v1/assessments/([^/]+)/users", r -> user(r, u -> assessment(r.group(1), a -> Response.json(report(u, a)))));
        b.on("GET", R + "assessments/([^/]+)/org/reports", r -> user(r, u -> assessment(r.group(1), a -> leaderboard(a, r))));
        b.on("GET", R + "users/assessments/upcoming", r -> user(r, this::upcoming));
        b.on("GET", R + "assessments/users/recent", r -> user(r, u -> recent(u, r)));
        b.on("GET", R + "v1/users/assessments/subjects", r -> user(r, this::subjects));
        b.on("GET", R + "v1/users/assessments/subjects/([^/]+)/chapters", r -> user(r, u -> chapters(u, r.group(1))));
        b.on("GET", R + "bookmark/assessment/question/([^/]+)", r -> user(r, u -> bookmarked(u, r.group(1))));
    }

    // ---- what tests call ----

    public synchronized List<JsonObject> attempts(String userId, String assessmentId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : attempts()) {
            if (a.get("userId").getAsString().equals(userId) && a.get("assessmentId").getAsString().equals(assessmentId)) out.add(a);
        }
        return out;
    }

    private List<JsonObject> attempts() {
        if (seeded != null) {
            seeded.forEach(e -> {
                JsonObject a = e.getAsJsonObject();
                attempts.add(score(a.get("userId").getAsString(), a.get("assessmentId").getAsString(), "",
                        a.getAsJsonObject("answers"), a.get("totalTime").getAsLong(), a.get("createdDate").getAsLong()));
            });
            seeded = null;
        }
        return attempts;
    }

    // ---- taking an assessment ----

    /** The assessment with its questions and the answers saved so far (review: the last attempt's, with the right options). */
    private synchronized Response questions(JsonObject user, JsonObject a, Request r) {
        String id = Accounts.id(a);
        if (!mayTake(user, a, r.param("courseId"))) return Response.text(403, "Buy this assessment to take it");
        boolean review = "true".equals(r.param("review"));
        List<JsonObject> done = mine(user, id);
        if (!review && done.size() >= res(a).get("galridex:allowedAttempts").getAsInt()) {
            return Response.text(403, "No attempts left for this assessment");
        }
        if (review && done.isEmpty()) return Response.text(404, "Nothing to review yet");
        JsonObject doc = a.deepCopy();
        doc.remove("type");
        Map<String, String> marks = new HashMap<>();
        for (JsonObject mark : backend.module(Reader.class).questionBookmarks(Accounts.id(user))) {
            if (id.equals(mark.get("assessmentId").getAsString())) marks.put(mark.get("itemId").getAsString(), Accounts.id(mark));
        }
        for (JsonElement q : res(doc).getAsJsonObject("galridex:questions").getAsJsonArray("question")) {
            JsonObject question = q.getAsJsonObject();
            if (marks.containsKey(question.get("id").getAsString())) question.addProperty("bookmarkId", marks.get(question.get("id").getAsString()));
            if (!review) {
                question.remove("correctOptions");
                question.remove("solution");
            }
        }
        JsonObject attempt = new JsonObject();
        JsonObject from = review ? done.get(done.size() - 1) : saved.get(key(user, id));
        attempt.add("answers", from == null ? new JsonObject() : from.getAsJsonObject("answers").deepCopy());
        attempt.addProperty("totalTime", from == null ? 0 : from.get("totalTime").getAsLong());
        doc.add("attempt", attempt);
        JsonArray data = new JsonArray();
        data.add(doc);
        return json("data", data);
    }

    /** A bookmarked question alone, with its right options and solution, and the id of the user's next bookmark. */
    private synchronized Response bookmarked(JsonObject user, String bookmarkId) {
        List<JsonObject> marks = backend.module(Reader.class).questionBookmarks(Accounts.id(user));
        for (int i = 0; i < marks.size(); i++) {
            if (!bookmarkId.equals(Accounts.id(marks.get(i)))) continue;
            JsonObject a = catalogue().product(marks.get(i).get("assessmentId").getAsString());
            if (a == null) return Response.text(404, "no assessment");
            JsonObject doc = meta(a);
            JsonArray only = new JsonArray();
            for (JsonElement q : res(a).getAsJsonObject("galridex:questions").getAsJsonArray("question")) {
                if (q.getAsJsonObject().get("id").getAsString().equals(marks.get(i).get("itemId").getAsString())) {
                    JsonObject question = q.getAsJsonObject().deepCopy();
                    question.addProperty("bookmarkId", bookmarkId);
                    only.add(question);
                }
            }
            JsonObject questions = new JsonObject();
            questions.add("question", only);
            res(doc).add("galridex:questions", questions);
            JsonArray data = new JsonArray();
            data.add(doc);
            JsonObject out = new JsonObject();
            out.add("data", data);
            out.addProperty("nextBookmarkId", i + 1 < marks.size() ? Accounts.id(marks.get(i + 1)) : "");
            return Response.json(out);
        }
        return Response.text(404, "no such bookmark");
    }

    private synchronized Response save(JsonObject user, JsonObject a, Request r) {
        if (!mayTake(user, a, r.param("courseId"))) return Response.text(403, "Buy this assessment to take it");
        JsonObject answers;
        try {
            answers = JsonParser.parseString(r.param("answers") == null ? "{}" : r.param("answers")).getAsJsonObject();
        } catch (RuntimeException e) {
            return Response.text(400, "answers must be a JSON object");
        }
        JsonObject s = new JsonObject();
        s.add("answers", answers);
        s.addProperty("totalTime", (long) number(r.param("totalTime")));
        s.addProperty("courseId", r.param("courseId") == null ? "" : r.param("courseId"));
        saved.put(key(user, Accounts.id(a)), s);
        return json("response", true);
    }

    /** Scores the saved answers as one attempt. */
    private synchronized Response submit(JsonObject user, JsonObject a, Request r) {
        JsonObject s = saved.remove(key(user, Accounts.id(a)));
        if (s == null) return Response.text(400, "No answers saved for this assessment");
        JsonObject attempt = score(Accounts.id(user), Accounts.id(a), s.get("courseId").getAsString(), s.getAsJsonObject("answers"),
                s.get("totalTime").getAsLong(), System.currentTimeMillis());
        attempts().add(attempt);
        JsonObject out = new JsonObject();
        out.addProperty("response", true);
        out.add("marksObtained", attempt.get("marksObtained"));
        out.add("assessmentTotalMarks", attempt.get("assessmentTotalMarks"));
        return Response.json(out);
    }

    private synchronized Response errorReport(JsonObject user, JsonObject a, Request r) {
        if (r.param("description") == null || r.param("description").trim().isEmpty()) return Response.text(400, "Describe the error");
        JsonObject e = new JsonObject();
        e.addProperty("userId", Accounts.id(user));
        e.addProperty("assessmentId", Accounts.id(a));
        e.addProperty("question", r.param("qid") != null ? r.param("qid") : r.param("qno"));
        e.addProperty("description", r.param("description"));
        errorReports.add(e);
        return json("response", true);
    }

    /** One attempt: a question scores its marks when the chosen options are exactly the right ones; no answer is skipped. */
    private JsonObject score(String userId, String assessmentId, String courseId, JsonObject answers, long totalTime, long when) {
        JsonObject a = catalogue().product(assessmentId);
        int correct = 0, incorrect = 0, skipped = 0;
        double marks = 0, total = 0;
        Map<String, JsonObject> goals = new LinkedHashMap<>();
        for (JsonElement e : res(a).getAsJsonObject("galridex:questions").getAsJsonArray("question")) {
            JsonObject q = e.getAsJsonObject();
            double qMarks = q.has("marks") ? q.get("marks").getAsDouble() : 1;
            total += qMarks;
            JsonObject goal = goals.computeIfAbsent(q.has("galridex:objective") ? q.get("galridex:objective").getAsString() : "", g -> {
                JsonObject o = new JsonObject();
                o.addProperty("goalName", g);
                for (String k : new String[] {"correctQuestions", "incorrectQuestions", "skipped", "totalMarks", "marksObtained", "totalQuestions"}) {
                    o.addProperty(k, 0);
                }
                return o;
            });
            add(goal, "totalQuestions", 1);
            add(goal, "totalMarks", qMarks);
            JsonArray given = answers.has(q.get("id").getAsString()) && answers.get(q.get("id").getAsString()).isJsonArray()
                    ? answers.getAsJsonArray(q.get("id").getAsString()) : new JsonArray();
            if (given.isEmpty()) {
                skipped++;
                add(goal, "skipped", 1);
            } else if (sameSet(given, q.getAsJsonArray("correctOptions"))) {
                correct++;
                marks += qMarks;
                add(goal, "correctQuestions", 1);
                add(goal, "marksObtained", qMarks);
            } else {
                incorrect++;
                add(goal, "incorrectQuestions", 1);
            }
        }
        JsonObject attempt = new JsonObject();
        String id = "attempt-" + (++serial);
        attempt.addProperty("_id", id);
        attempt.addProperty("userId", userId);
        attempt.addProperty("assessmentId", assessmentId);
        attempt.addProperty("courseId", courseId);
        attempt.add("answers", answers);
        attempt.addProperty("totalTime", totalTime);
        attempt.addProperty("marksObtained", marks);
        attempt.addProperty("assessmentTotalMarks", total);
        attempt.addProperty("correctQuestions", correct);
        attempt.addProperty("incorrectQuestions", incorrect);
        attempt.addProperty("skippedQuestions", skipped);
        attempt.addProperty("totalQuestions", correct + incorrect + skipped);
        JsonObject created = new JsonObject();
        created.addProperty("time", when);
        attempt.add("createdDate", created);
        JsonArray goalList = new JsonArray();
        goals.values().forEach(g -> {
            g.addProperty("questionLevelId", id);
            goalList.add(g);
        });
        attempt.add("goals", goalList);
        return attempt;
    }

    // ---- reports ----

    /** The learner's attempts (newest first), the goals of the newest, and rank and percentile among all learners' best marks. */
    private synchronized JsonObject report(JsonObject user, JsonObject a) {
        JsonObject out = new JsonObject();
        out.add("assessment", meta(a));
        List<JsonObject> done = mine(user, Accounts.id(a));
        if (done.isEmpty()) {
            out.addProperty("message", "You have not attempted this assessment yet");
            return out;
        }
        JsonObject latest = done.get(done.size() - 1);
        JsonObject report = new JsonObject();
        JsonArray levels = new JsonArray();
        for (int i = done.size() - 1; i >= 0; i--) {
            JsonObject level = done.get(i).deepCopy();
            level.remove("answers");
            level.remove("goals");
            levels.add(level);
        }
        report.add("userAssessmentLevelReport", levels);
        JsonArray questions = new JsonArray();
        JsonObject question = new JsonObject();
        question.add("_id", latest.get("_id"));
        question.add("answers", latest.get("answers"));
        questions.add(question);
        report.add("userQuestionLevelReport", questions);
        report.add("userGoalLevelReport", latest.get("goals"));
        Map<String, Double> best = best(Accounts.id(a));
        double mine = best.get(Accounts.id(user));
        long above = best.values().stream().filter(m -> m > mine).count();
        long below = best.values().stream().filter(m -> m < mine).count();
        report.addProperty("rank", String.valueOf(above + 1));
        report.addProperty("percentile", String.format(java.util.Locale.ROOT, "%.2f", below * 100.0 / best.size()));
        report.addProperty("totalStudents", best.size());
        JsonArray org = new JsonArray();
        JsonObject orgLevel = new JsonObject();
        orgLevel.addProperty("totalStudents", String.valueOf(best.size()));
        org.add(orgLevel);
        report.add("orgAssessmentLevelReport", org);
        out.add("live".equals(str(res(a), "galridex:type")) ? "liveReport" : "practiceReport", report);
        return out;
    }

    private synchronized Response leaderboard(JsonObject a, Request r) {
        List<Map.Entry<String, Double>> ranked = new ArrayList<>(best(Accounts.id(a)).entrySet());
        ranked.sort(Map.Entry.<String, Double>comparingByValue().reversed());
        JsonArray data = new JsonArray();
        int skip = (int) number(r.param("skip"));
        int limit = r.param("limit") == null ? ranked.size() : (int) number(r.param("limit"));
        for (int i = skip; i < ranked.size() && i < skip + limit; i++) {
            double marks = ranked.get(i).getValue();
            JsonObject row = new JsonObject();
            JsonObject u = backend.module(Accounts.class).user(ranked.get(i).getKey());
            row.addProperty("userId", ranked.get(i).getKey());
            row.addProperty("fname", u == null ? "" : str(u, "fname"));
            row.addProperty("marksObtained", marks);
            row.addProperty("rank", 1 + ranked.stream().filter(e -> e.getValue() > marks).count());
            data.add(row);
        }
        return json("data", data);
    }

    /** Each learner's best marks on an assessment. */
    private Map<String, Double> best(String assessmentId) {
        Map<String, Double> best = new LinkedHashMap<>();
        for (JsonObject t : attempts()) {
            if (t.get("assessmentId").getAsString().equals(assessmentId)) {
                best.merge(t.get("userId").getAsString(), t.get("marksObtained").getAsDouble(), Math::max);
            }
        }
        return best;
    }

    // ---- lists ----

    private synchronized Response recent(JsonObject user, Request r) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject t : attempts()) if (t.get("userId").getAsString().equals(Accounts.id(user))) mine.add(0, t);
        JsonArray data = new JsonArray();
        int skip = (int) number(r.param("skip"));
        int limit = r.param("limit") == null ? mine.size() : (int) number(r.param("limit"));
        for (int i = skip; i < mine.size() && i < skip + limit; i++) {
            JsonObject t = mine.get(i);
            JsonObject a = catalogue().product(t.get("assessmentId").getAsString());
            JsonObject row = new JsonObject();
            row.add("_id", t.get("_id"));
            row.add("assessmentId", t.get("assessmentId"));
            row.addProperty("assessmentTitle", str(res(a), "galridex:title"));
            row.add("totalQuestions", t.get("totalQuestions"));
            row.addProperty("assessmentTotalMarks", t.get("assessmentTotalMarks").getAsInt());
            row.add("marksObtained", t.get("marksObtained"));
            row.addProperty("assessmentType", str(res(a), "galridex:type"));
            data.add(row);
        }
        return json("data", data);
    }

    private synchronized Response upcoming(JsonObject user) {
        JsonArray data = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonObject a : all()) {
            if (res(a).has("galridex:startTime") && res(a).get("galridex:startTime").getAsLong() > now && mayTake(user, a, null)) data.add(meta(a));
        }
        return json("data", data);
    }

    /** The learner's practice assessments (held or attempted) by subject: counts, goals and how many goals they have attempted. */
    private synchronized Response subjects(JsonObject user) {
        Map<String, List<JsonObject>> bySubject = new LinkedHashMap<>();
        for (JsonObject a : mineAll(user)) bySubject.computeIfAbsent(str(res(a), "galridex:subject-category"), k -> new ArrayList<>()).add(a);
        JsonArray out = new JsonArray();
        bySubject.forEach((subject, list) -> {
            Set<String> goals = new LinkedHashSet<>();
            Set<String> done = new LinkedHashSet<>();
            JsonArray chapters = new JsonArray();
            for (JsonObject a : list) {
                goals.addAll(goals(a));
                if (!mine(user, Accounts.id(a)).isEmpty()) done.addAll(goals(a));
                JsonArray chapter = new JsonArray();
                chapter.add(str(res(a), "galridex:chapter"));
                chapters.add(chapter);
            }
            JsonObject s = new JsonObject();
            JsonObject id = new JsonObject();
            id.addProperty("subject", subject);
            s.add("_id", id);
            s.addProperty("assessment-count", String.valueOf(list.size()));
            s.addProperty("total-goals", goals.size());
            s.addProperty("goals-completed", done.size());
            s.add("chapter-names", chapters);
            out.add(s);
        });
        return Response.json(out);
    }

    private synchronized Response chapters(JsonObject user, String subject) {
        Map<String, JsonObject> byChapter = new LinkedHashMap<>();
        for (JsonObject a : mineAll(user)) {
            if (!subject.equals(str(res(a), "galridex:subject-category"))) continue;
            JsonObject c = byChapter.computeIfAbsent(str(res(a), "galridex:chapter"), name -> {
                JsonObject o = new JsonObject();
                o.addProperty("chapterName", name);
                o.add("goals", new JsonArray());
                o.add("assessments", new JsonArray());
                return o;
            });
            goals(a).forEach(g -> {
                if (!c.getAsJsonArray("goals").contains(new com.google.gson.JsonPrimitive(g))) c.getAsJsonArray("goals").add(g);
            });
            JsonObject item = new JsonObject();
            item.addProperty("_id", Accounts.id(a));
            item.addProperty("title", str(res(a), "galridex:title"));
            c.getAsJsonArray("assessments").add(item);
        }
        JsonArray data = new JsonArray();
        byChapter.values().forEach(data::add);
        return json("data", data);
    }

    // ---- helpers ----

    private List<JsonObject> all() {
        return catalogue().products("assessments");
    }

    private List<JsonObject> mineAll(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : all()) {
            if (!"live".equals(str(res(a), "galridex:type"))
                    && (catalogue().owns(Accounts.id(user), Accounts.id(a)) || !mine(user, Accounts.id(a)).isEmpty())) out.add(a);
        }
        return out;
    }

    private static Set<String> goals(JsonObject a) {
        Set<String> goals = new LinkedHashSet<>();
        for (JsonElement q : res(a).getAsJsonObject("galridex:questions").getAsJsonArray("question")) {
            if (q.getAsJsonObject().has("galridex:objective")) goals.add(q.getAsJsonObject().get("galridex:objective").getAsString());
        }
        return goals;
    }

    /** Free assessments, those the learner holds, and those of a course they are enrolled in. */
    private boolean mayTake(JsonObject user, JsonObject a, String courseId) {
        String userId = Accounts.id(user);
        return catalogue().price(Accounts.id(a)) == 0 || catalogue().owns(userId, Accounts.id(a))
                || (courseId != null && !courseId.isEmpty() && backend.module(Orders.class).isEnrolled(userId, courseId));
    }

    private List<JsonObject> mine(JsonObject user, String assessmentId) {
        return attempts(Accounts.id(user), assessmentId);
    }

    private static JsonObject meta(JsonObject a) {
        JsonObject m = a.deepCopy();
        m.remove("type");
        res(m).remove("galridex:questions");
        return m;
    }

    private Response assessment(String id, java.util.function.Function<JsonObject, Response> then) {
        JsonObject a = catalogue().product(id);
        return a == null || !"assessments".equals(a.get("type").getAsString()) ? Response.text(404, "no assessment " + id) : then.apply(a);
    }

    private Response user(Request r, java.util.function.Function<JsonObject, Response> then) {
        return backend.module(Accounts.class).withUser(r, then);
    }

    private Catalogue catalogue() {
        return backend.module(Catalogue.class);
    }

    private static String key(JsonObject user, String assessmentId) {
        return Accounts.id(user) + "/" + assessmentId;
    }

    private static boolean sameSet(JsonArray a, JsonArray b) {
        Set<String> x = new LinkedHashSet<>();
        Set<String> y = new LinkedHashSet<>();
        a.forEach(e -> x.add(e.getAsString()));
        if (b != null) b.forEach(e -> y.add(e.getAsString()));
        return x.equals(y);
    }

    private static void add(JsonObject o, String key, double by) {
        double v = o.get(key).getAsDouble() + by;
        if (v == Math.rint(v)) o.addProperty(key, (long) v);
        else o.addProperty(key, v);
    }

    private static JsonObject res(JsonObject a) {
        return a.getAsJsonObject(RES);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    private static double number(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Response json(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
        else o.addProperty(key, (Number) value);
        return Response.json(o);
    }
}
