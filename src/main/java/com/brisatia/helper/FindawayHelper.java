/*
 * Three static entry points implemented natively: one makes a new FindawayLicence, and two read
 * the chapter and part numbers of a ProductChapter; Java holds only their signatures.
 */
package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.FindawayLicence;
import com.brisatia.domain.ProductChapter;

/**
 * Helper for generic Findaway
 */
public abstract class FindawayHelper {
    /**
     * create a new findaway license
     */
    public static native FindawayLicence createLicence();

    /**
     * returns the find away Chapter Number
     */
    public static native long getChapterNumber(ProductChapter chapter);

    /**
     * returns the find away Part Number
     */
    public static native long getPartNumber(ProductChapter chapter);

    public static final class CppProxy extends FindawayHelper
    {
        private CppProxy(long nativeRef)
        {
            // Checking for zero before the assignment and the registration means no proxy is ever
            // registered with an empty native reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        private final long nativeRef;

        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        /**
         * Being static, this takes the reference as an argument instead of reading the field.
         */
        public static native void nativeDestroy(long nativeRef);
    }
}
