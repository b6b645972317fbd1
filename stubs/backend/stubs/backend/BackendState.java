// Stand-in for the app's backend (tests and the local start command): the in-memory state of one shop
// (consumers, accounts, products, payments, tickets, files, codes, disputes) and the controllers that read and change it.
package stubs.backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import static stubs.backend.Json.arr;
import static stubs.backend.Json.obj;

/** All methods are called with the state's lock held (BackendStub synchronizes on it). */
final class BackendState {
    static final long DAY = 86_400_000L;

    /** An error answer: the protocol code, its message and (code 27) the rejected field. */
    static final class Fail extends RuntimeException {
        final int code;
        final String field;

        Fail(int code, String message) {
            this(code, message, null);
        }

        Fail(int code, String message, String field) {
            super(message);
            this.code = code;
            this.field = field;
        }
    }

    static final class Consumer {
        String id;
        String email = "";
        String address = "";        // e-mail added to an anonymous consumer beside its login
        String password = "";
        String phone = "";          // verified telephone
        String pendingPhone = "";   // telephone waiting for its SMS code
        String smsCode = "";
        String language = "";
        boolean receipt;
        boolean temporaryPassword;
        boolean virtual;
        String shareCode;
        final Map<String, Object> values = new LinkedHashMap<>();   // consumer_* fields as sent
        final Map<String, Object> keystore = new LinkedHashMap<>(); // consumer_dict_keystore
        final List<Map<String, Object>> accounts = new ArrayList<>();
        final List<Map<String, Object>> cards = new ArrayList<>();
        final List<Map<String, Object>> tickets = new ArrayList<>();
        final Map<String, Object> loans = new LinkedHashMap<>();
        final Set<String> flags = new LinkedHashSet<>();

        /** The consumer's e-mail: the login, or an anonymous consumer's added address ("" until one is added). */
        String mail() {
            return virtual ? address : email;
        }
    }

    static final class Payment {
        String reference;
        String kind;        // "purchase" or "account"
        String consumerId;
        String accountType;
        String accountId;
        double amount;
        String currency = "EUR";
        String state = "pending";
        /** Signing of an account the consumer already has (activation screen): query answers status 16 while pending. */
        boolean activation;
        long created;
        long completed;
        final List<String> tickets = new ArrayList<>();
    }

    static final class Code {
        String code;
        String kind;        // "share" (a ticket given on) or "coupon" (bonus money)
        String owner;
        String transactionId;
        String productId;
        double amount;
        String redeemedBy;
    }

    final String shopId;
    final String shopSecret;
    String baseUrl = "";
    final List<String> languages = new ArrayList<>();
    final List<String> accountTypes = new ArrayList<>();
    final List<Object> cardTypes = new ArrayList<>();
    final List<Map<String, Object>> products = new ArrayList<>();
    final Map<String, Consumer> consumers = new LinkedHashMap<>();
    final Map<String, String> sessions = new LinkedHashMap<>();       // device -> session id
    final Map<String, String[]> apiSessions = new LinkedHashMap<>();  // session user -> {password, consumer id}
    final Map<String, String> smsSent = new LinkedHashMap<>();        // telephone -> last code
    final Map<String, String> mailSent = new LinkedHashMap<>();       // e-mail -> last message
    final Map<String, Payment> payments = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> files = new LinkedHashMap<>();
    final List<Map<String, Object>> disputes = new ArrayList<>();
    /** The feedback targets of the shop info's feedback_config: a form "category", or a web form "url". */
    final List<Object> feedbackItems = new ArrayList<>();
    final Map<String, Code> codes = new LinkedHashMap<>();
    final List<Map<String, Object>> alerts = new ArrayList<>();
    final List<String> received = new ArrayList<>();
    final List<Map<String, Object>> stamps = new ArrayList<>();
    /** Codes of the validators in the vehicles (read from their QR code's payiq parameter, or drawn as digits). */
    final Set<String> validators = new LinkedHashSet<>(java.util.Arrays.asList("BUS-12", "TRAM-3", "1593"));
    final long startedAt = System.currentTimeMillis();
    final SecureRandom random = new SecureRandom();
    boolean verbose;
    private int serial = 1000;

    BackendState(String shopId, String shopSecret, Path catalogue) {
        this.shopId = shopId;
        this.shopSecret = shopSecret;
        loadCatalogue(catalogue);
        long now = System.currentTimeMillis();
        alerts.add(obj("id", "alert-1", "severity", "info", "title", "Timetable change",
                "message", "Weekend timetables are in use on public holidays.",
                "startTime", now - DAY, "endTime", now + 7 * DAY, "lines", arr("1", "2"),
                "tags", arr("SERVICE_BUS", "CATEGORY_ANNOUNCEMENT", "LINE_1", "LINE_2", "AREA_CENTRE")));
        alerts.add(obj("id", "alert-2", "severity", "warning", "title", "Road works",
                "message", "Stops on the main street are moved 200 m east.",
                "startTime", now - 3_600_000L, "endTime", now + 2 * DAY, "lines", arr("3"),
                "tags", arr("SERVICE_BUS", "CATEGORY_CANCELLATION", "LINE_3", "STOP_MAIN_STREET")));
        alerts.add(obj("id", "alert-3", "severity", "info", "title", "New ferry timetable",
                "message", "The ferry runs every 15 minutes from next month.",
                "startTime", now - DAY, "endTime", now + 14 * DAY, "lines", arr(),
                "tags", arr("SERVICE_BOAT", "CATEGORY_NEWS", "AREA_CENTRE")));
        // "image" is a path on this server; alertsJson gives it the base URL
        alerts.add(obj("id", "alert-4", "severity", "warning", "title", "Ferry cancelled",
                "message", "The evening ferry does not run today; see the map of the replacing bus.",
                "startTime", now - 7_200_000L, "endTime", now + DAY, "lines", arr(), "image", "/alert-image.png",
                "tags", arr("SERVICE_BOAT", "CATEGORY_CANCELLATION", "AREA_CENTRE")));
    }

