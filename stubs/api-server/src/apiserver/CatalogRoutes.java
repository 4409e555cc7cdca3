/* A stand-in for the app's API server, which cannot be had: its catalog routes, built from catalog.json. */
package apiserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The catalog's routes of the stand-in API server: the featured page layouts, categories and
 * subcategories, the product lists (carousels, category, filter, library, list key, series, channel,
 * recommendations), search, chapters, podcast info and rankings, all built from catalog.json.
 * A list that has nothing (from its offset on) answers notFound, as the app reads it.
 */
final class CatalogRoutes implements ApiServer.Routes {
    private static final Pattern CAROUSEL = Pattern.compile("/carrousels/(\\d+)");
    private static final Pattern CATEGORY = Pattern.compile("/categories/(\\d+)/(products|subcategories)");
    private static final Pattern LIBRARY = Pattern.compile("/libraries/(\\d+)/products");
    private static final Pattern SERIES = Pattern.compile("/series/(\\d+)");
    private static final Pattern CHAPTER = Pattern.compile("/chapters/(\\d+)");
    private static final Pattern PRODUCT = Pattern.compile("/products/(\\d+)/(channel|recommendations|podcast|ranking)");

    /** The page layouts by name; a layout's id is its place in this list, from 1. */
    private static final List<String> LAYOUTS = Arrays.asList("home", "general", "section-audiobooks", "section-ebooks",
            "section-books", "section-podcasts", "section-abridgments", "section-uplay", "section-newsstand", "newsstand",
            "section-education", "discovery", "explore");
    /** The carousel of each catalog type has the type's place here as id (1..); a category's is 100 + its id. */
    private static final List<String> TYPES = Arrays.asList("book", "ebook", "podcast", "abridgment", "uplay", "magazine", "newspaper");
    private static final int CATEGORY_CAROUSEL = 100;

    @Override
    public Store.Reply route(ApiServer.Request r, Store store) {
        if (r.method.equals("POST")) {
            Matcher m = PRODUCT.matcher(r.path);
            return m.matches() && m.group(2).equals("ranking") ? saveRanking(r, store, Long.parseLong(m.group(1))) : null;
        }
        if (!r.method.equals("GET")) return null;
        switch (r.path) {
            case "/featured": return featured(r, store);
            case "/carrousels": return carouselByName(r, store, r.query.getOrDefault("name", ""));
            case "/lists": return carouselByName(r, store, r.query.getOrDefault("key", ""));
            case "/categories": return categories(r, store);
            case "/products/filter": return filter(r, store);
            case "/search": return search(r, store);
            case "/search/grouped": return grouped(r, store);
            default: break;
        }
        Matcher m;
        if ((m = CAROUSEL.matcher(r.path)).matches()) return carousel(r, store, Long.parseLong(m.group(1)));
        if ((m = CATEGORY.matcher(r.path)).matches()) {
            long id = Long.parseLong(m.group(1));
            return m.group(2).equals("products") ? categoryProducts(r, store, id) : subcategories(r, store, id);
        }
        if ((m = LIBRARY.matcher(r.path)).matches()) return library(r, store, Long.parseLong(m.group(1)));
        if ((m = SERIES.matcher(r.path)).matches()) return series(r, store, Long.parseLong(m.group(1)));
        if ((m = CHAPTER.matcher(r.path)).matches()) return chapter(r, store, Long.parseLong(m.group(1)));
        if ((m = PRODUCT.matcher(r.path)).matches()) {
            Map<String, Object> p = store.catalogEntry(Long.parseLong(m.group(1)), r.marketplace);
            if (p == null) return Store.fail("notFound");
            switch (m.group(2)) {
                case "channel": return channel(r, store, p);
                case "recommendations": return recommendations(r, store, p);
                case "podcast": return podcast(r, p);
                default: return ranking(r, store, p);
            }
        }
        return null;
    }

    // ---- Featured page layouts

