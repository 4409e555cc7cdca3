/*
 * Stores Product records keyed by catalogId through static methods that forward unchanged to
 * static natives in the nested CppProxy and return their results directly. Besides add, insert and
 * update there are a lookup, an existence check, removal by catalog and a full listing. CppProxy
 * holds a native handle freed at most once.
 */
package com.brisatia.dataservices;

import com.brisatia.domain.Product;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ProductDataService {
    public static void truncate() {
        CppProxy.truncate();
    }
    public static void add(Product entity) {
        CppProxy.add(entity);
    }
    /**
     * Both add and insert reach separate natives with the same argument; Java does not choose
     * between them.
     */
    public static void insert(Product entity) {
        CppProxy.insert(entity);
    }
    public static void update(long id, Product entity) {
        CppProxy.update(id, entity);
    }
    /**
     * Returns whatever the native lookup yields, with no Java-side check.
     */
    public static Product findByCatalogId(long catalogId) {
        return CppProxy.findByCatalogId(catalogId);
    }
    public static boolean hasByCatalogId(long catalogId) {
        return CppProxy.hasByCatalogId(catalogId);
    }
    public static void removeByCatalogId(long catalogId) {
        CppProxy.removeByCatalogId(catalogId);
    }
    /**
     * The returned ArrayList is the object the native side created, passed through without a copy.
     */
    public static ArrayList<Product> findAll() {
        return CppProxy.findAll();
    }

    private static final class CppProxy extends ProductDataService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected before storage.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // Release runs only when getAndSet finds the flag still false.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        public static native void truncate();

        public static native void add(Product entity);

        public static native void insert(Product entity);

        public static native void update(long id, Product entity);

        public static native Product findByCatalogId(long catalogId);

        public static native boolean hasByCatalogId(long catalogId);

        public static native void removeByCatalogId(long catalogId);

        public static native ArrayList<Product> findAll();

        private native void nativeDestroy(long nativeRef);
    }
}
