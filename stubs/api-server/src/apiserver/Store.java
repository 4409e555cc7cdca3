/* A stand-in for the app's API server, which cannot be had: its state and rules (accounts, sessions, catalog, library, bookmarks, pauses, events). */
package apiserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in API server's state and rules: accounts and their sessions, the catalog, and each
 * customer's library, bookmarks, pauses and events. Held in memory only; callers synchronize on
 * the store. Every method answers a Reply for the envelope.
 */
public final class Store {
    static final List<String> MARKETPLACES = Arrays.asList("br", "mx", "ec");
    /** Devices one account may log in from; a new device past this answers maxDevices. */
    static final int MAX_DEVICES = 5;
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final Set<String> URL_KEYS =
            new LinkedHashSet<>(Arrays.asList("fileUrl", "audio", "sampleAudio", "epubPreview", "pdfPreview", "productUrl"));

    /** One envelope: success, message key, optional error and data. */
    static final class Reply {
        final boolean success;
        final String message;
        final Map<String, Object> error;
        final Map<String, Object> data = new LinkedHashMap<>();
        /** A web page the server answers instead of the envelope (the pages the app opens in a web view). */
        String html;

        Reply(boolean success, String message, Map<String, Object> error) {
            this.success = success;
            this.message = message;
            this.error = error;
        }

        Reply put(String key, Object value) {
            data.put(key, value);
            return this;
        }

        Reply html(String page) {
            html = page;
            return this;
        }
    }

    static final class Account {
        long customerId;
        String marketplace, nickname, email, salt, passwordHash, registerDate;
        String name = "", phone = "", facebookId = "", googleId = "";
        boolean hasSubscription, newsletter, notifications, notifyUpdates;
        final Set<String> devices = new LinkedHashSet<>();
        final Map<String, Map<String, Object>> library = new LinkedHashMap<>();   // "catalogId:listId"
        final Map<Long, Map<String, Object>> bookmarks = new LinkedHashMap<>();   // by id
        final Map<Long, Map<String, Object>> pauses = new LinkedHashMap<>();      // by catalogId
        final List<Map<String, Object>> events = new ArrayList<>();
        final Map<String, Map<String, Object>> aiChatThreads = new LinkedHashMap<>();   // by uuid (AiChatRoutes)
        int aiChatQuestionsAsked;                                                  // every one, removed threads' too (AiChatRoutes)
        /** Customer fields the parts' routes add (subscription, licences, credits), answered with the customer. */
        final Map<String, Object> extra = new LinkedHashMap<>();
        final Map<Long, Long> rankings = new LinkedHashMap<>();                   // by catalogId
    }

    private final List<Map<String, Object>> catalog;
    private final Map<String, Account> accounts = new HashMap<>();   // by lower-case email
    private final Map<String, Account> sessions = new HashMap<>();   // by token
    /** Accounts by a sign-in other than the e-mail: "phone:", "google:", "facebook:" and the id. */
    final Map<String, Account> signIns = new HashMap<>();
    /** The SMS codes the gateway would send, by phone ("55 11999990000"). */
    final Map<String, String> smsCodes = new HashMap<>();
    /** The password-reset links the server would e-mail, by lower-case e-mail. */
    final Map<String, String> passwordResets = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextCustomerId = 1001;
    private long nextId = 1;

    Store(List<Map<String, Object>> catalog) {
        this.catalog = catalog;
        // A ready account for trying the app by hand.
        createAccount("br", "Leitora Demo", "demo@brisatia.test", "demo1234", false);
    }

    static Reply ok() {
        return new Reply(true, "", null);
    }

    static Reply fail(String message) {
        return new Reply(false, message, null);
    }

    /** A failure the app shows as is: error.message is its text. */
    static Reply fail(String code, String text) {
        return new Reply(false, code, Json.obj("code", code, "message", text));
    }

    static String now() {
        return DATE.format(Instant.now());
    }

    /** The date [days] from now, as the API writes dates (a subscription's expiry). */
    static String inDays(long days) {
        return DATE.format(Instant.now().plusSeconds(days * 24 * 60 * 60));
    }

    // ---- Customer