    private Store.Reply featured(ApiServer.Request r, Store store) {
        int index = r.query.containsKey("id") ? (int) r.queryNumber("id", 0) - 1 : LAYOUTS.indexOf(r.query.getOrDefault("name", ""));
        if (index < 0 || index >= LAYOUTS.size()) return Store.fail("notFound");
        String name = LAYOUTS.get(index);
        List<String> types = layoutTypes(name);
        List<Map<String, Object>> products = new ArrayList<>();
        for (Map<String, Object> p : store.catalog(r.marketplace)) {
            if (types.contains(Json.str(p, "catalogType"))) products.add(p);
        }
        List<Object> sections = new ArrayList<>();
        if (!products.isEmpty()) {
            // A banner pager with the layout's first products, then a carousel a catalog type and one a category.
            List<Object> banners = new ArrayList<>();
            for (Map<String, Object> p : products.subList(0, Math.min(3, products.size()))) {
                Map<String, Object> product = store.productJson(p, r);
                banners.add(Json.obj("id", Json.num(p, "catalogId"), "title", Json.str(p, "title"), "bannerType", "book",
                        "width", 600L, "height", 200L, "image", r.baseUrl + "/media/catalog/book-cover-image/" + Json.num(p, "catalogId") + "/600x200/" + Json.str(p, "coverImage"), "product", product, "url", "",
                        "descriptionText", Json.str(p, "subtitle"), "pageLayoutId", (long) index + 1, "section", name));
            }
            // The home page's last banner opens the radio where the marketplace has it.
            Map<String, Object> radio = name.equals("home") ? NewsRoutes.radioBanner(r, index + 1) : null;
            if (radio != null) banners.add(radio);
            sections.add(section(900L + index, "banner", "", "", banners, new ArrayList<>()));
            for (String type : TYPES) {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> p : products) {
                    if (Json.str(p, "catalogType").equals(type)) list.add(store.productJson(p, r));
                }
                if (!list.isEmpty()) {
                    sections.add(section(TYPES.indexOf(type) + 1, "product", typeTitle(r, type), type, new ArrayList<>(), list));
                }
            }
            for (Map.Entry<Long, String> category : categories(store).entrySet()) {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> p : products) {
                    if (Json.str(p, "analyticsCategoryName").equals(category.getValue())) list.add(store.productJson(p, r));
                }
                if (!list.isEmpty()) {
                    sections.add(section(CATEGORY_CAROUSEL + category.getKey(), "product", category.getValue(),
                            "category-" + category.getKey(), new ArrayList<>(), list));
                }
            }
        }
        if (name.equals("home") && !sections.isEmpty()) {
            // The home page ends with a grid banner opening the audiobooks' section screen.
            List<Object> grid = new ArrayList<>();
            grid.add(Json.obj("id", 0L, "title", typeTitle(r, "book"), "bannerType", "section", "width", 600L, "height", 200L,
                    "image", "", "url", "", "descriptionText", "", "pageLayoutId", (long) LAYOUTS.indexOf("section-audiobooks") + 1,
                    "section", "section-audiobooks"));
            sections.add(section(950L, "banner_small_model_1", "", "", grid, new ArrayList<>()));
        }
        return Store.ok().put("list", sections).put("title", name).put("headerBehavior", "default")
                .put("pageLayoutId", (long) index + 1);
    }

    private static Map<String, Object> section(long id, String type, String title, String carrouselName, List<Object> banners, List<Object> products) {
        return Json.obj("id", id, "type", type, "width", type.equals("banner") ? 600L : 0L, "height", type.equals("banner") ? 200L : 0L,
                "title", title, "collectionName", carrouselName, "carrouselName", carrouselName, "appTemplate", "",
                "products", products, "banners", banners, "videos", new ArrayList<>(), "categories", new ArrayList<>(),
                "layouts", new ArrayList<>(), "showSeeMore", !products.isEmpty(), "seeMoreStyle", products.isEmpty() ? "" : "grid",
                "remoteConfigOnly", false, "tags", new ArrayList<>());
    }

    /** The catalog types a layout shows: all on the home, general and explore pages, else its section's. */
    private static List<String> layoutTypes(String name) {
        switch (name) {
            case "home": case "general": case "discovery": case "explore": return TYPES;
            case "section-audiobooks": return Arrays.asList("book");
            case "section-ebooks": case "section-books": return Arrays.asList("ebook");
            case "section-podcasts": return Arrays.asList("podcast");
            case "section-abridgments": return Arrays.asList("abridgment", "ebook-abridgment");
            case "section-uplay": return Arrays.asList("uplay");
            case "section-newsstand": case "newsstand": return Arrays.asList("magazine", "newspaper");
            default: return Arrays.asList("education");
        }
    }

    private static String typeTitle(ApiServer.Request r, String type) {
        switch (type) {
            case "book": return r.text("Audiolivros", "Audiolibros");
            case "ebook": return r.text("Livros digitais", "Libros digitales");
            case "abridgment": return r.text("Resumos", "Resúmenes");
            case "uplay": return "uPlay";
            case "magazine": return r.text("Revistas", "Revistas");
            case "newspaper": return r.text("Jornais", "Periódicos");
            default: return "Podcasts";
        }
    }

    // ---- Carousels and lists

    private Store.Reply carousel(ApiServer.Request r, Store store, long id) {
        if (id >= 1 && id <= TYPES.size()) {
            String type = TYPES.get((int) id - 1);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> p : store.catalog(r.marketplace)) {
                if (Json.str(p, "catalogType").equals(type)) list.add(p);
            }
            return page(r, store, list).put("title", typeTitle(r, type)).put("seeMoreStyle", "grid");
        }
        String category = categories(store).get(id - CATEGORY_CAROUSEL);
        if (category == null) return Store.fail("notFound");
        return page(r, store, inCategory(store, r, category)).put("title", category).put("seeMoreStyle", "grid");
    }

    private Store.Reply carouselByName(ApiServer.Request r, Store store, String name) {
        if (TYPES.contains(name)) return carousel(r, store, TYPES.indexOf(name) + 1);
        if (name.startsWith("category-")) {
            try {
                return carousel(r, store, CATEGORY_CAROUSEL + Long.parseLong(name.substring(9)));
            } catch (NumberFormatException e) {
                return Store.fail("notFound");
            }
        }
        return Store.fail("notFound");
    }

    /** One page of products (offset, limit): notFound when the page is empty. */
    private static Store.Reply page(ApiServer.Request r, Store store, List<Map<String, Object>> found) {
        int offset = (int) Math.min(found.size(), Math.max(0, r.queryNumber("offset", 0)));
        int limit = (int) Math.max(0, r.queryNumber("limit", 50));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> p : found.subList(offset, Math.min(found.size(), offset + limit))) list.add(store.productJson(p, r));
        Store.Reply reply = list.isEmpty() ? Store.fail("notFound") : Store.ok();
        return reply.put("list", list).put("total", (long) found.size());
    }

    // ---- Categories (the catalog's analyticsCategoryName; ids in catalog order, from 1)

    private static Map<Long, String> categories(Store store) {
        Map<Long, String> categories = new LinkedHashMap<>();
        for (Map<String, Object> p : store.catalog()) {
            String name = Json.str(p, "analyticsCategoryName");
            if (!name.isEmpty() && !categories.containsValue(name)) categories.put((long) categories.size() + 1, name);
        }
        return categories;
    }

    private static List<Map<String, Object>> inCategory(Store store, ApiServer.Request r, String category) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : store.catalog(r.marketplace)) {
            if (Json.str(p, "analyticsCategoryName").equals(category)) list.add(p);
        }
        return list;
    }

    private Store.Reply categories(ApiServer.Request r, Store store) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Long, String> category : categories(store).entrySet()) {
            if (!inCategory(store, r, category.getValue()).isEmpty()) list.add(Json.obj("id", category.getKey(), "name", category.getValue()));
        }
        return Store.ok().put("list", list);
    }

    /** A category's subcategories: the analyticsSubcategoryName of its products; ids 1000 * category + place. */
    private Store.Reply subcategories(ApiServer.Request r, Store store, long categoryId) {
        String category = categories(store).get(categoryId);
        if (category == null) return Store.fail("notFound");
        return Store.ok().put("list", new ArrayList<Object>(subcategories(store, categoryId, category).values()));
    }

    private static Map<Long, Map<String, Object>> subcategories(Store store, long categoryId, String category) {
        Map<Long, Map<String, Object>> subcategories = new LinkedHashMap<>();
        List<String> names = new ArrayList<>();
        for (Map<String, Object> p : store.catalog()) {
            String name = Json.str(p, "analyticsSubcategoryName");
            if (Json.str(p, "analyticsCategoryName").equals(category) && !name.isEmpty() && !names.contains(name)) {
                names.add(name);
                long id = categoryId * 1000 + names.size();
                subcategories.put(id, Json.obj("id", id, "name", name));
            }
        }
        return subcategories;
    }

    private Store.Reply categoryProducts(ApiServer.Request r, Store store, long categoryId) {
        String category = categories(store).get(categoryId);
        if (category == null) return Store.fail("notFound");
        List<Map<String, Object>> list = inCategory(store, r, category);
        long subcategoryId = r.queryNumber("subcategoryId", 0);
        String title = category;
        if (subcategoryId > 0) {
            Map<String, Object> subcategory = subcategories(store, categoryId, category).get(subcategoryId);
            if (subcategory == null) return Store.fail("notFound");
            title = Json.str(subcategory, "name");
            list.removeIf(p -> !Json.str(p, "analyticsSubcategoryName").equals(Json.str(subcategory, "name")));
        }
        return page(r, store, list).put("title", title);
    }

    /**
     * The products of a category (all for 0 or less) in a library (any for 0), in the criteria's
     * order: bySubscriberAudience (most heard first), byRanking, byNewest.
     */
    private Store.Reply filter(ApiServer.Request r, Store store) {
        String criteria = r.query.getOrDefault("criteria", "");
        Comparator<Map<String, Object>> order;
        switch (criteria) {
            case "bySubscriberAudience": order = Comparator.comparingLong(p -> -Json.num(p, "audience")); break;
            case "byRanking": order = Comparator.comparingDouble(p -> -ranking(p)); break;
            case "byNewest": order = Comparator.comparingLong(p -> -Store.millis(p.get("createdAt"))); break;
            default: return Store.fail("notFound");
        }
        String category = categories(store).get(r.queryNumber("categoryId", 0));
        long libraryId = r.queryNumber("libraryId", 0);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : store.catalog(r.marketplace)) {
            if ((category == null || Json.str(p, "analyticsCategoryName").equals(category)) && (libraryId <= 0 || inLibrary(p, libraryId))) list.add(p);
        }
        list.sort(order);
        return page(r, store, list).put("title", category == null ? "" : category);
    }

    private static boolean inLibrary(Map<String, Object> p, long libraryId) {
        if (!(p.get("libraries") instanceof List)) return false;
        for (Object library : (List<?>) p.get("libraries")) {
            if (library instanceof Map && Json.num(map(library), "libraryId") == libraryId) return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    private Store.Reply library(ApiServer.Request r, Store store, long libraryId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : store.catalog(r.marketplace)) {
            if (inLibrary(p, libraryId)) list.add(p);
        }
        return page(r, store, list);
    }

    /** A series (a product with isSerie) and its volumes (the products whose serieId is its catalogId). */
    private Store.Reply series(ApiServer.Request r, Store store, long serieId) {
        Map<String, Object> serie = store.catalogEntry(serieId, r.marketplace);
        if (serie == null || !Json.bool(serie, "isSerie")) return Store.fail("notFound");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : store.catalog(r.marketplace)) {
            if (Json.num(p, "serieId") == serieId && p != serie) list.add(p);
        }
        return page(r, store, list).put("serie", store.productJson(serie, r));
    }

    /** The other products of the product's channel: its publisher's products of the same type. */
    private Store.Reply channel(ApiServer.Request r, Store store, Map<String, Object> product) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> p : store.catalog(r.marketplace)) {
            if (p != product && Json.str(p, "publisher").equals(Json.str(product, "publisher"))
                    && Json.str(p, "catalogType").equals(Json.str(product, "catalogType"))) {
                list.add(store.productJson(p, r));
            }
        }
        return (list.isEmpty() ? Store.fail("notFound") : Store.ok()).put("list", list);
    }

    /** Up to 10 other products: those of the same category first, then those of the same type. */
    private Store.Reply recommendations(ApiServer.Request r, Store store, Map<String, Object> product) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (String key : Arrays.asList("analyticsCategoryName", "catalogType")) {
            for (Map<String, Object> p : store.catalog(r.marketplace)) {
                if (p != product && !found.contains(p) && Json.str(p, key).equals(Json.str(product, key))) found.add(p);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> p : found.subList(0, Math.min(10, found.size()))) list.add(store.productJson(p, r));
        return (list.isEmpty() ? Store.fail("notFound") : Store.ok()).put("list", list);
    }

    private Store.Reply podcast(ApiServer.Request r, Map<String, Object> product) {
        if (!Json.bool(product, "isPodcast") && !Json.str(product, "catalogType").equals("podcast")) return Store.fail("notFound");
        return Store.ok().put("podcastInfo", Json.obj("author", Json.str(product, "author"), "link", r.baseUrl + Json.str(product, "productUrl"),
                "copyright", "© " + Json.str(product, "publisher")));
    }

    private Store.Reply chapter(ApiServer.Request r, Store store, long chapterId) {
        for (Map<String, Object> p : store.catalog(r.marketplace)) {
            for (Object chapter : store.chaptersJson(p, r)) {
                if (chapter instanceof Map && Json.num(map(chapter), "id") == chapterId) {
                    return Store.ok().put("product", store.productJson(p, r)).put("chapter", chapter);
                }
            }
        }
        return Store.fail("notFound");
    }

    // ---- Rankings: the catalog's ranking and the customer's own (1 to 5)

    private static double ranking(Map<String, Object> p) {
        Object ranking = p.get("ranking");
        return ranking instanceof Number ? ((Number) ranking).doubleValue() : 0;
    }

    private Store.Reply ranking(ApiServer.Request r, Store store, Map<String, Object> product) {
        Store.Account a = store.account(r);
        Long own = a == null ? null : a.rankings.get(Json.num(product, "catalogId"));
        return Store.ok().put("productRanking", ranking(product)).put("customerRanking", own == null ? 0L : own);
    }

    private Store.Reply saveRanking(ApiServer.Request r, Store store, long catalogId) {
        Store.Account a = store.account(r);
        if (a == null) return Store.fail("authFail");
        if (store.catalogEntry(catalogId, a.marketplace) == null) return Store.fail("notFound");
        long ranking = Json.num(r.body, "ranking");
        if (ranking < 1 || ranking > 5) return Store.fail("invalidRanking", r.text("A nota vai de 1 a 5.", "La nota va de 1 a 5."));
        a.rankings.put(catalogId, ranking);
        return Store.ok();
    }

    // ---- Search: title, subtitle, author, narrator and publisher, without case or accents

    private Store.Reply search(ApiServer.Request r, Store store) {
        String kind = r.query.getOrDefault("kind", "all");
        List<String> types = new ArrayList<>();
        for (String type : r.query.getOrDefault("types", "").split(",")) {
            if (!type.isEmpty()) types.add(type);
        }
        String category = categories(store).get(r.queryNumber("categoryId", 0));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : matches(r, store)) {
            String type = Json.str(p, "catalogType");
            if ((kind.isEmpty() || kind.equals("all") || kind.equals(type)) && (types.isEmpty() || types.contains(type))
                    && (category == null || Json.str(p, "analyticsCategoryName").equals(category))) {
                list.add(p);
            }
        }
        return page(r, store, list);
    }

    /** The hits in two groups, audiobooks and ebooks, each up to limit; notFound when both are empty. */
    private Store.Reply grouped(ApiServer.Request r, Store store) {
        int limit = (int) Math.max(0, r.queryNumber("limit", 10));
        List<Object> audiobooks = new ArrayList<>(), ebooks = new ArrayList<>();
        for (Map<String, Object> p : matches(r, store)) {
            String type = Json.str(p, "catalogType");
            List<Object> group = type.equals("book") ? audiobooks : type.equals("ebook") ? ebooks : null;
            if (group != null && group.size() < limit) group.add(store.productJson(p, r));
        }
        Store.Reply reply = audiobooks.isEmpty() && ebooks.isEmpty() ? Store.fail("notFound") : Store.ok();
        return reply.put("audiobookList", audiobooks).put("ebookList", ebooks);
    }

    private static List<Map<String, Object>> matches(ApiServer.Request r, Store store) {
        String q = plain(r.query.getOrDefault("q", "")).trim();
        List<Map<String, Object>> list = new ArrayList<>();
        if (q.isEmpty()) return list;
        for (Map<String, Object> p : store.catalog(r.marketplace)) {
            String words = plain(String.join(" ", Json.str(p, "title"), Json.str(p, "subtitle"), Json.str(p, "author"),
                    Json.str(p, "narrator"), Json.str(p, "publisher")));
            if (words.contains(q)) list.add(p);
        }
        return list;
    }

    private static String plain(String s) {
        return java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
