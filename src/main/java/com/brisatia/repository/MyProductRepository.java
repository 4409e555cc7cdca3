package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.MyProduct;
import com.brisatia.domain.MyProductSearchOptions;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Saved products keyed by catalog id and list id; one catalog item can be on several lists.
 */
abstract public class MyProductRepository
{
    public static native void truncate();

    public static native void add(MyProduct myProduct);

    public static native void update(long id, MyProduct myProduct);

    public static native void insert(MyProduct myProduct);

    public static native void removeByCatalogId(long catalogId);

    public static native void removeByCatalogIdAndListId(long catalogId, long listId);

    /**
     * The Without and With variants differ in whether the linked product is included.
     */
    public static native MyProduct findWithoutProductByCatalogIdAndListId(long catalogId, long listId);

    public static native MyProduct findWithProductByCatalogIdAndListId(long catalogId, long listId);

    public static native ArrayList<MyProduct> findAllByCatalogId(long catalogId);

    public static native boolean hasByCatalogIdAndListId(long catalogId, long listId);

    public static native int countByCatalogId(long catalogId);

    /**
     * Counts entries for the catalog item on lists other than the given list.
     */
    public static native int countByCatalogIdAndNotFromList(long catalogId, long listId);

    public static native void setSourceByCatalogId(long catalogId, String source);

    public static native void setRemovedByCatalogId(long catalogId, boolean removed);

    public static native void setDownloadedByCatalogId(long catalogId, boolean downloaded);

    /**
     * Partial download is its own flag, separate from setDownloadedByCatalogId.
     */
    public static native void setDownloadedPartialByCatalogId(long catalogId, boolean downloadedPartial);

    /**
     * Clears the downloaded flag on every product at once.
     */
    public static native void setAllNotDownloaded();

    public static native ArrayList<MyProduct> findAll();

    public static native ArrayList<MyProduct> search(MyProductSearchOptions myProductSearchOptions);

    /**
     * Proxy over a non-zero native handle, registered for native release.
     */
    public static final class CppProxy extends MyProductRepository
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
