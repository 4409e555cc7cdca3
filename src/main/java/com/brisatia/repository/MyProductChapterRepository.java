package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.MyProductChapter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Saved chapters per catalog item, with a downloaded flag and a sequence order.
 */
abstract public class MyProductChapterRepository
{
    public static native void truncate();

    /**
     * Returns nothing, so callers cannot get a row id from an insert.
     */
    public static native void insert(MyProductChapter myProductChapter);

    public static native void update(long id, MyProductChapter myProductChapter);

    public static native void add(MyProductChapter myProductChapter);

    public static native void removeByCatalogId(long catalogId);

    public static native void removeByChapterId(long chapterId);

    public static native MyProductChapter findByChapterId(long chapterId);

    public static native boolean hasByCatalogId(long catalogId);

    /**
     * Clears the downloaded flag on every chapter, whatever its catalog.
     */
    public static native void setAllNotDownloaded();

    public static native void setDownloadedByChapterId(long chapterId, boolean downloaded);

    public static native void setDownloadedByCatalogId(long catalogId, boolean downloaded);

    public static native ArrayList<MyProductChapter> findAllByCatalogId(long catalogId);

    public static native ArrayList<MyProductChapter> findAllByCatalogIdOrderBySequence(long catalogId, boolean asc);

    /**
     * Filters on the downloaded flag before ordering; asc sets the sequence direction.
     */
    public static native ArrayList<MyProductChapter> findAllByCatalogIdAndDownloadedOrderBySequence(long catalogId, boolean downloaded, boolean asc);

    /**
     * Returns the first match in sequence order, so asc chooses the lowest or the highest
     * sequence.
     */
    public static native MyProductChapter findFirstByCatalogIdAndDownloadedOrderBySequence(long catalogId, boolean downloaded, boolean asc);

    public static native int countByCatalogId(long catalogId);

    /**
     * Counts chapters whose downloaded flag equals the given value.
     */
    public static native int countByCatalogIdAndDownloaded(long catalogId, boolean downloaded);

    /**
     * Proxy over a non-zero native handle, registered for native release.
     */
    public static final class CppProxy extends MyProductChapterRepository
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
