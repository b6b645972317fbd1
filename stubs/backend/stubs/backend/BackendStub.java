// Stand-in for the app's backend, for tests and the local start command: a loopback HTTP server (JDK
// com.sun.net.httpserver only) that speaks the signed JSON envelope protocol of the client's transport
// (base URL batches, api URL service calls, pings) and answers from BackendState.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.backend.BackendState.Consumer;
import stubs.backend.BackendState.Fail;
import stubs.backend.BackendState.Payment;

import static stubs.backend.BackendState.str;
import static stubs.backend.Json.arr;
import static stubs.backend.Json.obj;

/**
 * {@code BackendStub stub = BackendStub.start(0);} then give the client {@link #baseUrl()} (its base
 * and api URL), {@link #shopId()} and {@link #shopSecret()}; {@link #stop()} at the end.
 * Payments stay pending until {@link #completePayment(String, boolean)}; SMS codes and mails are read
 * with {@link #lastSmsCode(String)} and {@link #lastMail(String)}.
 */
public final class BackendStub {
    public static final String DEFAULT_SHOP_ID = "test-shop";
    public static final String DEFAULT_SHOP_SECRET = "test-shop-secret";

    private final HttpServer server;
    private final ExecutorService executor;
    private final BackendState state;
    private volatile boolean reachable = true;

    private BackendStub(HttpServer server, ExecutorService executor, BackendState state) {
        this.server = server;
        this.executor = executor;
        this.state = state;
    }

    public static BackendStub start(int port) throws IOException {
        return start(port, DEFAULT_SHOP_ID, DEFAULT_SHOP_SECRET);
    }

    public static BackendStub start(int port, String shopId, String shopSecret) throws IOException {
        return start(port, shopId, shopSecret, BackendState.defaultCatalogue());
    }

