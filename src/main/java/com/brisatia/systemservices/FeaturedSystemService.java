/*
 * Forwards featured-data lookups, either by slug and network id or by numeric id and type, to
 * static native methods on the private CppProxy and returns their result objects as is. The proxy
 * instance owns a non-zero native handle that is released at most once.
 */
package com.brisatia.systemservices;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FeaturedSystemService {
    public static FeaturedSystemServiceGetDataByName getByName(String slug, String network_id) {
        return CppProxy.getByName(slug, network_id);
    }

    public static FeaturedSystemServiceGetDataById getById(long id, String type) {
        return CppProxy.getById(id, type);
    }

    private static final class CppProxy extends FeaturedSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * A zero handle is refused with a RuntimeException, so every constructed proxy holds a
         * non-zero nativeRef.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0)
                throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // Only the caller that first sees destroyed as false runs nativeDestroy; any later or
            // concurrent call does nothing.
            if (!destroyed.getAndSet(true))
                nativeDestroy(nativeRef);
        }
        /**
         * Collection runs the same guarded release, so a proxy that was already released
         * explicitly is not released a second time.
         */
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }
        private native void nativeDestroy(long nativeRef);

        public static native FeaturedSystemServiceGetDataByName getByName(String slug, String network_id);

        public static native FeaturedSystemServiceGetDataById getById(long id, String type);
    }
}
