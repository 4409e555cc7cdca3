/*
 * Gives the app a static Java API for storing and querying MyProduct records, keyed mainly by
 * catalog id and list id. Each public method passes its arguments unchanged to the matching static
 * native method on the nested CppProxy and returns that method's result as is. No Java state takes
 * part in these calls, so the shared library behind these natives must be loaded before the first
 * call, or Java throws UnsatisfiedLinkError. CppProxy also wraps one native handle, and its
 * release is guarded so it runs at most once.
 */
package com.brisatia.dataservices;

import com.brisatia.domain.MyProduct;
import com.brisatia.domain.MyProductSearchOptions;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every member is static, so callers use the class name and never need an instance; the abstract
 * modifier stops direct instantiation.
 */
public abstract class MyProductDataService {
    public static void truncate() {
        CppProxy.truncate();
    }
    /**
     * add and insert take the same argument and differ only in which native entry point they
     * reach; nothing on the Java side chooses between them.
     */
    public static void add(MyProduct entity) {
        CppProxy.add(entity);
    }
    public static void insert(MyProduct entity) {
        CppProxy.insert(entity);
    }
    /**
     * The row is chosen by the separate id argument; Java does not read the entity before passing
     * it on.
     */
    public static void update(long id, MyProduct entity) {
        CppProxy.update(id, entity);
    }
    public static boolean hasByCatalogIdAndListId(long catalogId, long listId) {
        return CppProxy.hasByCatalogIdAndListId(catalogId, listId);
    }
    /**
     * The Without and With lookups use the same key pair but call separate natives; whatever
     * either one returns reaches the caller unchanged.
     */
    public static MyProduct findWithoutProductByCatalogIdAndListId(long catalogId, long listId) {
        return CppProxy.findWithoutProductByCatalogIdAndListId(catalogId, listId);
    }
    public static MyProduct findWithProductByCatalogIdAndListId(long catalogId, long listId) {
        return CppProxy.findWithProductByCatalogIdAndListId(catalogId, listId);
    }
    public static void removeByCatalogIdAndListId(long catalogId, long listId) {
        CppProxy.removeByCatalogIdAndListId(catalogId, listId);
    }
    public static void removeByCatalogId(long catalogId) {
        CppProxy.removeByCatalogId(catalogId);
    }
    public static void setDownloadedByCatalogId(long catalogId, boolean downloaded) {
        CppProxy.setDownloadedByCatalogId(catalogId, downloaded);
    }
    public static void setDownloadedPartialByCatalogId(long catalogId, boolean downloadedPartial) {
        CppProxy.setDownloadedPartialByCatalogId(catalogId, downloadedPartial);
    }
    public static void setSourceByCatalogId(long catalogId, String source) {
        CppProxy.setSourceByCatalogId(catalogId, source);
    }
    /**
     * The ArrayList is built on the native side and returned directly, so the caller gets that
     * list object and not a copy made here.
     */
    public static ArrayList<MyProduct> findAll() {
        return CppProxy.findAll();
    }
    public static void setRemovedByCatalogId(long catalogId, boolean removed) {
        CppProxy.setRemovedByCatalogId(catalogId, removed);
    }
    public static void setAllNotDownloaded() {
        CppProxy.setAllNotDownloaded();
    }
    /**
     * All filter settings travel in one options object, so new criteria change only the native
     * side and MyProductSearchOptions, not this signature.
     */
    public static ArrayList<MyProduct> search(MyProductSearchOptions options) {
        return CppProxy.search(options);
    }
    public static ArrayList<MyProduct> findAllByCatalogId(long catalogId) {
        return CppProxy.findAllByCatalogId(catalogId);
    }
    public static int countByCatalogId(long catalogId) {
        return CppProxy.countByCatalogId(catalogId);
    }
    /**
     * The count comes straight from native code; Java does no arithmetic on it.
     */
    public static int countByCatalogIdAndNotFromList(long catalogId, long listId) {
        return CppProxy.countByCatalogIdAndNotFromList(catalogId, listId);
    }

    /**
     * The static natives serve the outer class's API without any instance, while each instance
     * owns one native handle in nativeRef that is released through _djinni_private_destroy.
     */
    private static final class CppProxy extends MyProductDataService
    {
        private final long nativeRef;
        /**
         * Starts false, and getAndSet flips it exactly once, so nativeDestroy cannot run twice
         * when an explicit destroy and finalization both happen or race on different threads.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused so that every constructed proxy holds a non-zero value for
            // nativeDestroy to release.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // On the first call getAndSet(true) returns false and nativeDestroy runs; any later
            // call gets true and returns without touching the handle.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // Releases the handle during garbage collection if nobody did so explicitly;
            // finalization timing is not guaranteed, so an explicit call frees native memory
            // sooner.
            _djinni_private_destroy();
            super.finalize();
        }

        public static native void truncate();

        public static native void add(MyProduct entity);

        public static native void insert(MyProduct entity);

        public static native void update(long id, MyProduct entity);

        public static native boolean hasByCatalogIdAndListId(long catalogId, long listId);

        public static native MyProduct findWithoutProductByCatalogIdAndListId(long catalogId, long listId);

        public static native MyProduct findWithProductByCatalogIdAndListId(long catalogId, long listId);

        public static native void removeByCatalogIdAndListId(long catalogId, long listId);

        public static native void removeByCatalogId(long catalogId);

        public static native void setDownloadedByCatalogId(long catalogId, boolean downloaded);

        public static native void setDownloadedPartialByCatalogId(long catalogId, boolean downloadedPartial);

        public static native void setSourceByCatalogId(long catalogId, String source);

        public static native ArrayList<MyProduct> findAll();

        public static native void setRemovedByCatalogId(long catalogId, boolean removed);

        public static native void setAllNotDownloaded();

        public static native ArrayList<MyProduct> search(MyProductSearchOptions options);

        public static native ArrayList<MyProduct> findAllByCatalogId(long catalogId);

        public static native int countByCatalogId(long catalogId);

        public static native int countByCatalogIdAndNotFromList(long catalogId, long listId);

        /**
         * Unlike the other natives this one is an instance method, so the native side receives
         * this proxy along with the handle.
         */
        private native void nativeDestroy(long nativeRef);
    }
}
