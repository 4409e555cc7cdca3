/*
 * Offers static create, read, update and delete calls for NewsItem records, each passed unchanged
 * to a static native method of the nested CppProxy, with results returned to the caller as given.
 * Records can be addressed by id or by newsItemId. add and insert each hand back a long from their
 * own native entry point. Release of the proxy's native handle is guarded so it runs at most once.
 */
package com.brisatia.dataservices;

import com.brisatia.domain.NewsItem;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NewsItemDataService {
    public static void truncate() {
        CppProxy.truncate();
    }
    /**
     * add and insert both return the native result directly; what that long holds is decided
     * natively.
     */
    public static long add(NewsItem entity) {
        return CppProxy.add(entity);
    }
    public static long insert(NewsItem entity) {
        return CppProxy.insert(entity);
    }
    public static void update(long id, NewsItem entity) {
        CppProxy.update(id, entity);
    }
    public static NewsItem findById(long id) {
        return CppProxy.findById(id);
    }
    public static void removeById(long id) {
        CppProxy.removeById(id);
    }
    /**
     * Keyed by newsItemId, a separate parameter from the id that removeById takes.
     */
    public static void removeByNewsItemId(long newsItemId) {
        CppProxy.removeByNewsItemId(newsItemId);
    }
    public static NewsItem findByNewsItemId(long newsItemId) {
        return CppProxy.findByNewsItemId(newsItemId);
    }

    private static final class CppProxy extends NewsItemDataService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero is refused so every proxy holds a handle worth releasing.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // The first call flips the flag from false and frees the handle; repeated or
            // concurrent calls find it true and do nothing.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        public static native void truncate();

        public static native long add(NewsItem entity);

        public static native long insert(NewsItem entity);

        public static native void update(long id, NewsItem entity);

        public static native NewsItem findById(long id);

        public static native void removeById(long id);

        public static native void removeByNewsItemId(long newsItemId);

        public static native NewsItem findByNewsItemId(long newsItemId);

        private native void nativeDestroy(long nativeRef);
    }
}
