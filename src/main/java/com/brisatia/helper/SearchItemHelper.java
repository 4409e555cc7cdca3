/*
 * Builds search history entries for the core. createWithData fills a SearchItem from its arguments
 * and the current time, and leaves storing it to whoever saves it. CppProxy only keeps and
 * registers a native handle.
 */
package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.SearchItem;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Helper for SearchItem records.
 */
public abstract class SearchItemHelper {
    /**
     * A new, not yet stored search history entry of the given type.
     */
    public static SearchItem createWithData(String type, String text) {
        // The id 0 and the creation time are the only values not taken from the arguments.
        return new SearchItem(0, type, text, new Date());
    }
    /**
     * Handle holder only; every SearchItemHelper method is static.
     */
    public static final class CppProxy extends SearchItemHelper
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
