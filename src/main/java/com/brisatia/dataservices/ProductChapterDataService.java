/*
 * Stores ProductChapter records that belong to a catalog, each chapter also having its own
 * chapterId. Every static method passes its arguments unchanged to a static native method of the
 * nested CppProxy and returns the native result as is. Catalog-wide operations (has, find all,
 * count, remove) sit beside single-chapter ones keyed by chapterId. The proxy instance owns a
 * native handle whose release is guarded to run once.
 */
package com.brisatia.dataservices;

import com.brisatia.domain.ProductChapter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ProductChapterDataService {
    public static void truncate() {
        CppProxy.truncate();
    }
    public static void add(ProductChapter entity) {
        CppProxy.add(entity);
    }
    public static void insert(ProductChapter entity) {
        CppProxy.insert(entity);
    }
    public static void update(long id, ProductChapter entity) {
        CppProxy.update(id, entity);
    }
    /**
     * A yes-or-no check answered natively; countByCatalogId gives the number instead.
     */
    public static boolean hasByCatalogId(long catalogId) {
        return CppProxy.hasByCatalogId(catalogId);
    }
    public static ArrayList<ProductChapter> findAllByCatalogId(long catalogId) {
        return CppProxy.findAllByCatalogId(catalogId);
    }
    public static ProductChapter findByChapterId(long chapterId) {
        return CppProxy.findByChapterId(chapterId);
    }
    /**
     * ascending is passed straight through; any ordering and the use of that flag happen natively,
     * not here.
     */
    public static ArrayList<ProductChapter> findAllByCatalogIdOrderBySequence(long catalogId, boolean ascending) {
        return CppProxy.findAllByCatalogIdOrderBySequence(catalogId, ascending);
    }
    /**
     * Removes by catalog; removeByChapterId below targets a single chapter.
     */
    public static void removeByCatalogId(long catalogId) {
        CppProxy.removeByCatalogId(catalogId);
    }
    public static void removeByChapterId(long chapterId) {
        CppProxy.removeByChapterId(chapterId);
    }
    public static int countByCatalogId(long catalogId) {
        return CppProxy.countByCatalogId(catalogId);
    }

    private static final class CppProxy extends ProductChapterDataService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle would leave nothing to release, so construction fails fast instead.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // The flag ensures one nativeDestroy per proxy even if this method and finalize run on
            // different threads.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        public static native void truncate();

        public static native void add(ProductChapter entity);

        public static native void insert(ProductChapter entity);

        public static native void update(long id, ProductChapter entity);

        public static native boolean hasByCatalogId(long catalogId);

        public static native ArrayList<ProductChapter> findAllByCatalogId(long catalogId);

        public static native ProductChapter findByChapterId(long chapterId);

        public static native ArrayList<ProductChapter> findAllByCatalogIdOrderBySequence(long catalogId, boolean ascending);

        public static native void removeByCatalogId(long catalogId);

        public static native void removeByChapterId(long chapterId);

        public static native int countByCatalogId(long catalogId);

        private native void nativeDestroy(long nativeRef);
    }
}
