/*
 * The backend stand-in's checkout part: promo codes, wallet credits, orders and their payment
 * outcome per gateway, enrolments, purchase history, coupons, subscriptions, wallet and affiliate.
 * Gateways are billing services: every order stays unpaid unless a test marks it paid
 * (markPaid); only then do the gateways' final/verify calls answer true and enrol the buyer.
 * Each request acts for the user Accounts signs it in as (userId + authToken, or the bearer token);
 * a visitor's order keeps the buyer's details and, once paid, goes to her account (Accounts.buyer).
 * Other modules read enrolments through isEnrolled/enrolments. Seeded from
 * stubs/backend/data/checkout-*.json.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class Orders implements Backend.Module {
    /** A module that knows the catalogue's prices (the store part's); Orders asks it before a free enrolment. */
    public interface Catalogue extends Backend.Module {
        /** The item's price in the organisation currency, or null when no such item exists. */
        Double price(String itemId);
    }

    private static final String AUTH = "Auth token do not match";
    private Backend backend;
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> enrolments = new LinkedHashMap<>();
    private final List<JsonObject> promoCodes = new ArrayList<>();
    private final List<JsonObject> coupons = new ArrayList<>();
    private final List<JsonObject> creditCodes = new ArrayList<>();
    private final Map<String, List<JsonObject>> wallets = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> subscriptions = new LinkedHashMap<>();
    private JsonObject membership;
    private JsonObject affiliate;
    private final AtomicInteger serial = new AtomicInteger();

    @Override
    public void register(Backend b) {
        backend = b;
        JsonObject seed = b.seed("checkout-seed.json").getAsJsonObject();
        seed.getAsJsonArray("promoCodes").forEach(e -> promoCodes.add(e.getAsJsonObject()));
        seed.getAsJsonArray("coupons").forEach(e -> coupons.add(e.getAsJsonObject()));
        seed.getAsJsonArray("creditCodes").forEach(e -> creditCodes.add(e.getAsJsonObject()));
        seed.getAsJsonObject("wallets").entrySet().forEach(e -> wallets.put(e.getKey(), list(e.getValue())));
        seed.getAsJsonObject("subscriptions").entrySet().forEach(e -> subscriptions.put(e.getKey(), list(e.getValue())));
        seed.getAsJsonObject("enrolments").entrySet().forEach(e -> enrolments.put(e.getKey(), list(e.getValue())));
        seed.getAsJsonArray("orders").forEach(e -> orders.put(str(e.getAsJsonObject(), "ORDERID"), e.getAsJsonObject()));
        membership = seed.getAsJsonObject("membership");
        affiliate = seed.getAsJsonObject("affiliate");

        b.on("POST", "/readerapi/bs/users/(add(?:Course|Book|Video|Package|Assessment))", this::addFreeItem);
        b.on("GET", "/readerapi/users/([^/]+)/courses/([^/]+)/validity", this::validity);
        b.on("GET", "/readerapi/promocodes/applicable/get", this::applicablePromoCodes);
        b.on("POST", "/readerapi/promocodes/([^/]+)/redeem", r -> redeemPromo(r, false));
        b.on("POST", "/readerapi/new/checkout/promocodes/([^/]+)/redeem", r -> redeemPromo(r, true));
        b.on("GET", "/readerapi/new/checkout/coupon/best/get", this::bestCoupon);
        b.on("GET", "/readerapi/transactions/credits/applicable/get", this::applicableCredits);
        b.on("POST", "/readerapi/pretransactions", r -> createOrder(r, false));
        b.on("POST", "/readerapi/new/checkout/precheckout/init", r -> createOrder(r, true));
        b.on("GET", "/readerapi/users/transactions/get", this::purchaseHistory);
        b.on("GET", "/readerapi/transactions/([^/]+)/get", this::salesReport);
        b.on("POST", "/readerapi/v[12]/coupans/code", this::redeemCoupon);
        b.on("POST", "/readerapi/creditcodes/redeem", this::redeemCreditCode);
        b.on("GET", "/readerapi/users/wallet/transactions/get", this::walletTransactions);
        b.on("GET", "/readerapi/users/(affiliatelinks|affiliatecodes)/get", this::affiliateLists);
        b.on("GET", "/readerapi/user/courses/subscriptions/get", this::subscriptionList);
        b.on("GET", "/readerapi/subscription/(remove|revoke)", this::changeSubscription);
        b.on("GET", "/readerapi/subscription/([^/]+)/checkout/init", r -> gatewayInit(r, "subscription"));
        b.on("GET", "/readerapi/membership/checkout/v1/get", this::membershipCheckout);
        b.on("GET", "/t/api/content/public/membership/get", r -> Response.json(membership));
        b.on("GET", "/t/api/content/membership/courses/get", this::membershipCourses);
        // Gateway openings: each answers what the app reads, pointing at the gateway page of this machine.
        b.on("POST", "/readerapi/(cashfree|rzp|paytm)/([^/]+)/checkout/init", r -> gatewayInit(r, r.group(1)));
        b.on("GET", "/readerapi/(paystack|instamojo|fedapay|shurjopay)/([^/]+)/request/get", r -> gatewayInit(r, r.group(1)));
        b.on("GET", "/readerapi/(stripe)/([^/]+)/session/create/v1", r -> gatewayInit(r, r.group(1)));
        b.on("GET", "/readerapi/(sslcommerz)/([^/]+)/session/get", r -> gatewayInit(r, r.group(1)));
        b.on("GET", "/readerapi/(xendit)/([^/]+)/request/get", r -> gatewayInit(r, r.group(1)));
        b.on("POST", "/readerapi/(payum|payub|traknpay)/hash", this::gatewayHash);
        b.on("POST", "/readerapi/payuza/checkout", this::payuZaCheckout);
        b.on("POST", "/readerapi/paypal/([^/]+)/payment/init", r -> gatewayInit(r, "paypal"));
        // Gateway outcomes: true only for an order a test has marked paid.
        b.on("*", "/readerapi/(cashfree|stripe|shurjopay|xendit)/([^/]+)/checkout/final", r -> outcome(r, r.group(2)));
        // This stub settles on the order's paid flag alone and reads no payment signature.
        // Razorpay's checkout, unlike this, returns a signature that the server checks with
        // HMAC-SHA256 over the order and payment ids.
        b.on("POST", "/readerapi/rzp/checkout/final", r -> outcome(r, orderOfPayment(r.param("paymentId"))));
        b.on("POST", "/readerapi/paystack/checkout/final", r -> outcome(r, orderOfPayment(r.param("reference"))));
        b.on("POST", "/readerapi/paypal/(?:checkout/final|payment/execute)", r -> outcome(r, r.param("orderId") != null ? r.param("orderId") : orderOfPayment(r.param("paymentId"))));
        b.on("GET", "/readerapi/esewa/mobile/checkout/final", r -> outcome(r, r.param("oid")));
        b.on("POST", "/readerapi/payuza/checkout/(final|cancel)", this::payuZaOutcome);
        b.on("*", "/readerapi/webhook/paytm/transaction/([^/]+)/status/get", r -> outcome(r, r.group(1)));
        b.on("GET", "/readerapi/mobile/([^/]+)/checkout", r -> Response.html(gatewayPage(r.group(1), r.param("orderId"))));
        b.on("*", "/gateway/([^/]+)/([^/]+)", r -> {
            takeBuyer(r, r.group(2));
            return Response.html(gatewayPage(r.group(1), r.group(2)));
        });
        b.on("*", "/payu/_payment", r -> Response.html(gatewayPage("payum", r.param("udf2"))));
    }

    // ---- what tests and other modules call ----

    /** Marks an order paid, as the gateway would on a completed payment. Only tests call this. */
    public synchronized void markPaid(String orderId) {
        JsonObject order = orders.get(orderId);
        if (order == null) throw new IllegalArgumentException("no order " + orderId);
        order.addProperty("paid", true);
    }

    /** The order as JSON text (tests read it with their own JSON classes), or null when there is none. */
    public synchronized String orderJson(String orderId) {
        JsonObject order = orders.get(orderId);
        return order == null ? null : order.toString();
    }

    public synchronized boolean isEnrolled(String userId, String itemId) {
        for (JsonObject e : enrolments.getOrDefault(userId, List.of())) {
            if (e.get("itemId").getAsString().equals(itemId)) return true;
        }
        return false;
    }

    /** The user's enrolments: {itemId, type, orderId, createdDate}. */
    public synchronized List<JsonObject> enrolments(String userId) {
        return new ArrayList<>(enrolments.getOrDefault(userId, List.of()));
    }

    public synchronized void enrol(String userId, String itemId, String type, String orderId) {
        if (isEnrolled(userId, itemId)) return;
        JsonObject e = new JsonObject();
        e.addProperty("itemId", itemId);
        e.addProperty("type", type);
        e.addProperty("orderId", orderId);
        e.addProperty("createdDate", iso(Instant.now()));
        enrolments.computeIfAbsent(userId, k -> new ArrayList<>()).add(e);
        // A paid live session gives its buyer a seat, so the session lets them join.
        if ("livesession".equalsIgnoreCase(type)) backend.module(LiveSessions.class).register(userId, itemId);
    }

    // ---- free items, validity ----

    private Response addFreeItem(Request r) {
        String user = userOf(r);
        if (blank(user)) return Response.text(AUTH);
        String action = r.group(1);
        String key = Map.of("addCourse", "courseId", "addBook", "bookId", "addVideo", "videoId",
                "addPackage", "packageId", "addAssessment", "assessmentId").get(action);
        String itemId = r.param(key);
        if (blank(itemId)) return Response.text(400, "missing " + key);
        Double price = price(itemId);
        if (price == null) return Response.text(404, "no such item");
        if (price > 0) return Response.text(402, "item is not free");
        String orderId = "FREE" + serial.incrementAndGet();
        JsonObject order = new JsonObject();
        order.addProperty("ORDERID", orderId);
        order.addProperty("userId", user);
        order.addProperty("TXNAMOUNT", 0.0);
        order.addProperty("paymentGateway", "free");
        order.addProperty("paid", true);
        order.addProperty("created", iso(Instant.now()));
        JsonArray items = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("_id", itemId);
        item.addProperty("type", action.substring(3).toLowerCase());
        items.add(item);
        order.add("items", items);
        synchronized (this) {
            orders.put(orderId, order);
            enrol(user, itemId, action.substring(3).toLowerCase(), orderId);
        }
        JsonObject out = new JsonObject();
        out.addProperty("response", true);
        out.addProperty("ORDERID", orderId);
        return Response.json(out);
    }

    private synchronized Response validity(Request r) {
        JsonObject out = new JsonObject();
        boolean enrolled = isEnrolled(r.group(1), r.group(2));
        out.addProperty("isEnrolled", enrolled);
        out.addProperty("timeRemaining", enrolled ? 365L * 24 * 3600 * 1000 : 0);
        if (enrolled) out.addProperty("validTill", Instant.now().plusSeconds(365L * 24 * 3600).toEpochMilli());
        return Response.json(out);
    }

    // ---- promo codes and credits ----

    private synchronized Response applicablePromoCodes(Request r) {
        if (userOf(r) == null) return Response.text(AUTH);
        JsonArray out = new JsonArray();
        for (JsonObject p : promoCodes) {
            if (!p.get("active").getAsBoolean()) continue;
            JsonObject o = new JsonObject();
            o.add("_id", p.get("_id"));
            o.add("code", p.get("code"));
            o.add("description", p.get("description"));
            out.add(o);
        }
        return Response.json(out);
    }

    private synchronized JsonObject promo(String code) {
        for (JsonObject p : promoCodes) {
            if (p.get("code").getAsString().equalsIgnoreCase(code) && p.get("active").getAsBoolean()) return p;
        }
        return null;
    }

    /** The discount a promo code gives on an amount: a percentage capped at its maximum. */
    static double discount(JsonObject promo, double amount) {
        double d = amount * promo.get("discountValue").getAsDouble() / 100.0;
        return money(Math.min(d, promo.get("maxDiscountValue").getAsDouble()));
    }

    /** An amount in the currency's two places. */
    static double money(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    /** The new checkout's order page prices a code for a guest too (it asks her to sign in later). */
    private Response redeemPromo(Request r, boolean v2) {
        if (!v2 && userOf(r) == null) return Response.text(AUTH);
        double amount = number(r.param("amount"));
        JsonObject p = promo(r.group(1));
        JsonObject out = new JsonObject();
        if (p == null || amount < p.get("minAmount").getAsDouble()) {
            out.addProperty("valid", false);
            out.addProperty("message", "Invalid promo code");
            return Response.json(out);
        }
        double d = discount(p, amount);
        out.addProperty("valid", true);
        out.add(v2 ? "id" : "_id", p.get("_id"));
        out.add("code", p.get("code"));
        out.addProperty("discount", d);
        out.addProperty("total", money(amount - d));
        return Response.json(out);
    }

    /** The promo codes for a course, keyed by product ("p1" for a course without variants). */
    private synchronized Response bestCoupon(Request r) {
        String course = r.param("courseId");
        double amount = price(course) == null ? 0 : price(course);
        JsonObject best = null;
        JsonArray applicable = new JsonArray();
        for (JsonObject p : promoCodes) {
            if (!p.get("active").getAsBoolean() || amount < p.get("minAmount").getAsDouble()) continue;
            JsonObject item = new JsonObject();
            item.add("code", p.get("code"));
            item.add("discountValue", p.get("discountValue"));
            item.add("maxDiscountValue", p.get("maxDiscountValue"));
            item.addProperty("discountedAmount", money(amount - discount(p, amount)));
            applicable.add(item);
            if (best == null || discount(p, amount) > discount(best, amount)) best = p;
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("minOnePromoPresent", best != null);
        if (best != null) entry.add("bestPromoCode", best.get("code"));
        entry.add("applicablePromoCodes", applicable);
        JsonObject out = new JsonObject();
        out.add("p1", entry);
        return Response.json(out);
    }

    private synchronized double balance(String user) {
        double sum = 0;
        for (JsonObject t : wallets.getOrDefault(user, List.of())) sum += t.get("amount").getAsDouble();
        return money(sum);
    }

    private synchronized Response applicableCredits(Request r) {
        String user = userOf(r);
        if (blank(user)) return Response.text(AUTH);
        double amount = number(r.param("amount"));
        double wallet = balance(user);
        // Credits cover at most half of the cart, one credit being one unit of money.
        double usable = Math.floor(Math.min(wallet, amount / 2));
        JsonObject out = new JsonObject();
        out.addProperty("creditsApplicable", usable);
        out.addProperty("creditsValue", usable);
        out.addProperty("monetaryValue", usable);
        out.addProperty("walletBalance", wallet);
        out.add("afterCreditCartItems", r.param("items") == null ? new JsonArray() : JsonParser.parseString(r.param("items")));
        return Response.json(out);
    }

    // ---- orders ----

    /**
     * A signed-in buyer's order is hers; a visitor's keeps the buyer's details the app sends (or the
     * gateway's page asks for) and goes to her account when it is paid (settle).
     */
    private Response createOrder(Request r, boolean v2) {
        String user = userOf(r);
        JsonObject tx;
        try {
            tx = JsonParser.parseString(r.param("transaction")).getAsJsonObject();
        } catch (RuntimeException e) {
            return Response.text(406, "transaction missing");
        }
        String orderId = v2 && r.param("orderId") != null ? r.param("orderId") : str(tx, "ORDERID");
        if (blank(orderId)) return Response.text(406, "ORDERID missing");
        JsonArray items = tx.has("items") ? flatItems(tx.get("items")) : new JsonArray();
        boolean owned = items.size() > 0;
        for (JsonElement it : items) owned &= isEnrolled(user, itemId(it.getAsJsonObject()));
        if (owned) return Response.text(409, "already purchased");
        tx.addProperty("userId", blank(user) ? "" : user);
        tx.add("items", items);
        tx.addProperty("paid", false);
        tx.addProperty("created", iso(Instant.now()));
        if (r.param("type") != null) tx.addProperty("membershipPlan", r.param("plan"));
        synchronized (this) {
            orders.put(orderId, tx);
            // Nothing left to pay (promo and credits cover it): the order is complete without a gateway.
            if (tx.has("TXNAMOUNT") && tx.get("TXNAMOUNT").getAsDouble() <= 0 && r.param("type") == null && r.param("allowSub") == null) {
                tx.addProperty("paid", true);
                settle(orderId);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("response", true);
        out.addProperty("orderId", orderId);
        String pg = r.param("pg") != null ? r.param("pg") : str(tx, "paymentGateway");
        if ("cashfree".equalsIgnoreCase(pg)) out.addProperty("paymentLink", "https://payments.example/gateway/cashfree/" + orderId);
        return Response.json(out);
    }

    private static JsonArray flatItems(JsonElement e) {
        JsonArray out = new JsonArray();
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) out.addAll(flatItems(x));
        } else if (e.isJsonObject()) {
            out.add(e);
        }
        return out;
    }

    private static String itemId(JsonObject item) {
        if (item.has("_id")) return item.get("_id").getAsString();
        if (item.has("id")) return item.get("id").getAsString();
        JsonObject res = item.getAsJsonObject("galridex:resource");
        return res != null && res.has("id") ? res.get("id").getAsString() : "";
    }

    private static String itemType(JsonObject item) {
        JsonObject res = item.getAsJsonObject("galridex:resource");
        if (item.has("type")) return item.get("type").getAsString();
        if (res != null && res.has("galridex:type")) return res.get("galridex:type").getAsString();
        return "course";
    }

    private synchronized Response gatewayInit(Request r, String gateway) {
        String orderId = r.group(r.match.groupCount());
        JsonObject order = orders.get(orderId);
        if (order == null) return Response.text(400, "no order " + orderId);
        if (userOf(r) == null && !blank(str(order, "userId"))) return Response.text(AUTH);
        String ref = gateway + "_" + orderId;
        order.addProperty("paymentRef", ref);
        String page = "https://payments.example/gateway/" + gateway + "/" + orderId;
        JsonObject out = new JsonObject();
        JsonObject data = new JsonObject();
        switch (gateway) {
            case "cashfree": out.addProperty("payment_link", page); break;
            case "rzp": out.addProperty("id", ref); break;
            case "paytm": data.addProperty("txnToken", ref); out.add("body", data); break;
            case "paystack": data.addProperty("authorization_url", page); out.add("data", data); break;
            case "instamojo":
                out.addProperty("success", true);
                data.addProperty("longurl", page);
                out.add("payment_request", data);
                break;
            case "fedapay": out.addProperty("url", page); out.addProperty("token", ref); break;
            case "shurjopay": out.addProperty("checkout_url", page); break;
            case "sslcommerz": out.addProperty("status", "success"); out.addProperty("redirectGatewayURL", page); break;
            case "xendit": out.addProperty("invoice_url", page); break;
            case "paypal": out.addProperty("id", ref); break;
            // Here the session id is the gateway name joined to the order id. Stripe, unlike this
            // stub, generates Checkout session ids itself, beginning with cs_.
            case "stripe": out.addProperty("sessionId", ref); break;
            case "subscription":
                out.addProperty("response", true);
                data.addProperty("sessionId", ref);
                data.addProperty("subscription_id", ref);
                data.addProperty("stripe_user_id", "acct_" + orderId);
                out.add("data", data);
                break;
            default: break;
        }
        return Response.json(out);
    }

    private Response gatewayHash(Request r) {
        if (userOf(r) == null) return Response.text(AUTH);
        String order = r.param("udf2") != null ? r.param("udf2") : r.param("order_id");
        // In this stub the hash is the hex of String.hashCode over the gateway name, order id and
        // amount, with no merchant salt. PayU's payment hash, by contrast, is a SHA-512 over the
        // transaction fields and the merchant salt.
        return Response.text(Integer.toHexString((r.group(1) + order + r.param("amount")).hashCode()));
    }

    private synchronized Response payuZaCheckout(Request r) {
        if (userOf(r) == null) return Response.text(AUTH);
        JsonObject data = JsonParser.parseString(r.param("data")).getAsJsonObject();
        JsonObject order = orders.get(str(data, "orderId"));
        if (order == null) return Response.text(400, "no order");
        String ref = "payuza_" + str(data, "orderId");
        order.addProperty("paymentRef", ref);
        return Response.text(ref);
    }

    private Response payuZaOutcome(Request r) {
        String orderId = orderOfPayment(r.param("payuReference"));
        boolean paid = "final".equals(r.group(1)) && settle(orderId);
        JsonObject out = new JsonObject();
        out.addProperty("successful", orderId != null && orderJson(orderId) != null);
        out.addProperty("transactionState", paid ? "SUCCESSFUL" : "FAILED");
        return Response.json(out);
    }

    private synchronized String orderOfPayment(String ref) {
        for (JsonObject o : orders.values()) {
            if (ref != null && ref.equals(str(o, "paymentRef"))) return str(o, "ORDERID");
        }
        return ref;
    }

    /** Enrols the buyer in the order's items when the order is paid; answers whether it is. */
    private synchronized boolean settle(String orderId) {
        JsonObject order = orderId == null ? null : orders.get(orderId);
        if (order == null || !order.get("paid").getAsBoolean()) return false;
        if (blank(str(order, "userId"))) {
            // A visitor's order: the account with the buyer's e-mail, or one made for her now.
            JsonObject buyer = backend.module(Accounts.class).buyer(str(order, "orgId"), str(order, "userEmail"), str(order, "userName"), str(order, "userPhone"));
            if (buyer == null) return false;
            order.addProperty("userId", Accounts.id(buyer));
            if (buyer.has("password")) order.add("password", buyer.get("password"));
        }
        for (JsonElement e : order.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            enrol(str(order, "userId"), itemId(item), itemType(item), orderId);
        }
        if (order.has("membershipPlan")) addSubscription(order);
        if (!order.has("isOrderProcessed") || !order.get("isOrderProcessed").getAsBoolean()) spendCredits(order);
        order.addProperty("isOrderProcessed", true);
        order.addProperty("RESPCODE", "01");
        order.addProperty("RESPMSG", "Txn Success");
        return true;
    }

    private Response outcome(Request r, String orderId) {
        JsonObject out = new JsonObject();
        if (!settle(orderId)) {
            out.addProperty("response", "false");
            out.addProperty("message", "Payment not received");
            return Response.json(402, out);
        }
        JsonObject order;
        synchronized (this) {
            order = orders.get(orderId);
        }
        out.addProperty("response", "true");
        JsonObject o = new JsonObject();
        o.addProperty("ORDERID", orderId);
        o.addProperty("userEmail", str(order, "userEmail"));
        o.addProperty("userName", str(order, "userName"));
        o.addProperty("userPhone", str(order, "userPhone"));
        // A visitor's new account: the app signs her in with the password made for it.
        if (order.has("password")) o.add("password", order.get("password"));
        out.add("order", o);
        return Response.json(out);
    }

    /** The buyer's details sent from the gateway's page, for a visitor's order that came without them. */
    private synchronized void takeBuyer(Request r, String orderId) {
        JsonObject order = orders.get(orderId);
        if (!awaitsBuyer(order) || blank(r.param("email"))) return;
        order.addProperty("userEmail", r.param("email").trim());
        order.addProperty("userPhone", r.param("phone") == null ? "" : r.param("phone").trim());
        order.addProperty("userName", r.param("name") == null ? "" : r.param("name").trim());
    }

    /** A visitor's order that came without her details (no account, no e-mail). */
    private static boolean awaitsBuyer(JsonObject order) {
        return order != null && blank(str(order, "userId")) && blank(str(order, "userEmail"));
    }

    /** JavaScript bridges the app's gateway screens give the page, by gateway. */
    private static final Map<String, String> BRIDGES = Map.of("instamojo", "Instamojo", "sslcommerz", "SSLCOMMERZ",
            "payum", "PayUMoney", "payub", "PayUMoney", "traknpay", "TraknPay", "fedapay", "Fedapay");

    /**
     * The gateway's page for an order. For gateways that report through a JavaScript bridge the
     * page calls its success() once the order is paid, failure() while it is not.
     */
    private String gatewayPage(String gateway, String orderId) {
        String bridge = BRIDGES.getOrDefault(gateway, gateway.startsWith("ccavenue") ? "CCAvenue" : null);
        String script = bridge == null ? "" : "<script>if (window." + bridge + ") " + bridge + "."
                + (settle(orderId) ? "success()" : "failure()") + ";</script>";
        JsonObject order;
        synchronized (this) {
            order = orderId == null ? null : orders.get(orderId);
        }
        // A visitor's order without her details: the page asks for them, as a gateway's checkout does.
        String form = !awaitsBuyer(order) ? ""
                : "<form method='post' action='/gateway/" + gateway + "/" + orderId + "'><input name='email' placeholder='E-mail'>"
                + "<input name='phone' placeholder='Mobile'><input name='name' placeholder='Name'><button type='submit'>Continue</button></form>";
        // The page stands in for the gateway's hosted checkout, but it takes no card or account
        // details and moves no money. An order therefore turns paid only through markPaid, whereas
        // on a real gateway page the completed payment is what marks it paid.
        return "<html><body><h3>" + gateway + " payment</h3><p>Order " + orderId
                + "</p><p>This stand-in gateway takes no payment.</p>" + form + script + "</body></html>";
    }

    // ---- history, coupons, wallet, affiliate, subscriptions ----

    private synchronized Response purchaseHistory(Request r) {
        String user = userOf(r);
        if (blank(user)) return Response.text(AUTH);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : orders.values()) {
            if (user.equals(str(o, "userId")) && o.get("paid").getAsBoolean()) mine.add(0, history(o));
        }
        return Response.json(page(mine, r));
    }

    private static JsonObject history(JsonObject o) {
        JsonObject h = new JsonObject();
        h.addProperty("ORDERID", str(o, "ORDERID"));
        h.addProperty("TXNID", o.has("paymentRef") ? str(o, "paymentRef") : str(o, "ORDERID"));
        h.addProperty("PAYMENTMODE", str(o, "paymentGateway"));
        h.addProperty("currencyCode", o.has("currencyCode") ? str(o, "currencyCode") : "INR");
        h.add("TXNAMOUNT", o.get("TXNAMOUNT"));
        h.addProperty("RESPCODE", o.has("RESPCODE") ? str(o, "RESPCODE") : "01");
        h.addProperty("STATUS", o.get("paid").getAsBoolean() ? "TXN_SUCCESS" : "PENDING");
        h.addProperty("CHANNELID", o.has("CHANNELID") ? str(o, "CHANNELID") : "WAP");
        h.addProperty("userId", str(o, "userId"));
        h.addProperty("userName", str(o, "userName"));
        h.addProperty("userPhone", str(o, "userPhone"));
        JsonObject date = new JsonObject();
        date.addProperty("$date", str(o, "created"));
        h.add("createdDate", date);
        if (o.has("promocode")) {
            h.add("promocode", o.get("promocode"));
            h.add("promoDiscount", o.get("promoDiscount"));
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("items")) {
            JsonObject src = e.getAsJsonObject();
            JsonObject res = src.getAsJsonObject("galridex:resource");
            JsonObject it = new JsonObject();
            it.addProperty("id", itemId(src));
            it.addProperty("title", res != null && res.has("galridex:title") ? res.get("galridex:title").getAsString() : str(src, "title"));
            it.addProperty("type", itemType(src));
            it.addProperty("quantity", 1);
            it.addProperty("price", res != null && res.has("galridex:price") ? res.get("galridex:price").getAsString() : str(src, "price"));
            it.addProperty("mrp", res != null && res.has("galridex:mrp") ? res.get("galridex:mrp").getAsString() : str(src, "mrp"));
            it.addProperty("discount", 0);
            items.add(it);
        }
        h.add("items", items);
        return h;
    }

    private synchronized Response salesReport(Request r) {
        if (userOf(r) == null) return Response.text(AUTH);
        String code = affiliate.get("code").getAsString();
        List<JsonObject> sales = new ArrayList<>();
        JsonObject totals = new JsonObject();
        JsonObject q = r.param("queryData") == null ? new JsonObject() : JsonParser.parseString(r.param("queryData")).getAsJsonObject();
        for (JsonObject o : orders.values()) {
            if (!code.equals(str(o, "affiliateCode")) || !o.get("paid").getAsBoolean()) continue;
            JsonObject h = history(o);
            if (q.has("RESPCODE") && !str(q, "RESPCODE").equals(str(h, "RESPCODE"))) continue;
            if (q.has("CHANNELID") && !str(q, "CHANNELID").equals(str(h, "CHANNELID"))) continue;
            if (q.has("items.id") && !h.toString().contains("\"id\":\"" + str(q, "items.id") + "\"")) continue;
            if (!within(str(q, "createdDate"), str(o, "created"))) continue;
            sales.add(0, h);
            String cur = o.has("currencyCode") ? str(o, "currencyCode") : "INR";
            JsonObject t = totals.has(cur) ? totals.getAsJsonObject(cur) : new JsonObject();
            t.addProperty("count", (t.has("count") ? t.get("count").getAsInt() : 0) + 1);
            t.addProperty("amount", money((t.has("amount") ? t.get("amount").getAsDouble() : 0) + o.get("TXNAMOUNT").getAsDouble()));
            totals.add(cur, t);
        }
        JsonObject out = page(sales, r);
        out.add("successfulTransactionData", totals);
        return Response.json(out);
    }

    private Response redeemCoupon(Request r) {
        String user = userOf(r);
        if (blank(user)) return Response.text(AUTH);
        JsonObject out = new JsonObject();
        JsonObject coupon = null;
        synchronized (this) {
            for (JsonObject c : coupons) {
                if (c.get("code").getAsString().equalsIgnoreCase(String.valueOf(r.param("code")))) coupon = c;
            }
            if (coupon == null || coupon.get("usedBy").getAsJsonArray().size() >= coupon.get("uses").getAsInt()) {
                out.addProperty("response", "false");
                out.addProperty("error", coupon == null ? "Invalid code" : "This code has already been used");
                return Response.json(out);
            }
            coupon.getAsJsonArray("usedBy").add(user);
            String orderId = "CPN" + serial.incrementAndGet();
            for (JsonElement e : coupon.getAsJsonArray("items")) enrol(user, e.getAsString(), coupon.get("type").getAsString(), orderId);
        }
        out.addProperty("response", "true");
        out.addProperty("message", "Access code applied");
        return Response.json(out);
    }

    private Response redeemCreditCode(Request r) {
        String user = userOf(r);
        if (blank(user)) return Response.text(AUTH);
        JsonObject out = new JsonObject();
        synchronized (this) {
            for (JsonObject c : creditCodes) {
                if (!c.get("code").getAsString().equalsIgnoreCase(String.valueOf(r.param("code")))) continue;
                if (c.getAsJsonArray("usedBy").contains(new com.google.gson.JsonPrimitive(user))) break;
                c.getAsJsonArray("usedBy").add(user);
                JsonObject t = new JsonObject();
                t.add("amount", c.get("credits"));
                t.addProperty("message", "Credit code " + c.get("code").getAsString());
                t.addProperty("created", iso(Instant.now()));
                t.addProperty("validTill", iso(Instant.now().plusSeconds(180L * 24 * 3600)));
                wallets.computeIfAbsent(user, k -> new ArrayList<>()).add(t);
                out.addProperty("response", "true");
                out.addProperty("message", c.get("credits").getAsString() + " credits added");
                return Response.json(out);
            }
        }
        out.addProperty("response", "false");
        out.addProperty("error", "Invalid credit code");
        return Response.json(out);
    }

    private synchronized Response walletTransactions(Request r) {
        String user = userOf(r);
        if (blank(user)) return Response.text(AUTH);
        // The expiring view asks for credits still unused ("unused" > 0), sorted by when they expire.
        boolean expiring = String.valueOf(r.param("queryData")).contains("unused");
        List<JsonObject> list = new ArrayList<>();
        double running = 0;
        for (JsonObject t : wallets.getOrDefault(user, List.of())) {
            running = money(running + t.get("amount").getAsDouble());
            if (expiring && unused(t) <= 0) continue;
            JsonObject o = new JsonObject();
            o.add("amount", t.get("amount"));
            o.addProperty("balance", running);
            o.addProperty("unused", unused(t));
            o.add("message", t.get("message"));
            o.add("createdDate", date(str(t, "created")));
            if (t.has("validTill")) o.add("validTill", date(str(t, "validTill")));
            list.add(0, o);
        }
        if ("validTill".equals(r.param("sortBy"))) list.sort((a, b) -> str(a.getAsJsonObject("validTill"), "$date").compareTo(str(b.getAsJsonObject("validTill"), "$date")));
        return Response.json(page(list, r));
    }

    /** What is left of a credit (its amount less what orders have used of it); 0 for a debit. */
    private static double unused(JsonObject t) {
        return t.has("used") ? money(t.get("amount").getAsDouble() - t.get("used").getAsDouble()) : Math.max(0, t.get("amount").getAsDouble());
    }

    /** A paid order's credits leave the wallet: a debit entry, taken from the credits that expire first. */
    private synchronized void spendCredits(JsonObject order) {
        double credits = order.has("creditsUsed") ? order.get("creditsUsed").getAsDouble() : 0;
        if (credits <= 0) return;
        List<JsonObject> wallet = wallets.computeIfAbsent(str(order, "userId"), k -> new ArrayList<>());
        List<JsonObject> open = new ArrayList<>();
        for (JsonObject t : wallet) if (unused(t) > 0) open.add(t);
        open.sort((a, b) -> str(a, "validTill").compareTo(str(b, "validTill")));
        double left = credits;
        for (JsonObject t : open) {
            double take = Math.min(left, unused(t));
            t.addProperty("used", money((t.has("used") ? t.get("used").getAsDouble() : 0) + take));
            left = money(left - take);
        }
        JsonObject debit = new JsonObject();
        debit.addProperty("amount", -credits);
        debit.addProperty("message", "Used for order " + str(order, "ORDERID"));
        debit.addProperty("created", iso(Instant.now()));
        wallet.add(debit);
    }

    private synchronized Response affiliateLists(Request r) {
        if (userOf(r) == null) return Response.text(AUTH);
        // Links are made by the app from the courses (with the user's refer code); codes are the user's own.
        JsonArray src = affiliate.getAsJsonArray(r.group(1).equals("affiliatelinks") ? "courses" : "codes");
        String q = r.param("queries");
        String search = q == null ? "" : JsonParser.parseString(q).getAsJsonObject().entrySet().stream()
                .map(e -> e.getValue().getAsString()).findFirst().orElse("");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : src) {
            if (e.toString().toLowerCase().contains(search.toLowerCase())) list.add(e.getAsJsonObject());
        }
        return Response.json(page(list, r));
    }

    private synchronized Response subscriptionList(Request r) {
        String user = userOf(r);
        if (blank(user)) return Response.text(AUTH);
        String status = "";
        if (r.param("queries") != null) {
            JsonObject q = JsonParser.parseString(r.param("queries")).getAsJsonObject();
            status = q.has("status") ? q.get("status").getAsString() : "";
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : subscriptions.getOrDefault(user, List.of())) {
            if (status.isEmpty() || status.equals(str(s, "status"))) list.add(s);
        }
        return Response.json(page(list, r));
    }

    private synchronized Response changeSubscription(Request r) {
        String user = userOf(r);
        if (blank(user)) return Response.text(AUTH);
        for (JsonObject s : subscriptions.getOrDefault(user, List.of())) {
            if (String.valueOf(r.param("id")).equals(str(s, "_id")) || String.valueOf(r.param("id")).equals(str(s, "razorpaySubscriptionId"))) {
                // A cancelled subscription runs to its next billing date; revoking the cancellation keeps it running.
                s.addProperty("cancelAtNextBilling", r.group(1).equals("remove"));
                s.addProperty("status", r.group(1).equals("remove") ? "Cancelled" : "Running");
                JsonObject out = new JsonObject();
                out.addProperty("response", true);
                return Response.json(out);
            }
        }
        return Response.text(404, "no subscription");
    }

    private synchronized void addSubscription(JsonObject order) {
        JsonObject s = new JsonObject();
        s.addProperty("_id", "SUB" + serial.incrementAndGet());
        s.add("cname", membership.get("title"));
        s.addProperty("paid", 1);
        s.addProperty("planName", str(order, "membershipPlan"));
        s.addProperty("status", "Running");
        JsonObject plan = new JsonObject();
        plan.add("memV1", membership.get("memV1"));
        plan.addProperty("recurPeriod", str(order, "membershipPlan"));
        s.add("plan", plan);
        s.addProperty("recurPeriod", str(order, "membershipPlan"));
        s.addProperty("nextBillingDate", Instant.now().plusSeconds(30L * 24 * 3600).toString().substring(0, 10));
        JsonObject start = new JsonObject();
        start.addProperty("time", System.currentTimeMillis());
        s.add("startDate", start);
        s.add("membershipId", membership.get("id"));
        subscriptions.computeIfAbsent(str(order, "userId"), k -> new ArrayList<>()).add(s);
    }

    private synchronized Response membershipCheckout(Request r) {
        String user = userOf(r);
        for (JsonObject s : subscriptions.getOrDefault(user == null ? "" : user, List.of())) {
            if ("Running".equals(str(s, "status"))) return Response.json(s);
        }
        return Response.json(new JsonObject());
    }

    private synchronized Response membershipCourses(Request r) {
        JsonArray data = new JsonArray();
        boolean member = false;
        for (JsonObject s : subscriptions.getOrDefault(String.valueOf(userOf(r)), List.of())) {
            member |= "Running".equals(str(s, "status"));
        }
        if (member) membership.getAsJsonArray("courses").forEach(data::add);
        JsonObject out = new JsonObject();
        out.add("data", data);
        return Response.json(out);
    }

    // ---- helpers ----

    /** The id of the user the request signs in as (Accounts' token check), or null. */
    private String userOf(Request r) {
        JsonObject u = backend.module(Accounts.class).user(r);
        return u == null ? null : Accounts.id(u);
    }

    private Double price(String itemId) {
        if (itemId == null) return null;
        try {
            return backend.module(Catalogue.class).price(itemId);
        } catch (IllegalArgumentException noCatalogue) {
            return null;
        }
    }

    private static JsonObject page(List<JsonObject> all, Request r) {
        int skip = (int) number(r.param("skip"));
        int limit = r.param("limit") == null ? all.size() : (int) number(r.param("limit"));
        JsonArray data = new JsonArray();
        for (int i = skip; i < all.size() && i < skip + limit; i++) data.add(all.get(i));
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.addProperty("total", all.size());
        return out;
    }

    /** Whether a time falls in the report's period: the last 7 or 30 days, or "custom-d/M/yyyy-d/M/yyyy" (whole days). */
    static boolean within(String period, String created) {
        Instant at = Instant.parse(created);
        if (period.equals("7days") || period.equals("30days")) {
            return at.isAfter(Instant.now().minus(java.time.Duration.ofDays(period.equals("7days") ? 7 : 30)));
        }
        if (!period.startsWith("custom-")) return true;
        String[] range = period.substring(7).split("-");
        DateTimeFormatter day = DateTimeFormatter.ofPattern("d/M/yyyy");
        Instant from = java.time.LocalDate.parse(range[0], day).atStartOfDay(ZoneOffset.UTC).toInstant();
        Instant to = java.time.LocalDate.parse(range[1], day).plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant();
        return !at.isBefore(from) && at.isBefore(to);
    }

    /** A time as the server's database writes it: UTC with milliseconds. */
    private static String iso(Instant t) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(t);
    }

    private static JsonObject date(String iso) {
        JsonObject d = new JsonObject();
        d.addProperty("$date", iso);
        return d;
    }

    private static List<JsonObject> list(JsonElement e) {
        List<JsonObject> out = new ArrayList<>();
        e.getAsJsonArray().forEach(x -> out.add(x.getAsJsonObject()));
        return out;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static double number(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.isEmpty();
    }
}
