/*
 * The course live classes of the backend stand-in: each class's schedule and state (not yet live,
 * live, ended) worked out from the clock, its type, stream address and chat token. Seeded from
 * stubs/backend/data/players-liveclasses.json, where a class starts a number of seconds after the
 * stand-in (re)starts.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public final class Players implements Backend.Module {
    private final Map<String, JsonObject> liveClasses = new HashMap<>();
    private final long loadedAt = System.currentTimeMillis();
    private Accounts accounts;
    private Orders orders;

    @Override
    public void register(Backend b) {
        accounts = b.module(Accounts.class);
        orders = b.module(Orders.class);
        b.seed("players-liveclasses.json").getAsJsonObject().entrySet().forEach(course -> {
            for (JsonElement c : course.getValue().getAsJsonArray()) {
                liveClasses.put(course.getKey() + "/" + c.getAsJsonObject().get("id").getAsString(), c.getAsJsonObject());
            }
        });
        b.on("GET", "/readerapi/v1/courses/([^/]+)/liveclasses/([^/]+)/get", r -> accounts.withUser(r, u -> liveClass(u, r.group(1), r.group(2))));
    }

    private Response liveClass(JsonObject user, String courseId, String itemId) {
        JsonObject c = liveClasses.get(courseId + "/" + itemId);
        if (c == null) return Response.text(404, "No such live class");
        if (!orders.isEnrolled(Accounts.id(user), courseId)) return Response.text(424, "Not enrolled");
        long start = loadedAt + c.get("startsInSeconds").getAsLong() * 1000;
        long end = start + c.get("minutes").getAsLong() * 60000;
        long now = System.currentTimeMillis();
        JsonObject resource = new JsonObject();
        resource.addProperty("galridex:title", c.get("title").getAsString());
        resource.addProperty("galridex:liveclassId", itemId);
        resource.addProperty("galridex:startTime", start);
        resource.addProperty("galridex:isLive", now >= start && now < end);
        resource.addProperty("galridex:streamEnded", now >= end);
        resource.addProperty("galridex:preClassMessage", c.get("preClassMessage").getAsString());
        resource.addProperty("galridex:postClassMessage", c.get("postClassMessage").getAsString());
        // a class of a type of its own (youtubelive) is joined at its link
        if (c.has("type")) {
            resource.addProperty("galridex:type", c.get("type").getAsString());
            resource.addProperty("galridex:link", c.get("url").getAsString());
        }
        JsonObject out = new JsonObject();
        out.add("galridex:resource", resource);
        out.addProperty("secondsTillLive", Math.max(0, (start - now) / 1000));
        out.addProperty("url", c.get("url").getAsString());
        out.addProperty("chatToken", "chat-" + Accounts.id(user) + "-" + itemId);
        return Response.json(out);
    }
}
