package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static native entry points for the user's products, their lists, downloaded files and
 * notification status.
 */
public abstract class MyProductSystemService {
    public static native MyProductSystemServiceAddData add(long catalogId, long productItemId, long listId, boolean shouldSetToBuy);

    public static native MyProductSystemServiceRemoveData remove(long catalogId, long productItemId, long listId);

    public static native void removeAll();

    public static native void removeAllByProduct(Product product);

    public static native void removeAllByProductAndListId(Product product, long listId);

    public static native void removeFilesByProduct(Product product);

    public static native void removeFilesByProductAndChapter(Product product, ProductChapter chapter);

    /**
     * Runs per catalog id and takes no chapter list, so the native side decides which chapters
     * count.
     */
    public static native void setProductDownloadedIfAllChaptersWasDownloadedByCatalogId(long catalogId);

    /**
     * Takes the product with its chapter list and returns possibly updated copies of both
     * alongside an updated flag.
     */
    public static native MyProductSystemServiceUpdateFromLocalData updateFromLocal(Product product, java.util.ArrayList<ProductChapter> list);

    public static native MyProductSystemServiceUpdateFromRemoteData updateFromRemote(long catalogId, String filePath);

    public static native MyProductSystemServiceUpdateListData updateList(long myListItemId);

    public static native MyProductSystemServiceUpdateNotificationStatus updateNotificationStatus(long catalogId, boolean status);

    /**
     * Add product to my list.
     */
    public static native MyProductSystemServiceAddData add(long id, long productListId, String token);

    /**
     * Remove product from my list by id.
     */
    public static native MyProductSystemServiceRemoveData remove(long id, long productListId, String token);

    /**
     * The remote update takes the token and a file URL; its result reports whether anything was
     * updated rather than a Response.
     */
    public static native MyProductSystemServiceUpdateFromRemoteData updateFromRemote(long id, String token, String fileUrl);

    public static final class CppProxy extends MyProductSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle has no native object behind it, so it is refused before registration.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // The manager now owns release of the native handle for this proxy.
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
