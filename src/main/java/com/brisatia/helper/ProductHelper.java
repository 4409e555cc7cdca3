package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApplicationCore;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.LastProduct;
import com.brisatia.domain.Plan;
import com.brisatia.domain.Product;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper for Product
 */
public abstract class ProductHelper {
    /**
     * create new product
     */
    public static Product create() {
        return RecordJson.fromJson(null, Product.class);
    }
    /**
     * create new product from the last product
     */
    public static Product createFromLastProduct() {
        LastProduct lastProduct = ApplicationCore.shared().getLastProduct();
        if (lastProduct == null || lastProduct.getCatalogId() <= 0) return null;
        // Only what the last product records is known; the rest takes the record defaults.
        JSONObject json = new JSONObject();
        try {
            json.put("catalogId", lastProduct.getCatalogId());
            json.put("catalogType", lastProduct.getCatalogType());
            json.put("coverImage", lastProduct.getCoverImage());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return RecordJson.fromJson(json, Product.class);
    }
    /**
     * returns the content type from catalog type
     */
    public static String getContentTypeFromCatalogType(String catalogType) {
        switch (catalogType) {
            case "book": return "audiobook";
            case "ebook-abridgment": return "abridgment";
            case "magazine":
            case "newspaper":
            case "ebook-magazine":
            case "ebook-newspaper": return "newsstand";
            // The other catalog types (audiobook, ebook, podcast, abridgment, uplay) name their content
            // type themselves.
            default: return catalogType;
        }
    }
    /**
     * returns the product media type
     */
    public static String getProductMediaType(Product product) {
        // Ebooks (epub, pdf) are read; everything else is listened to.
        boolean read = product.getEngine().startsWith("ebook-")
                || product.getCatalogType().equals("ebook") || product.getCatalogType().startsWith("ebook-");
        return read ? "read" : "listen";
    }
    /**
     * gets the suggested plan to subscribe for the product
     */
    public static Plan getSuggestedPlanToSubscribe(Product product) {
        Plan first = null;
        for (Plan plan : product.getSuggestedPlans()) {
            // The product's main subscription plan is the one to suggest when it is among them.
            if (plan.getPlanId() == product.getMainSubscriptionPlanId()) return plan;
            if (first == null) first = plan;
        }
        return first;
    }
    /**
     * checks if the product is allowed
     */
    public static boolean isAllowed(Product product) {
        String engine = product.getEngine();
        return EnvironmentHelper.isProductTypeAllowed(getContentTypeFromCatalogType(product.getCatalogType()))
                && (engine.isEmpty() || EnvironmentHelper.isProductEngineAllowed(engine));
    }
    /**
     * checks if product is credit type
     */
    public static boolean isCreditType(Product product) {
        return product.getBusinessModelCredit();
    }
    /**
     * checks if product is podcast
     */
    public static boolean isPodcastType(Product product) {
        return product.getIsPodcast() || "podcast".equals(product.getCatalogType());
    }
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
