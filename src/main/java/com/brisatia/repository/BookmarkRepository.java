package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.LocalBookmark;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Local bookmark storage; the per-id setters change a single field without rewriting the whole
 * record.
 */
abstract public class BookmarkRepository
{
    public static native void truncate();

    /**
     * Returns a long id, which update and the per-id setters take.
     */
    public static native long insert(LocalBookmark localBookmark);

    public static native void update(long id, LocalBookmark localBookmark);

    public static native void setNotesById(long id, String notes);

    /**
     * The uploaded flag is the state findFirstNotUploaded filters on.
     */
    public static native void setUploadedById(long id, boolean uploaded);

    /**
     * Sets a removed flag, separate from removeById, which takes an id.
     */
    public static native void setRemovedById(long id, boolean removed);

    public static native void removeByCatalogId(long catalogId);

    public static native void removeById(long id);

    public static native LocalBookmark findById(long id);

    public static native LocalBookmark findByRemoteId(long remoteId);

    /**
     * Returns a single bookmark; what it returns when all are uploaded is fixed by native code.
     */
    public static native LocalBookmark findFirstNotUploaded();

    public static native ArrayList<LocalBookmark> findAllByCatalogIdOrderByBookmarkedAt(long catalogId, boolean asc);

    public static native ArrayList<LocalBookmark> findAllByCatalogIdOrderByBookmarkedAtDesc(long catalogId);

    /**
     * Narrows to one chapter of a catalog item; asc sets bookmark-time order.
     */
    public static native ArrayList<LocalBookmark> findAllByCatalogIdAndChapterIdOrderByBookmarkedAt(long catalogId, long chapterId, boolean asc);

    public static final class CppProxy extends BookmarkRepository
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
