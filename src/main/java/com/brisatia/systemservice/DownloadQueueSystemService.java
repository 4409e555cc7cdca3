package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.DownloadQueueItem;
import com.brisatia.enumerator.DownloadStateEnum;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static native API; apart from the add and lookup-by-content calls, items are addressed by a
 * String queueItemId.
 */
public abstract class DownloadQueueSystemService {

    public static native String addCatalogItem(long magazineId,
            String path,
            long fileSize,
            long localMagazineId,
            String altImgDownloadPath);

    public static native String addNewsItem(long magazineId,
            long fileSize);

    public static native void clear();

    public static native ArrayList<DownloadQueueItem> getAll();

    /**
     * Takes the same five parameters as addCatalogItem, in the same order.
     */
    public static native DownloadQueueItem getByCatalogItem(long magazineId,
            String path,
            long fileSize,
            long localMagazineId,
            String altImgDownloadPath);

    /**
     * Mirrors the parameters of addNewsItem.
     */
    public static native DownloadQueueItem getByNewsItem(long magazineId,
            long fileSize);

    public static native DownloadQueueItem getByQueueItemId(String queueItemId);

    public static native DownloadQueueItem getFirstAvailableItem();

    public static native boolean has(String queueItemId);

    /**
     * Differs from has only by the extra isAllowOfflineEnabled flag passed to native code.
     */
    public static native boolean hasWithLock(String queueItemId,
            boolean isAllowOfflineEnabled);

    public static native boolean isEmpty();

    public static native boolean isLatestProgressUpdateExpired(String queueItemId);

    public static native boolean remove(String queueItemId);

    /**
     * Most mutators return boolean; only updateCounter returns the item itself.
     */
    public static native boolean update(String queueItemId,
            DownloadQueueItem item);

    public static native DownloadQueueItem updateCounter(String queueItemId);

    public static native boolean updateCurrentSubItemId(String queueItemId,
            long magazineId);

    public static native boolean updateErrorMessage(String queueItemId,
            String errorMessage);

    public static native boolean updateProgress(String queueItemId,
            int progress);

    public static native boolean updateState(String queueItemId,
            DownloadStateEnum state);

    public static native boolean updateSubItemsTotalDownloaded(String queueItemId,
            int subItemsTotalDownloaded);

    public static final class CppProxy extends DownloadQueueSystemService {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private final long nativeRef;

        /**
         * Private, so only this class or native code can create a proxy; a zero handle throws.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
