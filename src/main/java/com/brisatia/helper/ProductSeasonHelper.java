package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.ProductSeason;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper for ProductSeason
 */
public abstract class ProductSeasonHelper {
    /**
     * create an empty season
     */
    public static ProductSeason create() {
        return RecordJson.fromJson(null, ProductSeason.class);
    }
    /**
     * create a season for all the chapters
     */
    public static ProductSeason createForAllChapters(String title) {
        // The callers pass the title of the "all chapters" entry; its season id 0 selects no season.
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return RecordJson.fromJson(json, ProductSeason.class);
    }
    /**
     * Native handle holder; both season factories are static.
     */
    public static final class CppProxy extends ProductSeasonHelper
    {
        private CppProxy(long nativeRef)
        {
            // A zero handle is refused before it is stored.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Ties release of the native object to this proxy.
            NativeObjectManager.register(this, nativeRef);
        }

        private final long nativeRef;

        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        public static native void nativeDestroy(long nativeRef);
    }
}
