package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApplicationCore;
import com.brisatia.domain.Marketplace;

/**
 * Helper for generating Marketplace objects
 */
public abstract class MarketplaceHelper {
    /**
     * create an empty Marketplace item
     */
    public static native Marketplace create();

    /**
     * Its setter by name is setMarketplaceApiBaseUrl; the getter drops "Base".
     */
    public static String getMarketplaceApiUrl() {
        // The API is served from the marketplace's address (the brisatia.api.url setting).
        return getMarketplaceUrl();
    }

    /**
     * Its setter by name is setMarketplaceApiBaseUrlV3.
     */
    public static native String getMarketplaceApiUrlV3();

    /**
     * Gets a Marketplace by the remote MarketPlaceId
     */
    public static native Marketplace getMarketplaceByRemoteMarketplaceId(long marketplaceId);

    /**
     * The Dimo getters keep "Base" in their names, as their setters do.
     */
    public static native String getMarketplaceDimoBaseUrl();

    public static native String getMarketplaceDimoMediaBaseUrl();

    public static native String getMarketplaceDimoV2BaseUrl();

    /**
     * returns the id of marketplace
     */
    public static native String getMarketplaceId();

    /**
     * Its setter by name is setMarketplaceMediaBaseUrl.
     */
    public static native String getMarketplaceMediaUrl();

    /**
     * Its setter by name is setMarketplaceNewsMediaBaseUrl.
     */
    public static native String getMarketplaceNewsMediaUrl();

    public static native String getMarketplaceStreamBaseUrl();

    /**
     * Its setter by name is setMarketplaceBaseUrl.
     */
    public static String getMarketplaceUrl() {
        Marketplace marketplace = ApplicationCore.shared().getMarketplace();
        return marketplace == null ? "" : marketplace.getProductionBaseUrl();
    }

    /**
     * get marketplace url from id
     */
    public static native String getMarketplaceUrlByRemoteMarketplaceId(long marketplaceId);

    /**
     * checks the given marketplace
     */
    public static native boolean isMarketplace(String marketplace);

    /**
     * sets marketplace Api base url
     */
    public static native void setMarketplaceApiBaseUrl(String url);

    /**
     * sets marketplace Api base url v3
     */
    public static native void setMarketplaceApiBaseUrlV3(String url);

    /**
     * sets marketplace base url
     */
    public static native void setMarketplaceBaseUrl(String url);

    /**
     * sets marketplace Dimo Api base url
     */
    public static native void setMarketplaceDimoBaseUrl(String url);

    /**
     * sets marketplace Dimo Media Api base url
     */
    public static native void setMarketplaceDimoMediaBaseUrl(String url);

    /**
     * set marketplace Dimo V2 base url
     */
    public static native void setMarketplaceDimoV2BaseUrl(String url);

    /**
     * sets marketplace Media base url
     */
    public static native void setMarketplaceMediaBaseUrl(String url);

    /**
     * sets marketplace News Media base url
     */
    public static native void setMarketplaceNewsMediaBaseUrl(String url);

    /**
     * sets marketplace Audio Stream Url base url
     */
    public static native void setMarketplaceStreamBaseUrl(String url);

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
