/* A stand-in for the app's API server's subscription and billing routes, which cannot be had; the carrier and Google Play answer unpaid. */
package apiserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The subscription part's routes: plans, Google Play purchases, vouchers, licences (purchases and
 * digital licences), buying with credit, support messages, ratings and NPS, and the plain web pages
 * the app opens at the marketplace address. Nothing here grants a subscription, purchase, voucher,
 * licence or credit: Google Play answers unpaid, and only a test's own call on the static methods
 * below (with the server's store) adds a voucher, a paid order, a licence or credit.
 */
public final class SubscriptionRoutes implements ApiServer.Routes {
    private static final Pattern BUY_WITH_CREDIT = Pattern.compile("/products/(\\d+)/buy-with-credit");
    private static final Pattern CHECKOUT = Pattern.compile("/autologin/index/id/[^/]*/route/checkout/plan/(\\d+)");
    /** Each server's state; ApiServer's routes are shared by every server a JVM starts. */
    private static final Map<Store, State> STATES = new WeakHashMap<>();

    /** The part's state of one server: what tests granted and what the app sent. */
    static final class State {
        final Map<String, Map<String, Object>> vouchers = new LinkedHashMap<>();    // by code
        final Set<String> paidOrders = new LinkedHashSet<>();                       // Google Play order ids
        final List<Map<String, Object>> supportMessages = new ArrayList<>();
        final List<Map<String, Object>> ratings = new ArrayList<>();
        final List<Map<String, Object>> purchases = new ArrayList<>();              // Google Play purchases received
        long nextId = 1;
    }

    private static State state(Store store) {
        synchronized (store) {
            return STATES.computeIfAbsent(store, s -> new State());
        }
    }

    // ---- A test's own grants (the only way any of these comes to exist)

    /** Adds a voucher code that subscribes its user to the plan. */
    public static void addVoucher(Store store, String code, long planId, String planName) {
        synchronized (store) {
            state(store).vouchers.put(code.toUpperCase(Locale.ROOT), Json.obj("code", code, "subscriptionPlanId", planId,
                    "planName", planName, "usedBy", 0L));
        }
    }

    /** Marks a Google Play order id as paid, as the Play Store would confirm it. */
    public static void payGoogleOrder(Store store, String orderId) {
        synchronized (store) {
            state(store).paidOrders.add(orderId);
        }
    }

    /** Gives the account a bought (lifetime) licence of a catalog product. */
    public static void grantLicense(Store store, String email, long catalogId) {
        synchronized (store) {
            addLicense(store.accountOf(email), catalogId);
        }
    }

    /** Gives the account credits to buy products with. */
    public static void grantCredits(Store store, String email, int credits) {
        synchronized (store) {
            Store.Account a = store.accountOf(email);
            a.extra.put("creditsAvailable", (long) credits);
            a.extra.put("hasAddonCredit", credits > 0);
        }
    }

    /** Gives the account a digital licence (a bundle's book) of a catalog product in a library. */
    public static void grantDigitalLicense(Store store, String email, long catalogId, long catalogLibraryId) {
        synchronized (store) {
            State s = state(store);
            Store.Account a = store.accountOf(email);
            addons(a).add(Json.obj("addonId", s.nextId++, "subscriptionId", s.nextId++, "requestId", s.nextId++,
                    "catalogLibraryId", catalogLibraryId, "product", store.catalogProduct(catalogId), "deliveryScheduledTo", Store.now()));
        }
    }

    /** The support messages received, oldest first. */
    public static List<Map<String, Object>> supportMessages(Store store) {
        synchronized (store) {
            return new ArrayList<>(state(store).supportMessages);
        }
    }

    /** The ratings received (app ratings and NPS), oldest first. */
    public static List<Map<String, Object>> ratings(Store store) {
        synchronized (store) {
            return new ArrayList<>(state(store).ratings);
        }
    }

    /** The customer as the API answers it, by e-mail. */
    public static Map<String, Object> customer(Store store, String email) {
        synchronized (store) {
            Store.Account a = store.accountOf(email);
            Map<String, Object> c = Json.obj("hasSubscription", a.hasSubscription);
            c.putAll(a.extra);
            return c;
        }
    }

    // ---- Routes

    @Override
    public Store.Reply route(ApiServer.Request r, Store store) {
        String key = r.method + " " + r.path;
        State s = state(store);
        switch (key) {
            case "GET /subscription/plans": return ok().put("plans", plans(r));
            // The ad and popup service is not rebuilt: it has no popup for any placement.
            case "GET /ads/info": return Store.fail("noAd");
            default: break;
        }
        if (!r.path.startsWith("/subscription/") && !r.path.startsWith("/vouchers/") && !r.path.startsWith("/digital-licenses")
                && !r.path.equals("/customer/licenses") && !r.path.equals("/support") && !r.path.startsWith("/customer/rate")
                && !BUY_WITH_CREDIT.matcher(r.path).matches()) {
            return null;
        }
        Store.Account a = store.account(r);
        if (a == null) return Store.fail("authFail");
        switch (key) {
            case "POST /subscription/google-iab": return googleIab(r, store, a, s);
            case "GET /subscription/google-iab/account": return ok().put("account", googleAccount(a));
            case "GET /vouchers/check": return voucherCheck(r, s);
            case "POST /vouchers/use": return voucherUse(r, store, a, s);
            case "GET /digital-licenses": return digitalLicenses(r, store, a);
            case "POST /digital-licenses/select": return selectBook(r, store, a);
            case "GET /customer/licenses": return licenses(r, store, a);
            case "POST /support": return support(r, a, s);
            case "POST /customer/rate": return rate(r, a, s, "app");
            case "POST /customer/rate-nps": return rate(r, a, s, "nps");
            default: break;
        }
        Matcher buy = BUY_WITH_CREDIT.matcher(r.path);
        if (r.method.equals("POST") && buy.matches()) return buyWithCredit(r, store, a, Long.parseLong(buy.group(1)));
        return null;
    }

    private static Store.Reply ok() {
        return Store.ok();
    }

    /** The plans on sale: a monthly Google Play plan and the carrier plan. */
    private static List<Object> plans(ApiServer.Request r) {
        List<Object> plans = new ArrayList<>();
        plans.add(Json.obj("id", 1L, "internalType", "subscription", "planId", 1L, "catalogId", 0L,
                "name", r.text("Mensal", "Mensual"), "currency", r.text("BRL", "USD"), "price", 19.9,
                "gatewayId", 1L, "billingCode", "brisatia.monthly", "recurrence", 1L, "recurrenceType", "monthly", "trialPeriod", 7L));
        plans.add(Json.obj("id", 2L, "internalType", "subscription", "planId", 2L, "catalogId", 0L,
                "name", r.text("Operadora", "Operador"), "currency", r.text("BRL", "USD"), "price", 14.9,
                "gatewayId", 2L, "billingCode", "", "recurrence", 1L, "recurrenceType", "monthly", "trialPeriod", 0L));
        return plans;
    }

    private static List<Object> list(Object... items) {
        List<Object> list = new ArrayList<>();
        for (Object item : items) list.add(item);
        return list;
    }

    // ---- Google Play purchases

    /** Receives purchases from the app; Google Play confirms only an order a test paid. */
    @SuppressWarnings("unchecked")
    private static Store.Reply googleIab(ApiServer.Request r, Store store, Store.Account a, State s) {
        List<Map<String, Object>> items = r.items("purchases");
        boolean paid = false;
        for (Map<String, Object> item : items) {
            Map<String, Object> kept = Json.copy(item);
            kept.put("customerId", a.customerId);
            s.purchases.add(kept);
            paid |= s.paidOrders.contains(Json.str(item, "orderId"));
        }
        if (!paid) return Store.fail("invalidPurchase");
        subscribe(a, s, 1L, r.text("Mensal", "Mensual"), "google-iab");
        return ok().put("customer", store.customer(r).data.get("customer"));
    }

    /** The customer's account id for Google Play's billing flow: derived from the customer, so the same each time. */
    private static String googleAccount(Store.Account a) {
        return UUID.nameUUIDFromBytes(("google-iab customer " + a.customerId).getBytes(StandardCharsets.UTF_8)).toString();
    }

    // ---- Vouchers

    private static Store.Reply voucherCheck(ApiServer.Request r, State s) {
        String code = r.query.getOrDefault("code", "").trim();
        if (code.isEmpty()) {
            return Store.fail("voucherNotSet", r.text("Informe o código do voucher.", "Ingrese el código del cupón."));
        }
        Map<String, Object> voucher = s.vouchers.get(code.toUpperCase(Locale.ROOT));
        if (voucher == null) {
            return Store.fail("voucherNotFound", r.text("Voucher inválido ou inexistente.", "Cupón inválido o inexistente."));
        }
        if (Json.num(voucher, "usedBy") != 0) {
            return Store.fail("voucherUsed", r.text("Este voucher já foi utilizado.", "Este cupón ya fue utilizado."));
        }
        return ok().put("voucher", Json.obj("subscriptionPlanId", Json.num(voucher, "subscriptionPlanId")));
    }

    private static Store.Reply voucherUse(ApiServer.Request r, Store store, Store.Account a, State s) {
        Store.Reply check = voucherCheck(withCode(r), s);
        if (!check.success) return check;
        Map<String, Object> voucher = s.vouchers.get(Json.str(r.body, "code").trim().toUpperCase(Locale.ROOT));
        voucher.put("usedBy", a.customerId);
        subscribe(a, s, Json.num(voucher, "subscriptionPlanId"), Json.str(voucher, "planName"), "voucher");
        return ok().put("customer", store.customer(r).data.get("customer"));
    }

    /** The use call sends the code in its body; the check reads it from the query. */
    private static ApiServer.Request withCode(ApiServer.Request r) {
        r.query.put("code", Json.str(r.body, "code"));
        return r;
    }

    /** The account becomes a subscriber of the plan: what a voucher or a paid order grants. */
    private static void subscribe(Store.Account a, State s, long planId, String planName, String method) {
        a.hasSubscription = true;
        a.extra.put("subscriptionCaption", planName);
        a.extra.put("subscription", Json.obj("id", s.nextId++, "subscriptionDate", Store.now(), "expireDate", Store.inDays(30), "expired", false,
                "planId", planId, "planName", planName, "planPaymentMethod", method, "status", "active",
                "recurrence", 1L, "recurrenceType", "monthly", "autoRenew", true));
    }

    // ---- Licences: bought products (lifetime) and digital licences (a bundle's books)

    @SuppressWarnings("unchecked")
    private static Store.Reply licenses(ApiServer.Request r, Store store, Store.Account a) {
        List<String> keys = new ArrayList<>();
        for (String k : r.query.getOrDefault("keys", "").split(",")) if (!k.isEmpty()) keys.add(k);
        List<Object> found = new ArrayList<>();
        for (Object o : licenseList(a)) {
            Map<String, Object> license = (Map<String, Object>) o;
            if (!keys.isEmpty() && !keys.contains(Json.str(license, "type"))) continue;
            Object product = store.product(r, Json.num(license, "catalogId"), false).data.get("product");
            if (product != null) found.add(Json.obj("product", product, "license", Json.copy(license)));
        }
        int offset = (int) Math.min(found.size(), Math.max(0, r.queryNumber("offset", 0)));
        int size = (int) Math.max(0, r.queryNumber("size", 50));
        return ok().put("licenses", new ArrayList<>(found.subList(offset, Math.min(found.size(), offset + size))));
    }

    /** Spends one credit on the product, which the account then owns (a lifetime licence). */
    @SuppressWarnings("unchecked")
    private static Store.Reply buyWithCredit(ApiServer.Request r, Store store, Store.Account a, long catalogId) {
        Object product = store.product(r, catalogId, false).data.get("product");
        if (product == null) return Store.fail("notFound");
        for (Object o : licenseList(a)) {
            if (Json.num((Map<String, Object>) o, "catalogId") == catalogId) {
                return Store.fail("alreadyBought", r.text("Você já possui este título.", "Ya tiene este título."));
            }
        }
        long credits = Json.num(a.extra, "creditsAvailable");
        if (credits <= 0) return Store.fail("notEnoughCredit");
        a.extra.put("creditsAvailable", credits - 1);
        addLicense(a, catalogId);
        return ok().put("list", list(product));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> licenseList(Store.Account a) {
        return (List<Object>) a.extra.computeIfAbsent("licenses", k -> new ArrayList<>());
    }

    /** Whether the account holds a licence for the product that has not expired (the app's rule, hasLicense). */
    @SuppressWarnings("unchecked")
    static boolean holdsLicense(Store.Account a, long catalogId) {
        for (Object o : licenseList(a)) {
            Map<String, Object> license = (Map<String, Object>) o;
            String expireAt = Json.str(license, "expireAt");
            if (Json.num(license, "catalogId") == catalogId && (expireAt.isEmpty() || expireAt.compareTo(Store.now()) > 0)) return true;
        }
        return false;
    }

    private static void addLicense(Store.Account a, long catalogId) {
        licenseList(a).add(Json.obj("catalogId", catalogId, "type", "lifetime", "expireAt", null, "createdAt", Store.now()));
        a.extra.put("hasLicenses", true);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> addons(Store.Account a) {
        return (List<Map<String, Object>>) a.extra.computeIfAbsent("bundleDigitalLicenses", k -> new ArrayList<>());
    }

    /** The account's digital licences as SubscriptionAddon records, each with its product. */
    @SuppressWarnings("unchecked")
    private static Store.Reply digitalLicenses(ApiServer.Request r, Store store, Store.Account a) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> addon : addons(a)) {
            Map<String, Object> out = Json.copy(addon);
            out.put("product", store.product(r, Json.num((Map<String, Object>) addon.get("product"), "catalogId"), false).data.get("product"));
            list.add(out);
        }
        return ok().put("list", list);
    }

    /** Exchanges a digital licence's book for another of the same library. */
    @SuppressWarnings("unchecked")
    private static Store.Reply selectBook(ApiServer.Request r, Store store, Store.Account a) {
        Map<String, Object> addon = null;
        for (Map<String, Object> candidate : addons(a)) {
            if (Json.num(candidate, "addonId") == Json.num(r.body, "addonId")) addon = candidate;
        }
        if (addon == null) return Store.fail("notFound");
        long catalogId = Json.num(r.body, "catalogId");
        Map<String, Object> product = (Map<String, Object>) store.product(r, catalogId, false).data.get("product");
        boolean inLibrary = false;
        if (product != null && product.get("libraries") instanceof List) {
            for (Object library : (List<Object>) product.get("libraries")) {
                inLibrary |= library instanceof Map && Json.num((Map<String, Object>) library, "libraryId") == Json.num(addon, "catalogLibraryId");
            }
        }
        if (!inLibrary) {
            return Store.fail("notExchangeable", r.text("Este título não pode ser escolhido nesta licença.", "Este título no se puede elegir con esta licencia."));
        }
        addon.put("product", store.catalogProduct(catalogId));
        return ok();
    }

    // ---- Support, ratings and NPS: kept as received

    private static Store.Reply support(ApiServer.Request r, Store.Account a, State s) {
        for (String field : new String[]{"email", "subject", "message", "category"}) {
            if (Json.str(r.body, field).trim().isEmpty()) {
                return Store.fail("missingField", r.text("Preencha todos os campos.", "Complete todos los campos."));
            }
        }
        Map<String, Object> kept = Json.copy(r.body);
        kept.put("customerId", a.customerId);
        kept.put("createdAt", Store.now());
        s.supportMessages.add(kept);
        return ok();
    }

    private static Store.Reply rate(ApiServer.Request r, Store.Account a, State s, String kind) {
        Map<String, Object> kept = Json.copy(r.body);
        kept.put("kind", kind);
        kept.put("customerId", a.customerId);
        kept.put("createdAt", Store.now());
        s.ratings.add(kept);
        return kind.equals("nps") ? ok().put("registered", true) : ok();
    }

    // ---- Plain web pages at the marketplace address

    /**
     * The page at a marketplace path, or null: terms, privacy, FAQ, the plan list, the
     * subscription details and a plan's checkout. Their buttons call the JavaScript interface
     * that the app's popup web view adds (AndroidApp.goToSubscriptionByMethod).
     */
    static String page(String path, String marketplace) {
        boolean br = marketplace.equals("br");
        String p = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
        Matcher checkout = CHECKOUT.matcher(p);
        switch (p) {
            case "/termosDeUso": return html(br ? "Termos de uso" : "Términos de uso",
                    br ? "<p>Estes são os termos de uso do serviço.</p>" : "<p>Estos son los términos de uso del servicio.</p>");
            case "/privacidade": return html(br ? "Política de privacidade" : "Política de privacidad",
                    br ? "<p>Seus dados são usados só para prestar o serviço.</p>" : "<p>Sus datos se usan solo para prestar el servicio.</p>");
            case "/faq": return html(br ? "Perguntas frequentes" : "Preguntas frecuentes",
                    br ? "<p>Como assino? Escolha um plano em Assinar.</p>" : "<p>¿Cómo me suscribo? Elija un plan en Suscribirse.</p>");
            case "/backend/listPlans": return html(br ? "Planos" : "Planes",
                    "<button onclick=\"AndroidApp.goToSubscriptionByMethod('google-iab', '{&quot;billingCode&quot;:&quot;brisatia.monthly&quot;}')\">"
                            + (br ? "Mensal" : "Mensual") + "</button>"
                            + "<button onclick=\"AndroidApp.goToSubscriptionByMethod('voucher', '')\">Voucher</button>");
            case "/backend/viewSubscriptionDetails": return html(br ? "Minha assinatura" : "Mi suscripción",
                    "<p>" + (br ? "Os dados da sua assinatura." : "Los datos de su suscripción.") + "</p>");
            default: break;
        }
        if (checkout.matches()) {
            return html("Checkout", "<p>" + (br ? "Plano " : "Plan ") + checkout.group(1) + "</p>"
                    + "<button onclick=\"AndroidApp.goToSubscriptionByMethod('voucher', '')\">Voucher</button>");
        }
        return null;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }
}