    /** Binds 127.0.0.1:port (0 = any free port); the catalogue file may be missing (a one-product default is used). */
    public static BackendStub start(int port, String shopId, String shopSecret, Path catalogue) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        BackendStub stub = new BackendStub(server, executor, new BackendState(shopId, shopSecret, catalogue));
        stub.state.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", stub::exchange);
        server.setExecutor(executor);
        server.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendStub stub = start(port, args.length > 1 ? args[1] : DEFAULT_SHOP_ID, args.length > 2 ? args[2] : DEFAULT_SHOP_SECRET);
        stub.state.verbose = true;
        System.out.println("[backend] base URL " + stub.baseUrl());
        System.out.println("[backend] shop id  " + stub.shopId() + ", shop secret " + stub.shopSecret());
        System.out.println("[backend] complete a payment: curl -X POST '" + stub.baseUrl() + "/pay/<reference>?result=paid' (or result=reject)");
    }

    // ------------------------------------------------------------------ test hooks

    public String baseUrl() {
        return state.baseUrl;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String shopId() {
        return state.shopId;
    }

    public String shopSecret() {
        return state.shopSecret;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** false: every ping and call gets its connection closed without an answer (the client then sees the server as unreachable). */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    /** The last SMS activation code sent to the telephone number, or null. */
    public String lastSmsCode(String phone) {
        synchronized (state) {
            return state.smsSent.get(phone);
        }
    }

    /** The last mail text sent to the address (temporary password, receipt), or null. */
    public String lastMail(String email) {
        synchronized (state) {
            return state.mailSent.get(email.toLowerCase(Locale.ROOT));
        }
    }

    /** Marks a pending payment paid (true) or rejected (false); false when there is no pending payment of that reference. */
    public boolean completePayment(String reference, boolean paid) {
        synchronized (state) {
            return state.complete(reference, paid);
        }
    }

    public List<String> pendingPayments() {
        synchronized (state) {
            List<String> out = new ArrayList<>();
            for (Payment p : state.payments.values()) {
                if ("pending".equals(p.state)) {
                    out.add(p.reference);
                }
            }
            return out;
        }
    }

    /** The reference of the newest payment, or null. */
    public String lastPaymentReference() {
        synchronized (state) {
            String last = null;
            for (String k : state.payments.keySet()) {
                last = k;
            }
            return last;
        }
    }

    /** "pending", "accept", "reject", or null. */
    public String paymentState(String reference) {
        synchronized (state) {
            Payment p = state.payments.get(reference);
            return p == null ? null : p.state;
        }
    }

    /** A registered consumer with the e-mail (no SMS step); returns its login identity. */
    public String addConsumer(String email, String password) {
        synchronized (state) {
            return state.register(email, password, "", false).id;
        }
    }

    /**
     * Set-up of a test only: gives the consumer an account of the type at once (signed, or waiting
     * for its signing as an account added on the web is); returns the account id. A test that adds a
     * payment method goes through the app's own add flow instead.
     */
    public String addAccount(String email, String type, String number, boolean signed) {
        synchronized (state) {
            Map<String, Object> a = state.newAccount(type, number);
            if (signed) {
                a.put("signed", true);
                a.put("status", "active");
                a.put("statusText", "Active");
            }
            state.byEmail(email).accounts.add(a);
            return (String) a.get("id");
        }
    }

    /** The consumer record as the server answers it, or null. */
    public Map<String, Object> consumer(String email) {
        synchronized (state) {
            Consumer c = state.byEmail(email);
            return c == null ? null : state.consumerJson(c);
        }
    }

    /** Adds a feedback target to the shop's feedback configuration. */
    public void addFeedbackItem(Map<String, Object> item) {
        synchronized (state) {
            state.feedbackItems.add(item);
        }
    }

    /** A new coupon code worth the amount on the bonus account of whoever redeems it. */
    public String createCoupon(double amount) {
        synchronized (state) {
            return state.newCode("coupon", null, null, null, amount).code;
        }
    }

    /**
     * A purchase of one product by the consumer, made as the app's checkout makes it (account type
     * CREDITCARD); its ticket is listed once a test pays it with {@link #completePayment}. Returns
     * the payment reference.
     */
    @SuppressWarnings("unchecked")
    public String buyTicket(String email, String productId) {
        synchronized (state) {
            Map<String, Object> answer = state.pay(state.byEmail(email), obj("account_type", "CREDITCARD",
                    "product", arr(obj("id", productId))));
            return (String) ((Map<String, Object>) answer.get("payment")).get("reference");
        }
    }

    /** The consumer's tickets as the ticket list gets them (paid or not). */
    public List<Map<String, Object>> tickets(String email) {
        synchronized (state) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : state.byEmail(email).tickets) {
                out.add(state.ticketJson(t));
            }
            return out;
        }
    }

    /** The stamps recorded (ticket id, action, stamper, time), oldest first. */
    public List<Map<String, Object>> stamps() {
        synchronized (state) {
            return new ArrayList<>(state.stamps);
        }
    }

    /** The period that activating the consumer's not yet activated tickets gives them. */
    public void setTicketValidity(String email, long millis) {
        synchronized (state) {
            for (Map<String, Object> t : state.byEmail(email).tickets) {
                t.put("validity", millis / 1000);
            }
        }
    }

    /** Shortens the validity of the consumer's paid tickets: they end (or expire unused) in the given time. */
    public void endTicketsIn(String email, long millis) {
        synchronized (state) {
            long end = System.currentTimeMillis() + millis;
            for (Map<String, Object> t : state.byEmail(email).tickets) {
                if ("active".equals(t.get("state")) || "inactive".equals(t.get("state"))) {
                    t.put("endTime", end);
                    t.put("expiryTime", end);
                }
            }
        }
    }

    public List<Map<String, Object>> disputes() {
        synchronized (state) {
            return new ArrayList<>(state.disputes);
        }
    }

    /** Controller names in the order the requests arrived ("service:controller" for api URL calls). */
    public List<String> received() {
        synchronized (state) {
            return new ArrayList<>(state.received);
        }
    }

    /** The client's login key: hex HMAC-SHA256 of the login keyed with the shop secret. */
    public String loginKey(String login) {
        return Json.hmac("HmacSHA256", state.shopSecret, login);
    }

    // ------------------------------------------------------------------ HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (!reachable) {
                // no answer: the connection is closed (finally), as when the server cannot be reached
                return;
            } else if (path.equals("/ping")) {
                send(ex, 200, "text/plain", "pong " + System.currentTimeMillis());
            } else if (method.equals("POST") && (path.equals("/") || path.isEmpty())) {
                envelope(ex, null);
            } else if (method.equals("POST") && path.length() > 1 && !path.startsWith("/pay/")) {
                // The app uses one URL as base and api URL, so "/<service>" is an api call.
                envelope(ex, path.substring(1));
            } else if (method.equals("GET") || method.equals("POST")) {
                page(ex, path, method);
            } else {
                send(ex, 405, "text/plain", "method not allowed");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", Json.write(obj("code", 2, "errorCode", 2, "message", String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    private void page(HttpExchange ex, String path, String method) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        synchronized (state) {
            // The service-info screen GETs the api URL itself for the alerts document.
            if (path.equals("/alerts") || path.equals("/") || path.isEmpty()) {
                send(ex, 200, "application/json", Json.write(state.alertsJson(q.getOrDefault("language", ""))));
            } else if (path.equals("/alert-image.png")) {
                // a 2x2 PNG, the image of an alert
                byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP438AARAwQCgAt7gX9iz9uhAAAAABJRU5ErkJggg==");
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, png.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(png);
                }
            } else if (path.equals("/terms")) {
                send(ex, 200, "text/plain", state.terms(q.getOrDefault("lang", "")));
            } else if (path.equals("/product") || path.startsWith("/product/")) {
                shopPage(ex, path);
            } else if (path.equals("/routes")) {
                // the route map tab's page (shopinfo target_url); it asks the browser for the location
                send(ex, 200, "text/html", "<html><body><h1>Route guide</h1><div id=\"map\"></div><script>"
                        + "navigator.geolocation.getCurrentPosition(function (p) {});</script></body></html>");
            } else if (path.equals("/feedback")) {
                send(ex, 200, "text/html", "<html><body><h1>Feedback</h1><p>" + escape(q.toString()) + "</p></body></html>");
            } else if (path.startsWith("/pay/")) {
                String ref = path.substring(5);
                if (method.equals("POST") && q.containsKey("result")) {
                    state.complete(ref, "paid".equals(q.get("result")) || "accept".equals(q.get("result")));
                }
                Payment p = state.payments.get(ref);
                send(ex, p == null ? 404 : 200, "application/json",
                        Json.write(p == null ? obj("code", 2118, "message", "No such payment") : state.paymentJson(p)));
            } else if (path.startsWith("/share/")) {
                BackendState.Code k = state.codes.get(path.substring(7));
                send(ex, k == null ? 404 : 200, "application/json", Json.write(k == null ? obj("code", 2118, "message", "No such code")
                        : obj("code", k.code, "kind", k.kind, "redeemed", k.redeemedBy != null)));
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        }
    }

    /**
     * The shop tab's page: <base>/product, or <base>/product/login/<login>/<loginKey> for a logged-in
     * consumer (a wrong key answers 403). One link <base>/buy/<id> per product; the app takes the
     * link itself and starts the checkout.
     */
    private void shopPage(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        if (parts.length >= 5 && parts[2].equals("login") && !loginKey(parts[3]).equals(parts[4])) {
            send(ex, 403, "text/html", "<html><body><p>Login expired</p></body></html>");
            return;
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Shop</title></head><body><h1>Tickets</h1><ul>");
        for (Map<String, Object> p : state.products) {
            if (p.containsKey("variantOf")) {
                continue;
            }
            String id = String.valueOf(p.get("id"));
            html.append("<li><a id=\"buy-").append(escape(id)).append("\" href=\"").append(state.baseUrl).append("/buy/")
                    .append(escape(id)).append("\">").append(escape(String.valueOf(p.get("name")))).append("</a> ")
                    .append(p.get("amount")).append(' ').append(escape(String.valueOf(p.get("currency")))).append("</li>");
        }
        html.append("</ul></body></html>");
        send(ex, 200, "text/html; charset=utf-8", html.toString());
    }

    @SuppressWarnings("unchecked")
    private void envelope(HttpExchange ex, String service) throws IOException {
        boolean api = service != null;
        Map<String, Object> env;
        try {
            env = Json.parseObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            send(ex, 400, "application/json", Json.write(obj("code", 2, "errorCode", 2, "message", "Invalid JSON")));
            return;
        }
        if (!(env.get("requests") instanceof List)) {
            send(ex, 400, "application/json", Json.write(obj("code", 2, "errorCode", 2, "message", "No requests")));
            return;
        }
        List<Object> requests = (List<Object>) env.get("requests");
        String[] auth = basicAuth(ex.getRequestHeaders().getFirst("Authorization"));
        List<Object> responses = new ArrayList<>();
        boolean known = state.shopId.equals(str(env, "rp-api-shop"));
        boolean signed = known && Json.verify(env, state.shopSecret);
        synchronized (state) {
            for (Object o : requests) {
                Map<String, Object> params = o instanceof Map ? new LinkedHashMap<>((Map<String, Object>) o) : new LinkedHashMap<>();
                String controller = str(params, "controller");
                params.remove("controller");
                state.received.add(api ? service + ":" + controller : controller);
                Map<String, Object> reply;
                try {
                    if (!known) {
                        throw new Fail(3, "Unknown shop");
                    }
                    if (!signed) {
                        throw new Fail(3, "Invalid signature");
                    }
                    reply = call(api ? service : controller, controller, params, auth, str(env, "rp-api-device"), api);
                    reply = success(controller, reply, api);
                } catch (Fail f) {
                    reply = failure(controller, f, api);
                }
                responses.add(reply);
            }
        }
        Map<String, Object> answer = obj("responses", responses);
        if (known) {
            answer.put("hash", Json.sign(answer, state.shopSecret));
        }
        send(ex, 200, "application/json; charset=utf-8", Json.write(answer));
    }

    private static Map<String, Object> success(String controller, Map<String, Object> fields, boolean api) {
        Map<String, Object> m = obj("controller", controller);
        if (api) {
            m.put("status", 1);
            m.put("errorCode", 0);
            m.put("message", "");
            m.put("state", "accept");
        } else {
            m.put("code", 0);
            m.put("message", "");
        }
        m.putAll(fields);
        return m;
    }

    private static Map<String, Object> failure(String controller, Fail f, boolean api) {
        List<Object> params = f.field == null ? arr() : arr(f.field);
        if (!api) {
            return obj("controller", controller, "code", f.code, "message", f.getMessage(), "parameters", params);
        }
        return obj("controller", controller, "status", 0, "errorCode", f.code, "message", f.getMessage(), "state", "error",
                "error", obj("code", f.code, "errorType", 2, "title", "Request refused", "message", f.getMessage(),
                        "description", f.getMessage(), "parameters", params));
    }

    // ------------------------------------------------------------------ controllers

    private boolean isShop(String[] auth) {
        return auth != null && auth[0].equals(state.shopId) && auth[1].equals(state.shopSecret);
    }

    /**
     * The calling consumer: api session or e-mail credentials (Basic auth), else the consumer named by
     * login_identity, else credentials in the parameters (consumer_str_email/login + consumer_str_password/password).
     * With check=true, credentials in the parameters must also match the consumer found by login_identity.
     */
    private Consumer consumer(Map<String, Object> p, String[] auth, boolean required, boolean check) {
        if (auth != null && !isShop(auth)) {
            String[] session = state.apiSessions.get(auth[0]);
            if (session != null) {
                if (!session[0].equals(auth[1])) {
                    throw new Fail(5, "Invalid login");
                }
                return state.consumers.get(session[1]);
            }
            return state.login(auth[0], auth[1]);
        }
        String password = str(p, "consumer_str_password", "password");
        String user = str(p, "consumer_str_email", "login", "email", "username");
        Consumer c = state.find(str(p, "login_identity"));
        if (c != null && check && !password.isEmpty() && !password.equals(c.password)) {
            throw new Fail(5, "Invalid login");
        }
        if (c == null && !password.isEmpty() && !user.isEmpty()) {
            return state.login(user, password);
        }
        if (c == null && required) {
            throw new Fail(5, "Invalid login");
        }
        return c;
    }

    private Consumer consumer(Map<String, Object> p, String[] auth, boolean required) {
        return consumer(p, auth, required, false);
    }

    private Map<String, Object> consumerReply(Consumer c, Map<String, Object> extra) {
        Map<String, Object> m = obj("consumer", state.consumerJson(c), "login_identity", c.id,
                "consumer_str_telephone", c.pendingPhone.isEmpty() ? c.phone : c.pendingPhone,
                "needsActivation", !c.pendingPhone.isEmpty());
        if (!c.pendingPhone.isEmpty()) {
            m.put("pending", arr("smsverify"));
        }
        m.putAll(extra);
        return m;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> call(String service, String controller, Map<String, Object> p, String[] auth,
                                     String device, boolean api) {
        switch (service) {
            case "login": {
                Consumer c = consumer(p, auth, true);
                String user = "su-" + state.hex(8);
                String password = state.hex(16);
                state.apiSessions.put(user, new String[]{password, c.id});
                Map<String, Object> m = consumerReply(c, obj());
                m.put("session_user", user);
                m.put("session_password", password);
                // the session's services; the app shows the travel card row when the shop keeps cards
                m.put("services", state.cardTypes.isEmpty() ? arr() : arr("travelcards"));
                return m;
            }
            case "register":
                return register(p, auth);
            default:
                break;
        }
        switch (controller) {
            case "serverinfo": {
                String lang = str(p, "query_language");
                return obj("languages", new ArrayList<Object>(state.languages), "session_id", state.sessionFor(device),
                        "time", System.currentTimeMillis(), "language", state.languages.contains(lang) ? lang : state.languages.get(0),
                        "service_info", "Service alerts");
            }
            case "shopinfo":
                return obj("name", "Test shop " + state.shopId, "feedback_url", state.baseUrl + "/feedback",
                        "feedback_parameters", arr("shop=" + state.shopId, "source=app"),
                        "merchant", obj("id", state.shopId, "identifier", "M-" + state.shopId, "name", "Test transport authority",
                                "phone", "+358 40 000 0000", "email", "support@example.org", "address", "Test street 1",
                                "city", "Test city", "account_types", new ArrayList<Object>(state.accountTypes)),
                        "countries", arr(obj("code", "FIN", "name", "Finland"), obj("code", "SWE", "name", "Sweden"),
                                obj("code", "EST", "name", "Estonia")),
                        "target_url", state.baseUrl + "/routes",
                        "feedback_config", obj("items", new ArrayList<Object>(state.feedbackItems), "categories", arr(
                                obj("category", "praise", "description", obj("fi", "Kiitos", "sv", "Beröm", "en", "Praise")),
                                obj("category", "complaint", "description", obj("fi", "Valitus", "sv", "Klagomål", "en", "Complaint")))));
            case "consumerget":
                return consumerReply(consumer(p, auth, true, true), obj());
            case "consumerset": {
                boolean named = state.find(str(p, "login_identity")) != null || (auth != null && !isShop(auth));
                Consumer c = consumer(p, auth, false);
                if (c == null) {
                    return register(p, auth);
                }
                Map<String, Object> q = new LinkedHashMap<>(p);
                q.remove("login_identity");
                if (!named) {
                    // the credentials in the parameters named the consumer; they are not changes
                    q.remove("consumer_str_password");
                    q.remove("consumer_str_email");
                }
                if (q.containsKey("consumer_str_newpassword")) {
                    q.put("consumer_str_password", q.remove("consumer_str_newpassword"));
                }
                return consumerReply(c, state.updateConsumer(c, q));
            }
            case "consumerlostpassword":
                return state.lostPassword(str(p, "email", "consumer_str_email", "login", "login_identity"));
            case "consumerpassword": {
                Consumer c = consumer(p, auth, true);
                // with a temporary password the app asks no old password and sends none
                boolean temporary = c.temporaryPassword && str(p, "old_password").isEmpty();
                if (!temporary && !c.password.equals(str(p, "old_password"))) {
                    throw new Fail(2118, "The old password is wrong");
                }
                if (str(p, "new_password").length() < 4) {
                    throw new Fail(27, "Password is too short", "new_password");
                }
                c.password = str(p, "new_password");
                c.temporaryPassword = false;
                return consumerReply(c, obj());
            }
            case "consumerverify": {
                Consumer c = consumer(p, auth, true);
                return consumerReply(c, state.updateConsumer(c, obj("verifyid", str(p, "code", "verifyid"))));
            }
            case "consumeraccountdefault":
            case "consumeraccountremove":
            case "consumeraccountsign": {
                Consumer c = consumer(p, auth, true);
                Map<String, Object> change = controller.endsWith("default") ? obj("default", true)
                        : controller.endsWith("remove") ? obj("delete", true) : obj("sign", true, "type", str(p, "type"));
                return consumerReply(c, state.changeAccount(c, str(p, "id"), change));
            }
            case "consumertravelcards":
            case "consumertravelcardadd":
            case "consumertravelcarddelete": {
                Consumer c = consumer(p, auth, true);
                if (controller.endsWith("add")) {
                    // the app saves an edited card as an add with its number: that number renames the card
                    state.changeCard(c, obj("name", str(p, "name"), "number", str(p, "number"), "type", str(p, "type")));
                } else if (controller.endsWith("delete")) {
                    state.changeCard(c, obj("action", "delete", "id", str(p, "id")));
                }
                return consumerReply(c, obj("cards", new ArrayList<Object>(c.cards), "types", new ArrayList<Object>(state.cardTypes)));
            }
            case "consumerdispute": {
                Consumer c = consumer(p, auth, false);
                Map<String, Object> d = obj("dispute_id", state.nextId("d-"), "id", str(p, "id"), "text", str(p, "text"),
                        "category", str(p, "category"), "consumer", c == null ? "" : c.id, "time", System.currentTimeMillis());
                if (str(p, "text").trim().isEmpty()) {
                    throw new Fail(27, "The message is empty", "text");
                }
                state.disputes.add(d);
                return obj("state", "received", "dispute_id", d.get("dispute_id"));
            }
            case "consumerstamp":
                return state.stamp(consumer(p, auth, true), p);
            case "shopstamp":
                return state.inspect(p);
            case "consumerpayment":
                return state.pay(consumer(p, auth, true), p);
            case "consumershopproduct": {
                List<Object> ids = p.get("ids") instanceof List ? (List<Object>) p.get("ids") : arr();
                if (!str(p, "id").isEmpty() && !state.shopId.equals(str(p, "id"))) {
                    ids.add(str(p, "id"));
                }
                return state.shopProducts(ids);
            }
            case "consumergetfile": {
                Consumer c = consumer(p, auth, false);
                return state.file(c, str(p, "name", "id"), c == null ? str(p, "language") : c.language);
            }
            case "consumertransaction":
                return state.transactions(consumer(p, auth, true), p.get("id"));
            case "query":
                return state.query(p);
            case "adminget": {
                if (!state.shopId.equals(str(p, "merchant")) && !("M-" + state.shopId).equals(str(p, "merchant"))) {
                    throw new Fail(9, "Unknown merchant");
                }
                int pending = pendingPayments().size();
                return obj("merchant", str(p, "merchant"), "consumers", state.consumers.size(), "payments", state.payments.size(),
                        "pending_payments", pending, "disputes", state.disputes.size(), "products", state.products.size());
            }
            case "consumerexternalid":
                return externalIds(p.get("external_id"));
            case "consumersharecode":
            case "consumershare":
                return state.shareTicket(consumer(p, auth, true), str(p, "id", "transactionId"));
            case "consumercard":
            case "consumertravelcard": {
                Consumer c = consumer(p, auth, true);
                if (!str(p, "action").isEmpty() || !str(p, "number").isEmpty() || !str(p, "id").isEmpty()) {
                    state.changeCard(c, p);
                }
                return consumerReply(c, obj("cards", new ArrayList<Object>(c.cards)));
            }
            case "consumeralerts":
            case "alerts":
                return state.alertsJson(str(p, "language"));
            default:
                throw new Fail(2118, "Unknown controller " + controller);
        }
    }

    private Map<String, Object> register(Map<String, Object> p, String[] auth) {
        if (auth != null && !isShop(auth)) {
            throw new Fail(5, "Invalid login");
        }
        String email = str(p, "consumer_str_email");
        Consumer c = state.register(email, str(p, "consumer_str_password"), str(p, "consumer_str_language"),
                email.startsWith("virtual+"));
        Map<String, Object> rest = new LinkedHashMap<>(p);
        rest.remove("consumer_str_email");
        rest.remove("consumer_str_password");
        rest.remove("login_identity");
        try {
            return consumerReply(c, state.updateConsumer(c, rest));
        } catch (Fail f) {
            state.consumers.remove(c.id);
            throw f;
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> externalIds(Object ids) {
        List<Object> out = arr();
        for (Object o : ids instanceof List ? (List<Object>) ids : arr()) {
            List<Object> pair = o instanceof List ? (List<Object>) o : arr(o);
            String value = pair.isEmpty() ? "" : String.valueOf(pair.get(pair.size() - 1));
            Map<String, Object> match = obj("external_id", pair, "found", false);
            for (Consumer c : state.consumers.values()) {
                for (Map<String, Object> card : c.cards) {
                    if (value.equals(card.get("number"))) {
                        match.put("found", true);
                        match.put("card", card);
                        match.put("login_identity", c.id);
                    }
                }
            }
            out.add(match);
        }
        return obj("external_ids", out);
    }

    // ------------------------------------------------------------------ plumbing

    private static String[] basicAuth(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        try {
            String s = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = s.indexOf(':');
            return colon < 0 ? new String[]{s, ""} : new String[]{s.substring(0, colon), s.substring(colon + 1)};
        } catch (IllegalArgumentException e) {
            return new String[]{"", ""};
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                try {
                    m.put(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return m;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = is.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }
}
