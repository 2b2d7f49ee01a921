/*
 * The backend stand-in's accounts (see Backend): organisations, users, sessions and one-time codes,
 * seeded from stubs/backend/data/accounts-*.json. Other modules find the user of a request with
 * user(req) (userId + authToken fields, or the Authorization header's microservice token) and its
 * organisation with org(req). Codes that the real server would send by SMS or e-mail are put in
 * `outbox` instead.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Accounts implements Backend.Module {
    public static final String AUTH_MISMATCH = "Auth token do not match";

    private final Map<String, JsonObject> orgs = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> authTokens = new HashMap<>();
    private final Map<String, String> microTokens = new HashMap<>();
    private final Map<String, String> ssoTokens = new HashMap<>();
    /** One-time codes by what they were sent to: "phone:+91…", "email:<login e-mail>", "verify:<userId>". */
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> phonesPassed = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** What the server would have sent by SMS or e-mail: {to, text, code}. */
    public final List<JsonObject> outbox = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUser = 100;
    private Backend backend;

    @Override
    public void register(Backend b) {
        backend = b;
        for (JsonElement e : b.seed("accounts-orgs.json").getAsJsonArray()) {
            orgs.put(e.getAsJsonObject().get("_id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : b.seed("accounts-users.json").getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            u.addProperty("loginToken", token());
            users.put(u.get("_id").getAsString(), u);
        }
        b.on("POST", "/readerapi/login", this::login);
        b.on("GET", "/readerapi/user/getById", req -> withUser(req, u -> Response.json(view(u))));
        b.on("GET", "/readerapi/user/get", req -> withUser(req, u -> {
            JsonObject found = byLogin(org(req), req.param("email"));
            return found == null ? Response.text(404, "User not found") : Response.json(view(found));
        }));
        b.on("GET", "/readerapi/user/getByRefercode", this::byReferCode);
        b.on("POST", "/readerapi/users", this::signUp);
        b.on("POST", "/readerapi/users/resetPassword/v[12]", this::resetPassword);
        b.on("POST", "/readerapi/signup/mobile/sendotp", req -> Response.json(sendPhoneCode(req.param("phone"))));
        b.on("GET", "/readerapi/webhook/user/validate/send/otp", this::sendLoginPhoneCode);
        b.on("POST", "/readerapi/webhook/login/otp/validate", this::validatePhoneCode);
        b.on("POST", "/readerapi/users/sendEmailOtp", this::sendEmailCode);
        b.on("POST", "/readerapi/users/verifyEmailOtp", this::loginWithEmailCode);
        b.on("POST", "/readerapi/users/emailVerify/sendEmail", req -> withUser(req, u -> sendVerifyCode(u, req)));
        b.on("POST", "/readerapi/users/emailVerify/verifyCode", req -> withUser(req, u -> verifyEmail(u, req)));
        b.on("GET", "/readerapi/bs/organizations/([^/]+)/institutes/list", this::institutes);
        b.on("POST", "/readerapi/users/([^/]+)/logout", req -> withUser(req, u -> {
            authTokens.values().remove(id(u));
            microTokens.values().remove(id(u));
            return Response.text("");
        }));
        b.on("POST", "/readerapi/users/([^/]+)/profile", req -> withUser(req, u -> updateProfile(u, req)));
        b.on("POST", "/readerapi/users/([^/]+)/changePassword", req -> withUser(req, u -> changePassword(u, req)));
        b.on("POST", "/readerapi/users/([^/]+)/deleteOwnProfile", req -> withUser(req, u -> {
            users.remove(id(u));
            authTokens.values().remove(id(u));
            microTokens.values().remove(id(u));
            return Response.text("");
        }));
        b.on("POST", "/readerapi/users/giveConsent", req -> withUser(req, u -> {
            u.addProperty("termsOfUseVersion", org(req).get("termsOfUseVersion").getAsInt());
            return Response.text("");
        }));
        b.on("POST", "/readerapi/users/([^/]+)/uploadpic", req -> withUser(req, u -> {
            files.put("pic:" + id(u), upload(req));
            u.addProperty("profilePicVersion", u.get("profilePicVersion").getAsInt() + 1);
            return Response.text("");
        }));
        b.on("POST", "/readerapi/(?:users/([^/]+)/uploadField|myprofile/upload/([^/]+))", this::uploadField);
        b.on("GET", "/readerapi/users/wishlist/get", req -> withUser(req, u -> {
            JsonObject a = new JsonObject();
            a.add("data", u.has("wishlist") ? u.get("wishlist") : new JsonArray());
            return Response.json(a);
        }));
        b.on("GET", "/t/api/public/v3/org/([^/]+)", this::orgByCode);
        b.on("GET", "/sso/login", req -> Response.html(ssoPage(req.param("returnurl"), "")));
        b.on("POST", "/sso/login", this::ssoSignIn);
    }

    // ---- lookups other modules use ----

    /** The user a request signs in as (userId + authToken, or Authorization: the microservice token), or null. */
    public JsonObject user(Request req) {
        String userId = req.param("userId");
        String token = req.param("authToken");
        if (userId != null && token != null && userId.equals(authTokens.get(token))) return users.get(userId);
        return userByToken(req.header("Authorization"));
    }

    /** The user of a bearer token ("Bearer <token>" or "<token>": microservice or community token), or null. */
    public JsonObject userByToken(String bearer) {
        if (bearer == null) return null;
        String id = microTokens.get(bearer.replaceFirst("^Bearer ", "").trim());
        return id == null ? null : users.get(id);
    }

    /** Answers with AUTH_MISMATCH (401) unless the request carries a live session. */
    public Response withUser(Request req, java.util.function.Function<JsonObject, Response> then) {
        JsonObject u = user(req);
        return u == null ? Response.text(401, AUTH_MISMATCH) : then.apply(u);
    }

    public JsonObject user(String id) {
        return users.get(id);
    }

    /** The organisation a request is for: its orgId, else its user's, else the first one. */
    public JsonObject org(Request req) {
        JsonObject o = orgs.get(String.valueOf(req.param("orgId")));
        if (o == null) {
            JsonObject u = user(req);
            o = u == null ? null : orgs.get(u.get("orgId").getAsString());
        }
        return o != null ? o : orgs.values().iterator().next();
    }

    public JsonObject org(String id) {
        return orgs.get(id);
    }

    /** The newest code sent to a phone ("phone:+91…") or an address ("email:demo-a@b.c", "verify:<userId>"). */
    public String code(String to) {
        return codes.get(to);
    }

    /** The code or password last mailed to an address or phone (a test reads its "inbox" here), or null. */
    public String lastMailedTo(String to) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).get("to").getAsString().equals(to)) return outbox.get(i).get("code").getAsString();
        }
        return null;
    }

    /** Sets an organisation's setting (a JSON value) as its administrator would. */
    public void setOrgSetting(String orgId, String key, String json) {
        backend.module(Organisation.class).set(orgId, key, json);
    }

    /** A user's field as JSON text ("null" when unset), for other modules and tests outside the app's class loader. */
    public String userField(String id, String key) {
        JsonObject u = users.get(id);
        return u == null || !u.has(key) ? "null" : u.get(key).toString();
    }

    public static String id(JsonObject o) {
        return o.get("_id").getAsString();
    }

    /**
     * The account a visitor's paid order goes to (Orders): the organisation's user with the buyer's
     * e-mail, else a new one with a password made for it (only then in the answer's "password").
     * Null without an e-mail.
     */
    public JsonObject buyer(String orgId, String email, String name, String phone) {
        JsonObject org = orgs.getOrDefault(orgId, orgs.values().iterator().next());
        if (email == null || !email.contains("@")) return null;
        JsonObject u = byLogin(org, email);
        if (u != null) return view(u);
        JsonObject data = new JsonObject();
        data.addProperty("email", email);
        data.addProperty("fname", str(name));
        data.addProperty("phone", str(phone));
        data.addProperty("password", token().substring(0, 8));
        return create(org, data).deepCopy();
    }

    // ---- sign-in ----

    private Response login(Request req) {
        JsonObject org = org(req);
        String group = str(req.param("group"));
        String email = req.param("email");
        JsonObject u;
        if (group.equals("SSOTOKEN")) {
            // the app sends the SSO token, or the e-mail of the user the token was issued to
            u = users.get(ssoTokens.get(str(email)));
            JsonObject byEmail = u == null ? byLogin(org, email) : null;
            if (byEmail != null && ssoTokens.values().remove(id(byEmail))) u = byEmail;
            if (u == null) return refuse(100, "", "The sign-in link has expired, please sign in again");
        } else if (group.equals("otp")) {
            String phone = str(req.param("phone"));
            List<JsonObject> found = byPhone(org, phone);
            if (email != null && !email.isEmpty()) found.removeIf(x -> !sameLogin(org, x, email));
            u = found.size() == 1 ? found.get(0) : null;
            boolean passed = phonesPassed.contains(phone)
                    || (u != null && u.get("loginToken").getAsString().equals(req.param("loginToken")));
            if (u == null || !passed) return refuse(101, "otp", "Verify your phone number with the code first");
            phonesPassed.remove(phone);
        } else if (group.equals("google") || group.equals("fb")) {
            String socialEmail = socialEmail(group, req);
            if (socialEmail == null) return refuse(100, group, "The " + group + " sign-in could not be verified");
            u = byLogin(org, socialEmail);
            if (u == null) {
                JsonObject fresh = new JsonObject();
                fresh.addProperty("newAccount", true);
                fresh.addProperty("email", socialEmail);
                fresh.addProperty("fname", str(req.param("fname")));
                return Response.json(fresh);
            }
        } else {
            u = byLogin(org, email);
            if (u == null) return refuse(101, "", "No account exists with " + str(email).replaceFirst("^" + alias(org) + "-", ""));
            String pubId = req.param("pubId");
            if (pubId != null && !pubId.equals(str(u, "pubId"))) return refuse(102, "", "This account does not belong to the chosen institute");
            String password = req.param("password");
            String loginToken = req.param("loginToken");
            if (password == null && loginToken != null && loginToken.equals(u.get("loginToken").getAsString())) {
                // a login token stands for the password
            } else if (!u.has("password")) {
                return refuse(100, str(u, "type"), "Please sign in with the code sent to your e-mail");
            } else if (!u.get("password").getAsString().equals(password)) {
                return refuse(100, "", "Wrong password");
            }
        }
        return Response.json(session(org, u));
    }

    private JsonObject session(JsonObject org, JsonObject u) {
        String authToken = token();
        String micro = token();
        authTokens.put(authToken, id(u));
        microTokens.put(micro, id(u));
        JsonObject s = new JsonObject();
        s.addProperty("_id", id(org));
        s.addProperty("userId", id(u));
        s.addProperty("authToken", authToken);
        s.addProperty("microserviceAuthToken", micro);
        String community = token();
        microTokens.put(community, id(u));
        s.addProperty("communityToken", community);
        s.addProperty("userEmail", str(u, "email"));
        s.addProperty("email", str(u, "email"));
        s.addProperty("fname", str(u, "fname"));
        s.addProperty("phone", str(u, "phone"));
        s.addProperty("languageCode", str(org, "defaultLang"));
        s.addProperty("newAccount", false);
        return s;
    }

    private Response refuse(int code, String type, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("message", message);
        e.addProperty("errorCode", code);
        e.addProperty("code", code);
        e.addProperty("type", type);
        return Response.json(403, e);
    }

    /** The stand-in Google and Facebook sign-ins hand over "<group>:<e-mail>" as their token. */
    private String socialEmail(String group, Request req) {
        String t = str(group.equals("fb") ? req.param("accessToken") : req.param("id_token"));
        return t.startsWith(group + ":") && t.contains("@") ? t.substring(group.length() + 1) : null;
    }

    private Response sendLoginPhoneCode(Request req) {
        String phone = str(req.param("phone"));
        boolean verifying = user(req) != null;
        if (byPhone(org(req), phone).isEmpty() && !verifying) {
            return Response.json(answer(false, "No account uses " + phone + "; sign up first"));
        }
        JsonObject a = sendPhoneCode(phone);
        // a signed-in user verifying the phone gets the code back in the answer; a sign-in does not
        if (!verifying) a.remove("otp");
        return Response.json(a);
    }

    private JsonObject sendPhoneCode(String phone) {
        if (str(phone).replaceAll("[^0-9]", "").length() < 5) return answer(false, "Enter a valid mobile number");
        String code = code(4);
        codes.put("phone:" + phone, code);
        mail(phone, "Your verification code is " + code, code);
        JsonObject a = answer(true, "OTP sent to " + phone);
        a.addProperty("otp", code);
        return a;
    }

    private Response validatePhoneCode(Request req) {
        String phone = str(req.param("phone"));
        String code = codes.get("phone:" + phone);
        if (code == null || !code.equals(req.param("otp"))) return error(400, "Invalid OTP");
        codes.remove("phone:" + phone);
        phonesPassed.add(phone);
        JsonObject a = answer(true, "OTP verified");
        a.addProperty("otpRequired", byPhone(org(req), phone).size() <= 1);
        return Response.json(a);
    }

    private Response sendEmailCode(Request req) {
        JsonObject org = org(req);
        String email = str(req.param("email")).trim();
        if (!email.contains("@")) return Response.json(answer(false, "Enter a valid e-mail address"));
        JsonObject u = byLogin(org, email);
        if (u == null && "signin".equals(req.param("type"))) return Response.json(answer(false, "No account exists with " + email));
        String code = code(5);
        codes.put("email:" + login(org, email), code);
        if (u == null) pendingSignUps.put(login(org, email), req.param("userData"));
        mail(email, "Your sign-in code is " + code, code);
        JsonObject a = answer(true, "OTP sent to " + email);
        a.addProperty("otpRequired", true);
        return Response.json(a);
    }

    private final Map<String, String> pendingSignUps = new HashMap<>();

    private Response loginWithEmailCode(Request req) {
        JsonObject org = org(req);
        String login = login(org, str(req.param("email")).trim());
        String code = codes.get("email:" + login);
        if (code == null || !code.equals(req.param("code"))) return error(400, "Invalid OTP");
        codes.remove("email:" + login);
        JsonObject u = byLogin(org, login);
        if (u == null) {
            JsonObject data = parse(pendingSignUps.remove(login));
            data.addProperty("email", login);
            data.addProperty("type", "emailOtp");
            data.addProperty("emailVerified", true);
            u = create(org, data);
        }
        JsonObject s = session(org, u);
        JsonObject a = new JsonObject();
        a.addProperty("success", true);
        a.addProperty("userToken", u.get("loginToken").getAsString());
        a.addProperty("userId", id(u));
        a.addProperty("sessionToken", s.get("authToken").getAsString());
        a.addProperty("microToken", s.get("microserviceAuthToken").getAsString());
        a.addProperty("communityToken", s.get("communityToken").getAsString());
        return Response.json(a);
    }

    private Response ssoSignIn(Request req) {
        JsonObject u = byLogin(org(req), req.param("email"));
        String back = str(req.param("returnurl"));
        if (u == null || !u.has("password") || !u.get("password").getAsString().equals(req.param("password"))) {
            return Response.html(ssoPage(back, "Wrong e-mail or password"));
        }
        String t = token();
        ssoTokens.put(t, id(u));
        String to = back + (back.contains("?") ? "&" : "?") + "ssoToken=" + t;
        return Response.html("<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + to + "\"></head>"
                + "<body><a href=\"" + to + "\">Continue</a></body></html>");
    }

    private static String ssoPage(String returnUrl, String error) {
        return "<html><body><h3>Sign in</h3><p>" + error + "</p><form method=\"post\" action=\"/sso/login\">"
                + "<input type=\"hidden\" name=\"returnurl\" value=\"" + str(returnUrl) + "\">"
                + "<input name=\"email\" placeholder=\"E-mail\"><input name=\"password\" type=\"password\" placeholder=\"Password\">"
                + "<button type=\"submit\">Sign in</button></form></body></html>";
    }

    // ---- accounts ----

    private Response signUp(Request req) {
        JsonObject org = org(req);
        JsonObject data = parse(req.param("user"));
        String email = str(data, "email");
        if (!email.contains("@")) return error(400, "Enter a valid e-mail address");
        if (byLogin(org, email) != null) return error(400, "An account with this e-mail already exists");
        String phone = str(data, "phone");
        if (!phone.isEmpty() && !byPhone(org, phone).isEmpty()) return error(409, "This mobile number is already in use");
        for (JsonElement f : org.getAsJsonArray("userProfileFields")) {
            JsonObject field = f.getAsJsonObject();
            String key = str(field, "key");
            if (field.get("isRequired").getAsBoolean() && field.get("isPartOfSignup").getAsBoolean()
                    && str(data, key).isEmpty()) {
                return error(400, str(field, "displayName") + " is required");
            }
        }
        JsonObject u = create(org, data);
        JsonObject a = view(u);
        a.add("data", view(u));
        return Response.json(a);
    }

    private JsonObject create(JsonObject org, JsonObject data) {
        JsonObject u = data.deepCopy();
        u.addProperty("_id", "u" + (nextUser++));
        u.addProperty("orgId", id(org));
        u.addProperty("email", login(org, str(data, "email")));
        if (!u.has("role")) u.addProperty("role", "student");
        if (!u.has("type")) u.addProperty("type", "external");
        if (!u.has("emailVerified")) u.addProperty("emailVerified", false);
        u.addProperty("phoneVerified", u.has("phoneVerified") && u.get("phoneVerified").getAsBoolean());
        u.addProperty("profilePicVersion", 0);
        u.addProperty("referCode", "R" + u.get("_id").getAsString().toUpperCase());
        u.addProperty("isAffiliate", false);
        u.addProperty("termsOfUseVersion", org.get("termsOfUseVersion").getAsInt());
        u.addProperty("loginToken", token());
        if (str(u, "password").isEmpty()) u.remove("password");
        users.put(id(u), u);
        return u;
    }

    private Response updateProfile(JsonObject u, Request req) {
        JsonObject changes = parse(req.param("userData"));
        String phone = str(changes, "phone");
        if (!phone.isEmpty() && byPhone(org(req), phone).stream().anyMatch(x -> x != u)) {
            return error(400, "This mobile number is already in use");
        }
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
            if (e.getKey().equals("_id") || e.getKey().equals("loginToken")) continue;
            if (e.getKey().equals("email")) {
                u.addProperty("email", login(org(req), e.getValue().getAsString()));
            } else {
                u.add(e.getKey(), e.getValue());
            }
        }
        return Response.text("");
    }

    private Response changePassword(JsonObject u, Request req) {
        if (u.has("password") && !u.get("password").getAsString().equals(req.param("oldPassword"))) {
            return error(400, "The current password is wrong");
        }
        String next = str(req.param("newPassword"));
        if (next.length() < 6) return error(400, "The new password is too short");
        u.addProperty("password", next);
        return Response.text("");
    }

    private Response resetPassword(Request req) {
        JsonObject org = org(req);
        JsonObject u = byLogin(org, req.param("email"));
        JsonObject a = new JsonObject();
        if (u == null) {
            a.addProperty("status", "123");
            return Response.json(a);
        }
        String shown = str(u, "email").replaceFirst("^" + alias(org) + "-", "");
        String newPassword = token().substring(0, 8);
        u.addProperty("password", newPassword);
        mail(shown, "Your new password is " + newPassword, newPassword);
        a.addProperty("status", "200");
        a.addProperty("email", shown);
        a.addProperty("message", "A new password has been sent to " + shown);
        return Response.json(a);
    }

    private Response sendVerifyCode(JsonObject u, Request req) {
        if (u.get("emailVerified").getAsBoolean()) return error(409, "Your e-mail is already verified");
        String email = str(req.param("email")).trim();
        if (!email.isEmpty()) u.addProperty("email", login(org(req), email));
        String code = code(5);
        codes.put("verify:" + id(u), code);
        mail(str(u, "email").replaceFirst("^" + alias(org(req)) + "-", ""), "Your e-mail verification code is " + code, code);
        return Response.json(answer(true, "Code sent to " + email));
    }

    private Response verifyEmail(JsonObject u, Request req) {
        if (u.get("emailVerified").getAsBoolean()) return error(409, "Your e-mail is already verified");
        String code = codes.get("verify:" + id(u));
        if (code == null || !code.equals(req.param("code"))) return Response.json(answer(false, "The code is not correct"));
        codes.remove("verify:" + id(u));
        u.addProperty("emailVerified", true);
        return Response.json(answer(true, "E-mail verified"));
    }

    private Response byReferCode(Request req) {
        for (JsonObject u : users.values()) {
            if (str(u, "referCode").equalsIgnoreCase(str(req.param("referCode")))) {
                JsonObject a = new JsonObject();
                a.addProperty("_id", id(u));
                a.addProperty("fname", str(u, "fname"));
                return Response.json(a);
            }
        }
        return error(404, "No user has this referral code");
    }

    private Response institutes(Request req) {
        JsonObject org = orgs.get(req.group(1));
        JsonObject a = new JsonObject();
        a.add("data", org == null ? new JsonArray() : org.getAsJsonArray("institutes"));
        return Response.json(a);
    }

    private Response orgByCode(Request req) {
        for (JsonObject o : orgs.values()) {
            if (str(o, "websiteCode").equalsIgnoreCase(req.group(1))) {
                JsonObject a = new JsonObject();
                a.addProperty("_id", id(o));
                a.add("domainName", o.get("domainName"));
                a.addProperty("useDefaultFirebase", true);
                a.add("fmcWebConfig", new JsonObject());
                return Response.json(a);
            }
        }
        return error(404, "No organisation has the code " + req.group(1));
    }

    private Response uploadField(Request req) {
        JsonObject u = user(req);
        String key = req.group(1) != null ? req.group(1) : req.group(2);
        byte[] file = upload(req);
        if (file == null) return error(400, "No file was sent");
        String name = key + "_" + (u == null ? "new" : id(u)) + "_" + System.currentTimeMillis() + ".png";
        files.put("images:" + name, file);
        JsonObject a = new JsonObject();
        a.addProperty("fileName", name);
        return Response.json(a);
    }

    /** A stored upload: "pic:<userId>" or "images:<fileName>". */
    public byte[] file(String key) {
        return files.get(key);
    }

    // ---- helpers ----

    private JsonObject byLogin(JsonObject org, String email) {
        if (email == null || email.isEmpty()) return null;
        for (JsonObject u : users.values()) {
            if (str(u, "orgId").equals(id(org)) && sameLogin(org, u, email)) return u;
        }
        return null;
    }

    /** The login e-mail, the alternate login id, or (a login with no "@") the phone number. */
    private boolean sameLogin(JsonObject org, JsonObject u, String email) {
        String digits = email.contains("@") ? "" : email.replaceAll("[^0-9]", "");
        return str(u, "email").equalsIgnoreCase(login(org, email)) || str(u, "altLoginId").equalsIgnoreCase(email)
                || (!digits.isEmpty() && str(u, "phone").replaceAll("[^0-9]", "").equals(digits));
    }

    private List<JsonObject> byPhone(JsonObject org, String phone) {
        List<JsonObject> found = new ArrayList<>();
        String digits = str(phone).replaceAll("[^0-9]", "");
        for (JsonObject u : users.values()) {
            if (str(u, "orgId").equals(id(org)) && !digits.isEmpty()
                    && str(u, "phone").replaceAll("[^0-9]", "").equals(digits)) found.add(u);
        }
        return found;
    }

    /** E-mails are kept as the app sends them at sign-up: "<org alias>-<address>". */
    private static String login(JsonObject org, String email) {
        String e = str(email).trim();
        return e.startsWith(alias(org) + "-") ? e : alias(org) + "-" + e;
    }

    private static String alias(JsonObject org) {
        return str(org, "alias");
    }

    private static JsonObject view(JsonObject u) {
        JsonObject v = u.deepCopy();
        v.remove("password");
        return v;
    }

    private void mail(String to, String text, String code) {
        JsonObject m = new JsonObject();
        m.addProperty("to", to);
        m.addProperty("text", text);
        m.addProperty("code", code);
        outbox.add(m);
    }

    private static JsonObject answer(boolean ok, String message) {
        JsonObject a = new JsonObject();
        a.addProperty("response", ok);
        a.addProperty("message", message);
        return a;
    }

    private static Response error(int status, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("message", message);
        return Response.json(status, e);
    }

    private static JsonObject parse(String json) {
        if (json == null || json.isEmpty()) return new JsonObject();
        JsonElement e = JsonParser.parseString(json);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    private String token() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 24; i++) sb.append(Integer.toHexString(random.nextInt(16)));
        return sb.toString();
    }

    private String code(int digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    /** The file part of a multipart/form-data body. */
    private static byte[] upload(Request req) {
        String type = str(req.header("content-type"));
        int b = type.indexOf("boundary=");
        if (b < 0) return req.body.length == 0 ? null : req.body;
        byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        String bound = new String(boundary, StandardCharsets.ISO_8859_1);
        int part = body.indexOf("filename=");
        if (part < 0) return null;
        int start = body.indexOf("\r\n\r\n", part) + 4;
        int end = body.indexOf("\r\n" + bound, start);
        return body.substring(start, end < 0 ? body.length() : end).getBytes(StandardCharsets.ISO_8859_1);
    }
}
