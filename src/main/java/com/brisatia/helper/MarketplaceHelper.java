package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApplicationCore;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.Customer;
import com.brisatia.domain.Marketplace;

/**
 * Helper for generating Marketplace objects
 */
public abstract class MarketplaceHelper {

    /**
     * Addresses set by name override the ones derived from the marketplace's address; null means
     * not set.
     */
    private static volatile String baseUrl;
    private static volatile String apiBaseUrl;
    private static volatile String apiBaseUrlV3;
    private static volatile String mediaBaseUrl;
    private static volatile String newsMediaBaseUrl;
    private static volatile String streamBaseUrl;
    private static volatile String dimoBaseUrl;
    private static volatile String dimoMediaBaseUrl;
    private static volatile String dimoV2BaseUrl;

    /**
     * Without a set address, a service lies under the given address at its own path.
     */
    private static String urlOr(String set, String base, String path) {
        if (set != null) return set;
        return base.isEmpty() ? "" : base + path;
    }
    /**
     * create an empty Marketplace item
     */
    public static Marketplace create() {
        return RecordJson.fromJson(null, Marketplace.class);
    }
    /**
     * Its setter by name is setMarketplaceApiBaseUrl; the getter drops "Base".
     */
    public static String getMarketplaceApiUrl() {
        // The API is served from the marketplace's address (the brisatia.api.url setting).
        return apiBaseUrl != null ? apiBaseUrl : getMarketplaceUrl();
    }

    /**
     * Its setter by name is setMarketplaceApiBaseUrlV3.
     */
    public static String getMarketplaceApiUrlV3() {
        return urlOr(apiBaseUrlV3, getMarketplaceApiUrl(), "/v3");
    }
    /**
     * Gets a Marketplace by the remote MarketPlaceId
     */
    public static Marketplace getMarketplaceByRemoteMarketplaceId(long marketplaceId) {
        // The API numbers marketplaces; the customer's record is where the core learns a number's id.
        Customer customer = ApplicationCore.shared().getCustomer();
        if (customer == null || customer.getMarketplaceId() != marketplaceId) return null;
        for (Marketplace marketplace : ApplicationCore.shared().getMarketplaceList()) {
            if (marketplace.getMarketplaceId().equalsIgnoreCase(customer.getMarketplace())) return marketplace;
        }
        return null;
    }
    /**
     * The Dimo getters keep "Base" in their names, as their setters do.
     */
    public static String getMarketplaceDimoBaseUrl() {
        return urlOr(dimoBaseUrl, getMarketplaceUrl(), "/dimo");
    }
    public static String getMarketplaceDimoMediaBaseUrl() {
        return urlOr(dimoMediaBaseUrl, getMarketplaceUrl(), "/dimo/media");
    }
    public static String getMarketplaceDimoV2BaseUrl() {
        return urlOr(dimoV2BaseUrl, getMarketplaceUrl(), "/dimo/v2");
    }
    /**
     * returns the id of marketplace
     */
    public static String getMarketplaceId() {
        Marketplace marketplace = ApplicationCore.shared().getMarketplace();
        return marketplace == null ? "" : marketplace.getMarketplaceId();
    }
    /**
     * Its setter by name is setMarketplaceMediaBaseUrl.
     */
    public static String getMarketplaceMediaUrl() {
        return urlOr(mediaBaseUrl, getMarketplaceUrl(), "/media");
    }
    /**
     * Its setter by name is setMarketplaceNewsMediaBaseUrl.
     */
    public static String getMarketplaceNewsMediaUrl() {
        return urlOr(newsMediaBaseUrl, getMarketplaceUrl(), "/media/news");
    }
    public static String getMarketplaceStreamBaseUrl() {
        return urlOr(streamBaseUrl, getMarketplaceUrl(), "/stream");
    }
    /**
     * Its setter by name is setMarketplaceBaseUrl.
     */
    public static String getMarketplaceUrl() {
        if (baseUrl != null) return baseUrl;
        Marketplace marketplace = ApplicationCore.shared().getMarketplace();
        return marketplace == null ? "" : marketplace.getProductionBaseUrl();
    }

    /**
     * get marketplace url from id
     */
    public static String getMarketplaceUrlByRemoteMarketplaceId(long marketplaceId) {
        Marketplace marketplace = getMarketplaceByRemoteMarketplaceId(marketplaceId);
        return marketplace == null ? "" : marketplace.getProductionBaseUrl();
    }
    /**
     * checks the given marketplace
     */
    public static boolean isMarketplace(String marketplace) {
        return getMarketplaceId().equalsIgnoreCase(marketplace);
    }
    /**
     * sets marketplace Api base url
     */
    public static void setMarketplaceApiBaseUrl(String url) {
        apiBaseUrl = url;
    }
    /**
     * sets marketplace Api base url v3
     */
    public static void setMarketplaceApiBaseUrlV3(String url) {
        apiBaseUrlV3 = url;
    }
    /**
     * sets marketplace base url
     */
    public static void setMarketplaceBaseUrl(String url) {
        baseUrl = url;
    }
    /**
     * sets marketplace Dimo Api base url
     */
    public static void setMarketplaceDimoBaseUrl(String url) {
        dimoBaseUrl = url;
    }
    /**
     * sets marketplace Dimo Media Api base url
     */
    public static void setMarketplaceDimoMediaBaseUrl(String url) {
        dimoMediaBaseUrl = url;
    }
    /**
     * set marketplace Dimo V2 base url
     */
    public static void setMarketplaceDimoV2BaseUrl(String url) {
        dimoV2BaseUrl = url;
    }
    /**
     * sets marketplace Media base url
     */
    public static void setMarketplaceMediaBaseUrl(String url) {
        mediaBaseUrl = url;
    }
    /**
     * sets marketplace News Media base url
     */
    public static void setMarketplaceNewsMediaBaseUrl(String url) {
        newsMediaBaseUrl = url;
    }
    /**
     * sets marketplace Audio Stream Url base url
     */
    public static void setMarketplaceStreamBaseUrl(String url) {
        streamBaseUrl = url;
    }
    /**
     * Handle holder; every marketplace getter and setter is static.
     */
    public static final class CppProxy extends MarketplaceHelper
    {
        private CppProxy(long nativeRef)
        {
            // Zero handles throw.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Registration frees the native object with this proxy.
            NativeObjectManager.register(this, nativeRef);
        }

        private final long nativeRef;

        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        public static native void nativeDestroy(long nativeRef);
    }
}
