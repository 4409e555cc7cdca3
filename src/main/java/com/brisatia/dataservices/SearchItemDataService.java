/*
 * Stores SearchItem entries and reads back the latest ones of a given type. Each static method
 * forwards its arguments unchanged to a static native in the nested CppProxy. insert returns a
 * long from the native side. Removal works by type or by id. The proxy's native handle is freed at
 * most once.
 */
package com.brisatia.dataservices;

import com.brisatia.domain.SearchItem;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SearchItemDataService {
    public static void truncate() {
        CppProxy.truncate();
    }
    public static long insert(SearchItem searchItem) {
        return CppProxy.insert(searchItem);
    }
    /**
     * amount is passed unchecked; Java does not reject zero or negative values, so their handling
     * is left to the native side.
     */
    public static ArrayList<SearchItem> findLatest(String type, int amount) {
        return CppProxy.findLatest(type, amount);
    }
    /**
     * Clears every entry of one type in a single native call.
     */
    public static void removeAllByType(String type) {
        CppProxy.removeAllByType(type);
    }
    public static void removeById(long id) {
        CppProxy.removeById(id);
    }

    private static final class CppProxy extends SearchItemDataService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // Guarded release: the first call frees the handle and later ones do nothing.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        public static native void truncate();

        public static native long insert(SearchItem searchItem);

        public static native ArrayList<SearchItem> findLatest(String type, int amount);

        public static native void removeAllByType(String type);

        public static native void removeById(long id);

        private native void nativeDestroy(long nativeRef);
    }
}
