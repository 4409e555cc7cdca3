/*
 * Manages ProductLibrary entries, each tied to a catalogId and a libraryId. All calls forward
 * unchanged to static natives on the nested CppProxy. addAll passes a whole list in one native
 * call, alongside single-entry add and insert. Lookup and existence checks take both keys, while
 * listing and removal work on a whole catalog. The proxy's native handle release is guarded to run
 * once.
 */
package com.brisatia.dataservices;

import com.brisatia.domain.ProductLibrary;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ProductLibraryDataService {
    public static void truncate() {
        CppProxy.truncate();
    }
    public static void add(ProductLibrary entity) {
        CppProxy.add(entity);
    }
    /**
     * One native call for the whole list rather than a Java loop over add; even an empty list
     * still crosses into native code.
     */
    public static void addAll(ArrayList<ProductLibrary> library) {
        CppProxy.addAll(library);
    }
    public static void insert(ProductLibrary entity) {
        CppProxy.insert(entity);
    }
    public static ArrayList<ProductLibrary> findAllByCatalogId(long catalogId) {
        return CppProxy.findAllByCatalogId(catalogId);
    }
    public static void removeByCatalogId(long catalogId) {
        CppProxy.removeByCatalogId(catalogId);
    }
    /**
     * Needs both catalogId and libraryId; no check on libraryId alone is offered.
     */
    public static boolean hasByCatalogIdAndLibraryId(long catalogId, long libraryId) {
        return CppProxy.hasByCatalogIdAndLibraryId(catalogId, libraryId);
    }
    /**
     * Returns the native result for the key pair unchanged.
     */
    public static ProductLibrary findByCatalogIdAndLibraryId(long catalogId, long libraryId) {
        return CppProxy.findByCatalogIdAndLibraryId(catalogId, libraryId);
    }

    private static final class CppProxy extends ProductLibraryDataService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero is refused so nativeDestroy is never given an unset handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // The first caller frees the handle; later callers see the flag already true.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        public static native void truncate();

        public static native void add(ProductLibrary entity);

        public static native void addAll(ArrayList<ProductLibrary> library);

        public static native void insert(ProductLibrary entity);

        public static native ArrayList<ProductLibrary> findAllByCatalogId(long catalogId);

        public static native void removeByCatalogId(long catalogId);

        public static native boolean hasByCatalogIdAndLibraryId(long catalogId, long libraryId);

        public static native ProductLibrary findByCatalogIdAndLibraryId(long catalogId, long libraryId);

        private native void nativeDestroy(long nativeRef);
    }
}
