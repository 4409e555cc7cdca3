/*
 * Exposes a download queue as static methods on an abstract class. Each method passes its
 * arguments unchanged to a matching static native method on the nested CppProxy and returns that
 * method's result as is. No queue state is held in Java: items, progress, states and error
 * messages live on the native side, and no call here is synchronized. CppProxy also owns a native
 * handle, which is released at most once, either through _djinni_private_destroy or during
 * finalization.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.DownloadQueueItem;
import com.brisatia.enumerator.DownloadStateEnum;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DownloadQueueSystemService {
    /**
     * This goes straight to native code with no validation, so zero ids, a null title or a null
     * token reach the native side unchanged.
     */
    public static String addCatalogItem(long catalogItemId, String title, long ebookId, long catalogId, String customerAuthToken) {
        return CppProxy.addCatalogItem(catalogItemId, title, ebookId, catalogId, customerAuthToken);
    }

    public static DownloadQueueItem getByCatalogItem(long catalogItemId, String title, long ebookId, long catalogId, String customerAuthToken) {
        return CppProxy.getByCatalogItem(catalogItemId, title, ebookId, catalogId, customerAuthToken);
    }

    public static String addNewsItem(long newsId, long catalogId) {
        return CppProxy.addNewsItem(newsId, catalogId);
    }

    public static DownloadQueueItem getByNewsItem(long newsId, long catalogId) {
        return CppProxy.getByNewsItem(newsId, catalogId);
    }

    /**
     * The boolean results of this method and the other update methods come back unchanged from
     * native code, and this layer adds no retry and no exception when the result is false.
     */
    public static boolean update(String queueItemId, DownloadQueueItem queueItem) {
        return CppProxy.update(queueItemId, queueItem);
    }

    public static boolean updateProgress(String queueItemId, int progress) {
        return CppProxy.updateProgress(queueItemId, progress);
    }

    public static DownloadQueueItem getFirstAvailableItem() {
        return CppProxy.getFirstAvailableItem();
    }

    public static boolean remove(String queueItemId) {
        return CppProxy.remove(queueItemId);
    }

    public static void clear() {
        CppProxy.clear();
    }

    public static boolean has(String queueItemId) {
        return CppProxy.has(queueItemId);
    }

    /**
     * This forwards like has, but also passes the lock flag through, and what that flag does is
     * decided on the native side.
     */
    public static boolean hasWithLock(String otherQueueItemId, boolean lock) {
        return CppProxy.hasWithLock(otherQueueItemId, lock);
    }

    public static DownloadQueueItem getByQueueItemId(String queueItemId) {
        return CppProxy.getByQueueItemId(queueItemId);
    }

    public static boolean updateState(String queueItemId, DownloadStateEnum state) {
        return CppProxy.updateState(queueItemId, state);
    }

    public static boolean updateErrorMessage(String queueItemId, String errorMessage) {
        return CppProxy.updateErrorMessage(queueItemId, errorMessage);
    }

    /**
     * The list comes back from native code directly, with no copy and no null check in Java.
     */
    public static ArrayList<DownloadQueueItem> getAll() {
        return CppProxy.getAll();
    }

    public static boolean updateCurrentSubItemId(String queueItemId, long currentSubItemId) {
        return CppProxy.updateCurrentSubItemId(queueItemId, currentSubItemId);
    }

    public static boolean updateSubItemsTotalDownloaded(String queueItemId, int downloaded) {
        return CppProxy.updateSubItemsTotalDownloaded(queueItemId, downloaded);
    }

    /**
     * Unlike the other update methods, this one returns a DownloadQueueItem instead of a boolean,
     * taken as is from native code.
     */
    public static DownloadQueueItem updateCounter(String queueItemId) {
        return CppProxy.updateCounter(queueItemId);
    }

    public static boolean isLatestProgressUpdateExpired(String queueItemId) {
        return CppProxy.isLatestProgressUpdateExpired(queueItemId);
    }

    /**
     * The class is private and final, so its native declarations can be reached only through the
     * outer class's static forwarders.
     */
    private static final class CppProxy extends DownloadQueueSystemService
    {
        /**
         * This is the native handle for one instance. The constructor refuses zero, so a
         * constructed proxy always holds a non-zero value.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle fails here at once, instead of being stored and later passed to
            // nativeDestroy.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // getAndSet sets the flag atomically and returns its previous value. Only the first
            // caller, whether an explicit call or the finalizer, sees false and frees the handle,
            // and every later or concurrent call does nothing.
            boolean _djinni_private_original_value = this.destroyed.getAndSet(true);
            if (_djinni_private_original_value != true) {
                nativeDestroy(this.nativeRef);
            }
        }
        /**
         * When the garbage collector finalizes the proxy, this frees the native handle if that has
         * not been done already. Finalization is deprecated in recent Java and may run late or not
         * at all.
         */
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * This takes the handle as an explicit argument and is called only from
         * _djinni_private_destroy.
         */
        private native void nativeDestroy(long nativeRef);

        /**
         * Static natives need neither a CppProxy instance nor its handle, so the forwarders above
         * work without any proxy being constructed.
         */
        public static native String addCatalogItem(long catalogItemId, String title, long ebookId, long catalogId, String customerAuthToken);

        public static native DownloadQueueItem getByCatalogItem(long catalogItemId, String title, long ebookId, long catalogId, String customerAuthToken);

        public static native String addNewsItem(long newsId, long catalogId);

        public static native DownloadQueueItem getByNewsItem(long newsId, long catalogId);

        public static native boolean update(String queueItemId, DownloadQueueItem queueItem);

        public static native boolean updateProgress(String queueItemId, int progress);

        public static native DownloadQueueItem getFirstAvailableItem();

        public static native boolean remove(String queueItemId);

        public static native void clear();

        public static native boolean has(String queueItemId);

        public static native boolean hasWithLock(String otherQueueItemId, boolean lock);

        public static native DownloadQueueItem getByQueueItemId(String queueItemId);

        public static native boolean updateState(String queueItemId, DownloadStateEnum state);

        public static native boolean updateErrorMessage(String queueItemId, String errorMessage);

        public static native ArrayList<DownloadQueueItem> getAll();

        public static native boolean updateCurrentSubItemId(String queueItemId, long currentSubItemId);

        public static native boolean updateSubItemsTotalDownloaded(String queueItemId, int downloaded);

        public static native DownloadQueueItem updateCounter(String queueItemId);

        public static native boolean isLatestProgressUpdateExpired(String queueItemId);
    }
}
