/*
 * The backend stand-in's live sessions (see Backend): the sessions of stubs/backend/data/livesessions.json,
 * whose times are set relative to the moment the stand-in starts (so one is always live, one soon,
 * one past), who registered for which, and how to join each one's meeting. A paid session's seat
 * comes from checkout, which calls register(userId, sessionId) once the order is paid.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public final class LiveSessions implements Backend.Module {
    private final Map<String, JsonObject> sessions = new LinkedHashMap<>();
    private final Map<String, Set<String>> registrations = new LinkedHashMap<>();
    private final Map<String, Long> starts = new LinkedHashMap<>();
    private final Map<String, Long> ends = new LinkedHashMap<>();
    private Accounts accounts;
    private Backend backend;
    private int nextOrder = 1000;

    @Override
    public void register(Backend b) {
        backend = b;
        long now = System.currentTimeMillis();
        for (JsonElement e : b.seed("livesessions.json").getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject();
            String id = s.get("id").getAsString();
            long start = now + s.get("startOffsetMinutes").getAsLong() * 60_000L;
            starts.put(id, start);
            ends.put(id, start + s.get("durationMinutes").getAsLong() * 60_000L);
            Set<String> users = new HashSet<>();
            if (s.has("registered")) s.getAsJsonArray("registered").forEach(u -> users.add(u.getAsString()));
            registrations.put(id, users);
            sessions.put(id, s);
        }
        b.on("POST", "/t/api/livesession/get/all", req -> withUser(req, u -> list(req, u)));
        b.on("POST", "/t/api/public/livesession/get/all", req -> list(req, null));
        b.on("GET", "/t/api/livesession/get/([^/]+)", req -> withUser(req, u -> one(req.group(1), u)));
        b.on("GET", "/t/api/public/livesession/get/([^/]+)", req -> one(req.group(1), null));
        b.on("GET", "/t/api/livesession/([^/]+)/join", req -> withUser(req, u -> join(req.group(1), u)));
        b.on("POST", "/readerapi/bs/users/addLiveSession", req -> withUser(req, u -> addFree(req.param("liveSessionId"), u)));
    }

    /** Gives the user a seat (a paid order, or a free registration); false when the session is unknown. */
    public boolean register(String userId, String sessionId) {
        Set<String> users = registrations.get(sessionId);
        return users != null && users.add(userId);
    }

    public boolean isRegistered(String userId, String sessionId) {
        Set<String> users = registrations.get(sessionId);
        return users != null && users.contains(userId);
    }

    private Response withUser(Request req, java.util.function.Function<JsonObject, Response> then) {
        if (accounts == null) accounts = backend.module(Accounts.class);
        return accounts.withUser(req, then);
    }

    /** scheduled before the start, live until the end, then ended; expired where the seed says so. */
    String status(String id) {
        long now = System.currentTimeMillis();
        if (sessions.get(id).has("expired") && sessions.get(id).get("expired").getAsBoolean()) return "expired";
        if (now < starts.get(id)) return "scheduled";
        return now < ends.get(id) ? "live" : "ended";
    }

    private JsonObject view(String id, JsonObject user) {
        JsonObject s = sessions.get(id);
        JsonObject v = new JsonObject();
        for (String k : new String[] {"id", "title", "description", "isPaid", "price", "mrp", "currency", "batchLimit",
                "batchSize", "coverPath", "hosts", "testimonials", "outcomes"}) {
            if (s.has(k)) v.add(k, s.get(k));
        }
        v.addProperty("startTime", format(starts.get(id)));
        v.addProperty("endTime", format(ends.get(id)));
        v.addProperty("sessionStatus", status(id));
        v.addProperty("registrations", registrations.get(id).size());
        v.addProperty("userRegistered", user != null && isRegistered(Accounts.id(user), id));
        JsonObject zoom = new JsonObject();
        zoom.addProperty("recordingCompleted", s.has("recordingCompleted") && s.get("recordingCompleted").getAsBoolean()
                && !status(id).equals("scheduled") && !status(id).equals("live"));
        v.add("zoomResource", zoom);
        return v;
    }

    private Response list(Request req, JsonObject user) {
        JsonObject q = req.body.length == 0 ? new JsonObject() : req.json().getAsJsonObject();
        boolean library = "library".equals(req.param("page"));
        Boolean past = filter(q, "pastSessions");
        Boolean now = filter(q, "happeningNow");
        List<String> ids = new ArrayList<>();
        for (String id : sessions.keySet()) {
            String st = status(id);
            boolean isPast = st.equals("ended") || st.equals("expired");
            if (past != null && past != isPast) continue;
            if (now != null && now != st.equals("live")) continue;
            if (library && (user == null || !isRegistered(Accounts.id(user), id))) continue;
            ids.add(id);
        }
        JsonObject sort = q.has("sort") && q.get("sort").isJsonObject() ? q.getAsJsonObject("sort")
                : q.has("sortOrder") && q.get("sortOrder").isJsonObject() ? q.getAsJsonObject("sortOrder") : new JsonObject();
        String order = str(sort, "sortValue", str(sort, "order", "ascend"));
        ids.sort(Comparator.comparing(starts::get));
        if (order.equals("descend")) java.util.Collections.reverse(ids);
        int size = num(q, "pageSize", num(q, "size", num(q, "limit", 12)));
        int from = q.has("skip") ? num(q, "skip", 0) : num(q, "page", 0) * size;
        JsonArray data = new JsonArray();
        for (int i = from; i < Math.min(ids.size(), from + size); i++) data.add(view(ids.get(i), user));
        JsonObject a = new JsonObject();
        a.add("data", data);
        a.addProperty("total", ids.size());
        a.addProperty("hasMore", from + size < ids.size());
        return Response.json(a);
    }

    private Response one(String id, JsonObject user) {
        if (!sessions.containsKey(id)) return error(404, "No live session " + id);
        return Response.json(view(id, user));
    }

    private Response join(String id, JsonObject user) {
        if (!sessions.containsKey(id)) return error(404, "No live session " + id);
        if (!isRegistered(Accounts.id(user), id)) return error(403, "Register for this session to join it");
        if (!status(id).equals("live") && System.currentTimeMillis() < starts.get(id) - 10 * 60_000L) {
            return error(403, "The session has not started yet");
        }
        JsonObject meeting = sessions.get(id).getAsJsonObject("meeting");
        JsonObject a = new JsonObject();
        a.add("url", meeting.get("url"));
        a.add("meetingId", meeting.get("meetingId"));
        a.add("meetingPassword", meeting.get("meetingPassword"));
        a.add("sdkkey", meeting.get("sdkkey"));
        a.add("sdksecret", meeting.get("sdksecret"));
        return Response.json(a);
    }

    private Response addFree(String id, JsonObject user) {
        JsonObject a = new JsonObject();
        JsonObject s = sessions.get(String.valueOf(id));
        if (s == null) {
            a.addProperty("message", "No live session " + id);
        } else if (s.get("isPaid").getAsBoolean()) {
            a.addProperty("message", "This session is paid; buy a seat to register");
        } else if (isRegistered(Accounts.id(user), id)) {
            a.addProperty("message", "You are already registered for this session");
        } else if (s.get("batchLimit").getAsBoolean() && registrations.get(id).size() >= s.get("batchSize").getAsInt()) {
            a.addProperty("message", "The batch is full");
        } else if (status(id).equals("expired")) {
            a.addProperty("message", "Registrations for this session are closed");
        } else {
            register(Accounts.id(user), id);
            a.addProperty("ORDERID", "LS" + (nextOrder++));
        }
        return Response.json(a);
    }

    /** The value of a filter's first EQUALS condition, or null when the query has none. */
    private static Boolean filter(JsonObject q, String name) {
        if (!q.has("filters") || !q.get("filters").isJsonObject()) return null;
        JsonObject f = q.getAsJsonObject("filters");
        if (!f.has(name) || f.getAsJsonArray(name).size() == 0) return null;
        return f.getAsJsonArray(name).get(0).getAsJsonObject().get("value").getAsBoolean();
    }

    private static String format(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static int num(JsonObject o, String key, int fallback) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsInt() : fallback;
    }

    private static String str(JsonObject o, String key, String fallback) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : fallback;
    }

    private static Response error(int status, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("message", message);
        return Response.json(status, e);
    }
}