    @SuppressWarnings("unchecked")
    private void loadCatalogue(Path file) {
        Map<String, Object> doc = null;
        try {
            if (file != null && Files.isRegularFile(file)) {
                doc = Json.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            System.err.println("[backend] cannot read " + file + ": " + e);
        }
        if (doc == null) {
            doc = obj("account_types", arr("CREDITCARD", "IQ_BILLING", "IQ_BONUS"), "languages", arr("fi", "sv", "en"),
                    "products", arr(obj("id", "single-adult", "productCode", "S-A", "type", "ticket",
                            "name", "Single ticket, adult", "currency", "EUR", "amount", 3.0, "validity", 5_400L)));
        }
        for (Object o : (List<Object>) doc.get("account_types")) {
            accountTypes.add((String) o);
        }
        if (doc.get("card_types") instanceof List) {
            cardTypes.addAll((List<Object>) doc.get("card_types"));
        } else {
            cardTypes.add(obj("id", "CITYCARD", "name", "Travel card"));
        }
        for (Object o : (List<Object>) doc.get("languages")) {
            languages.add((String) o);
        }
        // a product with options ("options", price "rules") is sold as the variant of the chosen rule:
        // the product with the rule's id, option values, name and amount, listed after it (variantOf)
        List<Object> catalogue = new ArrayList<>((List<Object>) doc.get("products"));
        for (Object o : (List<Object>) doc.get("products")) {
            Map<String, Object> base = (Map<String, Object>) o;
            if (base.get("rules") instanceof List) {
                for (Object rule : (List<Object>) base.get("rules")) {
                    Map<String, Object> variant = new LinkedHashMap<>(base);
                    variant.remove("options");
                    variant.remove("rules");
                    variant.putAll((Map<String, Object>) rule);
                    variant.put("variantOf", base.get("id"));
                    catalogue.add(variant);
                }
            }
        }
        for (Object o : catalogue) {
            Map<String, Object> p = new LinkedHashMap<>((Map<String, Object>) o);
            p.putIfAbsent("productId", p.get("id"));
            p.putIfAbsent("title", p.get("name"));
            // the purchase screen shows the product's price text
            p.putIfAbsent("price", p.get("amount"));
            // the purchase screens offer the payment methods that have a price (method -> price)
            Map<String, Object> prices = new LinkedHashMap<>();
            for (String type : accountTypes) {
                prices.put(type, p.get("amount"));
            }
            p.putIfAbsent("prices", prices);
            // the purchase screen sells only a product marked buyable (else it shows buyable_reason)
            p.putIfAbsent("buyable", true);
            products.add(p);
        }
    }

    static Path defaultCatalogue() {
        String prop = System.getProperty("backend.products");
        return Paths.get(prop != null ? prop : "stubs/backend/products.json");
    }

    // ------------------------------------------------------------------ helpers

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Json.hex(b);
    }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < n; k++) {
            b.append(random.nextInt(10));
        }
        return b.toString();
    }

    String nextId(String prefix) {
        return prefix + (++serial);
    }

    static String str(Map<String, Object> m, String... keys) {
        for (String k : keys) {
            Object v = m.get(k);
            if (v != null && v != Json.NULL && !(v instanceof Map) && !(v instanceof List)) {
                return v.toString();
            }
        }
        return "";
    }

    static boolean truthy(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        String s = v == null || v == Json.NULL ? "" : v.toString().trim().toLowerCase(Locale.ROOT);
        return s.equals("true") || s.equals("1") || s.equals("yes") || s.equals("on");
    }

    static Integer intOf(Object v) {
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            return v == null ? null : Integer.valueOf(v.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String utc(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    void log(String line) {
        if (verbose) {
            System.out.println("[backend] " + line);
        }
    }

    Consumer byEmail(String email) {
        for (Consumer c : consumers.values()) {
            if (!email.isEmpty() && c.email.equalsIgnoreCase(email)) {
                return c;
            }
        }
        return null;
    }

    /** A consumer named by its login identity, e-mail or verified telephone. */
    Consumer find(String identity) {
        if (identity == null || identity.isEmpty()) {
            return null;
        }
        Consumer c = consumers.get(identity);
        if (c != null) {
            return c;
        }
        for (Consumer x : consumers.values()) {
            if (x.email.equalsIgnoreCase(identity) || (!x.phone.isEmpty() && x.phone.equals(identity))) {
                return x;
            }
        }
        return null;
    }

    Consumer login(String user, String password) {
        Consumer c = find(user);
        if (c == null || !c.password.equals(password)) {
            throw new Fail(5, "Invalid login");
        }
        return c;
    }

    String sessionFor(String device) {
        return sessions.computeIfAbsent(device == null ? "" : device, d -> hex(16));
    }

    Map<String, Object> product(String id) {
        for (Map<String, Object> p : products) {
            if (id.equals(p.get("id")) || id.equals(p.get("productCode"))) {
                return p;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ consumers

    Consumer register(String email, String password, String language, boolean virtual) {
        if (email.isEmpty() || !email.contains("@")) {
            throw new Fail(27, "E-mail address is missing or invalid", "consumer_str_email");
        }
        Consumer existing = byEmail(email);
        if (existing != null && !(virtual && existing.virtual)) {
            throw new Fail(7, "Consumer already exists");
        }
        if (password.length() < 4) {
            throw new Fail(27, "Password is too short", "consumer_str_password");
        }
        if (existing != null) {
            consumers.remove(existing.id);   // an anonymous login registered again: that consumer is created anew
        }
        Consumer c = new Consumer();
        c.id = hex(16);
        c.email = email;
        c.password = password;
        c.language = language.isEmpty() ? languages.get(0) : language;
        c.virtual = virtual;
        c.shareCode = digits(8);
        if (accountTypes.contains("IQ_BONUS")) {
            Map<String, Object> bonus = newAccount("IQ_BONUS", "");
            bonus.put("signed", true);
            bonus.put("status", "active");
            bonus.put("statusText", "Active");
            c.accounts.add(bonus);
        }
        consumers.put(c.id, c);
        log("consumer " + c.id + " registered: " + email);
        return c;
    }

    Map<String, Object> newAccount(String type, String number) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", nextId("acc-"));
        a.put("type", type);
        a.put("method", type);
        a.put("number", number);
        a.put("description", number);
        a.put("status", "pending");
        a.put("statusText", "Waiting for the provider");
        if ("IQ_BONUS".equals(type)) {
            // the client takes an account with a balance for one that pays only up to it
            a.put("balance", 0.0);
        }
        a.put("minPrice", 0.0);
        a.put("signed", false);
        a.put("disabled", false);
        a.put("hidden", false);
        a.put("usable", true);
        return a;
    }

    void sendSms(Consumer c, String phone) {
        String code = digits(6);
        c.pendingPhone = phone;
        c.smsCode = code;
        smsSent.put(phone, code);
        log("SMS to " + phone + ": activation code " + code);
    }

    void sendMail(String email, String text) {
        mailSent.put(email.toLowerCase(Locale.ROOT), text);
        log("mail to " + email + ": " + text);
    }

    /** The consumer record, readable by both the SDK parser (index, login_identity) and the api models. */
    Map<String, Object> consumerJson(Consumer c) {
        Map<String, Object> m = new LinkedHashMap<>(c.values);
        m.put("login_identity", c.id);
        m.put("id", c.id);
        m.put("email", c.mail());
        m.put("consumer_str_email", c.email);
        m.put("login", c.email);
        m.put("telephone", c.pendingPhone.isEmpty() ? c.phone : c.pendingPhone);
        m.put("firstname", str(c.values, "consumer_str_firstname"));
        m.put("lastname", str(c.values, "consumer_str_lastname"));
        m.put("address", str(c.values, "consumer_str_address1", "consumer_str_address"));
        m.put("zip", str(c.values, "consumer_str_zip"));
        m.put("city", str(c.values, "consumer_str_city"));
        m.put("country", str(c.values, "consumer_str_country"));
        m.put("ssn", str(c.values, "consumer_str_ssn"));
        m.put("receipt", c.receipt);
        m.put("temporaryPassword", c.temporaryPassword);
        m.put("consumer_str_telephone", c.phone);
        m.put("language", c.language);
        m.put("consumer_str_language", c.language);
        m.put("consumer_bool_receipt", c.receipt);
        m.put("code", c.shareCode);
        Set<String> flags = new LinkedHashSet<>(c.flags);
        for (Map.Entry<String, Object> e : c.values.entrySet()) {
            if (e.getKey().startsWith("consumer_bool_") && truthy(e.getValue())) {
                flags.add(e.getKey().substring("consumer_bool_".length()));   // e.g. consumer_bool_pin -> "pin"
            }
        }
        List<Object> steps = arr();
        if (!c.pendingPhone.isEmpty()) {
            flags.add("smsverify");
            steps.add("smsverify");
        }
        if (c.receipt) {
            flags.add("receipt");
        }
        if (c.keystore.containsKey("_TERMS")) {
            flags.add("terms");
        }
        if (c.temporaryPassword) {
            flags.add("temporary_password");
        }
        if (c.virtual) {
            flags.add("virtual");
        }
        m.put("flags", new ArrayList<Object>(flags));
        m.put("steps", steps);
        m.put("consumer_dict_keystore", new LinkedHashMap<>(c.keystore));
        List<Object> accounts = arr();
        List<Object> stored = arr();
        for (int k = 0; k < c.accounts.size(); k++) {
            Map<String, Object> a = new LinkedHashMap<>(c.accounts.get(k));
            a.put("index", k);
            a.put("position", k);
            accounts.add(a);
            if (Boolean.TRUE.equals(a.get("signed"))) {
                stored.add(a.get("id"));
            }
        }
        m.put("accounts", accounts);
        m.put("stored_payments", stored);
        m.put("cards", new ArrayList<Object>(c.cards));
        Map<String, Object> loans = new LinkedHashMap<>(c.keystore);   // accepted licences: key -> time
        loans.putAll(c.loans);
        m.put("loans", loans);
        // a temporary password leaves the consumer unverified: the app then asks for a new password
        m.put("status", obj("verified", c.pendingPhone.isEmpty() && !c.temporaryPassword, "requirements", new ArrayList<Object>(steps)));
        return m;
    }

    /** consumerset: every consumer_* field, accounts, travel cards, coupon codes and SMS verification. */
    @SuppressWarnings("unchecked")
    Map<String, Object> updateConsumer(Consumer c, Map<String, Object> p) {
        Map<String, Object> extra = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : p.entrySet()) {
            String k = e.getKey();
            Object v = e.getValue();
            String s = v == null || v == Json.NULL || v instanceof Map || v instanceof List ? "" : v.toString();
            switch (k) {
                case "consumer_str_email":
                    if (!s.equalsIgnoreCase(c.email)) {
                        if (!s.contains("@")) {
                            throw new Fail(27, "E-mail address is invalid", k);
                        }
                        if (byEmail(s) != null) {
                            throw new Fail(7, "Consumer already exists");
                        }
                        c.email = s;
                        c.virtual = false;
                    }
                    break;
                case "email":
                    c.address = s;
                    break;
                case "consumer_str_password":
                    String old = str(p, "consumer_str_oldpassword", "old_password");
                    if (!old.isEmpty() && !old.equals(c.password)) {
                        throw new Fail(5, "Invalid login");
                    }
                    if (s.length() < 4) {
                        throw new Fail(27, "Password is too short", k);
                    }
                    c.password = s;
                    c.temporaryPassword = false;
                    break;
                case "consumer_str_telephone":
                    if (!s.matches("\\+?[0-9 ]{5,20}")) {
                        throw new Fail(27, "Telephone number is invalid", k);
                    }
                    if (!s.equals(c.phone)) {
                        sendSms(c, s);
                        extra.put("pending", arr("smsverify"));
                    }
                    break;
                case "verifyid":
                case "consumer_str_verifyid":
                    if (c.pendingPhone.isEmpty() || !c.smsCode.equals(s.trim())) {
                        throw new Fail(27, "The activation code is not valid", k);
                    }
                    c.phone = c.pendingPhone;
                    c.pendingPhone = "";
                    c.smsCode = "";
                    break;
                case "consumer_str_language":
                case "language":
                    c.language = s;
                    break;
                case "consumer_bool_receipt":
                    c.receipt = truthy(v);
                    break;
                case "consumer_dict_keystore":
                    if (v instanceof Map) {
                        for (Map.Entry<?, ?> x : ((Map<?, ?>) v).entrySet()) {
                            Object val = x.getValue();
                            c.keystore.put(String.valueOf(x.getKey()),
                                    "{timestamp}".equals(val) ? utc(System.currentTimeMillis()) : val);
                        }
                    }
                    break;
                case "consumer_str_coupon":
                    extra.putAll(redeem(c, s));
                    break;
                case "consumer_account":
                    if (v instanceof Map) {
                        extra.putAll(changeAccount(c, str(p, "id"), (Map<String, Object>) v));
                    }
                    break;
                case "consumer_card":
                case "consumer_travelcard":
                case "travelcard":
                    if (v instanceof Map) {
                        extra.put("card", changeCard(c, (Map<String, Object>) v));
                    }
                    break;
                case "consumer_dict_loans":
                    if (v instanceof Map) {
                        c.loans.putAll((Map<String, Object>) v);
                    }
                    break;
                default:
                    if (k.startsWith("consumer_") && !k.equals("consumer_str_oldpassword")) {
                        c.values.put(k, v);
                    }
            }
        }
        return extra;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> changeAccount(Consumer c, String id, Map<String, Object> a) {
        Object index = a.get("index");
        boolean sign = truthy(a.get("sign"));
        boolean known = false;
        for (Map<String, Object> x : c.accounts) {
            known |= !id.isEmpty() && id.equals(x.get("id"));
        }
        if ("+".equals(index) || (sign && !known)) {
            String type = str(a, "type");
            if (type.isEmpty()) {
                type = accountTypes.isEmpty() ? "CREDITCARD" : accountTypes.get(0);
            }
            if (!accountTypes.contains(type)) {
                throw new Fail(23, "The shop does not accept " + type);
            }
            Map<String, Object> acc = newAccount(type, str(a, "number"));
            if (!str(a, "description", "name").isEmpty()) {
                acc.put("description", str(a, "description", "name"));
            }
            c.accounts.add(acc);
            Payment p = newPayment("account", c, type);
            p.accountId = (String) acc.get("id");
            acc.put("reference", p.reference);
            return obj("payment", paymentJson(p), "state", p.state, "account", acc, "url", baseUrl + "/pay/" + p.reference,
                    "queryCode", p.reference);
        }
        int at = findAccount(c, id.isEmpty() ? str(a, "id") : id, intOf(index));
        if (sign) {
            Map<String, Object> acc = c.accounts.get(at);
            if (Boolean.TRUE.equals(acc.get("signed"))) {
                return obj("state", "accept", "account", acc);
            }
            Payment p = newPayment("account", c, (String) acc.get("type"));
            p.accountId = (String) acc.get("id");
            p.activation = true;
            acc.put("reference", p.reference);
            // not signed yet: the app opens its activation screen (signing page + query) for this answer
            return obj("status", 0, "needsActivation", true, "payment", paymentJson(p), "state", p.state, "account", acc,
                    "url", baseUrl + "/pay/" + p.reference, "queryCode", p.reference);
        }
        Object move = a.get("move");
        String action = str(a, "action").toLowerCase(Locale.ROOT);
        if (truthy(a.get("delete")) || truthy(a.get("remove")) || action.equals("delete") || action.equals("remove")) {
            c.accounts.remove(at);
        } else if (truthy(a.get("default")) || action.equals("default")) {
            c.accounts.add(0, c.accounts.remove(at));
        } else if ("-".equals(move)) {
            if (at + 1 < c.accounts.size()) {
                c.accounts.add(at + 1, c.accounts.remove(at));
            }
        } else if (move != null && intOf(move) != null && intOf(move) == 0) {
            if (at > 0) {
                c.accounts.add(at - 1, c.accounts.remove(at));
            }
        } else if (move != null && intOf(move) != null) {
            int to = Math.max(0, Math.min(c.accounts.size() - 1, intOf(move)));
            c.accounts.add(to, c.accounts.remove(at));
        } else if (!str(a, "description", "name").isEmpty()) {
            c.accounts.get(at).put("description", str(a, "description", "name"));
        }
        return obj();
    }

    private int findAccount(Consumer c, String id, Integer index) {
        for (int k = 0; k < c.accounts.size(); k++) {
            if (!id.isEmpty() && id.equals(c.accounts.get(k).get("id"))) {
                return k;
            }
        }
        if (index != null && index >= 0 && index < c.accounts.size()) {
            return index;
        }
        throw new Fail(9, "No such account");
    }

    Map<String, Object> changeCard(Consumer c, Map<String, Object> a) {
        String action = str(a, "action").toLowerCase(Locale.ROOT);
        String id = str(a, "id");
        String number = str(a, "number", "card_number");
        String name = str(a, "name", "description");
        Map<String, Object> card = null;
        for (Map<String, Object> x : c.cards) {
            if ((!id.isEmpty() && id.equals(x.get("id"))) || (id.isEmpty() && !number.isEmpty() && number.equals(x.get("number")))) {
                card = x;
            }
        }
        if (action.isEmpty()) {
            action = card == null ? "add" : "rename";
        }
        switch (action) {
            case "add":
                if (!number.matches("[0-9A-Fa-f ]{6,32}")) {
                    throw new Fail(27, "Travel card number is invalid", "number");
                }
                if (card != null) {
                    throw new Fail(2118, "The travel card is already added");
                }
                String type = str(a, "type");
                boolean known = type.isEmpty();
                for (Object t : cardTypes) {
                    known |= t instanceof Map && type.equals(((Map<?, ?>) t).get("id"));
                }
                if (!known) {
                    throw new Fail(2118, "The shop does not accept travel cards of type " + type);
                }
                card = obj("id", nextId("card-"), "number", number.replace(" ", ""),
                        "name", name.isEmpty() ? "Travel card" : name, "type", type.isEmpty() ? String.valueOf(((Map<?, ?>) cardTypes.get(0)).get("id")) : type,
                        "added", System.currentTimeMillis());
                c.cards.add(card);
                return card;
            case "rename":
                if (card == null) {
                    throw new Fail(2118, "No such travel card");
                }
                card.put("name", name);
                return card;
            case "delete":
            case "remove":
                if (card == null) {
                    throw new Fail(2118, "No such travel card");
                }
                c.cards.remove(card);
                return card;
            default:
                throw new Fail(2118, "Unknown travel card action " + action);
        }
    }

    Map<String, Object> lostPassword(String identity) {
        Consumer c = find(identity);
        if (c == null) {
            throw new Fail(2118, "No consumer has the e-mail address " + identity);
        }
        c.password = digits(4) + hex(2);
        c.temporaryPassword = true;
        sendMail(c.email, "Your temporary password is " + c.password);
        return obj("state", "accept");
    }

    // ------------------------------------------------------------------ codes

    Code newCode(String kind, Consumer owner, String transactionId, String productId, double amount) {
        Code k = new Code();
        k.code = digits(4) + "-" + digits(4);
        k.kind = kind;
        k.owner = owner == null ? "" : owner.id;
        k.transactionId = transactionId;
        k.productId = productId;
        k.amount = amount;
        codes.put(k.code, k);
        return k;
    }

    Map<String, Object> shareTicket(Consumer c, String transactionId) {
        Map<String, Object> t = ticket(c, transactionId);
        Code k = newCode("share", c, transactionId, (String) t.get("productId"), 0);
        t.put("shared", true);
        t.put("shareCode", k.code);
        return obj("code", k.code, "url", baseUrl + "/share/" + k.code, "transactionId", transactionId);
    }

    Map<String, Object> redeem(Consumer c, String code) {
        Code k = codes.get(code.trim());
        if (k == null) {
            throw new Fail(2118, "The code is not valid", "consumer_str_coupon");
        }
        if (k.redeemedBy != null) {
            throw new Fail(2118, "The code has already been used", "consumer_str_coupon");
        }
        if (k.owner.equals(c.id)) {
            throw new Fail(2118, "Your own code cannot be used", "consumer_str_coupon");
        }
        k.redeemedBy = c.id;
        if ("share".equals(k.kind)) {
            Consumer owner = consumers.get(k.owner);
            Map<String, Object> t = owner == null ? null : findTicket(owner, k.transactionId);
            if (t == null) {
                throw new Fail(2118, "The shared ticket is gone", "consumer_str_coupon");
            }
            owner.tickets.remove(t);
            t.put("shared", false);
            t.put("receivedFrom", owner.id);
            t.put("shareCode", newCode("share", c, (String) t.get("id"), (String) t.get("productId"), 0).code);
            c.tickets.add(t);
            return obj("coupon", obj("code", k.code, "kind", k.kind, "transactionId", t.get("id")));
        }
        for (Map<String, Object> a : c.accounts) {
            if ("IQ_BONUS".equals(a.get("type"))) {
                a.put("balance", ((Number) a.get("balance")).doubleValue() + k.amount);
            }
        }
        return obj("coupon", obj("code", k.code, "kind", k.kind, "amount", k.amount));
    }

    // ------------------------------------------------------------------ payments and tickets

    Payment newPayment(String kind, Consumer c, String accountType) {
        Payment p = new Payment();
        p.reference = hex(16);
        p.kind = kind;
        p.consumerId = c.id;
        p.accountType = accountType;
        p.created = System.currentTimeMillis();
        payments.put(p.reference, p);
        log("payment " + p.reference + " (" + kind + ", " + accountType + ") waits for completePayment");
        return p;
    }

    Map<String, Object> paymentJson(Payment p) {
        return obj("reference", p.reference, "id", p.reference, "kind", p.kind, "state", p.state,
                "account_type", p.accountType, "account_id", p.accountId == null ? "" : p.accountId,
                "amount", p.amount, "currency", p.currency, "created", p.created,
                "url", baseUrl + "/pay/" + p.reference, "queryCode", p.reference, "transactions", new ArrayList<Object>(p.tickets));
    }

    /** consumerpayment: a purchase of the listed products, or (no products, account_sign) a new payment account. */
    @SuppressWarnings("unchecked")
    Map<String, Object> pay(Consumer c, Map<String, Object> p) {
        String type = str(p, "account_type");
        if (type.isEmpty()) {
            throw new Fail(9, "No account");
        }
        if (!accountTypes.contains(type)) {
            throw new Fail(23, "The shop does not accept " + type);
        }
        List<Object> items = p.get("product") instanceof List ? (List<Object>) p.get("product") : arr();
        if (items.isEmpty()) {
            Map<String, Object> acc = newAccount(type, str(p, "account_number"));
            c.accounts.add(acc);
            Payment pay = newPayment("account", c, type);
            pay.accountId = (String) acc.get("id");
            acc.put("reference", pay.reference);
            return obj("payment", paymentJson(pay), "state", pay.state);
        }
        Payment pay = newPayment("purchase", c, type);
        Map<String, Object> account = null;
        for (Map<String, Object> a : c.accounts) {
            if (type.equals(a.get("type")) && (str(p, "account_number").isEmpty() || str(p, "account_number").equals(a.get("number")))) {
                account = a;
                break;
            }
        }
        if (account != null) {
            pay.accountId = (String) account.get("id");
        }
        long now = System.currentTimeMillis();
        for (Object o : items) {
            Map<String, Object> item = o instanceof Map ? (Map<String, Object>) o : obj("id", String.valueOf(o));
            Map<String, Object> prod = product(str(item, "id", "productId", "product_id", "productCode", "code"));
            if (prod == null) {
                payments.remove(pay.reference);
                throw new Fail(2118, "Unknown product " + str(item, "id", "productId", "product_id", "productCode", "code"));
            }
            Integer count = intOf(item.get("count") != null ? item.get("count") : item.get("quantity"));
            for (int n = 0; n < (count == null || count < 1 ? 1 : count); n++) {
                Map<String, Object> t = new LinkedHashMap<>(prod);
                String tid = nextId("tx-");
                t.put("id", tid);
                t.put("transactionId", tid);
                t.put("code", digits(10));
                // the ticket's data (sent to an NFC reader) is its code unless the product gives one
                t.putIfAbsent("data", t.get("code"));
                t.put("state", "pending");
                t.put("reference", pay.reference);
                t.put("receiptId", "rc-" + tid);
                t.put("purchase", obj("id", tid, "transactionId", tid, "code", t.get("code"), "purchaseTime", now,
                        "orderTime", now, "logoId", shopId, "receipt", false));
                t.put("details", obj("serialNumber", "SN" + digits(8)));
                t.put("startTime", 0L);
                t.put("endTime", 0L);
                t.put("expiryTime", 0L);
                if ("x-consumergetfile".equals(t.get("contentType"))) {
                    t.put("value", "ticket-" + tid);
                }
                for (Map.Entry<String, Object> e : item.entrySet()) {
                    if (e.getKey().equals("locations") || e.getKey().equals("options") || e.getKey().equals("area")) {
                        t.put(e.getKey(), e.getValue());
                    }
                }
                c.tickets.add(t);
                pay.tickets.add(tid);
                pay.amount += ((Number) prod.get("amount")).doubleValue();
                pay.currency = String.valueOf(prod.get("currency"));
            }
        }
        if ("IQ_BONUS".equals(type) && (account == null || ((Number) account.get("balance")).doubleValue() < pay.amount)) {
            for (String tid : pay.tickets) {
                c.tickets.remove(findTicket(c, tid));
            }
            payments.remove(pay.reference);
            throw new Fail(2118, "The balance is not enough");
        }
        return obj("payment", paymentJson(pay), "state", pay.state);
    }

    /** The billing stand-in: a test marks a pending payment paid or rejected. */
    @SuppressWarnings("unchecked")
    boolean complete(String reference, boolean paid) {
        Payment p = payments.get(reference);
        if (p == null || !"pending".equals(p.state)) {
            return false;
        }
        Consumer c = consumers.get(p.consumerId);
        long now = System.currentTimeMillis();
        p.state = paid ? "accept" : "reject";
        p.completed = now;
        if ("account".equals(p.kind)) {
            for (Map<String, Object> a : new ArrayList<>(c.accounts)) {
                if (a.get("id").equals(p.accountId)) {
                    if (paid) {
                        a.put("signed", true);
                        a.put("status", "active");
                        a.put("statusText", "Active");
                        if (str(a, "number").isEmpty()) {
                            a.put("number", "**** " + digits(4));
                            if (str(a, "description").isEmpty()) {
                                a.put("description", a.get("number"));
                            }
                        }
                    } else {
                        c.accounts.remove(a);
                    }
                }
            }
        } else {
            if (paid && "IQ_BONUS".equals(p.accountType)) {
                for (Map<String, Object> a : c.accounts) {
                    if (a.get("id").equals(p.accountId)) {
                        a.put("balance", ((Number) a.get("balance")).doubleValue() - p.amount);
                    }
                }
            }
            for (String tid : p.tickets) {
                Map<String, Object> t = findTicket(c, tid);
                if (t != null) {
                    t.put("state", paid ? "inactive" : "reject");
                    t.put("expiryTime", paid ? now + 365 * DAY : 0L);
                    if (paid) {
                        // not activated yet: listed as valid (to be activated) until it expires
                        t.put("startTime", now);
                        t.put("endTime", now + 365 * DAY);
                        t.put("shareCode", newCode("share", c, tid, (String) t.get("productId"), 0).code);
                        if ("x-consumergetfile".equals(t.get("contentType"))) {
                            files.put((String) t.get("value"), fileJson((String) t.get("value"), "text/html",
                                    "<html><body><h1>" + t.get("name") + "</h1><p>Ticket " + t.get("code") + "</p></body></html>", now, c.id));
                        }
                    }
                    ((Map<String, Object>) t.get("purchase")).put("receipt", paid);
                    if (paid) {
                        files.put((String) t.get("receiptId"), receipt(c, p, t));
                    }
                }
            }
            if (paid && c.receipt) {
                sendMail(c.mail(), "Receipt for payment " + p.reference + ": " + p.amount + " " + p.currency);
            }
        }
        log("payment " + reference + " " + p.state);
        return true;
    }

    private Map<String, Object> receipt(Consumer c, Payment p, Map<String, Object> t) {
        String text = "RECEIPT " + t.get("receiptId") + "\n"
                + "Shop: " + shopId + "\n"
                + "Customer: " + c.email + "\n"
                + "Product: " + t.get("name") + " (" + t.get("productCode") + ")\n"
                + "Price: " + String.format(Locale.ROOT, "%.2f", ((Number) t.get("amount")).doubleValue()) + " " + t.get("currency") + "\n"
                + "Paid: " + utc(p.completed) + " with " + p.accountType + "\n"
                + "Payment reference: " + p.reference + "\n";
        return fileJson((String) t.get("receiptId"), "text/plain", text, p.completed, c.id);
    }

    Map<String, Object> fileJson(String id, String mime, String text, long time, String owner) {
        return obj("id", id, "mimeType", mime, "uploadTime", utc(time), "owner", owner,
                "file", text, "content", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
    }

    Map<String, Object> findTicket(Consumer c, String id) {
        for (Map<String, Object> t : c.tickets) {
            if (id.equals(t.get("id")) || id.equals(t.get("code")) || id.equals(t.get("receiptId"))) {
                return t;
            }
        }
        Map<String, Object> byProduct = null;
        for (Map<String, Object> t : c.tickets) {
            if (id.equals(t.get("productId")) && !"reject".equals(t.get("state"))
                    && (byProduct == null || !"inactive".equals(byProduct.get("state")))) {
                byProduct = t;
            }
        }
        return byProduct;
    }

    Map<String, Object> ticket(Consumer c, String id) {
        Map<String, Object> t = findTicket(c, id);
        if (t == null) {
            throw new Fail(2118, "No such ticket " + id);
        }
        return t;
    }

    /** The ticket as shown now: an activated ticket whose period is over is "expired". */
    Map<String, Object> ticketJson(Map<String, Object> t) {
        Map<String, Object> m = new LinkedHashMap<>(t);
        long now = System.currentTimeMillis();
        long end = ((Number) t.get("endTime")).longValue();
        if (("active".equals(t.get("state")) || "inactive".equals(t.get("state"))) && end > 0 && now >= end) {
            m.put("state", "expired");
        }
        if (end > 0) {
            // the past-purchase screen reads the end of validity as a time text, as "validfrom"
            m.put("validto", utc(end));
        }
        m.remove("activation");
        String layout = Json.write(display(t, (String) m.get("state")));
        // the list shows a ticket valid now with activeJson, any other with inactiveJson
        m.put("activeJson", layout);
        m.put("inactiveJson", layout);
        return m;
    }

    /**
     * The display items the ticket list draws: "text" rows (title, text) and a "barcode" row; a
     * row's "link" is what a tap does (type start / start-confirm / selfstamp with method camera or
     * finger as the product's "activation" says, barcode, sharecode, webview, feedback = buy
     * again); the "barcode" row opens the code by its own type.
     */
    @SuppressWarnings("unchecked")
    List<Object> display(Map<String, Object> t, String state) {
        List<Object> items = arr(obj("type", "text", "title", t.get("name"), "text", str(t, "description")));
        if ("inactive".equals(state)) {
            Map<String, Object> activation = t.get("activation") instanceof Map ? (Map<String, Object>) t.get("activation")
                    : obj("type", "start-confirm", "method", "");
            items.add(obj("type", "text", "text", "Activate", "link", obj("type", str(activation, "type"), "method", str(activation, "method"))));
            if (!str(t, "shareCode").isEmpty()) {
                items.add(obj("type", "text", "text", "Share: " + t.get("shareCode"), "link",
                        obj("type", "sharecode", "code", t.get("shareCode"), "value", t.get("shareCode"))));
            }
        } else if ("active".equals(state)) {
            items.add(obj("type", "text", "text", "Valid until " + utc(((Number) t.get("endTime")).longValue())));
            if ("x-consumergetfile".equals(t.get("contentType"))) {
                items.add(obj("type", "text", "text", "Open the ticket", "link", obj("type", "barcode")));
            } else {
                items.add(obj("type", "barcode", "content-type", str(t, "barcodeType").isEmpty() ? "QR" : t.get("barcodeType"),
                        "value", str(t, "barcodeData")));
            }
            Map<String, Object> activation = t.get("activation") instanceof Map ? (Map<String, Object>) t.get("activation") : obj();
            if ("selfstamp".equals(str(activation, "type"))) {
                items.add(obj("type", "text", "text", "Stamp", "link", obj("type", "selfstamp", "method", str(activation, "method"))));
            }
        } else if ("expired".equals(state)) {
            items.add(obj("type", "text", "text", "Expired"));
        }
        if (!"pending".equals(state) && !"reject".equals(state)) {
            items.add(obj("type", "text", "text", "Receipt", "link", obj("type", "webview", "content-type", "x-consumergetfile",
                    "value", "receipt:" + t.get("receiptId"))));
            items.add(obj("type", "text", "text", "Buy again", "link", obj("type", "feedback", "value", t.get("id"))));
        }
        return items;
    }

    /** consumerstamp: polls a payment, or activates (stamps) a ticket. */
    Map<String, Object> stamp(Consumer c, Map<String, Object> p) {
        String id = str(p, "id", "transactionId");
        String action = str(p, "action").toLowerCase(Locale.ROOT);
        Map<String, Object> t = findTicket(c, id);
        if (t == null) {
            Payment pay = payments.get(id.isEmpty() ? str(p, "reference") : id);
            if (pay == null || !pay.consumerId.equals(c.id)) {
                throw new Fail(2118, "No such ticket " + id);
            }
            return obj("state", pay.state, "payment", paymentJson(pay));
        }
        String state = (String) t.get("state");
        if ("pending".equals(state) || "reject".equals(state)) {
            return obj("state", state, "transaction", ticketJson(t));
        }
        String stamper = str(p, "stamper");
        if (stamper.startsWith("self_") && !validators.contains(stamper.substring(5))) {
            throw new Fail(27, "This validator is not known: " + stamper.substring(5), "stamper");
        }
        long now = System.currentTimeMillis();
        if ("inactive".equals(state) && !action.equals("check") && !action.equals("status")) {
            long validity = ((Number) t.get("validity")).longValue() * 1000;
            t.put("state", "active");
            t.put("startTime", now);
            t.put("endTime", now + validity);
            t.put("expiryTime", now + validity);
            t.put("activationTime", now);
            // Code39 holds up to 30 capitals and digits: such a ticket's code data is its code
            t.put("barcodeData", "Code39".equals(t.get("barcodeType")) ? t.get("code") : shopId + ":" + t.get("code") + ":" + now);
            if (!str(p, "stamper").isEmpty()) {
                t.put("stamper", str(p, "stamper"));
            }
        }
        stamps.add(obj("id", t.get("id"), "action", action, "stamper", str(p, "stamper"), "time", now));
        Map<String, Object> shown = ticketJson(t);
        String answer = "active".equals(shown.get("state")) ? "accept" : "inactive".equals(shown.get("state")) ? "pending" : "reject";
        return obj("state", answer, "transaction", shown, "reference", str(p, "reference"));
    }

    /** shopstamp: an inspector's check of a ticket code. */
    Map<String, Object> inspect(Map<String, Object> p) {
        String code = str(p, "id", "code", "barcodeData");
        for (Consumer c : consumers.values()) {
            for (Map<String, Object> t : c.tickets) {
                if (code.equals(t.get("code")) || code.equals(t.get("barcodeData")) || code.equals(t.get("id"))) {
                    Map<String, Object> shown = ticketJson(t);
                    return obj("state", "active".equals(shown.get("state")) ? "accept" : "reject", "transaction", shown);
                }
            }
        }
        return obj("state", "reject");
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> transactions(Consumer c, Object ids) {
        List<Object> wanted = ids instanceof List ? (List<Object>) ids : arr();
        List<Object> out = arr();
        for (Map<String, Object> t : c.tickets) {
            // the app takes every listed ticket as bought: unpaid ones are listed only when asked for
            boolean paid = !"pending".equals(t.get("state")) && !"reject".equals(t.get("state"));
            if ((wanted.isEmpty() && paid) || wanted.contains(t.get("id")) || wanted.contains(t.get("productId")) || wanted.contains(t.get("state"))) {
                out.add(ticketJson(t));
            }
        }
        long now = System.currentTimeMillis();
        return obj("transactions", out, "products", out, "referenceTime", now, "lastUpdated", now);
    }

    Map<String, Object> shopProducts(List<Object> ids) {
        List<Object> out = arr();
        for (Map<String, Object> p : products) {
            // a product with options comes with its variants, which the purchase screen picks from
            if (ids.isEmpty() || ids.contains(p.get("id")) || ids.contains(p.get("productCode")) || ids.contains(p.get("variantOf"))) {
                out.add(new LinkedHashMap<>(p));
            }
        }
        long now = System.currentTimeMillis();
        return obj("products", out, "referenceTime", now, "lastUpdated", startedAt);
    }

    Map<String, Object> file(Consumer c, String id, String language) {
        if (id.startsWith("receipt:")) {
            // the ticket's receipt button asks for "receipt:<receiptId>"
            id = id.substring("receipt:".length());
        }
        Map<String, Object> f = files.get(id);
        if (f == null && c != null) {
            Map<String, Object> t = findTicket(c, id);
            f = t == null ? null : files.get((String) t.get("receiptId"));
        }
        if (f != null && (c == null || !c.id.equals(f.get("owner")))) {
            f = null;
        }
        if (f == null && id.endsWith(".license.html")) {
            String type = id.substring(0, id.length() - ".license.html".length());
            f = fileJson(id, "text/html", "<html><body><h1>" + type + " licence</h1><p>"
                    + terms(language).replace("\n", "<br>") + "</p></body></html>", startedAt, "");
        }
        if (f == null && (id.equals("terms") || id.startsWith("terms"))) {
            f = fileJson(id, "text/plain", terms(language), startedAt, "");
        }
        if (f == null && id.equals("alerts")) {
            f = fileJson(id, "application/json", Json.write(alertsJson(language)), System.currentTimeMillis(), "");
        }
        if (f == null) {
            throw new Fail(2118, "No such file " + id);
        }
        return f;
    }

    String terms(String language) {
        return "TERMS OF USE (" + (language.isEmpty() ? languages.get(0) : language) + ")\n"
                + "1. Tickets are sold by shop " + shopId + " and are valid for the period shown on the ticket.\n"
                + "2. A ticket is activated when it is first shown or stamped and cannot be returned after that.\n"
                + "3. Payments are charged when the payment provider confirms them.\n";
    }

    /** The alert tags' prefixes that make subject groups: the group, its title in fi, sv, en, the lead of a value's text. */
    private static final String[][] TAG_GROUPS = {
        {"LINE_", "tags_lines", "Linjat", "Linjer", "Lines", "Line "},
        {"STOP_", "tags_stops", "Pys\u00e4kit", "H\u00e5llplatser", "Stops", ""},
        {"AREA_", "tags_areas", "Alueet", "Omr\u00e5den", "Areas", ""},
        {"CATEGORY_", "tags_subjects", "Aiheet", "\u00c4mnen", "Subjects", ""}};

    @SuppressWarnings("unchecked")
    Map<String, Object> alertsJson(String language) {
        List<Object> active = arr();
        long now = System.currentTimeMillis();
        for (Map<String, Object> a : alerts) {
            if (((Number) a.get("startTime")).longValue() <= now && now < ((Number) a.get("endTime")).longValue()) {
                Map<String, Object> shown = new LinkedHashMap<>(a);
                if (shown.get("image") instanceof String) {
                    shown.put("image", baseUrl + shown.get("image"));
                }
                active.add(shown);
            }
        }
        // The subjects a user can follow, from the tags of the alerts served: "tag_groups" {group:
        // {"title": {lang: text}, "values": {tag: {lang: text}}}}; SERVICE_ tags make no subject.
        Map<String, Object> tagGroups = obj();
        for (Object shown : active) {
            for (Object tag : (List<Object>) ((Map<String, Object>) shown).getOrDefault("tags", arr())) {
                for (String[] g : TAG_GROUPS) {
                    if (((String) tag).startsWith(g[0])) {
                        String name = ((String) tag).substring(g[0].length()).replace('_', ' ').toLowerCase();
                        Map<String, Object> group = (Map<String, Object>) tagGroups.computeIfAbsent(g[1],
                                k -> obj("title", obj("fi", g[2], "sv", g[3], "en", g[4]), "values", obj()));
                        ((Map<String, Object>) group.get("values")).put((String) tag,
                                obj("en", g[5] + Character.toUpperCase(name.charAt(0)) + name.substring(1)));
                    }
                }
            }
        }
        return obj("language", language, "generated", now, "alerts", active, "tag_groups", tagGroups);
    }

    /**
     * query: the state of a payment / billing activation ("query" = its queryCode), or ride pick-up times
     * for a product ("id" + "time" in ms or UTC text, default now; every 10 minutes), or a "k=v&..." / JSON query text.
     */
    Map<String, Object> query(Map<String, Object> p) {
        String q = str(p, "query");
        Payment pay = payments.get(q.trim());
        if (pay != null && pay.activation) {
            // the activation screen reads the status: 1 signed, 16 still pending, an error when rejected
            if ("reject".equals(pay.state)) {
                throw new Fail(2118, "The payment method was not accepted");
            }
            return obj("status", "pending".equals(pay.state) ? 16 : 1, "state", pay.state, "queryCode", pay.reference,
                    "payment", paymentJson(pay));
        }
        if (pay != null) {
            Map<String, Object> m = obj("state", pay.state, "queryCode", pay.reference, "payment", paymentJson(pay));
            if ("reject".equals(pay.state)) {
                // the screens show the reply's message for a refusal
                m.put("message", "The payment was not accepted");
            }
            return m;
        }
        Map<String, Object> args = new LinkedHashMap<>(p);
        args.remove("query");
        if (!str(p, "id").isEmpty() && product(str(p, "id")) == null) {
            throw new Fail(2118, "Unknown product " + str(p, "id"));
        }
        String text = q.trim();
        if (text.startsWith("{")) {
            args.putAll(Json.parseObject(text));
        } else {
            for (String part : text.split("[&;]")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    args.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                } else if (!part.trim().isEmpty()) {
                    args.put("type", part.trim());
                }
            }
        }
        if ("alerts".equals(str(args, "type"))) {
            Map<String, Object> a = alertsJson(str(args, "language"));
            a.put("queryCode", hex(8));
            return a;
        }
        long now = System.currentTimeMillis();
        long at = now;
        String t = str(args, "time", "pickup_time", "departure");
        if (t.isEmpty() && args.get("location") instanceof List) {
            // The ride wizards send the wanted time as the "timestamp" of the trip_from location.
            for (Object l : (List<?>) args.get("location")) {
                if (l instanceof Map && ((Map<?, ?>) l).get("timestamp") != null) {
                    t = String.valueOf(((Map<?, ?>) l).get("timestamp"));
                }
            }
        }
        if (!t.isEmpty()) {
            try {
                at = Long.parseLong(t);
            } catch (NumberFormatException e) {
                try {
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
                    f.setTimeZone(TimeZone.getTimeZone("UTC"));
                    at = f.parse(t).getTime();
                } catch (java.text.ParseException pe) {
                    throw new Fail(27, "Time is not understood: " + t, "time");
                }
            }
        }
        // A ride is offered only inside the product's area; otherwise the product entry gives the
        // reason and no times.
        String reason = "";
        Map<String, Object> ride = product(str(args, "id"));
        if (ride != null && ride.get("area") instanceof Map && args.get("location") instanceof List) {
            for (Object l : (List<?>) args.get("location")) {
                if (l instanceof Map && !insideArea((Map<?, ?>) ride.get("area"), (Map<?, ?>) l)) {
                    reason = "The address is outside the service area";
                }
            }
        }
        long step = 600_000L;
        long first = Math.max(at, now);
        first = (first + step - 1) / step * step;
        List<Object> times = arr();
        List<Object> available = arr();
        for (int k = 0; k < 6 && reason.isEmpty(); k++) {
            long when = first + k * step;
            times.add(obj("time", when, "utc", utc(when), "seats", 4 - (k % 3), "from", str(args, "from"), "to", str(args, "to")));
            available.add(obj("timestamp", utc(when)));
        }
        // The ride wizards read the pick-up times per product: "product": [{"available_times_reason"
        // (empty when times are offered), "available_times": [{"timestamp"}...]}].
        return obj("state", "accept", "queryCode", hex(8), "requested", at, "times", times, "query", q,
                "id", str(args, "id"), "message", str(args, "message"),
                "product", arr(obj("id", str(args, "id"), "available_times_reason", reason, "available_times", available)));
    }

    /** Whether a location's latitude/longitude lies within the box of the area's points. */
    static boolean insideArea(Map<?, ?> area, Map<?, ?> location) {
        if (!(area.get("points") instanceof List) || location.get("latitude") == null) {
            return true;
        }
        double lat = Double.parseDouble(String.valueOf(location.get("latitude")));
        double lng = Double.parseDouble(String.valueOf(location.get("longitude")));
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (Object o : (List<?>) area.get("points")) {
            double pLat = ((Number) ((Map<?, ?>) o).get("latitude")).doubleValue();
            double pLng = ((Number) ((Map<?, ?>) o).get("longitude")).doubleValue();
            minLat = Math.min(minLat, pLat);
            maxLat = Math.max(maxLat, pLat);
            minLng = Math.min(minLng, pLng);
            maxLng = Math.max(maxLng, pLng);
        }
        return lat >= minLat && lat <= maxLat && lng >= minLng && lng <= maxLng;
    }
}
