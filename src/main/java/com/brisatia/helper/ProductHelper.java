package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Plan;
import com.brisatia.domain.Product;

/**
 * Helper for Product
 */
public abstract class ProductHelper {
    /**
     * create new product
     */
    public static native Product create();

    /**
     * create new product from the last product
     */
    public static native Product createFromLastProduct();

    /**
     * returns the content type from catalog type
     */
    public static native String getContentTypeFromCatalogType(String catalogType);

    /**
     * returns the product media type
     */
    public static native String getProductMediaType(Product product);

    /**
     * gets the suggested plan to subscribe for the product
     */
    public static native Plan getSuggestedPlanToSubscribe(Product product);

    /**
     * checks if the product is allowed
     */
    public static native boolean isAllowed(Product product);

    /**
     * checks if product is credit type
     */
    public static native boolean isCreditType(Product product);

    /**
     * checks if product is podcast
     */
    public static native boolean isPodcastType(Product product);

    /**
     * Wraps a native handle; the product factories and checks above are all static and need no
     * instance.
     */
    public static final class CppProxy extends ProductHelper
    {
        private CppProxy(long nativeRef)
        {
            // A zero handle names no native object, so construction fails before registering.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Without this the native object behind the proxy would never be released.
            NativeObjectManager.register(this, nativeRef);
        }

        private final long nativeRef;

        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        /**
         * Static so the raw handle can be freed after the proxy is gone.
         */
        public static native void nativeDestroy(long nativeRef);
    }
}
