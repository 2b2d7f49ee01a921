/*
 * The backend stand-in's community chat (see Backend): groups and their channels, messages and
 * replies, reactions, members and mentions, report reasons, reports of messages and users (a
 * reported user is blocked for the reporter), recent files, link previews, uploads, read marks,
 * suggested messages and audio rooms, under /readerapi/community/. Messages and reactions also come and go over the
 * community socket (CommunitySocket), which this module answers. Seeded from
 * stubs/backend/data/community-seed.json; all state is kept in memory.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class Community implements Backend.Module {
    private static final String C = "/readerapi/community/";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final int PAGE = 15;

    private final List<JsonObject> groups = new ArrayList<>();
    private final Map<String, JsonObject> channels = new LinkedHashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final List<JsonObject> reactions = new ArrayList<>();
    private JsonObject reasons;
    private final Map<String, Map<String, Instant>> lastRead = new HashMap<>();
    private final Map<String, Set<String>> blocked = new HashMap<>();
    /** Reports made, newest last: {type: message|user, by, channel, target, reasonUuids}. */
    public final List<JsonObject> reports = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** Open audio rooms by channel. */
    private final Map<String, JsonObject> rooms = new HashMap<>();
    private Instant clock = Instant.EPOCH;
    private Accounts accounts;

    @Override
    public void register(Backend b) {
        accounts = b.module(Accounts.class);
        JsonObject seed = b.seed("community-seed.json").getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            groups.add(g);
            for (JsonElement c : g.getAsJsonArray("channels")) {
                c.getAsJsonObject().addProperty("groupId", g.get("id").getAsString());
                channels.put(c.getAsJsonObject().get("id").getAsString(), c.getAsJsonObject());
            }
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            if (e.getAsJsonObject().has("files")) e.getAsJsonObject().getAsJsonArray("files").forEach(f -> f.getAsJsonObject()
                    .addProperty("url", "https://reader-servers.example" + C + "files/" + str(f.getAsJsonObject(), "bucketKey")));
            messages.add(e.getAsJsonObject());
        }
        seed.getAsJsonArray("reactions").forEach(e -> reactions.add(e.getAsJsonObject()));
        reasons = seed.getAsJsonObject("reportReasons");

        b.on("GET", C + "groups", r -> as(r, u -> Response.json(groupsOf(u))));
        b.on("GET", C + "groups/([^/]+)/channels", r -> as(r, u -> Response.json(channelsOf(u, group(r.group(1))))));
        b.on("GET", C + "blocked-users", r -> as(r, this::blockedUsers));
        b.on("GET", C + "report-reasons", r -> as(r, u -> ugc(reasons.getAsJsonArray("user".equals(r.param("type")) ? "user" : "message"), null)));
        b.on("POST", C + "link-previews", r -> as(r, u -> linkPreviews(r.json().getAsJsonObject().getAsJsonArray("urls"))));
        b.on("POST", C + "uploads", r -> as(r, u -> upload(r)));
        b.on("GET", C + "files/(.+)", this::file);
        b.on("GET", C + "channels/([^/]+)/files", r -> as(r, u -> recentFiles(r.group(1))));
        b.on("GET", C + "([^/]+)/channels", r -> as(r, u -> {
            JsonObject list = new JsonObject();
            JsonArray all = new JsonArray();
            groupsOf(u).getAsJsonArray("groups").forEach(g -> all.addAll(g.getAsJsonObject().getAsJsonArray("channels")));
            list.add("channels", all);
            return Response.json(list);
        }));
        // A channel's calls name its group first; screens that don't know the group leave it out.
        String ch = C + "(?:([^/]+)/)?channels/([^/]+)";
        b.on("GET", ch, r -> as(r, u -> channelOr404(u, r.group(2))));
        b.on("GET", ch + "/messages", r -> as(r, u -> page(u, r.group(2), null, r.param("cursor"), PAGE)));
        b.on("GET", ch + "/messages/([^/]+)/replies", r -> as(r, u -> page(u, r.group(2), r.group(3), r.param("cursor"),
                r.param("limit") == null ? PAGE : Integer.parseInt(r.param("limit")))));
        b.on("GET", ch + "/members", r -> as(r, u -> members(r.group(2), r)));
        b.on("GET", ch + "/mentions", r -> as(r, u -> mentions(r.group(2), r.param("query"))));
        b.on("GET", ch + "/suggestions", r -> as(r, u -> suggestions(r.group(2), r.param("query"))));
        b.on("POST", ch + "/read", r -> as(r, u -> {
            lastRead.computeIfAbsent(Accounts.id(u), k -> new HashMap<>()).put(r.group(2), now());
            return channelOr404(u, r.group(2));
        }));
        b.on("POST", ch + "/messages/([^/]+)/report", r -> as(r, u -> report(u, "message", r.group(2), r.group(3), r)));
        b.on("POST", ch + "/report-user", r -> as(r, u -> report(u, "user", r.group(2),
                str(r.json().getAsJsonObject(), "userUuid"), r)));
        b.on("POST", ch + "/audio-room", r -> as(r, u -> joinRoom(u, r.group(2))));
        b.on("POST", ch + "/audio-room/end", r -> as(r, u -> endRoom(u, r.group(2))));
        CommunitySocket.serve(this);
    }

    Accounts accounts() {
        return accounts;
    }

    private synchronized Response as(Request r, java.util.function.Function<JsonObject, Response> then) {
        return accounts.withUser(r, then);
    }

    // ---- groups and channels ----

    private JsonObject group(String id) {
        return groups.stream().filter(g -> g.get("id").getAsString().equals(id)).findFirst().orElse(null);
    }

    private static boolean has(JsonObject o, String array, String value) {
        return o.has(array) && o.getAsJsonArray(array).contains(new JsonPrimitive(value));
    }

    private JsonObject groupsOf(JsonObject u) {
        JsonArray list = new JsonArray();
        for (JsonObject g : groups) {
            if (!has(g, "members", Accounts.id(u))) continue;
            JsonObject out = new JsonObject();
            for (String k : new String[] {"id", "entityUuid", "name", "type", "status"}) out.add(k, g.get(k));
            out.add("channels", channelsOf(u, g));
            list.add(out);
        }
        JsonObject res = new JsonObject();
        res.add("groups", list);
        return res;
    }

    private JsonArray channelsOf(JsonObject u, JsonObject g) {
        JsonArray list = new JsonArray();
        if (g != null && has(g, "members", Accounts.id(u))) {
            g.getAsJsonArray("channels").forEach(c -> list.add(channel(u, c.getAsJsonObject())));
        }
        return list;
    }

    /** A channel as the user sees it: membership, role, unread messages and mentions since the last read mark. */
    private JsonObject channel(JsonObject u, JsonObject c) {
        String id = c.get("id").getAsString();
        JsonObject g = group(c.get("groupId").getAsString());
        JsonObject out = c.deepCopy();
        out.addProperty("uuid", id);
        out.addProperty("communityId", g.get("id").getAsString());
        out.addProperty("isMember", has(g, "members", Accounts.id(u)));
        out.addProperty("role", has(g, "admins", Accounts.id(u)) ? "admin" : "member");
        out.addProperty("audioRoomActive", rooms.containsKey(id));
        Instant since = lastRead.getOrDefault(Accounts.id(u), Map.of()).getOrDefault(id, Instant.EPOCH);
        List<JsonObject> unread = messages.stream().filter(m -> id.equals(str(m, "channel")) && !m.has("parentUuid")
                && !Accounts.id(u).equals(str(m, "user")) && Instant.parse(str(m, "createdAt")).isAfter(since)).collect(Collectors.toList());
        out.addProperty("unreadCount", unread.size());
        out.addProperty("mentionCount", unread.stream().filter(m -> has(m, "mentions", Accounts.id(u))).count());
        return out;
    }

    private Response channelOr404(JsonObject u, String id) {
        JsonObject c = channels.get(id);
        return c == null ? Response.text(404, "no channel " + id) : Response.json(channel(u, c));
    }

    // ---- messages ----

    synchronized Instant now() {
        Instant t = Instant.now().truncatedTo(java.time.temporal.ChronoUnit.MILLIS); // stamps keep milliseconds
        clock = t.isAfter(clock) ? t : clock.plusMillis(1);
        return clock;
    }

    /** A page of a channel's messages (or of a thread's replies), newest first, older than the cursor. */
    private Response page(JsonObject u, String channel, String thread, String cursor, int limit) {
        Instant before = cursor == null || cursor.isEmpty() ? Instant.MAX : Instant.parse(cursor);
        List<JsonObject> list = messages.stream()
                .filter(m -> channel.equals(str(m, "channel")) && (thread == null ? !m.has("parentUuid") : thread.equals(str(m, "parentUuid"))))
                .sorted(Comparator.comparing((JsonObject m) -> Instant.parse(str(m, "createdAt"))).reversed())
                .collect(Collectors.toList());
        JsonObject res = new JsonObject();
        res.addProperty("totalCount", list.size());
        JsonArray page = new JsonArray();
        list.stream().filter(m -> Instant.parse(str(m, "createdAt")).isBefore(before)).limit(limit).forEach(m -> page.add(message(m)));
        res.add("messages", page);
        if (thread != null) {
            messages.stream().filter(m -> thread.equals(str(m, "uuid"))).findFirst().ifPresent(p -> res.add("parentMessage", message(p)));
        }
        return Response.json(res);
    }

    /** A message as the app reads it (Message2). */
    JsonObject message(JsonObject m) {
        JsonObject out = new JsonObject();
        String uuid = str(m, "uuid");
        out.addProperty("uuid", uuid);
        out.addProperty("text", str(m, "text"));
        out.addProperty("createdAt", str(m, "createdAt"));
        out.add("user", member(str(m, "user")));
        JsonObject channel = new JsonObject();
        channel.addProperty("id", str(m, "channel"));
        out.add("channel", channel);
        if (m.has("parentUuid")) out.addProperty("parentUuid", str(m, "parentUuid"));
        JsonArray rs = new JsonArray();
        reactions.stream().filter(r -> uuid.equals(str(r, "message"))).forEach(r -> rs.add(reaction(r, true)));
        out.add("reactions", rs);
        List<JsonObject> replies = messages.stream().filter(r -> uuid.equals(str(r, "parentUuid"))).collect(Collectors.toList());
        out.addProperty("replyCount", replies.size());
        if (!replies.isEmpty()) out.add("latestReplyUser", member(str(replies.get(replies.size() - 1), "user")));
        out.addProperty("isReplyEnabled", !m.has("allowReplies") || m.get("allowReplies").getAsBoolean());
        JsonObject c = channels.get(str(m, "channel"));
        out.addProperty("threadEnabled", c != null && c.get("threadEnabled").getAsBoolean());
        JsonArray mentions = new JsonArray();
        if (m.has("mentions")) m.getAsJsonArray("mentions").forEach(id -> mentions.add(member(id.getAsString())));
        out.add("mentions", mentions);
        JsonObject metadata = new JsonObject();
        metadata.add("files", m.has("files") ? m.get("files") : new JsonArray());
        metadata.add("links", m.has("links") ? m.get("links") : new JsonArray());
        out.add("metadata", metadata);
        return out;
    }

    /** A user as the community names them (Mention); the community member uuid is the user id. */
    JsonObject member(String id) {
        JsonObject u = accounts.user(id);
        JsonObject out = new JsonObject();
        out.addProperty("uuid", id);
        out.addProperty("userId", id);
        String name = u == null ? "" : str(u, "fname");
        out.addProperty("name", name);
        out.addProperty("firstName", name.contains(" ") ? name.substring(0, name.indexOf(' ')) : name);
        out.addProperty("lastName", name.contains(" ") ? name.substring(name.indexOf(' ') + 1) : "");
        out.addProperty("username", u == null ? id : str(u, "email"));
        boolean admin = groups.stream().anyMatch(g -> has(g, "admins", id));
        out.addProperty("role", admin ? 1 : 0);
        out.addProperty("avatarColor", "#" + Integer.toHexString(0x800000 | (id.hashCode() & 0x7F7F7F)));
        return out;
    }

    private JsonObject reaction(JsonObject r, boolean added) {
        JsonObject out = new JsonObject();
        out.addProperty("uuid", str(r, "uuid"));
        out.addProperty("emojiName", str(r, "emojiName"));
        out.addProperty("unicode", str(r, "unicode"));
        out.addProperty("messageUuid", str(r, "message"));
        JsonObject m = find(str(r, "message"));
        if (m != null) out.addProperty("channelUuid", str(m, "channel"));
        out.add("user", member(str(r, "user")));
        out.addProperty("isAdded", added);
        return out;
    }

    private JsonObject find(String uuid) {
        return messages.stream().filter(m -> uuid != null && uuid.equals(str(m, "uuid"))).findFirst().orElse(null);
    }

    // ---- what comes over the socket ----

    /** SEND_MESSAGE from a member of the channel's group: stored, then answered as MESSAGE_SENT to everyone. */
    synchronized JsonObject send(String user, JsonObject data) {
        JsonObject c = channels.get(str(data, "channelUuid"));
        if (c == null || accounts.user(user) == null || !has(group(c.get("groupId").getAsString()), "members", user)) return null;
        boolean admin = has(group(c.get("groupId").getAsString()), "admins", user);
        String parent = str(data, "rootMessageUuid");
        if (parent == null && !c.get("isMessagingAllowed").getAsBoolean() && !admin) return null;
        JsonObject m = new JsonObject();
        m.addProperty("uuid", UUID.randomUUID().toString());
        m.addProperty("channel", c.get("id").getAsString());
        m.addProperty("user", user);
        m.addProperty("text", str(data, "message") == null ? "" : str(data, "message"));
        m.addProperty("createdAt", STAMP.format(now()));
        if (parent != null) m.addProperty("parentUuid", parent);
        JsonArray mentions = new JsonArray();
        if (data.has("mentions")) {
            for (JsonElement e : data.getAsJsonArray("mentions")) {
                if ("channel".equals(e.getAsString())) group(c.get("groupId").getAsString()).getAsJsonArray("members").forEach(mentions::add);
                else mentions.add(e);
            }
        }
        m.add("mentions", mentions);
        JsonObject metadata = data.has("metadata") ? data.getAsJsonObject("metadata") : new JsonObject();
        if (metadata.has("files")) {
            JsonArray fs = metadata.getAsJsonArray("files");
            for (JsonElement f : fs) {
                JsonObject file = f.getAsJsonObject();
                file.addProperty("uuid", UUID.randomUUID().toString());
                file.addProperty("url", "https://reader-servers.example" + C + "files/" + str(file, "bucketKey"));
                file.addProperty("createdAt", str(m, "createdAt"));
            }
            m.add("files", fs);
        }
        if (metadata.has("links")) {
            JsonArray urls = new JsonArray();
            metadata.getAsJsonArray("links").forEach(l -> urls.add(l.getAsJsonObject().get("url")));
            m.add("links", previews(urls));
        }
        messages.add(m);
        return message(m);
    }

    /** SEND_REACTION: the user's reaction on a message they can see, answered as REACTION_SENT. */
    synchronized JsonObject react(String user, JsonObject data) {
        JsonObject m = find(str(data, "messageUuid"));
        if (m == null || accounts.user(user) == null) return null;
        JsonObject r = new JsonObject();
        r.addProperty("uuid", UUID.randomUUID().toString());
        r.addProperty("message", str(m, "uuid"));
        r.addProperty("user", user);
        r.addProperty("emojiName", str(data, "emojiName"));
        r.addProperty("unicode", str(data, "unicode"));
        reactions.add(r);
        return reaction(r, true);
    }

    /** DELETE_REACTION: only the user's own reaction goes; answered as REACTION_DELETED. */
    synchronized JsonObject unreact(String user, JsonObject data) {
        JsonObject r = reactions.stream().filter(x -> str(x, "uuid").equals(str(data, "reactionUuid"))).findFirst().orElse(null);
        if (r == null || !user.equals(str(r, "user"))) return null;
        reactions.remove(r);
        JsonObject out = reaction(r, false);
        out.addProperty("reactionUuid", str(r, "uuid"));
        return out;
    }

    // ---- members, mentions, blocks, reports ----

    private Response members(String channel, Request r) {
        JsonObject c = channels.get(channel);
        if (c == null) return Response.text(404, "no channel " + channel);
        List<String> ids = new ArrayList<>();
        group(c.get("groupId").getAsString()).getAsJsonArray("members").forEach(e -> ids.add(e.getAsString()));
        int size = r.param("pageSize") == null ? 20 : Integer.parseInt(r.param("pageSize"));
        int from = (r.param("page") == null ? 0 : Integer.parseInt(r.param("page")) - 1) * size;
        JsonArray results = new JsonArray();
        ids.stream().skip(Math.max(from, 0)).limit(size).forEach(id -> {
            JsonObject d = new JsonObject();
            d.add("member", member(id));
            results.add(d);
        });
        JsonObject res = new JsonObject();
        res.addProperty("count", ids.size());
        res.add("results", results);
        return Response.json(res);
    }

    private Response mentions(String channel, String query) {
        JsonObject c = channels.get(channel);
        JsonArray list = new JsonArray();
        if (c == null) return Response.json(list);
        String q = query == null ? "" : query.toLowerCase();
        group(c.get("groupId").getAsString()).getAsJsonArray("members").forEach(e -> {
            JsonObject m = member(e.getAsString());
            if (str(m, "name").toLowerCase().contains(q)) list.add(m);
        });
        return Response.json(list);
    }

    /** The channel's suggested messages that hold the query (all of them for none). */
    private Response suggestions(String channel, String query) {
        JsonObject c = channels.get(channel);
        if (c == null) return Response.text(404, "no channel " + channel);
        JsonArray list = new JsonArray();
        String q = query == null ? "" : query.toLowerCase();
        if (c.has("suggestions")) c.getAsJsonArray("suggestions").forEach(e -> { if (e.getAsString().toLowerCase().contains(q)) list.add(e); });
        JsonObject res = new JsonObject();
        res.add("suggestions", list);
        return Response.json(res);
    }

    private Response blockedUsers(JsonObject u) {
        JsonArray list = new JsonArray();
        blocked.getOrDefault(Accounts.id(u), Set.of()).forEach(id -> list.add(member(id)));
        JsonObject res = new JsonObject();
        res.addProperty("count", list.size());
        res.add("results", list);
        return Response.json(res);
    }

    /** A report needs at least one known reason; a reported user is blocked for the reporter. */
    private Response report(JsonObject u, String type, String channel, String target, Request r) {
        JsonObject body = r.json().getAsJsonObject();
        JsonArray given = body.has("reasonUuids") ? body.getAsJsonArray("reasonUuids") : new JsonArray();
        Set<String> known = new HashSet<>();
        reasons.getAsJsonArray(type).forEach(e -> known.add(str(e.getAsJsonObject(), "uuid")));
        if (given.isEmpty() || !given.asList().stream().allMatch(e -> known.contains(e.getAsString()))) {
            return Response.json(400, error("Please select reasons"));
        }
        if (target == null || (type.equals("user") && accounts.user(target) == null)) return Response.json(404, error("No such " + type));
        JsonObject report = new JsonObject();
        report.addProperty("type", type);
        report.addProperty("by", Accounts.id(u));
        report.addProperty("channel", channel);
        report.addProperty("target", target);
        report.add("reasonUuids", given);
        reports.add(report);
        if (type.equals("user")) blocked.computeIfAbsent(Accounts.id(u), k -> new HashSet<>()).add(target);
        return ugc(null, true);
    }

    private static JsonObject error(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("success", false);
        e.addProperty("message", message);
        return e;
    }

    private static Response ugc(JsonArray results, Boolean success) {
        JsonObject res = new JsonObject();
        if (results != null) {
            res.addProperty("count", results.size());
            res.add("results", results);
        }
        if (success != null) res.addProperty("success", success);
        return Response.json(res);
    }

    // ---- files and link previews ----

    private Response recentFiles(String channel) {
        JsonArray list = new JsonArray();
        for (int i = messages.size() - 1; i >= 0; i--) {
            JsonObject m = messages.get(i);
            if (channel.equals(str(m, "channel")) && m.has("files")) list.addAll(m.getAsJsonArray("files"));
        }
        JsonObject res = new JsonObject();
        res.addProperty("count", list.size());
        res.add("results", list);
        return Response.json(res);
    }

    /** Multipart upload: each file part is kept under a new bucket key and answered as an asset. */
    private Response upload(Request r) {
        String type = r.header("content-type");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!bm.find()) return Response.text(400, "multipart body expected");
        byte[] body = r.body;
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + bm.group(1);
        JsonArray assets = new JsonArray();
        int at = raw.indexOf(boundary);
        while (at >= 0) {
            int head = at + boundary.length() + 2;
            int end = raw.indexOf(boundary, head);
            if (end < 0) break;
            int split = raw.indexOf("\r\n\r\n", head);
            if (split > 0 && split < end) {
                String headers = raw.substring(head, split);
                Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (fm.find()) {
                    byte[] data = java.util.Arrays.copyOfRange(body, split + 4, end - 2);
                    String key = UUID.randomUUID() + "/" + fm.group(1);
                    files.put(key, data);
                    JsonObject a = new JsonObject();
                    a.addProperty("bucketKey", key);
                    a.addProperty("title", fm.group(1));
                    a.addProperty("size", String.valueOf(data.length));
                    a.addProperty("type", kind(fm.group(1)));
                    a.addProperty("url", "https://reader-servers.example" + C + "files/" + key);
                    assets.add(a);
                }
            }
            at = end;
        }
        JsonObject res = new JsonObject();
        res.add("assets", assets);
        return Response.json(res);
    }

    private static String kind(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (ext.matches("jpe?g|png|gif|webp|bmp")) return "image";
        if (ext.matches("mp4|3gp|mkv|webm|mov")) return "video";
        if (ext.matches("mp3|m4a|aac|wav|ogg|amr|opus")) return "audio";
        return ext;
    }

    private synchronized Response file(Request r) {
        byte[] data = files.get(r.group(1));
        return data == null ? Response.text(404, "no file") : Response.text(new String(data, StandardCharsets.ISO_8859_1));
    }

    private Response linkPreviews(JsonArray urls) {
        return Response.json(previews(urls));
    }

    /** Each url's page, fetched and read for its title, description, image and icon; a page that can't be had is not valid. */
    private static JsonArray previews(JsonArray urls) {
        JsonArray list = new JsonArray();
        for (JsonElement e : urls) {
            String url = e.getAsString();
            JsonObject p = new JsonObject();
            p.addProperty("url", url);
            p.addProperty("isValid", false);
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setConnectTimeout(3000);
                con.setReadTimeout(3000);
                if (con.getResponseCode() == 200) {
                    String html;
                    try (InputStream in = con.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                        in.transferTo(out);
                        html = out.toString(StandardCharsets.UTF_8);
                    }
                    String title = meta(html, "og:title", "<title>([^<]*)</title>");
                    p.addProperty("isValid", title != null);
                    p.addProperty("title", title);
                    p.addProperty("description", meta(html, "og:description", "<meta name=\"description\" content=\"([^\"]*)\""));
                    p.addProperty("siteName", meta(html, "og:site_name", null) != null ? meta(html, "og:site_name", null) : new URL(url).getHost());
                    JsonArray images = new JsonArray();
                    String image = meta(html, "og:image", null);
                    if (image != null) images.add(image);
                    p.add("images", images);
                    JsonArray icons = new JsonArray();
                    Matcher icon = Pattern.compile("<link rel=\"(?:shortcut )?icon\" href=\"([^\"]*)\"").matcher(html);
                    if (icon.find()) icons.add(new URL(new URL(url), icon.group(1)).toString());
                    p.add("icons", icons);
                }
            } catch (Exception ignored) {
                // an unreachable page stays not valid
            }
            list.add(p);
        }
        return list;
    }

    private static String meta(String html, String property, String fallback) {
        Matcher m = Pattern.compile("<meta property=\"" + Pattern.quote(property) + "\" content=\"([^\"]*)\"").matcher(html);
        if (m.find()) return m.group(1);
        if (fallback == null) return null;
        m = Pattern.compile(fallback).matcher(html);
        return m.find() ? m.group(1) : null;
    }

    // ---- audio rooms ----

    /**
     * Joins the channel's room; an admin of its group starts it when none is open. The token is the
     * media grant (base64 JSON): the member's identity, whether they may speak (the group's admins),
     * their member record as metadata, and those already in the room.
     */
    private Response joinRoom(JsonObject u, String channel) {
        JsonObject c = channels.get(channel);
        if (c == null) return Response.text(404, "no channel " + channel);
        JsonObject room = rooms.get(channel);
        JsonObject g = group(c.get("groupId").getAsString());
        if (room == null) {
            if (!has(g, "admins", Accounts.id(u))) return Response.text(403, "No audio room is live");
            room = new JsonObject();
            room.addProperty("title", "#" + c.get("title").getAsString());
            room.addProperty("roomSessionUuid", UUID.randomUUID().toString());
            room.add("createdBy", member(Accounts.id(u)));
            room.add("participants", new JsonArray());
            rooms.put(channel, room);
        }
        JsonArray inRoom = room.getAsJsonArray("participants");
        JsonObject grant = grant(g, Accounts.id(u));
        JsonArray others = new JsonArray();
        inRoom.forEach(p -> { if (!p.getAsString().equals(Accounts.id(u))) others.add(grant(g, p.getAsString())); });
        grant.add("participants", others);
        if (!inRoom.contains(new JsonPrimitive(Accounts.id(u)))) inRoom.add(Accounts.id(u));
        JsonObject out = room.deepCopy();
        out.remove("participants");
        out.addProperty("token", java.util.Base64.getEncoder().encodeToString(grant.toString().getBytes(StandardCharsets.UTF_8)));
        return Response.json(out);
    }

    private JsonObject grant(JsonObject g, String id) {
        JsonObject grant = new JsonObject();
        grant.addProperty("identity", id);
        grant.addProperty("canSpeak", has(g, "admins", id));
        JsonObject metadata = new JsonObject();
        metadata.add("userInfo", member(id));
        grant.addProperty("metadata", metadata.toString());
        return grant;
    }

    /** Ends the room (its creator or an admin); everyone on the socket hears AUDIO_ROOM_ENDED. */
    private Response endRoom(JsonObject u, String channel) {
        JsonObject room = rooms.get(channel);
        if (room == null) return Response.text(404, "No audio room is live");
        if (!has(group(channels.get(channel).get("groupId").getAsString()), "admins", Accounts.id(u))) return Response.text(403, "Only an admin can end the room");
        rooms.remove(channel);
        JsonObject ended = new JsonObject();
        ended.addProperty("channelUuid", channel);
        ended.addProperty("roomSessionUuid", str(room, "roomSessionUuid"));
        CommunitySocket.broadcast("audio_room_ended", channel, ended);
        return Response.json(room);
    }

    static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }
}
