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
    public static int getIndexByChapterIdAndList(long chapterId, ArrayList<ProductChapter> chapters) {
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getChapterId() == chapterId) return i;
        }
        // Callers open the list at the index, so a chapter not in it opens the first one.
        return 0;
    }
    /**
     * returns the next index to play on the chaptersList
     */
    public static int getNextIndexToPlay(int currentIndex, Product activeProduct, ArrayList<ProductChapter> chapters) {
        // The first argument is the index playing now (the callers pass the player's chapter index);
        // the list is in playing order. -1 means there is no next chapter.
        int next = currentIndex + 1;
        return next < chapters.size() ? next : -1;
    }
    /**
     * returns the previous index to play on the chaptersList
     */
    public static int getPreviousIndexToPlay(int currentIndex, Product activeProduct, ArrayList<ProductChapter> chapters) {
        // -1 means there is no earlier chapter.
        return currentIndex > 0 && currentIndex <= chapters.size() ? currentIndex - 1 : -1;
    }
    /**
     * returns the chapter title on the chaptersList defined by chapterId
     */
    public static String getTitleByChapterIdAndList(long chapterId, ArrayList<ProductChapter> chapters) {
        for (ProductChapter chapter : chapters) {
            if (chapter.getChapterId() == chapterId) return chapter.getTitle();
        }
        return "";
    }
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
