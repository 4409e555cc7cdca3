package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Purchase;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Local table of in-app purchases, kept until each is uploaded to the API.
 */
public abstract class PurchaseRepository {
    public static native void truncate();

    public static native void insert(Purchase purchase);

    public static native ArrayList<Purchase> findAllNotUploaded();

    /**
     * A purchase with id 0 when none has that order id.
     */
    public static native Purchase findByOrderId(String orderId);

    public static native void setUploadedById(long id, boolean uploaded);

    /**
     * Proxy over a non-zero native handle, registered for native release.
     */
    public static final class CppProxy extends PurchaseRepository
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
