/*
 * The backend stand-in's organisation settings (see Backend): the configuration the app fetches at
 * its start (O2: GET /readerapi/organizations/config?domain=<org domain>, answered as
 * {"response": {...}}), the organisation's web pages (terms of use, privacy policy) and the
 * maintenance switch. Each organisation is Accounts' record (id, name, alias, terms version,
 * profile fields ...) with the settings of stubs/backend/data/organisation-settings.json on top.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Organisation implements Backend.Module {
    private final Map<String, JsonObject> settings = new LinkedHashMap<>();
    private Backend backend;
    private boolean maintenance;

    @Override
    public void register(Backend b) {
        backend = b;
        for (JsonElement e : b.seed("organisation-settings.json").getAsJsonArray()) {
            settings.put(e.getAsJsonObject().get("_id").getAsString(), e.getAsJsonObject());
        }
        b.on("GET", "/readerapi/organizations/config", this::config);
        b.on("GET", "/(termsofuse|privacypolicy)", this::page);
    }

    /** While on, the start's configuration request is answered 503 (under maintenance). */
    public synchronized void setMaintenance(boolean on) {
        maintenance = on;
    }

    /**
     * An organisation's setting, as a test or another module changes it (e.g. a newer terms version).
     * A key of Accounts' organisation record (terms version, name ...) changes that record. The
     * value is JSON text (tests pass no Gson objects: their class loader has its own Gson).
     */
    public synchronized void set(String orgId, String key, String json) {
        JsonElement value = JsonParser.parseString(json);
        JsonObject record = backend.module(Accounts.class).org(orgId);
        if (record != null && record.has(key)) {
            record.add(key, value);
        } else {
            settings.computeIfAbsent(orgId, id -> new JsonObject()).add(key, value);
        }
    }

    /** The organisation whose web domain this is, else the one the request names (Accounts' rule). */
    private JsonObject org(Request req) {
        Accounts accounts = backend.module(Accounts.class);
        String domain = req.param("domain");
        if (domain == null) domain = req.host;
        for (Map.Entry<String, JsonObject> s : settings.entrySet()) {
            JsonElement d = s.getValue().get("domain");
            if (d != null && domain != null && domain.startsWith(d.getAsString()) && accounts.org(s.getKey()) != null) {
                return accounts.org(s.getKey());
            }
        }
        return accounts.org(req);
    }

    private synchronized Response config(Request req) {
        if (maintenance) return Response.text(503, "Under maintenance");
        JsonObject org = org(req);
        JsonObject response = org.deepCopy();
        response.remove("institutes");
        JsonObject own = settings.get(Accounts.id(org));
        if (own != null) {
            for (Map.Entry<String, JsonElement> e : own.entrySet()) {
                if (!e.getKey().equals("terms") && !e.getKey().equals("privacy")) response.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("response", response);
        return Response.json(answer);
    }

    private synchronized Response page(Request req) {
        JsonObject org = org(req);
        JsonObject own = settings.getOrDefault(Accounts.id(org), new JsonObject());
        boolean terms = req.group(1).equals("termsofuse");
        String title = terms ? "Terms of Use" : "Privacy Policy";
        JsonElement text = own.get(terms ? "terms" : "privacy");
        String version = terms && org.has("termsOfUseVersion") ? " (version " + org.get("termsOfUseVersion").getAsString() + ")" : "";
        return Response.html("<html><body><h1>" + title + version + "</h1><p>"
                + (text == null ? "" : text.getAsString()) + "</p></body></html>");
    }
}
