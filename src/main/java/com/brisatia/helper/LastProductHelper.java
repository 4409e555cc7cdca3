/*
 * Answers which kind of item the core's last product points at, by reading
 * ApplicationCore.shared().getLastProduct() and testing one id per check. The checks are
 * independent, so a record with several ids set passes several of them, and a missing record
 * passes none.
 */
package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApplicationCore;
import com.brisatia.domain.LastProduct;

/**
 * Helper for LastProduct
 */
public abstract class LastProductHelper {
    /**
     * checks if last product is CatalogItem
     */
    public static boolean isCatalogItem() {
        LastProduct lastProduct = ApplicationCore.shared().getLastProduct();
        // An id counts only when positive; for example, catalogId 0 with newsItemId 7 makes only
        // isNewsItem true.
        return lastProduct != null && lastProduct.getCatalogId() > 0;
    }
    /**
     * checks if last product is NewsItem
     */
    public static boolean isNewsItem() {
        LastProduct lastProduct = ApplicationCore.shared().getLastProduct();
        return lastProduct != null && lastProduct.getNewsItemId() > 0;
    }
    /**
     * checks if last product is radioChannel
     */
    public static boolean isRadioChannel() {
        LastProduct lastProduct = ApplicationCore.shared().getLastProduct();
        return lastProduct != null && lastProduct.getRadioChannelId() > 0;
    }
    public static final class CppProxy extends LastProductHelper
    {
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        private final long nativeRef;

        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        public static native void nativeDestroy(long nativeRef);
    }
}
