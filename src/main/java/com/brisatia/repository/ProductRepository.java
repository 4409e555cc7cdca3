/*
 * Looks up one Product in the product table by catalog id, through a single LocalDatabase.first
 * call. The nested CppProxy only holds a native handle registered with NativeObjectManager.
 */
package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Product;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Local table of products.
 */
public abstract class ProductRepository {
    public static Product findByCatalogId(long catalogId) {
        // The catalog id is bound as a parameter, and ORDER BY id picks the lowest-id row when
        // several share it, so every call returns the same one.
        return LocalDatabase.first(Product.class, "SELECT * FROM product WHERE catalogId = ? ORDER BY id", catalogId);
    }

    /**
     * Proxy over a non-zero native handle, registered for native release.
     */
    public static final class CppProxy extends ProductRepository
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static void nativeDestroy(long nativeRef) {
            // There is no native object behind a repository: nothing to free.
        }
    }
}
