package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * All operations are static native calls, so no instance is needed to use them.
 */
public abstract class DigitalLicenseSystemService {

    public static native DigitalLicenseSystemServiceGetAllData getAll(
            String subscriptionCode);

    public static native DigitalLicenseSystemServiceGetExchangeableBooksData getExchangeableBooks(long productId,
            String subscriptionCode);

    public static native DigitalLicenseSystemServiceSelectBookData selectBook(long productId,
            long catalogItemIdToRemove,
            long catalogItemIdToSelect,
            long magazineId,
            String selectionText);

    public static final class CppProxy extends DigitalLicenseSystemService {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // A zero handle is rejected before registration, so every proxy holds a nonzero native
            // reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
