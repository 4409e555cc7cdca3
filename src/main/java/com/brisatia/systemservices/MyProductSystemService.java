/*
 * Manages the user's product list and stored product data by forwarding each public static call
 * unchanged to the static native method of the same name on the private CppProxy. add, remove,
 * updateList and the two update calls return result objects; the flagging and removal calls are
 * void. updateFromLocal takes a Product and its chapters, and updateFromRemote takes an id, a
 * token and a file URL. Both return an updated flag together with a Product and its chapter list.
 * The nested proxy pairs a non-zero native handle with a release that runs at most once.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MyProductSystemService {
    /**
     * Add product to my list.
     */
    public static MyProductSystemServiceAddData add(long id, long productListId, String token) {
        // id and productListId are both long, so swapping them still compiles; keep the order id,
        // then list id, then token.
        return CppProxy.add(id, productListId, token);
    }

    /**
     * Remove product from my list by id.
     */
    public static MyProductSystemServiceRemoveData remove(long id, long productListId, String token) {
        // Uses the same argument order as add, so a matching add and remove differ only in the
        // method called.
        return CppProxy.remove(id, productListId, token);
    }

    public static MyProductSystemServiceUpdateListData updateList(long listId, String query) {
        // Unlike add and remove, this method takes the list id as its first argument, followed by
        // the query.
        return CppProxy.updateList(listId, query);
    }

    public static MyProductSystemServiceUpdateFromRemoteData updateFromRemote(long id, String token, String fileUrl) {
        // The token comes before fileUrl; both are Strings, so the compiler does not catch a swap.
        return CppProxy.updateFromRemote(id, token, fileUrl);
    }

    public static MyProductSystemServiceUpdateFromLocalData updateFromLocal(Product product, ArrayList<ProductChapter> chapters) {
        // The product and its chapters are passed through with no checks on the Java side.
        return CppProxy.updateFromLocal(product, chapters);
    }

    public static void setProductDownloadedIfAllChaptersWasDownloadedByCatalogId(long catalogId) {
        // Keyed by catalogId rather than by product id, and void, so the caller cannot tell from
        // the return whether the flag was set.
        CppProxy.setProductDownloadedIfAllChaptersWasDownloadedByCatalogId(catalogId);
    }

    /**
     * Removes all data of the @see Product.
     */
    public static void removeAllByProduct(Product product) {
        CppProxy.removeAllByProduct(product);
    }

    /**
     * Removes all data of the @see Product by product and product list id.
     */
    public static void removeAllByProductAndListId(Product product, long listId) {
        // Differs from removeAllByProduct only by also passing a list id.
        CppProxy.removeAllByProductAndListId(product, listId);
    }

    /**
     * Removes all data about @see Product.
     */
    public static void removeAll() {
        CppProxy.removeAll();
    }

    /**
     * Removes files of the @see Product.
     */
    public static void removeFilesByProduct(Product product) {
        CppProxy.removeFilesByProduct(product);
    }

    /**
     * Removes files of the given chapter of the @see Product.
     */
    public static void removeFilesByProductAndChapter(Product product, ProductChapter chapter) {
        // Takes both the product and the chapter; the Java side does not check that the chapter
        // belongs to the product.
        CppProxy.removeFilesByProductAndChapter(product, chapter);
    }

    private static final class CppProxy extends MyProductSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle throws here, so every proxy that gets built holds a usable non-zero
            // nativeRef.
            if (nativeRef == 0)
                throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // The old value returned by getAndSet decides the call: false means this caller is the
            // first and runs nativeDestroy, and true means it is skipped.
            if (!destroyed.getAndSet(true))
                nativeDestroy(nativeRef);
        }
        /**
         * Routes collection through the same once-only release before the superclass finalizer
         * runs.
         */
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }
        private native void nativeDestroy(long nativeRef);

        public static native MyProductSystemServiceAddData add(long id, long productListId, String token);
        public static native MyProductSystemServiceRemoveData remove(long id, long productListId, String token);
        public static native MyProductSystemServiceUpdateListData updateList(long listId, String query);
        public static native MyProductSystemServiceUpdateFromRemoteData updateFromRemote(long id, String token, String fileUrl);
        public static native MyProductSystemServiceUpdateFromLocalData updateFromLocal(Product product, ArrayList<ProductChapter> chapters);
        public static native void setProductDownloadedIfAllChaptersWasDownloadedByCatalogId(long catalogId);
        public static native void removeAllByProduct(Product product);
        public static native void removeAllByProductAndListId(Product product, long listId);
        public static native void removeAll();
        public static native void removeFilesByProduct(Product product);
        public static native void removeFilesByProductAndChapter(Product product, ProductChapter chapter);
    }
}
