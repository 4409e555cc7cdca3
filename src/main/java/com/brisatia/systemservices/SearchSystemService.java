/*
 * Static search calls forwarded to native methods on the nested CppProxy. grouped takes a search
 * string and an int type and returns separate audiobook and ebook Product lists. search adds sort,
 * facets, offset and limit and returns one flat list. The proxy's nativeRef is released at most
 * once behind an AtomicBoolean guard.
 */
package com.brisatia.systemservices;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SearchSystemService {
    /**
     * returns grouped items (ebooks, audiobooks)
     */
    public static SearchSystemServiceGroupedData grouped(String search, int type) {
        return CppProxy.grouped(search, type);
    }

    /**
     * returns search results; not-grouped
     */
    public static SearchSystemServiceSearchData search(String search, String sort, ArrayList<String> facets, int offset, int limit) {
        // offset and limit get no bounds check here, so a zero or negative value goes through to
        // the native call as is.
        return CppProxy.search(search, sort, facets, offset, limit);
    }

    private static final class CppProxy extends SearchSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Every constructed proxy therefore holds a nonzero handle, which is the only kind
            // nativeDestroy ever receives.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }
        /**
         * returns grouped items (ebooks, audiobooks)
         */
        public static native SearchSystemServiceGroupedData grouped(String search, int type);
        /**
         * returns search results; not-grouped
         */
        public static native SearchSystemServiceSearchData search(String search, String sort, ArrayList<String> facets, int offset, int limit);
        private native void nativeDestroy(long nativeRef);
    }
}
