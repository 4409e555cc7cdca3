package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.FeaturedData;

import java.util.ArrayList;

/**
 * Helper for generating FeaturedData objects
 */
public abstract class FeaturedDataHelper {
    public static FeaturedData create() {
        // An empty record: every field takes its default ("", 0, false, empty, the epoch).
        return RecordJson.fromJson(null, FeaturedData.class);
    }
    /**
     * use config to add the content
     */
    public static native ArrayList<FeaturedData> updateFromConfig(ArrayList<FeaturedData> featuredData, String key);

    /**
     * use config to add the content
     */
    public static native ArrayList<FeaturedData> updateFromConfigById(long catalogId, ArrayList<FeaturedData> featuredData, String key);

    /**
     * Wraps a native handle; create and both updateFromConfig methods are static.
     */
    public static final class CppProxy extends FeaturedDataHelper
    {
        private CppProxy(long nativeRef)
        {
            // Rejects zero so the proxy always names a native object.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Native cleanup follows this proxy's collection.
            NativeObjectManager.register(this, nativeRef);
        }

        private final long nativeRef;

        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        public static native void nativeDestroy(long nativeRef);
    }
}
