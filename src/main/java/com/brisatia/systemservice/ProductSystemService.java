/*
 * Reads the product catalog from the server and turns each answer into a result object. Each call
 * builds a path, often with query for paging and filters, sends it through ApiClient and parses
 * the answer with RecordJson. List answers share the list field through products. No local table
 * is read or written here. get is the one call that rewrites the response, using failed to report
 * a product it must not return as notFound. Three of the calls are native declarations.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApiClient;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.PodcastInfo;
import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ProductSystemService {
    /**
     * Spends one of the customer's credits on the product; the server refuses with
     * "notEnoughCredit" when none is left.
     */
    public static ProductSystemServiceBuyItemWithCreditData buyItemWithCredit(long catalogId) {
        // An empty body is sent, and the products from the answer's list come back whatever the
        // outcome.
        ApiClient.Result result = ApiClient.post("/products/" + catalogId + "/buy-with-credit", ApiClient.body());
        return new ProductSystemServiceBuyItemWithCreditData(result.response,
                RecordJson.listFromJson(result.data.optJSONArray("list"), Product.class));
    }

    public static ProductSystemServiceGetData get(long catalogId, boolean forceRefresh, boolean shouldReturnDisabledItem) {
        ApiClient.Result result = ApiClient.get("/products/" + catalogId);
        Product product = RecordJson.fromJson(result.data.optJSONObject("product"), Product.class);
        // A product passes only if the call succeeded and the product is active, has no status, or
        // the caller asked for disabled ones. For example, status "inactive" with
        // shouldReturnDisabledItem false gives a notFound response. A failed call also gets the
        // notFound message in place of the server's.
        boolean success = result.response.getSuccess()
                && (shouldReturnDisabledItem || product.getStatus().isEmpty() || product.getStatus().equals("active"));
        return new ProductSystemServiceGetData(success ? result.response : failed(result, "notFound"), product,
                RecordJson.listFromJson(result.data.optJSONArray("chapters"), ProductChapter.class));
    }

    /**
     * The callers pass the chapter's id and the customer's token; the chapter comes with its product.
     */
    public static ProductSystemServiceGetChapterData getChapter(long productItemId, String token) {
        ApiClient.Result result = ApiClient.get("/chapters/" + productItemId);
        return new ProductSystemServiceGetChapterData(result.response,
                RecordJson.fromJson(result.data.optJSONObject("product"), Product.class),
                RecordJson.fromJson(result.data.optJSONObject("chapter"), ProductChapter.class));
    }

    /**
     * The callers pass the chapter order the customer chose (SharedDataHelper.getProductChapterOrder)
     * as the second argument: "...-desc" lists the chapters from the last one.
     */
    public static ProductSystemServiceGetChaptersData getChapters(long catalogId, String chapterOrder, boolean forceChangePage) {
        ApiClient.Result result = ApiClient.get("/products/" + catalogId + "/chapters");
        ArrayList<ProductChapter> list = RecordJson.listFromJson(result.data.optJSONArray("chapters"), ProductChapter.class);
        // Collections.sort is stable, so chapters with equal sequence keep the answer's order.
        // Sorting ascending first makes the desc case a plain reverse: sequences 3, 1, 2 become 1,
        // 2, 3 and then 3, 2, 1.
        Collections.sort(list, (a, b) -> Integer.compare(a.getSequence(), b.getSequence()));
        // A null order, or any order not ending in desc, stays ascending.
        if (chapterOrder != null && chapterOrder.endsWith("desc")) {
            Collections.reverse(list);
        }
        return new ProductSystemServiceGetChaptersData(result.response, list);
    }

    public static ProductSystemServiceGetListByCarrouselIdData getListByCarrouselId(long carrouselId, int page, int limit) {
        ApiClient.Result result = ApiClient.get("/carrousels/" + carrouselId + query("offset", page, "limit", limit));
        // The title and seeMoreStyle fields become empty strings when absent.
        return new ProductSystemServiceGetListByCarrouselIdData(result.response, result.data.optString("title", ""),
                result.data.optString("seeMoreStyle", ""), products(result));
    }

    public static ProductSystemServiceGetListByCarrouselNameData getListByCarrouselName(String carrouselName, int page, int limit) {
        ApiClient.Result result = ApiClient.get("/carrousels" + query("name", carrouselName, "offset", page, "limit", limit));
        return new ProductSystemServiceGetListByCarrouselNameData(result.response, result.data.optString("title", ""),
                result.data.optString("seeMoreStyle", ""), products(result));
    }

    /**
     * The callers page by item: page is the first item's offset (0, then limit, 2 * limit...).
     */
    public static ProductSystemServiceGetListByCategoryData getListByCategory(long categoryId, long subcategoryId, int page, int limit) {
        // Category 5, subcategory 0, page 20 and limit 10 give
        // /categories/5/products?subcategoryId=0&offset=20&limit=10.
        ApiClient.Result result = ApiClient.get("/categories/" + categoryId + "/products"
                + query("subcategoryId", subcategoryId, "offset", page, "limit", limit));
        return new ProductSystemServiceGetListByCategoryData(result.response, result.data.optString("title", ""), products(result));
    }

    /**
     * The callers pass a product's catalog id: the other products of its channel.
     */
    public static ProductSystemServiceGetListByChannelData getListByChannel(long catalogId) {
        ApiClient.Result result = ApiClient.get("/products/" + catalogId + "/channel");
        return new ProductSystemServiceGetListByChannelData(result.response, products(result));
    }

    public static ProductSystemServiceGetListByFilterCriteriaData getListByFilterCriteria(String filterCriteria, long categoryId, long libraryId, int page, int limit) {
        // A null filterCriteria is sent as an empty criteria value, because query turns null into
        // an empty string.
        ApiClient.Result result = ApiClient.get("/products/filter" + query("criteria", filterCriteria,
                "categoryId", categoryId, "libraryId", libraryId, "offset", page, "limit", limit));
        return new ProductSystemServiceGetListByFilterCriteriaData(result.response, result.data.optString("title", ""), products(result));
    }

    public static ProductSystemServiceGetListByLibraryData getListByLibrary(long libraryId, int page, int limit) {
        ApiClient.Result result = ApiClient.get("/libraries/" + libraryId + "/products" + query("offset", page, "limit", limit));
        return new ProductSystemServiceGetListByLibraryData(result.response, products(result));
    }

    public static ProductSystemServiceGetListByListKeyData getListByListKey(String listKey, String filePath) {
        ApiClient.Result result = ApiClient.get("/lists" + query("key", listKey));
        return new ProductSystemServiceGetListByListKeyData(result.response, products(result));
    }

    public static ProductSystemServiceGetListByRecommendationData getListByRecommendation(long catalogId) {
        ApiClient.Result result = ApiClient.get("/products/" + catalogId + "/recommendations");
        return new ProductSystemServiceGetListByRecommendationData(result.response, products(result));
    }

    /**
     * The callers pass the series product's catalog id; the answer holds the series and its volumes.
     */
    public static ProductSystemServiceGetListBySerieIdData getListBySerieId(long serieId, int page, int limit) {
        ApiClient.Result result = ApiClient.get("/series/" + serieId + query("offset", page, "limit", limit));
        // The series itself comes from the serie object, apart from the volumes in list.
        return new ProductSystemServiceGetListBySerieIdData(result.response,
                RecordJson.fromJson(result.data.optJSONObject("serie"), Product.class), products(result));
    }

    public static ProductSystemServiceGetPodcastInfoByCatalogIdData getPodcastInfoByCatalogId(long catalogId) {
        ApiClient.Result result = ApiClient.get("/products/" + catalogId + "/podcast");
        return new ProductSystemServiceGetPodcastInfoByCatalogIdData(result.response,
                RecordJson.fromJson(result.data.optJSONObject("podcastInfo"), PodcastInfo.class));
    }

    public static ProductSystemServiceLoadRankingData loadRanking(long catalogId) {
        ApiClient.Result result = ApiClient.get("/products/" + catalogId + "/ranking");
        // Missing rankings read as 0, and both values are narrowed from double to float.
        return new ProductSystemServiceLoadRankingData(result.response,
                (float) result.data.optDouble("customerRanking", 0), (float) result.data.optDouble("productRanking", 0));
    }

    public static ProductSystemServiceSaveRankingData saveRanking(long catalogId, int popularity) {
        // The popularity value is sent as the ranking field, and only the Response comes back.
        return new ProductSystemServiceSaveRankingData(
                ApiClient.post("/products/" + catalogId + "/ranking", ApiClient.body("ranking", popularity)).response);
    }

    /**
     * The products of a list answer ("list").
     */
    static ArrayList<Product> products(ApiClient.Result result) {
        return RecordJson.listFromJson(result.data.optJSONArray("list"), Product.class);
    }

    /**
     * A query string from alternating keys and values: ?key=value&... (values URL-encoded).
     */
    static String query(Object... keysAndValues) {
        StringBuilder query = new StringBuilder();
        // Pairs are read two at a time, and a trailing key without a value is skipped because i +
        // 1 must be in range. For example, query("offset", 0, "limit", 10) gives
        // ?offset=0&limit=10, and no arguments give an empty string.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            // Keys are appended as given and only values are URL-encoded. A null value becomes an
            // empty one, as in key=.
            query.append(i == 0 ? '?' : '&').append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), StandardCharsets.UTF_8));
        }
        return query.toString();
    }

    /**
     * The answer of a call whose data the caller must not use: success turned off, the message given.
     */
    private static com.brisatia.domain.Response failed(ApiClient.Result result, String message) {
        com.brisatia.domain.Response r = result.response;
        // The original's error flag, error and HTTP response are kept so callers can still inspect
        // them. Only success and the message change.
        return new com.brisatia.domain.Response(false, message, r.getHasError(), r.getError(), r.getHttpResponse());
    }

    /**
     * This native overload sits beside the Java getChapters, and Java tells them apart by their
     * argument lists.
     */
    public static native ProductSystemServiceGetChaptersData getChapters(long productId, String auTokenIntern);

    public static native ProductSystemServiceGetRecommendationData getRecommendation(long productId);

    public static native ProductSystemServiceGetLicencesData getLicences(String auTokenIntern, int offset, int limit);

    public static final class CppProxy extends ProductSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // The zero check runs before registration, so any registered proxy holds a nonzero
            // native reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
