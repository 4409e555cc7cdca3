package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;

import java.util.ArrayList;

/**
 * Helper for ProductChapter
 */
public abstract class ProductChapterHelper {
    /**
     * returns the index of the chapter on the chaptersList defined by chapterId
     */
    public static native int getIndexByChapterIdAndList(long chapterId, ArrayList<ProductChapter> chapters);

    /**
     * returns the next index to play on the chaptersList
     */
    public static native int getNextIndexToPlay(int repeatMode, Product activeProduct, ArrayList<ProductChapter> chapters);

    /**
     * returns the previous index to play on the chaptersList
     */
    public static native int getPreviousIndexToPlay(int currentIndex, Product activeProduct, ArrayList<ProductChapter> chapters);

    /**
     * returns the chapter title on the chaptersList defined by chapterId
     */
    public static native String getTitleByChapterIdAndList(long chapterId, ArrayList<ProductChapter> chapters);

    /**
     * Holds a native handle; the index and title lookups above are static and need no instance.
     */
    public static final class CppProxy extends ProductChapterHelper
    {
        private CppProxy(long nativeRef)
        {
            // A zero handle names no native object and is refused before it is stored.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Registration is what makes the native object get freed once this proxy is
            // unreachable.
            NativeObjectManager.register(this, nativeRef);
        }

        private final long nativeRef;

        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        /**
         * Static, taking the raw handle, so it can run after the proxy is collected.
         */
        public static native void nativeDestroy(long nativeRef);
    }
}
