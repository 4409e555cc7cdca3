package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApiClient;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.Product;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static native entry points for product lookup, chapters, paged listings, recommendations,
 * rankings and credit purchases.
 */
public abstract class ProductSystemService {
    /**
     * Spends one of the customer's credits on the product; the server refuses with
     * "notEnoughCredit" when none is left.
     */
    public static ProductSystemServiceBuyItemWithCreditData buyItemWithCredit(long catalogId) {
        ApiClient.Result result = ApiClient.post("/products/" + catalogId + "/buy-with-credit", ApiClient.body());
        return new ProductSystemServiceBuyItemWithCreditData(result.response,
                RecordJson.listFromJson(result.data.optJSONArray("list"), Product.class));
    }

    /**
     * The two flags let a caller force a refresh and choose whether disabled items are returned.
     */
    public static native ProductSystemServiceGetData get(long catalogId, boolean forceRefresh, boolean shouldReturnDisabledItem);

    public static native ProductSystemServiceGetChapterData getChapter(long productItemId, String filePath);

    public static native ProductSystemServiceGetChaptersData getChapters(long catalogId, String filePath, boolean forceChangePage);

    /**
     * The listing methods that take page and limit are paged, and each call returns one page.
     */
    public static native ProductSystemServiceGetListByCarrouselIdData getListByCarrouselId(long carrouselId, int page, int limit);

    public static native ProductSystemServiceGetListByCarrouselNameData getListByCarrouselName(String carrouselName, int page, int limit);

    public static native ProductSystemServiceGetListByCategoryData getListByCategory(long categoryId, long subcategoryId, int page, int limit);

    public static native ProductSystemServiceGetListByChannelData getListByChannel(long channelId);

    /**
     * Filter listings are paged and are narrowed by category and library id in addition to the
     * criteria.
     */
    public static native ProductSystemServiceGetListByFilterCriteriaData getListByFilterCriteria(String filterCriteria, long categoryId, long libraryId, int page, int limit);

    public static native ProductSystemServiceGetListByLibraryData getListByLibrary(long libraryId, int page, int limit);

    public static native ProductSystemServiceGetListByListKeyData getListByListKey(String listKey, String filePath);

    public static native ProductSystemServiceGetListByRecommendationData getListByRecommendation(long catalogId);

    public static native ProductSystemServiceGetListBySerieIdData getListBySerieId(long serieId, int page, int limit);

    public static native ProductSystemServiceGetPodcastInfoByCatalogIdData getPodcastInfoByCatalogId(long catalogId);

    public static native ProductSystemServiceLoadRankingData loadRanking(long catalogId);

    /**
     * Saves a popularity value for the catalog item, and loadRanking reads the ranking back by the
     * same id.
     */
    public static native ProductSystemServiceSaveRankingData saveRanking(long catalogId, int popularity);

    public static native ProductSystemServiceGetChaptersData getChapters(long productId, String auTokenIntern);

    public static native ProductSystemServiceGetRecommendationData getRecommendation(long productId);

    public static native ProductSystemServiceGetLicencesData getLicences(String auTokenIntern, int offset, int limit);

    public static final class CppProxy extends ProductSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle would have no native object behind it, so the proxy refuses it before
            // registration.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // The manager now owns release of the native handle for this proxy.
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