    Reply login(ApiServer.Request r) {
        String email = Json.str(r.body, "email").trim().toLowerCase(Locale.ROOT);
        if (email.isEmpty()) return fail("emailNotSet");
        Account account = accounts.get(email);
        if (account == null) return fail("userNotFound");
        if (!account.marketplace.equals(r.marketplace)) {
            String other = " (" + account.marketplace + "). ";
            Map<String, Object> cluster = Json.obj("url", "", "message",
                    r.text("Esta conta é de outro país" + other + "Entre pelo aplicativo desse país.",
                            "Esta cuenta es de otro país" + other + "Ingrese desde la aplicación de ese país."));
            return fail("wrong_customer_instance_login").put("clusterInstanceData", cluster);
        }
        if (!hash(account.salt, Json.str(r.body, "password")).equals(account.passwordHash)) return fail("loginFail");
        String device = r.deviceId(Json.str(r.body, "deviceId"));
        if (!account.devices.contains(device) && account.devices.size() >= MAX_DEVICES) return fail("maxDevices");
        account.devices.add(device);
        return ok().put("customer", customer(account, newSession(account)));
    }

    Reply signup(ApiServer.Request r) {
        String nickname = Json.str(r.body, "nickname").trim();
        String email = Json.str(r.body, "email").trim().toLowerCase(Locale.ROOT);
        String password = Json.str(r.body, "password");
        if (email.isEmpty()) return fail("emailNotSet");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail("invalidEmail", r.text("Informe um e-mail válido.", "Ingrese un correo válido."));
        }
        if (nickname.isEmpty()) return fail("nicknameRequired", r.text("Informe seu nome.", "Ingrese su nombre."));
        if (password.length() < 6) {
            return fail("passwordTooShort", r.text("A senha deve ter ao menos 6 caracteres.", "La contraseña debe tener al menos 6 caracteres."));
        }
        if (!password.equals(Json.str(r.body, "passwordConfirm"))) {
            return fail("passwordMismatch", r.text("As senhas não conferem.", "Las contraseñas no coinciden."));
        }
        if (!Json.bool(r.body, "termsAccepted")) {
            return fail("termsNotAccepted", r.text("Aceite os termos de uso para continuar.", "Acepte los términos de uso para continuar."));
        }
        if (accounts.containsKey(email)) {
            return fail("usedInOtherAccount", r.text("Este e-mail já está em uso em outra conta.", "Este correo ya está en uso en otra cuenta."));
        }
        Account account = createAccount(r.marketplace, nickname, email, password, false);
        account.devices.add(r.deviceId(Json.str(r.body, "deviceId")));
        return ok().put("customer", customer(account, newSession(account)));
    }

    Reply customer(ApiServer.Request r) {
        Account account = sessions.get(r.token);
        return account == null ? fail("authFail") : ok().put("customer", customer(account, r.token));
    }

    Reply logout(ApiServer.Request r) {
        return sessions.remove(r.token) == null ? fail("authFail") : ok();
    }

    Account account(ApiServer.Request r) {
        return sessions.get(r.token);
    }

    /** The account of a session's token, or null (a page posted the token in a form). */
    Account session(String token) {
        return sessions.get(token);
    }

    /** The account of an e-mail, for a test's own grants; fails when there is none. */
    Account accountOf(String email) {
        Account account = accounts.get(email.trim().toLowerCase(Locale.ROOT));
        if (account == null) throw new IllegalArgumentException("No account " + email);
        return account;
    }

    /**
     * A test's own grant (no data or start grants one): the account has a month's subscription from
     * its next log-in, with its record and expiry date as the API sends them.
     */
    public synchronized void grantSubscription(String email) {
        Account account = accounts.get(email.toLowerCase(Locale.ROOT));
        if (account == null) return;
        account.hasSubscription = true;
        account.extra.put("subscription", Json.obj("id", account.customerId, "subscriptionDate", now(), "expireDate", inDays(30),
                "expired", false, "planId", 1L, "status", "active", "recurrence", 1L, "recurrenceType", "monthly"));
    }

    Account createAccount(String marketplace, String nickname, String email, String password, boolean subscriber) {
        Account account = new Account();
        account.customerId = nextCustomerId++;
        account.marketplace = marketplace;
        account.nickname = nickname;
        account.email = email;
        account.salt = randomHex(16);
        account.passwordHash = hash(account.salt, password);
        account.hasSubscription = subscriber;
        account.registerDate = now();
        if (!email.isEmpty()) accounts.put(email, account);
        return account;
    }

    /** The account of an e-mail, or null. */
    Account byEmail(String email) {
        return accounts.get(email.trim().toLowerCase(Locale.ROOT));
    }

    /** Moves an account to another e-mail. */
    void changeEmail(Account account, String email) {
        accounts.remove(account.email);
        account.email = email;
        if (!email.isEmpty()) accounts.put(email, account);
    }

    /** A logged-in answer: a new session on the device for the account. */
    Reply loggedIn(ApiServer.Request r, Account account, String deviceId) {
        account.devices.add(r.deviceId(deviceId));
        return ok().put("customer", customer(account, newSession(account)));
    }

    /** The customer as the API answers it (null when no account has the e-mail), for tests. */
    public Map<String, Object> customer(String email) {
        Account account = byEmail(email);
        return account == null ? null : customer(account, "");
    }

    /** Whether the token is a session the server holds, for tests. */
    public boolean loggedIn(String token) {
        return sessions.containsKey(token);
    }

    /** The code the SMS gateway would have sent to the phone (country code, space, number), for tests. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The reset link the server would have e-mailed, for tests. */
    public String passwordReset(String email) {
        return passwordResets.get(email.trim().toLowerCase(Locale.ROOT));
    }

    Map<String, Object> customer(Account account, String token) {
        Map<String, Object> customer = Json.obj("customerId", account.customerId, "marketplace", account.marketplace,
                "marketplaceId", (long) MARKETPLACES.indexOf(account.marketplace) + 1,
                "nickname", account.nickname, "name", account.name.isEmpty() ? account.nickname : account.name,
                "email", account.email, "token", token, "facebookId", account.facebookId, "hasGoogle", !account.googleId.isEmpty(),
                "hasSubscription", account.hasSubscription, "registerDate", account.registerDate,
                "createdAt", account.registerDate);
        customer.putAll(account.extra);
        return customer;
    }

    String newSession(Account account) {
        String token = randomHex(24);
        sessions.put(token, account);
        return token;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    static String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return hex(digest.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) out.append(String.format("%02x", b & 0xff));
        return out.toString();
    }

    // ---- Catalog

    Reply products(ApiServer.Request r) {
        String marketplace = r.query.getOrDefault("marketplace", r.marketplace);
        String type = r.query.getOrDefault("type", "");
        String q = r.query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> p : catalog) {
            if (!inMarketplace(p, marketplace) || (!type.isEmpty() && !type.equals(Json.str(p, "catalogType")))) continue;
            String words = (Json.str(p, "title") + " " + Json.str(p, "subtitle") + " " + Json.str(p, "author")).toLowerCase(Locale.ROOT);
            if (words.contains(q)) found.add(product(p, r));
        }
        int offset = (int) Math.min(found.size(), Math.max(0, r.queryNumber("offset", 0)));
        int size = (int) Math.max(0, r.queryNumber("size", 50));
        return ok().put("products", new ArrayList<>(found.subList(offset, Math.min(found.size(), offset + size))))
                .put("total", (long) found.size());
    }

    Reply product(ApiServer.Request r, long catalogId, boolean chaptersOnly) {
        Map<String, Object> p = find(catalogId, r.marketplace);
        if (p == null) return fail("notFound");
        Reply reply = ok().put("chapters", chaptersJson(p, r));
        return chaptersOnly ? reply : reply.put("product", product(p, r));
    }

    /** A catalog product as a customer record holds it (file paths as the catalog names them), or null. */
    Map<String, Object> catalogProduct(long catalogId) {
        Map<String, Object> p = find(catalogId, null);
        if (p == null) return null;
        Map<String, Object> copy = Json.copy(p);
        copy.remove("chapters");
        copy.remove("marketplaces");
        return copy;
    }

    /** The catalog entries sold in the marketplace, in catalog order (for the catalog routes). */
    List<Map<String, Object>> catalog(String marketplace) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : catalog) {
            if (inMarketplace(p, marketplace)) list.add(p);
        }
        return list;
    }

    /** Every catalog entry, whatever its marketplace. */
    List<Map<String, Object>> catalog() {
        return catalog;
    }

    /** The catalog entry as answers give it (see product). */
    Map<String, Object> productJson(Map<String, Object> stored, ApiServer.Request r) {
        return product(stored, r);
    }

    /**
     * The entry's chapters as answers give them: a paid chapter's file address (fileUrl) only to a
     * customer who may open it, so the player meets a chapter without one as having no file.
     */
    @SuppressWarnings("unchecked")
    List<Object> chaptersJson(Map<String, Object> stored, ApiServer.Request r) {
        Object chapters = absolute(Json.copy(stored), r).get("chapters");
        if (!(chapters instanceof List)) return new ArrayList<>();
        boolean mayOpen = mayOpen(account(r), stored);
        for (Object c : (List<Object>) chapters) {
            if (!mayOpen && c instanceof Map && !Json.bool((Map<String, Object>) c, "freeContent")) ((Map<String, Object>) c).put("fileUrl", "");
        }
        return (List<Object>) chapters;
    }

    /**
     * The core's access rule (CustomerSystemService.accessDenial) on the customer as answered: a
     * free product, a licence for it that has not expired, or a subscription where the product is
     * not sold for credits.
     */
    @SuppressWarnings("unchecked")
    private boolean mayOpen(Account account, Map<String, Object> product) {
        if (Json.bool(product, "freeContent")) return true;
        if (account == null) return false;
        Map<String, Object> customer = customer(account, "");
        if (Json.bool(customer, "hasSubscription") && !Json.bool(product, "businessModelCredit")) return true;
        Object licenses = customer.get("licenses");
        for (Object o : licenses instanceof List ? (List<Object>) licenses : new ArrayList<>()) {
            Map<String, Object> license = (Map<String, Object>) o;
            long expireAt = millis(license.get("expireAt"));
            if (Json.num(license, "catalogId") == Json.num(product, "catalogId")
                    && (expireAt <= 0 || expireAt > System.currentTimeMillis())) return true;
        }
        return false;
    }

    Map<String, Object> catalogEntry(long catalogId, String marketplace) {
        return find(catalogId, marketplace);
    }

    /** The catalog entry, when it is sold in the marketplace (any marketplace for null). */
    private Map<String, Object> find(long catalogId, String marketplace) {
        for (Map<String, Object> p : catalog) {
            if (Json.num(p, "catalogId") == catalogId) return inMarketplace(p, marketplace) ? p : null;
        }
        return null;
    }

    private static boolean inMarketplace(Map<String, Object> p, String marketplace) {
        Object list = p.get("marketplaces");
        return marketplace == null || !(list instanceof List) || ((List<?>) list).contains(marketplace);
    }

    /** The product as the app reads it: Product's fields, its file addresses on this server. */
    private Map<String, Object> product(Map<String, Object> stored, ApiServer.Request r) {
        Map<String, Object> p = absolute(Json.copy(stored), r);
        p.remove("chapters");
        p.remove("marketplaces");
        return p;
    }

    /** The catalog names files by path; answers give them this server's address, as the request reached it. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> absolute(Map<String, Object> map, ApiServer.Request r) {
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (URL_KEYS.contains(e.getKey()) && e.getValue() instanceof String && ((String) e.getValue()).startsWith("/")) {
                e.setValue(r.baseUrl + e.getValue());
            } else if (e.getValue() instanceof List) {
                for (Object element : (List<Object>) e.getValue()) {
                    if (element instanceof Map) absolute((Map<String, Object>) element, r);
                }
            }
        }
        return map;
    }

    /** The catalog's chapter of a product; null when there is none. */
    @SuppressWarnings("unchecked")
    Map<String, Object> chapter(long catalogId, long chapterId) {
        Map<String, Object> p = find(catalogId, null);
        Object chapters = p == null ? null : p.get("chapters");
        if (chapters instanceof List) {
            for (Object c : (List<Object>) chapters) {
                if (c instanceof Map && Json.num((Map<String, Object>) c, "chapterId") == chapterId) return (Map<String, Object>) c;
            }
        }
        return null;
    }

    /** The color a cover is painted in: the product's mostCommonColor, grey when unknown. */
    int coverColor(long catalogId) {
        Map<String, Object> p = find(catalogId, null);
        if (p == null) return -1;
        try {
            return Integer.parseInt(Json.str(p, "mostCommonColor").replace("#", ""), 16);
        } catch (NumberFormatException e) {
            return 0x808080;
        }
    }

    // ---- Library (MyProduct entries keyed by catalogId and listId)

    Reply library(ApiServer.Request r, Account a) {
        boolean all = "true".equals(r.query.get("all"));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> entry : a.library.values()) {
            if (all || !Json.bool(entry, "removed")) list.add(withProduct(entry, r));
        }
        return ok().put("myProducts", list);
    }

    Reply addToLibrary(ApiServer.Request r, Account a) {
        long catalogId = Json.num(r.body, "catalogId");
        long listId = Json.num(r.body, "listId");
        if (find(catalogId, a.marketplace) == null) return fail("failToAdd");
        Map<String, Object> entry = a.library.get(catalogId + ":" + listId);
        if (entry == null) {
            entry = Json.obj("id", nextId++, "catalogId", catalogId, "listId", listId, "downloaded", false,
                    "downloadedPartial", false, "source", "", "removed", false, "createdAt", now());
            a.library.put(catalogId + ":" + listId, entry);
        }
        if (r.body.containsKey("source")) entry.put("source", Json.str(r.body, "source"));
        entry.put("removed", Json.bool(r.body, "removed"));
        return ok().put("myProduct", withProduct(entry, r));
    }

    private Map<String, Object> withProduct(Map<String, Object> entry, ApiServer.Request r) {
        Map<String, Object> out = Json.copy(entry);
        Map<String, Object> p = find(Json.num(entry, "catalogId"), null);
        if (p != null) out.put("product", product(p, r));
        return out;
    }

    // ---- Bookmarks (RemoteBookmark), soft-removed so a sync since a date sees removals

    private static final List<String> BOOKMARK_FIELDS = Arrays.asList(
            "chapterId", "catalogId", "catalogType", "time", "bookmarkedAt", "notes", "removed", "type", "data");

    Reply bookmarks(ApiServer.Request r, Account a) {
        long catalogId = r.queryNumber("catalogId", 0);
        long since = millis(r.query.get("since"));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> b : a.bookmarks.values()) {
            if ((catalogId == 0 || Json.num(b, "catalogId") == catalogId) && millis(b.get("updatedAt")) >= since) {
                list.add(Json.copy(b));
            }
        }
        int offset = (int) Math.min(list.size(), Math.max(0, r.queryNumber("offset", 0)));
        return ok().put("bookmarks", new ArrayList<>(list.subList(offset, list.size()))).put("total", (long) list.size());
    }

    Reply saveBookmarks(ApiServer.Request r, Account a) {
        List<Map<String, Object>> items = r.items("bookmarks");
        for (Map<String, Object> item : items) {
            long id = remoteId(item);
            if (id > 0 ? !a.bookmarks.containsKey(id) : find(Json.num(item, "catalogId"), a.marketplace) == null) {
                return fail("bookmarkFailed");
            }
        }
        List<Object> saved = new ArrayList<>();
        for (Map<String, Object> item : items) {
            Map<String, Object> b = a.bookmarks.get(remoteId(item));
            if (b == null) {
                b = Json.obj("id", nextId++, "chapterId", 0L, "catalogId", 0L, "catalogType", "", "time", 0L,
                        "bookmarkedAt", now(), "notes", "", "revision", 0L, "removed", false, "type", "",
                        "data", Json.obj(), "createdAt", now());
                a.bookmarks.put(Json.num(b, "id"), b);
            }
            for (String key : BOOKMARK_FIELDS) {
                if (item.containsKey(key) && item.get(key) != null) b.put(key, item.get(key));
            }
            b.put("bookmarkedAt", date(b.get("bookmarkedAt")));
            if (Json.str(b, "catalogType").isEmpty()) b.put("catalogType", catalogType(Json.num(b, "catalogId")));
            b.put("revision", Json.num(b, "revision") + 1);
            b.put("updatedAt", now());
            saved.add(Json.copy(b));
        }
        return ok().put("bookmarks", saved);
    }

    /** The server's id of a bookmark: remoteId when the app sends its local record, else id. */
    private static long remoteId(Map<String, Object> item) {
        return Json.num(item, item.containsKey("remoteId") ? "remoteId" : "id");
    }

    // ---- Pauses (RemotePause): one a product, the latest pausedAt wins

    private static final List<String> PAUSE_FIELDS = Arrays.asList(
            "chapterId", "catalogId", "catalogType", "time", "pausedAt", "type", "seasonId", "chapterOrder", "data");

    Reply pauses(ApiServer.Request r, Account a) {
        long catalogId = r.queryNumber("catalogId", 0);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> p : a.pauses.values()) {
            if (catalogId == 0 || Json.num(p, "catalogId") == catalogId) list.add(Json.copy(p));
        }
        return ok().put("pauses", list);
    }

    Reply savePauses(ApiServer.Request r, Account a) {
        List<Map<String, Object>> items = r.items("pauses");
        for (Map<String, Object> item : items) {
            if (find(Json.num(item, "catalogId"), a.marketplace) == null) return fail("notFound");
        }
        List<Object> saved = new ArrayList<>();
        for (Map<String, Object> item : items) {
            long catalogId = Json.num(item, "catalogId");
            Map<String, Object> old = a.pauses.get(catalogId);
            String pausedAt = date(item.get("pausedAt"));
            if (old == null || millis(pausedAt) >= millis(old.get("pausedAt"))) {
                Map<String, Object> p = Json.obj("id", old == null ? nextId++ : Json.num(old, "id"));
                for (String key : PAUSE_FIELDS) {
                    if (item.containsKey(key) && item.get(key) != null) p.put(key, item.get(key));
                }
                if (Json.str(p, "catalogType").isEmpty()) p.put("catalogType", catalogType(catalogId));
                p.put("pausedAt", pausedAt);
                a.pauses.put(catalogId, p);
            }
            saved.add(Json.copy(a.pauses.get(catalogId)));
        }
        return ok().put("pauses", saved);
    }

    Reply resetPause(ApiServer.Request r, Account a) {
        return ok().put("removed", a.pauses.remove(Json.num(r.body, "catalogId")) != null);
    }

    // ---- Events (Event), stored as received and marked uploaded

    Reply events(ApiServer.Request r, Account a) {
        String type = r.query.getOrDefault("type", "");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> e : a.events) {
            if (type.isEmpty() || type.equals(Json.str(e, "type"))) list.add(Json.copy(e));
        }
        return ok().put("events", list);
    }

    Reply saveEvents(ApiServer.Request r, Account a) {
        List<Map<String, Object>> items = r.items("events");
        for (Map<String, Object> item : items) {
            if (Json.str(item, "type").isEmpty()) return fail("invalidEvent", "Event without a type");
        }
        List<Object> saved = new ArrayList<>();
        for (Map<String, Object> item : items) {
            Map<String, Object> e = Json.obj("id", nextId++, "type", Json.str(item, "type"),
                    "data", item.get("data") instanceof Map ? item.get("data") : Json.obj(),
                    "uploaded", true, "createdAt", date(item.get("createdAt")));
            a.events.add(e);
            saved.add(Json.copy(e));
        }
        return ok().put("events", saved);
    }

    private String catalogType(long catalogId) {
        for (Map<String, Object> p : catalog) {
            if (Json.num(p, "catalogId") == catalogId) return Json.str(p, "catalogType");
        }
        return "";
    }

    /** A received date in the API's UTC text form; now when absent or unreadable. */
    static String date(Object value) {
        long millis = millis(value);
        return millis > 0 ? DATE.format(Instant.ofEpochMilli(millis)) : now();
    }

    /** A date as epoch milliseconds: the API's UTC text forms or a number; 0 when absent. */
    static long millis(Object value) {
        if (value instanceof Number) return ((Number) value).longValue();
        String s = value == null ? "" : value.toString().trim();
        if (s.isEmpty()) return 0;
        if (s.matches("\\d{1,18}")) return Long.parseLong(s);
        try {
            return Instant.parse(s).toEpochMilli();
        } catch (RuntimeException notIso) {
            try {
                return LocalDateTime.parse(s.replace(' ', 'T')).toInstant(ZoneOffset.UTC).toEpochMilli();
            } catch (RuntimeException notLocal) {
                try {
                    return LocalDate.parse(s).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
                } catch (RuntimeException notDate) {
                    return 0;
                }
            }
        }
    }
    /** A customer's AI chat threads with their messages (AiChatRoutes), for a test's checks. */
    public List<Map<String, Object>> aiChatThreads(String email) {
        Account account = accounts.get(email.toLowerCase(Locale.ROOT));
        return account == null ? new ArrayList<>() : new ArrayList<>(account.aiChatThreads.values());
    }

}
