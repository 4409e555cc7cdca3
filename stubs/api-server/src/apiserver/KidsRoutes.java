/* The stand-in API server's kids featured pages: layouts built from the catalog's products in the kids category. */
package apiserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * GET /featured?name=kids, kids-audiobooks or kids-ebooks: the kids mode's pages, a carousel of
 * the marketplace's products whose category is KIDS_CATEGORY (of the page's catalog type). It comes
 * before the catalog's routes, which answer the other page names.
 */
final class KidsRoutes implements ApiServer.Routes {
    static final String KIDS_CATEGORY = "Infantil";
    private static final List<String> PAGES = Arrays.asList("kids", "kids-audiobooks", "kids-ebooks");

    @Override
    @SuppressWarnings("unchecked")
    public Store.Reply route(ApiServer.Request r, Store store) {
        String name = r.query.getOrDefault("name", "");
        if (!(r.method + " " + r.path).equals("GET /featured") || !PAGES.contains(name)) return null;
        String type = name.equals("kids-audiobooks") ? "book" : name.equals("kids-ebooks") ? "ebook" : "";
        List<Object> products = new ArrayList<>();
        for (Object item : (List<Object>) store.products(r).data.get("products")) {
            Map<String, Object> p = (Map<String, Object>) item;
            if (Json.str(p, "analyticsCategoryName").equals(KIDS_CATEGORY) && (type.isEmpty() || Json.str(p, "catalogType").equals(type))) {
                products.add(p);
            }
        }
        List<Object> sections = new ArrayList<>();
        if (!products.isEmpty()) {
            sections.add(Json.obj("id", 800L + PAGES.indexOf(name), "type", "product", "width", 0L, "height", 0L,
                    "title", r.text("Para os pequenos", "Para los pequeños"), "collectionName", name, "carrouselName", name,
                    "appTemplate", "", "products", products, "banners", new ArrayList<>(), "videos", new ArrayList<>(),
                    "categories", new ArrayList<>(), "layouts", new ArrayList<>(), "showSeeMore", false, "seeMoreStyle", "",
                    "remoteConfigOnly", false, "tags", new ArrayList<>()));
        }
        return Store.ok().put("list", sections).put("title", name).put("headerBehavior", "default")
                .put("pageLayoutId", 800L + PAGES.indexOf(name));
    }
}
