package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.ProductChapter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Local table of product chapters.
 */
public abstract class ProductChapterRepository {
    /**
     * ascending orders by sequence from the first chapter.
     */
    public static native ArrayList<ProductChapter> findAllByCatalogIdOrderBySequence(long catalogId, boolean ascending);

    public static native ArrayList<ProductChapter> findAllByCatalogIdAndDownloadedOrderBySequence(long catalogId, boolean downloaded, boolean ascending);

    public static native ProductChapter findByChapterId(long chapterId);

    /**
     * Proxy over a non-zero native handle, registered for native release.
     */
    public static final class CppProxy extends ProductChapterRepository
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
