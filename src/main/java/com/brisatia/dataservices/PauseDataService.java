/*
 * Keeps LocalPause records through static methods that forward to static natives in the nested
 * CppProxy, addressed either by row id or by catalogId. findFirstNotUploaded takes no argument,
 * and Java keeps no cursor, so each call asks the native side afresh. The upload flag can be set
 * through either key. CppProxy's native handle is freed at most once, either by an explicit
 * destroy or by finalization.
 */
package com.brisatia.dataservices;

import com.brisatia.domain.LocalPause;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PauseDataService {
    public static void truncate() {
        CppProxy.truncate();
    }
    public static long add(LocalPause entity) {
        return CppProxy.add(entity);
    }
    public static long insert(LocalPause entity) {
        return CppProxy.insert(entity);
    }
    public static void update(long id, LocalPause entity) {
        CppProxy.update(id, entity);
    }
    /**
     * Lookup by catalogId returns a single LocalPause, not a list, so the native side decides
     * which record to return for a catalog.
     */
    public static LocalPause findByCatalogId(long catalogId) {
        return CppProxy.findByCatalogId(catalogId);
    }
    public static LocalPause findFirstNotUploaded() {
        return CppProxy.findFirstNotUploaded();
    }
    /**
     * The same upload flag can be set by row id here or by catalogId below; pick the key that
     * matches the record in hand.
     */
    public static void setUploadedById(long id, boolean uploaded) {
        CppProxy.setUploadedById(id, uploaded);
    }
    public static void setUploadedByCatalogId(long catalogId, boolean uploaded) {
        CppProxy.setUploadedByCatalogId(catalogId, uploaded);
    }
    /**
     * Removal is likewise offered by catalogId and by row id, each through its own native.
     */
    public static void removeByCatalogId(long catalogId) {
        CppProxy.removeByCatalogId(catalogId);
    }
    public static void removeById(long id) {
        CppProxy.removeById(id);
    }
    public static LocalPause findById(long id) {
        return CppProxy.findById(id);
    }

    private static final class CppProxy extends PauseDataService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Guards against a zero handle before it is stored in the final field.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // getAndSet returns the old value: false on the first call, which triggers
            // nativeDestroy, and true afterwards, which skips it.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // Finalization goes through the same guarded path, so it is harmless after an explicit
            // destroy.
            _djinni_private_destroy();
            super.finalize();
        }

        public static native void truncate();

        public static native long add(LocalPause entity);

        public static native long insert(LocalPause entity);

        public static native void update(long id, LocalPause entity);

        public static native LocalPause findByCatalogId(long catalogId);

        public static native LocalPause findFirstNotUploaded();

        public static native void setUploadedById(long id, boolean uploaded);

        public static native void setUploadedByCatalogId(long catalogId, boolean uploaded);

        public static native void removeByCatalogId(long catalogId);

        public static native void removeById(long id);

        public static native LocalPause findById(long id);

        private native void nativeDestroy(long nativeRef);
    }
}
